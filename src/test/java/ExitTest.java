/*
 * Picks the pause menu's last item and checks that FIRE ends the MIDlet with state -1 and no
 * highlight, and saves music off as the record's first value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Exit closes the band, saves the settings and ends the MIDlet. */
public class ExitTest
{
  @Test
  public void exitSavesTheSettingsAndEndsTheMidlet() throws Exception
  {
    GameRun.toInfoScreen(false);
    GameCanvas canvas = GameRun.canvas;
    GameRun.toPauseMenu();
    GameRun.press(GameRun.key(Canvas.LEFT));
    GameRun.settle();
    // From item 0, LEFT wraps round to index 4, the last item.
    assertEquals(4, GameCanvas.getSelectedIndex(canvas));

    GameRun.press(GameRun.key(Canvas.FIRE));
    GameRun.await("the MIDlet to end", GameRun::ended);
    assertEquals(0, GameCanvas.getHighlightAmount(canvas));
    assertEquals(-1, GameRun.state());
    RecordStore store = RecordStore.openRecordStore("Settings", false);
    assertFalse(new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1))).readBoolean());
  }
}
