import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;

/** The brand logo, then the logo picture with the blinking press prompt. */
public class StartAndLoadingTest
{
  @Test
  public void showsBrandLogoThenLogoPictureWithBlinkingPrompt() throws IOException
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

    // the language files are closed once they have been read
    GameRun.canvas.loadLanguage();
    assertEquals(0, openFiles(".txt.JUTF"));
  }

  /** How many files this process holds open whose names end with the suffix. */
  private static long openFiles(String suffix) throws IOException
  {
    try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
      return fds.filter(fd -> {
        try {
          return Files.readSymbolicLink(fd).toString().endsWith(suffix);
        } catch (IOException ex) {
          return false;
        }
      }).count();
    }
  }
}
