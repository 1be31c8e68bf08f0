/*
 * Lays out marked-up text (text blocks, image specs, and font and alignment markers) as positioned
 * lines and images, then scrolls and paints them inside a framed dialog. load parses the markup
 * and sends text through layoutParagraphs, layoutLines and addWrappedLines, which wrap it and
 * append labels at a growing lineY, while image specs become placements; it then shrinks the
 * dialog to fit its content and derives maxScroll. Each frame, handleInput turns keys, drags and
 * flings into static scroll state, which paint reads to translate and cull what it draws. One
 * instance is kept through getInstance and dropped again by command 0.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScreen extends GameScreen {
  /**
   * Singleton slot; onCommand 0 sets it back to null, so the next getInstance builds a fresh
   * screen.
   */
  public static TextScreen instance;
  private int left;
  private int indent;
  private int top;
  private int width;
  private int height;
  private Vector lines = new Vector();
  private Vector images = new Vector();
  private Hashtable imageTable;
  private String text = "";
  private String markup = "";
  /**
   * Layout cursor. addWrappedLines adds lineHeight to lineY before placing each label, so with
   * load's start value of -10 the first line sits at lineHeight - 10.
   */
  private int lineX = 5;
  private int lineY = 5;
  private int titleWidth = 30;
  private byte mode;
  /**
   * Scroll state is static, so every instance shares it; load resets the target and the position
   * to 0.
   */
  private static int scrollTarget;
  private static int scrollPos;
  private static int scrollVelocity;
  private static int scrollStep;
  private static int maxScroll;
  private static int kick;
  private static int lineHeight = 14;
  private long fpsTimer;
  private int maxLineWidth = 0;
  private int dragStartScroll = 0;
  private boolean dragging = false;
  private int flingSpeed;
  /**
   * Counts handleInput calls since load and serves as the time base for measuring fling speed.
   */
  private int frameCount;
  private int dragStartTick;
  private int dragStartY;

  public static TextScreen getInstance() {
    if (instance == null) return instance = new TextScreen();
    return instance;
  }

  /**
   * Command 1 belongs to the OK item, which exists only when mode is not -1, and passes mode on;
   * command 0 belongs to the back item and empties both lists and the image table before closing
   * the dialog.
   */
  public final void onCommand(int key, int data) {
    switch(key) {
      case 1:
      MenuController.getInstance().onSelect(this.mode);
      break;

      case 0:
      System.out.println("aaaaaaaaaaaaaaaaaaaaaa");
      this.lines.removeAllElements();
      this.images.removeAllElements();
      this.imageTable.clear();
      Display2.activeDialog = null;
      Display2.closeDialog();
      instance = null;
    }

  }

  /**
   * The static lineHeight is replaced here by the small font height, so every later layout uses
   * that value instead of the default 14.
   */
  public TextScreen() {
    this.updateLayout();
    this.rightItem = new MenuItem(Texts.back, 0);
    lineHeight = Config.smallFontHeight;
  }

  private void updateLayout() {
    this.width = Display2.screenWidth - 20;
    this.height = Display2.screenHeight - Display2.softKeyBarHeight - 20;
  }

  /**
   * load only ever shrinks width and height, so updateLayout must restore the screen-derived size
   * before the saved arguments are laid out again.
   */
  public final void refresh() {
    this.updateLayout();
    this.load(this.imageTable, this.text, this.markup, this.mode);
  }

  /**
   * 'Ę' switches to the alternate font up to the next newline. For example, "abĘcd\nef" lays out
   * "ab" plain, "cd" with prefix "Ę", then "ef" plain.
   */
  private void layoutParagraphs(String input) {
    int idx;
    while((idx = input.indexOf("Ę")) != -1) {
      this.layoutLines(input.substring(0, idx), "");
      String rest = input.substring(idx + 1);
      int lineEnd = rest.indexOf("\n");
      if(lineEnd == -1) {
        this.layoutLines(rest, "Ę");
        return;
      }

      this.layoutLines(rest.substring(0, lineEnd), "Ę");
      input = rest.substring(lineEnd + 1);
    }

    this.layoutLines(input, "");
  }

  /**
   * 'ę' followed by one digit sets the alignment for the text up to the next newline. For example,
   * "xę2yz\nw" gives "x" with 0, "yz" with 2, and "w" with 0.
   */
  private void layoutLines(String input, String prefix) {
    while(!input.equals("")) {
      int idx;
      if((idx = input.indexOf("ę")) != -1) {
        String head;
        if(!(head = input.substring(0, idx)).equals("")) {
          this.addWrappedLines(head, prefix, 0);
        }

        // the digit after the marker selects the alignment of the following text
        int align = Integer.parseInt(input.substring(idx + 1, idx + 2));
        String tail;
        int nl;
        if((nl = (tail = input.substring(idx + 2, input.length())).indexOf("\n")) != -1) {
          this.addWrappedLines(tail.substring(0, nl), prefix, align);
          input = tail.substring(nl + 1);
          continue;
        }

        this.addWrappedLines(tail, prefix, align);
        return;
      }

      this.addWrappedLines(input, prefix, 0);
      break;
    }

  }

  /**
   * Wraps to width - 30 - 8*scale in the font chosen by the prefix and records the widest wrapped
   * part, measured without its prefix, in maxLineWidth for load's width fitting.
   */
  private void addWrappedLines(String input, String prefix, int align) {
    int alt = 0;
    String[] parts;
    if(prefix.equals("Ę")) {
      alt = 1;
      parts = Display2.altFont.wrapText(input, this.width - 30 - 8 * Config.scale);
    } else {
      parts = Display2.textFont.wrapText(input, this.width - 30 - 8 * Config.scale);
    }

    for(int p = 0; p < parts.length; ++p) {
      int w;
      if(alt != 0) {
        w = Display2.altFont.stringWidth(parts[p]);
      } else {
        w = Display2.textFont.stringWidth(parts[p]);
      }

      if(w > this.maxLineWidth) {
        this.maxLineWidth = w;
      }

      ScrollingLabel label;
      (label = new ScrollingLabel(this.lineX, this.lineY += lineHeight, prefix + parts[p])).scrollSpeed = align;
      this.lines.addElement(label);
    }

  }

  public final void load(Hashtable imageMap, String text, String markup, byte mode) {
    this.frameCount = 0;
    this.middleItem = null;
    if(mode != -1) {
      this.middleItem = new MenuItem(Texts.ok, 1);
    }

    this.mode = mode;
    this.maxLineWidth = 0;
    // The title box is the title's width plus 20*scale, with a minimum of 50 + 20*scale. At scale
    // 1, a 20-pixel title gives 40, which is raised to 70.
    this.titleWidth = Display2.textFont.stringWidth(text) + 20 * Config.scale;
    if(this.titleWidth < 50 + 20 * Config.scale) {
      this.titleWidth = 50 + 20 * Config.scale;
    }

    this.imageTable = imageMap;
    this.text = text;
    this.markup = markup;
    this.lines.removeAllElements();
    this.images.removeAllElements();
    int imageFlag = 0;
    this.lineX = 0;
    this.lineY = -10;

    // markup alternates text blocks and image specs ("key,anchor,alignWithPrevious"), separated by 'µ'
    int sep;
    // imageFlag flips after each 'µ' segment, so segments alternate between text and image,
    // starting with text.
    while((sep = markup.indexOf("µ")) != -1) {
      String line = markup.substring(0, sep);
      markup = markup.substring(sep + 1, markup.length());
      int commaIndex;
      if(imageFlag != 0) {
        commaIndex = line.indexOf(",");
        String imageKey = line.substring(0, commaIndex);
        String placementSpec;
        int secondComma = (placementSpec = line.substring(commaIndex + 1, line.length())).indexOf(",");
        int anchor = Integer.parseInt(placementSpec.substring(0, secondComma));
        int bottomAlign = Integer.parseInt(placementSpec.substring(secondComma + 1, placementSpec.length())) != 0?1:0;
        Image image = (Image)this.imageTable.get(imageKey);
        int alignCode = 0;
        // Only HCENTER|TOP and RIGHT|TOP get alignment codes 1 and 2; every other anchor gets 0.
        if(anchor == (Graphics.HCENTER | Graphics.TOP)) {
          alignCode = 1;
        } else if(anchor == (Graphics.RIGHT | Graphics.TOP)) {
          alignCode = 2;
        }

        ImagePlacement bounds = new ImagePlacement(Integer.parseInt(imageKey), alignCode, this.lineY + lineHeight + 5, anchor);
        image.getWidth();
        bounds.extra = image.getHeight();
        // Bottom-aligns this image with the previous one, which must exist. If the previous image
        // is at y 100 with height 20 and the new one is 30 high, the previous moves to 110 and the
        // new one to 100, so both bottoms are at 130.
        if(bottomAlign != 0) {
          ImagePlacement prev = (ImagePlacement)this.images.elementAt(this.images.size() - 1);
          int prevHeight = ((Image)this.imageTable.get(String.valueOf(prev.id))).getHeight();
          if(image.getHeight() > prevHeight) {
            prev.y += image.getHeight() - prevHeight;
          }

          bounds.y = prev.y + prevHeight - image.getHeight();
        }

        // The next text slot starts lineHeight - 10 below the image bottom; the line is then
        // emptied so the image segment adds no text.
        this.lineY = bounds.y + image.getHeight() - 10;
        this.images.addElement(bounds);
        line = "";
      }

      imageFlag = imageFlag == 0?1:0;

      while(true) {
        // '¶' splits off segments; a hex segment becomes a coloured rule
        while((commaIndex = line.indexOf("¶")) != -1) {
          String tag = line.substring(0, commaIndex);
          line = line.substring(commaIndex + 1, line.length());

          try {
            // A segment that parses as hex becomes a label "¶"+hex, which paint draws as a
            // coloured rule; lineY is then pulled back half a line so the rule takes less vertical
            // space.
            Integer.parseInt(tag, 16);
            this.layoutParagraphs("¶" + tag);
            this.lineY -= lineHeight / 2;
          } catch (Exception ex) {
            this.layoutParagraphs(tag);
          }
        }

        if(!line.equals("")) {
          // The text left after the last '¶' is laid out without its final character.
          this.layoutParagraphs(line.substring(0, line.length() - 1));
        }

        // The loop repeats on the rest of the markup only when that rest has no 'µ' but still has
        // a '¶'. markup is emptied, so the closing layoutParagraphs call then gets "".
        if(markup.indexOf("µ") != -1 || markup.indexOf("¶") == -1) {
          break;
        }

        line = markup;
        markup = "";
      }
    }

    this.layoutParagraphs(markup);
    this.indent = 9 * Config.scale;
    // The widest line is floored at 140*scale. If it is at least 120 and narrower than width - 30,
    // the dialog narrows to that width plus 20*scale.
    if(this.maxLineWidth < 140 * Config.scale) {
      this.maxLineWidth = 140 * Config.scale;
    }

    if(this.maxLineWidth >= 120 && this.maxLineWidth < this.width - 30) {
      this.width = this.maxLineWidth + 20 * Config.scale;
      this.indent = 10 * Config.scale;
    }

    // Short content shrinks the height to lineY + 10 + two lines + 20, but never below 80*scale
    // plus the title bar.
    if(this.lineY + 10 + (lineHeight << 1) < this.height - 30) {
      this.height = this.lineY + 10 + (lineHeight << 1) + 20;
    }

    if(this.height < 80 * Config.scale + TitleBar.height) {
      this.height = 80 * Config.scale + TitleBar.height;
    }

    // maxScroll is how far the last line extends past the visible body, which is the height less
    // the header, margins and two lines; short content gives 0.
    if((maxScroll = this.lineY - (this.height - SelectionMenu.headerHeight - 2 * Config.screenWidthUnit - (lineHeight << 1))) < 0) {
      maxScroll = 0;
    }

    scrollTarget = 0;
    scrollPos = 0;
    this.left = (Display2.screenWidth - this.width) / 2;
    this.top = (Display2.screenHeight - Display2.softKeyBarHeight - this.height) / 2;
    this.fpsTimer = System.currentTimeMillis();
  }

  public final void handleInput() {
    if(System.currentTimeMillis() - this.fpsTimer >= 1000L) {
      this.fpsTimer = System.currentTimeMillis();
    }

    ++this.frameCount;
    int moved = 0;
    // kick halves toward zero. Because the arithmetic shift rounds down, 5 goes 2, 1, 0, but -5
    // goes -3, -2, -1 and stalls, so -1 is reset to 0.
    if(kick != 0) {
      kick += -kick >> 1;
    }

    if(kick == -1) {
      kick = 0;
    }

    int delta;

    // A press inside the dialog starts a drag and remembers the scroll position it started from.
    if(Display2.pointerDown && Display2.pointerInRect(this.left, this.top, this.width, this.height) && !this.dragging) {
      this.dragStartScroll = scrollPos;
      this.dragging = true;
      this.flingSpeed = 0;
    }

    if(this.dragging) {
      delta = Display2.dragOffsetY();
      if(Display2.pointerMoved) {
        // On every third tick the pointer y and the frame are sampled as the baseline for fling
        // speed on release.
        if(Display2.tickCount % 3 == 0) {
          this.dragStartY = Display2.pointerY;
          this.dragStartTick = this.frameCount;
        }

        scrollTarget = this.dragStartScroll + delta;
        this.flingSpeed = 0;
        // Past either end the drag moves only half as far, giving a rubber-band feel.
        if(scrollTarget < 0 || scrollTarget > maxScroll) {
          scrollTarget = this.dragStartScroll + delta / 2;
        }

        scrollPos = scrollTarget;
      }

      if(Display2.pointerUp) {
        this.dragging = false;
        int elapsed = this.frameCount - this.dragStartTick;
        int dragDelta;
        // A fling needs more than 40 pixels since the last sample, fewer than 10 frames, and a
        // target inside the range. For example, 60 pixels over 3 frames gives 60/3*10 = 200.
        if(MathUtil.abs(dragDelta = this.dragStartY - Display2.pointerY) > 40 && elapsed < 10 && scrollTarget > 0 && scrollTarget < maxScroll) {
          this.flingSpeed = dragDelta / elapsed * 10;
        }

        this.dragStartTick = -1;
        // A release after a movement under 10 pixels settles the target at the drag position.
        if(Math.abs(delta) < 10) {
          scrollTarget = this.dragStartScroll + delta;
        }
      }
    }

    if(Display2.keyStates[2]) {
      scrollTarget -= 14;
      moved = 1;
    } else if(Display2.keyStates[8]) {
      moved = 1;
      scrollTarget += 14;
    }

    // Only key scrolling is clamped here; drags and flings may overshoot and spring back below.
    if(moved != 0) {
      if(scrollTarget < 0) {
        scrollTarget = 0;
      }

      if(scrollTarget > maxScroll) {
        scrollTarget = maxScroll;
      }
    }

    if(this.flingSpeed != 0) {
      // Out of range, the fling loses a quarter per frame and moves at half rate, and the
      // overshoot is capped at half the dialog height.
      if(scrollPos < 0 || scrollPos > maxScroll) {
        this.flingSpeed -= this.flingSpeed / 4;
        scrollPos += this.flingSpeed / 20;
        if(this.flingSpeed / 10 <= 1) {
          this.flingSpeed = 0;
        }
      }

      if(scrollPos < 0) {
        if(scrollPos < -this.height / 2) {
          scrollPos = -this.height / 2;
          scrollTarget = 0;
          this.flingSpeed = 0;
        }
      } else if(scrollPos > maxScroll) {
        if(scrollPos > maxScroll + this.height / 2) {
          scrollPos = maxScroll + this.height / 2;
          scrollTarget = maxScroll;
          this.flingSpeed = 0;
        }
      } else {
        scrollPos += this.flingSpeed / 10;
      }

      // The target follows the flung position so the easing step does not pull against the fling;
      // the speed decays by a tenth per frame and stops below 10.
      scrollTarget = scrollPos;
      this.flingSpeed -= this.flingSpeed / 10;
      if(this.flingSpeed / 10 == 0) {
        this.flingSpeed = 0;
      }
    } else {
      // With no fling, an overshot position gets its target clamped, so the easing below springs
      // it back.
      if(scrollPos < 0) {
        scrollTarget = 0;
      } else if(scrollPos > maxScroll) {
        scrollTarget = maxScroll;
      }
    }

    // ease the visible position towards the target
    if(scrollPos != scrollTarget) {
      // The velocity keeps the fractional remainder in its low four bits. From position 0 toward
      // target 100, the step is 400 and the position moves 25, a quarter of the gap each frame.
      scrollStep = scrollTarget - scrollPos << 2;
      scrollVelocity += scrollStep;
      scrollPos += scrollVelocity >> 4;
      scrollVelocity &= 15;
    }

    super.handleInput();
  }

  public final void paint(Graphics graphics) {
    Display2.clearScreen(graphics);
    Display2.frameRenderer.drawFrame(graphics, this.left, this.top, this.height, this.width, 0, 0, SelectionMenu.getInstance().itemSpacing, this.titleWidth, SelectionMenu.headerHeight, 1, 1, SelectionMenu.getInstance().values, SelectionMenu.getInstance().hints, this.text);
    // Clips to the frame body and translates by -scrollPos, so label and image y values stay in
    // content coordinates.
    graphics.setClip(this.left + 4, this.top + SelectionMenu.headerHeight + 4 * Config.scale, this.width - 8, this.height - SelectionMenu.headerHeight - 8 * Config.scale);
    graphics.translate(this.left + this.indent, this.top + SelectionMenu.headerHeight);
    graphics.translate(0, -scrollPos);
    graphics.setColor(0);

    int index;
    ScrollingLabel label;
    for(index = 0; index < this.lines.size(); ++index) {
      // Only lines within the visible window, with 10 pixels of slack above, are drawn.
      if((label = (ScrollingLabel)this.lines.elementAt(index)).y > scrollPos - 10 && label.y < scrollPos + this.height) {
        // A "¶" label holds hex colour digits and is drawn as a 1-pixel rule spanning the screen
        // width less twice its x.
        if(label.text.length() > 2 && label.text.substring(0, 1).equals("¶")) {
          int colour = Integer.parseInt(label.text.substring(1, label.text.length()), 16);
          SelectionMenu.fillRect(label.x, label.y, Display2.screenWidth - (label.x << 1), 1, colour, graphics);
        } else {
          int labelX = label.x;
          // Alignment 2 shifts the label to the middle of the text area and 1 shifts it to the
          // right edge.
          if(label.scrollSpeed == 2) {
            labelX += (this.width - 30) / 2 + 4;
          } else if(label.scrollSpeed == 1) {
            labelX += this.width - 30 + 10;
          }

          if(label.text.length() > 2 && label.text.substring(0, 1).equals("Ę")) {
            Display2.altFont.drawString(graphics, label.text.substring(1, label.text.length()), labelX, label.y, label.scrollSpeed);
          } else if(label.text.length() > 1 && label.text.substring(0, 1).equals("0")) {
            graphics.setColor(8654855);
            int labelWidth = Display2.labelFont.stringWidth(label.text.substring(1)) + 20;
            graphics.fillRect(labelX - labelWidth / 2, label.y + Config.mainFontHeight / 2 - Config.labelFontHeight / 2 - 1, labelWidth, Display2.labelFont.getHeight());
            Display2.labelFont.drawString(graphics, label.text.substring(1), labelX, label.y + Config.mainFontHeight / 2 - Config.smallFontHeight / 2, label.scrollSpeed);
          } else {
            Display2.textFont.drawString(graphics, label.text, labelX, label.y, label.scrollSpeed);
          }
        }
      }
    }

    for(index = 0; index < this.images.size(); ++index) {
      ImagePlacement bounds;
      if((bounds = (ImagePlacement)this.images.elementAt(index)).y + bounds.extra > scrollPos && bounds.y < scrollPos + this.height) {
        // x scales half of the inner width (the width less both indents), and w is passed as the
        // drawImage anchor.
        graphics.drawImage((Image)this.imageTable.get(String.valueOf(bounds.id)), bounds.x * ((this.width - (this.indent << 1)) / 2), bounds.y, bounds.w);
      }
    }

    // Graphics state is prepared again before the soft-key row draws the left, middle and right
    // items.
    Display2.prepareGraphics(graphics); Display2.painter.drawMenuRow(graphics, this.leftItem, this.middleItem, this.rightItem);
  }
}
