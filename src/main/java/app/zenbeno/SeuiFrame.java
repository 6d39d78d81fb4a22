/*
 * Parses a binary UI skin resource and paints its parts with MIDP Graphics. load reads its
 * sections in a fixed order: a tag and version, an RGB palette, nine-slot frame records, six-byte
 * two-piece records, per-tap lists of six-short layers and a tab-page header. These fill the
 * fields that the draw methods then index. drawFrame and drawFrameFast paint one nine-slot frame.
 * Slot 4 is the background, slots 0, 2, 6 and 8 are corner images, and slots 1, 7, 3 and 5 are
 * edges tiled from an image or striped with palette colors. draw walks one tap's layers and
 * drawTapPages lays out overlapping tabs, both through drawFrameFast; clampSizes and
 * computeBorderSizes hand their results over in fields, so drawFrame calls computeBorderSizes
 * before painting the edges.
 */
package app.zenbeno;

import app.core.graphics.GraphicsUtil;
import app.core.graphics.ImageDrawer;
import app.io.ByteUtil;
import app.io.ResourceReader;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SeuiFrame {

    /**
     * load compares these against the leading string and short of the resource; on a mismatch it
     * reads nothing further, so every count stays at zero.
     */
    static final String MAGIC_TAG = "SEUI";
    static final short FORMAT_VERSION = 10000;

    /**
     * Only KIND_ONE and KIND_TWO are tested by the drawing code. The first byte of each slot
     * record is 1 for an image-based slot and 2 for a color-based one. A 0 makes the slot match
     * neither test, so nothing is drawn for it.
     */
    static final byte KIND_ZERO = 0;
    static final byte KIND_ONE = 1;
    static final byte KIND_TWO = 2;
    static final byte KIND_THREE = 3;
    static final byte KIND_FOUR = 4;
    static final byte KIND_FIVE = 5;

    static final byte SIZE_FIVE = 5;
    static final byte SIZE_FOUR = 4;
    static final byte FILL_FOUR = 4;

    static final byte MODE_ZERO = 0;
    static final byte MODE_ONE = 1;
    static final byte MODE_TWO = 2;

    static final byte ALIGN_ZERO = 0;
    static final byte ALIGN_ONE = 1;
    static final byte ALIGN_TWO = 2;
    static final byte ANCHOR_ZERO = 0;
    static final byte ANCHOR_ONE = 1;
    static final byte ANCHOR_TWO = 2;
    static final byte ANCHOR_THREE = 3;
    static final byte EDGE_THREE = 3;
    static final byte EDGE_FOUR = 4;

    static final byte STYLE_ONE = 1;
    static final byte STYLE_ONE_ALT = 1;
    static final byte STYLE_TWO = 2;
    static final byte STYLE_THREE = 3;
    static final byte STYLE_FOUR = 4;
    static final byte STYLE_FIVE = 5;
    static final byte STYLE_SIX = 6;
    static final byte STYLE_SEVEN = 7;
    static final byte STYLE_FIVE_ALT = 5;
    static final byte STYLE_SIX_ALT = 6;

    static final byte POS_ZERO = 0;
    static final byte POS_ONE = 1;
    static final byte POS_TWO = 2;
    static final byte POS_THREE = 3;
    static final byte POS_FOUR = 4;
    static final byte POS_FIVE = 5;
    static final byte POS_SIX = 6;
    static final byte POS_SEVEN = 7;
    static final byte POS_EIGHT = 8;
    static final byte LAYER_ZERO = 0;
    static final byte LAYER_ONE = 1;
    static final byte LAYER_TWO = 2;
    static final byte LAYER_THREE = 3;
    static final byte LAYER_FOUR = 4;
    static final byte LAYER_FIVE = 5;
    static final byte LAYER_TWO_ALT = 2;
    static final byte LAYER_SIX = 6;
    static final byte LAYER_NINE = 9;

    static final byte PART_SIX_ALT = 6;
    static final byte PART_ZERO = 0;
    static final byte PART_ONE = 1;
    static final byte PART_TWO = 2;
    static final byte PART_THREE = 3;
    static final byte PART_FOUR = 4;
    static final byte PART_FIVE = 5;
    static final byte PART_SIX = 6;
    static final byte PART_SEVEN = 7;


    /**
     * Each row holds six bytes copied straight from the resource. drawLayerFill reads them as left
     * frame index, right frame index, left width, right width, shared height and the gap between
     * the two pieces.
     */
    byte proFrameCount;
    byte[][] proFrames;

    byte frameCount;
    /**
     * Each entry holds the byte length load chose for that slot's record in layerData, not the
     * kind byte itself; drawLayerEdges compares it with 2 to see whether any color bytes follow.
     */
    byte[][] layerKinds; // [frameCount][9]
    /**
     * Each record starts with its kind byte; the layout of the remaining bytes depends on both the
     * slot and the kind, as decoded in load.
     */
    byte[][][] layerData; // [frameCount][9][]

    byte tapCount;
    /**
     * tapSpriteCounts[i] is the number of rows in tapData[i]; a count of zero leaves tapData[i]
     * null, and draw then loops zero times.
     */
    byte[] tapSpriteCounts;
    /**
     * Row layout: [0] selects the layer type (-1 skip, 0 image, 1 frame, 2 two-piece fill), [1] is
     * the image, frame or proFrames index, and [2] and [3] give the offset from the draw origin.
     * [4] and [5] are the size for frames, the transform for images, or the para index and extra
     * value for fills.
     */
    short[][][] tapData; // [tapCount][spriteCount][6]

    /**
     * Supplied by the constructor's caller; every image index in the records points into this
     * array, and the frame painters return early while it is null.
     */
    Image[] images;

    /**
     * Packed colors built by load; color edge records hold unsigned indices into this array.
     */
    int[] palette;
    int colorCount;

    byte tapPageCount;
    /**
     * Holds tapPageCount + 7 bytes. [0] and [1] are the frames for an unselected and a selected
     * tab, and [2] and [3] are a tab's width and height. [4] is the first image index for image
     * labels, and [5] and [6] are the label types for unselected and selected tabs. From [7] on
     * there is one label byte per page.
     */
    byte[] tapPageInfo;

    int clampedA; // computed by clampSizes

    int clampedB;

    /**
     * Corner sizes written by computeBorderSizes and read only by drawFrame: left* comes from slot
     * 0, right* from slot 2, top* from slot 6 and bottom* from slot 8. Each pair is then shrunk by
     * clampSizes so the edge span between them fits.
     */
    int leftW;

    int leftH;

    int rightW;

    int rightH;

    int topW;

    int topH;

    int bottomW;

    int bottomH;

    public int getTapPageCount() {
        return tapPageCount;
    }

    /**
     * Drops the parsed arrays and zeroes the counts; images, tapSpriteCounts and the corner-size
     * fields are not touched.
     */
    public void clear() {

        palette = null;

        if (proFrames != null) {
            for (int i = 0; i < proFrames.length; i++) {
                proFrames[i] = null;
            }
            proFrames = null;
        }

        if (layerData != null) {
            for (int i = 0; i < layerData.length; i++) {
                if (layerData[i] != null) {
                    for (int j = 0; j < layerData[i].length; j++) {
                        layerData[i][j] = null;
                    }
                    layerData[i] = null;
                    layerKinds[i] = null;
                }
            }
            layerData = null;
            layerKinds = null;
        }

        if (tapData != null) {
            for (int i = 0; i < tapData.length; i++) {
                if (tapData[i] != null) {
                    for (int j = 0; j < tapData[i].length; j++) {
                        tapData[i][j] = null;
                    }
                    tapData[i] = null;
                }
            }
            tapData = null;
        }

        // tapPageInfo is only allocated when load read a positive page count, so the same count
        // guards its release.
        if (tapPageCount > 0) {
            tapPageInfo = null;
        }

        proFrameCount = 0;
        frameCount = 0;
        tapCount = 0;
        colorCount = 0;
        tapPageCount = 0;
    }

    /**
     * Draws tab number index at x + index * step: first its frame through drawFrameFast at the tab
     * size from tapPageInfo, then its label centred in the tab. Anchor 3 is HCENTER | VCENTER in
     * MIDP. The selected flag switches both the frame and the label type to the second entry of
     * each pair.
     */
    void drawTapPage(Graphics g, int index, boolean selected, int x, int y, int step) {
        byte frameIndex = this.tapPageInfo[0];
        byte labelType = this.tapPageInfo[5];
        int tabX = x + index * step;
        if (selected) {
            frameIndex = this.tapPageInfo[1];
            labelType = this.tapPageInfo[6];
        }

        drawFrameFast(g, frameIndex, tabX, y, this.tapPageInfo[2], this.tapPageInfo[3]);
        // Moves tabX to the horizontal middle of the tab; together with y plus half the tab height
        // this gives the label's centre point.
        tabX += this.tapPageInfo[2] / 2;
        // Label type 1 draws images[tapPageInfo[4] + index], so the label images of all pages must
        // sit one after another in images. Any other type passes the page's own byte from
        // tapPageInfo[7 + index] to ImageDrawer.
        if (labelType == 1) {
            GraphicsUtil.drawImage(g, images[this.tapPageInfo[4] + index], tabX, y + this.tapPageInfo[3] / 2, 3, 0);
        } else {
            ImageDrawer.draw(g, this.tapPageInfo[7 + index], tabX, y + this.tapPageInfo[3] / 2, 3);
        }
    }

    /**
     * Spreads the tabs across width so the first starts at x and the last ends at x + width.
     * Example: 4 pages, width 200 and tab width 56 give step (200 - 56) / 3 = 48. The tabs then
     * sit at x, x + 48, x + 96 and x + 144, and the last one ends at x + 200.
     */
    public void drawTapPages(Graphics g, int selected, int x, int y, int width) {
        if (tapPageCount == 0) {
            return;
        }
        int tapPageMax = tapPageCount - 1;

        int step = 0;
        // With a single page there is no gap to divide, so the step falls back to the tab width
        // and the division by tapPageMax is never reached.
        if (tapPageMax <= 0) {
            step = this.tapPageInfo[2];
        } else {
            step = (width - this.tapPageInfo[2]) / tapPageMax;
        }

        //画两边非选中标签页
        for (int page = 0; page < selected; ++page) {
            this.drawTapPage(g, page, false, x, y, step);
        }
        // Pages right of the selected one are drawn from the far end inward, mirroring the
        // ascending loop above, so each tab nearer the selected one covers its outer neighbour.
        // The selected tab is drawn last and overlaps both sides.
        for (int page = tapPageMax; page > selected; --page) {
            this.drawTapPage(g, page, false, x, y, step);
        }

        //画中间选中标签页，使之覆盖在上层
        this.drawTapPage(g, selected, true, x, y, step);
    }

    /**
     * Draws the two-piece record proFrames[index] at x, y. The left frame has width [2] and the
     * right frame width [3], both with height [4]. The right frame starts after the left width
     * plus the gap [5]; a negative frame index skips that piece. Example: left width 20 and gap 4
     * put the right piece at x + 24.
     */
    void drawLayerFill(Graphics g, int index, int extra, int value, int x, int y) {
        int centerY = y + this.proFrames[index][4] / 2;
        if (this.proFrames[index][0] >= 0) {
            this.drawFrameFast(g, this.proFrames[index][0], x, y, this.proFrames[index][2],
                    this.proFrames[index][4]);
        }

        if (this.proFrames[index][1] >= 0) {
            int rightX = x + this.proFrames[index][2] + this.proFrames[index][5];
            this.drawFrameFast(g, this.proFrames[index][1], rightX, y, this.proFrames[index][3],
                    this.proFrames[index][4]);
        }
        g.setColor(0x00ff00);
    }

    /**
     * Covers the area from x1, y1 up to x2, y2 with top-left-anchored copies of img, switching to
     * a clipped draw for tiles in the last row or column. Example: x1 = 0, x2 = 20 and an 8 pixel
     * wide image give full tiles at 0 and 8, and at 16 a tile clipped to 20 - 16 = 4 pixels.
     */
    void tileImage(Graphics gfx, Image img, int flip, int x1, int y1, int x2, int y2) {
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        int clipW = imgW, clipH = imgH;
        for (int yy = y1; yy < y2; yy += imgH) {
            for (int xx = x1; xx < x2; xx += imgW) {
                boolean clip = false;
                //确定裁剪的大小
                if (yy + imgH >= y2) {
                    clip = true;
                    clipH = y2 - yy;
                    // clipW is reset to the full width because a right-column tile of an earlier
                    // row leaves a narrower width in it.
                    clipW = imgW;
                }
                // The test uses >=, so a tile that ends exactly on the edge also takes the clipped
                // path, at its full size. clipH is recomputed because a right-column tile may or
                // may not also lie in the bottom row.
                if (xx + imgW >= x2) {
                    clip = true;
                    clipW = x2 - xx;
                    clipH = Math.min(imgH, y2 - yy);
                }
                if (clip) {
                    //裁剪绘图
                    GraphicsUtil.drawImageClip(gfx, img, xx, yy, 0, flip, 0, 0, clipW, clipH);
                } else {
                    GraphicsUtil.drawImage(gfx, img, xx, yy, 0, flip);
                }
            }
        }
    }

    // mode: 0 = 横向图片平铺, 其他 = 纵向图片平铺
    void tileStrip(Graphics gfx, Image img, int mode, int x1, int y1, int x2, int y2, int flip) {
        // Tiles img along one axis from y1 to x2, with x1 as the fixed coordinate on the other
        // axis. The parameter named flip is passed in the anchor position and y2 in the transform
        // position. This matches the callers, which pass anchors 0, 24 or 36 as flip and the
        // slot's transform byte as y2. The loop draws only whole images that fit, and the
        // remainder is drawn clipped.
        int imgSize = 0;
        int pos = y1;
        if (mode == 0) {
            imgSize = img.getWidth();
        } else {
            imgSize = img.getHeight();
        }
        for (; pos + imgSize <= x2; pos += imgSize) {
            if (mode == 0) {
                GraphicsUtil.drawImage(gfx, img, pos, x1, flip, y2);
            } else {
                GraphicsUtil.drawImage(gfx, img, x1, pos, flip, y2);
            }
        }
        //拖尾部分笔刷图片需要裁剪后绘图
        int tailSize = (x2 - pos) % imgSize;
        // After the loop fewer than imgSize pixels remain, so the modulo leaves the remainder
        // unchanged. Example: y1 = 10, x2 = 45 and 16 pixel images give copies at 10 and 26; pos
        // stops at 42 and a 3 pixel slice is drawn. An empty or inverted span gives a tail of zero
        // or less, so nothing is drawn.
        if (tailSize > 0) {
            if (mode == 0) {
                GraphicsUtil.drawImageClip(gfx, img, pos, x1, flip, y2, 0, 0, tailSize, img.getHeight());
            } else {
                GraphicsUtil.drawImageClip(gfx, img, x1, pos, flip, y2, 0, 0, img.getWidth(), tailSize);
            }
        }
    }

    /**
     * Paints the stripes of color edge slot style of frame layerIndex. Bytes 0 and 1 of the record
     * are the kind and a position offset, and every later byte is an unsigned palette index. Each
     * color fills the span from x0, y0 to x1, y1, then the span moves by dx, dy. Callers pass a
     * step pointing into the frame: down for the top edge, up for the bottom, right for the left
     * and left for the right.
     */
    void drawLayerEdges(Graphics g, int layerIndex, int style, int x0, int y0, int x1, int y1, int dx, int dy) {
        //安全检测
        if (layerKinds[layerIndex][style] <= 2) {
            // A record of length 2 or less carries no color bytes, so there is nothing to paint.
            return;
        }

        for (int colorPos = 2; colorPos < this.layerData[layerIndex][style].length; ++colorPos) {
            int color = this.palette[ByteUtil.unsignedByte(this.layerData[layerIndex][style][colorPos])];
            GraphicsUtil.setPaletteColor(g, color);
            GraphicsUtil.fillRect(g, x0, y0, x1, y1);
            x0 += dx;
            y0 += dy;
            x1 += dx;
            y1 += dy;
        }
    }

    /**
     * Splits limit between two adjacent sizes when together they exceed it, writing the results to
     * clampedA and clampedB. Equal sizes get limit / 2 each. Otherwise, if the smaller size is
     * under half it keeps its size and the larger gets the rest; if not, both get half. Example: a
     * = 30, b = 10, limit = 30 gives half 15, b stays 10 and a becomes 15 + 5 = 20. With a = 30, b
     * = 20 and limit = 30 both become 15.
     */
    void clampSizes(int a, int b, int limit) {
        //自动平均分配防溢出方案
        int outW = a;
        int outH = b;
        if (a + b > limit) {
            if (a == b) {
                outW = limit / 2;
                outH = outW;
            } else if (a > b) {
                outW = limit / 2;
                if (b < outW) {
                    outW += outW - b;
                } else {
                    outH = outW;
                }
            } else {
                outH = limit / 2;
                if (a < outH) {
                    outH += outH - a;
                } else {
                    outW = outH;
                }
            }
        }
        clampedA = outW;
        clampedB = outH;
    }

    /**
     * Reads the natural size of the corner images in slots 0, 2, 6 and 8 of frame index, using
     * zero when a slot is not an image, then fits them to w and h through clampSizes. Widths of
     * slots 0 and 2, and of slots 6 and 8, are paired against w. Heights of slots 0 and 6, and of
     * slots 2 and 8, are paired against h. These are the same pairs that bound each edge span in
     * drawFrame.
     */
    void computeBorderSizes(int index, int w, int h) {
        if ((this.layerData[index][0][0]) == this.KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][0][1]);
            this.leftW = images[imageIndex].getWidth();
            this.leftH = images[imageIndex].getHeight();
        } else {
            this.leftW = 0;
            this.leftH = 0;
        }

        if ((this.layerData[index][6][0]) == this.KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][6][1]);
            this.topW = images[imageIndex].getWidth();
            this.topH = images[imageIndex].getHeight();
        } else {
            this.topW = 0;
            this.topH = 0;
        }

        if ((this.layerData[index][2][0]) == this.KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][2][1]);
            this.rightW = images[imageIndex].getWidth();
            this.rightH = images[imageIndex].getHeight();
        } else {
            this.rightW = 0;
            this.rightH = 0;
        }

        if ((this.layerData[index][8][0]) == this.KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][8][1]);
            this.bottomW = images[imageIndex].getWidth();
            this.bottomH = images[imageIndex].getHeight();
        } else {
            this.bottomW = 0;
            this.bottomH = 0;
        }

        // Each clampSizes call overwrites clampedA and clampedB, so each result is copied out
        // before the next call.
        this.clampSizes(this.leftW, this.rightW, w);
        this.leftW = this.clampedA;
        this.rightW = this.clampedB;
        this.clampSizes(this.topW, this.bottomW, w);
        this.topW = this.clampedA;
        this.bottomW = this.clampedB;
        this.clampSizes(this.leftH, this.topH, h);
        this.leftH = this.clampedA;
        this.topH = this.clampedB;
        this.clampSizes(this.rightH, this.bottomH, h);
        this.rightH = this.clampedA;
        this.bottomH = this.clampedB;
    }

    /**
     * Paints nine-slot frame index into the w by h box at x, y: the background first, then the
     * four corners, then the four edges. Unlike drawFrameFast, it measures the edge spans from
     * corner sizes that computeBorderSizes has fitted to w and h. A non-positive size or a null
     * image array draws nothing.
     */
    public void drawFrame(Graphics g, int index, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0 || images == null) {
            return;
        }
        //1:背景层
        if (this.layerData[index][4][0] == this.KIND_ONE) {
            //模式：图片平铺
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][4][5]);
            // Background record for kind 1: bytes 1 to 4 are insets from the left, top, right and
            // bottom, byte 5 is the image and byte 6 its transform.
            this.tileImage(g, images[imageIndex], this.layerData[index][4][6],
                    x + this.layerData[index][4][1/*LEFT*/], y + this.layerData[index][4][2/*TOP*/],
                    x + w - this.layerData[index][4][3/*RIGHT*/], y + h - this.layerData[index][4][4/*BOTTOM*/]);
        } else
            //纯色填充
            if (this.layerData[index][4][0] == this.KIND_TWO) {
                // Kind 2 uses the same insets, with bytes 5 to 7 as the red, green and blue fill.
                // The size passed is the box minus both opposite insets.
                GraphicsUtil.setColor(g, this.layerData[index][4][5], this.layerData[index][4][6], this.layerData[index][4][7]);
                GraphicsUtil.fillRectArea(g, x + this.layerData[index][4][1/*LEFT*/], y + this.layerData[index][4][2/*TOP*/],
                        w - this.layerData[index][4][1/*LEFT*/] - this.layerData[index][4][3/*RIGHT*/],
                        h - this.layerData[index][4][2/*TOP*/] - this.layerData[index][4][4/*BOTTOM*/]);
            }

        //2:计算四角尺寸
        computeBorderSizes(index, w, h);

        //3:四角图片和四条边（图片平铺或颜色条）
        //3.1:左上角
        if (this.layerData[index][0][0] == KIND_ONE) {
            // Corner record: byte 1 is the image, byte 2 its transform, and bytes 3 and 4 are
            // offsets measured from the frame side the anchor faces.
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][0][1]);
            GraphicsUtil.drawImage(g, images[imageIndex],
                    x + this.layerData[index][0][3],
                    y + this.layerData[index][0][4],
                    0, this.layerData[index][0][2]);
        }
        //3.2:右上角
        if (this.layerData[index][2][0] == KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][2][1]);
            // Anchor 24 is RIGHT | TOP in MIDP, so the image's right edge lands w minus byte 3
            // from x; 36 and 40 below anchor the bottom-left and bottom-right points in the same
            // way.
            GraphicsUtil.drawImage(g, images[imageIndex],
                    x + w - this.layerData[index][2][3],
                    y + this.layerData[index][2][4],
                    24, this.layerData[index][2][2]);
        }
        //3.3:左下角
        if (this.layerData[index][6][0] == KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][6][1]);
            GraphicsUtil.drawImage(g, images[imageIndex],
                    x + this.layerData[index][6][3],
                    y + h - this.layerData[index][6][4],
                    36, this.layerData[index][6][2]);
        }
        //3.4:右下角
        if (this.layerData[index][8][0] == KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][8][1]);
            GraphicsUtil.drawImage(g, images[imageIndex],
                    x + w - this.layerData[index][8][3],
                    y + h - this.layerData[index][8][4],
                    40, this.layerData[index][8][2]);
        }
        //3.5:上边框
        if (this.layerData[index][1][0] == KIND_ONE) {
            // Image edge record: byte 1 is the image, byte 2 its transform and byte 3 the offset
            // from the frame side; mode 0 tiles across the gap between the widths of corners 0 and
            // 2.
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][1][1]);
            tileStrip(g, images[imageIndex], 0,
                    y + this.layerData[index][1][3],
                    x + leftW, x + w - rightW, this.layerData[index][1][2], 0);
        } else if (this.layerData[index][1][0] == KIND_TWO) {
            // Byte 1 = 1 puts the first top stripe on row y + 1 - 1 = y; later stripes move down
            // one row each.
            int y0 = y + this.layerData[index][1][1] - 1;
            drawLayerEdges(g, index, 1, x + leftW, y0, x + w - rightW, y0, 0, 1);
        }
        //3.6:下边框
        if (this.layerData[index][7][0] == KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][7][1]);
            tileStrip(g, images[imageIndex], 0,
                    y + h - this.layerData[index][7][3],
                    x + topW, x + w - bottomW, this.layerData[index][7][2], 36);
        } else if (this.layerData[index][7][0] == KIND_TWO) {
            // Bottom stripes start at row y + h - byte1 - 1 and step upward, so byte 1 = 1 gives y
            // + h - 2 for the first one.
            int y0 = y + h - this.layerData[index][7][1] - 1;
            drawLayerEdges(g, index, 7, x + topW, y0, x + w - bottomW, y0, 0, -1);
        }
        //3.7:左边框
        if (this.layerData[index][3][0] == KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][3][1]);
            // Mode 1 tiles vertically between the heights of corner 0 above and corner 6 below.
            tileStrip(g, images[imageIndex], 1,
                    x + this.layerData[index][3][3],
                    y + leftH, y + h - topH, this.layerData[index][3][2], 0);
        } else if (this.layerData[index][3][0] == KIND_TWO) {
            int x0 = x + this.layerData[index][3][1] - 1;
            drawLayerEdges(g, index, 3, x0, y + leftH, x0, y + h - topH, 1, 0);
        }
        //3.8:右边框
        if (this.layerData[index][5][0] == KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][5][1]);
            tileStrip(g, images[imageIndex], 1,
                    x + w - this.layerData[index][5][3],
                    y + rightH, y + h - bottomH, this.layerData[index][5][2], 24);
        } else if (this.layerData[index][5][0] == KIND_TWO) {
            // Right stripes start byte1 + 1 pixels left of x + w and step leftward.
            int x0 = x + w - this.layerData[index][5][1] - 1;
            drawLayerEdges(g, index, 5, x0, y + rightH, x0, y + h - bottomH, -1, 0);
        }
    }

    /**
     * The width (or, when vertical, the height) of the corner image in slot of frame index; 0 when
     * the slot holds no image.
     */
    int cornerSize(int index, int slot, boolean vertical) {
        if (this.layerData[index][slot][0] != KIND_ONE) {
            return 0;
        }
        Image image = images[ByteUtil.unsignedByte(this.layerData[index][slot][1])];
        return vertical ? image.getHeight() : image.getWidth();
    }

    // 与drawFrame相同，但边的长度直接取四角图片尺寸，不做平均分配
    void drawFrameFast(Graphics g, int index, int x, int y, int w, int h) {
        // Without the clamp step, corner sizes are used as drawn, so a box smaller than its
        // corners gives edge spans that tileStrip leaves empty.
        if (w <= 0 || h <= 0 || images == null) {
            return; //直接返回，不画
        }

        //1:背景层
        if (this.layerData[index][4][0] == this.KIND_ONE) {
            //模式：图片平铺
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][4][5]);
            this.tileImage(g, images[imageIndex], this.layerData[index][4][6],
                    x + this.layerData[index][4][1/*LEFT*/], y + this.layerData[index][4][2/*TOP*/],
                    x + w - this.layerData[index][4][3/*RIGHT*/], y + h - this.layerData[index][4][4/*BOTTOM*/]);
        } else
            //纯色填充
            if (this.layerData[index][4][0] == this.KIND_TWO) {
                GraphicsUtil.setColor(g, this.layerData[index][4][5], this.layerData[index][4][6], this.layerData[index][4][7]);
                GraphicsUtil.fillRectArea(g, x + this.layerData[index][4][1/*LEFT*/], y + this.layerData[index][4][2/*TOP*/],
                        w - this.layerData[index][4][1/*LEFT*/] - this.layerData[index][4][3/*RIGHT*/],
                        h - this.layerData[index][4][2/*TOP*/] - this.layerData[index][4][4/*BOTTOM*/]);
            }

        //2:四角图片和四条边（图片平铺或颜色条）
        //2.1:左上角
        if (this.layerData[index][0][0] == KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][0][1]);
            GraphicsUtil.drawImage(g, images[imageIndex],
                    x + this.layerData[index][0][3],
                    y + this.layerData[index][0][4],
                    0, this.layerData[index][0][2]);
        }
        //2.2:右上角
        if (this.layerData[index][2][0] == KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][2][1]);
            GraphicsUtil.drawImage(g, images[imageIndex],
                    x + w - this.layerData[index][2][3],
                    y + this.layerData[index][2][4],
                    24, this.layerData[index][2][2]);
        }
        //2.3:左下角
        if (this.layerData[index][6][0] == KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][6][1]);
            GraphicsUtil.drawImage(g, images[imageIndex],
                    x + this.layerData[index][6][3],
                    y + h - this.layerData[index][6][4],
                    36, this.layerData[index][6][2]);
        }
        //2.4:右下角
        if (this.layerData[index][8][0] == KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][8][1]);
            GraphicsUtil.drawImage(g, images[imageIndex],
                    x + w - this.layerData[index][8][3],
                    y + h - this.layerData[index][8][4],
                    40, this.layerData[index][8][2]);
        }
        //2.5:上边框
        if (this.layerData[index][1][0] == KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][1][1]);
            // Each edge span is measured between the raw sizes of its two bounding corner images,
            // fetched through cornerSize for every edge.
            tileStrip(g, images[imageIndex], 0,
                    y + this.layerData[index][1][3],
                    x + cornerSize(index, 0, false),
                    x + w - cornerSize(index, 2, false),
                    this.layerData[index][1][2], 0);
        } else if (this.layerData[index][1][0] == KIND_TWO) {
            int y0 = y + this.layerData[index][1][1] - 1;
            int x0 = cornerSize(index, 0, false);
            int x1 = cornerSize(index, 2, false);
            drawLayerEdges(g, index, 1, x + x0, y0, x + w - x1, y0, 0, 1);
        }
        //2.6:下边框
        if (this.layerData[index][7][0] == KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][7][1]);
            tileStrip(g, images[imageIndex], 0,
                    y + h - this.layerData[index][7][3],
                    x + cornerSize(index, 6, false),
                    x + w - cornerSize(index, 8, false),
                    this.layerData[index][7][2], 36);
        } else if (this.layerData[index][7][0] == KIND_TWO) {
            int y0 = y + h - this.layerData[index][7][1] - 1;
            int x0 = cornerSize(index, 6, false);
            int x1 = cornerSize(index, 8, false);
            drawLayerEdges(g, index, 7, x + x0, y0, x + w - x1, y0, 0, -1);
        }
        //2.7:左边框
        if (this.layerData[index][3][0] == KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][3][1]);
            tileStrip(g, images[imageIndex], 1,
                    x + this.layerData[index][3][3],
                    y + cornerSize(index, 0, true),
                    y + h - cornerSize(index, 6, true),
                    this.layerData[index][3][2], 0);
        } else if (this.layerData[index][3][0] == KIND_TWO) {
            int x0 = x + this.layerData[index][3][1] - 1;
            int y0 = cornerSize(index, 0, true);
            int y1 = cornerSize(index, 6, true);
            drawLayerEdges(g, index, 3, x0, y + y0, x0, y + h - y1, 1, 0);
        }
        //2.8:右边框
        if (this.layerData[index][5][0] == KIND_ONE) {
            int imageIndex = ByteUtil.unsignedByte(this.layerData[index][5][1]);
            tileStrip(g, images[imageIndex], 1,
                    x + w - this.layerData[index][5][3],
                    y + cornerSize(index, 2, true),
                    y + h - cornerSize(index, 8, true),
                    this.layerData[index][5][2], 24);
        } else if (this.layerData[index][5][0] == KIND_TWO) {
            int x0 = x + w - this.layerData[index][5][1] - 1;
            int y0 = cornerSize(index, 2, true);
            int y1 = cornerSize(index, 8, true);
            drawLayerEdges(g, index, 5, x0, y + y0, x0, y + h - y1, -1, 0);
        }
    }

    /**
     * Draws row index of tap tapIndex, offset by x, y. Type 1 paints frame [1] at size [4] by [5].
     * Type 0 draws images[[1]] with transform [4]. Type 2 draws two-piece record [1], taking its
     * value from para[[4]] when para is given. A null row, type -1 or any other type value draws
     * nothing.
     */
    void drawTapLayer(Graphics gfx, int tapIndex, int index, int[] para, int x, int y) {
        if (this.tapData[tapIndex][index] == null) {
            return;
        }
        if (this.tapData[tapIndex][index][0] == -1) {
            return;
        }
        if (this.tapData[tapIndex][index][0] == 1) {
            drawFrameFast(gfx, this.tapData[tapIndex][index][1], x + this.tapData[tapIndex][index][2],
                    y + this.tapData[tapIndex][index][3], this.tapData[tapIndex][index][4], this.tapData[tapIndex][index][5]);
        } else if (this.tapData[tapIndex][index][0] == 0) {
            GraphicsUtil.drawImage(gfx, images[this.tapData[tapIndex][index][1]], x + this.tapData[tapIndex][index][2],
                    y + this.tapData[tapIndex][index][3], 0, this.tapData[tapIndex][index][4]);
        } else if (this.tapData[tapIndex][index][0] == 2) {
            if (para == null) {
                this.drawLayerFill(gfx, this.tapData[tapIndex][index][1], this.tapData[tapIndex][index][5], 123456789, x + this.tapData[tapIndex][index][2], y + this.tapData[tapIndex][index][3]);
            } else {
                this.drawLayerFill(gfx, this.tapData[tapIndex][index][1], this.tapData[tapIndex][index][5], para[this.tapData[tapIndex][index][4]], x + this.tapData[tapIndex][index][2], y + this.tapData[tapIndex][index][3]);
            }
        }
    }

    /**
     * Draws every layer of tap tapIndex in stored order, so later rows paint over earlier ones;
     * para is handed through to the fill layers.
     */
    public void draw(Graphics gfx, int tapIndex, int[] para, int x, int y) {
        for (int index = 0; index < this.tapSpriteCounts[tapIndex]; index++) {
            this.drawTapLayer(gfx, tapIndex, index, para, x, y);
        }
    }

    public int getTapCount() {
        return this.tapCount;
    }

    /**
     * Keeps the caller's image array and parses fileName immediately, so the object can draw once
     * construction returns; read errors surface as IOException.
     */
    public SeuiFrame(Image[] images, String fileName) throws IOException {
        this.images = images;
        load(fileName);
    }

    /**
     * Reads the sections in a fixed order, each one preceded by its count as an unsigned byte. The
     * palette count is kept as an int and the other counts are stored as byte. A section whose
     * count is zero leaves its array null.
     */
    void load(String fileName) throws IOException {
        ResourceReader reader = new ResourceReader(fileName);
        String sign = reader.readVarString();
        if (sign.equals(MAGIC_TAG)) {
            short version = reader.readShort();
            if (version == FORMAT_VERSION) {
                colorCount = reader.readUnsignedByte();
                System.out.println("color count:" + colorCount);
                if (colorCount > 0) {
                    palette = new int[colorCount];
                    for (int i = 0; i < colorCount; i++) {
                        // Each palette entry is three unsigned bytes, consumed in read order as
                        // the last three arguments of rgbToInt.
                        palette[i] = GraphicsUtil.rgbToInt(ByteUtil.zero, (byte) reader.readUnsignedByte(),
                                (byte) reader.readUnsignedByte(), (byte) reader.readUnsignedByte());
                    }
                }
                frameCount = (byte) reader.readUnsignedByte();
                System.out.println("SEUiFrame:" + frameCount);
                if (frameCount > 0) {
                    layerData = new byte[frameCount][9][];
                    layerKinds = new byte[frameCount][9];
                    for (int i = 0; i < layerData.length; i++) {
                        for (int j = 0; j < layerData[i].length; j++) {
                            byte didx = 0;
                            // Record lengths: kind 0 gives 1, the kind byte only. A non-empty
                            // corner gives 5. An edge gives 4 for an image or, for kind 2, 2 plus
                            // a color count read from the stream. The background gives 7 for kind
                            // 1 and 8 for kind 2.
                            byte kind = (byte) reader.readUnsignedByte();
                            byte size = 1;
                            if (kind == 0) {
                                layerKinds[i][j] = 1;
                            } else if (j == 0 || j == 2 || j == 6 || j == 8) {
                                layerKinds[i][j] = 5;
                            } else if (j == 3 || j == 5 || j == 1 || j == 7) {
                                if (kind == 2) {
                                    // Color edges carry two header bytes in the stream, the offset
                                    // and the color count. The offset is stored by hand at [1], so
                                    // only the colors are bulk-read from [2]; a count of 3 gives a
                                    // length of 5.
                                    size = 2;
                                    didx = (byte) reader.readUnsignedByte();
                                    layerKinds[i][j] = (byte) (2 + reader.readUnsignedByte());
                                } else {
                                    layerKinds[i][j] = 4;
                                }
                            } else if (j == 4) {
                                if (kind == 2) {
                                    layerKinds[i][j] = 8;
                                } else if (kind == 1) {
                                    layerKinds[i][j] = 7;
                                }
                            }
                            layerData[i][j] = new byte[layerKinds[i][j]];
                            layerData[i][j][0] = kind;
                            if (size == 2) {
                                layerData[i][j][1] = didx;
                            }
                            // The bytes already filled (the kind, plus the offset for color edges)
                            // are skipped and the rest comes from the stream. Example: an image
                            // corner has length 5 and size 1, so 4 bytes are read into [1] to [4].
                            if (layerKinds[i][j] > size) {
                                reader.readBytes(layerData[i][j], size, layerKinds[i][j] - size);
                            }
                        }
                    }
                }
                proFrameCount = (byte) reader.readUnsignedByte();
                System.out.println("SEUiProFrame:" + proFrameCount);
                if (proFrameCount > 0) {
                    proFrames = new byte[proFrameCount][6];
                    for (int i = 0; i < proFrames.length; i++) {
                        reader.readBytes(proFrames[i], 0, 6);
                    }
                }
                tapCount = (byte) reader.readUnsignedByte();
                if (tapCount > 0) {
                    tapData = new short[tapCount][][];
                    tapSpriteCounts = new byte[tapCount];
                    for (int i = 0; i < tapCount; i++) {
                        tapSpriteCounts[i] = (byte) reader.readUnsignedByte();
                        if (tapSpriteCounts[i] > 0) {
                            // Each layer row is six shorts read in order, laid out as described at
                            // tapData.
                            tapData[i] = new short[tapSpriteCounts[i]][6];
                            for (int j = 0; j < tapSpriteCounts[i]; j++) {
                                for (int k = 0; k < 6; k++) {
                                    tapData[i][j][k] = reader.readShort();
                                }
                            }
                        }
                    }
                }
                tapPageCount = (byte) reader.readUnsignedByte();
                System.out.println("mTapPageCount:" + tapPageCount);
                if (tapPageCount > 0) {
                    // Seven fixed header bytes plus one label byte per page, matching the layout
                    // drawTapPage indexes.
                    tapPageInfo = new byte[tapPageCount + 7];
                    reader.readBytes(tapPageInfo, 0, tapPageCount + 7);
                }
            }
        }
        // Also reached when the tag or version does not match, so the reader is closed on that
        // path too.
        reader.close();
    }

}
