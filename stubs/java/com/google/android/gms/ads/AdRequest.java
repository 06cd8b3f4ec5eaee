package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad request (Google's ads SDK is not served by the registries here and is
 * not rebuilt): an empty request made by its builder.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
