import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

  // The font set on this frame's graphics
  private static TextFont current = null;

  public static final void begin() {
    current = null;
  }

  public static final void drawString(Graphics g, int x, int y, String text, TextFont font) {
    // Set the font when it changes
    if(font != current) {
      g.setFont(font.font);
      current = font;
    }

    g.setColor(font.color);
    g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }

  public static final void drawClippedString(Graphics g, int x, int y, int clipX, int clipY,
                                             int clipWidth, int clipHeight, String text, TextFont font) {
    // Clip the text, setting its font anew (this path runs without begin)
    g.setClip(clipX, clipY, clipWidth, clipHeight);
    current = null;
    drawString(g, x, y, text, font);
  }
}
