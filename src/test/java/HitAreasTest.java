/*
 * Sets the cursor position directly, without keys, and checks each hit test just inside and just
 * outside an edge of the target, the back button, the play button and the rewind button.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The cursor's hit areas: the target, the back button and the two play buttons, at their edges. */
public class HitAreasTest
{
  private static GameCanvas canvas;

  private static void at(int x, int y)
  {
    GameCanvas.setCursorX(canvas, x);
    GameCanvas.setCursorY(canvas, y);
  }

  @Test
  public void hitAreasEndAtTheirEdges()
  {
    canvas = GameRun.start();

    at(157, 179);
    assertTrue(GameCanvas.isCursorNearCenterOf(canvas));
    at(143, 194);
    assertFalse(GameCanvas.isCursorNearCenterOf(canvas));

    at(1, 185);
    assertTrue(GameCanvas.isBackButtonHitOf(canvas));
    // y 211 lies below the 208-row canvas yet still counts as a hit.
    at(21, 211);
    assertTrue(GameCanvas.isBackButtonHitOf(canvas));
    at(0, 185);
    assertFalse(GameCanvas.isBackButtonHitOf(canvas));

    at(34, 159);
    assertTrue(GameCanvas.isPlayButtonHitOf(canvas));
    at(35, 150);
    assertFalse(GameCanvas.isPlayButtonHitOf(canvas));
    at(22, 160);
    assertFalse(GameCanvas.isPlayButtonHitOf(canvas));

    // x 61 hits the rewind button and 62 does not, so 61 is its rightmost column.
    at(61, 149);
    assertTrue(GameCanvas.isRewindButtonHitOf(canvas));
    at(62, 149);
    assertFalse(GameCanvas.isRewindButtonHitOf(canvas));
  }
}
