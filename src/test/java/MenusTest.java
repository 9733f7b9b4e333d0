/*
 * Drives the game through the Phone helper in the emulator and checks which scene type each tap or
 * key leads to, reading SaveData and other fields by reflection. Each test starts from Phone.menu,
 * with the save deleted and the sound prompt answered no. Keys 53 and 56 are the number keys 5 and
 * 8, and -6 and -7 are the keys Gameplay treats as asking for the pause menu and Scene treats as
 * accept and back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

// The menus around the game, interruptions and saved data
public class MenusTest {

  @Test
  public void pauseMenuResumesOpensOptionsHelpRestartsAndLeaves() throws Exception {
    Phone.menu();
    Phone.play();
    // The pause menu lists five entries standing on the bottom, entry i from y 380 - (5 - i) * 40,
    // so y 240 hits entry 1 (220 to 260) and y 280 entry 2; y 200 is entry 0, which returns to
    // play.
    int[] opens = {4, 6};
    for(int i = 0; i < 2; i++) {
      Phone.key(-6);
      Phone.waitScene(8);
      Phone.tap(120, 240 + i * 40);
      Phone.waitScene(opens[i]);
      Phone.key(-7);
      Phone.waitScene(8);
      Phone.tap(120, 200);
      Phone.waitScene(-1);
    }
    // A tap on the bar, above y 40, asks for the pause menu during play.
    Phone.tap(120, 20);
    Phone.waitScene(8);
    Phone.tap(120, 320);
    Phone.waitScene(16);
    Phone.key(53);
    Phone.key(-7);
    // y 360 hits the last entry of a list (340 to 380), and y 320 the one before it.
    Phone.tap(120, 360);
    Phone.waitScene(12);
    Phone.tap(120, 360);
    Phone.waitScene(8);
    Phone.tap(120, 360);
    Phone.tap(120, 320);
    Phone.waitScene(1);
  }

  @Test
  public void optionsSwitchSoundAndResetProgress() throws Exception {
    Phone.menu();
    // Progress 14 opens chapter 1, whose first level is index 12, so the reset is shown by the
    // chapter being locked again.
    Phone.call("SaveData", "setProgress", 14);
    Phone.tap(120, 200);
    Phone.waitScene(4);
    // Key 5 on the first options entry switches sound on, saved as setting 0 = 0.
    Phone.key(53);
    assertEquals(0, Phone.call("SaveData", "getSetting", 0));
    assertEquals(true, Phone.call("Sound", "isEnabled"));
    Phone.tap(120, 360);
    Phone.waitScene(14);
    Phone.tap(120, 320);
    Phone.waitScene(4);
    assertEquals(true, Phone.call("SaveData", "isChapterLocked", 1));
  }

  @Test
  public void pagesShowTheirTextAndTheVersion() throws Exception {
    Phone.menu();
    for(int page = 5; page <= 7; page++) {
      // Taps y = 40 + page * 40, the entries for the three pages; only page 5 has the version
      // appended to its text.
      Phone.tap(120, 240 + page * 40 - 200);
      Phone.waitScene(page);
      String text = Arrays.toString((String[]) Phone.field(Phone.field(Phone.canvas, "scene"), "lines"));
      assertTrue(text, page != 5 || text.contains("1.0.0"));
      // A tap on the bar's right half, x at least 120, is back.
      Phone.tap(200, 20);
      Phone.waitScene(1);
    }
  }

  @Test
  public void moreGamesHandsTheLinkToThePhone() throws Exception {
    final StringBuffer shown = new StringBuffer();
    // Collects the text of the emulator's messages, where the link handed to the phone is shown.
    Message.addListener((level, title, text, throwable) -> shown.append(text));
    Phone.menu();
    Phone.tap(120, 160);
    Phone.waitScene(20);
    Phone.tap(120, 360);
    Thread.sleep(500);
    assertTrue(shown.toString(), shown.toString().endsWith("http://localhost:8080/games/2"));
  }

  @Test
  public void exitEndsTheMidletWithTheSaveWritten() throws Exception {
    Phone.menu();
    Phone.key(-7);
    Phone.waitScene(13);
    Phone.tap(120, 360);
    Phone.waitScene(1);
    Phone.tap(120, 360);
    Phone.waitScene(13);
    Phone.tap(120, 320);
    Thread.sleep(500);
    // After exit the emulator no longer runs this MIDlet; the restart keeps the record store, so
    // setting 0 keeps the sound choice of 1 (off).
    assertTrue(MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    Phone.start(false);
    Phone.waitScene(9);
    assertEquals(1, Phone.call("SaveData", "getSetting", 0));
  }

  @Test
  public void interruptionPausesAndBringsLevelBackInPauseMenu() throws Exception {
    Phone.menu();
    Phone.play();
    // The game's pause flag is set at once, while the canvas's flag is checked after a wait.
    MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
    assertEquals(true, Phone.field(Phone.field(Phone.canvas, "game"), "paused"));
    Thread.sleep(300);
    assertEquals(true, Phone.field(Phone.canvas, "paused"));
    MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
    Phone.waitScene(8);
  }

  @Test
  public void progressLevelAndChapterSurviveARestart() throws Exception {
    Phone.menu();
    Phone.play();
    Phone.completeLevel();
    Phone.waitScene(16);
    Phone.start(false);
    Phone.waitScene(9);
    // Completing level 0 records progress 0 and loads level 1 of chapter 0 before the save, and
    // these values survive the restart.
    assertEquals(0, Phone.call("SaveData", "getProgress"));
    assertEquals(1, Phone.call("SaveData", "getLevel"));
    assertEquals(0, Phone.call("SaveData", "getChapter"));
    assertEquals(1, Phone.call("SaveData", "getSetting", 0));
  }
}
