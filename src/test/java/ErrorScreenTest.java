import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A missing text key shows a white screen with the reason; any key ends the MIDlet. */
public class ErrorScreenTest
{
  @Test
  public void missingKeyShowsTheReasonAndAnyKeyEndsTheMidlet()
  {
    GameCanvas canvas = GameRun.start();
    GameRun.await("the loading", () -> GameCanvas.getLoadProgress(canvas) == 100);
    canvas.resources.remove("LOGO_BAR_WIDTH");
    canvas.loadResources();
    assertEquals(99, GameRun.state());
    assertEquals("Can't read LOGO_BAR_WIDTH", GameRun.field("message"));
    assertEquals(0xFFFFFF, GameRun.pixel(2, 2));

    GameRun.press(Canvas.KEY_NUM5);
    GameRun.await("the MIDlet to end", GameRun::ended);
  }
}
