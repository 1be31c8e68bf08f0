/**
 * The tab screen of MenuScreen.openStore: the item panel itself (Menu.getInstance() is this object),
 * under the name and with the call (setTabs) the main menu uses.
 */
public final class TabScreen extends Menu {
  public static TabScreen getInstance() {
    return (TabScreen)Menu.getInstance();
  }

  public final void setTabs(String[] titles, java.util.Vector[] tabs, java.util.Vector entries) {
    this.setContent(titles, tabs, entries);
  }
}
