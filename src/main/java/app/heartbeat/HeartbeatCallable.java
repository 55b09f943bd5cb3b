/*
 * Runs one of two heartbeat jobs chosen by kind, each holding the controller's lock so the two
 * jobs never interleave. Kind 0 takes all stored heartbeats, clears the store, and returns them as
 * gzip-compressed URL-safe Base64 JSON. Any other kind records one heartbeat and returns null.
 */
package app.heartbeat;

import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HeartbeatCallable implements Callable {
    public final int kind;
    public final HeartbeatController owner;

    public HeartbeatCallable(HeartbeatController heartbeatController, int kind) {
        this.kind = kind;
        this.owner = heartbeatController;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        switch (kind) {
            case 0:
                {
                    HeartbeatController controller = owner;
                    synchronized (controller) {
                        HeartbeatStore store = (HeartbeatStore) controller.heartbeatStore.get();
                        ArrayList list = store.getHeartbeats();
                        // Clearing right after reading, inside the lock, keeps the storing job
                        // from adding a heartbeat between the read and the clear.
                        store.clearHeartbeats();
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < list.size(); i++) {
                            HeartbeatResult result = (HeartbeatResult) list.get(i);
                            JSONObject entry = new JSONObject();
                            entry.put("agent", result.agent);
                            entry.put("dates", new JSONArray(result.dates));
                            array.put(entry);
                        }
                        // One agent with two dates encodes as
                        // {"heartbeats":[{"agent":…,"dates":[d1,d2]}],"version":"2"}; an empty
                        // store gives the same shape with an empty array.
                        JSONObject payload = new JSONObject();
                        payload.put("heartbeats", array);
                        payload.put("version", "2");
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // 11 = URL_SAFE | NO_WRAP | NO_PADDING
                        try (Base64OutputStream base64 = new Base64OutputStream(stream, 11)) {
                            // The gzip stream closes first and writes its trailer into the Base64
                            // stream, which flushes its last characters when it closes; stream is
                            // read only after both have closed, so the output is complete.
                            try (OutputStream gzip = new GZIPOutputStream(base64)) {
                                gzip.write(payload.toString().getBytes("UTF-8"));
                            }
                        }
                        return stream.toString("UTF-8");
                    }
                }
            default:
                {
                    // Stores the current wall-clock time in milliseconds together with the value
                    // from the dependency's a().
                    HeartbeatController controller = owner;
                    synchronized (controller) {
                        ((HeartbeatStore) controller.heartbeatStore.get()).storeHeartbeat(System.currentTimeMillis(),
                                ((Z1.b_2) controller.dependency.get()).a());
                    }
                    return null;
                }
        }
    }
}
