/*
 * Writes debug log lines; when a second argument is given it is used as the tag, otherwise the tag
 * is IronSrcPlugin.
 */
package me.rahul.plugins.ironsrc;

import android.util.Log;

public class DebugLog {

    public boolean debugLogEnabled = true;

    public static void print(String ...args) {
        if (args.length == 2) {
            Log.d(args[1], args[0]);   
        } else {
            Log.d("IronSrcPlugin", args[0]);
        }
    } 
}
