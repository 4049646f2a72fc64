/*
 * Checks that key code -6 maps to FIRE and that pressing it confirms the sound menu and opens the
 * info screen.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The left soft key acts as FIRE. */
public class SoftKeyTest
{
  @Test
  public void leftSoftKeyChoosesInTheSoundMenu()
  {
    GameRun.toSoundMenu();
    assertEquals(Canvas.FIRE, GameRun.canvas.getGameAction(-6));
    GameRun.press(-6);
    GameRun.await("the info screen", () -> GameRun.state() == 11);
  }
}
