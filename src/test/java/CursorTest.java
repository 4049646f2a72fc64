import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The cursor speeds up while held, stays on screen, and FIRE on the target opens the game. */
public class CursorTest
{
  @Test
  public void movesFasterWhileHeldStaysOnScreenAndOpensTheGameOnTheTarget()
  {
    GameRun.toInfoScreen(false);
    GameCanvas canvas = GameRun.canvas;

    // the first step is one pixel, later ones four
    int code = GameRun.key(Canvas.LEFT);
    int x = GameCanvas.getCursorX(canvas);
    canvas.keyPressed(code);
    GameRun.await("the first step", () -> GameCanvas.getCursorX(canvas) != 88);
    assertEquals(x - 1, GameCanvas.getCursorX(canvas));
    GameRun.await("the left edge", () -> GameCanvas.getCursorX(canvas) == 0);
    GameRun.sleep(100);
    canvas.keyReleased(code);
    assertEquals(0, GameCanvas.getCursorX(canvas));

    // 9 moves down and right, to the bottom edge where half the cursor still shows
    code = Canvas.KEY_NUM9;
    canvas.keyPressed(code);
    GameRun.await("the bottom edge", () -> GameCanvas.getCursorY(canvas) == 204);
    GameRun.sleep(100);
    canvas.keyReleased(code);
    assertEquals(204, GameCanvas.getCursorY(canvas));
    assertTrue(GameCanvas.getCursorX(canvas) > 0);

    GameRun.moveCursor(100, 179);
    GameRun.fire();
    GameRun.sleep(100);
    assertEquals(11, GameRun.state());

    GameRun.moveCursor(143, 179);
    GameRun.fire("the game screen", () -> GameRun.state() == 12);
    assertEquals(88, GameCanvas.getCursorX(canvas));
    assertEquals(104, GameCanvas.getCursorY(canvas));
    GameRun.await("the game background", () -> GameRun.pixel(2, 2) == 0xC08040);
    GameRun.await("the buttons shown", () -> GameRun.pixel(16, 143) == 0x00C0C0);
    GameRun.await("the buttons hidden", () -> GameRun.pixel(16, 143) == 0xC08040);
  }
}
