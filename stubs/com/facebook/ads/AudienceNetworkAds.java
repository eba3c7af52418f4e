// Stand-in for Audience Network (not usable here): there is nothing to initialize.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing in this stub, unlike Audience Network, which starts the SDK.
     */
    public static void initialize(Context context) {
    }
}
