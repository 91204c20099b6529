/*
 * Reads the serialized nine-patch chunk of a Bitmap into its stretch divisions, colors and
 * padding. parse consumes the bytes in a fixed order: a flag byte, three one-byte counts, 8
 * skipped bytes, four padding ints, 4 more skipped bytes, and then the xDivs, yDivs and colors
 * arrays as ints.
 */
package com.zl.zxing.client.android.resources;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
	
	public int[] xDivs;
	public int[] yDivs;
	public int[] colors;
	public Rect padding;
	
	public NinePatchChunk() {
		padding = new Rect();
	}
	
	public static NinePatchChunk parse(byte[] data) {

    	// Multi-byte values are read in the device's native byte order.
    	ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());

        // A zero first byte makes parse return null instead of a chunk.
        boolean wasDeserialized = buffer.get() != 0;

        if (!wasDeserialized) {
            return null;
        }
        
    	NinePatchChunk chunk = new NinePatchChunk();

    	// Each count is a single byte, read before any of the arrays it sizes.
    	chunk.xDivs = new int[buffer.get()];
    	chunk.yDivs = new int[buffer.get()];
    	chunk.colors = new int[buffer.get()];

    	// Only the x and y division counts are checked; the color count is accepted as read.
    	validateCount(chunk.xDivs.length);
    	validateCount(chunk.yDivs.length);

        /* skip 8 bytes */
    	buffer.getInt();
    	buffer.getInt();

        chunk.padding.left = buffer.getInt();
        chunk.padding.right = buffer.getInt();
        chunk.padding.top = buffer.getInt();
        chunk.padding.bottom = buffer.getInt();

        /* skip 4 bytes */
    	buffer.getInt(); 

        readInts(chunk.xDivs, buffer);
        readInts(chunk.yDivs, buffer);
        readInts(chunk.colors, buffer);

        return chunk;
    }

    private static void validateCount(int count) {
        // A count of 4 passes, while 0 or 3 throws, with the bad count appended to the message.
        if (count == 0 || (count & 0x1) != 0) {
            /* we must have an even, non-zero count */
            throw new RuntimeException(StringConstants.INVALID_COUNT_MESSAGE+count);
        }
    }

    /**
     * Fills the array in order, consuming 4 bytes per element, so short data ends in a
     * BufferUnderflowException from the buffer.
     */
    private static void readInts(int[] array, ByteBuffer buffer) {
    	int count = array.length;
        for (int i = 0; i < count; ++i) {
            array[i] = buffer.getInt();
        }
    }
}
