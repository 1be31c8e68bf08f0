import javax.microedition.lcdui.Graphics;

/**
 * A box the painter draws (UiRenderer.drawCard): MessageDialog's input box under its text, an army card
 * that MarchAction sends by id. It has a position and size, an id, a text with a cursor position, and
 * flags: interactive (it takes input), active (it is shown). An interactive, active box holding text is
 * done: its result is the item that confirms it.
 */
public final class Card {
  public int x;

  public int y;

  public int width;

  public int height = 20;

  public int id;

  public boolean interactive = true;

  private boolean active;

  private String text = "";

  private int cursor;

  private boolean focused;

  /** Frames since the box was made (the cursor blinks with it). */
  private int ticks;

  private MenuItem result;

  public Card() {
  }

  public Card(int id) {
    this.id = id;
  }

  public int getId() {
    return this.id;
  }

  public String getText() {
    return this.text;
  }

  public void setText(String text) {
    this.text = text == null ? "" : text;
    this.cursor = this.text.length();
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /** Focus on the text at this cursor position (a negative position takes the focus away). */
  public void setFocus(int cursor) {
    this.focused = cursor >= 0;
    this.setCursor(cursor);
  }

  public void setCursor(int cursor) {
    this.cursor = cursor < 0 ? 0 : (cursor > this.text.length() ? this.text.length() : cursor);
  }

  public int getCursor() {
    return this.cursor;
  }

  public boolean isFocused() {
    return this.focused && this.interactive && (this.ticks / 5 & 1) == 0;
  }

  public void update() {
    this.ticks++;
  }

  public boolean isDone() {
    return this.interactive && this.active && this.text.length() > 0;
  }

  /** The item that confirms the box's text (its label is OK, its argument the box's id). */
  public MenuItem getResult() {
    if (this.result == null) {
      this.result = new MenuItem(Strings.okLabel, 0, this.id);
    }
    return this.result;
  }

  public void paint(Graphics g) {
    if (this.active && this.interactive) {
      Display2.painter.drawCard(g, this.x, this.y, this.width, this.height, this, this.isFocused());
    }
  }
}
