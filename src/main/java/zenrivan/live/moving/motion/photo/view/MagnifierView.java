package zenrivan.live.moving.motion.photo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Round magnifier over the editor: shows the rendered image around a point, one image pixel per
 * view pixel at zoom 1, and zoom times larger above that.
 */
public class MagnifierView extends CircleImageView {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap source;
    private float zoom = 1f;
    private boolean centred;
    private float centreX;
    private float centreY;

    public MagnifierView(Context context) {
        super(context);
    }

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the image to magnify and its zoom; the last point shown is redrawn from it.
     */
    public void setSource(Bitmap bitmap, float zoom) {
        this.source = bitmap;
        this.zoom = zoom;
        if (centred) {
            centreOn(centreX, centreY);
        }
    }

    /**
     * Shows the image centred on (x, y), given in image pixels.
     */
    public void centreOn(float x, float y) {
        centred = true;
        centreX = x;
        centreY = y;
        if (source == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Bitmap view = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(view);
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(zoom, zoom);
        canvas.translate(-x, -y);
        canvas.drawBitmap(source, 0, 0, paint);
        setImageBitmap(view);
    }
}
