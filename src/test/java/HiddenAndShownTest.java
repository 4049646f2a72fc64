import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** Hiding the canvas pauses playing music and showing it resumes; silent stays silent. */
public class HiddenAndShownTest
{
  @Test
  public void hidingPausesTheMusicAndShowingResumesIt()
  {
    GameRun.toInfoScreen(true);
    GameCanvas canvas = GameRun.canvas;
    GameRun.await("the music", () -> GameCanvas.musicPlayer.getState() == Player.STARTED);
    canvas.hideNotify();
    GameRun.await("the music paused", () -> GameCanvas.musicPlayer.getState() == Player.PREFETCHED);
    canvas.showNotify();
    GameRun.await("the music resumed", () -> GameCanvas.musicPlayer.getState() == Player.STARTED);

    // with the music switched off in the pause menu, showing the canvas starts nothing
    GameRun.toPauseMenu();
    GameRun.menuTo(1);
    GameRun.press(GameRun.key(Canvas.FIRE));
    GameRun.await("the music off", () -> GameCanvas.musicPlayer.getState() == Player.PREFETCHED);
    canvas.hideNotify();
    canvas.showNotify();
    GameRun.sleep(200);
    assertEquals(Player.PREFETCHED, GameCanvas.musicPlayer.getState());
  }
}
