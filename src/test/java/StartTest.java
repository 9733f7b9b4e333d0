/*
 * Checks that the first-start sound prompt is saved and leads to the main menu. Also checks that a
 * narrow screen switches a running level into text mode and widening the screen brings up scene 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

// Start, the sound prompt, the main menu and the small screen
public class StartTest {

  @Test
  public void soundPromptAnswerIsSavedAndReachesMainMenu() throws Exception {
    Phone.start(true);
    Phone.waitScene(9);
    Phone.tap(120, 360);
    Phone.waitScene(1);
    // The tap at (120, 360) is expected to store 1 in setting 0 and leave sound disabled.
    assertEquals(1, Phone.call("SaveData", "getSetting", 0));
    assertEquals(false, Phone.call("Sound", "isEnabled"));
  }

  @Test
  public void smallScreenPausesAndBringsLevelBackInPauseMenu() throws Exception {
    Phone.menu();
    Phone.play();
    // At width 200 the canvas turns on textMode and builds messages. Going back to 240 is expected
    // to show scene 8.
    Phone.resize(200);
    assertEquals(true, Phone.field(Phone.canvas, "textMode"));
    assertNotNull(Phone.field(Phone.canvas, "messages"));
    Phone.resize(240);
    Phone.waitScene(8);
  }
}
