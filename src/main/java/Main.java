/*
 * Runs the game once per process: startApp reads the settings, shows a new GameCanvas and only
 * then starts its loading, and destroyApp saves the settings before ending.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: reads the settings and shows the game canvas
 */
public final class Main extends MIDlet
{
  public static Main currentMidlet = null;

  protected void startApp()
  {
    // Any later startApp call, as after a pause, changes nothing.
    if (currentMidlet != null)
      return;
    currentMidlet = this;
    GameCanvas.loadSettings();
    GameCanvas canvas = new GameCanvas();
    Display.getDisplay(this).setCurrent(canvas);
    canvas.startLoading();
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
    GameCanvas.saveSettings();
    notifyDestroyed();
  }
}
