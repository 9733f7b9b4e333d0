import java.io.InputStreamReader;
import java.util.Vector;

public final class Strings {

  // Variables
  private static String[] strings = null;

  public static final void load() {
    strings = read("/strings.txt");
  }

  public static final String get(int id) {
    // The id is the line index in strings.txt, counted from 0.
    return strings[id];
  }

  // Read the lines of a UTF-8 resource
  static final String[] read(String name) {
    Vector lines = new Vector();
    StringBuffer line = new StringBuffer();

    try {
      // A missing resource throws here, is caught, and gives no lines.
      InputStreamReader reader = new InputStreamReader(Strings.class.getResourceAsStream(name), "UTF-8");
      int c = 0;

      while((c = reader.read()) != -1) {
        // Split the lines
        if(c == '\n') {
          lines.addElement(line.toString());
          line.setLength(0);
        } else if(c != '\r') {
          line.append((char)c);
        }
      }

      reader.close();
    } catch (Exception ex) {
      // Keep the lines read
    }

    // Keep a last line without a line break
    if(line.length() > 0) {
      lines.addElement(line.toString());
    }

    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }
}
