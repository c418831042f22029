/*
 * Connects IronSource rewarded video to a Cordova app, in the same shape as the offerwall class.
 * The query and show methods run on the Android UI thread and reply through the callback they
 * receive. Each RewardedVideoListener callback becomes a named event passed to the inherited
 * fireEvent. Reward and click notifications carry a Placement, which getPlacementJSON flattens
 * into a JSON object before the event is fired. The plugin given to the constructor supplies the
 * activity used for every UI-thread hop.
 */
package me.rahul.plugins.ironsrc;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardedVideoAd extends CordovaEventEmitter implements RewardedVideoListener {
    IronSourcePlugin ironSourcePlugin;

    public RewardedVideoAd(final IronSourcePlugin ironSourcePlugin) {
        super(ironSourcePlugin);
        this.ironSourcePlugin = ironSourcePlugin;
    }

    /**
     * Returns null at once; the boolean answer is delivered later through delayCallback.
     */
    public PluginResult hasRewardedVideo(final JSONArray args, final CallbackContext delayCallback)
    {
        this.ironSourcePlugin.cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                boolean hasRewardedVideo = IronSource.isRewardedVideoAvailable();
                delayCallback.sendPluginResult(new PluginResult(PluginResult.Status.OK, hasRewardedVideo));
            }
        });
        return null;
    }

    public PluginResult showRewardedVideo(final JSONArray args, final CallbackContext delayCallback) throws JSONException {
        // The name is read on the calling thread, so a missing argument throws JSONException
        // before anything is scheduled.
        final String placementName = args.getString(0);

        this.ironSourcePlugin.cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // An empty placement name shows the default placement
                if (placementName.length() > 0) {
                    IronSource.showRewardedVideo(placementName);
                } else {
                    IronSource.showRewardedVideo();
                }

                // Success only confirms that the show call was issued; the outcome arrives later
                // as rewardedVideoDidOpen or rewardedVideoDidFailToShowWithError events.
                delayCallback.success();
            }
        });
        return null;
    }

    public PluginResult isRewardedVideoCappedForPlacement(final JSONArray args, final CallbackContext delayCallback) throws JSONException {
        // Unlike showRewardedVideo, an empty name is not mapped to a default here; it is passed
        // straight to the cap check.
        final String placementName = args.getString(0);

        this.ironSourcePlugin.cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                boolean isRewardedVideoCappedForPlacement = IronSource.isRewardedVideoPlacementCapped(placementName);
                delayCallback.sendPluginResult(new PluginResult(PluginResult.Status.OK, isRewardedVideoCappedForPlacement));
            }
        });
        return null;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        this.fireEvent("rewardedVideoDidOpen", "Rewarded video has been opened");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        this.fireEvent("rewardedVideoDidClose", "Rewarded video has been closed");
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean isAvailable) {
        JSONObject resultJSON = new JSONObject();
        try {
            resultJSON.put("available", isAvailable);
            this.fireEvent("rewardedVideoHasChangedAvailability", resultJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedVideoAdStarted() {
        this.fireEvent("rewardedVideoDidStart", "Rewarded video did start");
    }

    @Override
    public void onRewardedVideoAdEnded() {
        this.fireEvent("rewardedVideoDidEnd", "Rewarded video did end");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        // Listeners receive the placement name, reward name and amount as JSON rather than the
        // Placement object itself.
        this.fireEvent("didReceiveRewardForPlacement", getPlacementJSON(placement));
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        this.fireEvent("rewardedVideoDidFailToShowWithError", getJSONError(ironSourceError));
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        // Uses the same three-key payload as the reward event, so a click and a reward for one
        // placement can be matched by placementName.
        this.fireEvent("didClickRewardedVideo", getPlacementJSON(placement));
    }

    /**
     * Builds an object with placementName, rewardName and rewardAmount; for example, a placement
     * named Main rewarding 10 Coins yields those three values. If a put throws, the stack trace is
     * printed and null is returned, so the event is fired with a null payload.
     */
    private JSONObject getPlacementJSON(Placement placement) {
        JSONObject jsonPlacement = null;
        try {
            jsonPlacement = new JSONObject();
            jsonPlacement.put("placementName", placement.getPlacementName());
            jsonPlacement.put("rewardName", placement.getRewardName());
            jsonPlacement.put("rewardAmount", placement.getRewardAmount());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonPlacement;
    }
}
