/**
 * A body-part definition of the registry (AnimationRegistry.find(bodyId, kind)): for each frame of the
 * part, the sprite frame drawn and its offset (Rope anchors the line to frames 3 and 14).
 */
public final class ArmyDetail extends Army {
  public short[] frameIds;

  public short[] offsetX;

  public short[] offsetY;
}
