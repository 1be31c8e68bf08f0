/*
 * Modal message overlay. setup sizes the box to the text and wraps it into lines, then show or
 * showWithAction attaches the OK soft key. Storing itself in Display2.dialog makes it the active
 * dialog until command 120 clears that field. Each frame, handleInput updates the embedded Card
 * and copies its result to the right soft key once it is done. paint draws the HUD, the filled
 * box, the centred lines, an optional icon and the card.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Generic message popup / alert overlay widget.
 * Displays text with optional icon and OK button menu item.
 */
public final class MessageDialog extends ItemScreen {
    private String[] lines;
    private Card box = new Card();
    private Action onClose;
    private Image icon;
    private int dialogWidth;
    private int dialogHeight;

    public MessageDialog() {
        box.interactive = false;
    }

    public final void onCommand(int command, int argument) {
        switch (command) {
            // Clearing Display2.dialog is what closes the overlay; all other commands go to the
            // current key handler.
            case 120: // close
                Display2.dialog = null;
                break;

            default:
                Display2.keyHandler.onCommand(command, argument);
                break;
        }
    }

    public final void setIcon(Image image) {
        icon = image;
        // The icon's height is added to the box height. setIcon must therefore follow setup, which
        // clears the icon and resets the height.
        dialogHeight += image.getHeight();
        layout();
    }

    public final String getText() {
        return box.getText();
    }

    public final void layout() {
        box.x = Display2.centerX - box.width / 2;
        // This simplifies to bars[0].top - 5 - box.height - 8. The card's bottom thus sits 8
        // pixels above the dialog box's bottom edge, which paint puts 5 pixels above the first
        // bar.
        box.y = Display2.height - (Display2.height - Display2.bars[0].top + 5) - box.height - 8;
    }

    public final void show(String text, int command, int cursor) {
        setup(text, cursor);
        middleItem = new MenuItem(Strings.okLabel, command);
        Display2.dialog = this;
        box.setActive(true);
    }

    private void setup(String text, int cursor) {
        icon = null;
        dialogWidth = Display2.width - 40;
        dialogHeight = 70 * ItemScreen.scale;

        // Width shrinks to the text width plus 20 padding but never below half the screen. E.g. on
        // a 240-pixel screen, 60-pixel text gives 80, which is raised to 120.
        if (Display2.font.stringWidth(text) + 20 < dialogWidth) {
            dialogWidth = Display2.font.stringWidth(text) + 20;
        }
        if (dialogWidth < Display2.width / 2) {
            dialogWidth = Display2.width / 2;
        }

        lines = Display2.font.wrapText(text, dialogWidth - 20);
        // A fresh Card replaces the previous one on every setup, so the card's text, focus and
        // result start anew.
        box = new Card();
        box.interactive = false;
        box.width = dialogWidth - 10;
        layout();
        box.setText("");
        box.setFocus(cursor);
        leftItem = new MenuItem(Strings.closeLabel, 120);
        Display2.dialog = this;
    }

    public final void showWithAction(String text, Action action, int cursor) {
        setup(text, cursor);
        onClose = action;
        middleItem = new MenuItem(Strings.okLabel, onClose);
        Display2.dialog = this;
    }

    public final void paint(Graphics g) {
        Display2.drawHud(g);
        Display2.painter.fillBox(g, Display2.centerX - dialogWidth / 2,
                Display2.height - dialogHeight - (Display2.height - Display2.bars[0].top + 5),
                dialogWidth, dialogHeight, 0);

        // Starts inside the box above the card and lifts by half the lines' total height, so the
        // text block is centred in that space.
        int yPos = Display2.height - dialogHeight - (Display2.height - Display2.bars[0].top + 5)
                + (dialogHeight - box.height - 8) / 2
                - (lines.length >> 1) * ItemScreen.mainFontHeight
                - ItemScreen.mainFontHeight / 2;

        if (icon != null) {
            g.drawImage(icon, Display2.centerX,
                    box.y - icon.getHeight() / 2 - 5 * ItemScreen.scale, 3);
            yPos -= icon.getHeight() / 2;
        }

        for (int i = 0; i < lines.length; i++) {
            Display2.font.drawText(g, lines[i], Display2.centerX, yPos, 2);
            yPos += ItemScreen.mainFontHeight;
        }

        box.paint(g);

        if (InputState.active) {
            Display2.drawHud(g);
            Display2.painter.drawSoftKeyBackground(g);
            Display2.painter.paintSoftKeys(g, leftItem, middleItem, rightItem);
        } else {
            super.paint(g);
        }
    }

    public final void setCursor(int cursor) {
        this.box.setCursor(cursor);
    }

    public final void handleInput() {
        box.update();

        // Once the card reports done, its result becomes the right soft key item.
        if (box.isDone()) {
            rightItem = box.getResult();
        }

        if (InputState.active && Display2.state != 0) {
            Display2.painter.updateSoftKeys(leftItem, middleItem, rightItem);
        } else {
            super.handleInput();
        }
    }
}
