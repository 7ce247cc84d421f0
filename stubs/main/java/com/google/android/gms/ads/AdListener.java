// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), which no registry
// serves; keeps the names its callers override (a() and b(): ad events the stand-in never has).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void a() {
    }

    public void b() {
    }
}
