/*
 * Opens the pause menu from the game screen, picks its first item with FIRE, and checks that the
 * cursor then works on the play button again.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Continue returns to the game screen, and the cursor works again. */
public class ContinueTest
{
  @Test
  public void continueReturnsToTheGameScreenWithAWorkingCursor()
  {
    GameRun.toGameScreen(false);
    GameCanvas canvas = GameRun.canvas;
    GameRun.toPauseMenu();
    assertEquals(0xC08040, GameRun.pixel(2, 2));

    GameRun.press(GameRun.key(Canvas.FIRE));
    GameRun.await("the game screen", () -> GameRun.state() == 12);
    GameRun.settle();
    GameRun.moveCursor(60, 100);
    GameRun.moveCursor(22, 150);
    GameRun.fire();
    // The game screen opens at frame 5, so one play step gives 6.
    assertEquals(6, GameCanvas.getAnimationFrame(canvas));
  }
}
