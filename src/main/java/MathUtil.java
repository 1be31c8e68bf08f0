import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Integer math of the game: angles in degrees (0..359, y axis pointing up), sine and cosine as fixed-point
 * values scaled by 1024 (callers shift the product right by 10), distances, random numbers, and images
 * made from PNG bytes. CLDC 1.1 has no atan, so angle() searches a tangent table.
 */
public final class MathUtil {
  /** The random source (callers also use it directly: MathUtil.random.nextInt(n)). */
  public static final Random random = new Random();

  /** sin of 0..90 degrees, scaled by 1024. */
  private static int[] sinTable;

  /** tan of 0..45 degrees, scaled by 1024. */
  private static int[] tanTable;

  private MathUtil() {
  }

  /** Builds the tables and seeds the random source; the lookups call it themselves when needed. */
  public static void init() {
    if (sinTable != null) {
      return;
    }
    int[] sin = new int[91];
    for (int i = 0; i <= 90; i++) {
      sin[i] = (int) (Math.sin(Math.toRadians(i)) * 1024.0 + 0.5);
    }
    int[] tan = new int[46];
    for (int i = 0; i <= 45; i++) {
      tan[i] = (int) (Math.tan(Math.toRadians(i)) * 1024.0 + 0.5);
    }
    tanTable = tan;
    sinTable = sin;
    random.setSeed(System.currentTimeMillis());
  }

  public static int abs(int value) {
    return value < 0 ? -value : value;
  }

  /** The angle wrapped into 0..359. */
  public static int normalizeAngle(int angle) {
    angle %= 360;
    return angle < 0 ? angle + 360 : angle;
  }

  /** sin(angle degrees) * 1024. */
  public static int sin(int angle) {
    init();
    angle = normalizeAngle(angle);
    if (angle <= 90) {
      return sinTable[angle];
    }
    if (angle <= 180) {
      return sinTable[180 - angle];
    }
    if (angle <= 270) {
      return -sinTable[angle - 180];
    }
    return -sinTable[360 - angle];
  }

  /** cos(angle degrees) * 1024. */
  public static int cos(int angle) {
    return sin(angle + 90);
  }

  /** Direction of the vector (dx, dy) in degrees 0..359, 0 along +x, 90 along +y (callers pass -screenDy). */
  public static int angle(int dx, int dy) {
    init();
    if (dx == 0 && dy == 0) {
      return 0;
    }
    int ax = abs(dx);
    int ay = abs(dy);
    int base;
    if (ay <= ax) {
      base = atanTable(ay, ax);
    } else {
      base = 90 - atanTable(ax, ay);
    }
    if (dx >= 0) {
      return dy >= 0 ? base : normalizeAngle(360 - base);
    }
    return dy >= 0 ? 180 - base : 180 + base;
  }

  /** Degrees 0..45 whose tangent is nearest to num / den (0 <= num <= den, den > 0). */
  private static int atanTable(int num, int den) {
    int t = (int) (((long) num << 10) / den);
    int best = 0;
    for (int i = 1; i <= 45; i++) {
      if (abs(tanTable[i] - t) < abs(tanTable[best] - t)) {
        best = i;
      }
    }
    return best;
  }

  /** Distance between two points, rounded down. */
  public static int distance(int x1, int y1, int x2, int y2) {
    long dx = x2 - x1;
    long dy = y2 - y1;
    return (int) Math.sqrt((double) (dx * dx + dy * dy));
  }

  /** 0 .. n-1 (0 when n <= 0). */
  public static int random(int n) {
    return n <= 0 ? 0 : (random.nextInt() & 0x7fffffff) % n;
  }

  /** 0 .. n-1 (0 when n <= 0). */
  public static int randomInt(int n) {
    return random(n);
  }

  /** min .. max, both included. */
  public static int randomRange(int min, int max) {
    return max < min ? min : min + random(max - min + 1);
  }

  /** min .. max, both included. */
  public static int randomBetween(int min, int max) {
    return randomRange(min, max);
  }

  /** Per-frame step for moving (x, y) to (targetX, targetY) in about four frames (at least 1). */
  public static int stepBounds(int x, int y, int targetX, int targetY) {
    int step = Math.max(abs(targetX - x), abs(targetY - y)) / 4;
    return step < 1 ? 1 : step;
  }

  /** An image made from PNG bytes (a blank 1x1 image when the bytes are no image). */
  public static Image createImage(byte[] data) {
    try {
      return Image.createImage(data, 0, data.length);
    } catch (RuntimeException e) {
      return Image.createImage(1, 1);
    }
  }
}
