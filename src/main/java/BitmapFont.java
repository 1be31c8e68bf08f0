import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The font of the program (every font field of Display2 is one): text drawn with a MIDP Font in the
 * font's own colour, plus the text helpers the screens use (word wrap, splitting, replacing).
 * drawText's flags: 0 left, 1 right, 2 (and 3) centred at x, top at y; any other value is a MIDP anchor
 * (completed to a valid one: LEFT and TOP where it names no side).
 */
public final class BitmapFont implements TextRenderer {
  public final Font font;

  /** Colour of the text (0xRRGGBB), or -1 to draw in the colour set on the Graphics. */
  public int color;

  public BitmapFont(int style, int size, int color) {
    this(Font.getFont(Font.FACE_SYSTEM, style, size), color);
  }

  public BitmapFont(Font font, int color) {
    this.font = font;
    this.color = color;
  }

  public void drawText(Graphics g, String text, int x, int y, int flags) {
    if (text == null) {
      return;
    }
    int anchor;
    switch (flags) {
    case 0:
      anchor = Graphics.TOP | Graphics.LEFT;
      break;
    case 1:
      anchor = Graphics.TOP | Graphics.RIGHT;
      break;
    case 2:
    case 3:
      anchor = Graphics.TOP | Graphics.HCENTER;
      break;
    default:
      anchor = anchor(flags);
    }
    g.setFont(this.font);
    if (this.color >= 0) {
      g.setColor(this.color);
    }
    g.drawString(text, x, y, anchor);
  }

  /** A valid MIDP text anchor from flags: one horizontal part (LEFT if none), one vertical part (TOP if none). */
  private static int anchor(int flags) {
    int h = (flags & Graphics.HCENTER) != 0 ? Graphics.HCENTER : ((flags & Graphics.RIGHT) != 0 ? Graphics.RIGHT : Graphics.LEFT);
    int v = (flags & Graphics.BOTTOM) != 0 ? Graphics.BOTTOM : ((flags & Graphics.BASELINE) != 0 ? Graphics.BASELINE : Graphics.TOP);
    return h | v;
  }

  public int measureText(String text) {
    return text == null ? 0 : this.font.stringWidth(text);
  }

  public int getLineHeight() {
    return this.font.getHeight();
  }

  /** The text broken into lines no wider than width (at spaces where it can, and at every '\n'). */
  public String[] wrapText(String text, int width) {
    Vector lines = this.splitLines(text, width);
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  /** As wrapText, in a Vector of Strings. */
  public Vector splitLines(String text, int width) {
    Vector lines = new Vector();
    if (text == null) {
      return lines;
    }
    String[] paragraphs = this.splitText(text, "\n");
    for (int p = 0; p < paragraphs.length; p++) {
      String rest = paragraphs[p];
      while (this.font.stringWidth(rest) > width && rest.length() > 1) {
        int end = 1;
        while (end < rest.length() && this.font.substringWidth(rest, 0, end + 1) <= width) {
          end++;
        }
        int space = rest.lastIndexOf(' ', end);
        if (space > 0) {
          end = space;
        }
        lines.addElement(rest.substring(0, end));
        rest = rest.substring(end);
        if (rest.startsWith(" ")) {
          rest = rest.substring(1);
        }
      }
      lines.addElement(rest);
    }
    return lines;
  }

  /** The input with every occurrence of the text target (taken literally) replaced. */
  public String replaceText(String input, String target, String replacement) {
    if (input == null || target == null || target.length() == 0) {
      return input;
    }
    StringBuffer out = new StringBuffer();
    int from = 0;
    int at;
    while ((at = input.indexOf(target, from)) >= 0) {
      out.append(input.substring(from, at)).append(replacement);
      from = at + target.length();
    }
    return out.append(input.substring(from)).toString();
  }

  /** The parts of the input between the delimiters, empty parts (also a last one) included. */
  public String[] splitText(String input, String delimiter) {
    Vector parts = new Vector();
    int from = 0;
    int at;
    while ((at = input.indexOf(delimiter, from)) >= 0) {
      parts.addElement(input.substring(from, at));
      from = at + delimiter.length();
    }
    parts.addElement(input.substring(from));
    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }

  // the names the screens also call these by

  public void drawString(Graphics g, String text, int x, int y, int flags) {
    this.drawText(g, text, x, y, flags);
  }

  public int stringWidth(String text) {
    return this.measureText(text);
  }

  public int measure(String text) {
    return this.measureText(text);
  }

  public String[] split(String input, String delimiter) {
    return this.splitText(input, delimiter);
  }

  public int getHeight() {
    return this.getLineHeight();
  }
}
