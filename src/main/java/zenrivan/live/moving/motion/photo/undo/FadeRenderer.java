package zenrivan.live.moving.motion.photo.undo;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import zenrivan.live.moving.motion.photo.editing.Point2;
import zenrivan.live.moving.motion.photo.editing.Triangle;
import zenrivan.live.moving.motion.photo.render.LayerSet;

/**
 * This singleton class handles fading out of points in the render process
 *
 */
public class FadeRenderer {
	private static FadeRenderer instance;
	private int maxAlpha = 255; // the max alpha to use
	private int fadePercent = 50; // the fade in/out length as a percent of the frames
	
	private FadeRenderer() {}
	public static FadeRenderer getInstance() {
		if(instance == null)
			instance = new FadeRenderer();
		return instance;
	}

	/**
	 * gets the alpha for a frame, tracking across the duration
	 * of the motion, based on the fade percent.
	 * 
	 * @param frames number of frames in the motion
	 * @param frame the current frame being measured
	 * @return an int representing the alpha value
	 */
	public int computeAlpha(int frames, float frame) {
		
		// Integer arithmetic runs before the float conversion, so the fade length is truncated.
		// For example, frames=30 gives 15, and frames=3 gives 1.
		float pp = ((fadePercent * frames)/100);
		float rate = maxAlpha/pp;
	
		int alpha = maxAlpha;
		// With fadePercent 50, the fade-in and fade-out ranges together cover every frame, and
		// this branch takes the overlap. For example, frames=30, pp=15, rate=17: frame 20 gives
		// 255-85=170, and frame 5 gives 85.
		if(frame >= frames - pp) {
			alpha = maxAlpha + Math.round((frames - pp - frame) * rate);
		} else if(frame < pp) {
			alpha = Math.round(frame * rate);
		} 
	
		return alpha;
	}
	
	/**
	 * Moves every point that is not fixed to its position at the given
	 * frame and draws the warped triangles into a new bitmap.
	 * 
	 * @param layer the layer that has the points and triangles
	 * @param duration the duration in milliseconds
	 * @param fps the fps of the target
	 * @param time the time in milliseconds that selects the frame to render
	 */
	public Bitmap renderFrames(LayerSet layer, final int duration,  
			final float fps, float time, Bitmap.Config config) {
		
		// Both counts round up. For example, duration=2000 and fps=30 give 60 frames.
		int frames = (int)Math.ceil(duration * fps/1000);
		int frame = (int)Math.ceil(time * fps/1000);
		for(Point2 p : layer.getLayers()) {
			if(p.isFixed()) continue;
			
			float dx1 = p.getEndX() - p.getStartX();
			float dy1 = p.getEndY() - p.getStartY();
			// The start point is mirrored away from the end, so the point travels twice its span.
			// For example, start 10 and end 20 run from 0 to 20, passing 10 at frames/2.
			float dx0 = p.getStartX() - dx1;
			float dy0 = p.getStartY() - dy1;
			float stepx = (p.getEndX() - dx0)/frames;
			float stepy = (p.getEndY() - dy0)/frames;
			float x = dx0 + (frame * stepx);
			float y = dy0 + (frame * stepy);
			// This changes the layer's points, and the new anchors stay after this call returns.
			p.setAnchor(x, y);
		}

		Bitmap b = Bitmap.createBitmap(
				layer.getBitmap().getWidth(), layer.getBitmap().getHeight(),config);
		Canvas c = new Canvas(b);
		
		for(Triangle t : layer.getTriangles()) {
			// Triangles with every vertex selected are not drawn.
			if(!t.isAllSelected()) {
				t.drawWarped(c, config); 
			}
		}

		return b;
	}	
}
