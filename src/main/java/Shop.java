/** A shop whose panel can be rebuilt (OwnerFinishRunner); MapConfig is the shop. */
public abstract class Shop {
  /** Rebuilds the shop's panel after a change. */
  public static void refresh(Shop owner) {
    MapConfig.refresh((MapConfig)owner);
  }
}
