/*
 * Connects the IronSource offerwall to a Cordova app. The three request methods run SDK calls on
 * the Android UI thread and answer through the callback they are given. The OfferwallListener
 * callbacks turn SDK notifications into named events passed to the inherited fireEvent. Credits
 * are handled in two steps: userOfferwallCredits only starts the request, and the amounts arrive
 * later in onOfferwallAdCredited or onGetOfferwallCreditsFailed.
 */
package me.rahul.plugins.ironsrc;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferwallAd extends CordovaEventEmitter implements OfferwallListener {
    IronSourcePlugin ironSourcePlugin;
    public OfferwallAd(final IronSourcePlugin ironSourcePlugin) {
        super(ironSourcePlugin);
        this.ironSourcePlugin = ironSourcePlugin;
    }

    /**
     * Returns null at once; the availability flag is sent later through delayCallback, from the UI
     * thread.
     */
    public PluginResult hasOfferwall(final JSONArray args, final CallbackContext delayCallback)
    {
        this.ironSourcePlugin.cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                boolean hasOfferwall = IronSource.isOfferwallAvailable();
                delayCallback.sendPluginResult(new PluginResult(PluginResult.Status.OK, hasOfferwall));
            }
        });
        return null;
    }

    public PluginResult showOfferwall(final JSONArray args, final CallbackContext delayCallback) throws JSONException {
        // The name is read before anything is scheduled, so a missing first argument throws
        // JSONException to the caller rather than failing on the UI thread.
        final String placementName = args.getString(0);

        this.ironSourcePlugin.cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // An empty placement name shows the default placement
                if (placementName.length() > 0) {
                    IronSource.showOfferwall(placementName);
                } else {
                    IronSource.showOfferwall();
                }

                // Success only means the show call was made; whether the offerwall opened is
                // reported separately by onOfferwallOpened or onOfferwallShowFailed.
                delayCallback.success();
            }
        });
        return null;
    }

    public PluginResult userOfferwallCredits(final JSONArray args, final CallbackContext delayCallback)
    {
        this.ironSourcePlugin.cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                IronSource.getOfferwallCredits();
                // Success is sent as soon as the request is issued and carries no credit data; the
                // amounts come through onOfferwallAdCredited.
                delayCallback.success();
            }
        });
        return null;
    }

    @Override
    public void onOfferwallAvailable(boolean isAvailable) {
        JSONObject resultJSON = new JSONObject();
        try {
            resultJSON.put("available", isAvailable);
            this.fireEvent("offerwallHasChangedAvailability", resultJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOfferwallOpened() {
        this.fireEvent("offerwallDidShow", "Offerwall successfully loaded");
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError ironSourceError) {
        this.fireEvent("offerwallDidFailToShowWithError", getJSONError(ironSourceError));
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        // The payload holds both this grant and the running total, so credits 5 with totalCredits
        // 20 gives the keys credits=5, totalCredits=20 and the SDK's totalCreditsFlag.
        JSONObject resultJSON = new JSONObject();

        try {
            resultJSON.put("credits", credits);
            resultJSON.put("totalCredits", totalCredits);
            resultJSON.put("totalCreditsFlag", totalCreditsFlag);
            this.fireEvent("didReceiveOfferwallCredits", resultJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returning true tells the offerwall SDK the credits were received, so it does not send
        // them again.
        return true;
    }

    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
        this.fireEvent("didFailToReceiveOfferwallCreditsWithError", getJSONError(ironSourceError));
    }

    @Override
    public void onOfferwallClosed() {
        this.fireEvent("offerwallDidClose", "Offerwall closed");
    }
}
