/*
 * Each test starts a fresh activity and page, drives the plug-in with ExamplePage.exec as the
 * page's JavaScript would, then checks four things: the decoded results, the SDK calls logged
 * under the "IronSource" tag, the document events found in the activity's loaded JavaScript, and
 * the view tree. Tests that need ad units call initSdk first; the banner error test calls some
 * actions before it on purpose.
 */
package me.rahul.plugins.ironsrc;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import me.rahul.plugins.ironsrc.example.ExampleActivity;
import me.rahul.plugins.ironsrc.example.ExamplePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Each job of the plug-in, called as the example app's page calls it, through Cordova's bridge. */
@RunWith(RobolectricTestRunner.class)
public class IronSourcePluginTest {
    /**
     * A single success whose message is the string "OK", as ExamplePage.decode renders it with the
     * string marker dropped.
     */
    private static final List<String> OK = singletonList("OK OK");
    /**
     * The simple class name of the activity's web view, as viewTree prints it.
     */
    private static final String WEB_VIEW = "PageWebView";

    private ActivityController<ExampleActivity> app;
    private ExampleActivity activity;
    private ExamplePage page;

    /**
     * Runs before each test, so every test gets its own bridge secret and counters.
     */
    @Before
    public void startApp() {
        app = Robolectric.buildActivity(ExampleActivity.class).setup();
        activity = app.get();
        page = new ExamplePage(activity);
    }

    /**
     * Uses app key key1 with an empty user id; the first test shows that an empty id reaches the
     * SDK as demoApp.
     */
    private void initSdk() throws Exception {
        assertEquals(OK, page.exec("initSdk", "[\"key1\", \"\", false]"));
    }

    private List<String> sdkCalls() {
        return ShadowLog.getLogsForTag("IronSource").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The names of the document events the page was given, in order. */
    private List<String> events() {
        // Splitting on single quotes puts the first quoted text at index 1, so
        // "fireDocumentAdEvent('bannerDidLoad', ...)" gives bannerDidLoad; a script without a
        // quote would throw here.
        return activity.javascript.stream().map(js -> js.split("'")[1]).collect(Collectors.toList());
    }

    private void assertSdkCalled(String... calls) {
        // containsAll ignores order and any other calls, and the full log list is the failure
        // message.
        assertTrue(sdkCalls().toString(), sdkCalls().containsAll(asList(calls)));
    }

    @Test
    public void initSdkStartsEveryUnitUnderTheCallersUserIdElseDemoApp() throws Exception {
        assertEquals(OK, page.exec("initSdk", "[\"key1\", \"player7\", true]"));
        assertSdkCalled("setUserId(player7)", "setClientSideCallbacks(true)",
                "init(ExampleActivity, key1, [OFFERWALL, INTERSTITIAL, REWARDED_VIDEO, BANNER])");

        initSdk();
        assertSdkCalled("setUserId(demoApp)");
    }

    @Test
    public void integrationCheckConsentAndDynamicUserIdReachTheSdk() throws Exception {
        assertEquals(OK, page.exec("validateIntegration", "[]"));
        assertEquals(OK, page.exec("setUserConsent", "[true]"));
        assertEquals(singletonList("OK User Id = u7"), page.exec("setDynamicUserId", "[\"u7\"]"));
        assertSdkCalled("validateIntegration(ExampleActivity)", "setConsent(true)", "setDynamicUserId(u7)");
    }

    @Test
    public void setUserSegmentIsRouted() throws Exception {
        assertEquals(OK, page.exec("setUserSegment", "[\"whales\"]"));
        assertSdkCalled("setSegment(segment whales)");
    }

    @Test
    public void bannerBesideTheWebViewIsShownHiddenAndRemoved() throws Exception {
        initSdk();
        // A top banner sits before the web view in a LinearLayout and stays gone until showBanner;
        // its placeholder View child shows that the load has already run.
        assertEquals(OK, page.exec("createBannerView", "[{\"bannerPosition\":\"top\",\"adSize\":\"BANNER\"}]"));
        assertTrue(events().contains("bannerDidLoad"));
        assertEquals("FrameLayout [LinearLayout [IronSourceBannerLayout gone [View], " + WEB_VIEW + "]]",
                activity.viewTree());

        assertEquals(OK, page.exec("showBanner", "[]"));
        assertEquals("FrameLayout [LinearLayout [IronSourceBannerLayout [View], " + WEB_VIEW + "]]",
                activity.viewTree());
        assertEquals(OK, page.exec("hideBanner", "[]"));
        assertTrue(activity.viewTree().contains("IronSourceBannerLayout gone"));
        assertEquals(OK, page.exec("removeBannerView", "[]"));
        // After removal the banner is still in the tree, hidden, and the trailing comma shows the
        // web view still follows it.
        assertTrue(activity.viewTree().contains("IronSourceBannerLayout gone,"));
    }

    @Test
    public void bannerOverlapsTheWebViewAtTheBottom() throws Exception {
        initSdk();
        // With overlap the web view stays directly in the content frame and the banner goes into a
        // RelativeLayout beside it; RECT_BANNER reaches the SDK as RECTANGLE.
        assertEquals(OK, page.exec("createBannerView", "[{\"bannerOverlap\":true,\"adSize\":\"RECT_BANNER\"}]"));
        assertEquals("FrameLayout [" + WEB_VIEW + ", RelativeLayout [IronSourceBannerLayout gone [View]]]",
                activity.viewTree());
        assertSdkCalled("createBanner(ExampleActivity, RECTANGLE)");
    }

    @Test
    public void centredBannerIsPlacedFromTheBridgeThreadAndCanBeReplaced() throws Exception {
        initSdk();
        // exec runs on the page's own bridge thread, so this create is started off the UI thread;
        // a centred banner ends up in a RelativeLayout after the web view.
        assertEquals(OK, page.exec("createBannerView", "[{\"bannerPosition\":\"center\"}]"));
        assertEquals("FrameLayout [LinearLayout [" + WEB_VIEW + ", RelativeLayout [IronSourceBannerLayout gone [View]]]]",
                activity.viewTree());

        assertEquals(OK, page.exec("removeBannerView", "[]"));
        // A bottom banner goes straight after the web view, with no RelativeLayout around it.
        assertEquals(OK, page.exec("createBannerView", "[{\"bannerPosition\":\"bottom\"}]"));
        assertTrue(activity.viewTree(), activity.viewTree().contains(
                "LinearLayout [" + WEB_VIEW + ", IronSourceBannerLayout gone [View]]"));
    }

    @Test
    public void bannerPlacementIsHandedToTheLoad() throws Exception {
        initSdk();
        assertEquals(OK, page.exec("createBannerView", "[{\"placement\":\"Home\",\"adSize\":\"LARGE_BANNER\"}]"));
        assertSdkCalled("loadBanner(LARGE, Home)");
    }

    @Test
    public void bannerErrors() throws Exception {
        // Before initSdk there is no banner, so show, hide and remove fail; options given as a
        // plain string instead of an object are rejected.
        assertEquals(singletonList("ERROR Banner view not created."), page.exec("showBanner", "[]"));
        assertEquals(singletonList("ERROR Banner view not created."), page.exec("hideBanner", "[]"));
        assertEquals(singletonList("ERROR Banner does not exist."), page.exec("removeBannerView", "[]"));
        assertEquals(singletonList("ERROR Unable to parse JSON - Invalid Options"),
                page.exec("createBannerView", "[\"top\"]"));

        initSdk();
        // The load attaches and shows an auto-shown banner before the create task runs.
        assertEquals(singletonList("ERROR Ad view already added."),
                page.exec("createBannerView", "[{\"autoShowBanner\":true}]"));
        // Despite the error the load has attached and shown the banner, so it is visible in the
        // tree.
        assertTrue(activity.viewTree().contains("IronSourceBannerLayout [View]"));
    }

    @Test
    public void interstitialLoadsShowsOnceAndReportsAFailedShow() throws Exception {
        initSdk();
        // Ready is false until prepareInterstitialView has loaded one, and false again once it is
        // shown.
        assertEquals(singletonList("OK false"), page.exec("isInterstitialReady", "[]"));
        assertEquals(OK, page.exec("prepareInterstitialView", "[]"));
        assertEquals(singletonList("OK true"), page.exec("isInterstitialReady", "[]"));
        // An empty placement goes to the SDK's no-argument showInterstitial, as checked below.
        assertEquals(OK, page.exec("showInterstitialView", "[\"\"]"));
        assertEquals(singletonList("OK false"), page.exec("isInterstitialReady", "[]"));
        // The first two events, fired before the interstitial calls, are skipped.
        assertEquals(asList("interstitialDidLoad", "interstitialDidOpen", "interstitialDidShow", "interstitialDidClose"),
                events().subList(2, 6));

        // The second show still returns OK because the failure comes back as an event, index 6,
        // not as a call result.
        assertEquals(OK, page.exec("showInterstitialView", "[\"Menu\"]"));
        assertSdkCalled("showInterstitial()", "showInterstitial(Menu)");
        // The apostrophe in the description is escaped as \' inside the single-quoted JavaScript
        // string.
        assertEquals("window.plugins.ironsource.fireDocumentAdEvent('interstitialDidFailToShowWithError', "
                        + "'{\"code\":509,\"description\":\"No interstitial is ready: it isn\\'t loaded\"}')",
                activity.javascript.get(6));
    }

    @Test
    public void rewardedVideoShowsAndRewardsItsPlacement() throws Exception {
        initSdk();
        // A rewarded video is reported available right after initSdk, with no load call.
        assertEquals(singletonList("OK true"), page.exec("hasRewardedVideo", "[]"));
        assertEquals(OK, page.exec("showRewardedVideo", "[\"Home\"]"));
        assertEquals(asList("rewardedVideoDidOpen", "rewardedVideoDidStart", "rewardedVideoDidEnd",
                "didReceiveRewardForPlacement", "rewardedVideoDidClose"), events().subList(2, 7));
        // Index 5 is the fourth event of the show (2 skipped plus 3), carrying the placement,
        // reward name and amount.
        assertEquals("window.plugins.ironsource.fireDocumentAdEvent('didReceiveRewardForPlacement', "
                        + "'{\"placementName\":\"Home\",\"rewardName\":\"Coins\",\"rewardAmount\":10}')",
                activity.javascript.get(5));
        // One show of Home does not cap it.
        assertEquals(singletonList("OK false"), page.exec("isRewardedVideoCappedForPlacement", "[\"Home\"]"));
    }

    @Test
    public void offerwallShowsAndReportsItsCredits() throws Exception {
        initSdk();
        assertEquals(singletonList("OK true"), page.exec("hasOfferwall", "[]"));
        assertEquals(OK, page.exec("showOfferwall", "[\"\"]"));
        assertEquals(OK, page.exec("userOfferwallCredits", "[]"));
        assertEquals(asList("offerwallDidShow", "offerwallDidClose", "didReceiveOfferwallCredits"), events().subList(2, 5));
        // The first visit earns 5 credits, all reported as new.
        assertEquals("window.plugins.ironsource.fireDocumentAdEvent('didReceiveOfferwallCredits', "
                        + "'{\"credits\":5,\"totalCredits\":5,\"totalCreditsFlag\":false}')",
                activity.javascript.get(4));
        // Acknowledged credits are not granted again.
        assertEquals(OK, page.exec("userOfferwallCredits", "[]"));
        // The second report has 0 new credits and the same total of 5, because the first report
        // was acknowledged.
        assertEquals("window.plugins.ironsource.fireDocumentAdEvent('didReceiveOfferwallCredits', "
                        + "'{\"credits\":0,\"totalCredits\":5,\"totalCreditsFlag\":false}')",
                activity.javascript.get(5));
    }

    @Test
    public void unknownActionIsInvalid() throws Exception {
        // An action the plug-in doesn't know is answered with status INVALID_ACTION.
        assertEquals(singletonList("INVALID_ACTION Invalid action"), page.exec("showEverything", "[]"));
    }

    @Test
    public void activityPauseAndResumeReachTheSdk() throws Exception {
        // Cordova creates a plug-in on its first exec, so this call makes sure it exists to
        // receive the pause and resume; its result is not checked.
        page.exec("hasOfferwall", "[]");
        app.pause();
        app.resume();
        assertSdkCalled("onPause(ExampleActivity)", "onResume(ExampleActivity)");
    }
}
