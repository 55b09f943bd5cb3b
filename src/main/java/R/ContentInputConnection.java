/*
 * Intercepts content that an input method commits through this connection. It turns the
 * InputContentInfo into a ClipData payload with source 2 and offers it to the listener's target
 * through U_2.f. If U_2.f returns null, the commit counts as handled. Otherwise, or when a
 * requested read permission fails, the wrapped connection receives the original call unchanged.
 */
package R;

import Z1.c_2;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.U_2;
import androidx.core.view.d_2;
import androidx.core.view.e_2;
import androidx.core.view.g_2;

import n.y_2;

public final class ContentInputConnection extends InputConnectionWrapper {
    public final N0.b_2 listener;

    public ContentInputConnection(InputConnection inputConnection, N0.b_2 listener) {
        // Passing false fixes the wrapper's target for its lifetime; every call not overridden
        // here goes straight to inputConnection.
        super(inputConnection, false);
        this.listener = listener;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        c_2 contentInfo;
        if (inputContentInfo == null) {
            contentInfo = null;
        } else {
            contentInfo = new c_2(new c_2(inputContentInfo, 8), 9);
        }
        N0.b_2 listener = this.listener;
        Bundle extras;
        // Flag 1 asks for read permission on the content URI.
        if ((flags & 1) != 0) {
            try {
                ((InputContentInfo) ((c_2) contentInfo.b).b).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // Without the permission the listener never sees the content, and the wrapped
                // connection handles the commit instead.
                return super.commitContent(inputContentInfo, flags, opts);
            }
            InputContentInfo info = (InputContentInfo) ((c_2) contentInfo.b).b;
            // A copy is filled, so the caller's opts bundle stays as passed; a null opts yields a
            // new empty bundle.
            extras = opts == null ? new Bundle() : new Bundle(opts);
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        } else {
            extras = opts;
        }
        c_2 inner = (c_2) contentInfo.b;
        ClipData clip = new ClipData(((InputContentInfo) inner.b).getDescription(),
                new ClipData.Item(((InputContentInfo) inner.b).getContentUri()));
        // Source 2 marks the content as coming from the input method.
        d_2 builder;
        // Both branches give a d_2 builder holding the same clip and source 2: API 31 and up uses
        // c_2, and older versions set e_2's fields directly.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new c_2(clip, 2);
        } else {
            e_2 compatBuilder = new e_2();
            builder = compatBuilder;
            compatBuilder.b = clip;
            compatBuilder.c = 2;
        }
        builder.h(((InputContentInfo) inner.b).getLinkUri());
        builder.setExtras(extras);
        g_2 payload = builder.build();
        // A null return means the listener took the whole payload, so true is reported without
        // calling the wrapped connection.
        if (U_2.f((y_2) listener.b, payload) == null) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
