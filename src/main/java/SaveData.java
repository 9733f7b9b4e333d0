/*
 * Keeps the player's progress and settings in static fields and stores them as a single record in
 * the record store named "save". load and save use the same field order: a UTF version string,
 * then the chapter, level, progress and cheatFlags ints, then each setting as an int, so a change
 * to one must be made in both. A failed read keeps whatever fields were already set, and a failed
 * write keeps the old record. Levels are counted across chapters of LEVELS each.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

public final class SaveData {

  // Levels in a chapter
  private static final int LEVELS = 12;

  // Variables
  private static String version = "";
  private static int chapter = 0;
  /**
   * -1 means no level yet; Gameplay clamps it to 0 when it starts.
   */
  private static int level = -1;
  private static int progress = -1;
  private static int cheatFlags = 0;
  /**
   * Written in index order; Scene uses setting 0 for sound, storing 0 while sound is enabled and 1
   * while it is disabled.
   */
  private static int[] settings = new int[4];

  public static final synchronized void load() {
    try {
      // With createIfNecessary true the store exists even on a first run, and the first record
      // added to a new store gets id 1, the id read here.
      RecordStore store = RecordStore.openRecordStore("save", true);

      // Read the record, if there is one
      if(store.getNumRecords() > 0) {
        // A record shorter than this layout throws on the first missing field, so the earlier
        // fields keep the new values and the later ones keep theirs.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        version = in.readUTF();
        chapter = in.readInt();
        level = in.readInt();
        progress = in.readInt();
        cheatFlags = in.readInt();

        for(int i = 0; i < settings.length; i++) {
          settings[i] = in.readInt();
        }
      }

      store.closeRecordStore();
    } catch (Exception ex) {
      // Keep the defaults
    }
  }

  public static final synchronized void save() {
    try {
      // Write the record
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeUTF(version);
      out.writeInt(chapter);
      out.writeInt(level);
      out.writeInt(progress);
      out.writeInt(cheatFlags);

      for(int i = 0; i < settings.length; i++) {
        out.writeInt(settings[i]);
      }

      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore("save", true);

      // Replaces record 1 when it exists, or adds it to an empty store, so the store holds a
      // single record.
      if(store.getNumRecords() > 0) {
        store.setRecord(1, data, 0, data.length);
      } else {
        store.addRecord(data, 0, data.length);
      }

      store.closeRecordStore();
    } catch (Exception ex) {
      // Keep the old record
    }
  }

  /**
   * The version, the cheat flags and the settings stay as they are.
   */
  public static final void clear() {
    // Back to no progress, and save
    progress = -1;
    level = -1;
    chapter = 0;
    save();
  }

  public static final boolean isChapterLocked(int chapter) {
    return isLevelLocked(chapter, 0);
  }

  /**
   * A level's index across chapters is chapter * LEVELS + level; chapter 1, level 0 gives 12,
   * locked while 12 > progress + 1, so open from progress 11 on, while chapter 0, level 0 is never
   * locked.
   */
  public static final boolean isLevelLocked(int chapter, int level) {
    // Open up to the level after the progress
    return chapter * LEVELS + level > progress + 1;
  }

  public static final String getVersion() {
    return version;
  }

  public static final void setVersion(String version) {
    SaveData.version = version;
  }

  public static final int getChapter() {
    return chapter;
  }

  public static final void setChapter(int chapter) {
    SaveData.chapter = chapter;
  }

  public static final int getLevel() {
    return level;
  }

  public static final void setLevel(int level) {
    SaveData.level = level;
  }

  public static final int getProgress() {
    return progress;
  }

  public static final void setProgress(int progress) {
    SaveData.progress = progress;
  }

  public static final void setCheatFlags(int cheatFlags) {
    SaveData.cheatFlags = cheatFlags;
  }

  /**
   * The id must be 0 to 3, the length of settings.
   */
  public static final int getSetting(int id) {
    return settings[id];
  }

  public static final void setSetting(int id, int value) {
    settings[id] = value;
  }
}
