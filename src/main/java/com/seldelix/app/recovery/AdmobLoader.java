/*
 * Wraps Google Mobile Ads for the app's screens: the constructor builds one extras Bundle carrying
 * an "npa" flag read from the default shared preferences, and every banner, interstitial and
 * rewarded request below attaches that same Bundle. Construction immediately starts loading an
 * interstitial and a rewarded video. The show methods display an ad only when it has finished
 * loading and otherwise start a new load. The listener callbacks chain the two formats: closing a
 * rewarded video calls rewardVideoAd again, a failed rewarded load falls back to showInterstitial,
 * and closing an interstitial reloads that same instance.
 */
package com.seldelix.app.recovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobLoader implements RewardedVideoAdListener {
    private String videoID = "YOUR_VIDEO_AD_UNIT_ID";
    private String interstitialID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private String bannerID = "YOUR_BANNER_AD_UNIT_ID";
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mAd;
    private Context context;
    private Bundle extras;
    SharedPreferences prefs;

    public AdmobLoader(Context context) {
        this.context = context;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        extras = new Bundle();
        String npa;
        String npaPRF = prefs.getString("npa", "NON_PERSONALIZED");

        // Preference "PERSONALIZED" or "UNKNOWN" gives npa "0". Any other value gives "1",
        // including a missing key, which defaults to "NON_PERSONALIZED".
        if (npaPRF.equals("PERSONALIZED") || npaPRF.equals("UNKNOWN"))
            npa = "0";
        else
            npa = "1";

        extras.putString("npa", npa);

        // Both fields are still null in a newly built object, so both loads always run here.
        if (mInterstitialAd == null)
            loadInterstitial();
        if (mAd == null)
            loadRewardedVideoAd();
    }

    public void admobBanner(LinearLayout adHolder) {
        // Initialization runs again on every banner call, before the view is built.
        MobileAds.initialize(context);
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(bannerID);

        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        adView.loadAd(adRequest);

        // Either branch leaves the holder with exactly one child, the new banner, so repeated
        // calls replace the old banner instead of stacking them.
        if (adHolder.getChildCount() == 0) {
            adHolder.addView(adView);
        } else {
            adHolder.removeAllViews();
            adHolder.addView(adView);
        }
        adView.destroyDrawingCache();

        // The ad request has already been sent whatever the result. Connectivity at call time only
        // decides whether the holder is shown.
        if (!isNetworkAvailable())
            adHolder.setVisibility(View.GONE);
        else
            adHolder.setVisibility(View.VISIBLE);
    }

    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialID);
        return interstitialAd;
    }

    public void showInterstitial() {
        // When nothing is ready, this call shows nothing; it starts a fresh load so a later call
        // can show.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        // Replaces any previous interstitial with a new object, so a load already in progress on
        // the old one is dropped.
        mInterstitialAd = newInterstitialAd();
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Reloads the same instance after it closes, so the next showInterstitial finds a
                // loaded ad once this request completes.
                mInterstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
            }
        });
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // unavailable.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void loadRewardedVideoAd() {
        mAd = MobileAds.getRewardedVideoAdInstance(context);
        // Registering this object as the listener is what drives the reload and fallback callbacks
        // below.
        mAd.setRewardedVideoAdListener(this);
        mAd.loadAd(videoID, new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }

    public void rewardVideoAd() {
        if (mAd != null && mAd.isLoaded()) {
            mAd.show();
        } else {
            // Same steps as loadRewardedVideoAd: get the shared rewarded instance, attach this
            // listener and request an ad.
            mAd = MobileAds.getRewardedVideoAdInstance(context);
            mAd.setRewardedVideoAdListener(this);
            mAd.loadAd(videoID, new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // After a close, this either shows an ad that is already loaded or requests a new one.
        rewardVideoAd();
    }

    @Override
    public void onRewarded(RewardItem reward) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A failed rewarded load shows a ready interstitial, or starts loading one if none is
        // ready.
        showInterstitial();
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
