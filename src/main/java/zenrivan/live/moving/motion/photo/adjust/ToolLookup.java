/*
 * Finds the effect group holding an item with a given index, searching primaryPacks and then
 * secondaryPacks; extraPacks is not searched. All three arrays are empty as declared, so findTool
 * returns null.
 */
package zenrivan.live.moving.motion.photo.adjust;

public class ToolLookup {

  public static final EffectGroup[] primaryPacks = new EffectGroup[]{
  };

  public static final EffectGroup[] secondaryPacks = new EffectGroup[]{
  };

  public static final EffectGroup[] extraPacks = new EffectGroup[]{
  };

  public static EffectGroup findTool(int tool) {
    EffectGroup result = findToolIn(tool, primaryPacks);
    if (result == null) {
      result = findToolIn(tool, secondaryPacks);
    }
    return result;
  }

  /**
   * Returns the first group in array order with a matching item.
   */
  private static EffectGroup findToolIn(int tool, EffectGroup[] packs) {
    for (EffectGroup toolPack : packs) {
      for (EffectItem toolItem : toolPack.getItems()) {
        if (toolItem.index == tool) {
          return toolPack;
        }
      }
    }

    return null;
  }
}
