// Stand-in for the AdMob SDK (not served here): the banner is a plain view; the layout gives it its
// colour and word.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing in this stub, unlike AdMob, which fetches a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
