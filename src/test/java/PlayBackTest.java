/*
 * Fires five times on the rewind button: four steps take the frame from 5 down to 1, and the fifth
 * opens the finish picture (state 88), then the second finish text (state 89). FIRE at the prompt
 * returns to frame 5.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** The rewind button steps the frames back to the second finish screen. */
public class PlayBackTest
{
  @Test
  public void framesRunBackToTheSecondFinishScreen()
  {
    GameRun.toGameScreen(true);
    GameCanvas canvas = GameRun.canvas;
    GameRun.moveCursor(49, 149);
    for (int frame = 4; frame >= 1; --frame) {
      GameRun.fire();
      assertEquals(frame, GameCanvas.getAnimationFrame(canvas));
      assertEquals(12, GameRun.state());
    }
    GameRun.fire("the finish picture", () -> GameRun.state() == 88);
    assertEquals(0x8070C0, GameRun.pixel(2, 2));
    GameRun.await("the effect sound", () -> GameCanvas.effectPlayer.getState() == Player.STARTED);
    GameRun.await("the finish text", () -> GameRun.state() == 89);
    int[][] text = (int[][]) GameRun.field("finishLines");
    // Only the first packed int of the first line is compared, that is its first four glyph codes.
    assertEquals(GameCanvas.getFinishTexts()[1][0], text[0][0]);

    GameRun.await("the press prompt", () -> GameCanvas.pressPromptVisible);
    GameRun.press(GameRun.key(Canvas.FIRE));
    GameRun.await("the game screen", () -> GameRun.state() == 12);
    assertEquals(5, GameCanvas.getAnimationFrame(canvas));
  }
}
