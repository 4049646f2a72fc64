/*
 * Opens the pause menu from the info screen. It checks that the menu starts at item 0, uses the
 * pause items as its keys and shows its background, then scrolls it right and left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The back button opens the pause menu over the info screen; LEFT and RIGHT scroll it. */
public class PauseMenuTest
{
  @Test
  public void backButtonOpensThePauseMenuWhoseIconsScroll()
  {
    GameRun.toInfoScreen(false);
    GameCanvas canvas = GameRun.canvas;
    GameRun.toPauseMenu();
    assertEquals(0, GameCanvas.getSelectedIndex(canvas));
    assertSame(GameRun.field("pauseMenuItems"), GameRun.field("menuKeys"));
    assertEquals(0x40A070, GameRun.pixel(2, 2));

    GameRun.press(GameRun.key(Canvas.RIGHT));
    GameRun.await("the scroll to start", () -> GameCanvas.getScrollOffset(canvas) != 0);
    GameRun.settle();
    assertEquals(1, GameCanvas.getSelectedIndex(canvas));
    GameRun.press(GameRun.key(Canvas.LEFT));
    GameRun.settle();
    // From item 1, two LEFT presses pass item 0 and wrap round to the last item, 4.
    GameRun.press(GameRun.key(Canvas.LEFT));
    GameRun.settle();
    assertEquals(4, GameCanvas.getSelectedIndex(canvas));
  }
}
