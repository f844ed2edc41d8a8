/*
 * Stand-in for the Google Mobile Ads SDK, which no registry reached here serves and whose ad
 * service is not rebuilt: it lets AdmobLoader run, and no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    public static void initialize(Context context) {
    }

    /**
     * New each call, unlike the library's singleton.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            }

            public void loadAd(String adUnitId, AdRequest request) {
            }

            public boolean isLoaded() {
                return false;
            }

            public void show() {
            }

            public void destroy(Context context) {
            }
        };
    }
}
