/*
 * Fires seven times on the play button: six steps take the frame from 5 to 11, and the seventh
 * opens the finish picture and the explosion sound, then the first finish text. FIRE at the prompt
 * brings back frame 5.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** The play button steps the frames forward to the first finish screen and back. */
public class PlayForwardTest
{
  @Test
  public void framesRunForwardToTheFirstFinishScreen()
  {
    GameRun.toGameScreen(true);
    GameCanvas canvas = GameRun.canvas;
    GameRun.moveCursor(22, 150);
    for (int frame = 6; frame <= 11; ++frame) {
      GameRun.fire();
      assertEquals(frame, GameCanvas.getAnimationFrame(canvas));
      assertEquals(12, GameRun.state());
    }
    GameRun.fire("the finish picture", () -> GameRun.state() == 88);
    assertEquals(0xC05070, GameRun.pixel(2, 2));
    GameRun.await("the effect sound", () -> GameCanvas.explosionPlayer.getState() == Player.STARTED);
    GameRun.await("the finish text", () -> GameRun.state() == 89);
    int[][] text = (int[][]) GameRun.field("finishLines");
    assertEquals(GameCanvas.getFinishTexts()[0][0], text[0][0]);
    // Once the text shows, the background no longer has the finish picture's colour checked at
    // state 88.
    assertEquals(0xE0D8A0, GameRun.pixel(2, 2));

    GameRun.await("the press prompt", () -> GameCanvas.pressPromptVisible);
    GameRun.press(GameRun.key(Canvas.FIRE));
    GameRun.await("the game screen", () -> GameRun.state() == 12);
    assertEquals(5, GameCanvas.getAnimationFrame(canvas));
  }
}
