/*
 * Manages one banner ad for a Cordova web app. createBannerView reads the options, creates the SDK
 * banner hidden, starts its load and then queues UI-thread work that inserts it into the view
 * tree. The banner goes over the web view, beside it in a vertical LinearLayout, or in a centred
 * container below it. Show and hide toggle the banner's visibility, and removeAd destroys the
 * banner and detaches its container. SDK load and click callbacks arrive here as the banner
 * listener and are forwarded to JavaScript as document events. With autoShowBanner set, the load
 * callback also makes the banner visible.
 */
package me.rahul.plugins.ironsrc;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the event emitter so that the SDK callbacks below can be fired to JavaScript;
 * createBannerView registers this object as the banner's listener.
 */
public class BannerAd extends CordovaEventEmitter implements BannerListener {
    
    /**
     * Vertical LinearLayout that holds the web view and the banner in the stacked layout; it is
     * created once and reused, so later banners go into the same container.
     */
    private ViewGroup parentView;
    /**
     * Tracks visibility as set by createBannerView, showBannerAd and hideBannerAd.
     */
    boolean bannerVisible = false;

    private boolean bannerShow = true;
    /**
     * Set from options; when true, onBannerAdLoaded places and shows the banner without a separate
     * showBanner call.
     */
    private boolean autoShowBanner = false;
    /**
     * Compared case-insensitively: "center" takes the centred path, "top" aligns or inserts at the
     * top, and any other value is treated as bottom.
     */
    private String bannerPosition = "bottom";
    /**
     * Defaults to SMART; setOptions changes it only for the three recognised names, so an unknown
     * adSize keeps the earlier value.
     */
    private ISBannerSize adSize = ISBannerSize.SMART;
    /**
     * Empty means the load call is made without a placement name.
     */
    private String placement = "";

    /**
     * True picks the overlap layout, where the banner floats in a RelativeLayout over the web
     * view; false picks the stacked layout, where the web view gives up space to the banner.
     */
    private boolean bannerOverlap = false;
    private boolean offsetTopBar = false;
    /**
     * Prevents the banner from being added twice; a layout path sets it once the banner is
     * inserted, and removeAd resets it.
     */
    private boolean addedView = false;

    /**
     * The SDK banner view; null means no banner exists, and show, hide and remove report that as
     * an error.
     */
    IronSourceBannerLayout ironSourceBannerLayout = null;
    /**
     * Container the banner hangs from in the overlap and centre layouts; removeAd detaches it from
     * its parent.
     */
    private RelativeLayout adViewLayout = null;

    IronSourcePlugin ironSourcePlugin;

    public BannerAd(IronSourcePlugin ironSourcePlugin) {
        super(ironSourcePlugin);
        this.ironSourcePlugin = ironSourcePlugin;
    }

    /**
     * Does nothing when a banner already exists, so options from a second call are ignored until
     * removeAd clears the field. It returns null because results go through callbackContext.
     */
    public PluginResult createBannerView(JSONArray data, CallbackContext callbackContext) throws JSONException {
        if (ironSourceBannerLayout == null) {
            // Options are read before createBanner because adSize comes from them; a missing first
            // element throws JSONException, which the caller turns into an error callback.
            setOptions(data.getJSONObject(0));
            ironSourceBannerLayout = IronSource.createBanner(ironSourcePlugin.cordova.getActivity(), adSize);
            ironSourceBannerLayout.setBannerListener(this);
            // The banner starts hidden, so loading and placing it shows nothing until showBanner
            // or autoShowBanner makes it visible.
            ironSourceBannerLayout.setVisibility(View.GONE);
            bannerVisible = false;
            // An empty placement name loads the SDK's default placement.
            if (placement.length() > 0) {
                IronSource.loadBanner(ironSourceBannerLayout, placement);
            } else {
                IronSource.loadBanner(ironSourceBannerLayout);
            }
            // Placement is queued right after the load starts, so the view-tree work may run
            // before or after the load callback.
            createBannerAd(callbackContext);
        }
        return null;
    }

    /**
     * All work runs on the UI thread because it detaches views; the callback is answered from
     * there, and the method itself returns null.
     */
    public PluginResult removeAd(JSONArray data, CallbackContext callbackContext) throws JSONException {
        ironSourcePlugin.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if  (ironSourceBannerLayout == null) {
                    if (callbackContext != null) {
                        callbackContext.error("Banner does not exist.");
                    }   
                    return;
                }
                IronSource.destroyBanner(ironSourceBannerLayout);
                // Clearing the field lets a later createBannerView build a new banner.
                ironSourceBannerLayout = null;
                 // If ad view created and added to parent view.
                 if (adViewLayout != null) {
                    ((ViewGroup) adViewLayout.getParent()).removeView(adViewLayout);
                    adViewLayout = null;
                 }
                 // Reset so that the next createBannerAd is not rejected as already added.
                 addedView = false;
                 if (callbackContext != null) {
                    callbackContext.success();
                 }
            }
        });
        return null;
    }

    /**
     * Changes visibility only; the banner must already be placed in the view tree to appear.
     * onBannerAdLoaded calls it with null arguments, which is why the callback is checked for
     * null.
     */
    public PluginResult showBannerAd(JSONArray data, final CallbackContext callbackContext) {

        ironSourcePlugin.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if  (ironSourceBannerLayout == null) {
                    if (callbackContext != null) {
                        callbackContext.error("Banner view not created.");
                    }
                }
                else {
                    ironSourceBannerLayout.setVisibility(View.VISIBLE);
                    bannerVisible = true;
                    if (callbackContext != null) {
                        callbackContext.success();
                    }
                }
            }
        });       
        return null;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden banner takes no layout space and the weighted
     * web view can fill the gap in the stacked layout.
     */
    public PluginResult hideBannerAd(JSONArray data, final CallbackContext callbackContext) {
        ironSourcePlugin.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if  (ironSourceBannerLayout == null) {
                    if (callbackContext != null) {
                        callbackContext.error("Banner view not created.");
                    }
                }
                else {
                    ironSourceBannerLayout.setVisibility(View.GONE);
                    bannerVisible = false;
                    if (callbackContext != null) {
                        callbackContext.success();
                    }
                }
            }
        });  
        return null;
    }

    /**
     * Runs on the UI thread. It wraps the web view in a new vertical LinearLayout and puts a
     * bottom-aligned, horizontally centred container below it.
     */
    private void createCenterAd(CallbackContext callbackContext) {
        final CordovaWebView webView = ironSourcePlugin.webView;

        View view = webView.getView();
        ViewGroup parent = (ViewGroup) view.getParent();
        LinearLayout linearLayout = new LinearLayout(webView.getContext());

        if (parent != null) {
            parent.removeView(view);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // Weight 0 on the wrapper and weight 1 on the web view let the web view take whatever
            // height the ad container, which wraps its content, leaves over.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 0.0F));
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
            linearLayout.addView(view);
            parent.addView(linearLayout);
        }

        adViewLayout = new RelativeLayout(ironSourcePlugin.cordova.getActivity());
        RelativeLayout.LayoutParams relativeLayoutParam =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        adViewLayout.setGravity(Gravity.BOTTOM);


        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Centring works because the banner's width wraps its content; with MATCH_PARENT the rule
        // would have no visible effect.
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        adViewLayout.addView(ironSourceBannerLayout, adParams); 
        ironSourceBannerLayout.setLayoutParams(adParams);

        linearLayout.addView(adViewLayout);
        linearLayout.bringToFront();
        linearLayout.requestLayout();
        linearLayout.requestFocus();

        addedView = true;
        if (callbackContext != null) {
            callbackContext.success();
        }
    }

    // Helper method to create an advertisement banner.
    private void createBannerAd(final CallbackContext callbackContext) {
        final CordovaInterface cordova = ironSourcePlugin.cordova;
        // Options are copied into final locals before queuing, so the runnables use the values
        // seen at call time.
        final boolean overlapBanner = bannerOverlap;
        // This first check reads addedView off the UI thread. The non-centre runnable checks again
        // because a placement queued earlier may already have set the flag.
        if (addedView) {
            if (callbackContext != null) {
                callbackContext.error("Ad view already added.");
            }
            return;
        }

        // Center horizontal and add to bottom.
        if (bannerPosition.equalsIgnoreCase("center")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createCenterAd(callbackContext);
                }
            });
            return;
        }

        final String bannerPos = bannerPosition;

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (addedView) {
                    if (callbackContext != null) {
                        callbackContext.error("Ad view already added.");
                    }
                    return;
                }

                final CordovaWebView webView = ironSourcePlugin.webView;

                // Banner overlaps the web view.
                if (overlapBanner) {
                    RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // Any position other than "top" aligns to the bottom, for example "bottom" or
                    // "middle".
                    adParams.addRule(bannerPos.equalsIgnoreCase("top") ? RelativeLayout.ALIGN_PARENT_TOP :
                            RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // The overlap container is made once. It is added as a sibling in the parent
                    // of the view returned by a reflective getView call; if that lookup throws,
                    // the container is added to the web view itself.
                    if (adViewLayout == null) {
                        adViewLayout = new RelativeLayout(cordova.getActivity());
                        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        try {
                            ViewGroup rootView = (ViewGroup)
                                    ((View) webView.getClass().getMethod("getView").invoke(webView)).getParent();
                            rootView.addView(adViewLayout, containerParams);

                        } catch (Exception e) {
                            ((ViewGroup) webView).addView(adViewLayout, containerParams);
                        }
                    }

                    // Add ad view to the wrapper.
                    adViewLayout.addView(ironSourceBannerLayout, adParams);
                    // Brought to the front so that the banner is drawn over the web view.
                    adViewLayout.bringToFront();
                    addedView = true;
                } else {

                    // Banner placed beside the web view in a vertical container.
                    ViewGroup webViewParent = (ViewGroup) getWebView().getParent();
                    // Reused across calls, so a banner created after removeAd goes into the same
                    // container.
                    if (parentView == null) {
                        parentView = new LinearLayout(webView.getContext());
                    }

                    // Add the parent view to the container.
                    if (webViewParent != null && webViewParent != parentView) {
                        webViewParent.removeView(getWebView());
                        ((LinearLayout) parentView).setOrientation(LinearLayout.VERTICAL);
                        parentView.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F
                        ));
                        // Weight 1 makes the web view fill the height the banner does not use.
                        getWebView().setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F
                        ));

                        parentView.addView(getWebView());
                        webViewParent.addView(parentView);
                    }

                    // Add banner view to container.
                    if (bannerPos.equalsIgnoreCase("top")) {
                        // Index 0 puts the banner above the web view; otherwise it is appended
                        // below.
                        parentView.addView(ironSourceBannerLayout, 0);
                    } else {
                        parentView.addView(ironSourceBannerLayout);
                    }

                    parentView.bringToFront();
                    parentView.requestLayout();
                    parentView.requestFocus();
                    addedView = true;
                }
                if (callbackContext != null) {
                    callbackContext.success();
                }
            }
        });
    }

    /**
     * Calls getView reflectively, so an engine that exposes it returns the underlying View; if the
     * call fails, the web view object itself is cast to View.
     */
    private View getWebView() {
        final CordovaWebView webView = ironSourcePlugin.webView;
        try {
            return (View) webView.getClass().getMethod("getView").invoke(webView);
        } catch (Exception e) {
            return (View) webView;
        }
    }

    @Override
    public void onBannerAdLoaded() {
        // Auto-show places the banner with no callback, since no JavaScript call waits on it, and
        // then makes it visible. If the placement queued by createBannerView already ran, the
        // place step returns without reporting anything.
        if (autoShowBanner) {
            if (ironSourceBannerLayout != null) {
                createBannerAd(null);
                showBannerAd(null, null);
            }           
        }
        // Fired on every load, whether or not the banner is shown.
        fireEvent("bannerDidLoad", "Banner Ad Loaded");
    }


    @Override
    public void onBannerAdLoadFailed(IronSourceError error) {
        // The error is sent as a JSON string with code and description fields.
        fireEvent("bannerDidFailToLoadWithError", getJSONError(error));
    }


    @Override
    public void onBannerAdClicked() {
        // Banner ad was clicked and a full-screen view will be presented.
        fireEvent("didClickBanner", "Banner Ad Clicked");
    }

    
    @Override
    public void onBannerAdScreenPresented() {
        // Banner ad was clicked and a full-screen view will be presented.
        fireEvent("bannerWillPresentScreen", "Banner Ad Presented");
    }

    
    @Override
    public void onBannerAdScreenDismissed() {
        // Banner ad the full-screen view will be dismissed.
        fireEvent("bannerDidDismissScreen", "Banner Ad Dismissed");
    }


    @Override
    public void onBannerAdLeftApplication() {
        // Ad opened full-screen view and now leaving the application.
        fireEvent("bannerWillLeaveApplication", "Banner Ad Leave");
    }
    

    /**
     * Each key is applied only when present, so absent keys keep earlier values. optBoolean and
     * optString coerce mistyped values instead of throwing.
     */
    private void setOptions(JSONObject options) {
        if (options == null) {
            return ;
        }
        if (options.has("autoShowBanner")) {
            this.autoShowBanner = options.optBoolean("autoShowBanner");
        }

        if (options.has("bannerPosition")) {
            this.bannerPosition = options.optString("bannerPosition");
        }

        if (options.has("adSize")) {
            String sizeString = options.optString("adSize");
            // Names match case-insensitively, for example "banner" or "Large_Banner"; "SMART" and
            // any other name leave adSize unchanged.
            if (sizeString.equalsIgnoreCase("banner")) {
                adSize = ISBannerSize.BANNER;
            } else if (sizeString.equalsIgnoreCase("LARGE_BANNER")) {
                adSize = ISBannerSize.LARGE;
            } else if (sizeString.equalsIgnoreCase("RECT_BANNER")) {
                adSize = ISBannerSize.RECTANGLE;
            }
        }

        if (options.has("placement")) {
            // Handed to the banner's load in createBannerView.
            this.placement = options.optString("placement");
        }

        if (options.has("bannerOverlap")) {
            this.bannerOverlap = options.optBoolean("bannerOverlap");
        }

        if (options.has("offsetTopBar")) {
            this.offsetTopBar = options.optBoolean("offsetTopBar");
        }
    }
}
