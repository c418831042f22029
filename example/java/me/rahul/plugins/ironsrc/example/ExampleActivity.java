package me.rahul.plugins.ironsrc.example;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example Cordova app's activity. Its plug-ins come from plugin.xml's feature entry, as the
 * Cordova CLI copies it into config.xml, and its web view keeps the JavaScript loaded into it.
 */
public class ExampleActivity extends CordovaActivity {

    /** The JavaScript that the native side loaded into the page, in order. */
    public final List<String> javascript = new CopyOnWriteArrayList<>();
    private PageEngine engine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }

    @Override
    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        try (Reader config = new FileReader("plugin.xml")) {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(config);
            parser.parse(xml);
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalStateException("plugin.xml can't be read", e);
        }
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
    }

    @Override
    protected CordovaWebViewEngine makeWebViewEngine() {
        engine = new PageEngine(new PageWebView(this), preferences);
        return engine;
    }

    public WebView webView() {
        return (WebView) appView.getView();
    }

    /** The views under the content frame, each as its class, visibility unless visible, and children. */
    public String viewTree() {
        return describe(findViewById(android.R.id.content));
    }

    private static String describe(View view) {
        StringBuilder text = new StringBuilder(view.getClass().getSimpleName());
        if (view.getVisibility() != View.VISIBLE) {
            text.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) view;
            text.append(" [");
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(i > 0 ? ", " : "").append(describe(group.getChildAt(i)));
            }
            text.append(']');
        }
        return text.toString();
    }

    /** The page's prompt(), through which cordova.js opens the bridge. */
    public String prompt(String message, String defaultValue) {
        return engine.bridge().promptOnJsPrompt(launchUrl, message, defaultValue);
    }

    private static class PageEngine extends SystemWebViewEngine {
        PageEngine(SystemWebView webView, CordovaPreferences preferences) {
            super(webView, preferences);
        }

        CordovaBridge bridge() {
            return bridge;
        }
    }

    private class PageWebView extends SystemWebView {
        PageWebView(Context context) {
            super(context);
        }

        @Override
        public void loadUrl(String url) {
            super.loadUrl(url);
            if (url.startsWith("javascript:")) {
                javascript.add(url.substring("javascript:".length()));
            } else {
                // Robolectric's web view loads nothing; report the page load as a WebView does.
                getWebViewClient().onPageStarted(this, url, null);
                getWebViewClient().onPageFinished(this, url);
            }
        }
    }
}
