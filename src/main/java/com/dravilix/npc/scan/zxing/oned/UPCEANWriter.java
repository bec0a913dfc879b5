/*
 * Abstract base for UPC/EAN writers; it passes the superclass twice the start/end pattern length.
 */
package com.dravilix.npc.scan.zxing.oned;

public abstract class UPCEANWriter extends OneDimensionalCodeWriter {

  protected UPCEANWriter() {
    super(UPCEANReader.START_END_PATTERN.length << 1);
  }

}
