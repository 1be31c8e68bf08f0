/*
 * Starts the MIDlet, checks that the server list shows and that more than a tenth of its painted
 * pixels differ from the first pixel, then waits until the frame counter has moved on by more than
 * two, proving the frame loop runs.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
  @Test
  public void theMidletShowsAndPaintsTheServerListWithTheFrameLoopRunning() throws Exception {
    Phone.start();
    assertSame(StageScreen.getInstance(), Display2.currentScreen);
    Image image = Phone.paint();
    int[] pixels = new int[image.getWidth() * image.getHeight()];
    image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    int differing = 0;
    for(int i = 1; i < pixels.length; ++i) {
      if(pixels[i] != pixels[0]) {
        ++differing;
      }
    }
    assertTrue("the first screen draws something", differing > pixels.length / 10);
    final int frame = Display2.frameCounter;
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.frameCounter > frame + 2;
      }
    });
  }
}
