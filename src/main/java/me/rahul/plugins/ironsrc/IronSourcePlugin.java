/*
 * Cordova plugin entry point that dispatches JavaScript actions to the SDK and to four per-ad-type
 * helpers. The helpers are created on the first execute call and reused. init registers three of
 * them as SDK listeners, while the banner helper attaches itself to each banner. initSdk fetches
 * the advertiser id on a background thread, then sets listeners, the user id and the ad units, and
 * initializes the SDK. Activity pause and resume are forwarded to the SDK.
 */
package me.rahul.plugins.ironsrc;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class IronSourcePlugin extends CordovaPlugin {

    private InterstitialAd interstitialAd = null;
    private RewardedVideoAd rewardedVideoAd = null;
    private OfferwallAd offerwallAd = null;
    private BannerAd bannerAd = null;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // Built here rather than in initialize, so the first action of any kind creates all four
        // helpers; each one then lasts for the plugin's lifetime.
        if (interstitialAd == null) interstitialAd = new InterstitialAd(this);
        if (rewardedVideoAd == null) rewardedVideoAd = new RewardedVideoAd(this);
        if (offerwallAd == null) offerwallAd = new OfferwallAd(this);
        if (bannerAd == null) bannerAd = new BannerAd(this);

        // Action names match case-insensitively; each handled action returns true and reports its
        // outcome later through callbackContext.
        if (action.equalsIgnoreCase("initSdk")) {
            initSdk(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("validateIntegration")) {
            validateIntegration(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("setUserConsent")) {
            setUserConsent(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("setDynamicUserId")) {
            setDynamicUserId(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("setUserSegment")) {
            setUserSegment(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("createBannerView")) {
            // Only this branch catches JSONException itself and turns bad options into an error
            // callback; in the other actions the exception propagates out of execute.
            try{
                bannerAd.createBannerView(data, callbackContext);
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error("Unable to parse JSON - Invalid Options");
            }
            return true;
        } else if (action.equalsIgnoreCase("showBanner")) {
            bannerAd.showBannerAd(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("hideBanner")) {
            bannerAd.hideBannerAd(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("removeBannerView")) {
            bannerAd.removeAd(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("prepareInterstitialView")) {
            interstitialAd.prepareInterstitialView(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("showInterstitialView")) {
            interstitialAd.showInterstitialView(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("isInterstitialReady")) {
            interstitialAd.isInterstitialReady(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("showRewardedVideo")) {
            DebugLog.print("Show Rewarded Video Called");
            rewardedVideoAd.showRewardedVideo(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("hasRewardedVideo")) {
            rewardedVideoAd.hasRewardedVideo(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("isRewardedVideoCappedForPlacement")) {
            rewardedVideoAd.isRewardedVideoCappedForPlacement(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("showOfferwall")) {
            offerwallAd.showOfferwall(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("userOfferwallCredits")) {
            offerwallAd.userOfferwallCredits(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("hasOfferwall")) {
            offerwallAd.hasOfferwall(data, callbackContext);
            return true;
        }
        // Unknown actions get INVALID_ACTION and a false return.
        DebugLog.print("Invalid Action");
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
        return false;
    }
    
    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        // Forwards the pause to the SDK after Cordova's own handling; onResume below does the same
        // for resume.
        IronSource.onPause(cordova.getActivity());
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        IronSource.onResume(cordova.getActivity());
    }
    
    private void initSdk(final JSONArray data, final CallbackContext callbackContext) throws JSONException {
        // Arguments are the app key, user id and client-callback flag; if any is missing,
        // getString or getBoolean throws before the task starts.
        final String appKey = data.getString(0);
        final String userId = data.getString(1);
        final boolean clientCallback = data.getBoolean(2); 

        // The advertiser id lookup runs in doInBackground off the UI thread; onPostExecute runs
        // back on the UI thread, where init is called.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return IronSource.getAdvertiserId(cordova.getActivity());
            }

            @Override
            protected void onPostExecute(String aid) {
                // A non-empty user id wins over the advertiser id, and "demoApp" is used when both
                // are empty; for example, user id "" with advertiser id "abc" gives "abc".
                if (!TextUtils.isEmpty(userId)) {
                    aid = userId;
                }
                if (TextUtils.isEmpty(aid)) {
                    aid = "demoApp";
                }
                init(appKey, aid, clientCallback);
                // Success is sent as soon as init returns.
                callbackContext.success();
            }
        }.execute();
    }

    private void init(String appKey, String userId, boolean clientCallback) {
        // Listeners are set before init is called; the banner listener is attached per banner in
        // BannerAd instead.
        IronSource.setRewardedVideoListener(this.rewardedVideoAd);
        IronSource.setOfferwallListener(this.offerwallAd);
        IronSource.setInterstitialListener(this.interstitialAd);
        // The clientCallback flag from initSdk is passed to SupersonicConfig's client-side
        // callbacks setting.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(clientCallback);
        IronSource.shouldTrackNetworkState(cordova.getActivity(), true);
        IronSource.setUserId(userId);
        // All four ad units are requested in this single init call.
        IronSource.init(cordova.getActivity(), appKey,
            IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.INTERSTITIAL, 
            IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);
    }

    /**
     * Sets the dynamic user id on the UI thread and echoes it back in the success message.
     */
    private void setDynamicUserId(JSONArray data, final CallbackContext callbackContext) throws JSONException {
        final String userId = data.getString(0);
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.setDynamicUserId(userId);
                callbackContext.success("User Id = " + userId);
            }
        });
    }

    private void setUserConsent(JSONArray data, final CallbackContext callbackContext) throws JSONException {
        final boolean userConsent = data.getBoolean(0);
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.setConsent(userConsent);
                callbackContext.success();
            }
        });
    }

    private void setUserSegment(JSONArray data, final CallbackContext callbackContext) throws JSONException {
        final String segmentName = data.getString(0);
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new segment carrying only the name is built on each call.
                IronSourceSegment segment = new IronSourceSegment();
                segment.setSegmentName(segmentName);
                IronSource.setSegment(segment);
                callbackContext.success();
            }
        });
    }

    private void validateIntegration(JSONArray data, final CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success is sent once the integration check call returns, whatever it finds.
                IntegrationHelper.validateIntegration(cordova.getActivity());
                callbackContext.success();
            }
        });
    }

}
