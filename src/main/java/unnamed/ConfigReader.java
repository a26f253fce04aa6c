/*
 * Decodes a packed binary table of named settings into a hashtable when the object is built, then
 * answers typed lookups from it. parse walks the buffer once with a shared cursor: first a header,
 * then a table of name strings, then records. Each record has a dotted key built from indices into
 * that name table and a value tagged by a type byte. The getters look a key up and convert
 * whatever object was stored, reading Long values as 16.16 fixed point and returning defaultValue
 * or null when the key is absent. The byte buffer is dropped once parsing ends, so the read
 * helpers work only during construction.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ConfigReader {
    /**
     * Maps a ByteKey made from each record's decoded key to its value object, sized for about 300
     * entries up front.
     */
    private Hashtable entries = new Hashtable(300);
    /**
     * Returned by getInt, getLong and getShort when a key is absent, so -911 from them means not
     * found unless a stored value happens to equal it.
     */
    private static int defaultValue = -911;
    /**
     * Raw input consumed by parse and set to null once parsing ends.
     */
    private byte[] data;
    /**
     * Read cursor shared by every read helper; each helper advances it by the bytes it consumes.
     */
    private int pos = 0;

    public ConfigReader(byte data[]) {
        this.data = data;
        parse();
    }

    public ConfigReader(String filename) {
        this.data = ResourceStore.readResource(filename);
        // Prints the array reference, not its contents.
        System.out.println(new StringBuffer().append("buf ").append(this.data).toString());
        parse();
    }

    private ConfigReader() {
    }

    private void parse() {
        String strings[];
        int keyCount;
        byte keyWidth;
        // The first 11 header bytes are not interpreted; the string count follows as a big-endian
        // int.
        skip(7);
        skip(4);
        strings = new String[readInt()];
        // Width in bytes of every string index, both in key records and in type 11 values.
        keyWidth = readByte();
        for (int i = 0; i < strings.length; i++) {
            // Each table string is prefixed by its length as one unsigned byte, so a name holds at
            // most 255 bytes.
            strings[i] = readString(readUnsignedByte());
        }
        int valueType;
        Object keyObj = null;
        Object valueObj = null;
        // Records run until the cursor reaches the end of the buffer; there is no record count.
        while (this.pos < this.data.length) {
            // Number of name indices in this key; the byte is signed, so a value above 127 yields
            // no key parts.
            keyCount = readByte();
            StringBuffer keyBuf = new StringBuffer();
            // Table entries car and speed at indices 3 and 7 make the key car.speed; a width other
            // than 1 or 2 reads no indices and leaves the key empty.
            switch (keyWidth) {
                case 1:
                    for (int i = 0; i < keyCount; i++) {
                        keyBuf.append(strings[readUnsignedByte()]);
                        if (i < keyCount - 1) {
                            keyBuf.append('.');
                        }
                    }
                    break;
                case 2:
                    for (int i = 0; i < keyCount; i++) {
                        keyBuf.append(strings[readUnsignedShort()]);
                        if (i < keyCount - 1) {
                            keyBuf.append('.');
                        }
                    }
                    break;
            }
            keyObj = new ByteKey(this, keyBuf.toString().getBytes());
            // An unknown type code reads no payload, so the next record starts right after the
            // type byte.
            valueType = readByte();
            switch (valueType) {
                case 1:
                    // Types 1 to 3 are signed big-endian integers of 1, 2 and 4 bytes, all stored
                    // as Integer.
                    valueObj = new Integer(readByte());
                    break;
                case 2:
                    valueObj = new Integer(readShort());
                    break;
                case 3:
                    valueObj = new Integer(readInt());
                    break;
                case 6:
                    valueObj = readString(readUnsignedShort());
                    break;
                case 7:
                    // Types 7, 8 and 13 are arrays: an unsigned two-byte element count, then
                    // signed bytes, shorts or 8-byte longs.
                    byte ba[] = new byte[readUnsignedShort()];
                    for (int e = 0; e < ba.length; e++) {
                        ba[e] = readByte();
                    }
                    valueObj = ba;
                    break;
                case 8:
                    short sa[] = new short[readUnsignedShort()];
                    for (int e = 0; e < sa.length; e++) {
                        sa[e] = readShort();
                    }
                    valueObj = sa;
                    break;
                case 11:
                    // Type 11 refers to a string-table entry and uses the same index width as the
                    // keys.
                    if (keyWidth == 1) {
                        valueObj = new String(strings[readUnsignedByte()]);
                    } else {
                        valueObj = new String(strings[readUnsignedShort()]);
                    }
                    break;
                case 12:
                    // The getters read stored Long values as 16.16 fixed point.
                    valueObj = new Long(readWideInt());
                    break;
                case 13:
                    long lg[] = new long[readUnsignedShort()];
                    for (int e = 0; e < lg.length; e++) {
                        lg[e] = readWideInt();
                    }
                    valueObj = lg;
                    break;
            }
            // A repeated key replaces the earlier value.
            this.entries.put(keyObj, valueObj);
        }
        this.data = null;
    }

    /**
     * A Long is divided by 65536, so 196608 gives 3 and -98304 gives -1, because the division
     * truncates toward zero. Any other object goes through StringUtil.parseInt on its text, with
     * -911 as the fallback.
     */
    public final int getInt(String key) {
        int defValue = ConfigReader.defaultValue;
        System.out.println(new StringBuffer().append("key : ").append(key).toString());
        Object obj = lookup(key);
        if (obj != null) {
            if (obj instanceof Long) {
                return (int) (((Long) obj).longValue() / 65536L);
            } else {
                return StringUtil.parseInt(obj.toString(), defValue);
            }
        } else {
            return defValue;
        }
    }

    /**
     * Returns a 16.16 value: a Long comes back as stored, and any other object is parsed from its
     * text and shifted left 16 bits, so 5 gives 327680. An absent key gives -911 without the
     * shift.
     */
    public final long getLong(String key) {
        long defValue = ConfigReader.defaultValue;
        long result;
        Object obj = lookup(key);
        if (obj != null) {
            if (obj instanceof Long) {
                result = ((Long) obj).longValue();
            } else {
                result = Long.parseLong(obj.toString()) << 16;
            }
        } else {
            result = defValue;
        }
        System.out.println(new StringBuffer().append(key).append(" : ").append(result).toString());
        return result;
    }

    /**
     * If the stored text begins with a double quote, only the text up to the next quote is
     * returned, so "abc" x gives abc.
     */
    public final String getString(String key) {
        Object obj = lookup(key);
        if (obj == null) {
            return null;
        }
        String result = obj.toString();
        if (result.charAt(0) == '"') {
            return result.substring(1, result.indexOf("\"", 1));
        }
        return result;
    }

    /**
     * Converts like getInt but narrows to short; text goes through Integer.parseInt, so
     * non-numeric text throws NumberFormatException instead of returning the default.
     */
    public final short getShort(String key) {
        short defValue = (short) ConfigReader.defaultValue;
        Object obj = lookup(key);
        if (obj != null) {
            if (obj instanceof Long) {
                return (short) (((Long) obj).longValue() / 65536L);
            } else {
                return (short) Integer.parseInt(obj.toString());
            }
        } else {
            return defValue;
        }
    }

    /**
     * A stored int array is returned as the same instance, while short and byte arrays are copied
     * into a new int array with sign extension. Any other value, or an absent key, gives null.
     */
    public final int[] getIntArray(String key) {
        int result[] = null;
        Object obj = lookup(key);
        if (obj instanceof int[]) {
            return (int[]) obj;
        }
        if (obj instanceof short[]) {
            short sa[] = (short[]) obj;
            result = new int[sa.length];
            for (int e = 0; e < sa.length; e++) {
                result[e] = sa[e];
            }
            return result;
        }
        if (obj instanceof byte[]) {
            byte ba[] = (byte[]) obj;
            result = new int[ba.length];
            for (int e = 0; e < ba.length; e++) {
                result[e] = ba[e];
            }
            return result;
        }
        return result;
    }

    /**
     * Always builds a new 16.16 array: longs are copied unchanged, and short, byte and int
     * elements are shifted left 16 bits, so a short 3 becomes 196608. Any other type, or no entry,
     * gives null.
     */
    public final long[] getLongArray(String key) {
        Object obj = lookup(key);
        if (obj != null) {
            long result[] = null;
            if (obj instanceof long[]) {
                long lg[] = (long[]) obj;
                result = new long[lg.length];
                for (int e = 0; e < lg.length; e++) {
                    result[e] = lg[e];
                }
                return result;
            }
            if (obj instanceof short[]) {
                short sa[] = (short[]) obj;
                result = new long[sa.length];
                for (int e = 0; e < sa.length; e++) {
                    result[e] = (long) sa[e] << 16;
                }
                return result;
            }
            if (obj instanceof byte[]) {
                byte ba[] = (byte[]) obj;
                result = new long[ba.length];
                for (int e = 0; e < ba.length; e++) {
                    result[e] = (long) ba[e] << 16;
                }
                return result;
            }
            if (obj instanceof int[]) {
                int ia[] = (int[]) obj;
                result = new long[ia.length];
                for (int e = 0; e < ia.length; e++) {
                    result[e] = (long) ia[e] << 16;
                }
                return result;
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * A stored short array is returned as is; otherwise the key is looked up again through
     * getIntArray, and each element keeps only its low 16 bits.
     */
    public final short[] getShortArray(String key) {
        short result[] = null;
        Object obj = lookup(key);
        if (obj instanceof short[]) {
            return (short[]) obj;
        }
        int ia[] = getIntArray(key);
        if (ia != null) {
            result = new short[ia.length];
            for (int e = 0; e < ia.length; e++) {
                result[e] = (short) ia[e];
            }

            return result;
        }

        return null;
    }

    /**
     * The stored value must be a String; without any double quote it is split on commas by
     * StringUtil.split.
     */
    public final String[] getStringArray(String key) {
        String result;
        Object obj = lookup(key);
        result = (String) obj;
        if (result != null) {
            if (result.indexOf('"') != -1) {
                String input = result;
                Vector output = new Vector();
                boolean insideQuotes = false;
                char last = 0;
                String word = "";
                // A quote not preceded by a backslash toggles the in-quote state and clears word,
                // so text between quoted runs, such as commas, is discarded. A closing quote emits
                // the run after StringUtil.replaceAll is applied to its backslash-quote pairs, and
                // text after an unmatched opening quote is dropped.
                for (int i = 0; i < input.length(); i++) {
                    char c = input.charAt(i);
                    if (c == '"' && last != '\\') {
                        insideQuotes = !insideQuotes;
                        if (insideQuotes == false) {
                            output.addElement(StringUtil.replaceAll(word, "\\\"", "\""));
                        }
                        word = "";
                    } else {
                        word = new StringBuffer().append(word).append(c).toString();
                    }
                    last = c;
                }

                String res[] = new String[output.size()];
                output.copyInto(res);
                return res;
            } else {
                return StringUtil.split(result, ',');
            }
        }
        return null;
    }

    private Object lookup(String key) {
        // The query is lowercased before wrapping, while parse stores keys exactly as decoded.
        return entries.get(new ByteKey(this, key.toLowerCase().getBytes()));
    }

    private short readShort() {
        // All multi-byte reads are big-endian; Java evaluates operands left to right, so the first
        // pos++ fetches the high byte.
        return (short) (((data[pos++] & 0xFF) << 8) + (data[pos++] & 0xFF));
    }

    private int readUnsignedShort() {
        // Unsigned result from 0 to 65535, used for lengths, counts and two-byte indices.
        return ((data[pos++] & 0xFF) << 8) + (data[pos++] & 0xFF);
    }

    private short readUnsignedByte() {
        // Returned as short so that bytes 128 to 255 stay positive.
        return (short) (data[pos++] & 0xFF);
    }

    private byte readByte() {
        return data[pos++];
    }

    private int readInt() {
        return ((data[pos++] & 0xFF) << 24) + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 8) + (data[pos++] & 0xFF);
    }

    private long readWideInt() {
        // Each byte is widened to long before masking and shifting, so shifts of 32 and more land
        // in the high word instead of wrapping as int shifts would.
        return (((long) data[pos++] & 0xFF) << 56) + (((long) data[pos++] & 0xFF) << 48) + (((long) data[pos++] & 0xFF) << 40) + (((long) data[pos++] & 0xFF) << 32) + (((long) data[pos++] & 0xFF) << 24) + (((long) data[pos++] & 0xFF) << 16) + (((long) data[pos++] & 0xFF) << 8) + ((long) data[pos++] & 0xFF);
    }

    private void skip(int count) {
        pos += count;
    }

    private String readString(int length) {
        // Decodes the bytes with the platform default charset and advances the cursor by the byte
        // count, not the character count.
        String s = new String(data, pos, length);
        pos += length;
        return s;
    }
}
