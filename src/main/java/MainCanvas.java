/*
 * Runs the game's full-screen front end on a 240x320 canvas. It draws a loading screen with a
 * progress bar, rotating icon menus, scrolling help and about text, an options list, a finish
 * screen, an on-screen cursor screen and an error message screen. The static screenState chooses
 * which paint method draws and which key handler runs, and keyLocked lets one key press through
 * per repaint. Screen changes, menu animation, music control and timed waits run as Event threads
 * started with a numeric code, and those threads read and write the canvas fields through the
 * static accessors at the end. Text comes from key=value tables read by loadStrings and is turned
 * into glyph arrays by the TextBundle for VectorFont to draw. Music on/off and both volumes are
 * kept in the "Settings" record store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class MainCanvas extends FullCanvas {

  /**
   * The states are also passed to Event and kept on screenStack, so renumbering
   * must cover those places too.
   */
  private static final int STATE_LOADING = 1;
  private static final int STATE_MENU = 3;
  private static final int STATE_ABOUT = 4;
  private static final int STATE_INSTRUCTIONS = 5;
  private static final int STATE_OPTIONS = 6;
  private static final int STATE_INFO = 11;
  private static final int STATE_CURSOR = 12;
  /**
   * A key press in this state runs showSplash, which goes straight on to STATE_FINISH. A paint in
   * this state starts Event 25 once animStep is 4.
   */
  private static final int STATE_SPLASH = 88;
  private static final int STATE_FINISH = 89;
  /**
   * Entered through showMessage on any load or read failure. paintMessage shows the text, and the
   * next key press closes the application.
   */
  private static final int STATE_MESSAGE = 99;

  /**
   * These give the top-left position of the iconImages entry with the same index. paintBackground
   * and paintCursorScreen pick the index from bgFrame, so both arrays have to stay as long as
   * iconImages.
   */
  private static final int[] ICON_X = new int[] { 124, 126, 124, 127, 119, 118, 112, 105, 94, 85 };
  private static final int[] ICON_Y = new int[] { 154, 155, 157, 152, 151, 162, 146, 145, 144, 150 };
  private static int backgroundColor = 0xFFFFFF;
  private static int foregroundColor = 0x000000;
  /**
   * Set when a choice on the sound menu starts the game. hideNotify and showNotify touch the music
   * only after that.
   */
  public static boolean gameStarted = false;
  private Image itemImage;
  /**
   * Treated as a 2x2 sheet: every draw takes a half-width, half-height quarter. The top row holds
   * the left and right arrows used by menus and options, and the bottom row holds the up and down
   * arrows used when text scrolls.
   */
  private Image arrowImage;
  private Image cursorImage;
  private Image mainBackground;
  private Image infoScreen;
  private Image introBackground;
  private Image splashImage;
  private Image extraImage;
  private Image musicIcon;
  /**
   * Ten frames drawn over the main background. They are filled in through getIconImages, which
   * returns this same array.
   */
  private Image iconImages[];
  /**
   * Stays -1 until the constructor succeeds, and no paint or key case matches -1. Event threads
   * change it through setScreenState, and showMessage changes it directly.
   */
  private static int screenState = -1;
  /**
   * Holds Integer states to come back to. showPauseMenu, openText and openOptions push one, and
   * Continue, FIRE on a text screen and OK in the options pop it, so each push needs one matching
   * pop.
   */
  private Stack screenStack;
  /**
   * readInt, readHex and readString look keys up here. It starts empty, so the table built by
   * loadStrings has to be stored in it before loadResources runs.
   */
  public Hashtable strings;
  private int cursorX;
  private int cursorY;
  /**
   * Set only by pause. This class never sets it back to false, so pause returns only once the
   * thread it starts clears it.
   */
  public static boolean sleepFlag = false;
  public static int holdDelay = 500;
  /**
   * Gates the "press" prompt on the loading and finish screens and the music icon on the cursor
   * screen. showSplash clears it.
   */
  public static boolean ready = false;
  public static boolean selectionMade = false;
  public int touchX;
  public int touchY;
  private VectorFont boldFont;
  private VectorFont regularFont;
  private TextBundle textBundle;
  /**
   * paintText compares the low byte of a line's first glyph with this value to decide whether the
   * line is drawn in bold.
   */
  private int markerByte;
  /**
   * A 240x320 off-screen image holding the info screen with the welcome text already drawn in.
   * paintInfoScreen shows it in STATE_INFO.
   */
  private Image canvasBuffer;
  /**
   * Set by keyPressed and cleared at the end of every paint, so key presses that arrive before the
   * next repaint are dropped.
   */
  private boolean keyLocked;
  /**
   * keyHeld and heldKey describe the key currently down. keyReleased clears them, and Event
   * threads read them through isKeyHeld and getHeldKey.
   */
  private boolean keyHeld;
  private int heldKey;
  /**
   * Volumes run from 0 to maxVolume in steps of one. Each starts at 60 / 4 = 15 until loadSettings
   * replaces it, and the options screen passes ten times the value to a VolumeControl, for example
   * 7 becomes level 70.
   */
  public static int maxVolume = 60;
  public static int musicVolume = maxVolume / 4;
  public static int soundVolume = maxVolume / 4;
  public static boolean arcadeUnlocked = false;
  public static int arcadeLevel = -1;
  /**
   * A percentage from 0 to 100. paintLoading stops drawing the bar at 100 or more, and
   * onLoadingKey accepts a key only at exactly 100.
   */
  private int introProgress;
  private boolean introLoaded;
  private Image loadScreen;
  private Image loadingScreen;
  private static int timeLimit = 1500;
  public static boolean musicOn = false;
  /**
   * The looping main track comes from loadMusic. This class only starts and stops altPlayer and
   * shortPlayer and does not create them.
   */
  public static Player musicPlayer = null;
  public static Player altPlayer = null;
  public static Player shortPlayer = null;
  private static int loadingText[];
  /**
   * The "press" text wrapped to at most two lines. pressText2 stays null when the text fits on one
   * line, and the paint methods check for that.
   */
  private static int pressText[] = null;
  private static int pressText2[] = null;
  /**
   * Half the bar's inner width. The bar spans 2 * barWidth pixels when introProgress is 100.
   */
  private static int barWidth;
  private static int barHeight;
  private static int menuFieldHeight;
  private static int menuBorderColor;
  private static int menuTextMargin;
  private static int menuIconsPosition;
  private static int menuAnimBase;
  private static int menuOpenSpeed;
  private static int menuCloseSpeed;
  private static int menuOpenMinSpeed;
  private static int menuIconsOnScreen;
  private static int menuIconWidth;
  private static int menuArrowSize;
  private static int menuArrowStep;
  private static int arrowMargin = 3;
  /**
   * Besides holding glyphs, these arrays act as menu keys. handleMenuKey compares menuKeys entries
   * with == against them, so a menu entry must be the same array object, not an equal copy.
   */
  private static int textStart[];
  private static int textInstructions[];
  private static int textAbout[];
  private static int textExit[];
  private static int textContinue[];
  private static int textOptions[];
  private static int textGotoMain[];
  private static int textArcade[];
  private static int textMusicOn[];
  private static int textMusicOff[];
  /**
   * Set by Event threads. Style 2 uses the full width, and every other style leaves a 56-pixel
   * strip on the left. Style 3 also clips the icons to the band and moves the shown position with
   * the selection.
   */
  private int menuStyle;
  /**
   * 1 is the main menu, 2 the pause menu and 3 the sound menu. Event threads read it through
   * getMenuKind.
   */
  private int menuKind;
  private Image currentBackground;
  /**
   * The background that the next screen change should use. Event threads read it through
   * getPendingBackground, while currentBackground is what is drawn now.
   */
  private Image pendingBackground;
  /**
   * scrollPos is the position currently shown and selectedIndex the one chosen. Both can run past
   * the menu bounds in either direction and are reduced with wrapIndex wherever they index an
   * array.
   */
  private int scrollPos;
  private int selectedIndex;
  /**
   * The item a menu should open on. It stays -1 until a menu opening sets it.
   */
  private int startIndex;
  /**
   * menuLabels, menuKeys, menuSubLabels and menuIconIndex are installed by Event threads and are
   * indexed in parallel by the wrapped menu position.
   */
  private int menuLabels[][];
  private int menuKeys[][];
  private int menuSubLabels[][];
  private int menuIconIndex[];
  private int activeItems[][];
  private int activeIcons[];
  /**
   * Half the height of the band around y 160. paintBackground copies it into bandHeight, and a
   * value of 1 counts as closed, so nothing beyond the background is drawn.
   */
  private int bandTarget;
  private int bandHeight;
  /**
   * While true, keyPressed and each key handler ignore input.
   */
  public static boolean transitioning = false;
  public static boolean repeatBlock = false;
  public static boolean quitting = false;
  private int itemGap;
  /**
   * Pixels subtracted from every icon's x while the carousel slides between items.
   */
  private int scrollOffset;
  private int arrowInset;
  private int targetX;
  /**
   * Each items array lines up with its icons array by index. An icon number picks a column,
   * menuIconWidth pixels wide, of the itemImage strip.
   */
  private static int mainMenuItems[][];
  private static int mainMenuIcons[];
  private static int arcadeMenuItems[][];
  private static int arcadeMenuIcons[];
  private static int pauseMenuItems[][];
  private static int pauseMenuIcons[];
  private static int soundMenuItems[][];
  private static int soundMenuIcons[];
  /**
   * Index into optionItems. Index 0 is drawn lowest, so UP increases it.
   */
  private int optionCursor;
  private static int optionsHalfHeight;
  private static String musicOptionText;
  private static String soundOptionText;
  private static String enableSoundText;
  private static String okText;
  private static String yesText;
  private static String noText;
  /**
   * The rows compare by identity, so the entries have to stay the very String objects held in
   * okText, enableSoundText and musicOptionText.
   */
  private static String optionItems[];
  private int optionSpacing;
  public int shadowColor;
  public int outlineColor;
  /**
   * Starts as shadowColor and can be shifted through addSelectColor. paintOptions uses it for the
   * frame of the selected row.
   */
  private int selectColor;
  private int dimColor;
  public static int helpFieldHeight;
  public static int helpTextWidth;
  private static int lineSpacingExtra = 0;
  /**
   * Wrapped glyph lines for each text screen. activeLines points to whichever of helpLines or
   * aboutLines openText picked.
   */
  private int helpLines[][];
  private int aboutLines[][];
  private int activeLines[][];
  /**
   * Index of the first line shown. handleTextKey keeps it between 0 and activeLines.length -
   * visibleLines.
   */
  private int linesScroll;
  private int visibleLines;
  private int helpTopPad;
  private int welcomeLines[][];
  private int welcomeTextWidth;
  private int welcomeHeight;
  private int holdBase;
  /**
   * keyReleased resets holdTicks to 1 and idleTicks to 0, so the next held key counts from the
   * start again.
   */
  private int holdTicks;
  private long idleTicks;
  private int holdLimit;
  /**
   * Written by Event threads. A value of 4 makes paintSplash start Event 25, and 100 shows the
   * finish prompt and lets enterGameFromFinish react.
   */
  private int animStep;
  /**
   * Chooses the frame drawn over the main background. Frames 0 and 1 show the same image, 11 and
   * 12 show the last one, and 5 or any value outside 0 to 12 shows none.
   */
  private int bgFrame;
  private static int finishFieldHeight;
  private static int finishTexts[][];
  private int creditsLines[][];
  private static int dialogArrowStep;
  private static int arcadeArrowSize;
  private static int arcadeArrowStep;
  private static int cellSpacing = 3;
  public static boolean arcadeReturn = false;
  /**
   * Not null only after startArcade. A startGame call with loadAsReturn true and the "go to main"
   * item both drop it.
   */
  private Selector selector;
  private Image altBackground;
  /**
   * Continue starts Event 13 when this is 2 or 3 and Event 6 for any other value. "Go to main"
   * resets it to -1.
   */
  private int pauseReason;
  private boolean useAltBackground;
  private String messageText;

  static {
    int[] bits = { 1, 2, 4, 8, 16, 32, 64, 128 };
  }

  /**
   * Only stores defaults and loads the two vector fonts and the glyph table. Images, strings and
   * configuration are filled in later by loadStrings, loadResources and the setters.
   */
  public MainCanvas() {
    new Random();
    itemImage = null;
    arrowImage = null;
    cursorImage = null;
    mainBackground = null;
    infoScreen = null;
    introBackground = null;
    splashImage = null;
    extraImage = null;
    musicIcon = null;
    iconImages = new Image[10];
    screenStack = new Stack();
    strings = new Hashtable();
    cursorX = 120;
    cursorY = 160;
    touchX = -1;
    touchY = -1;
    canvasBuffer = null;
    keyLocked = false;
    keyHeld = false;
    heldKey = 0;
    introProgress = 0;
    introLoaded = false;
    loadScreen = null;
    loadingScreen = null;
    menuStyle = 0;
    menuKind = 0;
    currentBackground = null;
    pendingBackground = null;
    scrollPos = 0;
    selectedIndex = 0;
    startIndex = -1;
    menuLabels = null;
    menuKeys = null;
    menuSubLabels = null;
    menuIconIndex = null;
    activeItems = null;
    activeIcons = null;
    bandTarget = 0;
    bandHeight = 0;
    scrollOffset = 0;
    arrowInset = 0;
    optionCursor = 0;
    shadowColor = 0x202020;
    outlineColor = 0x101010;
    selectColor = shadowColor;
    dimColor = outlineColor;
    helpLines = null;
    aboutLines = null;
    activeLines = null;
    linesScroll = 0;
    visibleLines = 0;
    helpTopPad = 1;
    welcomeLines = null;
    holdBase = 1;
    holdTicks = holdBase;
    idleTicks = holdBase;
    holdLimit = 4;
    animStep = -1;
    bgFrame = 5;
    selector = null;
    altBackground = null;
    pauseReason = -1;
    useAltBackground = false;
    messageText = null;
    // On an IOException the return skips setting STATE_LOADING, so the canvas stays in
    // STATE_MESSAGE. Any font that loaded before the failure is kept, and the later ones stay
    // null.
    try {
      regularFont = new VectorFont("/my_16.font");
      boldFont = new VectorFont("/my_16_bold.font");
      textBundle = new TextBundle("/charset.txt.JUTF", true);
      // glyph codes of the space, backslash and bold-marker characters
      int[] codes = textBundle.lookup(" \\*");
      // The three glyphs come back packed into the first int, one per byte starting from the low
      // end.
      VectorFont.spaceCode = codes[0] & 0xff;
      VectorFont.backslashCode = codes[0] >> 8 & 0xff;
      markerByte = codes[0] >> 16 & 0xff;
    }
    catch(IOException e) {
      showMessage("Can't load vector fonts!");
      System.out.println("Can't load vector fonts!");
      return;
    }
    screenState = STATE_LOADING;
  }

  /**
   * Needs the strings table filled, both fonts loaded and arrowImage set, because the wrap widths
   * below read its width. A missing or non-numeric key does not stop the method: the read returns
   * 0 or null, the screen switches to STATE_MESSAGE and loading carries on.
   */
  public final void loadResources() {
    menuFieldHeight = readInt("MENU_FIELD_HEIGHT");
    menuBorderColor = readInt("MENU_FIELD_BORDER_COLOR");
    menuTextMargin = readInt("MENU_TEXT_MARGIN");
    menuIconsPosition = readInt("MENU_ICONS_POSITION");
    menuAnimBase = readInt("MENU_ANIMATION_BASE_INTERVAL");
    menuOpenSpeed = readInt("MENU_ANIMATION_OPENING_SPEED");
    menuCloseSpeed = readInt("MENU_ANIMATION_CLOSING_SPEED");
    menuOpenMinSpeed = readInt("MENU_ANIMATION_OPENING_MIN_SPEED");
    menuIconsOnScreen = readInt("MENU_ICONS_ON_SCREEN");
    menuIconWidth = readInt("MENU_ICONS_WIDTH");
    // Values read and then dropped here still have to be present, since a failed read turns the
    // screen into the error message.
    readInt("MENU_ICONS_SMALL_WIDTH");
    menuArrowSize = readInt("MENU_ARROW_MOVEMENT_SIZE");
    menuArrowStep = readInt("MENU_ARROW_MOVEMENT_STEP");
    textStart = textBundle.lookup(readString("TEXT_MENU_MAIN_START"));
    textInstructions = textBundle.lookup(readString("TEXT_MENU_INSTRUCTIONS"));
    textAbout = textBundle.lookup(readString("TEXT_MENU_ABOUT"));
    textExit = textBundle.lookup(readString("TEXT_MENU_EXIT"));
    textContinue = textBundle.lookup(readString("TEXT_MENU_CONTINUE"));
    textOptions = textBundle.lookup(readString("TEXT_MENU_OPTIONS"));
    textGotoMain = textBundle.lookup(readString("TEXT_MENU_GOTO_MAIN"));
    textArcade = textBundle.lookup(readString("TEXT_MENU_ARCADE"));
    textMusicOn = textBundle.lookup(readString("TEXT_MUSIC_ON"));
    textMusicOff = textBundle.lookup(readString("TEXT_MUSIC_OFF"));
    // Slot 1 holds the music label. showPauseMenu and handleMenuKey overwrite that slot of
    // pauseMenuItems in place to match musicOn.
    mainMenuItems = new int[][] {
        textStart, textMusicOff, textInstructions, textAbout, textExit
    };
    mainMenuIcons = new int[] {
        4, 7, 2, 3, 0
    };
    arcadeMenuItems = new int[][] {
        textArcade, textStart, textMusicOff, textMusicOn, textInstructions, textAbout, textExit
    };
    arcadeMenuIcons = new int[] {
        6, 0, 3, 1, 9, 2, 5
    };
    pauseMenuItems = new int[][] {
        textContinue, textMusicOff, textInstructions, textAbout, textExit
    };
    pauseMenuIcons = new int[] {
        5, 7, 2, 3, 0
    };
    soundMenuItems = new int[][] {
        textMusicOff, textMusicOn
    };
    soundMenuIcons = new int[] {
        7, 6
    };
    musicOptionText = readString("OPTION_TEXT_MUSIC");
    soundOptionText = readString("OPTION_TEXT_SOUND");
    enableSoundText = readString("OPTION_TEXT_ENABLE_SOUND");
    okText = readString("OPTION_TEXT_OK");
    readString("OPTION_TEXT_OFF");
    yesText = readString("OPTION_TEXT_YES");
    noText = readString("OPTION_TEXT_NO");
    optionItems = (new String[] {
        okText, enableSoundText, musicOptionText
    });
    optionSpacing = 6;
    // Half the height of the options block. With a line height of 16 and spacing 6, three rows
    // give (3 * 22 + 12) / 2 = 39.
    optionsHalfHeight = (optionItems.length * (boldFont.lineHeight + optionSpacing) + optionSpacing * 2) / 2;
    helpFieldHeight = readInt("HELP_FIELD_HEIGHT");
    helpTextWidth = readInt("HELP_TEXT_WIDTH");
    // The width is HELP_TEXT_WIDTH percent of 240 less one arrow's width, because the arrow sheet
    // holds two arrows side by side. At 90 percent with a 20-pixel sheet, lines wrap at 216 - 10 =
    // 206 pixels.
    helpLines = VectorFont.wrap(textBundle.lookup(readString("help.text")), 240 * helpTextWidth / 100 - arrowImage.getWidth() / 2, regularFont);
    // The configured HELP_FIELD_HEIGHT is replaced by a value sized to the help text. For 20 lines
    // of height 16 this gives 20 * 16 / 2 + 3 = 163.
    helpFieldHeight = (helpLines.length * (regularFont.lineHeight + lineSpacingExtra) / 2) + 3;
    welcomeTextWidth = readInt("WELCOME_TEXT_WIDTH");
    welcomeLines = VectorFont.wrap(textBundle.lookup(readString("welcome.text")), 240 * welcomeTextWidth / 100, boldFont);
    welcomeHeight = 74;
    // Continuing that example, 326 / 16 gives 20 visible lines. The next line then makes the
    // half-height fit those lines exactly: (16 * 20 + 2 + 1) / 2 + 1 = 162.
    visibleLines = (helpFieldHeight * 2) / (regularFont.lineHeight + lineSpacingExtra);
    helpFieldHeight = ((regularFont.lineHeight + lineSpacingExtra) * visibleLines + helpTopPad * 2 + 1) / 2 + 1;
    // Wrapped to the same width as the help text. If it has more lines than visibleLines,
    // paintText shows scroll arrows and handleTextKey lets it scroll.
    aboutLines = VectorFont.wrap(textBundle.lookup(readString("ABOUT_TEXT")), 240 * helpTextWidth / 100 - arrowImage.getWidth() / 2, regularFont);
    readInt("ABOUT_FIELD_HEIGHT");
    readInt("DIALOG_ARROW_SIDE_MARGIN");
    dialogArrowStep = readInt("DIALOG_ARROW_MOVEMENT_STEP");
    readInt("ARCADE_ARROW_OFFSET_X");
    readInt("ARCADE_ARROW_OFFSET_Y");
    arcadeArrowSize = readInt("ARCADE_ARROW_MOVEMENT_SIZE");
    readInt("ARCADE_ARROW_MOVEMENT_SPEED");
    arcadeArrowStep = readInt("ARCADE_ARROW_MOVEMENT_STEP");
    readInt("WINNING_AREA_RADIUS");
    readInt("ARCADE_PARAM_MARG_X");
    readInt("ARCADE_PARAM_MARG_Y");
    readHex("ARCADE_PARAM_COLOR");
    textBundle.lookup(readString("ARCADE_PARAM_TEXT_1"));
    textBundle.lookup(readString("ARCADE_PARAM_TEXT_2"));
    // Reads FINISH_TEXT_0 up to FINISH_TEXT_(count - 1). A count of 0 gives an empty array.
    int finishCount = readInt("FINISH_COUNT");
    finishTexts = new int[finishCount][];
    for(int i = 0; i < finishCount; i++) {
      finishTexts[i] = textBundle.lookup(readString("FINISH_TEXT_" + i));
    }

    finishFieldHeight = readInt("FINISH_FIELD_HEIGHT");
    readInt("FINISH_MARGIN");
    textBundle.lookup(readString("FINISH_END_TEXT"));
    loadingText = textBundle.lookup(readString("LOGO_TEXT_LOADING"));
    // Wrapped at 184 pixels. Only the first two lines are kept, and any further lines are dropped.
    int[][] pressLines = VectorFont.wrap(textBundle.lookup(readString("LOGO_TEXT_PRESS")), 184, regularFont);
    pressText = pressLines[0];
    if(pressLines.length > 1) {
      pressText2 = pressLines[1];
    } else {
      // Read only when the prompt fits on one line, and the value is dropped.
      readHex("LOGO_BAR_COLOR");
    }
    barWidth = readInt("LOGO_BAR_WIDTH");
    barHeight = readInt("LOGO_BAR_HEIGHT");
    readInt("LOGO_BAR_POS");
    readInt("LOGO_TEXT_POS");
  }

  /**
   * Does nothing with the players while music is off, but the closing 150 ms pause still runs.
   */
  public final void swapMusic(boolean swapInStopped) {
    if(musicOn) {
      try {
        // Stops the main track and plays the alternate one, spinning while it is in Player.STARTED.
        // Otherwise the short clip gets 2.5 s. Both paths then restart the main track.
        if(swapInStopped) {
          musicPlayer.stop();
          pause(100);
          altPlayer.start();
          // The loop has no timeout, so the calling thread stays here for as long as the alternate
          // track is in the STARTED state.
          while(altPlayer.getState() == Player.STARTED)
            ;
          pause(50);
        } else {
          musicPlayer.stop();
          repaint();
          shortPlayer.start();
          pause(2500);
        }
      }
      catch(MediaException e) {
        e.printStackTrace();
      }
      // Runs even when the block above threw, so the main track is restarted either way.
      try {
        musicPlayer.start();
      }
      catch(MediaException e) {
        e.printStackTrace();
      }
    }
    pause(150);
  }

  /**
   * A state with no case, such as the initial -1, draws nothing. STATE_ABOUT and
   * STATE_INSTRUCTIONS share paintText, since openText always switches to STATE_INSTRUCTIONS.
   */
  public final void paint(Graphics g) {
    switch(screenState) {
    case STATE_LOADING:
      paintLoading(g);
      break;

    case STATE_MENU:
      paintCarousel(g);
      break;

    case STATE_ABOUT:
      paintText(g);
      break;

    case STATE_INSTRUCTIONS:
      paintText(g);
      break;

    case STATE_OPTIONS:
      paintOptions(g);
      break;

    case STATE_INFO:
      paintInfoScreen(g);
      break;

    case STATE_CURSOR:
      paintCursorScreen(g);
      break;

    case STATE_SPLASH:
      paintSplash(g);
      break;

    case STATE_FINISH:
      paintFinish(g);
      break;

    case STATE_MESSAGE:
      paintMessage(g);
      break;
    }
    // Clearing the lock only after a paint means at most one key press is handled between two
    // repaints.
    keyLocked = false;
  }

  public final void keyPressed(int keyCode) {
    if(keyLocked || transitioning) {
      System.out.println("animation: " + transitioning);
      System.out.println("key blocked || animation");
      return;
    }
    // These are set before the switch, so even states without a handler record the held key for
    // the Event threads.
    keyHeld = true;
    keyLocked = true;
    heldKey = keyCode;
    // STATE_INFO and STATE_CURSOR have no case here. For them keys only record keyHeld and heldKey.
    switch(screenState) {
    case STATE_LOADING:
      onLoadingKey();
      break;

    case STATE_MENU:
      handleMenuKey(keyCode);
      break;

    case STATE_ABOUT:
      handleTextKey(keyCode);
      break;

    case STATE_INSTRUCTIONS:
      handleTextKey(keyCode);
      break;

    case STATE_OPTIONS:
      handleOptionsKey(keyCode);
      break;

    case STATE_SPLASH:
      showSplash();
      break;

    case STATE_FINISH:
      enterGameFromFinish();
      break;

    case STATE_MESSAGE:
      quitApp();
      break;
    }
  }

  public final void keyRepeated(int keyCode) {
    if(repeatBlock && scrollPos != selectedIndex)
      return;
    switch(getGameAction(keyCode)) {
    case FIRE:
      return;
    }
  }

  /**
   * Resets the hold counters so that the next key held down starts its timing afresh.
   */
  public final void keyReleased(int keyCode) {
    keyHeld = false;
    heldKey = 0;
    holdTicks = 1;
    idleTicks = 0L;
  }

  /**
   * The soft key becomes FIRE, so it confirms menus like the centre key.
   */
  public final int getGameAction(int keyCode) {
    // The left soft key is handled as FIRE.
    if(keyCode == KEY_SOFTKEY1)
      return FIRE;
    try {
      return super.getGameAction(keyCode);
    }
    catch(IllegalArgumentException e) {
      // Unmapped key codes turn into 0, which matches no case in any handler, so those keys are
      // ignored.
      return 0;
    }
  }

  /**
   * Record 1 holds a boolean and two ints in the same order that saveSettings writes them.
   */
  public static void loadSettings() {
    try {
      RecordStore store = RecordStore.openRecordStore("Settings", false);
      byte buff[] = store.getRecord(1);
      ByteArrayInputStream bais = new ByteArrayInputStream(buff);
      DataInputStream dis = new DataInputStream(bais);
      musicOn = dis.readBoolean();
      musicVolume = dis.readInt();
      soundVolume = dis.readInt();
      dis.close();
      store.closeRecordStore();
    }
    catch(RecordStoreException e) {
      // A missing store, or any other RecordStoreException, sets the defaults: music on, music
      // volume 60 (the maximum) and sound volume 30.
      musicOn = true;
      arcadeUnlocked = false;
      arcadeLevel = -1;
      musicVolume = 60;
      soundVolume = maxVolume / 2;
    }
    catch(IOException e) {
      // An IOException keeps any values read before the failure.
      e.printStackTrace();
    }
  }

  public static void saveSettings() {
    try {
      // On the first save the store does not exist yet, so this throws and only prints a trace.
      // Deleting first means the new record is always the first one in a fresh store.
      RecordStore.deleteRecordStore("Settings");
    }
    catch(RecordStoreException e) {
      e.printStackTrace();
    }
    try {
      RecordStore store = RecordStore.openRecordStore("Settings", true);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeBoolean(musicOn);
      dos.writeInt(musicVolume);
      dos.writeInt(soundVolume);
      dos.flush();
      byte buff[] = baos.toByteArray();
      // In a freshly created store the first record gets ID 1, which is the ID loadSettings reads.
      store.addRecord(buff, 0, buff.length);
      dos.close();
      store.closeRecordStore();
    }
    catch(RecordStoreNotOpenException e) {
      e.printStackTrace();
    }
    catch(RecordStoreException e) {
      e.printStackTrace();
    }
    catch(IOException e) {
      e.printStackTrace();
    }
  }

  public final void startLoading() {
    // Event code 1 runs the loading work and updates the progress through the setters.
    new Event(this, 1).start();
  }

  /**
   * Builds a fresh table from three resources. Each entry is a readUTF string, not a text line,
   * and is split at its first '='.
   */
  public final Hashtable loadStrings() {
    Hashtable result = new Hashtable();
    String files[] = {
        "/lang.txt.JUTF", "/conf.txt.JUTF", "/about.txt.JUTF"
    };
    for(int i = 0; i < files.length; i++)
      try {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(files[i]));
        // readUTF never returns null, so each file is read until it throws EOFException. The catch
        // below absorbs that once the stream is closed, and every pair already put stays in the
        // table. A later file overrides an earlier file's duplicate key.
        try {
          for(String line = null; (line = in.readUTF()) != null; ) {
            // For example "MENU_FIELD_HEIGHT=40" stores key "MENU_FIELD_HEIGHT" with value "40". A
            // value may itself contain '=', while empty strings and strings without '=' are
            // skipped.
            if(line.length() > 0 && line.indexOf('=') >= 0)
              result.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
          }
        }
        finally {
          in.close();
        }
      }
      catch(IOException e) {
      }

    return result;
  }

  private int readInt(String s) {
    try {
      // A missing key hands null to parseInt, which throws, so a missing key and a non-numeric
      // value both give 0 and the error screen.
      return Integer.parseInt((String) strings.get(s));
    }
    catch(Exception e) {
      showMessage("Can't read " + s);
      return 0;
    }
  }

  private int readHex(String s) {
    try {
      // Parses base 16, so "ffcccc" yields 0xFFCCCC.
      return Integer.parseInt((String) strings.get(s), 16);
    }
    catch(Exception e) {
      showMessage("Can't read " + s);
      return 0;
    }
  }

  private String readString(String s) {
    String result = (String) strings.get(s);
    // Callers get null back, and the screen has already switched to the error message.
    if(result == null) {
      showMessage("Can't read '" + s);
      return null;
    }
    return result;
  }

  public final void resumeMusic() {
    // Code 10 resumes the music. handleMenuKey and handleOptionsKey also start this code directly.
    new Event(this, 10).start();
  }

  public final void pauseMusic() {
    // Code 11 pauses the music, the counterpart of code 10.
    new Event(this, 11).start();
  }

  public final void loadMusic() {
    try {
      musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/poop.mid"), "audio/midi");
      if(musicPlayer == null) {
        musicOn = false;
        return;
      }
      musicPlayer.realize();
      // A loop count of -1 repeats the track without end.
      musicPlayer.setLoopCount(-1);
    }
    catch(Exception e) {
      e.printStackTrace();
      showMessage("Can't load music file!\\" + e.getMessage());
      return;
    }
    VolumeControl vc = (VolumeControl) musicPlayer.getControl("VolumeControl");
    // The level is fixed at 40 here and does not follow musicVolume. The options screen sets it
    // again once a volume changes.
    vc.setLevel(40);
  }

  private void paintLoading(Graphics g) {
    // Draws in two phases. Before introLoaded is set, it shows loadScreen on a plain background.
    // Afterwards it shows loadingScreen with the progress bar, and once progress reaches 100 it
    // shows the "press" prompt instead.
    System.gc();
    if(introLoaded && loadingScreen != null) {
      // Anchor 3 centres the image both ways on the point, and anchor 20 used elsewhere places the
      // top-left corner.
      g.drawImage(loadingScreen, 120, 160, 3);
      if(introProgress >= 100) {
        if(ready) {
          g.setColor(backgroundColor);
          if(pressText2 != null && pressText2.length != 0) {
            drawOutlinedText(g, pressText, 148, 160 - regularFont.lineHeight + 1, 17, foregroundColor);
            drawOutlinedText(g, pressText2, 148, 161, 17, foregroundColor);
          } else {
            drawOutlinedText(g, pressText, 148, 160 - g.getFont().getHeight() / 2 + 1, 17, foregroundColor);
          }
        }
        return;
      }
      g.setColor(backgroundColor);
      drawOutlinedText(g, loadingText, 148, 160, 33, foregroundColor);
      g.setColor(foregroundColor);
      // Two frames surround the bar: an inner one in the foreground colour and an outer one in the
      // background colour, giving the bar a contrasting edge.
      g.drawRect(148 - barWidth - 1, 160 + barHeight + 1, 2 * (barWidth + 2) - 3, barHeight + 1);
      g.setColor(backgroundColor);
      g.drawRect(148 - barWidth - 2, (160 + barHeight - 1) + 1, 2 * (barWidth + 2) - 1, barHeight + 3);
      // The fill grows with progress. With barWidth 50 and introProgress 40 it is 40 * 100 / 100 =
      // 40 of 100 pixels.
      g.fillRect(148 - barWidth, (160 + barHeight - 1) + 2 + 1, (introProgress * 2 * barWidth) / 100, barHeight);
    } else if(loadScreen != null) {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, 240, 320);
      g.drawImage(loadScreen, 120, 160, 3);
    }
  }

  private void onLoadingKey() {
    // Keys count only once loading has fully finished. loadScreen is released and loadingScreen
    // becomes the background for the sound menu.
    if(introProgress == 100 && introLoaded) {
      selectionMade = true;
      loadScreen = null;
      pendingBackground = loadingScreen;
      showSoundMenu();
    }
  }

  private void showMainMenu(boolean reset) {
    // Picks the arcade item set when arcadeUnlocked is set, then asks Event 4 to switch to
    // STATE_MENU. startIndex goes back to 0 only when reset is true.
    keyLocked = true;
    currentBackground = loadingScreen;
    menuKind = 1;
    if(arcadeUnlocked) {
      activeItems = arcadeMenuItems;
      activeIcons = arcadeMenuIcons;
    } else {
      activeItems = mainMenuItems;
      activeIcons = mainMenuIcons;
    }
    // Spreads the icons evenly across the width. With 40-pixel icons and three on screen, the gap
    // is (240 - 120) / 3 = 40.
    itemGap = (240 - itemImage.getHeight() * menuIconsOnScreen) / menuIconsOnScreen;
    useAltBackground = false;
    if(reset)
      startIndex = 0;
    new Event(this, 4, STATE_MENU).start();
    keyLocked = false;
  }

  private void showPauseMenu(boolean reset) {
    // Saves the state being paused so that Continue can go back to it.
    screenStack.addElement(new Integer(screenState));
    if(reset) {
      startIndex = 0;
    }

    // Slot 1 is rewritten in the shared static arrays, so the new label and icon stay for later
    // openings as well.
    if(musicOn) {
      pauseMenuItems[1] = textMusicOn;
      pauseMenuIcons[1] = 6;
    } else {
      pauseMenuItems[1] = textMusicOff;
      pauseMenuIcons[1] = 7;
    }
    menuKind = 2;
    activeItems = pauseMenuItems;
    activeIcons = pauseMenuIcons;
    arcadeReturn = true;
    // Keeps the main background behind the menu when it is already showing. From the info screen
    // it uses the prepared buffer, and otherwise it leaves pendingBackground as it was.
    if(currentBackground == mainBackground) {
      pendingBackground = mainBackground;
    } else if(screenState == STATE_INFO) {
      pendingBackground = canvasBuffer;
    }
    new Event(this, 4, STATE_MENU).start();
  }

  private void showSoundMenu() {
    // Opens on the "music on" item (index 1) when music is already on, otherwise on "music off".
    startIndex = musicOn ? 1 : 0;
    menuKind = 3;
    activeItems = soundMenuItems;
    activeIcons = soundMenuIcons;
    itemGap = (240 - itemImage.getHeight() * menuIconsOnScreen) / menuIconsOnScreen;
    new Event(this, 4, STATE_MENU).start();
  }

  private void paintCarousel(Graphics g) {
    // Draws a strip of icons around the wrapped scrollPos, the selected item's label and optional
    // sub-label, a double frame around the centre icon, and two side arrows.
    boolean bgOk = paintBackground(g);
    if(!bgOk) {
      // With no background or a closed band, everything drawn later falls outside a 1x1 clip, and
      // the band lines are skipped.
      g.setClip(0, 0, 1, 1);
    }
    // Non-full-width styles centre their content in the 184 pixels to the right of a 56-pixel
    // strip.
    int shift = menuStyle == 2 ? 0 : 56;
    int menuStartY = 160 - menuFieldHeight;
    int iconsStartX = (240 + shift) / 2 - menuIconWidth / 2;
    int menuMiddleY = menuStartY + menuIconsPosition;
    itemGap = (240 - shift - itemImage.getHeight() * menuIconsOnScreen) / menuIconsOnScreen;
    // Style 3 clips the icons to where the centre frame and the open band overlap, so they appear
    // as the band opens.
    if(menuStyle == 3) {
      int cl = iconsStartX - 2;
      int ct = Math.max(menuMiddleY - 2, 160 - bandHeight + 1);
      int cw = menuIconWidth + 4;
      int ch = Math.min(itemImage.getHeight() + 4, bandHeight * 2 - 1);
      g.setClip(cl, ct, cw, ch);
    }
    // One extra icon is drawn beyond each side so that a slide has something to bring in. With
    // three icons on screen, i runs from -2 to 2.
    for(int i = -(menuIconsOnScreen / 2) - 1; i <= menuIconsOnScreen / 2 + 1; i++) {
      drawClipped(g, itemImage, iconsStartX + i * (menuIconWidth + itemGap) - scrollOffset, menuMiddleY, menuIconWidth, itemImage.getHeight(), menuIconIndex[wrapIndex(i + scrollPos, menuLabels.length)] * menuIconWidth, 0);
    }

    if(menuStyle == 3)
      g.setClip(shift, 160 - bandHeight + 1, 240 - shift, bandHeight * 2 - 1);
    int menuWordsY = 160 + menuFieldHeight - menuTextMargin;
    // When a sub-label exists, it and the main label sit on either side of menuWordsY. Otherwise
    // the single label is placed at menuWordsY.
    if(menuSubLabels[wrapIndex(selectedIndex, menuLabels.length)] != null && menuSubLabels[wrapIndex(selectedIndex, menuLabels.length)].length != 0) {
      boldFont.draw(g, menuLabels[wrapIndex(selectedIndex, menuLabels.length)], (240 + shift) >> 1, menuWordsY - boldFont.lineHeight / 2, 33);
      boldFont.draw(g, menuSubLabels[wrapIndex(selectedIndex, menuLabels.length)], (240 + shift) >> 1, menuWordsY + boldFont.lineHeight / 2, 33);
    } else {
      boldFont.draw(g, menuLabels[wrapIndex(selectedIndex, menuLabels.length)], (240 + shift) >> 1, menuWordsY, 33);
    }
    // The two nested rectangles form a 2-pixel frame around the centre icon.
    g.drawRect(iconsStartX - 4, menuMiddleY - 4, menuIconWidth + 7, itemImage.getHeight() + 7);
    g.drawRect(iconsStartX - 3, menuMiddleY - 3, menuIconWidth + 5, itemImage.getHeight() + 5);

    // The arrows move inward by arrowInset, which Event threads animate. The left arrow comes from
    // the sheet's left quarter and the right arrow from the next one.
    int menuArrowsY = menuWordsY - (boldFont.lineHeight / 2 + arrowImage.getHeight() / 4);
    drawClipped(g, arrowImage, shift + arrowMargin + arrowInset, menuArrowsY, arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, 0, 0);
    drawClipped(g, arrowImage, 240 - arrowMargin - arrowInset - arrowImage.getWidth() / 2, menuArrowsY, arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, arrowImage.getWidth() / 2, 0);
    if(bgOk) {
      paintBandLines(g);
    }
  }

  private boolean paintBackground(Graphics g) {
    // Returns false when there is nothing to draw over, either with no background, which also
    // switches to the error screen, or with the band closed. Otherwise it returns with the clip
    // set to the band, which the callers draw into.
    if(currentBackground == null) {
      showMessage("Background image not defined!");
      return false;
    }
    g.setColor(backgroundColor);
    g.fillRect(0, 0, 240, 320);
    g.setColor(foregroundColor);
    // When useAltBackground is set, the welcome text and icon frames are left out and only
    // altBackground is drawn.
    if(useAltBackground)
      g.drawImage(altBackground, 0, 0, 20);
    else {
      g.drawImage(currentBackground, 0, 0, 20);
      if(currentBackground == infoScreen) {
        drawLines(g, welcomeLines, 122, 95, boldFont, true, 1);
      } else if(currentBackground == mainBackground) {
        // The frame picked by bgFrame is drawn at its own position from ICON_X and ICON_Y.
        switch(bgFrame) {
        case 0:
          g.drawImage(iconImages[0], ICON_X[0], ICON_Y[0], 20);
          break;

        case 1:
          g.drawImage(iconImages[0], ICON_X[0], ICON_Y[0], 20);
          break;

        case 2:
          g.drawImage(iconImages[1], ICON_X[1], ICON_Y[1], 20);
          break;

        case 3:
          g.drawImage(iconImages[2], ICON_X[2], ICON_Y[2], 20);
          break;

        case 4:
          g.drawImage(iconImages[3], ICON_X[3], ICON_Y[3], 20);
          break;

        case 6:
          g.drawImage(iconImages[4], ICON_X[4], ICON_Y[4], 20);
          break;

        case 7:
          g.drawImage(iconImages[5], ICON_X[5], ICON_Y[5], 20);
          break;

        case 8:
          g.drawImage(iconImages[6], ICON_X[6], ICON_Y[6], 20);
          break;

        case 9:
          g.drawImage(iconImages[7], ICON_X[7], ICON_Y[7], 20);
          break;

        case 10:
          g.drawImage(iconImages[8], ICON_X[8], ICON_Y[8], 20);
          break;

        case 11:
        case 12:
          g.drawImage(iconImages[9], ICON_X[9], ICON_Y[9], 20);
          break;
        }
        g.drawImage(musicIcon, 10, 219, 20);
      }
    }
    // A target of 1 counts as closed: bandHeight is not updated and the caller is told to skip its
    // content.
    if(bandTarget == 1)
      return false;
    g.setColor(menuBorderColor);
    // The band's half-height follows the target that Event threads animate, and the fill is
    // limited to the band by the clip set next.
    bandHeight = bandTarget;
    int top = 160 - bandHeight;
    int bottom = 160 + bandHeight;
    int shift = menuStyle == 2 ? 0 : 56;
    g.setClip(0, top, 240, bandHeight * 2);
    g.setColor(0xffcccc);
    g.fillRect(shift, top, 240 - shift, bottom);
    g.setColor(foregroundColor);
    return true;
  }

  private void paintInfoScreen(Graphics g) {
    // The welcome text is already drawn into the buffer, so only the cursor needs to go on top.
    g.drawImage(canvasBuffer, 0, 0, 20);
    g.drawImage(cursorImage, cursorX, cursorY, 20);
  }

  private void paintCursorScreen(Graphics g) {
    // Nothing is drawn until a background exists. The icon frames follow the same bgFrame rules as
    // paintBackground.
    if(currentBackground == null)
      return;
    g.drawImage(currentBackground, 0, 0, 20);
    if(ready)
      g.drawImage(musicIcon, 10, 219, 20);
    // Over the left hotspot the right half of musicIcon is drawn again in place, and over the
    // right hotspot the left half is.
    if(isOnLeftArrow())
      drawClipped(g, musicIcon, 10 + (musicIcon.getWidth() >> 1), 219, musicIcon.getWidth() >> 1, musicIcon.getHeight(), musicIcon.getWidth() >> 1, 0);
    else if(isOnRightArrow())
      drawClipped(g, musicIcon, 10, 219, musicIcon.getWidth() >> 1, musicIcon.getHeight(), 0, 0);
    switch(bgFrame) {
    case 0:
      g.drawImage(iconImages[0], ICON_X[0], ICON_Y[0], 20);
      break;

    case 1:
      g.drawImage(iconImages[0], ICON_X[0], ICON_Y[0], 20);
      break;

    case 2:
      g.drawImage(iconImages[1], ICON_X[1], ICON_Y[1], 20);
      break;

    case 3:
      g.drawImage(iconImages[2], ICON_X[2], ICON_Y[2], 20);
      break;

    case 4:
      g.drawImage(iconImages[3], ICON_X[3], ICON_Y[3], 20);
      break;

    case 6:
      g.drawImage(iconImages[4], ICON_X[4], ICON_Y[4], 20);
      break;

    case 7:
      g.drawImage(iconImages[5], ICON_X[5], ICON_Y[5], 20);
      break;

    case 8:
      g.drawImage(iconImages[6], ICON_X[6], ICON_Y[6], 20);
      break;

    case 9:
      g.drawImage(iconImages[7], ICON_X[7], ICON_Y[7], 20);
      break;

    case 10:
      g.drawImage(iconImages[8], ICON_X[8], ICON_Y[8], 20);
      break;

    case 11:
    case 12:
      g.drawImage(iconImages[9], ICON_X[9], ICON_Y[9], 20);
      break;
    }
    g.drawImage(cursorImage, cursorX, cursorY, 20);
  }

  private void paintSplash(Graphics g) {
    if(currentBackground == null)
      return;
    g.drawImage(currentBackground, 0, 0, 20);
    // Puts the cursor on the centre of the circle that isCursorInside tests.
    cursorX = 205;
    cursorY = 284;
    if(animStep == 4)
      new Event(this, 25).start();
  }

  private void paintBandLines(Graphics g) {
    // Outlines the band with black lines at its top and bottom, starting after the left strip.
    int shift = menuStyle == 2 ? 0 : 56;
    g.setClip(shift, 0, 240, 320);
    g.setColor(0);
    int top = 160 - bandHeight;
    int bottom = 160 + bandHeight;
    g.drawLine(shift, top, 240, top);
    g.drawLine(shift, bottom, 240, bottom);
  }

  private void handleMenuKey(int keyId) {
    // Ignores keys while a transition runs.
    if(transitioning)
      return;
    // Once the selection is a full lap ahead of or behind the shown position, further keys wait
    // until the animation catches up.
    if(Math.abs(scrollPos - selectedIndex) >= menuLabels.length)
      return;
    switch(getGameAction(keyId)) {
    // Style 3 moves the shown position together with the
    // selection. Other styles move only selectedIndex and leave scrollPos behind, and FIRE waits
    // until the two match.
    case LEFT:
      if(menuStyle == 3)
        selectedIndex = --scrollPos;
      else
        selectedIndex--;
      return;

    case RIGHT:
      if(menuStyle == 3)
        selectedIndex = ++scrollPos;
      else
        selectedIndex++;
      return;

    case FIRE:
      // FIRE acts only when the animation has reached the selection. Both positions are then
      // wrapped into range, for example -1 in a five-item menu becomes 4.
      if(scrollPos == selectedIndex) {
        scrollPos = wrapIndex(scrollPos, menuLabels.length);
        selectedIndex = scrollPos;
        if(menuKeys[scrollPos] == textStart)
          startGame(true);
        else if(menuKeys[scrollPos] == textArcade)
          startArcade(arcadeLevel);
        else if(menuKeys[scrollPos] == textContinue) {
          System.out.println("continue " + keyHeld);
          keyHeld = false;
          System.out.println("continue");
          // Returns to the saved state, restarts play through Event 6 or Event 13 depending on
          // pauseReason, and also starts Event 26.
          new Event(this, 4, ((Integer) screenStack.pop()).intValue()).start();
          (pauseReason != 2 && pauseReason != 3 ? new Event(this, 6) : new Event(this, 13)).start();
          new Event(this, 26).start();
        } else if(menuKeys[scrollPos] == textAbout)
          openText(STATE_ABOUT);
        else if(menuKeys[scrollPos] == textInstructions)
          openText(STATE_INSTRUCTIONS);
        else if(menuKeys[scrollPos] == textOptions)
          openOptions();
        else if(menuKeys[scrollPos] == textGotoMain) {
          selector = null;
          pauseReason = -1;
          useAltBackground = false;
          showMainMenu(true);
        } else if(menuKeys[scrollPos] == textExit) {
          // Marks the application as quitting, waits 50 ms, then hands over to Event 99.
          quitting = true;
          pause(50);
          new Event(this, 99).start();
        } else if(menuKeys[scrollPos] == textMusicOff) {
          // When menuStyle is 2 the item works as a toggle inside the menu: it turns music on and
          // relabels slot 1 in the pause items, the active items and the shown labels.
          if(menuStyle == 2) {
            new Event(this, 10).start();
            musicOn = true;
            if(musicOn) {
              pauseMenuItems[1] = textMusicOn;
              activeItems[1] = textMusicOn;
              menuLabels[1] = textMusicOn;
              pauseMenuIcons[1] = 6;
            } else {
              pauseMenuItems[1] = textMusicOff;
              activeItems[1] = textMusicOff;
              menuLabels[1] = textMusicOff;
              pauseMenuIcons[1] = 7;
            }
            repaint();
          } else {
            // Otherwise this is the start-up sound choice. loadingScreen is released first to free
            // memory, then the info image is drawn with the welcome text into canvasBuffer, and
            // the game starts with music off.
            try {
              loadingScreen = null;
              System.gc();
              infoScreen = Image.createImage("/info_screen.png");
              canvasBuffer = Image.createImage(240, 320);
              cursorImage = Image.createImage("/arrow.png");
              Graphics g = canvasBuffer.getGraphics();
              g.drawImage(infoScreen, 0, 0, 20);
              drawLines(g, welcomeLines, 120, 95, boldFont, true, 0);
              pendingBackground = canvasBuffer;
              infoScreen = null;
              System.gc();
            }
            catch(IOException e) {
              showMessage("can't load screen buffer: " + e.getMessage());
            }
            musicOn = false;
            gameStarted = true;
            startGame(true);
            new Event(this, 26).start();
          }
        } else if(menuKeys[scrollPos] == textMusicOn) {
          // With menuStyle 2 this turns the music off and relabels slot 1 to "off". In other
          // styles it prepares canvasBuffer as above and starts the game with music on.
          if(menuStyle == 2) {
            if(musicOn) {
              musicOn = false;
              new Event(this, 11).start();
            }
            if(musicOn) {
              pauseMenuItems[1] = textMusicOn;
              activeItems[1] = textMusicOn;
              menuLabels[1] = textMusicOn;
              pauseMenuIcons[1] = 6;
            } else {
              pauseMenuItems[1] = textMusicOff;
              activeItems[1] = textMusicOff;
              menuLabels[1] = textMusicOff;
              pauseMenuIcons[1] = 7;
            }
            repaint();
          } else {
            try {
              loadingScreen = null;
              System.gc();
              infoScreen = Image.createImage("/info_screen.png");
              canvasBuffer = Image.createImage(240, 320);
              cursorImage = Image.createImage("/arrow.png");
              Graphics g = canvasBuffer.getGraphics();
              g.drawImage(infoScreen, 0, 0, 20);
              drawLines(g, welcomeLines, 120, 95, boldFont, true, 0);
              pendingBackground = canvasBuffer;
              infoScreen = null;
              System.gc();
            }
            catch(IOException e) { }
            musicOn = true;
            gameStarted = true;
            new Event(this, 10).start();
            startGame(true);
            new Event(this, 26).start();
          }
        }
      }
      break;
    }
  }

  private void openOptions() {
    // Always opens on the bottom row (OK), saves the current state for OK to return to, then
    // starts the transition and Event 9.
    optionCursor = 0;
    screenStack.push(new Integer(screenState));
    new Event(this, 4, STATE_OPTIONS).start();
    new Event(this, 9).start();
  }

  private void paintOptions(Graphics g) {
    if(!paintBackground(g))
      return;
    for(int i = 0; i < optionItems.length; i++) {
      // Rows are laid out bottom-up. With the example half-height of 39 and 22 pixels per row, row
      // 0 lands at y 173 and row 2 at y 129.
      int y = 160 - optionsHalfHeight + (3 * optionSpacing) / 2 - 1 + (optionItems.length - 1 - i) * (boldFont.lineHeight + optionSpacing);
      String label = optionItems[i];
      if(optionItems[i] == musicOptionText) {
        label = label + ": " + musicVolume;
      } else if(optionItems[i] == soundOptionText) {
        label = label + ": " + soundVolume;
      } else if(optionItems[i] == enableSoundText)
        label = label + ": " + (musicOn ? yesText : noText);
      // The label is built as a String with its current value and turned into glyphs again on
      // every paint.
      boldFont.draw(g, textBundle.lookup(label), 120, y, 17);
      if(optionCursor == i) {
        g.setColor(selectColor);
        g.drawRect(2, y, 235, boldFont.lineHeight + 1);
        g.drawRect(1, y - 1, 237, boldFont.lineHeight + 3);
        // Side arrows appear only on rows above OK, which are the rows LEFT and RIGHT can change.
        if(optionCursor > 0) {
          drawClipped(g, arrowImage, arrowMargin + arrowInset / 2, y + 1 + boldFont.lineHeight / 2 - arrowImage.getHeight() / 4, arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, 0, 0);
          drawClipped(g, arrowImage, 240 - arrowMargin - arrowInset / 2 - arrowImage.getWidth() / 2, y + 1 + boldFont.lineHeight / 2 - arrowImage.getHeight() / 4, arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, arrowImage.getWidth() / 2, 0);
        }
        g.setColor(0);
      }
    }

    paintBandLines(g);
  }

  private void handleOptionsKey(int keyId) {
    // LEFT and RIGHT change the selected row's value, UP and DOWN move the cursor with
    // wrap-around, and FIRE on OK returns to the saved state. Afterwards, while music is on, the
    // player volumes and which track plays are brought in line with the new settings.
    if(transitioning)
      return;
    switch(getGameAction(keyId)) {
    case LEFT:
      // Volumes stay within 0 to maxVolume. The enable row flips musicOn and starts Event 10 or
      // Event 11 to match.
      if(optionItems[optionCursor] == musicOptionText)
        if(musicVolume > 0)
          musicVolume--;
      if(optionItems[optionCursor] == soundOptionText && soundVolume > 0)
        soundVolume--;
      if(optionItems[optionCursor] == enableSoundText) {
        musicOn = !musicOn;
        (musicOn ? new Event(this, 10) : new Event(this, 11)).start();
      }
      repaint();
      break;

    case RIGHT:
      if(optionItems[optionCursor] == musicOptionText && musicVolume < maxVolume)
        musicVolume++;
      if(optionItems[optionCursor] == soundOptionText && soundVolume < maxVolume)
        soundVolume++;
      if(optionItems[optionCursor] == enableSoundText) {
        musicOn = !musicOn;
        (musicOn ? new Event(this, 10) : new Event(this, 11)).start();
      }
      repaint();
      break;

    case UP:
      // UP increments the index because higher indices are drawn higher on screen. DOWN
      // decrements. Both wrap around.
      optionCursor = wrapIndex(++optionCursor, optionItems.length);
      repaint();
      break;

    case DOWN:
      optionCursor = wrapIndex(--optionCursor, optionItems.length);
      repaint();
      break;

    case FIRE:
      if(optionItems[optionCursor] == okText)
        new Event(this, 4, ((Integer) screenStack.pop()).intValue()).start();
      break;
    }
    if(musicOn) {
      switch(getGameAction(keyId)) {
      case LEFT:
      case RIGHT:
        try {
          VolumeControl vcm;
          // A player without a VolumeControl is skipped, and any exception, including one from a
          // missing player, is swallowed.
          if((vcm = (VolumeControl) musicPlayer.getControl("VolumeControl")) != null)
            vcm.setLevel(musicVolume * 10);
        }
        catch(Exception e) { }
        try {
          VolumeControl vce;
          if((vce = (VolumeControl) altPlayer.getControl("VolumeControl")) != null)
            vce.setLevel(soundVolume * 10);
        }
        catch(Exception e) { }
        break;
      }
      // With the sound row selected the main track is stopped and the alternate one started,
      // unless it is already playing. Otherwise the main track is
      // restored when it is not playing.
      if(optionItems[optionCursor] == soundOptionText) {
        try {
          musicPlayer.stop();
        }
        catch(Exception e) {
          e.printStackTrace();
        }
        pause(200);
        try {
          if(altPlayer.getState() != Player.STARTED)
            altPlayer.start();
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      } else if(musicPlayer.getState() != Player.STARTED) {
        try {
          altPlayer.stop();
        }
        catch(Exception e) {
          e.printStackTrace();
        }
        pause(200);
        try {
          musicPlayer.start();
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void showSplash() {
    // Switches straight to the finish screen with no transition, paints it at once through
    // serviceRepaints, then blocks for two seconds.
    currentBackground = introBackground;
    screenState = STATE_FINISH;
    ready = false;
    repaint();
    serviceRepaints();
    pause(2000);
  }

  private boolean isCursorInside() {
    // A circle of radius 26 around (205, 284), since 26 * 26 = 676. A cursor at (220, 300) gives
    // 225 + 256 = 481 and counts as inside.
    int dx = Math.abs(cursorX - 205);
    int dy = Math.abs(cursorY - 284);
    int d = dx * dx + dy * dy;
    if(d <= 676)
      return true;
    return false;
  }

  private boolean isBackPressed() {
    // Tests a box from x 2 to 25 and y 292 to 320, edges included.
    if(isInside(2, 292, 23, 28))
      return true;
    return false;
  }

  private boolean isInside(int areaX, int areaY, int areaWidth, int areaHeight) {
    // Both edges count, so the box is one pixel wider and taller than areaWidth by areaHeight.
    if(cursorX >= areaX && cursorX <= areaX + areaWidth && cursorY >= areaY && cursorY <= areaY + areaHeight)
      return true;
    return false;
  }

  private boolean isOnLeftArrow() {
    // The integer division makes each term 0 or more, so the sum is below 1 only when both are 0,
    // that is |dx| <= 20 and |dy| <= 14. A cursor at (40, 240) gives 324 / 441 = 0 and 64 / 225 =
    // 0, so it is a hit.
    if(square(cursorX - 22) / square(21) + square(cursorY - 232) / square(15) < 1)
      return true;
    return false;
  }

  private boolean isOnRightArrow() {
    // By the same integer rule this holds for |dx| <= 19 and |dy| <= 14 around (64, 230).
    if(square(cursorX - 64) / square(20) + square(cursorY - 230) / square(15) < 1)
      return true;
    return false;
  }

  private static int square(int n) {
    return n * n;
  }

  private void openText(int mode) {
    // Saves the current state for FIRE to return to.
    screenStack.addElement(new Integer(screenState));
    // STATE_INSTRUCTIONS shows the help text; any other mode shows the about text.
    activeLines = mode != STATE_INSTRUCTIONS ? aboutLines : helpLines;
    linesScroll = 0;
    // Both modes use the same screen state, and the mode only chooses which lines are shown.
    new Event(this, 4, STATE_INSTRUCTIONS).start();
  }

  private void paintText(Graphics g) {
    if(!paintBackground(g))
      return;
    int shift = menuStyle == 2 ? 0 : 56;
    g.setColor(0);
    for(int i = 0; i < visibleLines && i < activeLines.length; i++) {
      // linesScroll never goes past length - visibleLines, and the loop stops at the smaller of
      // visibleLines and the line count, so i + linesScroll stays inside the array.
      int line[] = activeLines[i + linesScroll];
      VectorFont dispFont;
      // A line starting with the marker glyph is passed through VectorFont.skipMarker and drawn in
      // the bold font.
      if(line != null && line.length > 0 && (line[0] & 0xff) == markerByte) {
        line = VectorFont.skipMarker(line, 1);
        dispFont = boldFont;
      } else {
        dispFont = regularFont;
      }
      int y = 160 - helpFieldHeight + helpTopPad + i * (regularFont.lineHeight + lineSpacingExtra);
      // Only rows that overlap the band as it opens are drawn, so the text appears together with
      // it.
      if(y + regularFont.lineHeight > 160 - bandHeight && y < 160 + bandHeight) {
        dispFont.draw(g, line, (240 + shift) / 2 - arrowImage.getWidth() / 4, y + 1, 17);
      }
    }

    // The up arrow shows while lines are hidden above, and the down arrow while lines remain
    // below.
    if(linesScroll > 0)
      drawClipped(g, arrowImage, 240 - arrowImage.getWidth() / 2 - 2, 160 - helpFieldHeight + arrowInset / 2, arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, 0, arrowImage.getHeight() / 2);
    if(linesScroll < activeLines.length - visibleLines)
      drawClipped(g, arrowImage, 240 - arrowImage.getWidth() / 2 - 2, 160 + helpFieldHeight - arrowImage.getHeight() / 2 - arrowInset / 2, arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, arrowImage.getWidth() / 2, arrowImage.getHeight() / 2);
    paintBandLines(g);
  }

  private void handleTextKey(int keyId) {
    if(transitioning)
      return;
    switch(getGameAction(keyId)) {
    case DOWN:
      if(linesScroll < activeLines.length - visibleLines)
        linesScroll++;
      repaint();
      return;

    case UP:
      if(linesScroll > 0)
        linesScroll--;
      repaint();
      return;

    case FIRE:
      // FIRE leaves the text by popping the state that openText saved.
      new Event(this, 4, ((Integer) screenStack.pop()).intValue()).start();
      break;
    }
  }

  private void paintFinish(Graphics g) {
    // Always draws over the intro background. The prompt appears once ready is set and animStep is
    // 100, as one line at y 257 or two outlined lines from y 230.
    currentBackground = introBackground;
    g.drawImage(currentBackground, 0, 0, 20);
    drawLines(g, creditsLines, 120, 160, boldFont, true, 0);
    if(ready && animStep == 100)
      if(pressText2 == null || pressText2.length == 0) {
        drawTextLine(g, pressText, 120, 257, regularFont, false, 0);
      } else {
        drawOutlinedText(g, pressText, 120, 230, 17, backgroundColor);
        drawOutlinedText(g, pressText2, 120, 230 + regularFont.lineHeight + 1, 17, backgroundColor);
      }
  }

  private void enterGameFromFinish() {
    // Keys count only when animStep is 100, the same step at which paintFinish shows the prompt.
    if(animStep == 100) {
      // Enters the cursor screen on the main background with no icon frame and the cursor at the
      // centre.
      currentBackground = mainBackground;
      bgFrame = 5;
      screenState = STATE_CURSOR;
      cursorX = 120;
      cursorY = 160;
      // Locks keys until the next paint, so the same press does nothing on the new screen.
      keyLocked = true;
      heldKey = 0;
      repaint();
    }
    if(transitioning)
      return;
  }

  public final void hideNotify() {
    // hideNotify pauses and showNotify resumes only once the game has started with music on, and
    // each first checks the player state so that a pause or resume is not sent twice.
    if(gameStarted && musicOn && musicPlayer != null && musicPlayer.getState() == Player.STARTED)
      pauseMusic();
  }

  public final void showNotify() {
    if(gameStarted && musicOn && musicPlayer != null && musicPlayer.getState() != Player.STARTED)
      resumeMusic();
  }

  private void startGame(boolean loadAsReturn) {
    // Clears the arcade flags and moves to STATE_INFO with infoScreen as the next background. With
    // loadAsReturn true the selector is also dropped.
    arcadeUnlocked = false;
    arcadeReturn = false;
    pendingBackground = infoScreen;
    new Event(this, 4, STATE_INFO).start();
    if(loadAsReturn) {
      selector = null;
      System.gc();
    }
  }

  private void startArcade(int arcadeLvl) {
    // Stores the level in the selector's first cell, then starts the game with loadAsReturn false
    // so that the selector is kept.
    selector = new Selector(0, 0, 73, 1, 1);
    selector.cells[0] = arcadeLvl;
    startGame(false);
  }

  private void showMessage(String msg) {
    // Takes over the screen right away, whatever state was active. From here the next key press
    // quits.
    screenState = STATE_MESSAGE;
    messageText = msg;
    repaint();
  }

  private void paintMessage(Graphics g) {
    g.setColor(0xffffff);
    g.fillRect(0, 0, 240, 320);
    g.setColor(0);
    // Without the vector fonts, which failed to load, the message is drawn in the phone's font.
    if(textBundle == null) {
      g.drawString(messageText, 120, 160, Graphics.HCENTER | Graphics.BASELINE);
      return;
    }
    // Wraps the message at 216 pixels and centres the block vertically on the screen.
    int lines[][] = VectorFont.wrap(textBundle.lookup(messageText), 216, regularFont);
    drawLines(g, lines, 120, 160, regularFont, true, 0);
  }

  private static void quitApp() {
    // Passing true asks the running MIDlet in Main.currentMidlet to shut down without the option
    // of refusing.
    Main.currentMidlet.destroyApp(true);
  }

  private static final void drawClipped(Graphics g, Image image, int x, int y, int w, int h, 
      int i, int j) {
    // Draws the w x h part of image that starts at (i, j), placing it at (x, y). It narrows the
    // clip to where that rectangle and the current clip overlap, draws the whole image shifted by
    // (-i, -j), and restores the saved clip. For a 40-pixel arrow sheet, w 20 and i 20 give the
    // right arrow.
    int save[] = {
        g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
    };
    int left = Math.max(x, save[0]);
    int top = Math.max(y, save[1]);
    int right = Math.min(x + w, save[0] + save[2]);
    int bottom = Math.min(y + h, save[1] + save[3]);
    g.setClip(left, top, right - left, bottom - top);
    // If the overlap is empty, or starts left of or above the origin, nothing is drawn and only
    // the clip is restored.
    if(left < 0 || top < 0 || right - left <= 0 || bottom - top <= 0) {
      g.setClip(save[0], save[1], save[2], save[3]);
      g.clipRect(save[0], save[1], save[2], save[3]);
      return;
    }
    g.clipRect(left, top, right - left, bottom - top);
    g.drawImage(image, x - i, y - j, 20);
    g.setClip(save[0], save[1], save[2], save[3]);
    g.clipRect(save[0], save[1], save[2], save[3]);
  }

  private static final void drawLines(Graphics g, int lines[][], int cx, int midY, VectorFont font, boolean center, 
      int extraLeading) {
    // When center is set, the block is centred on midY. Four lines of height 16 with 1 pixel of
    // extra leading start 68 / 2 = 34 pixels above it.
    int y = center ? midY - (lines.length * (font.lineHeight + extraLeading)) / 2 : midY;
    for(int i = 0; i < lines.length; i++)
      font.draw(g, lines[i], cx, y + i * (font.lineHeight + extraLeading), 17);

  }

  private static final void drawTextLine(Graphics g, int line[], int cx, int midY, VectorFont font, boolean center, 
      int extraLeading) {
    // The only caller passes center false, so the line's top is placed at midY.
    int y = center ? midY - (line.length * (font.lineHeight + extraLeading)) / 2 : midY;
    font.draw(g, line, cx, y, 17);
  }

  public static int wrapIndex(int index, int count) {
    // Maps any index into 0 to count - 1. For -1 with 5 it computes (-1 + 1 * 5) % 5 = 4, and for
    // -7 it computes (-7 + 2 * 5) % 5 = 3. count must be above 0.
    if(index >= 0)
      return index % count;
    else
      return ((index + (-index / count + 1) * count) % count);
  }

  private void drawOutlinedText(Graphics g, int line[], int centerX, int baselineY, int anchor, int edgeColor) {
    // Draws the line one pixel off in every direction in edgeColor to form an outline, then draws
    // it once more on top in the colour that was current on entry.
    int saved = g.getColor();
    g.setColor(edgeColor);
    regularFont.draw(g, line, centerX + 1, baselineY + 1, anchor);
    regularFont.draw(g, line, centerX - 1, baselineY, anchor);
    regularFont.draw(g, line, centerX + 1, baselineY, anchor);
    regularFont.draw(g, line, centerX, baselineY - 1, anchor);
    regularFont.draw(g, line, centerX, baselineY + 1, anchor);
    regularFont.draw(g, line, centerX - 1, baselineY - 1, anchor);
    regularFont.draw(g, line, centerX - 1, baselineY + 1, anchor);
    regularFont.draw(g, line, centerX + 1, baselineY - 1, anchor);
    regularFont.draw(g, line, centerX + 1, baselineY + 1, anchor);
    g.setColor(saved);
    regularFont.draw(g, line, centerX, baselineY, anchor);
  }

  public final void pause(int time) {
    // Blocks the calling thread, which for key handlers is the event thread, until sleepFlag is
    // cleared, printing while it waits. Event code 8 gets the length in milliseconds.
    sleepFlag = true;
    new Event(this, 8, time).start();
    while(sleepFlag)
      System.out.println("sleeping");
  }

  // Accessors used by the Event worker thread.

  public static int getBandTarget(MainCanvas canvas) {
    // Event threads compare this with bandHeight to drive the band opening and closing.
    return canvas.bandTarget;
  }

  public static int getMenuFieldHeight() {
    return menuFieldHeight;
  }

  public static int getOptionsHalfHeight() {
    return optionsHalfHeight;
  }

  public static int getFinishFieldHeight() {
    return finishFieldHeight;
  }

  public static void displayMessage(MainCanvas canvas, String msg) {
    canvas.showMessage(msg);
  }

  public static Image setLoadScreen(MainCanvas canvas, Image image) {
    // Each setter here stores its argument and returns it unchanged, so the caller can assign and
    // use the value in one expression.
    canvas.loadScreen = image;
    return image;
  }

  public static Image setArrowImage(MainCanvas canvas, Image image) {
    canvas.arrowImage = image;
    return image;
  }

  public static Image setLoadingScreen(MainCanvas canvas, Image image) {
    canvas.loadingScreen = image;
    return image;
  }

  public static int setIntroProgress(MainCanvas canvas, int progress) {
    // paintLoading and onLoadingKey treat 100 as finished, so the loader has to end on exactly
    // 100.
    canvas.introProgress = progress;
    return progress;
  }

  public static Image setCursorImage(MainCanvas canvas, Image image) {
    canvas.cursorImage = image;
    return image;
  }

  public static Image setItemImage(MainCanvas canvas, Image image) {
    canvas.itemImage = image;
    return image;
  }

  public static Image setIntroBackground(MainCanvas canvas, Image image) {
    canvas.introBackground = image;
    return image;
  }

  public static Image setSplashImage(MainCanvas canvas, Image image) {
    canvas.splashImage = image;
    return image;
  }

  public static Image setExtraImage(MainCanvas canvas, Image image) {
    canvas.extraImage = image;
    return image;
  }

  public static Image[] getIconImages(MainCanvas canvas) {
    // Returns the live array, so the frames stored into it are the ones the paint methods draw.
    return canvas.iconImages;
  }

  public static Image setInfoScreen(MainCanvas canvas, Image image) {
    canvas.infoScreen = image;
    return image;
  }

  public static Image setMainBackground(MainCanvas canvas, Image image) {
    canvas.mainBackground = image;
    return image;
  }

  public static Image setMusicIcon(MainCanvas canvas, Image image) {
    canvas.musicIcon = image;
    return image;
  }

  public static int getIntroProgress(MainCanvas canvas) {
    return canvas.introProgress;
  }

  public static int getTimeLimit() {
    return timeLimit;
  }

  public static boolean setIntroLoaded(MainCanvas canvas, boolean loaded) {
    canvas.introLoaded = loaded;
    // Setting this to true switches paintLoading from the plain loadScreen to loadingScreen with
    // the bar.
    return loaded;
  }

  public static int getScreenState() {
    return screenState;
  }

  public static int setScreenState(int state) {
    // Changes the screen with no transition. The next paint and key press use the new state.
    screenState = state;
    return state;
  }

  public static int setAnimStep(MainCanvas canvas, int step) {
    // A value of 4 starts Event 25 in paintSplash, and 100 shows the finish prompt and accepts
    // keys there.
    canvas.animStep = step;
    return step;
  }

  public static Image getPendingBackground(MainCanvas canvas) {
    return canvas.pendingBackground;
  }

  public static Image setCurrentBackground(MainCanvas canvas, Image image) {
    canvas.currentBackground = image;
    return image;
  }

  public static int getStartIndex(MainCanvas canvas) {
    // Stays -1 until a menu opening sets it, so readers must allow for that value.
    return canvas.startIndex;
  }

  public static int setScrollPos(MainCanvas canvas, int value) {
    canvas.scrollPos = value;
    return value;
  }

  public static int setSelectedIndex(MainCanvas canvas, int value) {
    canvas.selectedIndex = value;
    return value;
  }

  public static int setStartIndex(MainCanvas canvas, int value) {
    canvas.startIndex = value;
    return value;
  }

  public static int[][] getActiveItems(MainCanvas canvas) {
    // Returns the shared static menu arrays, so any change made through this reference also
    // changes them.
    return canvas.activeItems;
  }

  public static int[][] setMenuLabels(MainCanvas canvas, int[][] labels) {
    canvas.menuLabels = labels;
    return labels;
  }

  public static int[][] setMenuSubLabels(MainCanvas canvas, int[][] labels) {
    canvas.menuSubLabels = labels;
    return labels;
  }

  public static int getMenuArrowSize() {
    return menuArrowSize;
  }

  public static int getArrowMargin() {
    return arrowMargin;
  }

  public static Image getArrowImage(MainCanvas canvas) {
    return canvas.arrowImage;
  }

  public static VectorFont getBoldFont(MainCanvas canvas) {
    return canvas.boldFont;
  }

  public static int[][] getMenuLabels(MainCanvas canvas) {
    return canvas.menuLabels;
  }

  public static int[][] getMenuSubLabels(MainCanvas canvas) {
    return canvas.menuSubLabels;
  }

  public static int[][] setMenuKeys(MainCanvas canvas, int[][] keys) {
    canvas.menuKeys = keys;
    return keys;
  }

  public static int[] setMenuIconIndex(MainCanvas canvas, int[] icons) {
    canvas.menuIconIndex = icons;
    return icons;
  }

  public static int[] getActiveIcons(MainCanvas canvas) {
    return canvas.activeIcons;
  }

  public static int setMenuStyle(MainCanvas canvas, int value) {
    canvas.menuStyle = value;
    return value;
  }

  public static int getMenuKind(MainCanvas canvas) {
    return canvas.menuKind;
  }

  public static int setTargetX(MainCanvas canvas, int value) {
    canvas.targetX = value;
    return value;
  }

  public static int getMenuArrowStep() {
    return menuArrowStep;
  }

  public static int setArrowInset(MainCanvas canvas, int value) {
    canvas.arrowInset = value;
    return value;
  }

  public static int getSelectedIndex(MainCanvas canvas) {
    return canvas.selectedIndex;
  }

  public static int getScrollPos(MainCanvas canvas) {
    return canvas.scrollPos;
  }

  public static int getScrollOffset(MainCanvas canvas) {
    return canvas.scrollOffset;
  }

  public static int getMenuIconWidth() {
    return menuIconWidth;
  }

  public static int getItemGap(MainCanvas canvas) {
    return canvas.itemGap;
  }

  public static int addScrollOffset(MainCanvas canvas, int value) {
    // The add and subtract accessors return the value after the change.
    return canvas.scrollOffset += value;
  }

  public static int addScrollPos(MainCanvas canvas, int value) {
    // No wrapping happens here, and the paint and key code reduce the value with wrapIndex.
    return canvas.scrollPos += value;
  }

  public static int subtractScrollOffset(MainCanvas canvas, int value) {
    return canvas.scrollOffset -= value;
  }

  public static int setScrollOffset(MainCanvas canvas, int value) {
    canvas.scrollOffset = value;
    return value;
  }

  public static int addArrowInset(MainCanvas canvas, int value) {
    return canvas.arrowInset += value;
  }

  public static int getTargetX(MainCanvas canvas) {
    return canvas.targetX;
  }

  public static int addSelectColor(MainCanvas canvas, int value) {
    // Adds to the packed RGB value as a whole number, so a carry spills from one channel into the
    // next. For example, 0x202020 + 0x010101 gives 0x212121.
    return canvas.selectColor += value;
  }

  public static int getDimColor(MainCanvas canvas) {
    return canvas.dimColor;
  }

  public static int getArrowInset(MainCanvas canvas) {
    return canvas.arrowInset;
  }

  public static int setDimColor(MainCanvas canvas, int value) {
    canvas.dimColor = value;
    return value;
  }

  public static int getMenuAnimBase() {
    return menuAnimBase;
  }

  public static Image getMainBackground(MainCanvas canvas) {
    return canvas.mainBackground;
  }

  public static Image getInfoScreen(MainCanvas canvas) {
    return canvas.infoScreen;
  }

  public static boolean isKeyHeld(MainCanvas canvas) {
    return canvas.keyHeld;
  }

  public static boolean isKeyLocked(MainCanvas canvas) {
    return canvas.keyLocked;
  }

  public static int getHoldTicks(MainCanvas canvas) {
    return canvas.holdTicks;
  }

  public static int getHoldLimit(MainCanvas canvas) {
    return canvas.holdLimit;
  }

  public static int addHoldTicks(MainCanvas canvas, long value) {
    // The long amount is added and the total is narrowed back to an int.
    return canvas.holdTicks = (int) (canvas.holdTicks + value);
  }

  public static long nextIdleTick(MainCanvas canvas) {
    // Post-increment: returns the count from before this tick.
    return canvas.idleTicks++;
  }

  public static int setHoldTicks(MainCanvas canvas, int value) {
    canvas.holdTicks = value;
    return value;
  }

  public static int getHeldKey(MainCanvas canvas) {
    return canvas.heldKey;
  }

  public static int subtractCursorY(MainCanvas canvas, int value) {
    // No clamping: the cursor can move past the screen edges unless the caller limits it.
    return canvas.cursorY -= value;
  }

  public static int subtractCursorX(MainCanvas canvas, int value) {
    return canvas.cursorX -= value;
  }

  public static int getCursorX(MainCanvas canvas) {
    return canvas.cursorX;
  }

  public static int setCursorX(MainCanvas canvas, int value) {
    canvas.cursorX = value;
    return value;
  }

  public static int getCursorY(MainCanvas canvas) {
    return canvas.cursorY;
  }

  public static int setCursorY(MainCanvas canvas, int value) {
    canvas.cursorY = value;
    return value;
  }

  public static int addCursorX(MainCanvas canvas, int value) {
    return canvas.cursorX += value;
  }

  public static Image getCursorImage(MainCanvas canvas) {
    return canvas.cursorImage;
  }

  public static int addCursorY(MainCanvas canvas, int value) {
    return canvas.cursorY += value;
  }

  public static boolean checkCursorInside(MainCanvas canvas) {
    // These checks test the cursor position in the canvas fields, so the cursor has to be moved
    // first.
    return canvas.isCursorInside();
  }

  public static Image setCanvasBuffer(MainCanvas canvas, Image image) {
    canvas.canvasBuffer = image;
    return image;
  }

  public static int setHeldKey(MainCanvas canvas, int value) {
    canvas.heldKey = value;
    return value;
  }

  public static boolean checkBackPressed(MainCanvas canvas) {
    return canvas.isBackPressed();
  }

  public static void openPauseMenu(MainCanvas canvas, boolean reset) {
    // Pushes the current screen state, so Continue returns to it later.
    canvas.showPauseMenu(reset);
  }

  public static boolean checkOnLeftArrow(MainCanvas canvas) {
    return canvas.isOnLeftArrow();
  }

  public static int nextBgFrame(MainCanvas canvas) {
    // Returns the frame from before the step, while the next paint already shows the new one.
    return canvas.bgFrame++;
  }

  public static int getBgFrame(MainCanvas canvas) {
    return canvas.bgFrame;
  }

  public static Image getExtraImage(MainCanvas canvas) {
    return canvas.extraImage;
  }

  public static int[][] setCreditsLines(MainCanvas canvas, int[][] lines) {
    canvas.creditsLines = lines;
    return lines;
  }

  public static int[][] getFinishTexts() {
    return finishTexts;
  }

  public static int getWelcomeHeight(MainCanvas canvas) {
    return canvas.welcomeHeight;
  }

  public static VectorFont getRegularFont(MainCanvas canvas) {
    return canvas.regularFont;
  }

  public static boolean checkOnRightArrow(MainCanvas canvas) {
    return canvas.isOnRightArrow();
  }

  public static int previousBgFrame(MainCanvas canvas) {
    // Same as nextBgFrame but stepping down, and it also returns the old value.
    return canvas.bgFrame--;
  }

  public static Image getSplashImage(MainCanvas canvas) {
    return canvas.splashImage;
  }

  public static int getMenuOpenSpeed() {
    return menuOpenSpeed;
  }

  public static int getMenuOpenMinSpeed() {
    return menuOpenMinSpeed;
  }

  public static int addBandTarget(MainCanvas canvas, int value) {
    // Event threads grow and shrink the band through these. Reaching exactly 1 makes
    // paintBackground treat the band as closed.
    return canvas.bandTarget += value;
  }

  public static int setBandTarget(MainCanvas canvas, int value) {
    canvas.bandTarget = value;
    return value;
  }

  public static int getMenuCloseSpeed() {
    return menuCloseSpeed;
  }

  public static int subtractBandTarget(MainCanvas canvas, int value) {
    // The result is not clamped, so it may go below 1.
    return canvas.bandTarget -= value;
  }
}
