import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu or page. type indexes TITLES and TEXTS, and options hold string ids that become the entry
 * labels.
 */
public final class Scene {

  // Theme colours
  static final int TEXT = 0;
  static final int BACKGROUND = 1;
  static final int BAR = 2;
  static final int ENTRY = 3;
  static final int HIGHLIGHT = 4;
  static final int LOCKED = 5;
  static final int BOARD = 6;
  static final int WALL = 7;
  static final int SNAKE = 8;
  static final int FRUIT = 9;

  // Title and text strings of each scene type (-1: none)
  private static final int[] TITLES = {-1, 0, 1, 2, 5, 6, 7, 8, 10, 0, 0, 0, 10, 9, 17, 25, 26, 27, -1, -1, 4};
  private static final int[] TEXTS = {-1, -1, -1, -1, -1, 28, 29, 30, -1, 12, 18, 19, 21, 22, 23, 35, 29, 36, -1, -1, -1};

  // Shared resources
  private static TextFont font = null;
  private static TextFont messageFont = null;
  static Image[] textures = null;
  static int[] colors = null;

  // Variables
  private GameCanvas canvas = null;
  private int type = 0;
  private int[] options = null;
  private String[] labels = new String[0];
  private String[] lines = new String[0];
  private int width = 200;
  private int height = 40;
  private int index = 0;
  private boolean back = false;
  private boolean accepted = false;
  private boolean selected = false;

  public Scene(GameCanvas canvas, int type) {
    this.canvas = canvas;
    this.type = type;

    // Create the entries
    switch(type) {
      case 1:
        // The option ids are also the string ids of their labels.
        options = canvas.isGmgModesEnabled() ? new int[] {3, 1, 4, 5, 6, 7, 8, 9} : new int[] {3, 1, 5, 6, 7, 8, 9};

        break;

      case 2:
      case 3:
        // Chapters, or a 4x3 grid of the chapter's levels
        labels = new String[type == 2 ? 3 : 12];

        for(int i = 0; i < labels.length; i++) {
          labels[i] = type == 2 ? Strings.get(31) + " " + (i + 1) : "" + (SaveData.getChapter() * 12 + i + 1);
        }

        if(type == 3) {
          width = 60;
          height = 60;
        }

        break;

      case 4:
        options = new int[] {soundOption(), 17};

        break;

      case 8:
        options = new int[] {3, 5, 7, 11, 24};

        break;

      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
        options = new int[] {13, 14};

        break;

      case 20:
        // One entry per link in the properties
        Vector urls = new Vector();
        String url = null;

        // Reads GMG-URL1, GMG-URL2 and so on up to the first one missing; a gap ends the list.
        while((url = canvas.getMidlet().getAppProperty("GMG-URL" + (urls.size() + 1))) != null) {
          urls.addElement(url);
        }

        labels = new String[urls.size()];
        urls.copyInto(labels);

        break;
    }

    // Label the entries
    if(options != null) {
      // This replaces any labels made in the switch.
      labels = new String[options.length];

      for(int i = 0; i < labels.length; i++) {
        labels[i] = Strings.get(options[i]);
      }
    }

    // Wrap the text (the about page shows the version)
    if(TEXTS[type] >= 0) {
      // The font must be set by initialize before a scene with text is made. A width of 200 leaves
      // 20 px at each side of 240.
      lines = font.wrap(Strings.get(TEXTS[type]) + (type == 5 ? " " + SaveData.getVersion() : ""), 200);
    }
  }

  public static final void initialize() {
    // loadTheme replaces font with one in the theme colour; messageFont stays white.
    font = new TextFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFFFFF);
    messageFont = new TextFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), 0xFFFFFF);
  }

  public static final TextFont getFont() {
    return font;
  }

  public static final TextFont getMessageFont() {
    return messageFont;
  }

  public static final void loadTextures() {
    // Background and entry art, then the board's
    textures = new Image[3];

    try {
      textures[0] = Image.createImage("/background.png");
      textures[1] = Image.createImage("/button.png");
    } catch (Exception ex) {
      // Play without art
    }
  }

  public static final void loadTheme() {
    // A colour on each line
    String[] theme = Strings.read("/theme.txt");
    colors = new int[theme.length];

    for(int i = 0; i < theme.length; i++) {
      // Each line starts with six hex digits in RRGGBB form, and the rest of the line is ignored.
      // Lines follow the order of TEXT to FRUIT; a shorter line throws.
      colors[i] = Integer.parseInt(theme[i].substring(0, 6), 16);
    }

    // Draw the text in the theme's colour
    font = new TextFont(font.font, colors[TEXT]);
  }

  public static final void prepareGame() {
    try {
      textures[2] = Image.createImage("/board.png");
    } catch (Exception ex) {
      // Play without art
    }
  }

  public static final void releaseGame() {
    textures[2] = null;
  }

  public static final void cleanup() {
    // Release the game and the theme
    releaseGame();
    colors = null;
  }

  public static final void dispose() {
    // Release the art and the fonts
    textures = null;
    font = null;
    messageFont = null;
  }

  public final void handleKeys(int pressedKey, int releasedKey) {
    // Forget the last frame's choice
    pause();

    // Move the highlight, take it or go back
    switch(pressedKey) {
      case Canvas.KEY_NUM2:
        // In the level grid, up and down move a row of 4.
        move(type == 3 ? -4 : -1);
        break;

      case Canvas.KEY_NUM8:
        move(type == 3 ? 4 : 1);
        break;

      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM6:
        if(type == 3) {
          move(pressedKey == Canvas.KEY_NUM4 ? -1 : 1);
        }

        break;

      case Canvas.KEY_NUM5:
      case -6:
        take(false);
        break;

      case -7:
        back = true;
        break;
    }
  }

  public final void update(int time) {
    // Check the tap of this frame
    if(!Input.tapped) {
      return;
    }

    int x = Input.tapX;
    int y = Input.tapY;

    // The bar's right half is back
    if(y < 40) {
      // A tap on the left half clears back.
      back = x >= 120;
    } else if(labels.length == 0) {
      // A scene without entries is taken anywhere
      take(true);
    }

    // Take the tapped entry
    for(int i = 0; i < labels.length; i++) {
      if(x >= getEntryX(i) && x < getEntryX(i) + width && y >= getEntryY(i) && y < getEntryY(i) + height) {
        index = i;
        take(true);
      }
    }
  }

  public final void paint(Graphics g) {
    // Scene 0 draws nothing
    if(type == 0) {
      return;
    }

    // The background, over which a game shows through
    if(!canvas.hasGame()) {
      g.setColor(colors[BACKGROUND]);
      g.fillRect(0, 0, 240, 400);
      g.drawImage(textures[0], 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // The bar with the title and back
    g.setColor(colors[BAR]);
    g.fillRect(0, 0, 240, 40);
    TextRenderer.drawString(g, 10, 12, Strings.get(TITLES[type]), font);
    TextRenderer.drawString(g, 230 - font.stringWidth(Strings.get(34)), 12, Strings.get(34), font);

    // The text
    for(int i = 0; i < lines.length; i++) {
      TextRenderer.drawString(g, (240 - font.stringWidth(lines[i])) / 2, 60 + i * font.getHeight(), lines[i], font);
    }

    // The entries, the locked ones greyed
    for(int i = 0; i < labels.length; i++) {
      int x = getEntryX(i);
      int y = getEntryY(i);
      // Type 2 locks chapter i, and type 3 locks level i of the saved chapter.
      boolean locked = type == 2 ? SaveData.isChapterLocked(i) : type == 3 && SaveData.isLevelLocked(SaveData.getChapter(), i);

      g.setColor(colors[i == index ? HIGHLIGHT : locked ? LOCKED : ENTRY]);
      g.fillRect(x + 2, y + 2, width - 4, height - 4);
      g.drawImage(textures[1], x + width / 2, y + height / 2, Graphics.HCENTER | Graphics.VCENTER);
      TextRenderer.drawString(g, x + (width - font.stringWidth(labels[i])) / 2, y + (height - font.getHeight()) / 2, labels[i], font);
    }
  }

  public final void pause() {
    // Forget a choice not yet handled
    back = false;
    accepted = false;
    selected = false;
  }

  public final int getType() {
    return type;
  }

  public final boolean isBack() {
    return back;
  }

  public final boolean isAccepted() {
    return accepted;
  }

  public final boolean isSelected() {
    return selected;
  }

  public final int getSelectedOption() {
    // Only scenes with options have them; on any other scene options is null and this throws.
    return options[index];
  }

  public final int getSelectedIndex() {
    return index;
  }

  public final int getSelectedLevel() {
    // An index within the chapter (0 to 11), not the absolute level.
    return index;
  }

  private final void move(int step) {
    if(labels.length > 0) {
      // Adding the length keeps the sum non-negative; e.g. index 1 with a step of -4 over 12
      // labels gives 9.
      index = (index + step + labels.length) % labels.length;
    }
  }

  private final void take(boolean tapped) {
    // The sound switch toggles in place, saved, and the music follows
    if(type == 4 && index == 0) {
      Sound.setEnabled(!Sound.isEnabled());
      SaveData.setSetting(0, Sound.isEnabled() ? 0 : 1);
      SaveData.save();
      options[0] = soundOption();
      labels[0] = Strings.get(options[0]);
      Sound.play(0);

      return;
    }

    // A tap selects, a key accepts (options always accept)
    selected = tapped && type != 4;
    accepted = !selected;
  }

  private final int soundOption() {
    return Sound.isEnabled() ? 15 : 16;
  }

  // Where entry i is: a 4x3 grid of levels, or a list standing on the bottom
  private final int getEntryX(int i) {
    return type == 3 ? i % 4 * 60 : 20;
  }

  private final int getEntryY(int i) {
    return type == 3 ? 200 + i / 4 * 60 : 380 - (labels.length - i) * 40;
  }
}
