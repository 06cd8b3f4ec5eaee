package com.mopub.mobileads;

/**
 * Stand-in for MoPub's error codes (the MoPub SDK is not served by any registry and is not
 * rebuilt): the reasons the stand-in ads report a failed load.
 */
public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
