import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A vector font, and the wrapping of packed texts (glyph codes four to an int, lowest byte
 * first, ended by code 0).
 *
 * Font file, read with DataInputStream, all values unsigned bytes: line height, glyph count,
 * then for each glyph code 1..count its advance width, its number of strokes, and for each
 * stroke a horizontal run: row y from the top of the line, x from, x to.
 */
public final class TextWrapper
{
  public int lineHeight;

  /** Glyph codes of the space and of the line break, set by GameCanvas. */
  public static int spaceChar, lineBreakChar;

  // advance width and strokes (y, x from, x to) of each glyph code
  private int[] widths;
  private byte[][] strokes;

  /**
   * Reads the font from a resource.
   */
  public TextWrapper(String resource) throws IOException
  {
    InputStream stream = getClass().getResourceAsStream(resource);
    if (stream == null)
      throw new IOException("Missing resource " + resource);
    DataInputStream in = new DataInputStream(stream);
    try {
      lineHeight = in.readUnsignedByte();
      int count = in.readUnsignedByte();
      widths = new int[count + 1];
      strokes = new byte[count + 1][];
      for (int c = 1; c <= count; ++c) {
        widths[c] = in.readUnsignedByte();
        strokes[c] = new byte[in.readUnsignedByte() * 3];
        in.readFully(strokes[c]);
      }
    } finally {
      in.close();
    }
  }

  /**
   * Draws a packed text in the current colour. x is the left edge, or the centre with
   * Graphics.HCENTER; y is the top of the line, or its bottom edge with Graphics.BOTTOM.
   */
  public void drawText(Graphics g, int[] text, int x, int y, int anchor)
  {
    if ((anchor & Graphics.HCENTER) != 0)
      x -= width(text) / 2;
    if ((anchor & Graphics.BOTTOM) != 0)
      y -= lineHeight;

    for (int i = 0, c; (c = glyph(text, i)) != 0; ++i) {
      byte[] s = strokes[c];
      for (int j = 0; j < s.length; j += 3) {
        int row = y + (s[j] & 0xFF);
        g.drawLine(x + (s[j + 1] & 0xFF), row, x + (s[j + 2] & 0xFF), row);
      }
      x += widths[c];
    }
  }

  /**
   * Splits a packed text into packed lines no wider than width. Lines break at spaces (the
   * space is dropped) and always at lineBreakChar; a word wider than width is cut.
   */
  public static int[][] wrapText(int[] text, int width, TextWrapper font)
  {
    Vector lines = new Vector();
    // first glyph of the current line, its last space so far and its width so far
    int start = 0, space = -1, w = 0;

    for (int i = 0; ; ++i) {
      int c = glyph(text, i);
      if (c == 0 || c == lineBreakChar) {
        lines.addElement(substring(text, start, i));
        if (c == 0)
          break;
        start = i + 1;
        space = -1;
        w = 0;
      } else if (w + font.widths[c] > width && i > start) {
        // too wide: break at this or the last space, else cut the word here, and go on
        // from the start of the next line
        if (c == spaceChar)
          space = i;
        lines.addElement(substring(text, start, space >= 0 ? space : i));
        start = space >= 0 ? space + 1 : i;
        i = start - 1;
        space = -1;
        w = 0;
      } else {
        if (c == spaceChar)
          space = i;
        w += font.widths[c];
      }
    }

    int[][] result = new int[lines.size()][];
    lines.copyInto(result);
    return result;
  }

  /**
   * The glyphs of a packed text from index from on, packed.
   */
  public static int[] substring(int[] text, int from)
  {
    int to = from;
    while (glyph(text, to) != 0)
      ++to;
    return substring(text, from, to);
  }

  /** The glyphs from index from up to, not including, index to, packed. */
  private static int[] substring(int[] text, int from, int to)
  {
    int[] result = new int[(to - from) / 4 + 1];
    for (int k = 0; k < to - from; ++k)
      result[k >> 2] |= glyph(text, from + k) << ((k & 3) * 8);
    return result;
  }

  /** Glyph code at index i of a packed text; 0 past its end. */
  private static int glyph(int[] text, int i)
  {
    return (i >> 2) < text.length ? (text[i >> 2] >> ((i & 3) * 8)) & 0xFF : 0;
  }

  /** Width of a packed text in this font. */
  private int width(int[] text)
  {
    int w = 0;
    for (int i = 0, c; (c = glyph(text, i)) != 0; ++i)
      w += widths[c];
    return w;
  }
}
