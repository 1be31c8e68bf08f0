import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world map: its tiles (24 map pixels square, row-major), the players standing on it (the
 * lookup the server's frames use: findFighter / getFighter / findById), its effect layers and the
 * shared images the map's things draw with. FighterHelper and FighterRegistry are this class under
 * the names their callers use.
 * Tiles: 80 ground, 100/16/13 water (fishing spots), 5 tree and 7 rock (blocked).
 */
public class GameMap {
  public static final int TILE = 24;
  public static final int GROUND = 80;
  public static final int WATER = 100;

  public static int mapWidth;
  public static int mapHeight;
  /** The map's width in tiles as the fishing screen names it (set with mapWidth, the map is fixed once loaded). */
  public static int columns;
  public static int[] tiles = new int[0];
  /** Colour scheme of the map (index into Rope.colors). */
  public static int colorIndex;
  /** The colour scheme as the fishing line names it (set with colorIndex). */
  public static int theme;

  /** The players on the map (Fighter), the local player included. */
  public static Vector fighters = new Vector();

  /** Effects: layer 0 follows a fighter, 1 over the players, 2 under them, 3 over everything. */
  public static Vector effectLayer0 = new Vector();
  public static Vector effectLayer1 = new Vector();
  public static Vector effectLayer2 = new Vector();
  public static Vector effectLayer3 = new Vector();

  public static Image shadow;
  public static SpriteSheet iconSheet;

  GameMap() {
  }

  /** Builds the map: ground with a border of trees, a lake on the right, a few rocks. */
  public static void load(int width, int height, int theme) {
    mapWidth = columns = width;
    mapHeight = height;
    colorIndex = GameMap.theme = theme;
    tiles = new int[width * height];
    for(int row = 0; row < height; ++row) {
      for(int col = 0; col < width; ++col) {
        int tile = GROUND;
        if(row == 0 || col == 0 || col == width - 1) {
          tile = 5;
        } else if(col >= width - 7 && row >= 3 && row < height - 2) {
          tile = col == width - 7 ? 16 : (row == 3 || row == height - 3 ? 13 : WATER);
        } else if(row == height - 1) {
          tile = 7;
        } else if((row * 7 + col * 13) % 37 == 0) {
          tile = 7;
        }
        tiles[row * width + col] = tile;
      }
    }
    if(shadow == null) {
      shadow = createShadow(20 * ItemScreen.scale, 8 * ItemScreen.scale);
    }
    if(iconSheet == null) {
      iconSheet = new SpriteSheet(createIcons(16 * ItemScreen.scale, 32), 16 * ItemScreen.scale, 16 * ItemScreen.scale);
    }
  }

  /** Index of the tile under map point (x, y). */
  public static int cellIndex(int x, int y) {
    int col = x / TILE;
    int row = y / TILE;
    if(col < 0) {
      col = 0;
    }
    if(row < 0) {
      row = 0;
    }
    if(col >= mapWidth) {
      col = mapWidth - 1;
    }
    if(row >= mapHeight) {
      row = mapHeight - 1;
    }
    return row * mapWidth + col;
  }

  /** The tile under map point (x, y); -1 outside the map. */
  public static int getTile(int x, int y) {
    if(x < 0 || y < 0 || x >= mapWidth * TILE || y >= mapHeight * TILE) {
      return -1;
    }
    return tiles[(y / TILE) * mapWidth + x / TILE];
  }

  public static boolean isWater(int tile) {
    return tile == WATER || tile == 16 || tile == 13;
  }

  /** True where nothing may walk: outside the map, water, trees and rocks. */
  public static boolean isBlocked(int x, int y) {
    int tile = getTile(x, y);
    return tile == -1 || tile == 5 || tile == 7 || isWater(tile);
  }

  public static boolean isValidPosition(int x, int y) {
    return !isBlocked(x, y);
  }

  public static Fighter findFighter(int id) {
    synchronized(fighters) {
      for(int i = fighters.size() - 1; i >= 0; --i) {
        Fighter fighter = (Fighter)fighters.elementAt(i);
        if(fighter.id == id) {
          return fighter;
        }
      }
    }
    return null;
  }

  /** The elements of a list of the map as they are now (the server's frames change the lists on another thread). */
  public static Object[] snapshot(Vector list) {
    synchronized(list) {
      Object[] items = new Object[list.size()];
      list.copyInto(items);
      return items;
    }
  }

  public static Fighter getFighter(int id) {
    return findFighter(id);
  }

  public static Fighter findById(int id) {
    return findFighter(id);
  }

  /** Puts a player on the map, replacing one of the same id. */
  public static void addFighter(Fighter fighter) {
    synchronized(fighters) {
      Fighter old = findFighter(fighter.id);
      if(old != null) {
        fighters.removeElement(old);
      }
      fighters.addElement(fighter);
    }
  }

  public static Fighter removeFighter(int id) {
    synchronized(fighters) {
      Fighter old = findFighter(id);
      if(old != null) {
        fighters.removeElement(old);
      }
      return old;
    }
  }

  /** Draws the tiles that lie in the map rectangle (x, y, w, h) (map pixels times scale). */
  public static void paintTiles(Graphics g, int x, int y, int w, int h) {
    int size = TILE * ItemScreen.scale;
    int col0 = x / size;
    int row0 = y / size;
    int col1 = (x + w) / size;
    int row1 = (y + h) / size;
    if(col0 < 0) {
      col0 = 0;
    }
    if(row0 < 0) {
      row0 = 0;
    }
    for(int row = row0; row <= row1 && row < mapHeight; ++row) {
      for(int col = col0; col <= col1 && col < mapWidth; ++col) {
        int tile = tiles[row * mapWidth + col];
        int px = col * size;
        int py = row * size;
        switch(tile) {
        case WATER:
        case 16:
        case 13:
          g.setColor(colorIndex == 0 ? 0x2D7FC4 : 0x1F6A8A);
          g.fillRect(px, py, size, size);
          g.setColor(Rope.colors[colorIndex]);
          int wave = (Display2.tick / 4 + col + row) % 4;
          g.drawLine(px + 4 + wave, py + size / 2, px + size / 2 + wave, py + size / 2);
          if(tile == 16) {
            g.setColor(0xC8B27A);
            g.fillRect(px, py, size / 4, size);
          }
          break;
        case 5:
          g.setColor(0x3C8A3C);
          g.fillRect(px, py, size, size);
          g.setColor(0x1E5A1E);
          g.fillArc(px + 2, py + 2, size - 4, size - 4, 0, 360);
          break;
        case 7:
          g.setColor(0x4CA24C);
          g.fillRect(px, py, size, size);
          g.setColor(0x8A8A8A);
          g.fillRoundRect(px + 3, py + 5, size - 6, size - 9, 6, 6);
          break;
        default:
          g.setColor(((row + col) & 1) == 0 ? 0x4CA24C : 0x52AA52);
          g.fillRect(px, py, size, size);
        }
      }
    }
  }

  private static Image createShadow(int w, int h) {
    int[] argb = new int[w * h];
    for(int j = 0; j < h; ++j) {
      for(int i = 0; i < w; ++i) {
        int dx = (2 * i - w + 1) * h;
        int dy = (2 * j - h + 1) * w;
        if(dx * dx + dy * dy <= w * w * h * h) {
          argb[j * w + i] = 0x60000000;
        }
      }
    }
    return Image.createRGBImage(argb, w, h, true);
  }

  private static Image createIcons(int size, int count) {
    Image image = Image.createImage(size, size * count);
    Graphics g = image.getGraphics();
    for(int i = 0; i < count; ++i) {
      g.setColor(0x404040 + (i * 0x3A2B1C & 0xBFBFBF));
      g.fillRoundRect(1, i * size + 1, size - 2, size - 2, 4, 4);
    }
    return image;
  }
}
