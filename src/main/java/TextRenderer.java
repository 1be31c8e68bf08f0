/*
 * Text operations that screens call through Display2.textRenderer: drawing, measuring, wrapping,
 * splitting, replacing and line height. The last group repeats drawing, width, splitting and
 * height under other names.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public interface TextRenderer {
	void drawText(Graphics g, String text, int x, int y, int flags);

	int measureText(String text);

	String[] wrapText(String text, int width);
	
	Vector splitLines(String text, int width);
	
	String replaceText(String input, String regex, String replacement);

	String[] splitText(String input, String delimiter);
	
	int getLineHeight();

	// the same methods under the other names the screens call them by
	void drawString(Graphics g, String text, int x, int y, int flags);

	int stringWidth(String text);

	int measure(String text);

	String[] split(String input, String delimiter);

	int getHeight();
}
