// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads), which no registry serves.
package com.google.android.gms.ads;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
