/** The world map's statics (GameMap) under the name the map's things use. */
public final class FighterHelper extends GameMap {
  private FighterHelper() {
  }
}
