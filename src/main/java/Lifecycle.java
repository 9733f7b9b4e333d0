public interface Lifecycle {

  // Sounds: menu music (loops), level complete, level lost
  String[] soundNames = {"menu.wav", "complete.wav", "lost.wav"};

  // Called by the Midlet
  void pause();

  void resume();

  void stop();
}
