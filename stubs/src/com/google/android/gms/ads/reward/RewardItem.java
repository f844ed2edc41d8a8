/*
 * Stand-in for the Google Mobile Ads SDK, which no registry reached here serves and whose ad
 * service is not rebuilt: it lets AdmobLoader run, and no ad ever loads.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
