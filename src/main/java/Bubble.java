/**
 * A small mutable point: x, y and a size or phase (the rope's and the bat's bubbles, path points,
 * movement targets). A match-three tile that arrives from the server (cellIndex, tileType) uses it too.
 */
public final class Bubble {
  public int x;

  public int y;

  public int size;

  public int cellIndex;

  public byte tileType;

  public Bubble() {
  }

  public Bubble(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public Bubble(int x, int y, int size) {
    this.x = x;
    this.y = y;
    this.size = size;
  }
}
