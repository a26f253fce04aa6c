/*
 * Loads a PNG from the jar. When asked for a colour table other than the current one, it first
 * overwrites the palette with one row from the matching .table file. Any failure prints a message
 * and yields null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    public static byte currentTable = -1;

    public static Image load(String key, byte colorTableType) {
        try {
            byte[] imageData = ResourceStore.loadResource("/" + key + ".png", false);

            // The default table needs no palette swap, so the image is created as stored
            return colorTableType == currentTable
                ? Image.createImage(imageData, 0, imageData.length)
                : applyTable(imageData,
                            ResourceStore.loadResource("/" + key + ".table", false),
                            colorTableType);
        } catch (Exception e) {
            System.out.println("LOAD" + key + "image erro!!!");
            e.printStackTrace();
            return null;
        }
    }

    private static Image applyTable(byte[] imageData, byte[] tableData, int tableIndex) {
        // Byte 0 is the number of rows and the rest splits evenly among them. So 97 bytes with 3
        // rows give 32-byte rows, and row 1 starts at byte 33.
        int paletteSize = (tableData.length - 1) / tableData[0];
        int paletteOffset = -1;

        // Find PLTE chunk in PNG data
        for (int i = 0; i < imageData.length; i++) {
            if (imageData[i] == 'P' && imageData[i + 1] == 'L'
                && imageData[i + 2] == 'T' && imageData[i + 3] == 'E') {
                // Points past the four type letters, at the first palette byte.
                paletteOffset = i + 4;
                break;
            }
        }

        // Replace palette entries with table data
        for (int i = 0; i < paletteSize; i++) {
            // The row's bytes replace the palette bytes one for one, starting at that first
            // palette byte.
            imageData[paletteOffset + i] = tableData[i + paletteSize * tableIndex + 1];
        }

        try {
            return Image.createImage(imageData, 0, imageData.length);
        } catch (Exception e) {
            System.out.println("Load Rerrr");
            return null;
        }
    }
}
