/*
 * Wraps an input stream and decodes little-endian ints and shorts, fixed-length strings and raw
 * byte blocks. Each call consumes bytes in order, so the caller's calls must follow the data's
 * layout.
 */
package utilities;

import java.io.IOException;
import java.io.InputStream;

/**
 * Byte 0 is least significant. Reads wait for all bytes; only the stream's end leaves trailing bytes zero.
 */
public class LittleEndianReader {

    InputStream in;
  
    public LittleEndianReader(InputStream in) {
      this.in = in;
    }
  
    public int readInt() throws IOException {
      byte[] word = new byte[4];
      in.readNBytes(word, 0, 4);
      // Masking with 0xFF prevents sign extension; bytes 01 02 00 00 give 0x0201, which is 513.
      return ((word[3] & 0xFF) << 24) | 
         ((word[2] & 0xFF) << 16) | 
         ((word[1] & 0xFF) << 8) | 
         (word[0] & 0xFF);
    }
  
    public short readShort() throws IOException {
      byte[] halfWord = new byte[2];
      in.readNBytes(halfWord, 0, 2);
      return (short)(((halfWord[1] & 0xFF) << 8) | 
             (halfWord[0] & 0xFF));
    }
  
    public String readString(int length) throws IOException {
      byte[] buf = new byte[length];
      in.readNBytes(buf, 0, length);
      // Bytes are decoded with the platform default charset.
      return new String(buf);
    }
  
    public void readRawBytes(byte[] buf) throws IOException {
      in.readNBytes(buf, 0, buf.length);
    }
    
    public void skip(int length) throws IOException {
      in.skip(length);
    }
}
