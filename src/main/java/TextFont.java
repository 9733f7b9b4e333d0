/*
 * Pairs a font with the colour its text is drawn in, and wraps text into lines that fit a pixel
 * width. wrap adds words one at a time and starts a new line only when the current line is not
 * empty and would grow wider than the width.
 */
import java.util.Vector;
import javax.microedition.lcdui.Font;

public final class TextFont {

  // Variables
  final Font font;
  final int color;

  public TextFont(Font font, int color) {
    this.font = font;
    this.color = color;
  }

  public final int stringWidth(String text) {
    return font.stringWidth(text);
  }

  public final int getHeight() {
    return font.getHeight();
  }

  /**
   * A single word wider than the width stays unbroken on its own line, and empty text gives one
   * empty line.
   */
  public final String[] wrap(String text, int width) {
    Vector lines = new Vector();
    String line = "";
    int start = 0;

    while(start < text.length()) {
      // Get the next word
      int end = text.indexOf(' ', start);

      if(end < 0) {
        end = text.length();
      }

      String word = text.substring(start, end);
      start = end + 1;

      // Break the line where the word does not fit
      if(line.length() > 0 && stringWidth(line + " " + word) > width) {
        lines.addElement(line);
        line = word;
      } else {
        line = line.length() > 0 ? line + " " + word : word;
      }
    }

    lines.addElement(line);
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }
}
