/*
 * Keeps a table of sounds (resource name, content type and loop count) filled by init and then
 * load, with each sound's id being its order of loading. play builds a new Player for the chosen
 * sound after stopping the current one, so at most one sound plays at a time. Sound starts
 * disabled, so nothing plays until setEnabled(true).
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Sound {

  // Content types of the sound files
  private static final String[] TYPES = {"audio/x-wav", "audio/midi"};

  // Variables
  private static String[] names = null;
  private static int[] types = null;
  private static int[] loops = null;
  private static int count = 0;
  private static Player player = null;
  private static boolean enabled = false;

  public static final void init(int size) {
    names = new String[size];
    types = new int[size];
    loops = new int[size];
    count = 0;
  }

  /**
   * A type indexes TYPES (0 wav, 1 midi); loading more sounds than init's size throws.
   */
  public static final void load(String name, int type, int loopCount) {
    names[count] = name;
    types[count] = type;
    loops[count] = loopCount;
    count++;
  }

  public static final synchronized void play(int id) {
    // Nothing plays while disabled
    if(!enabled) {
      return;
    }

    // Closing the previous player first keeps a single player; play and stop share the class lock.
    stop();

    try {
      // A new player each time, from the sound file
      player = Manager.createPlayer(Sound.class.getResourceAsStream(names[id]), TYPES[types[id]]);
      // In MMAPI a loop count of -1 repeats forever and 1 plays once.
      player.setLoopCount(loops[id]);
      player.start();
    } catch (Exception ex) {
      // A phone without audio stays silent
      stop();
    }
  }

  public static final synchronized void stop() {
    if(player != null) {
      try {
        player.stop();
        player.close();
      } catch (Exception ex) {
        // Already stopped
      }

      player = null;
    }
  }

  public static final void setEnabled(boolean enabled) {
    Sound.enabled = enabled;

    // Disabling also stops a sound already playing, such as looping music.
    if(!enabled) {
      stop();
    }
  }

  public static final boolean isEnabled() {
    return enabled;
  }
}
