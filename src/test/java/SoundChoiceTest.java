/*
 * Checks that the sound menu, mode 3, opens on item 1 and that LEFT and RIGHT move between items 0
 * and 1. FIRE on item 1 then turns the sound on, starts the music and opens the info screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** The sound menu, preselected to music on, and music on starting the MIDI music. */
public class SoundChoiceTest
{
  @Test
  public void musicOnStartsTheMusicAndOpensTheInfoScreen()
  {
    GameRun.toSoundMenu();
    GameCanvas canvas = GameRun.canvas;
    assertEquals(3, GameCanvas.getMenuMode(canvas));
    assertEquals(1, GameCanvas.getSelectedIndex(canvas));
    GameRun.press(GameRun.key(Canvas.LEFT));
    assertEquals(0, GameCanvas.getSelectedIndex(canvas));
    GameRun.press(GameRun.key(Canvas.RIGHT));
    assertEquals(1, GameCanvas.getSelectedIndex(canvas));

    GameRun.press(GameRun.key(Canvas.FIRE));
    GameRun.await("the info screen", () -> GameRun.state() == 11);
    assertTrue(GameCanvas.soundOn);
    GameRun.await("the music", () -> GameCanvas.musicPlayer.getState() == Player.STARTED);
    assertEquals(0x40A070, GameRun.pixel(2, 2));
    // The pixel one right of and one below the cursor position shows the cursor's colour.
    assertEquals(0xF0F000, GameRun.pixel(GameCanvas.getCursorX(canvas) + 1, GameCanvas.getCursorY(canvas) + 1));
  }
}
