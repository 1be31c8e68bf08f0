/** The map view (Renderer) under the name the lobby handler uses. */
public final class MapView extends Renderer {
  private MapView() {
  }
}
