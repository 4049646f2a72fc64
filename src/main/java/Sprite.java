/** A pixel array of width x height (the last two arguments); the first three are not used. */
public final class Sprite
{
  public int[] pixels;

  public Sprite(int x, int y, int frame, int width, int height)
  {
    pixels = new int[width * height];
  }
}
