package me.rahul.plugins.ironsrc.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.PluginResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The example app's page, doing what cordova.js does: it opens Cordova's bridge, calls cordova.exec
 * through the bridge's JavaScript interface on a JS-bridge thread of its own, and reads what Cordova
 * hands back to the JS side.
 */
public class ExamplePage {
    private static final int POLLING_BRIDGE_MODE = 0;

    private final ExecutorService bridgeThread = Executors.newSingleThreadExecutor();
    private final ExecutorService backgroundThread = Executors.newSingleThreadExecutor();
    private final AtomicInteger backgroundTasks = new AtomicInteger();
    private final ExposedJsApi bridge;
    private final int bridgeSecret;
    private int calls;

    public ExamplePage(ExampleActivity activity) {
        // AsyncTasks run on a background thread that settle() can wait for.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            backgroundTasks.incrementAndGet();
            backgroundThread.execute(() -> {
                try {
                    task.run();
                } finally {
                    backgroundTasks.decrementAndGet();
                }
            });
        });
        bridge = (ExposedJsApi) shadowOf(activity.webView()).getJavascriptInterface("_cordovaNative");
        bridgeSecret = Integer.parseInt(activity.prompt("", "gap_init:" + POLLING_BRIDGE_MODE));
    }

    /**
     * cordova.exec(ok, fail, "IronSourcePlugin", action, args): returns each result Cordova hands
     * back for the call once it has settled, as its status and message, for example "OK true".
     */
    public List<String> exec(String action, String args) throws Exception {
        String callbackId = "IronSourcePlugin" + (++calls);
        Future<String> call = bridgeThread.submit(
                () -> bridge.exec(bridgeSecret, "IronSourcePlugin", action, callbackId, args));
        String messages = Objects.toString(call.get(10, TimeUnit.SECONDS), "");
        settle();
        return decode(messages + Objects.toString(bridge.retrieveJsMessages(bridgeSecret, false), ""));
    }

    /** Runs the UI thread's queue until nothing is left to run there or in the background. */
    public void settle() throws InterruptedException {
        ShadowLooper ui = shadowOf(Looper.getMainLooper());
        do {
            ui.idle();
            if (backgroundTasks.get() > 0) {
                Thread.sleep(5);
            }
        } while (backgroundTasks.get() > 0 || !ui.isIdle());
    }

    /** Cordova's encoding: "length message" pairs, each "S|F, keep-callback flag, status, id, payload". */
    private static List<String> decode(String encoded) {
        List<String> results = new ArrayList<>();
        for (int at = 0; at < encoded.length(); ) {
            int space = encoded.indexOf(' ', at);
            int end = space + 1 + Integer.parseInt(encoded.substring(at, space));
            String[] message = encoded.substring(space + 1, end).split(" ", 3);
            String status = PluginResult.Status.values()[Integer.parseInt(message[0].substring(2))].name();
            String payload = message[2];
            switch (payload.charAt(0)) {
                case 'N': results.add(status); break;
                case 't': results.add(status + " true"); break;
                case 'f': results.add(status + " false"); break;
                case 's': case 'n': results.add(status + " " + payload.substring(1)); break;
                default: results.add(status + " " + payload);
            }
            at = end;
        }
        return results;
    }
}
