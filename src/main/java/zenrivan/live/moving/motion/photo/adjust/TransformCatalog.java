/*
 * Lists the transform tools as two fixed arrays with the same seven items, ids 40101 to 40107 with
 * matching labels, differing only in icon asset paths and in order. Both arrays are static and
 * built once when the class loads, so each entry is one shared instance.
 */
package zenrivan.live.moving.motion.photo.adjust;

import zenrivan.live.moving.motion.photo.transform.CropItem;
import zenrivan.live.moving.motion.photo.transform.FlipItem;
import zenrivan.live.moving.motion.photo.transform.RotateItem;
import zenrivan.live.moving.motion.photo.transform.ToggleItem;
import zenrivan.live.moving.motion.photo.transform.ZoomRotateItem;

public class TransformCatalog {
  /**
   * Each item takes an id, a label and two asset paths; CropItem adds a boolean that is true only
   * for SQUARE CROP, and FlipItem adds FLIP or MIRROR.
   */
  public static final Duplicable[] colorItems = new Duplicable[]{
      new ToggleItem( 40101, "SQUARE FIT", "///android_asset/adjust/whiteagram.png", "///android_asset/adjust/whiteagram.png"),
      new CropItem(40102, "SQUARE CROP", "///android_asset/adjust/square_crop.png", "///android_asset/adjust/square_crop.png", true),
      new CropItem( 40103, "CUSTOM CROP", "///android_asset/adjust/custom_crop.png", "///android_asset/adjust/custom_crop.png", false),
      new ZoomRotateItem( 40107, "TILT", "///android_asset/adjust/tilt.png", "///android_asset/adjust/tilt.png"),
      new RotateItem( 40104, "90º ROTATE", "///android_asset/adjust/rotate_90.png" , "///android_asset/adjust/rotate_90.png"),
      new FlipItem( 40105, "FLIP", "///android_asset/adjust/vert_mirror.png", "///android_asset/adjust/vert_mirror.png", FlipItem.FLIP),
      new FlipItem(40106, "MIRROR", "///android_asset/adjust/hori_mirror.png", "///android_asset/adjust/hori_mirror.png", FlipItem.MIRROR),
  };

  /**
   * Same ids and labels as colorItems but with other icons and another order: SQUARE CROP comes
   * first and TILT follows 90º ROTATE.
   */
  public static final Duplicable[] whiteItems = new Duplicable[]{
      new CropItem(  40102, "SQUARE CROP", "///android_asset/adjust/square_crop_white.png", "///android_asset/adjust/square_crop_white.png", true),
      new ToggleItem( 40101, "SQUARE FIT", "///android_asset/adjust/whiteagram_white.png", "///android_asset/adjust/whiteagram_white.png"),
      new CropItem(  40103, "CUSTOM CROP", "///android_asset/adjust/custom_crop_white.png", "///android_asset/adjust/custom_crop_white.png", false),
      new RotateItem( 40104, "90º ROTATE", "///android_asset/adjust/rotate.png", "///android_asset/adjust/rotate.png"),
      new ZoomRotateItem( 40107, "TILT", "///android_asset/adjust/straighten.png", "///android_asset/adjust/straighten.png"),
      new FlipItem(40105, "FLIP", "///android_asset/adjust/flip_horizontal.png", "///android_asset/adjust/flip_horizontal.png", FlipItem.FLIP),
      new FlipItem(40106, "MIRROR", "///android_asset/adjust/flip_vertical.png", "///android_asset/adjust/flip_vertical.png", FlipItem.MIRROR),
  };
}
