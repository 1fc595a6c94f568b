import java.io.IOException;

/**
 * 这是UTF-8的编码译码实现，它不使用任何表，它使用一组位操作。
 */
public class Utf8Codec {
    /**
     * @param buffer the UTF-8 bytes, one per char
     * @throws IOException if the UTF-8 encoding is corrupted
     * @return the string of UNICODE characters
     */
    public static String decodeUtf8(String buffer)
        throws IOException {
        // The input holds one byte per char, and only the low 8 bits are used. A bad continuation
        // byte, or a lead byte matching no branch, throws IOException, while a sequence cut off at
        // the end throws StringIndexOutOfBoundsException from charAt.
        int limit = buffer.length();
        StringBuffer builder = new StringBuffer();
        int position = 0;

        while (position < limit) {
            int unicode = -1;
            int  b0 = buffer.charAt(position++) & 0xff;
            
            if ((b0 & 0x80) == 0) {
                // 1 byte, 7 bits: 0xxxxxxx  
                unicode = b0;
            }
            else if ((b0 & 0xf8) == 0xf0) {
                //  0x10000 -  0x1FFFFF  
                //  21  bit, 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx   
                int b1 = buffer.charAt(position++) & 0xff;
                if ((b1 & 0xc0) != 0x80) {
                    throw new IOException("Invalid UTF-8 format");
                }
                // The (char) cast at the end keeps only the low 16 bits, so code points above
                // 0xFFFF do not come out intact.
                unicode = (b0 & 0x1f) << 18;
                unicode += (b1 & 0x3f) << 12;
                int b2 = buffer.charAt(position++) & 0xff;
                if ((b2 & 0xc0) != 0x80) {
                    throw new IOException("Invalid UTF-8 format");
                }
                unicode += (b2 & 0x3f) << 6;
                int b3 = buffer.charAt(position++) & 0xff;
                if ((b3 & 0xc0) != 0x80) {
                    throw new IOException("Invalid UTF-8 format");
                }
                unicode += (b3 & 0x3f);
            }
            else if ((b0 & 0xf0) == 0xe0) {
                //  0x0800 -  0xFFFF 
                //  16 bit, 1110xxxx 10xxxxxx 10xxxxxx 
                int b1 = buffer.charAt(position++) & 0xff;
                if ((b1 & 0xc0) != 0x80) {
                    throw new IOException("Invalid UTF-8 format");
                }
                // For example, E4 B8 AD decodes to (0x04<<12)+(0x38<<6)+0x2D = 0x4E2D.
                unicode = (b0 & 0x1f) << 12;
                unicode += (b1 & 0x3f) << 6;
                
                int b2 = buffer.charAt(position++) & 0xff;
                if ((b2 & 0xc0) != 0x80) {
                    throw new IOException("Invalid UTF-8 format");
                }
                unicode += (b2 & 0x3f);
            }
            else if ((b0 & 0xe0) == 0xc0) {
                // 0x0080 -  0x07FF 
                // 11bit, 110xxxxx 10xxxxxx  
                int b1 = buffer.charAt(position++) & 0xff;
                if ((b1 & 0xc0) != 0x80) {
                    throw new IOException("Invalid UTF-8 format");
                }
                unicode = (b0 & 0x1f) << 6;
                unicode += (b1 & 0x3f);
            }
            else {
                throw new IOException("Invalid UTF-8 format");
            }
            builder.append((char)unicode);
        }
                
        return (builder.toString());
    }
    
    /**
     * @param string is the text to encode
     * @return the encoded bytes
     */
    public static byte[] encodeUtf8(String string) {
        int limit = string.length();
        // Four bytes per char is the most any branch writes, so the buffer cannot overflow.
        byte[] buffer = new byte[limit << 2];
        int position = 0;

        for (int offset = 0; offset < limit; offset++) {
            char ch = string.charAt(offset);
            if (ch < 0x80) {
                buffer[position++] = (byte) ch;
            }
            else if (ch < 0x800) {
                // For example, U+00E9 gives 0xC0|0x03 = 0xC3 and 0x80|0x29 = 0xA9.
                buffer[position++] = (byte)(0xc0 | ((ch >> 6) & 0x1f));
                buffer[position++] = (byte)(0x80 | (ch & 0x3f));
            }
            else if (ch < 0x10000) {
                buffer[position++] = (byte)(0xe0 | ((ch>>12) & 0x0f));
                buffer[position++] = (byte)(0x80 | ((ch >> 6) & 0x3f));
                buffer[position++] = (byte)(0x80 | (ch & 0x3f));
            }
            else if (ch < 0x200000) {
                buffer[position++] = (byte)(0xf8 | ((ch >> 18) & 0x07));
                buffer[position++] = (byte)(0x80 | ((ch >> 12) & 0x3f));
                buffer[position++] = (byte)(0x80 | ((ch >> 6) & 0x3f));
                buffer[position++] = (byte)(0x80 | (ch & 0x3f));
            }
        }
        // Copies only the bytes written, dropping the unused tail.
        byte[] temp = new byte[position];
        for(int i=0; i<position; i++ )
            temp[i] = buffer[i];
        return temp;
    }
    
}
