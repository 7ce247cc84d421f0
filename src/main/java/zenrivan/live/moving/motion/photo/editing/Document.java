/*
 * Holds the image being edited: its source Uri, the full bitmap, a separate preview bitmap, a
 * rotation value and an EditHistory created along with the object. Each field is set and read on
 * its own, with no checks between them.
 */
package zenrivan.live.moving.motion.photo.editing;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;

public class Document implements Serializable {

    private Uri sourceUri;
    private Bitmap bitmap;
    private int rotation;
    private Bitmap previewBitmap;
    private EditHistory state = new EditHistory();
    static final boolean assertionsDisabled = !Document.class.desiredAssertionStatus();

    public Document() {
    }

    public EditHistory getState() {
        return state;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSourceUri(Uri uri) {
        this.sourceUri = uri;
    }

    public Uri getSourceUri() {
        return this.sourceUri;
    }

    /**
     * Longest side of the full bitmap, or 0 before a bitmap is set; a 3000×2000 bitmap gives 3000.
     */
    public int getMaxDimension() {
        int d = 0;
        if (bitmap != null) {
            d = Math.max(bitmap.getWidth(), bitmap.getHeight());
        }

        return d;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

}
