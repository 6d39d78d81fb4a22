/*
 * Loads images from classpath resources through ResourceReader in two formats. A bundle starts
 * with a length-prefixed "SEPNG24" tag, followed by a 16-bit image count; each image is a width
 * byte, a height byte and four bytes per pixel, combined by GraphicsUtil.bytesToInt and passed to
 * createRGBImage. A single encoded image starts with the bytes "sepng" plus a line feed, then two
 * lengths, then its data section before its header; the two sections are swapped back before
 * decoding. Both loaders close the reader, and both return null when the signature does not match.
 */
package app.io;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import app.core.graphics.GraphicsUtil;

public class ImageLoader {
	final static short lineFeed = '\n'; // 0x0A

    public static Image[] loadImages(String path) throws IOException {
        String token = null;

        ResourceReader reader = new ResourceReader(path);
        Image[] images = null;               // images to return
        token = reader.readVarString();
        System.out.println(token);

        // Any other tag leaves images null, but the reader is still closed below.
        if (token.equals("SEPNG24")) {
            images = readImages(reader);
        }

        reader.close();
        return images;
    }
    
    public static Image readImage(ResourceReader reader) throws IOException {
    	// Narrowing to byte and widening again keeps each side in 0..255, so one image is at most
    	// 255 by 255 pixels.
    	int width = ByteUtil.unsignedByte((byte)reader.readUnsignedByte());
        int height = ByteUtil.unsignedByte((byte)reader.readUnsignedByte());
        int[] pixels = new int[width * height];

        // one 4-byte color per pixel
        for (int i = 0; i < pixels.length; i++) {
            int color = GraphicsUtil.bytesToInt((byte) reader.readUnsignedByte(),
                                                (byte) reader.readUnsignedByte(),
                                                (byte) reader.readUnsignedByte(),
                                                (byte) reader.readUnsignedByte());
            pixels[i] = color;
        }
        
        // The true flag makes createRGBImage keep the alpha byte of each pixel instead of treating
        // pixels as opaque.
        Image image = Image.createRGBImage(pixels, width, height, true);
        pixels = null;

        return image;
    }

    public static Image[] readImages(ResourceReader reader) throws IOException {
        Image[] result = null;
        // The count is a signed 16-bit value, so zero or a negative count returns null instead of
        // an empty array.
        short count = reader.readShort();

        if (count > 0) {
            result = new Image[count];

            // image loop
            for (int counter = 0; counter < count; counter++) {
                result[counter] = readImage(reader);
            }
        }

        return result;
    }

    public static Image loadImage(String path) throws IOException {
        ResourceReader reader = new ResourceReader(path);
        Image result = null;

        // check the "sepng\n" signature
        if (reader.readUnsignedByte() == 's' && 
            		 reader.readUnsignedByte() == 'e' && 
            		 reader.readUnsignedByte() == 'p' && 
            		 reader.readUnsignedByte() == 'n' && 
            		 reader.readUnsignedByte() == 'g' && 
            		 lineFeed == reader.readUnsignedByte()) {

            // get length of header & data
            int hLen = reader.readInt();
            int dLen = reader.readInt();

            byte[] image = new byte[hLen + dLen];

            // the data part is stored before the header; put them back in order
            reader.readBytes(image, hLen, dLen);
            // readBytes uses readFully, so a stream shorter than hLen + dLen throws EOFException
            // instead of decoding a partial image.
            reader.readBytes(image, 0, hLen);

            result = Image.createImage(image, 0, image.length);
        }

        // Reached on both a match and a mismatch, so the stream is closed either way; the
        // comparisons short-circuit, so a mismatch stops reading at the first wrong byte.
        reader.close();
        return result;
    }
}
