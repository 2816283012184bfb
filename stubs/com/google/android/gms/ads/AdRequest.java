/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest, which no package registry here serves. A
 * request carries nothing: there is no ad service to send it to.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
