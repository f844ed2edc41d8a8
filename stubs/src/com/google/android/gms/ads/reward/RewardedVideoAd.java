/*
 * Stand-in for the Google Mobile Ads SDK, which no registry reached here serves and whose ad
 * service is not rebuilt: it lets AdmobLoader run, and no ad ever loads.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();

    void destroy(Context context);
}
