/*
 * Loads numbered font files from the jar through ResourceStore. It keeps one instance per number
 * in a static cache, and each instance keeps one decoded glyph image per colour. A file holds a
 * flag, the glyph string, one width byte per glyph and then a palette PNG. A colour other than
 * zero is written into that PNG's palette before decoding. Text itself is drawn with the shared
 * system font in the current colour, so to callers only the colour and the height matter.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private Image image;
    private LruCache colorCache = new LruCache(8, -1);
    private int color = 0;
    private byte[] glyphWidths;
    private short[] glyphOffsets;
    private int height;
    private String path;
    /**
     * Static, so fonts outlive any one screen; load rebuilds it if it has been set to null.
     */
    private static LruCache fontCache = new LruCache(10, -1);
    private static int[] crcTable;
    private static boolean crcReady;

    private BitmapFont() {
    }

    /**
     * Fonts are cached by number, so every later call with the same number returns the same
     * instance.
     */
    public static BitmapFont load(String name, int number) {
        if (fontCache == null) {
            fontCache = new LruCache(10, -1);
        }

        Integer key = new Integer(number);
        BitmapFont font;
        if ((font = (BitmapFont)fontCache.get(key)) == null) {
            String path;
            // Loading with caching on keeps the raw bytes, so setColor can re-read the file without
            // touching the jar again.
            byte[] data = ResourceStore.loadResource(path = new StringBuffer().append("/").append(number).append(".bmf").toString(), true);
            (font = new BitmapFont()).path = path;
            font.parse(data, 0);
            fontCache.put(key, font);
        }

        return font;
    }

    /**
     * Offsets are a running sum of the widths: widths 5, 3 and 4 give offsets 0, 5 and 8. Whatever
     * remains after the widths is taken as the image.
     */
    private void parse(byte[] data, int color) {
        ByteArrayInputStream stream = null;

        try {
            stream = new ByteArrayInputStream(data);
            DataInputStream inputStream = new DataInputStream(stream);
            // The leading flag is read only to step past it.
            inputStream.readBoolean();
            String glyphs = inputStream.readUTF();
            int glyphCount = glyphs.length();
            this.glyphWidths = new byte[glyphCount];
            this.glyphOffsets = new short[glyphCount];
            short offset = 0;

            int i;
            for(i = 0; i < glyphCount; ++i) {
                byte width = inputStream.readByte();
                this.glyphWidths[i] = width;
                this.glyphOffsets[i] = offset;
                offset = (short)(offset + width);
            }

            // On a byte array stream available() is the exact count of unread bytes, so this
            // buffer takes the whole image and is a fresh copy that patching may change.
            byte[] imageBuffer = new byte[stream.available()];
            stream.read(imageBuffer);
            // Colour 0 uses the stored image as is; any other colour is written into the palette,
            // as 24 bits, before decoding.
            if (color != 0) {
                this.image = patchAndCreate(imageBuffer, 37, new byte[]{0, (byte)(color >> 16), (byte)(color >> 8), (byte)color}, 14);
                crcTable = null;
                crcReady = false;
            } else {
                this.image = Image.createImage(imageBuffer, 0, imageBuffer.length);
            }

            this.color = color;
            // The height comes from the system font rather than from the image, matching how
            // drawString draws.
            this.height = Fonts.defaultFont.getHeight();
            // Storing the image under its colour lets setColor switch back to it without decoding
            // again.
            this.colorCache.put(new Integer(color), this.image);
        } catch (IOException e) {
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }

        }

    }

    /**
     * Colours already decoded come from the colour cache; others re-parse the cached file bytes.
     */
    public final void setColor(int color) {
        if (this.color != color) {
            Image cached;
            if ((cached = (Image)this.colorCache.get(new Integer(color))) == null) {
                this.parse(ResourceStore.loadResource(this.path, true), color);
            } else {
                this.image = cached;
                this.color = color;
            }
        }
    }

    public final void drawString(int x, int y, String text, Graphics graphics, int anchor) {
        graphics.setColor(this.color);
        graphics.setFont(Fonts.defaultFont);
        // The TOP bit is always added, so y is the top of the text and callers choose only the
        // horizontal anchor.
        graphics.drawString(text, x, y, anchor | Graphics.TOP);
    }

    public final void drawWrapped(int x, int y, String text, Graphics graphics, int maxWidth, int lineHeight) {
        graphics.setColor(this.color);
        graphics.setFont(Fonts.defaultFont);
        TextRenderer.drawWrappedText(graphics, x, y, maxWidth, lineHeight, text, false);
    }

    public final int getHeight() {
        return this.height;
    }

    // Writes the palette entries into the PNG and recomputes the CRC of the PLTE chunk.
    private static Image patchAndCreate(byte[] data, int offset1, byte[] patch, int offset2) {
        // The patch is read in groups of four bytes: a palette index, then red, green and blue.
        // Entry k lands at byte 41 + 3k, which is the first byte after the PNG signature, the IHDR
        // chunk and the PLTE length and type. With one group for index 0 the writes go to bytes 41
        // to 43.
        for(int i = 0; i < patch.length >> 2; ++i) {
            data[41 + patch[i << 2] * 3] = patch[1 + (i << 2)];
            data[42 + patch[i << 2] * 3] = patch[2 + (i << 2)];
            data[43 + patch[i << 2] * 3] = patch[3 + (i << 2)];
        }

        // The CRC covers the chunk type at bytes 37 to 40 plus six palette bytes. The code
        // therefore takes the PLTE chunk to hold two entries, with its CRC right after them at
        // bytes 47 to 50.
        int length = 10;
        int start = 37;
        byte[] buffer = data;
        int crc = -1;
        // The table is rebuilt on every call; each entry comes from eight shift steps with the
        // reflected CRC-32 polynomial.
        crcTable = new int[256];

        for(int n = 0; n < 256; ++n) {
            int value = n;

            for(int bit = 0; bit < 8; ++bit) {
                if ((value & 1) == 1) {
                    value = -306674912 ^ value >>> 1;
                } else {
                    value >>>= 1;
                }

                crcTable[n] = value;
            }
        }

        for(int i = 0; i < length; ++i) {
            crc = crcTable[(crc ^ buffer[start + i]) & 255] ^ crc >>> 8;
        }

        // PNG stores the one's complement of the running value, written big-endian.
        int result = ~crc;
        data[47] = (byte)(result >> 24);
        data[48] = (byte)(result >> 16);
        data[49] = (byte)(result >> 8);
        data[50] = (byte)result;
        return Image.createImage(data, 0, data.length);
    }
}
