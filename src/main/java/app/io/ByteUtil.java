/*
 * Static helpers for random numbers and byte handling that share one static Random. Bytes are
 * assembled little-endian, with the first argument as the lowest byte. Signed byte and short
 * values are widened to their unsigned ranges, and an array prefix is filled with one value by
 * repeated doubling.
 */
package app.io;

import java.util.Random;

public class ByteUtil {

	public static byte zero = 0;
    public static Random random = new Random();

    public static int randomBetween(int minimum, int maximum) {
        if (minimum == maximum)
            return minimum;
        else
            return minimum + Math.abs( randomInt(Math.abs(maximum - minimum)));
    }
	
	public static int randomInt(int bound) {
		if (bound == 0)
            return 0;

		// The remainder keeps the sign of nextInt, so results run from -(bound-1) to bound-1.
		return random.nextInt() % bound;
	}
	
	public static int nextRandom() {
        return random.nextInt();
	}

    public static short bytesToShort(byte b_first, byte b_second) {
        return (short)((b_first & 0xFF) | (((b_second << 8) & 0xFF00))); 
	}

    public static int bytesToInt(byte b_first, byte b_second,
                                 byte b_third, byte b_fourth) {
        int value = (b_first & 0xFF);
        value |= ((b_second << 8) & 0xFF00);
        value |= ((b_third << 16) & 0xFF0000);
        value |= ((b_fourth << 24) & 0xFF000000);
		return value; 
	}
	
	public static int unsignedByte(byte value) {
		int i = value;
		if (i < 0) {
			i += 256; // unsigned it
		}
		
		return i;
    }

    public static int unsignedShort(short value) {
		int i = value;
		if (value < 0) {
			i += 65536;
        }
		
		return i;
    }

    /**
     * Writes value directly into the first two slots, then copies the filled prefix onto itself,
     * doubling it each pass; for a count of 5 it writes slots 0 and 1, copies 0..1 to 2..3, then
     * writes slot 4; a count of 0 leaves the array untouched.
     */
    public static int[] fillRepeatedInt(int[] output_array, int output_count, int value) {
        int k = 1;
        int l = 0;
        int i1 = 1;

        while (l < output_count) {
            if (k == 1) {
                output_array[l] = value;

            } else {
                System.arraycopy(output_array, 0, output_array, l, k);
            }

            l = i1;
            k = l;
            i1 = l + k;

            if (i1 >= output_count) {
                k = output_count - l;
                i1 = output_count;
            }
        }

        return output_array;
    }
}
