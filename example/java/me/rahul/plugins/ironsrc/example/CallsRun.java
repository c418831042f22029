/*
 * Replays a script of plug-in calls against a fresh example activity under Robolectric and, after
 * each line, prints only what is new: results or the exception, JavaScript loaded into the page,
 * SDK log messages and the view tree when it changed.
 */
package me.rahul.plugins.ironsrc.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Starts the example app and runs the page's calls from the file named by -Dcalls, one a line:
 * an action and its JSON argument array, or pause or resume. It prints what each line did.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsRun {

    @Test
    public void run() throws Exception {
        ActivityController<ExampleActivity> app = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = app.get();
        ExamplePage page = new ExamplePage(activity);
        int scripts = 0;
        int logs = 0;
        String views = "";
        // If -Dcalls is unset, getProperty gives null and Paths.get throws before any line runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (line.equals("pause")) {
                    app.pause();
                } else if (line.equals("resume")) {
                    app.resume();
                } else {
                    // Splits at the first run of whitespace only, so JSON arguments may hold
                    // spaces: "setUserConsent [true]" gives action setUserConsent and args
                    // "[true]", and a bare action gets "[]".
                    String[] call = line.split("\\s+", 2);
                    for (String result : page.exec(call[0], call.length > 1 ? call[1] : "[]")) {
                        System.out.println("  result: " + result);
                    }
                }
                // Settling after pause and resume too lets the callbacks they posted run before
                // the output below is read.
                page.settle();
            } catch (Exception e) {
                System.out.println("  threw: " + e);
            }
            // scripts and logs carry over between lines, so each script or log entry is printed
            // once, under the line that caused it.
            for (; scripts < activity.javascript.size(); scripts++) {
                System.out.println("  js: " + activity.javascript.get(scripts));
            }
            List<ShadowLog.LogItem> sdkLog = ShadowLog.getLogsForTag("IronSource");
            for (; logs < sdkLog.size(); logs++) {
                System.out.println("  sdk: " + sdkLog.get(logs).msg);
            }
            // The first line always prints the tree, as a tree description is never the empty
            // starting value.
            if (!activity.viewTree().equals(views)) {
                views = activity.viewTree();
                System.out.println("  views: " + views);
            }
        }
    }
}
