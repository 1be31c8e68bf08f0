/** The list scroller of FriendListScreen (Display2.scrollView): a Scroller switched by enabled. */
public final class ScrollView extends Scroller {
  public boolean enabled = false;

  protected boolean isOn() {
    return this.enabled;
  }

  protected void setOn(boolean on) {
    this.enabled = on;
  }
}
