// Stand-in for the ironSource ad SDK (an ad service, not served here): only what the plug-in calls.
package com.ironsource.mediationsdk;

public class IronSourceSegment {
    private String segmentName;

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    @Override
    public String toString() {
        return "segment " + segmentName;
    }
}
