package me.rahul.plugins.ironsrc;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova bridge for interstitial ads; SDK callbacks are forwarded as document events.
 */
public class InterstitialAd extends CordovaEventEmitter implements InterstitialListener {
    

    IronSourcePlugin ironSourcePlugin;

    public InterstitialAd(IronSourcePlugin ironSourcePlugin) {
        super(ironSourcePlugin);
        this.ironSourcePlugin = ironSourcePlugin;
    }

    public PluginResult prepareInterstitialView(JSONArray data, final CallbackContext delayCallback) {
        ironSourcePlugin.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success means only that loading started; the result arrives later as
                // interstitialDidLoad or interstitialDidFailToLoadWithError.
                IronSource.loadInterstitial();
                delayCallback.success();
            }
        });
        return null;
    }

    public PluginResult isInterstitialReady(JSONArray data, final CallbackContext delayCallback) {
        ironSourcePlugin.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sends a boolean result instead of a success string, so JavaScript receives true
                // or false.
                boolean ready = IronSource.isInterstitialReady();
                delayCallback.sendPluginResult(new PluginResult(PluginResult.Status.OK, ready));
            }
        });
        return null;
    }

    public PluginResult showInterstitialView(JSONArray data, final CallbackContext delayCallback) throws JSONException {
        // The first argument is required; getString throws when it is missing.
        final String placementName = data.getString(0);
        ironSourcePlugin.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty placement name uses the SDK's default placement.
                if (placementName.length() > 0) {
                    IronSource.showInterstitial(placementName);
                } else {
                    IronSource.showInterstitial();
                }
                // Reported right after the show request; whether it actually showed is reported
                // through the show events.
                delayCallback.success();
            }
        });
        return null;
    }

    @Override
    public void onInterstitialAdReady() {
        // Invoked when Interstitial Ad is ready to be shown after load function was called.
        fireEvent("interstitialDidLoad", "Interstitial Ad is ready to be displayed");
    }


    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
        // Invoked when Interstitial Ad failed to receive an ad.
        fireEvent("interstitialDidFailToLoadWithError", getJSONError(error));
    }
    

    @Override
    public void onInterstitialAdOpened() {
        // Invoked when the Interstitial Ad Unit has opened, and user left the application screen.
        fireEvent("interstitialDidOpen", "Interstitial Ad about to open");
    }
    

    @Override
    public void onInterstitialAdClosed() {
        // Invoked when the Interstitial is Closed.
        fireEvent("interstitialDidClose", "Interstitial Ad Closed");
    }
    
    @Override
    public void onInterstitialAdShowSucceeded() {
        // Invoked right before the Interstitial screen is about to open.
        fireEvent("interstitialDidShow", "Interstitial Ad opened");
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        // Invoked when Interstitial ad failed to show.
        // IronSourceError error - An object which represents the reason of showInterstitial failure.
        fireEvent("interstitialDidFailToShowWithError", getJSONError(error));
    }

    @Override
    public void onInterstitialAdClicked() {
        // Invoked when the Interstitial Ad Unit is clicked.
        fireEvent("didClickInterstitial", "Interstitial Ad Clicked");
    }
}
