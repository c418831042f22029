/*
 * Sends ad events from native code to JavaScript by building a call to
 * window.plugins.ironsource.fireDocumentAdEvent. The event name and a text payload are both
 * escaped as single-quoted string literals, and the call is loaded as a javascript: URL on the UI
 * thread. Subclasses pass either plain text or a JSONObject, which is serialized first.
 * getJSONError builds the code-and-description object used for SDK errors.
 */
package me.rahul.plugins.ironsrc;

import com.ironsource.mediationsdk.logger.IronSourceError;

import org.json.JSONException;
import org.json.JSONObject;

public class CordovaEventEmitter {
    
    private IronSourcePlugin ironSourcePlugin;

    public CordovaEventEmitter(IronSourcePlugin ironSourcePlugin) {
        this.ironSourcePlugin = ironSourcePlugin;
    }

    public void fireEvent(String event, String content) {
        String js = String.format("window.plugins.ironsource.fireDocumentAdEvent('%s', '%s')",
                escapeJs(event), escapeJs(content));
        fireEvent(js);
    }

    public void fireEvent(String event, JSONObject params) {
        String data = params.toString();
        DebugLog.print(data);
        String js = String.format("window.plugins.ironsource.fireDocumentAdEvent('%s', '%s')",
                escapeJs(event), escapeJs(data));
        fireEvent(js);
    }

    // Escapes text for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first so that the escapes added afterwards are not escaped
        // again; for example, it's becomes it\'s.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void fireEvent(final String js) {
        DebugLog.print("FireEvent" + js);
        ironSourcePlugin.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loadUrl is called on the UI thread, which is why this is posted as a runnable.
                ironSourcePlugin.webView.loadUrl("javascript:" + js);
            }
        });        
    }

    protected JSONObject getJSONError(IronSourceError error) {
        try {
            JSONObject errorObj = new JSONObject();
            errorObj.put("code", error.getErrorCode());
            errorObj.put("description", error.getErrorMessage());
            return errorObj;
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null if the error object cannot be built.
            return null;
        }
    }
}
