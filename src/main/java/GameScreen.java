import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash screen: shows the logo on black until DURATION ms have passed since it was made.
 */
public final class GameScreen {

  // How long the splash is shown
  private static final int DURATION = 1000;

  // Variables
  private Image logo = null;
  private long start = 0;
  private boolean finished = false;

  public GameScreen() {
    // Start the splash
    start = System.currentTimeMillis();

    try {
      logo = Image.createImage("/splash.png");
    } catch (Exception ex) {
      // Show the splash without art
    }
  }

  public final void update() {
    // Derived on each update, so isFinished lags by up to one update; e.g. started at 5000,
    // finished from 6000 on.
    finished = System.currentTimeMillis() - start >= DURATION;
  }

  public final boolean isFinished() {
    return finished;
  }

  public final void paint(Graphics g) {
    // Clear and draw the logo
    g.setColor(0);
    g.fillRect(0, 0, 240, 400);

    if(logo != null) {
      // The centre of the 240x400 screen that the whole game draws to.
      g.drawImage(logo, 120, 200, Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  public final void dispose() {
    logo = null;
  }
}
