/** The world map's player lookup (GameMap.findById) under the name NetworkHandler uses. */
public final class FighterRegistry extends GameMap {
  private FighterRegistry() {
  }
}
