// Stand-in for the ironSource ad SDK (an ad service, not served here): only what the plug-in calls.
package com.ironsource.adapters.supersonicads;

import android.util.Log;

public class SupersonicConfig {
    private static final SupersonicConfig CONFIG = new SupersonicConfig();
    private boolean clientSideCallbacks;

    public static SupersonicConfig getConfigObj() {
        return CONFIG;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        this.clientSideCallbacks = clientSideCallbacks;
        Log.i("IronSource", "setClientSideCallbacks(" + clientSideCallbacks + ")");
    }
}
