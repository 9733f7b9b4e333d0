/**
 * Pointer events arrive on the event thread and frames run on the game thread; the synchronized
 * methods hand one tap across.
 */
public final class Input {

  // Pointer events from the canvas
  private static boolean held = false;
  private static boolean released = false;
  private static int pointerX = 0;
  private static int pointerY = 0;

  // The tap of this frame, read by the scenes and the game
  static boolean tapped = false;
  static int tapX = 0;
  static int tapY = 0;

  public static final synchronized void init() {
    held = false;
    released = false;
    tapped = false;
  }

  public static final synchronized void beginFrame() {
    // Keep the tap released since the last frame
    tapped = released;
    tapX = pointerX;
    tapY = pointerY;
    released = false;
  }

  public static final void endFrame() {
    // Cleared after the frame so nothing outside a frame sees the tap.
    tapped = false;
  }

  public static final synchronized void pointerPressed(int x, int y) {
    held = true;
    pointerX = x;
    pointerY = y;
  }

  public static final synchronized void pointerDragged(int x, int y) {
    // A drag counts only after a press.
    if(held) {
      pointerX = x;
      pointerY = y;
    }
  }

  public static final synchronized void pointerReleased(int x, int y) {
    // A tap is a press released
    if(held) {
      held = false;
      released = true;
      pointerX = x;
      pointerY = y;
    }
  }
}
