/*
 * Runs the MIDlet. startApp creates the game canvas, loads the localized labels and commands
 * through loadLocalizedText, and shows the intro canvas. The main menu is built later by
 * showMainMenu, which takes its icons from the game canvas. commandAction is the single listener
 * for every list and form and dispatches on both the command and the screen, so menus, options,
 * pause and name entry all pass through it. The sound, vibration and light flags are kept in a
 * SettingsStore under keys 0, 1 and 2, and name entry is a small state machine in entryMode and
 * two pending flags.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class CrazyJumpa extends MIDlet
    implements CommandListener
{
    /**
     * Set on the first startApp call so that a later call, such as a resume after pauseApp, keeps
     * the current screens instead of building everything again.
     */
    private boolean started = false;
    private SettingsStore settings;
    private List mainMenu;
    private List playMenu;
    private Form helpForm;      // help/instructions
    private Form aboutForm; // about information
    private List pauseMenu;
    private List optionsMenu;
    private Form scoresForm;
    private Form entryForm;

    private Command exitCommand;
    private Command okCommand;
    private Command backCommand;

    private IntroCanvas splash;
    private GameCanvas gameCanvas;
    /**
     * showScores creates a new table if this field has been set to null.
     */
    public HighScores highScores = new HighScores();
    /**
     * Created in startApp before any menu exists; showMainMenu reads its menuIcons and GameCanvas
     * writes its backBuffer, so both depend on it being set.
     */
    public JumpCanvas game;

    /**
     * Obtained once in startApp; every screen switch in this class goes through it.
     */
    private Display display = null;

    // Used to save/restore the checkbox state
    public boolean soundOn;
    public boolean vibrationOn;
    public boolean lightsOn;

    private boolean entryActive = false; // Showing name screen

    /**
     * Stored as an int but narrowed to short when checked and saved, so values above 32767 wrap:
     * 40000 becomes -25536.
     */
    private int firstScore; // For name entry
    private int secondScore; // For name entry, two-player Games
    private boolean pendingFirstEntry = false; // For name entry, Game-over
    private boolean pendingSecondEntry = false; // For name entry, Game-over

    // Indicates the type of name entry that should follow: two simultaneous or one.
    private int entryMode; // 0=none, 1=single, 2=double, 3=second name pending

    public String instructionsText;
    /**
     * Filled from the "text" key by position; this class reads indices 0 to 15, 17 and 23 to 26,
     * so the file needs at least 27 entries.
     */
    public String[] labels;
    /**
     * FrameAnimator shows entry 0 and then one entry per step icon, 12 entries in all.
     */
    public String[] instructionLines;

    // Read labels & instructions strings from file.
    public void loadLocalizedText(String locale)
    {
        TextLoader t = null;
        try
        {
            // The first two letters of the device locale, lowercased, pick the file: "en-US" gives
            // text__en.txt, and a missing or shorter locale gives text__.txt. If loading throws,
            // text.txt is tried instead.
            String lang = System.getProperty("microedition.locale");
            if ((lang != null) && (lang.length() >= 2))
            {
                lang = lang.substring(0, 2).toLowerCase();
            }
            else
            {
                lang = "";
            }
            t = new TextLoader(this, "text__" + lang + ".txt");
        }
        catch (Exception e1)
        {
            // Try the default text file
            try
            {
                t = new TextLoader(this, "text.txt");
            }
            catch (Exception e2)
            {
                // Neither text file could be opened, so the MIDlet asks to be destroyed.
                notifyDestroyed();
            }
        }
        this.labels = t.getStringArray("text");

        this.instructionsText = t.getString("instructionsText");
        this.instructionLines = t.getStringArray("instr");

        // The last argument is the priority, and a lower number means more important.
        exitCommand = new Command(labels[6], Command.EXIT, 3);
        backCommand = new Command(labels[9], Command.BACK, 2);
        okCommand = new Command(labels[7], Command.OK, 0);

        // The append order matters: commandAction maps index 0 to startGame(1) and index 1 to
        // startGame(2).
        playMenu = new List(labels[12], List.IMPLICIT);
        playMenu.append("      1 " + labels[13], null);
        playMenu.append("      2 " + labels[14], null);
        playMenu.addCommand(backCommand);
        playMenu.setCommandListener(this);

        helpForm = new Form(labels[2]);
        StringItem help = new StringItem("",instructionsText);
        helpForm.append(help);
        helpForm.addCommand(backCommand);
        helpForm.setCommandListener(this);

        aboutForm = new Form(labels[3]);

        StringItem about = new StringItem("","games.example presents:\nCrazy Jumpa\nVersion:"+ this.getAppProperty("MIDlet-Version") + "\nCopyright:\nSample Studio\nhttp://studio.example");
        aboutForm.append(about);
        aboutForm.addCommand(backCommand);
        aboutForm.setCommandListener(this);

        // Checkbox indices 0, 1 and 2 stand for sound, vibration and lights in the back handler,
        // which reads the flags in this order.
        optionsMenu = new List(labels[1], Choice.MULTIPLE);
        optionsMenu.append(labels[4], null);
        optionsMenu.append(labels[5], null);
        optionsMenu.append(labels[11], null);
        optionsMenu.addCommand(backCommand);
        optionsMenu.setCommandListener(this);
        boolean[] r = {true, true, true};
        optionsMenu.setSelectedFlags(r);

        // Has no commands, so the implicit select is the only way out: index 0 goes to the main
        // menu and index 1 resumes the game.
        pauseMenu = new List(labels[12], Choice.IMPLICIT);
        pauseMenu.append(labels[10], null);
        pauseMenu.append(labels[8], null);
        pauseMenu.setCommandListener(this);

        this.optionsMenu = new List(labels[1], Choice.MULTIPLE);
        this.optionsMenu.append(labels[4], null);
        this.optionsMenu.append(labels[5], null);
        this.optionsMenu.append(labels[11], null);
        this.optionsMenu.addCommand(backCommand);
        this.optionsMenu.setCommandListener(this);

        // Init settings
        // First setting enables sound (0), second one vibration (1), third one lights (2)
        settings = new SettingsStore(this, new int[] { 0, 1, 2 });
        // getSetting returns the stored byte, or stores and returns the default 1 when the key is
        // still unset, so all three options start on at first run.
        soundOn = (settings.getSetting(0, (byte) 1) != 0);
        vibrationOn = (settings.getSetting(1, (byte) 1) != 0);
        lightsOn = (settings.getSetting(2, (byte) 1) != 0);

        // The stored light setting takes effect as soon as it is loaded.
        if (lightsOn)
        {
            setLightsOn();
        }
        else
        {
            setLightsOff();
        }
    }

  public void commandAction(Command c, Displayable d)
  {
      
      // The blocks below are separate ifs rather than else-ifs, so an OK press on the entry form
      // also passes through here, though it matches none of these screens.
      if ((c == List.SELECT_COMMAND) || (c == okCommand))
      {
          // Handle the main menu selections
          if (d == mainMenu)
          {
              // The cases follow the append order in showMainMenu. Index 1 creates a fresh
              // GameCanvas, whose constructor starts the step-by-step instruction animation.
              switch (mainMenu.getSelectedIndex())
              {
                  case 0:
                      System.gc();
                      display.setCurrent(playMenu);
                      break;
                  case 1:
                      System.gc();
                      gameCanvas = new GameCanvas(this);
                      display.setCurrent(gameCanvas);
                      break;
                  case 2:
                      System.gc();
                      showScores();
                      break;
                  case 3:
                      // The checkboxes are reset from the current fields each time, so the list
                      // always shows the settings last saved by the back handler.
                      boolean[] prevSel = { soundOn, vibrationOn, lightsOn };
                      optionsMenu.setSelectedFlags(prevSel);
                      display.setCurrent(optionsMenu);
                      break;
                  case 4:
                      display.setCurrent(helpForm);
                      break;
                  case 5:
                      display.setCurrent(this.aboutForm);
                      break;
              }
          }
          // Handle the play menu selections
          if (d == playMenu)
          {
              switch (playMenu.getSelectedIndex())
              {
                  case 0:
                      startGame(1);
                      break;
                  case 1:
                      startGame(2);
                      break;
              }
          }
          // Handle the pause menu selections
          if (d == pauseMenu)
          {
              switch (pauseMenu.getSelectedIndex())
              {
                  // Only the screen changes here; the game canvas is left as it is.
                  case 0:
                      try
                      {
                          Thread.sleep(100);
                      }
                      catch (Exception e)
                      {
                      }
                      display.setCurrent(mainMenu);
                      break;
                  case 1:
                      resumeGame();
                      break;
              }
          }
      }

      // A trace for two qualifying players: startDoubleEntry sets mode 2, and promptForName shows
      // form 1 and sets mode 3. The first OK stores firstScore, skips showScores because the mode
      // is 3, and calls promptForName, which shows form 2 and sets mode 0. The second OK stores
      // secondScore and shows the scores.
      if (c == okCommand)
      {
          // Was the name entered for first?
          if (pendingFirstEntry) { 
              // Item 0 is the TextField that promptForName appends. An empty name is stored as a
              // single space, so the score list still has a name to print.
              String _sName = ((TextField)entryForm.get(0)).getString();
              if (_sName == null || _sName.length() == 0) {
                  _sName = " ";
              }
              highScores.addScore(_sName, (short)firstScore);
              pendingFirstEntry = false;
              if (entryMode != 3) {
                  showScores();
              }
          }
          if (pendingSecondEntry) { 
              String _sName = ((TextField)entryForm.get(0)).getString();
              if (_sName == null || _sName.length() == 0) {
                  _sName = " ";
              }
              highScores.addScore(_sName, (short)secondScore);
              pendingSecondEntry = false;
              if (entryMode != 3) {
                  showScores();
              }
          }
          // promptForName clears both pending flags before it decides, so the check below sees
          // only the flags it has just set.
          if (entryMode == 3) {
              // Prompt for the second name!
              promptForName();
          }
          // This is in case an empty entry produced no highscores entries
          // or the entry canceled.
          if (!pendingFirstEntry && !pendingSecondEntry && entryMode != 3) {
              showScores();
          }
          // This entry is over, so reset the flag.
          entryActive = false;
      }

      // Back is shared by the play, help, about, options, scores and entry screens, and all of
      // them return to the main menu. Only the options list saves anything. Pressing Back on the
      // entry form leaves without storing a score.
      if (c == backCommand) {
          if (d == optionsMenu) {
              // The flags come back in append order: sound, vibration, lights.
              boolean[] s = new boolean[3];
              ((List)d).getSelectedFlags(s);
              soundOn = s[0];
              vibrationOn = s[1];
              lightsOn = s[2];
              if (lightsOn)
              {
                  setLightsOn();
              }
              else
              {
                  setLightsOff();
              }
              // Save the settings
              settings.setSetting(0, (byte)(soundOn ? 1 : 0));
              settings.setSetting(1, (byte)(vibrationOn? 1 : 0));
              settings.setSetting(2, (byte)(lightsOn ? 1 : 0));
          }
          display.setCurrent(mainMenu);
      }
      
      // Only the main menu carries the exit command.
      if (c == exitCommand)
      {
          notifyDestroyed();
      }
  }

    public void showScores()
    {
        if(highScores == null)
        highScores = new HighScores();

        // The form is rebuilt on every call, so scores added since the last visit are shown.
        scoresForm = new Form(labels[23]);

        HighScores.Entry[] _scores = highScores.entries;
        if (_scores.length > 0) {
            for (int _i = 0; _i < _scores.length; _i++) {
                // Empty slots are skipped, but numbering follows the slot position, so an entry in
                // slot 2 prints as "3. ".
                if (_scores[_i] == null) continue;
                scoresForm.append((_i+1) + ". " + _scores[_i].name + " " + _scores[_i].score + "\n");
            }
        }
        // The form is still empty only when no slot held an entry; labels[24] is shown instead.
        if (scoresForm.size() == 0) {
            scoresForm.append(labels[24]);
        }
        scoresForm.addCommand(backCommand);
        scoresForm.setCommandListener(this);
        display.setCurrent(scoresForm);
    }

    /**
     * Mode 1 asks for one name for firstScore. Mode 2 asks for player 1 and switches to mode 3, so
     * the OK handler then asks for player 2. If only player 2 qualifies, player 2 is asked
     * directly. A score that does not qualify leads to the main menu.
     */
    public void promptForName() {
        // Both pending flags are cleared first, so at most the branch taken below sets one of
        // them.
        entryActive = true;
        pendingFirstEntry = false;
        pendingSecondEntry = false;
        if (entryMode == 1 && highScores.isHighScore((short)firstScore)) {
            // Display name entry screen
            entryForm = new Form(labels[25] + " 1");
            // Names are limited to 12 characters of any kind.
            entryForm.append(new TextField(labels[26], "", 12, TextField.ANY));
            entryForm.addCommand(okCommand);
            entryForm.addCommand(backCommand);
            entryForm.setCommandListener(this);
            display.setCurrent(entryForm);
            // Now we need to note that an entry is pending.
            pendingFirstEntry = true;
        }
        else if (entryMode == 1 && !highScores.isHighScore((short)firstScore)) {
            // Not a high score...
            display.setCurrent(mainMenu);
        }
        else if (entryMode == 3) {
            // This case is reached only from the OK handler, after player 1's name has been
            // stored.
            if (highScores.isHighScore((short)secondScore)) {
                // Display name entry screen
                entryForm = new Form(labels[25] + " 2");
                entryForm.append(new TextField(labels[26], "", 12, TextField.ANY));
                entryForm.addCommand(okCommand);
                entryForm.addCommand(backCommand);
                entryForm.setCommandListener(this);
                display.setCurrent(entryForm);
                // Now we need to note that an entry is pending.
                entryMode = 0; // reset...
                pendingSecondEntry = true;
            }
            else {
                display.setCurrent(mainMenu);
            }
        }
        else if (entryMode == 2) { // two names!
            if (highScores.isHighScore((short)firstScore)) {
                entryForm = new Form(labels[25] + " 1");
                entryForm.append(new TextField(labels[26], "", 12, TextField.ANY));
                entryForm.addCommand(okCommand);
                entryForm.addCommand(backCommand);
                entryForm.setCommandListener(this);
                display.setCurrent(entryForm);
                // Now we need to note that an entry is pending.
                entryMode = 3;
                pendingFirstEntry = true;
            }
            else if (highScores.isHighScore((short)secondScore)) {
                entryForm = new Form(labels[25] + " 2");
                entryForm.append(new TextField(labels[26], "", 12, TextField.ANY));
                entryForm.addCommand(okCommand);
                entryForm.addCommand(backCommand);
                entryForm.setCommandListener(this);
                display.setCurrent(entryForm);
                // Now we need to note that an entry is pending.
                pendingSecondEntry = true;
            }
            else {
                // Not a high score...
                display.setCurrent(mainMenu);
            }
        }
    }

    public void setLightsOn()
    {
        // Light number 0 is the display backlight, and 100 is full brightness.
        com.nokia.mid.ui.DeviceControl.setLights(0, 100);
    }

    public void setLightsOff()
    {
        com.nokia.mid.ui.DeviceControl.setLights(0, 0);
    }
  
  /**
   * Rebuilds the menu on every call. It needs labels from loadLocalizedText and menuIcons from the
   * game canvas, indices 0 to 5. GameCanvas.returnToMenu calls it when the instruction screen
   * ends.
   */
  public void showMainMenu()
    {
        if (lightsOn)
        {
            setLightsOn();
        }
        // Create the list with the title and make it IMPLICIT
        this.mainMenu = new List(labels[10], Choice.IMPLICIT);
        // Add the list elements with icons
        this.mainMenu.append(labels[0], this.game.menuIcons[1]);
        this.mainMenu.append(labels[17], this.game.menuIcons[5]);
        this.mainMenu.append(labels[15], this.game.menuIcons[2]);
        this.mainMenu.append(labels[1], this.game.menuIcons[4]);
        this.mainMenu.append(labels[2], this.game.menuIcons[3]);
        this.mainMenu.append(labels[3], this.game.menuIcons[0]);
        this.mainMenu.addCommand(exitCommand);
        this.mainMenu.setCommandListener(this);

        display.setCurrent(this.mainMenu);
    }
  
  /**
   * Single-player entry: a score that does not qualify goes straight to the main menu without a
   * form.
   */
  public void startEntry(int score)
  {
    this.firstScore = score;
    entryMode = 1;
    promptForName();
  }
  
  /**
   * Two-player entry: firstScore belongs to player 1 and secondScore to player 2.
   */
  public void startDoubleEntry(int firstScore, int secondScore)
  {
    // Both scores are stored before promptForName runs, because mode 3 later checks secondScore
    // without a new call.
    this.firstScore = firstScore;
    this.secondScore = secondScore;
    entryMode = 2;
    promptForName();
  }
  
  /**
   * The pause list's own listener decides whether to resume or leave.
   */
  public void showPauseMenu() {
      display.setCurrent(pauseMenu);
  }
  
  /**
   * The light setting is applied again at each start, in case the canvas or system changed it.
   */
  public void startGame(int playerCount)
  {
    if (lightsOn)
    {
        setLightsOn();
    }
    else
    {
        setLightsOff();
    }
    // The canvas is made current before game.startGame runs.
    display.setCurrent(game);
    game.startGame(this, playerCount);
  }
  /**
   * If there is no game, Resume falls back to the main menu. Otherwise the game is resumed before
   * its canvas is made current.
   */
  public void resumeGame()
  {
      if (lightsOn)
      {
          setLightsOn();
      }
      else
      {
          setLightsOff();
      }
      if (game == null)
      {
          display.setCurrent(mainMenu);
      }
      else
      {
          game.resume();
          display.setCurrent(game);
      }
  }
  
  /**
   * All setup is done in startApp, which obtains the Display.
   */
  public CrazyJumpa()
  {
  }
  
  /**
   * The display is fetched, the game canvas is created, and the texts and commands are loaded
   * before the intro canvas is shown.
   */
  public void startApp() {
    if (started) return;
    started = true;
    
    if (display == null) {
      display = Display.getDisplay(this);
    }
    
    game = new JumpCanvas(this);
    
    loadLocalizedText(System.getProperty("microedition.locale"));

    splash = new IntroCanvas(this);
    display.setCurrent(splash);
  }
  
  /**
   * Nothing is released on pause; startApp's guard keeps the existing screens on resume.
   */
  public void pauseApp() {}
  
  /**
   * Nothing is saved here, since setSetting already writes each option to the record store when it
   * changes.
   */
  public void destroyApp(boolean unconditional) {}
}
