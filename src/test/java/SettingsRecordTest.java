import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The settings record: the defaults with no store, and what saveSettings writes loadSettings reads. */
public class SettingsRecordTest
{
  @Test
  public void defaultsWithNoStoreAndTheSavedRecordReadsBack() throws Exception
  {
    GameRun.start();
    // Main read the settings before any were saved
    assertTrue(GameCanvas.soundOn);
    assertEquals(60, GameCanvas.musicVolume);
    assertEquals(30, GameCanvas.soundVolume);

    GameCanvas.soundOn = false;
    GameCanvas.musicVolume = 7;
    GameCanvas.soundVolume = 9;
    // a second save replaces the store, so the one record keeps ID 1
    GameCanvas.saveSettings();
    GameCanvas.saveSettings();
    RecordStore store = RecordStore.openRecordStore("Settings", false);
    assertEquals(1, store.getNumRecords());
    // a boolean and two ints
    assertEquals(9, store.getRecord(1).length);
    store.closeRecordStore();

    GameCanvas.soundOn = true;
    GameCanvas.musicVolume = 0;
    GameCanvas.soundVolume = 0;
    GameCanvas.loadSettings();
    assertFalse(GameCanvas.soundOn);
    assertEquals(7, GameCanvas.musicVolume);
    assertEquals(9, GameCanvas.soundVolume);
  }
}
