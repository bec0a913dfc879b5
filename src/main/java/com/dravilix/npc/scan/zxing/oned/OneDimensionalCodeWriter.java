package com.dravilix.npc.scan.zxing.oned;

/**
 * Base of the app's one-dimensional writers; the encoding itself comes from zxing core.
 */
public abstract class OneDimensionalCodeWriter extends com.google.zxing.oned.OneDimensionalCodeWriter {

  /**
   * @param sidesMargin modules of quiet zone the writer asks for on each side; zxing core takes
   *          the margin from its own default or the MARGIN hint, so the value is not kept.
   */
  protected OneDimensionalCodeWriter(int sidesMargin) {
  }

}
