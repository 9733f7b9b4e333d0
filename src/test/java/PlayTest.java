/*
 * Drives the game end to end through the Phone helper: it taps screen points, sends key codes,
 * waits for numbered scenes, and reads fields or static methods by name. It also tests Gameplay
 * directly for turning, growing on fruit and biting itself. Each end-to-end test starts from
 * Phone.menu before doing anything else.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Playing the levels, through the phone, and the rules of the snake
public class PlayTest {

  @Test
  public void playStartsTheSavedLevelAfterTheGreeting() throws Exception {
    Phone.menu();
    Phone.play();
    // Right after Play, the canvas state is expected to be 10, and the saved level is still the
    // first one.
    assertEquals(10, Phone.field(Phone.canvas, "state"));
    assertEquals(0, Phone.call("SaveData", "getLevel"));
  }

  @Test
  public void lockedChaptersAndLevelsAreRefused() throws Exception {
    Phone.menu();
    // These taps go through chapter and level selection. Scenes 2 and 3 must still show after taps
    // on locked entries, and only an open level reaches scene 16.
    Phone.tap(120, 120);
    Phone.tap(120, 320);
    Phone.waitScene(2);
    Phone.tap(120, 280);
    Phone.tap(90, 230);
    Phone.waitScene(3);
    Phone.tap(30, 230);
    Phone.waitScene(16);
  }

  @Test
  public void lostLevelTriesAgainOrLeaves() throws Exception {
    Phone.menu();
    Phone.play();
    Phone.waitScene(11);
    Phone.tap(120, 320);
    Phone.waitScene(16);
    Phone.key(53);
    Phone.key(50);
    Phone.waitScene(11);
    Phone.tap(120, 360);
    Phone.waitScene(1);
  }

  @Test
  public void completedLevelsOpenTheNextUntilTheGameIsComplete() throws Exception {
    Phone.menu();
    Phone.play();
    Phone.completeLevel();
    Phone.waitScene(16);
    assertEquals(0, Phone.call("SaveData", "getProgress"));
    assertEquals(false, Phone.call("SaveData", "isLevelLocked", 0, 1));
    Phone.key(53);
    Object game = Phone.field(Phone.canvas, "game");
    // The level field is set by reflection to 35, so the next completed level takes the path that
    // ends in scene 17 and leaves progress at -1.
    Phone.access(game, "level").setInt(game, 35);
    Phone.completeLevel();
    Phone.waitScene(17);
    Phone.key(53);
    Phone.waitScene(1);
    assertEquals(-1, Phone.call("SaveData", "getProgress"));
  }

  // A game at level 0, started, heading right from (5, 9)
  private Gameplay start() {
    // The next two asserts expect isStarted to be true on the first read and false on the second.
    // The fruit is moved to (1, 1) so it stays away from the snake's path.
    SaveData.setLevel(-1);
    Gameplay game = new Gameplay();
    game.update(0);
    assertTrue(game.isStarted());
    assertFalse(game.isStarted());
    game.fruitX = 1;
    game.fruitY = 1;
    return game;
  }

  @Test
  public void snakeTurnsButNeverBackAndGrowsOnFruit() {
    Gameplay game = start();
    game.handleKeys(52, 0);
    game.step();
    assertEquals(1, game.direction);
    // The fruit is placed on the cell the head enters at the next step, so eating it raises length
    // to 4 and makes a new fruit.
    game.fruitX = 6;
    game.fruitY = 8;
    game.handleKeys(50, 0);
    game.step();
    assertEquals(4, game.length);
    assertEquals(4, game.fruitLeft);
    assertFalse(game.fruitX == 6 && game.fruitY == 8);
  }

  @Test
  public void bitingItsOwnTailEndsTheLevel() {
    Gameplay game = start();
    // With length 5, the three turns bring the head back onto the body, and the level is expected
    // to end with result 2.
    game.length = 5;
    int[] turns = {50, 52, 56};
    for(int i = 0; i < 3; i++) {
      game.handleKeys(turns[i], 0);
      game.step();
    }
    assertTrue(game.isLevelOver());
    assertEquals(2, game.getResult());
  }
}
