import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the brand logo, then the logo picture with the blinking press prompt. */
public class StartAndLoadingTest
{
  @Test
  public void showsBrandLogoThenLogoPictureWithBlinkingPrompt()
  {
    GameRun.start();
    GameRun.await("the brand logo", () -> GameRun.pixel(88, 104) == 0x202060);
    assertEquals(0xFFFFFF, GameRun.pixel(2, 2));
    GameRun.await("the logo picture", () -> GameRun.pixel(2, 2) == 0x3060A0);
    assertEquals(100, GameCanvas.getLoadProgress(GameRun.canvas));
    GameRun.await("the prompt shown", () -> GameCanvas.pressPromptVisible);
    GameRun.await("the prompt hidden", () -> !GameCanvas.pressPromptVisible);
    GameRun.await("the prompt shown again", () -> GameCanvas.pressPromptVisible);
    assertEquals(1, GameRun.state());
  }
}
