/*
 * Saves music off at exit into a file record store and starts the MIDlet again. The second start
 * then preselects item 0, off, instead of the default item 1.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** The sound choice saved at exit is what the next start preselects. */
public class SettingsKeptTest
{
  @Test
  public void nextStartPreselectsTheSavedChoice() throws Exception
  {
    // A fresh temporary home directory starts the file store empty, so the first start shows the
    // default.
    System.setProperty("user.home", Files.createTempDirectory("settings").toString());
    GameRun.rms = "file";
    GameRun.toSoundMenu();
    assertEquals(1, GameCanvas.getSelectedIndex(GameRun.canvas));
    GameRun.press(GameRun.key(Canvas.LEFT));
    GameRun.press(GameRun.key(Canvas.FIRE));
    GameRun.await("the info screen", () -> GameRun.state() == 11);
    GameRun.settle();
    assertEquals(false, GameCanvas.soundOn);
    // With music off, the player is realized but not started.
    assertEquals(Player.REALIZED, GameCanvas.musicPlayer.getState());
    GameRun.toPauseMenu();
    GameRun.press(GameRun.key(Canvas.LEFT));
    GameRun.settle();
    GameRun.press(GameRun.key(Canvas.FIRE));
    GameRun.await("the MIDlet to end", GameRun::ended);

    GameRun.toSoundMenu();
    assertEquals(0, GameCanvas.getSelectedIndex(GameRun.canvas));
  }
}
