/*
 * Checked exception that carries only a message and no cause.
 */
package com.dravilix.npc.scan.zxing.common.reedsolomon;

public final class ReedSolomonException extends Exception {
    
    public ReedSolomonException(String message) {
        super(message);
    }
}
