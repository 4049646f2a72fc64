/*
 * Checks the text rules the screens depend on, using the real character table and font, which are
 * loaded once before all tests. GameCanvas.wrapIndex is checked for folding indices into range,
 * CharTable.encode for how it packs codes, and TextWrapper.wrapText for where it splits lines.
 * Width and glyph loss are judged by drawing through a Graphics subclass that only counts line
 * strokes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the texts and menus rest on: index wrapping, glyph packing and line wrapping. */
public class TextRulesTest
{
  private static CharTable table;
  private static TextWrapper font;

  /** Records how far right a text's strokes reach, and how many there are. */
  private static final class Extent extends Graphics
  {
    /**
     * right is one past the largest x any stroke touches, so a stroke from x 0 to 39 gives 40, the
     * width taken from the left edge.
     */
    int right = 0, strokes = 0;

    public void drawLine(int x1, int y1, int x2, int y2)
    {
      right = Math.max(right, Math.max(x1, x2) + 1);
      ++strokes;
    }
  }

  @BeforeClass
  public static void loadFont() throws Exception
  {
    table = new CharTable("/charset.txt.JUTF", true);
    font = new TextWrapper("/my_12.font");
    // as the GameCanvas constructor sets them
    int[] codes = table.encode(" \\*");
    // The space and line-break codes are the two lowest bytes of the encoding of " \\*", which
    // hold its first two characters; wrapText relies on both being set before it runs.
    TextWrapper.spaceChar = codes[0] & 0xFF;
    TextWrapper.lineBreakChar = (codes[0] >> 8) & 0xFF;
  }

  private static Extent draw(int[] line)
  {
    Extent extent = new Extent();
    // With a top-left anchor at the origin, Extent.right reads directly as the drawn width.
    font.drawText(extent, line, 0, 0, Graphics.LEFT | Graphics.TOP);
    return extent;
  }

  @Test
  public void wrapIndexFoldsNegativeAndLargeIndicesIntoRange()
  {
    // An index of -1 with 5 items gives 4, and 7 gives 2, so indices wrap both ways instead of
    // keeping the sign that % gives.
    assertEquals(4, GameCanvas.wrapIndex(-1, 5));
    assertEquals(0, GameCanvas.wrapIndex(-5, 5));
    assertEquals(2, GameCanvas.wrapIndex(7, 5));
  }

  @Test
  public void encodePacksFourCodesAnIntLowestFirstEndedByZero()
  {
    int[] codes = table.encode(" \\*a");
    // Four codes fill the first int, so the ending zero takes a whole second int.
    assertEquals(2, codes.length);
    assertEquals(1 | 61 << 8 | 11 << 16 | 66 << 24, codes[0]);
    assertEquals(0, codes[1]);
  }

  @Test
  public void wrapBreaksAtSpacesWithinTheWidth()
  {
    int[][] lines = TextWrapper.wrapText(table.encode("one two three four"), 50, font);
    assertArrayEquals(table.encode("one two"), lines[0]);
    assertArrayEquals(table.encode("three"), lines[1]);
    assertArrayEquals(table.encode("four"), lines[2]);
    assertEquals(3, lines.length);
  }

  @Test
  public void wrapAlwaysBreaksAtTheLineBreak()
  {
    // A width of 170 fits the whole text, so only the line-break code can cause the split.
    int[][] lines = TextWrapper.wrapText(table.encode("a\\b"), 170, font);
    assertEquals(2, lines.length);
    assertArrayEquals(table.encode("a"), lines[0]);
    assertArrayEquals(table.encode("b"), lines[1]);
  }

  @Test
  public void wrapCutsAWordWiderThanTheLine()
  {
    int[] word = table.encode("abcdefghijklmnopqrstuvwxyz");
    int[][] lines = TextWrapper.wrapText(word, 40, font);
    assertTrue(lines.length > 1);
    int strokes = 0;
    for (int i = 0; i < lines.length; ++i) {
      // Each piece must fit within 40 pixels as drawn, last stroke included.
      assertTrue(draw(lines[i]).right <= 40);
      strokes += draw(lines[i]).strokes;
    }
    // no glyph is lost at the cuts
    assertEquals(draw(word).strokes, strokes);
  }
}
