/*
 * Stand-in for the Google Mobile Ads SDK, which no registry reached here serves and whose ad
 * service is not rebuilt: it lets AdmobLoader run, and no ad ever loads.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /**
         * The extras are dropped.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
