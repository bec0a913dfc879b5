/*
 * Base for decoded pieces, each storing the position reached after decoding it.
 */
package com.dravilix.npc.scan.zxing.oned.rss.expanded.decoders;

abstract class DecodedObject {

  private final int newPosition;

  DecodedObject(int newPosition) {
    this.newPosition = newPosition;
  }

  int getNewPosition() {
    return newPosition;
  }

}
