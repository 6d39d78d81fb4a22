/*
 * Provides fixed-point trigonometry and an integer square root backed by lookup tables read from
 * resources, plus byte assembly, timing, bounds tests, random numbers and array fills. sin and cos
 * use a 90-entry first-quadrant table scaled so that 256 stands for 1.0, mirrored to cover every
 * angle. sqrt seeds a guess from a 256-entry table, applies Newton steps, then checks neighbouring
 * values. A table must be loaded before use, since sin, cos and sqrt return 0 while it is null;
 * the release methods drop the tables again.
 */
package app.io;

import java.io.IOException;
import java.util.Random;

public class TrigMath {
    public static byte zero = 0;
    public static byte minusOne = -1;
    public static Random random = new Random();

	/* bytes */
	
	public static short bytesToShort(byte b_first, byte b_second) {
		return (short)((b_first & 0xFF) | (((b_second << 8) & 0xFF00))); 
	}
	
	public static int bytesToInt(byte b_first, byte b_second, byte b_third, byte b_fourth) { 
		int value = (b_first & 0xFF); 
		value |= ((b_second << 8) & 0xFF00); 
		value |= ((b_third << 16) & 0xFF0000); 
		value |= ((b_fourth << 24) & 0xFF000000); 
		return value; 
	}
	
	/* system */
	
	public static void sleep(int millisecs) {
		try {
			Thread.sleep(millisecs);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static int elapsedSeconds(long milliSecs) {
		// Whole seconds since a timestamp taken from now(), truncated toward zero.
		return (int)((System.currentTimeMillis() - milliSecs) / 1000);
	}
	
	public static long now() {
		return System.currentTimeMillis();
	}
	
	public static void gcAndYield() {
        System.gc();
        Thread.yield();
	}
	
	/* collision & bounds */
	
	public static boolean inRect(int x, int y, int x0, int x1, int y0, int y1) {
		return inRange(x, x0, x1) && inRange(y, y0, y1);
	}
	
	public static boolean inRange(int value, int min, int max) {
		// Half-open range: min is included and max is excluded.
		return value >= min && value < max;
	}
	
	public static boolean inRangeExclusive(int value, int min, int max) {
		return value >= min && value < max;
	}
	
	/**
	 * When the step would reach or pass a limit, returns the signed distance to that limit so pos
	 * lands exactly on it; for example, pos 10, delta -4 and min 8 return -2; otherwise def is
	 * returned.
	 */
	public static int bounceDelta(int delta, int pos, int min, int max, int def) {
		if (delta < 0 && (pos + delta) <= min) {
			return -(Math.abs(min - pos));
		} 
		
		if (delta > 0 && (pos + delta) >= max) {
			return Math.abs(max - pos);
		}
		
        return def;
	}
	
	/**
	 * Returns p1 - p2 when within delta, else delta with that sign; p1 10, p2 3 and delta 4 give
	 * 4.
	 */
	public static int stepToward(int p1, int p2, int delta) {
		int dist = p1 - p2;

		if (Math.abs(dist) <= delta) {
			return dist;
		}

		if (dist > 0) {
			return delta;
		} else if (dist < 0) {
			return -delta;
		}
		
        return 0;
	}
	
    public static boolean boxesOverlap(int p1x, int p1y, int w1, int h1, int p2x, int p2y, int w2, int h2) {
        return intervalsOverlap(p1x, w1, p2x, w2) && intervalsOverlap(p1y, h1, p2y, h2);
    }

    public static boolean intervalsOverlap(int p1, int w1, int p2, int w2) {
        // Compares doubled centres so no division is needed, and touching edges count as overlap:
        // p1 0, w1 4, p2 4, w2 2 give |0 - 8 + 4 - 2| = 6 <= 6, which is true.
        return Math.abs((p1 * 2) - (p2 * 2) + w1 - w2) <= w1 + w2;
    }

    /* math & random */

	public static int randomInt(int bound) {
		if (bound == 0) return 0;
		return random.nextInt() % bound;
	}
	
	public static int randomBetween(int minimum, int maximum) {
        if (minimum == maximum)
            return minimum;
        else
            return minimum + Math.abs( randomInt(Math.abs(maximum - minimum)));
    }
	
    /* sqrt */

	public static byte[] sqrtTable;
	
	public static void loadSqrtTable() throws IOException {
        ResourceReader reader = new ResourceReader("/sqrt.dat"); 
        sqrtTable = new byte[256];
        // readFully throws if the resource holds fewer than 256 bytes.
        reader.readBytes(sqrtTable, 0, sqrtTable.length);
        reader.close();
        reader = null;
	}
	
	public static void releaseSqrtTable() {
		if (sqrtTable != null) {
			sqrtTable = null;
		}
	}
	
    // picks whichever of guess - 1, guess, guess + 1 has the square closest to value
    private static int refineSqrt(int value, int guess)
    {
        // j is |guess² - value| and k is |(guess-1)² - value|; m is (guess+1)² - value. For value
        // 10 and guess 3 this gives j 1, k 6 and m 6, so 3 is kept.
        int i = guess * guess;
        int j = i - value;
        if (j < 0)
            j = -j;

        int k = (guess << 1) - i + value - 1;
        if (k < 0)
        {
            k = -k;
        }
        int m = (guess << 1) + i - value + 1;

        if (j > k)
        {
            if (k > m)
                return guess + 1;
            else
                return guess - 1;
        }
        else
        {
            if (j > m)
                return guess + 1;
        }

        return guess;
    }

    public static int sqrt(int i) {
        int j;
        if (sqrtTable == null) {
            return 0;
        }

        // Each branch shifts i right by an even amount 2s so the index fits in the table, then
        // scales the entry by 2^s relative to the small-input branch, using sqrt(i) = sqrt(i >>
        // 2s) · 2^s.
        if (i >= 65536) {

            if (i >= 16777216) {

                if (i >= 268435456) {

                    if (i >= 1073741824) {
                        j = unsignedByte(sqrtTable[(i >> 24)]) << 8;
                    } else {
                        j = unsignedByte(sqrtTable[(i >> 22)]) << 7;
                    }

                } else {
                    if (i >= 67108864)
                        j = unsignedByte(sqrtTable[(i >> 20)]) << 6;
                    else {
                        j = unsignedByte(sqrtTable[(i >> 18)]) << 5;
                    }
                }

                // Newton step: >> binds below +, so (j + 1 + i / j) is halved as a whole; the
                // largest inputs get two steps, mid-range inputs one, and inputs below 65536 none.
                j = j + 1 + i / j >> 1;
                j = j + 1 + i / j >> 1;

                return refineSqrt(i, j);
            }

            if (i >= 1048576) {
                if (i >= 4194304)
                    j = unsignedByte(sqrtTable[(i >> 16)]) << 4;
                else
                    j = unsignedByte(sqrtTable[(i >> 14)]) << 3;
            }
            else if (i >= 262144)
                j = unsignedByte(sqrtTable[(i >> 12)]) << 2;
            else {
                j = unsignedByte(sqrtTable[(i >> 10)]) << 1;
            }

            j = j + 1 + i / j >> 1;

            return refineSqrt(i, j);
        }

        if (i >= 256) {

            if (i >= 4096) {

                if (i >= 16384)
                    j = unsignedByte(sqrtTable[(i >> 8)]) + 1;
                else {
                    j = (unsignedByte(sqrtTable[(i >> 6)]) >> 1) + 1;
                }

            }
            else if (i >= 1024)
                j = (unsignedByte(sqrtTable[(i >> 4)]) >> 2) + 1;
            else {
                j = (unsignedByte(sqrtTable[(i >> 2)]) >> 3) + 1;
            }

            return refineSqrt(i, j);
        }

        // Negative input falls through to -1.
        if (i >= 0) {
            return refineSqrt(i, unsignedByte(sqrtTable[i]) >> 4);
        }

        // error
        return -1;
    }

    /* sin & cos */
    
    public static byte[] sinTable;
    
    public static void loadSinTable() throws IOException {
        ResourceReader reader = new ResourceReader("/sin.dat"); 
        // Holds entries for 0 to 89 degrees; 90 is the constant 256 below.
        sinTable = new byte[90];
        reader.readBytes(sinTable, 0, sinTable.length);
        reader.close();
        reader = null;
	}
	
	public static void releaseSinTable() {
		if (sinTable != null) {
			sinTable = null;
		}
	}
    
	public static int sin(int degrees) {
        if (sinTable == null) {
            return 0;
        }
		
		if (degrees < 0) {
			// Brings negative angles into range: -30 becomes 330, and -360 becomes 360, which the
			// next step reduces to 0.
			degrees = degrees % 360 + 360;
        }
		
		int sin_degree = degrees % 360;
		if (sin_degree == 0 || sin_degree == 180) {
			return 0;
		}

        if (sin_degree < 90) {
            return unsignedByte(sinTable[sin_degree]);
        }
		
        if (sin_degree == 90) {
            return 256;
        }

        // Mirrors other quadrants onto 1..89: 150 gives sin 30, 200 gives -sin 20, and 300 gives
        // -sin 60.
        if (sin_degree < 180) {
            return sin(180 - sin_degree);
        }
        if (sin_degree < 270) {
            return -sin(sin_degree - 180);
        }
        if (sin_degree == 270) {
            return -256;
        }
		
        return -sin(360 - sin_degree);
	}

    public static int cos(int degrees) {
        // For example, cos(0) is sin(90) = 256, and cos(120) is sin(-30), which is normalised to
        // 330 and so equals -sin 30.
        return sin(90 - degrees);
	}

	public static int unsignedByte(byte value) {
		int i = value;
		if (i < 0) {
			i += 256; // unsigned it
		}
		
		return i;
    }

	public static int clamp(int value, int min, int max) {
		if (value < min)
			value = min;
		else if (value > max)
			value = max;
		
		return value;
    }
			
    /**
     * Fills count bytes of dst from dstIndex by repeating src, doubling the copied span each pass.
     * The first copy is always all of src, so dst needs at least src.length bytes of room. For a
     * 3-byte src and a count of 8, src is copied to 0 and to 3, then its first 2 bytes are copied
     * to 6.
     */
    public static void copyRepeated(byte[] dst, int dstIndex, int count, byte[] src) {
        int length = src.length;
        int done = 0;
        int end = src.length;
        while (done < count) {

            if (length <= src.length) {
                System.arraycopy(src, 0, dst, done + dstIndex, length);
            } else {
                System.arraycopy(dst, dstIndex, dst, dstIndex + done, length);
            }

            done = end;
            length = done;
            end = done + length;

            if (end >= count) {
                length = count - done;
                end = count;
            }
        }
    }
    
	/**
	 * Same doubling fill as ByteUtil.fillRepeatedInt, for shorts; a count of 0 writes nothing.
	 */
	public static void fillRepeatedShort(short[] output_array, int output_count, short value) {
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
	}
	
	/**
	 * Same doubling fill for bytes.
	 */
	public static void fillRepeatedByte(byte[] output_array, int output_count, byte value) {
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
	}
	
	/**
	 * Same doubling fill for ints, without returning the array.
	 */
	public static void fillRepeatedInt(int[] output_array, int output_count, int value) {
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
	}
	
	public static int rotateDirection(int direction) {
		// Swaps the pairs 0 and 2, 1 and 3, 4 and 5, 6 and 7; any other value maps to 0.
		switch (direction) {
		default: return 0;
		case 0: return 2;
		case 1: return 3;
		case 2: return 0;
		case 3: return 1;
		case 4: return 5;
		case 5: return 4;
		case 6: return 7;
		case 7: return 6;
		}
	}
}
