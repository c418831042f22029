// Stand-in for the ironSource ad SDK (an ad service, not served here): only what the plug-in calls.
// Plain and deterministic, no network. Every call is logged under the tag "IronSource" with its
// arguments; listener callbacks are posted to the main thread, so they come after the call returns.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static final String TAG = "IronSource";
    private static final String DEFAULT_REWARDED_PLACEMENT = "DefaultRewardedVideo";
    private static final String REWARD_NAME = "Coins";
    private static final int REWARD_AMOUNT = 10;
    /** How many times one rewarded-video placement may be shown. */
    private static final int PLACEMENT_CAP = 3;
    /** Credits that one offerwall visit earns. */
    private static final int VISIT_CREDITS = 5;
    private static final int BANNER_COLOR = 0xFF1565C0;

    private static final EnumSet<AD_UNIT> started = EnumSet.noneOf(AD_UNIT.class);
    private static final Map<String, Integer> placementShows = new HashMap<>();
    private static RewardedVideoListener rewardedVideoListener;
    private static OfferwallListener offerwallListener;
    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady;
    private static int offerwallCredits;
    private static int creditsReported;

    private static void log(String call, Object... args) {
        Log.i(TAG, call + "(" + TextUtils.join(", ", args) + ")");
    }

    private static String name(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static IronSourceError notStarted(AD_UNIT unit) {
        return new IronSourceError(508, unit + " isn't started: call init with it first");
    }

    /** Starts the units named, as a new session: what earlier ones loaded, showed or earned is gone. */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        log("init", name(activity), appKey, Arrays.toString(adUnits));
        started.clear();
        started.addAll(Arrays.asList(adUnits));
        placementShows.clear();
        interstitialReady = false;
        offerwallCredits = 0;
        creditsReported = 0;
        final RewardedVideoListener videoListener = rewardedVideoListener;
        final OfferwallListener wallListener = offerwallListener;
        post(() -> {
            if (videoListener != null && started.contains(AD_UNIT.REWARDED_VIDEO)) {
                videoListener.onRewardedVideoAvailabilityChanged(true);
            }
            if (wallListener != null && started.contains(AD_UNIT.OFFERWALL)) {
                wallListener.onOfferwallAvailable(true);
            }
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        log("setRewardedVideoListener", name(listener));
        rewardedVideoListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        log("setOfferwallListener", name(listener));
        offerwallListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        log("setInterstitialListener", name(listener));
        interstitialListener = listener;
    }

    /** No advertising-id service here. */
    public static String getAdvertiserId(Context context) {
        log("getAdvertiserId", name(context));
        return "";
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        log("shouldTrackNetworkState", name(context), track);
    }

    public static void setUserId(String userId) {
        log("setUserId", userId);
    }

    public static void setDynamicUserId(String dynamicUserId) {
        log("setDynamicUserId", dynamicUserId);
    }

    public static void setConsent(boolean consent) {
        log("setConsent", consent);
    }

    public static void setSegment(IronSourceSegment segment) {
        log("setSegment", segment);
    }

    public static void onPause(Activity activity) {
        log("onPause", name(activity));
    }

    public static void onResume(Activity activity) {
        log("onResume", name(activity));
    }

    public static void loadInterstitial() {
        log("loadInterstitial");
        final InterstitialListener listener = interstitialListener;
        final boolean available = started.contains(AD_UNIT.INTERSTITIAL);
        post(() -> {
            interstitialReady = available;
            if (listener == null) {
                return;
            }
            if (available) {
                listener.onInterstitialAdReady();
            } else {
                listener.onInterstitialAdLoadFailed(notStarted(AD_UNIT.INTERSTITIAL));
            }
        });
    }

    public static boolean isInterstitialReady() {
        log("isInterstitialReady");
        return interstitialReady;
    }

    public static void showInterstitial() {
        log("showInterstitial");
        showInterstitialAd();
    }

    public static void showInterstitial(String placementName) {
        log("showInterstitial", placementName);
        showInterstitialAd();
    }

    private static void showInterstitialAd() {
        final InterstitialListener listener = interstitialListener;
        final boolean ready = interstitialReady;
        interstitialReady = false;
        if (listener == null) {
            return;
        }
        post(() -> {
            if (!ready) {
                listener.onInterstitialAdShowFailed(new IronSourceError(509, "No interstitial is ready: it isn't loaded"));
                return;
            }
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
            listener.onInterstitialAdClosed();
        });
    }

    /**
     * In this stub a video is available as soon as the unit is started, whereas the real SDK
     * reports one only after a video has loaded.
     */
    public static boolean isRewardedVideoAvailable() {
        log("isRewardedVideoAvailable");
        return started.contains(AD_UNIT.REWARDED_VIDEO);
    }

    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        log("isRewardedVideoPlacementCapped", placementName);
        return isCapped(placementName);
    }

    private static boolean isCapped(String placementName) {
        Integer shows = placementShows.get(placementName);
        return shows != null && shows >= PLACEMENT_CAP;
    }

    public static void showRewardedVideo() {
        log("showRewardedVideo");
        showRewardedVideoAd(DEFAULT_REWARDED_PLACEMENT);
    }

    public static void showRewardedVideo(String placementName) {
        log("showRewardedVideo", placementName);
        showRewardedVideoAd(placementName);
    }

    private static void showRewardedVideoAd(String placementName) {
        final RewardedVideoListener listener = rewardedVideoListener;
        final IronSourceError error = !started.contains(AD_UNIT.REWARDED_VIDEO) ? notStarted(AD_UNIT.REWARDED_VIDEO)
                : isCapped(placementName) ? new IronSourceError(524, "Placement " + placementName + " is capped")
                : null;
        if (error == null) {
            placementShows.merge(placementName, 1, Integer::sum);
        }
        if (listener == null) {
            return;
        }
        final Placement placement = new Placement(placementName, REWARD_NAME, REWARD_AMOUNT);
        post(() -> {
            if (error != null) {
                listener.onRewardedVideoAdShowFailed(error);
                return;
            }
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(placement);
            listener.onRewardedVideoAdClosed();
        });
    }

    public static boolean isOfferwallAvailable() {
        log("isOfferwallAvailable");
        return started.contains(AD_UNIT.OFFERWALL);
    }

    public static void showOfferwall() {
        log("showOfferwall");
        showOfferwallAd();
    }

    public static void showOfferwall(String placementName) {
        log("showOfferwall", placementName);
        showOfferwallAd();
    }

    private static void showOfferwallAd() {
        final OfferwallListener listener = offerwallListener;
        final boolean available = started.contains(AD_UNIT.OFFERWALL);
        if (available) {
            // In this stub each visit earns a fixed 5 credits, whereas real offerwall credits come
            // from the offers the user completes.
            offerwallCredits += VISIT_CREDITS;
        }
        if (listener == null) {
            return;
        }
        post(() -> {
            if (!available) {
                listener.onOfferwallShowFailed(notStarted(AD_UNIT.OFFERWALL));
                return;
            }
            listener.onOfferwallOpened();
            listener.onOfferwallClosed();
        });
    }

    /**
     * Reports the credits earned since the last report the listener acknowledged, and the total;
     * credits it does not acknowledge are reported again on the next call.
     */
    public static void getOfferwallCredits() {
        log("getOfferwallCredits");
        final OfferwallListener listener = offerwallListener;
        if (listener == null) {
            return;
        }
        if (!started.contains(AD_UNIT.OFFERWALL)) {
            post(() -> listener.onGetOfferwallCreditsFailed(notStarted(AD_UNIT.OFFERWALL)));
            return;
        }
        final int credits = offerwallCredits - creditsReported;
        final int total = offerwallCredits;
        post(() -> {
            if (listener.onOfferwallAdCredited(credits, total, false)) {
                creditsReported = total;
            }
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        log("createBanner", name(activity), size);
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        log("loadBanner", banner.size);
        loadBannerAd(banner);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        log("loadBanner", banner.size, placementName);
        loadBannerAd(banner);
    }

    /** Fills the layout with a placeholder of its size, in one solid colour. */
    private static void loadBannerAd(final IronSourceBannerLayout banner) {
        final IronSourceError error = banner.destroyed ? new IronSourceError(605, "The banner was destroyed; create a new one")
                : !started.contains(AD_UNIT.BANNER) ? notStarted(AD_UNIT.BANNER)
                : null;
        post(() -> {
            if (error == null) {
                float density = banner.getResources().getDisplayMetrics().density;
                View ad = new View(banner.getContext());
                ad.setBackgroundColor(BANNER_COLOR);
                banner.removeAllViews();
                banner.addView(ad, new FrameLayout.LayoutParams(
                        Math.round(banner.size.width * density), Math.round(banner.size.height * density)));
            }
            BannerListener listener = banner.listener;
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onBannerAdLoaded();
            } else {
                listener.onBannerAdLoadFailed(error);
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        log("destroyBanner", banner.size);
        banner.removeAllViews();
        banner.destroyed = true;
    }
}
