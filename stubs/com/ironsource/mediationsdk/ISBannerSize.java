// Stand-in for the ironSource ad SDK (an ad service, not served here): only what the plug-in calls.
package com.ironsource.mediationsdk;

/** A banner size in dp. */
public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize("BANNER", 320, 50);
    public static final ISBannerSize LARGE = new ISBannerSize("LARGE", 320, 90);
    public static final ISBannerSize RECTANGLE = new ISBannerSize("RECTANGLE", 300, 250);
    public static final ISBannerSize SMART = new ISBannerSize("SMART", 320, 50);

    private final String description;
    final int width;
    final int height;

    private ISBannerSize(String description, int width, int height) {
        this.description = description;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return description;
    }
}
