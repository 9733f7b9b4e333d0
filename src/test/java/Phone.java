import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

// Starts the game's Midlet in MicroEmulator's headless launcher and drives it as a player does
final class Phone {

  static MIDlet midlet;
  static Object canvas;

  // Start the phone, its record stores on disk (fresh: emptied once the last game has ended)
  static void start(boolean fresh) throws Exception {
    // A still-running MIDlet is ended first, with 300 ms to finish.
    if(midlet != null && MIDletBridge.getCurrentMIDlet() == midlet) {
      MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
      Thread.sleep(300);
    }
    if(fresh) {
      // Deleting the store file gives a first start with no save.
      new File(System.getProperty("user.home"), ".microemulator/suite-null/save.rs").delete();
    }
    // A 240x400 screen, the size the game draws to.
    String[] args = {"--rms", "file", "--resizableDevice", "240", "400", "--propertiesjad", "snake.jad", "Midlet"};
    Thread launcher = new Thread(() -> Headless.main(args));
    launcher.start();
    launcher.join();
    midlet = MIDletBridge.getCurrentMIDlet();
    // Polls every 50 ms until the canvas is shown, with no time limit.
    for(canvas = null; canvas == null; Thread.sleep(50)) {
      canvas = display() == null ? null : display().getCurrent();
    }
  }

  // Start fresh and answer the sound prompt: no
  static void menu() throws Exception {
    start(true);
    waitScene(9);
    // 56 is KEY_NUM8, which moves to entry 1 (no); 53 is KEY_NUM5, which takes it.
    key(56);
    key(53);
    waitScene(1);
  }

  // Play from the main menu, past the greeting
  static void play() throws Exception {
    key(53);
    waitScene(16);
    key(53);
    waitScene(-1);
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  static void key(int code) throws Exception {
    display().keyPressed(code);
    display().keyReleased(code);
    // The 200 ms give the game a frame to handle the key.
    Thread.sleep(200);
  }

  static void tap(int x, int y) throws Exception {
    display().pointerPressed(x, y);
    display().pointerReleased(x, y);
    Thread.sleep(200);
  }

  static void resize(int width) throws Exception {
    ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, 400));
    display().sizeChanged();
    Thread.sleep(300);
  }

  static Object field(Object owner, String name) throws Exception {
    return access(owner, name).get(owner);
  }

  static Field access(Object owner, String name) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  // The type of the scene shown (-1: none)
  static int scene() throws Exception {
    Object scene = field(canvas, "scene");
    return scene == null ? -1 : ((Integer) field(scene, "type")).intValue();
  }

  // Wait up to 10 s for a scene, and for the frame that made it to end
  static void waitScene(int type) throws Exception {
    // 200 polls of 50 ms make 10 s, and the extra 100 ms let the frame end.
    for(int i = 0; i < 200 && scene() != type; i++) {
      Thread.sleep(50);
    }
    Thread.sleep(100);
    if(scene() != type) {
      throw new AssertionError("scene " + scene() + " instead of " + type);
    }
  }

  // Call a static method of the game's class, as the phone loaded it
  static Object call(String type, String name, Object... args) throws Exception {
    // Looked up through the canvas's loader, so the statics are the running game's. The first
    // method with the name wins, and an unknown name throws ArrayIndexOutOfBoundsException.
    Method[] methods = canvas.getClass().getClassLoader().loadClass(type).getMethods();
    for(int i = 0; ; i++) {
      if(methods[i].getName().equals(name)) {
        return methods[i].invoke(null, args);
      }
    }
  }

  // Play the level to its end, its last fruit put just ahead of the snake, and take the scene
  static void completeLevel() throws Exception {
    Object game = field(canvas, "game");
    // One fruit left, two cells ahead of the head of a snake that starts heading right, so it is
    // eaten on the second step unless the snake has turned.
    access(game, "fruitLeft").setInt(game, 1);
    access(game, "fruitY").setInt(game, ((int[]) field(game, "snakeY"))[0]);
    access(game, "fruitX").setInt(game, ((int[]) field(game, "snakeX"))[0] + 2);
    waitScene(15);
    key(53);
  }
}
