/*
 * Lists four compaction choices for PDF417 encoding: AUTO, TEXT, BYTE and NUMERIC.
 */
package com.dravilix.npc.scan.zxing.pdf417.encoder;

public enum Compaction {
  AUTO,
  TEXT,
  BYTE,
  NUMERIC
}
