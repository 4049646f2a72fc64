/*
 * Opens pause menu items 2 and 3, which show the help and the about lines in state 5. It checks
 * the scroll index after DOWN and UP presses, and that FIRE returns to the menu with the same item
 * still selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Instructions and about show their texts, the longer one scrolls, FIRE goes back. */
public class HelpAndAboutTest
{
  @Test
  public void instructionsAndAboutShowTheirTextsAndGoBackToTheirItem()
  {
    GameRun.toInfoScreen(false);
    GameCanvas canvas = GameRun.canvas;
    GameRun.toPauseMenu();

    GameRun.menuTo(2);
    GameRun.press(GameRun.key(Canvas.FIRE));
    GameRun.await("the instructions", () -> GameRun.state() == 5);
    GameRun.settle();
    assertSame(GameRun.field("helpLines"), GameRun.field("currentLines"));
    // The help text does not scroll, so DOWN keeps the index at 0.
    GameRun.press(GameRun.key(Canvas.DOWN));
    assertEquals(0, GameRun.field("scrollIndex"));
    GameRun.press(GameRun.key(Canvas.FIRE));
    GameRun.await("the pause menu", () -> GameRun.state() == 3);
    GameRun.settle();
    assertEquals(2, GameCanvas.getSelectedIndex(canvas));

    GameRun.menuTo(3);
    GameRun.press(GameRun.key(Canvas.FIRE));
    GameRun.await("the about text", () -> GameRun.state() == 5);
    GameRun.settle();
    assertSame(GameRun.field("aboutLines"), GameRun.field("currentLines"));
    GameRun.press(GameRun.key(Canvas.DOWN));
    GameRun.press(GameRun.key(Canvas.DOWN));
    assertEquals(2, GameRun.field("scrollIndex"));
    GameRun.press(GameRun.key(Canvas.UP));
    assertEquals(1, GameRun.field("scrollIndex"));
    // scrolling stops with the last line in the bottom row
    int last = ((int[][]) GameRun.field("aboutLines")).length - (Integer) GameRun.field("visibleLines");
    for (int i = 0; i < last + 2; ++i)
      GameRun.press(GameRun.key(Canvas.DOWN));
    assertEquals(last, GameRun.field("scrollIndex"));
    GameRun.press(GameRun.key(Canvas.FIRE));
    GameRun.await("the pause menu", () -> GameRun.state() == 3);
    GameRun.settle();
    assertEquals(3, GameCanvas.getSelectedIndex(canvas));
  }
}
