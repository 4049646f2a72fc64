/*
 * Starts with music on, selects pause menu item 1 and presses FIRE twice. After each press it
 * checks the sound flag, the player state, the item's text and its icon index.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** The pause menu's music item shows the setting and switches the music. */
public class MusicToggleTest
{
  @Test
  public void musicItemSwitchesTheMusicAndItsLabelAndIcon()
  {
    GameRun.toInfoScreen(true);
    GameCanvas canvas = GameRun.canvas;
    GameRun.toPauseMenu();
    GameRun.menuTo(1);
    // The arrays are fetched once and checked after each press, so the label and icon are changed
    // in place in these same arrays.
    int[][] items = (int[][]) GameRun.field("pauseMenuItems");
    int[] icons = (int[]) GameRun.field("menuIcons");
    assertSame(GameRun.field("musicOnText"), items[1]);
    assertEquals(6, icons[1]);

    GameRun.press(GameRun.key(Canvas.FIRE));
    assertFalse(GameCanvas.soundOn);
    GameRun.await("the music to stop", () -> GameCanvas.musicPlayer.getState() != Player.STARTED);
    assertSame(GameRun.field("musicOffText"), items[1]);
    // The menu being shown holds the same text as pauseMenuItems.
    assertSame(GameRun.field("musicOffText"), GameCanvas.getMenuItems(canvas)[1]);
    assertEquals(7, icons[1]);

    GameRun.press(GameRun.key(Canvas.FIRE));
    assertTrue(GameCanvas.soundOn);
    GameRun.await("the music to start", () -> GameCanvas.musicPlayer.getState() == Player.STARTED);
    assertSame(GameRun.field("musicOnText"), items[1]);
    assertEquals(6, icons[1]);
  }
}
