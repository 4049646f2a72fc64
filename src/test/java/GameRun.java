import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as the phone does, through Main in MicroEmulator running headless in this JVM,
 * and presses keys on its canvas.
 */
final class GameRun
{
  static GameCanvas canvas;

  /** The emulator's record store: memory, or file under user.home. */
  static String rms = "memory";

  /** Starts Main and waits for its canvas. */
  static GameCanvas start()
  {
    // GameCanvas.sleepMillis prints in a busy loop
    System.setOut(new PrintStream(new OutputStream() {
      public void write(int b) {}
    }));
    Main.currentMidlet = null;
    Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "Main"});
    await("the game canvas", () -> Main.currentMidlet != null
      && Display.getDisplay(Main.currentMidlet).getCurrent() instanceof GameCanvas);
    canvas = (GameCanvas) Display.getDisplay(Main.currentMidlet).getCurrent();
    return canvas;
  }

  /** Waits up to 15 s for the condition. */
  static void await(String what, BooleanSupplier condition)
  {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        fail("timed out waiting for " + what);
      sleep(2);
    }
  }

  static void sleep(long millis)
  {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException ex) {
      throw new RuntimeException(ex);
    }
  }

  static int state()
  {
    return GameCanvas.getCurrentState();
  }

  static int key(int gameAction)
  {
    return canvas.getKeyCode(gameAction);
  }

  /** Presses and releases a key, as a short press on the phone. */
  static void press(int keyCode)
  {
    canvas.keyPressed(keyCode);
    sleep(60);
    canvas.keyReleased(keyCode);
    sleep(60);
  }

  /** Waits until a menu or screen takes keys again: no band animation and no scrolling. */
  static void settle()
  {
    await("the animation to end", () -> !GameCanvas.animating
      && GameCanvas.getTargetIndex(canvas) == GameCanvas.getSelectedIndex(canvas)
      && GameCanvas.getScrollOffset(canvas) == 0);
    sleep(100);
  }

  /** Presses keys at the loading screen until the sound menu opens. */
  static void toSoundMenu()
  {
    start();
    await("the press prompt", () -> GameCanvas.getLoadProgress(canvas) == 100);
    long end = System.currentTimeMillis() + 15000;
    while (state() != 3 && System.currentTimeMillis() < end)
      press(key(Canvas.FIRE));
    settle();
  }

  /** Chooses music on or off in the sound menu and waits for the info screen. */
  static void toInfoScreen(boolean music)
  {
    toSoundMenu();
    while (GameCanvas.getSelectedIndex(canvas) != (music ? 1 : 0))
      press(key(music ? Canvas.RIGHT : Canvas.LEFT));
    press(key(Canvas.FIRE));
    await("the info screen", () -> state() == 11);
    settle();
  }

  /** Moves the cursor with the arrow keys to within a few pixels of x, y. */
  static void moveCursor(int x, int y)
  {
    steer(Canvas.RIGHT, Canvas.LEFT, () -> GameCanvas.getCursorX(canvas) - x);
    steer(Canvas.DOWN, Canvas.UP, () -> GameCanvas.getCursorY(canvas) - y);
  }

  /** Holds forward or back until the offset from the target is about 0. */
  private static void steer(int forward, int back, IntSupplier offset)
  {
    int start = offset.getAsInt();
    if (Math.abs(start) <= 2)
      return;
    int code = key(start < 0 ? forward : back);
    canvas.keyPressed(code);
    await("the cursor", () -> start < 0 ? offset.getAsInt() >= -2 : offset.getAsInt() <= 2);
    canvas.keyReleased(code);
    sleep(60);
    assertTrue("cursor stopped near its target", Math.abs(offset.getAsInt()) <= 6);
  }

  /** Presses FIRE on the cursor screens and holds it until the cursor loop has taken it. */
  static void fire()
  {
    fire("the cursor loop to take FIRE", () -> GameCanvas.getLastKey(canvas) == 0);
  }

  /** Presses FIRE on the cursor screens and holds it until what it does has happened. */
  static void fire(String what, BooleanSupplier done)
  {
    int code = key(Canvas.FIRE);
    canvas.keyPressed(code);
    await(what, done);
    canvas.keyReleased(code);
    sleep(60);
  }

  /** From the info screen: FIRE on the target opens the game screen. */
  static void toGameScreen(boolean music)
  {
    toInfoScreen(music);
    moveCursor(143, 179);
    fire("the game screen", () -> state() == 12);
  }

  /** FIRE on the back button opens the pause menu. */
  static void toPauseMenu()
  {
    moveCursor(8, 195);
    fire("the pause menu", () -> state() == 3 && GameCanvas.getMenuMode(canvas) == 2);
    settle();
  }

  /** Scrolls the menu with RIGHT until the item is selected. */
  static void menuTo(int item)
  {
    while (GameCanvas.getSelectedIndex(canvas) != item) {
      press(key(Canvas.RIGHT));
      settle();
    }
  }

  /** The colour at x, y of the canvas painted into an image. */
  static int pixel(int x, int y)
  {
    Image image = Image.createImage(176, 208);
    canvas.paint(image.getGraphics());
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  /** A private field of the canvas (or a static one) that no accessor serves. */
  static Object field(String name)
  {
    try {
      Field field = GameCanvas.class.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(canvas);
    } catch (ReflectiveOperationException ex) {
      throw new RuntimeException(ex);
    }
  }

  /** True once the MIDlet has ended. */
  static boolean ended()
  {
    return MIDletBridge.getMIDletContext(Main.currentMidlet) == null;
  }
}
