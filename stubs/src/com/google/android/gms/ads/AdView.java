/*
 * Stand-in for the Google Mobile Ads SDK, which no registry reached here serves and whose ad
 * service is not rebuilt: it lets AdmobLoader run, and no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

//an empty holder, so it takes no room: the banner never loads
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
