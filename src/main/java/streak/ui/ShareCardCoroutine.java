/*
 * Coroutine body that renders a streak card bitmap of cardSize and writes it as a PNG into a share
 * folder under the app cache. It then returns a content Uri for that file from FileProvider, using
 * the package name plus .streakshare as the authority. Failures in rendering, writing or building
 * the Uri are logged with the same message and make the result null instead of propagating. create
 * and invoke build a fresh instance for each call.
 */
package streak.ui;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.FileProvider;


import java.io.File;
import java.io.FileOutputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import logging.Logger;


import kotlin.io.CloseableKt;

public final class ShareCardCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final Context context;
   public final int cardSize;

   public ShareCardCoroutine(Context context, int cardSize, Continuation completion) {
      super(2, completion);
      this.context = context;
      this.cardSize = cardSize;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ShareCardCoroutine(this.context, this.cardSize, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ShareCardCoroutine)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Context context = this.context;
      // Rethrows if the coroutine was resumed with a failure, before any file work begins.
      kotlin.ResultKt.throwOnFailure(result);
      Bitmap bitmap;
      File file;
      FileOutputStream stream;
      try {
         bitmap = StreakShareKt.renderStreakCard(this.cardSize, context);
         File shareDir = new File(context.getCacheDir(), "share");
         // The mkdirs result is ignored; if the folder cannot be made, opening the stream fails
         // and the catch returns null.
         shareDir.mkdirs();
         // A fixed file name means each call overwrites the previous card.
         file = new File(shareDir, "khelwala-streak.png");
         stream = new FileOutputStream(file);
      } catch (Throwable e) {
         Logger.Companion.error(e, "streak card not generated");
         return null;
      }

      try {
         // The quality value 100 has no effect for PNG, which is lossless.
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      } catch (Throwable e) {
         try {
            // Closes the stream and attaches any close failure to e as suppressed, then rethrows
            // so the catch below logs it and returns null.
            CloseableKt.closeFinally(stream, e);
            throw e;
         } catch (Throwable error) {
            Logger.Companion.error(error, "streak card not generated");
            return null;
         }
      }

      Throwable failure;
      try {
         CloseableKt.closeFinally(stream, null);
         // The bitmap is recycled only after compress has finished writing its pixels.
         bitmap.recycle();
         return FileProvider.getUriForFile(context, context.getPackageName() + ".streakshare", file);
      } catch (Throwable e) {
         failure = e;
      }

      Logger.Companion.error(failure, "streak card not generated");
      return null;
   }
}
