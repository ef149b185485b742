/*
 * Holds a rectangle as public x, y, width and height fields, all zero until set; reset sets them
 * back to zero.
 */
package unnamed;

public class Bounds {
  public int x = 0;
  public int y = 0;
  public int width = 0;
  public int height = 0;

  public void reset() {
    this.x = 0;
    this.y = 0;
    this.width = 0;
    this.height = 0;
  }
}
