/*
 * Shows a bitmap in a crop view and places one centered crop box sized to a requested aspect
 * ratio. setBitmap wraps the bitmap, setCropSize stores the ratio and clears old boxes, and
 * runCrop lays out the image and starts a background task. That task waits for a centering step on
 * the handler, then CropUpdater posts the box creation back to the handler. setCropSize and
 * runCrop need cropView, which exists only after onCreateView, and getCropRect needs the box
 * chosen by CropUpdater.
 */
package zenrivan.live.moving.motion.photo.crop;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zenrivan.live.moving.motion.photo.R;

import java.util.concurrent.CountDownLatch;

@SuppressWarnings("deprecation")
public class CropFragment extends Fragment {
    /**
     * Created with the fragment, so it posts to the looper of the creating thread; all view work
     * below goes through it.
     */
    private final Handler handler = new Handler();
    private int cropWidth;
    private int cropHeight;
    private CropBox cropBox;
    private CropImageView cropView;
    private ImageBounds image;

    public ImageBounds getImage() {
        return image;
    }

    /**
     * A zero width or height makes applyCrop use a square box.
     */
    public void setCropSize(int width, int height) {
        cropView.center();
        cropView.cropBoxes.clear();
        cropWidth = width;
        cropHeight = height;
    }

    public void setBitmap(Bitmap bitmap) {
        image = new ImageBounds(bitmap, 0);
    }

    public void runCrop(final CropActivity activity) {
        cropView.setBounds(image, true);

        // The empty message means BackgroundRunner shows no progress dialog.
        BackgroundRunner.runWithProgress(activity, null, "", new Runnable() {
            class Finisher implements Runnable {
                final CountDownLatch latch;

                Finisher(CountDownLatch latch) {
                    this.latch = latch;
                }

                @Override
                public void run() {
                    if (cropView.getScale() == 1f) {
                        cropView.center();
                    }
                    latch.countDown();
                }
            }

            @Override
            public void run() {
                // The worker blocks until Finisher has run on the handler, so any centering is
                // done before CropUpdater posts the new box.
                CountDownLatch latch = new CountDownLatch(1);
                handler.post(new Finisher(latch));
                try {
                    latch.await();
                } catch (InterruptedException ex) {
                    // Interruption is rethrown unchecked; BackgroundRunner's finally block still
                    // posts its cleanup.
                    throw new RuntimeException(ex);
                }

                new CropUpdater().schedule();
            }
        }, handler);
    }

    public Rect getCropRect() {
        // cropBox is set only when CropUpdater leaves exactly one box, so calling this before then
        // fails on a null field.
        return cropBox.getRect(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (image != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.view_crop, null);
        root.setBackgroundColor(0xfff7f7f7);
        cropView = root.findViewById(R.id.crop_image);
        cropView.setBackgroundColor(0xfff7f7f7);
        cropView.activity = getActivity();
        cropView.setRecycler(new BaseImageView.Recycler() {
            @Override
            public void recycle(Bitmap b) {
                // The bitmap is recycled here, so it must not be drawn again after the view hands
                // it over.
                b.recycle();
                System.gc();
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the wrapped image when the fragment is destroyed.
        if (image != null) {
            image.release();
        }
    }

    private class CropUpdater {
        private void applyCrop() {
            if (image != null) {
                CropBox box = new CropBox(cropView);
                int w = image.getWidth();
                int h = image.getHeight();
                Rect r = new Rect(0, 0, w, h);
                int cw = 1;
                int ch = 1;
                // Example: a 400x300 image with crop size 16x9 gives max=400, cw=400,
                // ch=400*9/16=225; neither check below scales it, so sx=0, sy=(300-225)/2=37 and
                // the subset is 0,37,400,262.
                int max = Math.max(w, h);
                if (cropWidth != 0 && cropHeight != 0) {
                    if (cropWidth > cropHeight) {
                        cw = max;
                        ch = max * cropHeight / cropWidth;
                    } else {
                        cw = max * cropWidth / cropHeight;
                        ch = max;
                    }
                } else {
                    // With no ratio the box starts as a square of the longer side; for 400x300 the
                    // height check gives sf=0.75 and a 300x300 box.
                    cw = ch = max;
                }
                if (ch > h) {
                    float sf = h * 1f / ch;
                    cw = (int) (cw * sf);
                    ch = (int) (ch * sf);
                }
                // The factor applies to both sides so the ratio holds; a 300x400 image with 16x9
                // gives 400x225, then sf=0.75 and 300x168 after truncation.
                if (cw > w) {
                    float sf = w * 1f / cw;
                    cw = (int) (cw * sf);
                    ch = (int) (ch * sf);
                }
                int sx = (w - cw) / 2;
                int sy = (h - ch) / 2;
                RectF subset = new RectF(sx, sy, sx + cw, sy + ch);
                box.setup(cropView.getUnrotatedMatrix(), r, subset, cropWidth != 0 && cropHeight != 0);
                cropView.addCropBox(box);
            }
        }

        public void schedule() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyCrop();
                    cropView.invalidate();
                    // With zero or several boxes, cropBox keeps whatever value it had before.
                    if (cropView.cropBoxes.size() == 1) {
                        cropBox = cropView.cropBoxes.get(0);
                        cropBox.setSelected(true);
                    }
                }
            });
        }
    }
}
