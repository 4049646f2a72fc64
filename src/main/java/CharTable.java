import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns strings into the packed glyph codes of the vector fonts. The resource is one
 * DataInputStream UTF string holding the characters in glyph-code order, starting at code 1;
 * code 0 ends a text.
 */
public final class CharTable
{
  private String chars;

  /**
   * Reads the character table. The flag is not used.
   */
  public CharTable(String resource, boolean flag) throws IOException
  {
    InputStream stream = getClass().getResourceAsStream(resource);
    if (stream == null)
      throw new IOException("Missing resource " + resource);
    DataInputStream in = new DataInputStream(stream);
    try {
      chars = in.readUTF();
    } finally {
      in.close();
    }
  }

  /**
   * Packs the glyph codes of s four to an int, lowest byte first, followed by a 0 code.
   */
  public int[] encode(String s)
  {
    int[] text = new int[s.length() / 4 + 1];
    int n = 0;
    for (int i = 0; i < s.length(); ++i) {
      int code = chars.indexOf(s.charAt(i)) + 1;
      // a character not in the table is skipped
      if (code == 0) continue;
      text[n >> 2] |= code << ((n & 3) * 8);
      ++n;
    }
    return text;
  }
}
