import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Canvas that runs the whole game loop on its own thread as a state machine: 2 loads and shows the
 * splash screen, 4 plays it until it finishes, 6 loads resources, 8 runs the current scene and 10
 * runs gameplay. Key events, paint, pause and resume share this object's lock, so none of them
 * interleave with a frame update.
 */
public final class GameCanvas extends Canvas
  implements Lifecycle, Runnable {

  // Variables
  private Midlet midlet = null;
  private int state = 0;
  private int substep = 0;
  private int pressedKey = 0;
  private int releasedKey = 0;
  private boolean running = false;
  private int startTime = 0;
  private int elapsedTime = 0;
  private int gameTime = 0;
  private int pauseTime = 0;
  private boolean paused = false;
  private boolean resumed = false;
  private boolean frameReady = false;
  private GameScreen screen = null;
  private Gameplay game = null;
  private Scene scene = null;
  private String title = null;
  private int titleX = 0;
  private int titleY = 0;

  // Small screen resolution message
  private boolean textMode = false;
  private String[] messages = null;
  private int[] messageWidths = null;

  // GMG Modes
  private boolean gmgModesEnabled = false;

  // Framework
  public GameCanvas(Midlet midlet) {

    // Initialize variables
    this.midlet = midlet;

    // Set state (splash)
    setState(2);
  }

  public final Midlet getMidlet() {
    return midlet;
  }

  /**
   * Each pass updates one frame while holding the lock, then repaints and waits for paint to
   * finish before starting the next frame.
   */
  public final void run() {
    // Declare frequently used variables
    int diff = 0;

    // Get the display
    setFullScreenMode(true);
    Display display = Display.getDisplay(midlet);
    display.setCurrent(this);

    // Start game
    running = true;
    startTime = (int)System.currentTimeMillis();
    pauseTime = 0;
    gameTime = 0;
    elapsedTime = 0;

    while(running) {
      // Hold key events back until the frame is handled
      synchronized(this) {
      try {
        // Increment time
        diff = (int)System.currentTimeMillis() - startTime - elapsedTime;
        elapsedTime += diff;

        // Check if paused
        if(paused) {
          // Increment paused time
          pauseTime += diff;
        } else if(scene == null) {
          // Increment time spent outside of scenes
          gameTime += diff;
        }

        // Setup resolution
        if(getWidth() != 240) {
          // Text mode resolution
          textMode = true;

          // Create message lines
          if (messages == null && Scene.getMessageFont() != null) {
            // Built only once, and only after the message font exists; until then paint shows
            // nothing in text mode. Lines wrap at three quarters of the width, e.g. 132 pixels on
            // a 176-wide screen.
            messages = Scene.getMessageFont().wrap(Strings.get(45), getWidth() * 3 / 4);
            messageWidths = new int[messages.length];

            for (int i = 0; i < messages.length; i++) {
              messageWidths[i] = Scene.getMessageFont().stringWidth(messages[i]);
            }
          }

          // Pause while the resolution is unsupported
          pause();
        } else if(textMode) {
          // Regular resolution
          textMode = false;

          // Resume after leaving text mode
          resume();
        }

        // Update input
        Input.beginFrame();

        // Check state
        switch(state) {
          case 2:
            // Splash screen
            switch(substep) {
              // Substeps advance by 10 per frame, so 30 to 90 only update the splash screen and
              // the switch to state 4 comes on the eleventh frame.
              case 0:
                // Create blank screen
                screen = new GameScreen();

                break;

              case 10:
                // Load strings
                Strings.load();

                break;

              // Must come after substep 10, since the title reads a loaded string and the UI font.
              case 20:
                // Initialize UI (font required)
                Scene.initialize();

                // Center the loading text
                title = Strings.get(20);
                // Centred on the fixed 240x400 layout; a 100-pixel title gives titleX 70.
                titleX = (240 - Scene.getFont().stringWidth(title)) / 2;
                titleY = (400 - Scene.getFont().getHeight()) / 2;

                break;

              case 100:
                // Load next state
                setState(4);

                break;
            }
  
            substep += 10;

            // Update screen
            screen.update();
              
            break;
            
          case 4:
            // Update screen
            screen.update();

            // Check if the splash screen has finished
            if(screen.isFinished()) {
              // Delete the splash screen
              screen.dispose();
              screen = null;
        
              // Load next state
              setState(6);
            }
            
            break;

          case 6:
            // Check the substep
            switch(substep) {
              case 0:
                // Initialize input
                Input.init();

                // Load or initialize the save data
                SaveData.load();
                
                // Initialize the version property
                String version = midlet.getAppProperty("MIDlet-Version");
                SaveData.setVersion(version);
                
                break;
                
              case 10:
                // Initialize textures
                Scene.loadTextures();

                // Load theme
                Scene.loadTheme();

                break;

              case 20:
                // Initialize sounds
                Sound.init(soundNames.length);

                for (int i = 0; i < soundNames.length; i++) {
                  Sound.load("/" + soundNames[i],
                          0,
                          i == 0 ? -1 : 1);
                }
                
                // Sound stays off until the first scene (type 9) stores the player's choice.
                Sound.setEnabled(false);

                break;
                
              case 30:
                // Enable/disable GMG modes
                String list = midlet.getAppProperty("GMG-Modes");
                
                // Only the exact value "On" enables the modes; a missing property leaves them off.
                if (list != null && list.equals("On")) {
                  gmgModesEnabled = true;
                }
                
                break;
                

              case 100:
                // Load the first scene
                scene = new Scene(this, 9);

                // Change the state
                setState(8);

                break;
            }
            
            substep += 10;

            break;

          case 8:
            // Handle scene
            if(!textMode) {
              // Scenes get total elapsed time, while gameplay below gets gameTime, which stops
              // while paused or while any scene is open.
              scene.handleKeys(pressedKey, releasedKey);
              scene.update(elapsedTime);
        
              // Update scene
              updateScene();
            }
            
            break;

          case 10:
            // Handle gameplay
            if(!textMode) {
              game.handleKeys(pressedKey, releasedKey);
              game.update(gameTime);
              
              // Check if a new game started
              if(game.getMode() == 2 && game.isStarted()) {
                // Check the chapter
                if(SaveData.getChapter() == 0) {
                  // Display greeting
                  scene = new Scene(this, 16);
                  setState(8);
                } else {
                  // Remove greeting
                  scene = null;
                }
              } else if(game.isPauseRequested()) {
                // Open pause menu
                scene = new Scene(this, 8);
                setState(8);
              } else if(game.isLevelOver()) {
                // Open win/lose menu
                if(game.getResult() == 2) {
                  scene = new Scene(this, 10);
                } else if(game.getResult() == 1) {
                  scene = new Scene(this, 11);
                }
  
                setState(8);
                
                // Play sound
                Sound.play(2);
              } else if(game.isSaveRequested()) {
                // Open end of level scene
                scene = new Scene(this, 15);
                setState(8);
                
                // Play sound
                Sound.play(1);
              } else if(game.isGameComplete()) {
                // Open end game menu
                scene = new Scene(this, 17);
                setState(8);
              }
            }
          
            break;
        }
        
        // Reset keys
        releasedKey = 2147483642;
        pressedKey = 2147483642;
        
        // Update input
        Input.endFrame();
      } catch (Exception ex) {
        // Do nothing
      }
      }

      // Display
      frameReady = false;
      // paint sets frameReady and notifies. wait releases the lock so paint can run, and the 50 ms
      // timeout rechecks the flag. An interrupt ends the loop.
      repaint();
      synchronized(this) {
        try {
          // Wait until ready
          while(!frameReady) {
            // Wait for other thread to complete synchronize
            wait(50);
          }
        } catch (Exception ex) {
          running = false;
        }
      }
    }
  
    // Clean up
    scene = null;
    game = null;
    Scene.cleanup();
    Scene.dispose();
    SaveData.save();
  }

  /**
   * Blocks while a frame is updating. Only the last press between two frames is kept.
   */
  protected final synchronized void keyPressed(int keyCode) {
    pressedKey = mapKey(keyCode);
  }

  protected final synchronized void keyReleased(int keyCode) {
    releasedKey = mapKey(keyCode);
  }

  /**
   * Number keys, pound, star, -6 and -7 pass through unchanged, and -11 becomes -7. Directions and
   * fire become number keys 4, 6, 2, 8 and 5. Any other key returns its game action code (0 if
   * none) rather than the raw code, except when getGameAction rejects the code, in which case the
   * raw code is returned.
   */
  private final int mapKey(int key) {
    // Check the key code
    if(key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9 ||
       key == Canvas.KEY_POUND || key == Canvas.KEY_STAR ||
       key == -6 || key == -7) {
      return key;
    } else if(key == -11) {
      return -7;
    } else {
      // Map game actions to number keys
      try {
        switch(key = getGameAction(key)) {
          case Canvas.LEFT:
            return Canvas.KEY_NUM4;

          case Canvas.RIGHT:
            return Canvas.KEY_NUM6;

          case Canvas.UP:
            return Canvas.KEY_NUM2;

          case Canvas.FIRE:
            return Canvas.KEY_NUM5;

          case Canvas.DOWN:
            return Canvas.KEY_NUM8;
        }
      } catch (IllegalArgumentException ex) {
        // Do nothing
      }
    }

    return key;
  }

  protected final void pointerPressed(int x, int y) {
    Input.pointerPressed(x, y);
  }

  protected final void pointerReleased(int x, int y) {
    Input.pointerReleased(x, y);
  }

  protected final void pointerDragged(int x, int y) {
    Input.pointerDragged(x, y);
  }

  /**
   * Only states 2 and 6 restart their substeps. Entering 10 needs a non-null game.
   */
  private void setState(int state) {
    // Change state
    this.state = state;

    // Prepare the new state
    switch(state) {
      case 2:
      case 6:
        substep = 0;

        break;
        
      case 10:
        // Resume the game
        game.resume();
        
        // Stop music
        Sound.stop();

        break;
    }
  }

  /**
   * Handles back first, then accept and select on whatever scene is current at that point.
   */
  private void updateScene() {
    // Check if the scene is done
    if(scene.getType() == 0) {
      // Delete game
      game.dispose();
      game = null;
      Scene.releaseGame();

      // Load main menu
      scene = new Scene(this, 1);
      
      // Play menu music
      if(Sound.isEnabled()) {
        Sound.play(0);
      }
    } else if(scene.isBack()) {
      // Check which scene is being left
      switch(scene.getType()) {
        case 1:
          // Ask to quit
          scene = new Scene(this, 13);
          
          break;
          
        case 2:
        case 5:
        case 7:
        case 13:
          // Check if a game is ongoing
          if(game != null) {
            scene = new Scene(this, 0);
            setState(8);
            
            break;
          }
          
          // Go back to the main menu
          scene = new Scene(this, 1);
          
          break;

        case 3:
          // Go back to the chapter selection
          scene = new Scene(this, 2);
          
          break;
          
        case 4:
        case 6:
          // Check if a game is ongoing
          if(game != null) {
            // Go to the pause menu
            scene = new Scene(this, 8);
            
            break;
          }
          
          // Go to the main menu
          scene = new Scene(this, 1);
          
          break;
         
        case 8:
          // Resume the game
          scene = null;
          setState(10);
          
          // Returns because scene is now null and the accept check below would dereference it.
          return;
         
        case 10:
        case 11:
          scene = new Scene(this, 0);
          setState(8);
          
          break;
         
        case 12:
          // Go to the pause menu
          scene = new Scene(this, 8);
          
          break;
         
        case 14:
          // Go back to options
          scene = new Scene(this, 4);
          
          break;
         
        case 20:
          // Go to the main menu
          scene = new Scene(this, 1);
          
          break;
      }
    }

    // Check if an option was selected
    if(scene.isAccepted() || scene.isSelected()) {
      // Handle key presses based on which menu they occur in
      switch(scene.getType()) {
        case 1:
          switch(scene.getSelectedOption()) {
            case 1:
              // Open the chapter selection
              scene = new Scene(this, 2);
              
              break;
              
            case 3:
              // Start a new game
              scene = null;
              this.game = new Gameplay();
              this.game.setMode(2);
              Scene.prepareGame();
              // In state 10 this scene 0 is never checked for teardown, because updateScene runs
              // only in state 8.
              scene = new Scene(this, 0);
              setState(10);
              
              break;
              
            case 4:
              // Display GMG links
              scene = new Scene(this, 20);
              
              break;
              
            case 5:
              // Open options menu
              scene = new Scene(this, 4);
              
              break;
              
            case 6:
              scene = new Scene(this, 5);
              
              break;
              
            case 7:
              scene = new Scene(this, 6);
              
              break;
              
            case 8:
              scene = new Scene(this, 7);
              
              break;
              
            case 9:
              // Quit game
              scene = new Scene(this, 13);
              
              break;
          }
         
          break;
          
        case 2:
          // Check if the selected chapter is available
          if(!SaveData.isChapterLocked(scene.getSelectedIndex())) {
            // Open the level selection
            SaveData.setChapter(scene.getSelectedIndex());
            scene = new Scene(this, 3);
          }
         
          break;
          
        case 3:
          // Get the selected level
          int level = scene.getSelectedLevel();
          
          // Check if the level is available
          if(!SaveData.isLevelLocked(SaveData.getChapter(), level)) {
            // Levels are numbered globally with 12 per chapter: chapter 2, level 3 gives 27.
            SaveData.setLevel(level + SaveData.getChapter() * 12);
            
            // Start the new scene
            scene = null;
            this.game = new Gameplay();
            this.game.setMode(2);
            
            // Set global settings
            Scene.prepareGame();
            
            scene = new Scene(this, 0);
            
            // Start the new game
            setState(10);
          }
            
          break;
          
        case 4:
          if(scene.isAccepted()) {
            scene = new Scene(this, 14);
          }
         
          break;
          
        case 8:
          switch(scene.getSelectedOption()) {
            case 3:
              // Resume immediately
              scene = null;
              setState(10);
              
              break;
              
            case 5:
              // Open options
              scene = new Scene(this, 4);
              
              break;
              
            case 7:
              scene = new Scene(this, 6);
              
              break;
              
            case 11:
              // Restart the level
              scene = new Scene(this, 0);
              game.restart();
              setState(10);
              
              break;
              
            case 24:
              // Prompt for abandoning the game
              scene = new Scene(this, 12);
              
              break;
          }
          
          break;
          
        case 9:
          // Set the sound
          int volume = scene.getSelectedIndex();
          // Index 0 means sound on. The index itself is stored as setting 0.
          Sound.setEnabled(volume == 0);
          SaveData.setSetting(0, volume);
          
          // Go to the main menu
          scene = new Scene(this, 1);
          
          // Play menu music
          if(Sound.isEnabled()) {
            Sound.play(0);
          }
          
          break;
          
        case 10:
        case 11:
          switch(scene.getSelectedOption()) {
            case 13:
              game.restart();
              setState(10);
              break;

            case 14:
              setState(8);
              break;
          }
         
          // Every choice ends on scene 0. After a restart the state is 10 and play continues;
          // otherwise the state stays 8 and the next frame tears the game down.
          scene = new Scene(this, 0);
          
          break;
          
        case 12:
          switch(scene.getSelectedOption()) {
            case 13:
              scene = new Scene(this, 0);
              setState(8);
              
              break;
              
            case 14:
              // Go to the pause menu
              scene = new Scene(this, 8);
              
              break;
          }
          
          break;
          
        case 13:
          switch(scene.getSelectedOption()) {
            case 13:
              // Quit game
              try {
                midlet.destroyApp(true);
              } catch (MIDletStateChangeException ex) {
                // Do nothing
              }
              
              break;
              
            case 14:
              // Go to the main menu
              scene = new Scene(this, 1);
              
              break;
          }
          
          break;
          
        case 14:
          // Check if the prompt was accepted
          if(scene.getSelectedOption() == 13) {
            SaveData.clear();
          }
          
          // Go back to options
          scene = new Scene(this, 4);
          
          break;
          
        case 15:
          scene = new Scene(this, 0);
          
          // End level
          game.endLevel();
          setState(10);
          Sound.stop();
          
          break;
          
        case 16:
          // Remove greeting
          scene = null;
          setState(10);
          
          break;
          
        case 17:
          // Reset progress
          SaveData.setChapter(0);
          // Progress is set from the level just stored, -1.
          SaveData.setLevel(-1);
          SaveData.setProgress(SaveData.getLevel());
          SaveData.setCheatFlags(0);
          
          // Save the game
          SaveData.save();
          
          scene = new Scene(this, 0);
          setState(8);
          
          break;
          
        case 20:
          // Open the appropriate URL
          String url = midlet.getAppProperty("GMG-URL" + (scene.getSelectedIndex() + 1));

          try {
            // In MIDP, true means the request waits until the MIDlet exits, so the game stops
            // itself. Failures leave the game running.
            if(midlet.platformRequest(url)) {
              // Close the game
              running = false;
              midlet.destroyApp(true);
            }
          } catch (Exception ex) {
            // Do nothing
          }
  
          break;
      }
    }
  }
 
  /**
   * Synchronized, so it never draws a half-updated frame. It must always reach notifyAll, or run
   * keeps waiting in 50 ms steps.
   */
  public final synchronized void paint(Graphics g) {
    // Check if in small screen mode
    if (!textMode) {
      // Begin the display
      TextRenderer.begin();
  
      // Check state
      if(state == 2 && screen != null) {
        // Display splash screen
        screen.paint(g);
      } else if(state == 6) {
        // Display save data loading
        g.setColor(0);
        // Fixed 240x400 fill, matching the only supported width.
        g.fillRect(0, 0, 240, 400);
        TextRenderer.drawString(g, titleX, titleY, title, Scene.getFont());
      } else {
        // Display each element
        if(screen != null) {
          screen.paint(g);
        }
    
        if(game != null) {
          game.paint(g);
        }
          
        if(scene != null) {
          scene.paint(g);
        }
      }
    } else {
      if (messages != null) {
        int x = 0;
        int y = 0;

        int w = getWidth();
        int h = getHeight();

        // Get font
        TextFont font = Scene.getMessageFont();

        // Clear
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);

        // Draw message
        y =  (h - messages.length * font.getHeight()) / 2;

        for (int i = 0; i < messages.length; i++) {
          // Get starting x offset
          x = (w - font.stringWidth(messages[i])) / 2;

          // Draw the line
          TextRenderer.drawClippedString(g, x, y, 0, 0, w, h, messages[i], font);
          y += font.getHeight();
        }
      }
    }

    // Notify the application manager
    frameReady = true;
    notifyAll();
  }

  public final void stop() {
    running = false;
  }

  public final boolean isRunning() {
    return running;
  }

  public final boolean hasGame() {
    // Check game
    if(game != null) {
      return true;
    }
    
    return false;
  }
  
  public final boolean isGmgModesEnabled() {
    return gmgModesEnabled;
  }

  /**
   * Does nothing before run starts or after stop. pauseTime restarts at zero on each call, so in
   * text mode it resets every frame. Gameplay is paused only when no scene covers it.
   */
  public final synchronized void pause() {
    if (running) {
      paused = true;
      resumed = false;

      // Reset paused time
      pauseTime = 0;
      
      // Pause
      if(game != null && scene == null) {
        game.pause();
      }
  
      if(scene != null) {
        scene.pause();
      }
  
      // Stop music
      Sound.stop();
    }
  }
  
  /**
   * The resumed flag keeps repeated calls from acting twice. A game in progress with no scene open
   * gets the pause menu instead of continuing; otherwise menu music restarts if enabled.
   */
  public final synchronized void resume() {
    if (running) {
      if (paused && !resumed) {
        paused = false;
        resumed = true;

        if(game != null && scene == null) {
          // Show the pause menu
          scene = new Scene(this, 8);
          setState(8);
        } else {
          // Start music
          if(Sound.isEnabled()) {
            Sound.play(0);
          }
        }
      }
    }
  }

  /**
   * The system showing the canvas resumes the game, and hiding it below pauses it.
   */
  protected final void showNotify() {
    resume();
  }

  protected final void hideNotify() {
    pause();
  }
}
