import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Midlet extends MIDlet {

  // Variables
  private Lifecycle game = null;
  private Thread thread = null;
  private boolean destroyed = false;

  protected final void startApp() {
    // Resume a running game
    if(game != null) {
      game.resume();
      return;
    }

    // Create the game and run it on its own thread
    GameCanvas canvas = new GameCanvas(this);
    game = canvas;
    thread = new Thread(canvas);
    thread.start();
  }

  protected final void pauseApp() {
    game.pause();
  }

  public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    // Once (the phone calls it again when the MIDlet ends)
    if(destroyed) {
      return;
    }

    destroyed = true;

    // Stop the game, waking it from its wait for a frame, and write the save data
    game.stop();
    // Interrupted after stop, so the woken loop sees that it has stopped.
    thread.interrupt();
    // Saved after the game is stopped, so nothing changes the data after it is written.
    SaveData.save();

    // End the MIDlet
    notifyDestroyed();
  }
}
