import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * One level of the snake game: a COLUMNS x ROWS grid of CELL-pixel cells under a BAR-pixel strip,
 * with its outer ring of cells being wall.
 */
public final class Gameplay {

  // The board in cells, under the bar
  private static final int COLUMNS = 12;
  private static final int ROWS = 18;
  private static final int CELL = 20;
  private static final int BAR = 40;

  // Steps of the directions: up, right, down, left
  private static final int[] DX = {0, 1, 0, -1};
  private static final int[] DY = {-1, 0, 1, 0};

  // Variables
  private int mode = 0;
  private int level = 0;
  /**
   * One slot per cell, so the snake can fill the board without overflowing; index 0 is the head.
   */
  int[] snakeX = new int[COLUMNS * ROWS];
  int[] snakeY = new int[COLUMNS * ROWS];
  int length = 0;
  int direction = 0;
  private int nextDirection = 0;
  int fruitX = 0;
  int fruitY = 0;
  int fruitLeft = 0;
  private int interval = 0;
  private int nextStep = 0;
  private int result = 0;
  private boolean loaded = false;
  private boolean started = false;
  private boolean paused = false;
  private boolean pauseRequested = false;
  private boolean levelOver = false;
  private boolean saveRequested = false;
  private boolean gameComplete = false;
  private Random random = new Random();

  public Gameplay() {
    // Start at the saved level (-1: the first)
    load(Math.max(SaveData.getLevel(), 0));
  }

  private final void load(int level) {
    this.level = level;
    SaveData.setLevel(level);
    // Twelve levels to a chapter; e.g. level 13 is in chapter 1.
    SaveData.setChapter(level / 12);

    // The snake in the middle, heading right
    length = 3;

    for(int i = 0; i < length; i++) {
      snakeX[i] = 5 - i;
      snakeY[i] = ROWS / 2;
    }

    direction = 1;
    nextDirection = 1;

    // More fruit and faster steps by level and chapter
    fruitLeft = 5 + level % 12;
    // For example, level 13 needs 5 + 1 = 6 fruit at 300 - 10 - 40 = 250 ms a step, and level 35
    // needs 16 at 110 ms.
    interval = 300 - level % 12 * 10 - level / 12 * 40;
    placeFruit();

    levelOver = false;
    saveRequested = false;
    result = 0;
    loaded = true;
  }

  public final void setMode(int mode) {
    this.mode = mode;
  }

  public final int getMode() {
    return mode;
  }

  public final void handleKeys(int pressedKey, int releasedKey) {
    // No input while paused
    if(paused) {
      return;
    }

    // Turn, or ask for the pause menu
    switch(pressedKey) {
      case Canvas.KEY_NUM2:
        turn(0);
        break;

      case Canvas.KEY_NUM6:
        turn(1);
        break;

      case Canvas.KEY_NUM8:
        turn(2);
        break;

      case Canvas.KEY_NUM4:
        turn(3);
        break;

      case -6:
      case -7:
        pauseRequested = true;
        break;
    }
  }

  public final void update(int time) {
    // Start a loaded level at its first update
    if(loaded) {
      loaded = false;
      started = true;
      // The first step comes one interval after the first update, so the time spent loading is
      // never stepped off.
      nextStep = time + interval;

      return;
    }

    // No input or step while paused or done
    if(paused || levelOver || saveRequested || gameComplete) {
      return;
    }

    // A tap on the bar pauses, on the board turns toward it
    if(Input.tapped) {
      // The tap relative to the head, in cells, with the bar taken off y.
      int x = Input.tapX / CELL - snakeX[0];
      int y = (Input.tapY - BAR) / CELL - snakeY[0];

      if(Input.tapY < BAR) {
        pauseRequested = true;
      } else if(direction % 2 == 1 && y != 0) {
        turn(y < 0 ? 0 : 2);
      } else if(direction % 2 == 0 && x != 0) {
        turn(x < 0 ? 3 : 1);
      }
    }

    // Step as the game time passes
    while(time >= nextStep && !levelOver && !saveRequested) {
      step();
      nextStep += interval;
    }
  }

  private final void turn(int to) {
    // Never straight back
    if(to != (direction + 2) % 4) {
      nextDirection = to;
    }
  }

  final void step() {
    // The cell ahead
    direction = nextDirection;
    int x = snakeX[0] + DX[direction];
    int y = snakeY[0] + DY[direction];

    // A wall (1) or the snake itself, but its moving tail (2), ends the level
    result = x <= 0 || y <= 0 || x >= COLUMNS - 1 || y >= ROWS - 1 ? 1 : isSnake(x, y, length - 1) ? 2 : 0;
    levelOver = result > 0;

    if(levelOver) {
      return;
    }

    // A fruit makes it one longer
    boolean eaten = x == fruitX && y == fruitY;

    // Grown before the shift, so the old tail is copied into the new last slot and stays.
    if(eaten) {
      length++;
    }

    for(int i = length - 1; i > 0; i--) {
      snakeX[i] = snakeX[i - 1];
      snakeY[i] = snakeY[i - 1];
    }

    snakeX[0] = x;
    snakeY[0] = y;

    // The last fruit asks for a save, the others are replaced
    if(eaten && --fruitLeft == 0) {
      saveRequested = true;
    } else if(eaten) {
      placeFruit();
    }
  }

  private final void placeFruit() {
    // A free cell inside the walls
    do {
      // A column from 1 to COLUMNS-2 and a row from 1 to ROWS-2, which are the cells inside the
      // walls. The draw is repeated while it lands on the snake.
      fruitX = 1 + random.nextInt(COLUMNS - 2);
      fruitY = 1 + random.nextInt(ROWS - 2);
    } while(isSnake(fruitX, fruitY, length));
  }

  private final boolean isSnake(int x, int y, int count) {
    for(int i = 0; i < count; i++) {
      if(snakeX[i] == x && snakeY[i] == y) {
        return true;
      }
    }

    return false;
  }

  public final void paint(Graphics g) {
    TextFont font = Scene.getFont();

    // The bar with the level and the fruit left
    String left = Strings.get(33) + " " + fruitLeft;
    // Drawn in cell units: the bar is 2 rows tall (BAR = 2 * CELL), so board rows are drawn 2 rows
    // down.
    fill(g, Scene.BAR, 0, 0, COLUMNS, 2);
    TextRenderer.drawString(g, 10, 12, Strings.get(32) + " " + (level + 1), font);
    TextRenderer.drawString(g, 230 - font.stringWidth(left), 12, left, font);

    // The walls round the board
    fill(g, Scene.WALL, 0, 2, COLUMNS, ROWS);
    fill(g, Scene.BOARD, 1, 3, COLUMNS - 2, ROWS - 2);
    g.drawImage(Scene.textures[2], 0, BAR, Graphics.TOP | Graphics.LEFT);

    // The fruit and the snake
    fill(g, Scene.FRUIT, fruitX, fruitY + 2, 1, 1);

    for(int i = 0; i < length; i++) {
      fill(g, Scene.SNAKE, snakeX[i], snakeY[i] + 2, 1, 1);
    }
  }

  private final void fill(Graphics g, int color, int x, int y, int columns, int rows) {
    g.setColor(Scene.colors[color]);
    g.fillRect(x * CELL, y * CELL, columns * CELL, rows * CELL);
  }

  public final boolean isStarted() {
    // Say so once
    boolean wasStarted = started;
    started = false;
    return wasStarted;
  }

  public final boolean isPauseRequested() {
    return pauseRequested;
  }

  public final boolean isLevelOver() {
    return levelOver;
  }

  public final int getResult() {
    return result;
  }

  public final boolean isSaveRequested() {
    return saveRequested;
  }

  public final boolean isGameComplete() {
    return gameComplete;
  }

  public final void pause() {
    paused = true;
  }

  public final void resume() {
    paused = false;
    pauseRequested = false;
  }

  public final void restart() {
    load(level);
  }

  public final void endLevel() {
    // Record the progress
    if(level > SaveData.getProgress()) {
      SaveData.setProgress(level);
    }

    // Load the next level, or the game is complete
    saveRequested = false;

    // 35 is the last level: 3 chapters of 12.
    if(level < 35) {
      load(level + 1);
    } else {
      gameComplete = true;
    }

    // Saved after loading the next level, so that level is what gets stored.
    SaveData.save();
  }

  public final void dispose() {
    // Empty the board and stop
    length = 0;
    // Setting paused stops both update and handleKeys.
    paused = true;
  }
}
