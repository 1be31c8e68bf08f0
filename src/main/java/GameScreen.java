/*
 * Base for full-screen game screens. show() makes this Display2's current screen. paint() draws
 * either the overlays or the item content, then a corner text and the overlay layer.
 * createFadeImage() renders the current screen's background into one static buffer that all
 * screens share.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameScreen extends ItemScreen {
	/**
	 * Index of the focused entry; setState and select both only store their first argument here.
	 */
	public int state = 0;
	public static Image helpIcon;
	public static Image cursorIcon;
	public static Image titleImage;
	public static Image scrollIcon;
	public static int margin = 20;
	public static int frameCounter = 0;
	public static int spacing = 20;
	public static Image fadeBuffer;
	
	public static int scrollX;
	public static int scrollY;

	static {
		int[] menuBorderColors = new int[] { 4802889, 3092271 };
		int[] headerBorderColors = new int[] { 14400144, 12689526 };
	}

	public void setState(int nextState, boolean fromStack) {
		state = nextState;
	}

	public void setActive(boolean active) {
		focused = active;
	}

	public void show() {
		// Display2 is prepared before currentScreen changes, so the switch runs while the previous
		// screen is still current.
		Display2.prepareScreenSwitch();
		Display2.currentScreen = this;
		
		Display2.canvas.setFullScreenMode(true);
	}

	public void paint(Graphics g) {
		if (Display2.activeDialog != null || Display2.activePopup != null || Display2.dialog != null || ScreenEffect.active) {
			Display2.paintOverlays(g);
		} else {
			super.paint(g);
		}

		// Before login the fixed version string is shown. After login the session status text
		// appears only on the stage and map screens, and other screens draw nothing there.
		if (!Session.getInstance().loggedIn)
			Display2.textRenderer.drawText(g, "2.5.0", Display2.versionPos.x, Display2.versionPos.y, Display2.versionPos.anchor);
		else
			if ((Display2.currentScreen == StageScreen.instance) || (Display2.currentScreen == MapScreen.instance))
				Display2.textRenderer.drawText(g, Session.getInstance().statusText, Display2.versionPos.x, Display2.versionPos.y, Display2.versionPos.anchor);

		// Painted last so the overlay layer lies over everything drawn above.
		Display2.overlayLayer.paint(g);
	}

	public void paintAsBackground(Graphics g) {
	}

	public void onUpdate() {
	}

	/** Focuses the cell or entry index (state); confirm is a tap or fire on it. */
	public void select(int index, boolean confirm) {
		state = index;
	}

	public void onTimer(int tick) {
	}

	public void onEnter() {
	}

	/**
	 * Renders the background of the current screen into the fade buffer.
	 */
	public static void createFadeImage() {
		int totalHeight = Display2.screenHeight + Display2.bottomHeight;
		// The buffer is made only once, so it keeps the size from the first call. It is not
		// cleared, so a screen matching neither branch below leaves the old contents.
		if (fadeBuffer == null)
			fadeBuffer = Image.createImage(Display2.screenWidth, totalHeight);
		Graphics g = fadeBuffer.getGraphics();
		if (Display2.currentScreen == MatchBoard.instance) {
			MatchBoard.instance.drawGrid(g);
		} else if (Display2.currentScreen == ItemRowScreen.instance || Display2.currentScreen == ArenaScreen.instance) {
			int ringStep;
			// ring spacing follows the larger screen dimension
			if(Display2.screenWidth < totalHeight) {
				ringStep = totalHeight / 10;
			} else {
				ringStep = Display2.screenWidth / 10;
			}
			
			// Example: a 240 x 320 area gives ringStep 32, so 32 squares are drawn, the k-th 64k
			// pixels wide and centred at (centerX, totalHeight/2). The outer squares run past the
			// edges, and k = 0 has zero size.
			for (int k = 0; k < ringStep; k++) {
				g.setColor(6629892);
				g.drawRect(Display2.centerX - (ringStep * (k)) - 1,
						totalHeight / 2 - (ringStep * (k)), (ringStep * (k)) << 1, (ringStep * (k)) << 1);
				// The second colour repeats each square one pixel right and one pixel down.
				g.setColor(13399567);
				g.drawRect(Display2.centerX - (ringStep * (k)),
						totalHeight / 2 - (ringStep * (k)) + 1, (ringStep * (k)) << 1, (ringStep * (k)) << 1);
			}
		}
	}
}
