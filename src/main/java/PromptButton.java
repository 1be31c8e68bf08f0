/*
 * A menu item that draws an entry's icon centred in an iconSize square. While the visible menu has
 * it focused, it fills the info panel with the entry's name and amount.
 */
import javax.microedition.lcdui.Graphics;

final class PromptButton
  extends MenuItem
{
  private int triggerTick, offset;
  private ItemEntry entry;
  
  public PromptButton(String name, MenuHandler action, int t, ItemEntry e, int offset) {
    super(name, action);
    triggerTick = t;
    entry = e;
    this.offset = offset;
  }
  
  public final void update()
  {
    // Focus matches when focusedIndex minus offset equals triggerTick. The info is cleared first
    // so only this entry's two lines show, and the amount suffix depends on whether kind is 0.
    if ((Menu.visible) && (Menu.focusedIndex - offset == triggerTick)) {
      Menu.clearInfo();
      Menu.addInfo(new StringBuffer().append(Strings.nameLabel).append(entry.name).toString());
      Menu.addInfo(new StringBuffer().append(Strings.amountLabel).append(entry.amount).append(entry.kind == 0 ? Strings.typeZeroSuffix : Strings.typeOtherSuffix).toString());
    }
  }
  
  public final void draw(Graphics g, int x, int y) {
    AnimationRegistry.drawIcon(g, entry.iconId, x + Menu.iconSize / 2, y + Menu.iconSize / 2, Graphics.HCENTER | Graphics.VCENTER);
  }
}
