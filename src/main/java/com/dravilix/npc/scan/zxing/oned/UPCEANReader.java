package com.dravilix.npc.scan.zxing.oned;

/**
 * The UPC/EAN guard pattern; zxing core keeps its own copy package-private.
 */
final class UPCEANReader {

  /**
   * Start/end guard pattern: bar, space, bar of one module each.
   */
  static final int[] START_END_PATTERN = {1, 1, 1};

}
