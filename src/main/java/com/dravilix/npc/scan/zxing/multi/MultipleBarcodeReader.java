package com.dravilix.npc.scan.zxing.multi;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

import java.util.Map;

/**
 * Implementations decode multiple barcodes in a single image.
 */
public interface MultipleBarcodeReader
{
	/**
	 * Decodes multiple barcodes in an image.
	 * 
	 * @param image image to decode
	 * @return results of decoding barcodes in image
	 * @throws NotFoundException
	 */
	Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException;
	
	/**
	 * Like {@link #decodeMultiple(BinaryBitmap)} but allows caller to specify hints to decoder.
	 * 
	 * @param image image to decode
	 * @param hints decoding hints
	 * @return results of decoding barcodes in image
	 * @throws NotFoundException
	 */
	Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException;

}
