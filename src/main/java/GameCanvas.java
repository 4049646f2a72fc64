/*
 * Runs the screen-level shell of a MIDP game on one full-screen canvas: a loading screen with a
 * progress bar, carousel menus, scrolling help and about text, an options list, a cursor-driven
 * play screen, a splash, a finish screen and an error screen. The static currentState chooses what
 * paint draws and which handler keyPressed calls. Timed or slow work, such as state transitions,
 * resource loading, music and delays, goes to GameWorker threads built with a TASK_ code. Those
 * threads read and change this canvas through the static accessors at the end. Texts and layout
 * numbers come from the resources table, and settings persist in the "Settings" record store.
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

/**
 * Main canvas
 */
public final class GameCanvas
  extends FullCanvas
{
  // screen size
  static final int WIDTH = 176;
  /**
   * With these sizes the screen centre, WIDTH/2 and HEIGHT/2, is (88, 104). Menus, bands and text
   * views are laid out around HEIGHT/2.
   */
  static final int HEIGHT = 208;

  /**
   * Top-left positions for the ten frameImages, indexed in parallel: frame k is drawn at
   * (spriteOffsetsX[k], spriteOffsetsY[k]) by drawBackground and drawCursorScreen.
   */
  private static final int[] spriteOffsetsX = {91, 90, 88, 90, 85, 85, 81, 76, 69, 63};
  private static final int[] spriteOffsetsY = {100, 101, 102, 98, 98, 105, 94, 94, 93, 94};

  // this devices doesn't support standard key event mechanism
  private boolean nokiaKeyMapping = false;

  /**
   * White fill and black ink for the loading, error and outlined texts. drawOutlinedText callers
   * set backgroundColor as the text colour and pass foregroundColor as the outline.
   */
  private static int backgroundColor = 0xFFFFFF;
  private static int foregroundColor = 0x0;
  /**
   * Becomes true once play starts from the sound or main menu. Until then hideNotify and
   * showNotify leave the music alone.
   */
  public static boolean musicStarted = false;
  
  /**
   * Each image stays null until a worker stores it through the matching static setter, so drawing
   * code that needs one must not run earlier.
   */
  private Image 
    selectionImage = null,
    arrowImage = null,
    cursorImage = null,
    gameBackground = null, 
    infoScreenImage = null, 
    splashImage = null,
    flatImage = null,
    buttonsImage = null,
    boomImage = null;
  
  /**
   * getFrameImages hands out this very array, so the worker fills its ten slots in place.
   */
  private Image[] frameImages = new Image[10];
    
  /**
   * A horizontal strip of small icons, each menuIconsSmallWidth wide. drawMenu picks one icon by
   * clipping one column of the strip.
   */
  private Image cellImage = null;
  /**
   * Static, so workers switch screens through setCurrentState. It is -1 until the constructor sets
   * the loading state, and paint draws nothing for a value it has no case for.
   */
  private static int currentState = -1;
  /**
   * Holds Integer states to go back to. enterPauseMenu, enterOptions and enterSubMenu push the
   * current state, and Continue, the options OK row and FIRE in the help view pop it, so each pop
   * relies on an earlier push.
   */
  private Stack stateStack = new Stack();
  
  /**
   * Maps String keys to String values. readInt, readHex and readString look values up here, so the
   * table has to hold the keys before loadResources runs.
   */
  public Hashtable resources = new Hashtable();
  
  /**
   * Top-left of cursorImage in screen pixels. (88, 104) is the screen centre, and the hit tests
   * below measure from this point.
   */
  private int cursorX = 88, cursorY = 104;

  /**
   * sleepMillis sets this and spins until it is false again; no other method here sets it.
   */
  public static boolean sleepFlag = false;

  /**
   * <code>TASK_X</code> are used to run some task in separate thread
   */
  static final int TASK_LOAD_RESOURCES = 1;
  /**
   * Each TASK_ code is passed to a GameWorker constructor to select the job the new thread runs.
   * TASK_SWITCH_STATE and TASK_SLEEP also take a third argument, the target state or the delay in
   * milliseconds.
   */
  static final int TASK_SWITCH_STATE = 4;
  private static final int TASK_RESUME_GAME = 6;
  static final int TASK_SLEEP = 8;
  private static final int TASK_ENTER_OPTIONS = 9;
  static final int TASK_START_MUSIC = 10;
  static final int TASK_PAUSE_MUSIC = 11;
  static final int TASK_END_GAME_LOGIC = 13;
  static final int TASK_SHOW_FINISH_TEXT = 25;
  static final int TASK_CURSOR_LOOP = 26;
  static final int TASK_EXIT_GAME = 99;

  // screen states
  private static final int STATE_LOADING = 1;
  /**
   * Values of currentState; paint and keyPressed switch on them.
   */
  static final int STATE_MENU = 3;
  static final int STATE_ABOUT = 4;
  static final int STATE_HELP = 5;
  static final int STATE_OPTIONS = 6;
  static final int STATE_INFO = 11;
  static final int STATE_CURSOR = 12;
  static final int STATE_SPLASH = 88;
  static final int STATE_FINISH = 89;
  private static final int STATE_ERROR = 99;

  // menu kinds
  private static final int MENU_MAIN = 1;
  /**
   * menuMode takes MENU_ values from the enter methods. Drawing and key handling test menuState
   * instead, which only a worker sets, through setMenuState.
   */
  private static final int MENU_PAUSE = 2;
  private static final int MENU_SOUND = 3;

  public static int maxDelay = 500;
  /**
   * The loading, cursor and finish screens show their prompt or buttons only while this is true,
   * so toggling it from outside makes them blink.
   */
  public static boolean pressPromptVisible = false;
  /**
   * Set by finishLogo when the loading screen is left.
   */
  public static boolean stopBlinking = false;

  public int barStartHeight = -1;
  public int barTargetHeight = -1;
  // fonts
  private TextWrapper boldFont, normalFont;

  /**
   * Encodes Java strings into the int code arrays that TextWrapper draws. Menu, help and finish
   * texts are kept in that encoded form.
   */
  private CharTable textResources;

  // lines starting with this character are drawn with the bold font
  private int boldMarker;

  // info screen with the welcome text
  private Image screenBuffer = null;

  /**
   * Set by keyPressed and cleared at the end of every paint. At most one key press is handled per
   * repaint, and keys arriving in between are dropped.
   */
  private boolean inputBusy = false;
  /**
   * True from keyPressed to keyReleased. Workers poll it through isKeyHeld, and lastKey holds the
   * key for them.
   */
  private boolean keyHeld = false;
  private int lastKey = 0;

  /**
   * Upper bound for musicVolume and soundVolume in the options screen; both start at a quarter of
   * it, 15.
   */
  public static int maxSetting = 60;
  public static int musicVolume = maxSetting / 4;
  public static int soundVolume = maxSetting / 4;

  /**
   * When true, enterMainMenu shows optionMenuItems instead of mainMenuItems; startGameplay sets it
   * back to false.
   */
  public static boolean useAltMenu = false;
  /**
   * Passed to startPointerGame when the arcade item is chosen.
   */
  public static int savedOption = -1;

  // прогресс загрузки в процентах
  private int loadProgress = 0;

  /**
   * drawLoading shows titleImage until this is true and loadingImage is set. finishLogo also needs
   * it before leaving the screen.
   */
  private boolean loadingDone = false;
  private Image titleImage = null;
  private Image loadingImage = null;

  /**
   * Read by workers through getAnimationDelay.
   */
  private static int animationDelay = 1500;

  /**
   * Persisted by saveSettings. While false, switchMusic only waits, and handleOptionsKey skips its
   * volume and player changes.
   */
  public static boolean soundOn = false;
  
  // background music
  public static Player musicPlayer = null;

  /**
   * switchMusic and handleOptionsKey start and stop effectPlayer and explosionPlayer, but
   * loadMusic creates only musicPlayer. These two need to be set before those calls run with sound
   * on.
   */
  public static Player effectPlayer = null;
  
  public static Player explosionPlayer = null;

  // текст "загрузка..."
  private static int[] loadingText;

  // текст "нажмите"
  private static int[] pressText = null;

  // вторая строка текста "нажмите"
  private static int[] pressTextLine2 = null;
    
  /**
   * barWidth is half the progress bar's length: the bar runs from 106 - barWidth for 2 * barWidth
   * pixels, and barHeight is its fill height.
   */
  private static int barWidth;
  private static int barHeight;
  
  // высота области меню
  private static int menuFieldHeight;
  
  // цвет рамки поля меню
  private static int menuFieldBorderColor;
  
  /**
   * Distance from the bottom edge of the menu field up to the bottom of the item label.
   */
  private static int menuTextMargin;
  
  // расстояние от края рамки меню
  private static int menuIconsPosition;
  
  // базовая скорость анимации
  private static int animationBaseInterval;

  // скорость анимации поднимания подсвеченной рамки
  private static int animationOpeningSpeed;
  
  // скорость анимации опускания подсвеченной рамки
  private static int animationClosingSpeed;
  // начальная скорость анимации
  private static int animationOpeningMinSpeed;
  
  // иконок на экране
  private static int menuIconsOnScreen;
  
  /**
   * Width of one large icon in selectionImage: icon n starts at x = n * menuIconsWidth in the
   * strip.
   */
  private static int menuIconsWidth;
  
  private static int menuIconsSmallWidth;
  
  // меню стрелки
  // стрелка слева-справа двигается в пределах....
  private static int menuArrowMovementSize;
  
  /**
   * Read by workers through getMenuArrowMovementStep, together with menuArrowMovementSize.
   */
  private static int menuArrowMovementStep;
  
  // отступ стрелки от края рамки
  private static int arrowPadding = 3;
  
  // начать игру
  private static int[] mainStartText;

  // помощь
  private static int[] instructionsText;

  // об игре
  private static int[] aboutText;

  // выход
  private static int[] exitText;

  // вернуться в игру
  private static int[] continueText;

  // настройки игры
  private static int[] optionsText;

  // в главное меню
  private static int[] gotoMainText;

  // аркадный р-м
  private static int[] arcadeText;

  private static int[] musicOnText;

  private static int[] musicOffText;

  /**
   * menuState selects the layout in drawing and key handling. MENU_PAUSE draws from x 0 and the
   * others start 37 pixels in. MENU_SOUND moves without scrolling and hides the small side icons.
   */
  private int menuState = 0;
  private int menuMode = 0;
  /**
   * backgroundToDraw is the picture drawBackground paints first. previousScreen is what the enter
   * methods leave for the switching worker to read through getPreviousScreen.
   */
  private Image backgroundToDraw = null;
  private Image previousScreen = null;
  /**
   * selectedIndex is the item under the frame and targetIndex the item the carousel is moving to.
   * LEFT and RIGHT move targetIndex, a worker brings selectedIndex after it, and FIRE acts only
   * once the two are equal. Either may leave 0..length-1, so every lookup goes through wrapIndex.
   */
  private int selectedIndex = 0;
  private int targetIndex = 0;
  /**
   * Start item for the next menu, read by the switching worker. It is 0 on a reset, and in the
   * sound menu 1 or 0 depending on soundOn.
   */
  private int startIndex = -1;
  /**
   * menuItems are the labels shown, menuItemsLine2 optional second lines, and menuKeys the arrays
   * handleMenuKey compares by reference against the text fields to pick an action. Workers set all
   * three.
   */
  private int[][] menuItems = null;
  private int[][] menuKeys = null;
  private int[][] menuItemsLine2 = null;
  private int[] menuIcons = null;
  /**
   * The menu an enter method has chosen, kept until the switching worker reads it.
   */
  private int[][] nextMenuItems = null;
  private int[] nextMenuIcons = null;
  /**
   * Half the height of the highlighted band, animated by workers. drawBackground copies it into
   * highlightHalf, and while it is 0 the screens draw only their background.
   */
  private int highlightAmount = 0;
  private int highlightHalf = 0;

  /**
   * While animating is true, keyPressed and each key handler ignore input.
   */
  public static boolean animating = false;
  public static boolean scrolling = false;
  public static boolean quitting = false;

  /**
   * Gap between icons so that menuIconsOnScreen icons and their gaps fill the width, with
   * selectionImage's height used as the icon size. For example, three icons 40 pixels tall give
   * (176 - 120) / 3 = 18. drawMenu recomputes it with its 37-pixel inset.
   */
  private int itemSpacing;
  /**
   * Horizontal pixel shift of the carousel during a scroll, subtracted from every icon's x.
   */
  private int scrollOffset = 0;
  /**
   * Inward offset of the menu and option arrows; workers change it to make the arrows move.
   */
  private int arrowMargin = 0;
  private int arrowStep;

  /**
   * Built once in loadResources. enterPauseMenu and handleMenuKey overwrite slot 1 of
   * pauseMenuItems and pauseMenuIcons in place, so the music label carries over between visits.
   */
  private static int[][] mainMenuItems;
  private static int[] mainMenuIcons;
  private static int[][] optionMenuItems;
  private static int[] optionMenuIcons;
  private static int[][] pauseMenuItems;
  private static int[] pauseMenuIcons;
  private static int[][] volumeMenuItems;
  private static int[] volumeMenuIcons;

  /**
   * Row in optionLabels that has the focus. Rows are drawn bottom-up, so index 0, the OK row, is
   * the lowest.
   */
  private int optionIndex = 0;

  /**
   * Half the height of the options block. With three labels, a 14-pixel bold line and padding 6,
   * it is (3 * 20 + 12) / 2 = 36.
   */
  private static int optionsHeight;

  /**
   * Option rows are told apart by comparing these String references with the entries of
   * optionLabels, not by their text.
   */
  private static String musicLabel, soundLabel, enableSoundLabel, okLabel, yesLabel, noLabel;

  /**
   * Holds okLabel, enableSoundLabel and musicLabel in that order; soundLabel is not in the list.
   */
  private static String[] optionLabels;

  private int optionRowPadding;

  // цвета
  public int darkColor = 0x202020;
  public int midColor = 0x101010;
  /**
   * Colour of the frame around the focused option. Workers shift it through addHighlightColor and
   * highlightColorStep.
   */
  private int highlightColor = darkColor;
  private int highlightColorStep = midColor;

  // размеры поля вывода справочной информации
  public static int helpViewHeight;
  /**
   * helpViewHeight is half the height of the help and about view. helpTextWidth is the text width
   * as a percentage of WIDTH.
   */
  public static int helpTextWidth;
  
  // отступ между строками в поле вывода текста
  private static int lineGap = 3;

  // справочный текст помощи
  private int[][] helpLines = null;

  // справочный текст об игре
  private int[][] aboutLines = null;
  /**
   * currentLines is helpLines or aboutLines, scrollIndex is its first shown line, and visibleLines
   * is how many lines fit. visibleLines is computed from the help text and used for both.
   */
  private int[][] currentLines = null;
  private int scrollIndex = 0;
  private int visibleLines = 0;
  private int textTopPadding = 1;
  
  /**
   * Wrapped welcome text, drawn over the info screen image.
   */
  private int[][] welcomeLines = null;
  
  /**
   * Percentage of WIDTH that the welcome text wraps to.
   */
  private int welcomeTextWidth;
  
  /**
   * Wrap width in pixels for the finish texts, handed to workers through getFinishTextWidth.
   */
  private int finishTextWidth;

  private int baseCursorSpeed = 1;

  /**
   * cursorSpeed and holdTicks grow through the worker's accessors while a key is held, and
   * keyReleased puts them back to 1 and 0. maxCursorSpeed is the cap the worker reads.
   */
  private int cursorSpeed = baseCursorSpeed;

  private long holdTicks = baseCursorSpeed;

  private int maxCursorSpeed = 4;

  /**
   * Set by workers. drawSplash starts the finish-text task when it is 4, and the finish screen
   * shows its prompt and accepts a key only when it is 100.
   */
  private int pressState = -1;

  /**
   * Picks the sprite frame. Values 0 and 1 draw frame 0, 2 to 4 draw frames 1 to 3, 6 to 10 draw
   * frames 4 to 8, and 11 and 12 draw frame 9; 5 or any other value draws none.
   */
  private int animationFrame = 5;
  
  private static int finishHeight;
  /**
   * finishTexts holds FINISH_COUNT encoded texts for workers, while drawFinish draws whatever
   * finishLines was last set to through setFinishLines.
   */
  private static int[][] finishTexts;
  
  private int[][] finishLines;
  
  private static int dialogArrowStep;
  private static int arcadeArrowSize, arcadeArrowStep;
  private static int unusedStep = 3;
  
  /**
   * Set when the pause menu opens and cleared by startGameplay; it is not read in this class.
   */
  public static boolean menuAnimating = false;
  
  /**
   * Created by startPointerGame and dropped by the go-to-main item and by startGameplay(true).
   */
  private Sprite pointerSprite = null;
  private Image pointerImage = null;
  /**
   * Normally -1. When it is 2 or 3, the Continue item runs the end-of-game task instead of
   * resuming play.
   */
  private int pendingAction = -1;
  
  /**
   * While true, drawBackground draws pointerImage in place of backgroundToDraw.
   */
  private boolean showPointer = false;

  /**
   * Text that drawError shows.
   */
  private String message = null;

  static {
    int[] bitMasks = {1, 2, 4, 8, 16, 32, 64, 128};
  }

  /**
   * Loads the fonts and character table and checks the key layout. On a font error it leaves the
   * canvas on the error screen; otherwise it leaves it on the loading screen.
   */
  public GameCanvas()
  {
    new Random();
    
    try {
      normalFont = new TextWrapper("/my_12.font");
      boldFont = new TextWrapper("/my_14_bold.font");
      textResources = new CharTable("/charset.txt.JUTF", true);
      // The code takes the codes of the three characters from successive bytes of the first
      // element: the low byte becomes the space, the next the line break, and the third the bold
      // marker.
      int codes[] = textResources.encode(" \\*");
      TextWrapper.spaceChar = codes[0] & 0xFF;
      TextWrapper.lineBreakChar = (codes[0] >> 8) & 0xFF;
      boldMarker = (codes[0] >> 16) & 0xFF;
    } catch (IOException ex) {
      showError("Can't load vector fonts!");
      System.out.println("Can't load vector fonts!");
      return;
    }
    
    // On the two models named, getGameAction renumbers the digit keys before looking up actions.
    String platform = System.getProperty("microedition.platform");
    nokiaKeyMapping = platform.equals("Nokia3650") || platform.equals("Nokia3660");
    
    GameCanvas.currentState = STATE_LOADING;
  }
  
  /**
   * Load various static resources
   */
  public final void loadResources()
  {
    // Reads every layout number and text from resources into the static fields. It needs resources
    // filled, the fonts loaded and arrowImage set, since wrap widths subtract half its width. A
    // missing or malformed key sends the canvas to the error screen and yields 0 or null, but the
    // reads go on. Reads whose results are dropped still check that their keys exist.
    menuFieldHeight = readInt("MENU_FIELD_HEIGHT");
    menuFieldBorderColor = readInt("MENU_FIELD_BORDER_COLOR");
    menuTextMargin = readInt("MENU_TEXT_MARGIN");
    menuIconsPosition = readInt("MENU_ICONS_POSITION");
    animationBaseInterval = readInt("MENU_ANIMATION_BASE_INTERVAL");
    
    animationOpeningSpeed = readInt("MENU_ANIMATION_OPENING_SPEED");
    
    animationClosingSpeed = readInt("MENU_ANIMATION_CLOSING_SPEED");
    animationOpeningMinSpeed = readInt("MENU_ANIMATION_OPENING_MIN_SPEED");
    
    menuIconsOnScreen = readInt("MENU_ICONS_ON_SCREEN");
    
    menuIconsWidth = readInt("MENU_ICONS_WIDTH");
    menuIconsSmallWidth = readInt("MENU_ICONS_SMALL_WIDTH");
    
    menuArrowMovementSize = readInt("MENU_ARROW_MOVEMENT_SIZE");
    
    menuArrowMovementStep = readInt("MENU_ARROW_MOVEMENT_STEP");
    
    mainStartText = textResources.encode(readString("TEXT_MENU_MAIN_START"));
    instructionsText = textResources.encode(readString("TEXT_MENU_INSTRUCTIONS"));
    aboutText = textResources.encode(readString("TEXT_MENU_ABOUT"));
    exitText = textResources.encode(readString("TEXT_MENU_EXIT"));
    continueText = textResources.encode(readString("TEXT_MENU_CONTINUE"));
    optionsText = textResources.encode(readString("TEXT_MENU_OPTIONS"));
    gotoMainText = textResources.encode(readString("TEXT_MENU_GOTO_MAIN"));
    arcadeText = textResources.encode(readString("TEXT_MENU_ARCADE"));
    musicOnText = textResources.encode(readString("TEXT_MUSIC_ON"));
    musicOffText = textResources.encode(readString("TEXT_MUSIC_OFF"));

    // Icon numbers are column indexes into the selectionImage and cellImage strips, one per item
    // in the same order.
    mainMenuItems = new int[][] { mainStartText, musicOffText, instructionsText, aboutText, exitText };
    mainMenuIcons = new int[] { 4, 7, 2, 3, 0 };
    optionMenuItems = new int[][] { arcadeText, mainStartText, musicOffText, musicOnText, instructionsText, aboutText, exitText };
    optionMenuIcons = new int[] { 6, 0, 3, 1, 9, 2, 5 };
    pauseMenuItems = new int[][] { continueText, musicOffText, instructionsText, aboutText, exitText };
    pauseMenuIcons = new int[] { 5, 7, 2, 3, 0 };
    volumeMenuItems = new int[][] { musicOffText, musicOnText };
    volumeMenuIcons = new int[] { 7, 6 };

    musicLabel = readString("OPTION_TEXT_MUSIC");
    soundLabel = readString("OPTION_TEXT_SOUND");
    enableSoundLabel = readString("OPTION_TEXT_ENABLE_SOUND");
    okLabel = readString("OPTION_TEXT_OK");
    readString("OPTION_TEXT_OFF");
    yesLabel = readString("OPTION_TEXT_YES");
    noLabel = readString("OPTION_TEXT_NO");

    optionLabels = new String[] {okLabel, enableSoundLabel, musicLabel};
    optionRowPadding = 6;

    // The full block height is halved here. It is made of rows of bold line height plus padding,
    // plus one padding above and one below.
    optionsHeight = (optionLabels.length * (boldFont.lineHeight + optionRowPadding) + (2 * optionRowPadding))/2;

    helpViewHeight = readInt("HELP_FIELD_HEIGHT");
    helpTextWidth = readInt("HELP_TEXT_WIDTH");
    // Width in pixels: the percentage of WIDTH minus half of arrowImage, which is one arrow's
    // width, so the text leaves room for the scroll arrows. For example, 80 percent with a
    // 16-pixel image gives 140 - 8 = 132.
    int textWidth = (WIDTH * helpTextWidth)/100 - arrowImage.getWidth() / 2;
    helpLines = TextWrapper.wrapText(textResources.encode(readString("help.text")), textWidth, normalFont);
    // This replaces the HELP_FIELD_HEIGHT value with half the height of the whole wrapped help
    // text plus 3. For example, 20 lines of 12 pixels with gap 3 give 20 * 15 / 2 + 3 = 153.
    helpViewHeight = helpLines.length * (normalFont.lineHeight + lineGap) / 2 + 3;

    welcomeTextWidth = readInt("WELCOME_TEXT_WIDTH");
    textWidth = (WIDTH * welcomeTextWidth)/100;
    welcomeLines = TextWrapper.wrapText(textResources.encode(readString("welcome.text")), textWidth, boldFont);
    finishTextWidth = 74;
        
    // Lines that fit in the full view height, which is twice the half height: 306 / 15 = 20 in
    // that example.
    visibleLines = ((helpViewHeight) * 2 / (normalFont.lineHeight + lineGap));
    // Rounds the half height to whole lines plus padding: (20 * 15 + 2 + 1) / 2 + 1 = 152 in that
    // example.
    helpViewHeight = ((visibleLines * (normalFont.lineHeight + lineGap) + (2 * textTopPadding) + 1) / 2) + 1;
    
    // about text
    textWidth = (WIDTH * helpTextWidth)/100 - arrowImage.getWidth() / 2;
    // The about text wraps to the same width as the help text, since both use the same view.
    aboutLines = TextWrapper.wrapText(textResources.encode(readString("ABOUT_TEXT")), textWidth, normalFont);
    
    readInt("ABOUT_FIELD_HEIGHT");
    
    readInt("DIALOG_ARROW_SIDE_MARGIN");
    dialogArrowStep = readInt("DIALOG_ARROW_MOVEMENT_STEP");

    // arcade mode
    readInt("ARCADE_ARROW_OFFSET_X");
    readInt("ARCADE_ARROW_OFFSET_Y");
    arcadeArrowSize = readInt("ARCADE_ARROW_MOVEMENT_SIZE");
    readInt("ARCADE_ARROW_MOVEMENT_SPEED");
    arcadeArrowStep = readInt("ARCADE_ARROW_MOVEMENT_STEP");
    
    readInt("WINNING_AREA_RADIUS");
    
    readInt("ARCADE_PARAM_MARG_X");
    readInt("ARCADE_PARAM_MARG_Y");
    readHex("ARCADE_PARAM_COLOR");
    
    textResources.encode(readString("ARCADE_PARAM_TEXT_1"));
    textResources.encode(readString("ARCADE_PARAM_TEXT_2"));
    
    // Keys FINISH_TEXT_0 up to one below the count must all exist; a missing one shows the error
    // screen.
    int finishTextCount = readInt("FINISH_COUNT");
    finishTexts = new int[finishTextCount][];
    for (int i = 0; i < finishTextCount; ++i)
       finishTexts[i] = textResources.encode(readString("FINISH_TEXT_" + i));

    // final dialog traits
    finishHeight = readInt("FINISH_FIELD_HEIGHT");
    readInt("FINISH_MARGIN");
    
    textResources.encode(readString("FINISH_END_TEXT"));
    
    // loading screen
    loadingText = textResources.encode(readString("LOGO_TEXT_LOADING"));
    // The press prompt wraps to 139 pixels. Its first line goes to pressText and a second line, if
    // any, to pressTextLine2, which otherwise stays null so the screens draw one line.
    int pressLines[][] = TextWrapper.wrapText(textResources.encode(readString("LOGO_TEXT_PRESS")), 139, normalFont);
    pressText = pressLines[0];
    if (pressLines.length > 1)
      pressTextLine2 = pressLines[1];
    else
      readHex("LOGO_BAR_COLOR");
      
    barWidth = readInt("LOGO_BAR_WIDTH");
    barHeight = readInt("LOGO_BAR_HEIGHT");
    readInt("LOGO_BAR_POS");
    readInt("LOGO_TEXT_POS");
  }
  
  /**
   * Just switch music
   * @param playEffect true plays the effect sound, false the explosion
   */
  public final void switchMusic(boolean playEffect)
  {
    // Stops the looping music, plays one sound, then restarts the music. With playEffect the
    // effect player runs and this thread spins until it leaves the started state; otherwise the
    // explosion player starts and the thread waits 2500 ms. Restarting the music has its own try,
    // so it is attempted even after a failure above. Without sound, only the final 150 ms wait
    // happens.
    if (soundOn) {
      try {
        if (playEffect) {
          musicPlayer.stop();
          sleepMillis(100);
          effectPlayer.start();
          // Busy loop with no sleep: it exits only when the player's state is no longer STARTED.
          while (effectPlayer.getState() == Player.STARTED)
          { }
          sleepMillis(50);
        } else {
          musicPlayer.stop();
          
          // The repaint is requested before the explosion, so the screen can update while this
          // thread waits.
          repaint();

          explosionPlayer.start();

          // ждем окончания до изменения мелодии
          sleepMillis(2500);
        }
      } catch (MediaException ex) {
        ex.printStackTrace();
      }
      
      try {
        musicPlayer.start();
      } catch (MediaException ex) {
        ex.printStackTrace();
      }
    }
    sleepMillis(150);
  }

  /**
   * Main drawing method
   * @param g Graphics
   */
  public final void paint(Graphics g)
  {
    // Dispatches on the shared state; the about and help states draw through the same method.
    switch (GameCanvas.currentState) {
      case STATE_LOADING:  // loading prompt
      {
        drawLoading(g);
      } break;
      
      case STATE_MENU:
      {
          drawMenu(g);
      } break;
      case STATE_ABOUT:
      {
          drawHelp(g);
      } break;
      case STATE_HELP:
      {
          drawHelp(g);
      } break;
      case STATE_OPTIONS:
      {
          drawOptions(g);
      } break;
      case STATE_INFO:
      {
        drawInfoScreen(g);
      } break;
      case STATE_CURSOR:
      {
        drawCursorScreen(g);
      } break;
      case STATE_SPLASH:
      {
          drawSplash(g);
      } break;
      case STATE_FINISH:
      {
          drawFinish(g);
      } break;
      case STATE_ERROR:
      {
          drawError(g);
      } break;
    }
    // Clearing inputBusy here lets keyPressed accept the next key only after a frame has been
    // drawn.
    inputBusy = false;
  }
  
  /**
   * result of this method is some transition effects in other methods
   * @param key int
   */
  public final void keyPressed(int key)
  {
    // Keys are dropped, not queued, while a frame is pending or an animation runs.
    if (inputBusy || animating) {
      System.out.println("animation: " + animating);
      System.out.println("key blocked || animation");
      return;
    }
    
    keyHeld = true;
    inputBusy = true;
    // STATE_INFO and STATE_CURSOR have no case below. In those states a key reaches workers only
    // through keyHeld and lastKey.
    lastKey = key;
    
    switch (currentState) {
      case STATE_LOADING:
      {
        finishLogo();
      } break;
      case STATE_MENU:
        handleMenuKey(key);
      break;
      case STATE_ABOUT:
      {
        handleHelpKey(key);
      } break;
      case STATE_HELP:
      {
        handleHelpKey(key);
      } break;
      case STATE_OPTIONS:
      {
        handleOptionsKey(key);
      } break;
      case STATE_SPLASH:
          showSplash();
        break;
      case STATE_FINISH:
          enterGameFromFinish();
        break;
      case STATE_ERROR:
        exitGame();
      break;
    }
  }
  
  public final void keyRepeated(int keyCode) {
    // if state of intermediate menu
    if (scrolling) {
      // but we are wating something
      if (selectedIndex != targetIndex)
        return;      
    }
    
    if (getGameAction(keyCode) == FIRE)
      return;
  }
  
  /**
   * Ends the hold: workers see lastKey 0, and cursor acceleration starts again from speed 1.
   */
  public final void keyReleased(int keyCode)
  {
    keyHeld = false;
    lastKey = 0;
    cursorSpeed = 1;
    holdTicks = 0;
  }

  /**
   * Maps a key code to a Canvas game action. On the two remapped models, digit keys are renumbered
   * first: for example, 2 becomes KEY_NUM4, and 8 or 9 become KEY_NUM6. The superclass then maps
   * the new code. The left soft key always means FIRE, and a code the superclass rejects yields 0,
   * which none of the handlers' cases match.
   */
  public final int getGameAction(int keyCode)
  {
    if (nokiaKeyMapping)
    {
      if (keyCode == KEY_NUM0)
        keyCode = KEY_NUM3;
      else if (keyCode == KEY_NUM1)
        keyCode = KEY_NUM1;
      else if (keyCode == KEY_NUM2)
        keyCode = KEY_NUM4;
      else if (keyCode == KEY_NUM3)
        keyCode = KEY_NUM4;
      else if (keyCode == KEY_NUM4)
        keyCode = KEY_NUM7;
      else if (keyCode == KEY_NUM5)
        keyCode = KEY_NUM8;
      else if (keyCode == KEY_NUM6)
        keyCode = KEY_NUM8;
      else if (keyCode == KEY_NUM7)
        keyCode = KEY_NUM9;
      else if (keyCode == KEY_NUM8 || keyCode == KEY_NUM9)
        keyCode = KEY_NUM6;
    }
    
    // left soft key acts as fire
    if (keyCode == KEY_SOFTKEY1)
      return FIRE;
    else
      try {
        // Canvas.getGameAction throws IllegalArgumentException for a code that is not a valid key;
        // that case maps to 0.
        return super.getGameAction(keyCode);
      } catch (IllegalArgumentException ex) {
        return 0;
      }
  }
  
  /**
   * Restores soundOn and the two volumes from record 1 of the "Settings" store, read in the order
   * saveSettings writes them. If the store cannot be opened, as on a first run, defaults apply:
   * sound on, music volume 60, sound volume 30, and the alternative menu off. An IOException keeps
   * whatever fields were read before it.
   */
  public static void loadSettings()
  {
    try {
      RecordStore rs = RecordStore.openRecordStore("Settings", false);
      byte[] data = rs.getRecord(1);
      
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream datainput = new DataInputStream(bais);
      
      soundOn = datainput.readBoolean();
      musicVolume = datainput.readInt();
      soundVolume = datainput.readInt();
      datainput.close();
      rs.closeRecordStore();
    } catch (RecordStoreException ex) {
      soundOn = true;
      
      useAltMenu = false;
      savedOption = -1;
      
      musicVolume = 60;
      soundVolume = maxSetting / 2;
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Writes soundOn and both volumes as one record. Deleting the store first makes the reopened
   * store new, so its first record gets ID 1, the record loadSettings reads. On the first save the
   * delete fails, the error is printed, and saving continues.
   */
  public static void saveSettings()
  {
    try {
      RecordStore.deleteRecordStore("Settings");
    } catch (RecordStoreException ex) {
      ex.printStackTrace();
    }
    try {
      RecordStore rs = RecordStore.openRecordStore("Settings", true);
      
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dataoutput = new DataOutputStream(baos);
      
      dataoutput.writeBoolean(soundOn);
      dataoutput.writeInt(musicVolume);
      dataoutput.writeInt(soundVolume);
      
      dataoutput.flush();
      rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
      dataoutput.close();
      rs.closeRecordStore();
    } catch (RecordStoreNotOpenException ex) {
      ex.printStackTrace();
    } catch (RecordStoreException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Resource loading runs on a worker thread, so the loading screen can paint progress meanwhile.
   */
  public final void startLoading()
  {
    GameWorker loader = new GameWorker(this, GameCanvas.TASK_LOAD_RESOURCES);
    loader.start();
  }
  
  /**
   * Builds a key/value table from three resource files in order. Each file is a sequence of
   * readUTF strings. A non-empty string containing '=' is split at its first '=', so the value may
   * itself contain '='. A key repeated in a later file replaces the earlier value, and strings
   * without '=' are skipped.
   */
  public final Hashtable loadLanguage()
  {
	  String line = null;
	  Hashtable table = new Hashtable();
	  String []files = {
			  "/lang.txt.JUTF", "/conf.txt.JUTF", "/about.txt.JUTF"
	  };
	  int counter = 0;

	  for (int i = 0; i < files.length; ++i) {
		  try {
			  DataInputStream ds = new DataInputStream(getClass().getResourceAsStream(files[i]));
			  // readUTF throws at end of stream, and the IOException catch below ends that file's
			  // loop once the stream is closed.
			  try {
				  while ((line = ds.readUTF()) != null) {
					  if (line.length() > 0 && line.indexOf('=') >= 0)
						  table.put(
						    line.substring(0, line.indexOf('=')),
						    line.substring(line.indexOf('=') + 1)
						    );
				  }
			  } finally {
				  ds.close();
			  }
		  } catch (IOException ex) {	}
	  }
	return table;
  }
 
  private int readInt(Object key)
  {
	  try {
		  // A missing key makes parseInt see null and throw, so the catch covers both missing and
		  // malformed values. For example, "12" gives 12, while "1.5" shows the error screen and
		  // gives 0.
		  return Integer.parseInt((String)resources.get(key));
	  } catch (Exception ex) {
		  showError("Can't read " + key);
		  return 0;
	  }
  }
  
  private int readHex(Object key)
  {
     try 
     {
        // Radix 16 with no prefix: "FF00" gives 65280, and a "0x" prefix fails as malformed.
        return Integer.parseInt((String)resources.get(key), 16);
     } catch (Exception ex) {
	  showError("Can\'t read " + key);
      return 0;
     }
  }

  private String readString(Object key)
  {
	 String value;
	  // Returns null for a missing key after switching to the error screen; callers pass the
	  // result on unchanged.
	  if ((value = (String)resources.get(key)) == null) {
	    showError("Can't read '" + key);
	    return null;
      }
	  return value;
  }

  public final void startMusicPlayback()
  {
    // Starting and pausing run on worker threads, so hideNotify, showNotify and the key handlers
    // return at once.
    GameWorker worker = new GameWorker(this, TASK_START_MUSIC);
    worker.start();
  }
  
  public final void pauseMusicPlayback()
  {
    GameWorker worker = new GameWorker(this, TASK_PAUSE_MUSIC);
    worker.start();
  }
  
  public final void loadMusic()
  {
    try {
      // Creates a MIDI player over a resource stream. If creation throws, the error screen is
      // shown and the volume step below is skipped.
      musicPlayer = Manager.createPlayer(
        getClass().getResourceAsStream("/poop.mid"), "audio/midi");
      
      if (musicPlayer == null) {
        soundOn = false;
        return;
      }

      musicPlayer.realize();
      // A loop count of -1 repeats the music until the player is stopped.
      musicPlayer.setLoopCount(-1); 			
    } catch (Exception ex) {
      ex.printStackTrace();
      showError("Can't load music file!\\" + ex.getMessage());
      return;
    }
		
    {
      // Initial music level of 40 on the 0 to 100 VolumeControl scale.
      VolumeControl control =
        (VolumeControl) musicPlayer.getControl("VolumeControl");
        control.setLevel(40);
    }
  }
  
  private void drawLoading(Graphics g)
  {
    // Draws the loading screen in three phases. First the title on white, until loading is done
    // and loadingImage exists. Then the loading image with the loading text and a progress bar.
    // From 100 percent on, only the press prompt.
    System.gc();

  if (!loadingDone || loadingImage == null)
  {
    if (titleImage == null)
      return;
    
    g.setColor(backgroundColor);
    g.fillRect(0, 0, WIDTH, HEIGHT);
    g.drawImage(titleImage, WIDTH/2, HEIGHT/2, Graphics.HCENTER | Graphics.VCENTER);
      return;
  }

    g.drawImage(loadingImage, WIDTH/2, HEIGHT/2, Graphics.HCENTER | Graphics.VCENTER);
    
    // From 100 percent on, the bar is gone and the prompt appears only in frames where
    // pressPromptVisible is true.
    if (loadProgress >= 100)
    {
      if (pressPromptVisible)
      {
        g.setColor(backgroundColor);
        if (pressTextLine2 == null || pressTextLine2.length == 0)
        {
          // x 106 is 18 pixels right of the screen centre, the same axis as the loading text and
          // bar. A single line is centred on HEIGHT/2 using the Graphics font's height. With two
          // lines, the first sits one normalFont line above HEIGHT/2 and the second at HEIGHT/2.
          drawOutlinedText(g, pressText, 106, HEIGHT /2 - g.getFont().getHeight() /2 + 1, Graphics.HCENTER | Graphics.TOP, foregroundColor);
        } else {
          drawOutlinedText(g, pressText, 106, HEIGHT /2 - normalFont.lineHeight + 1, Graphics.HCENTER | Graphics.TOP, foregroundColor);
          drawOutlinedText(g, pressTextLine2, 106, HEIGHT /2 + 1, Graphics.HCENTER | Graphics.TOP, foregroundColor);
        }
      }
      return;
    }

    g.setColor(backgroundColor);
    drawOutlinedText(g, loadingText, 106, HEIGHT /2, Graphics.HCENTER | Graphics.BOTTOM, foregroundColor);
    
    g.setColor(foregroundColor);
    // Progress bar: a foreground rectangle inside a background-coloured border, then a fill of
    // loadProgress percent of 2 * barWidth. With barWidth 50 at 40 percent, the fill is 40 * 100 /
    // 100 = 40 pixels. Multiplying before dividing keeps small percentages from rounding to 0.
    g.drawRect(106 - barWidth - 1, HEIGHT/2 + barHeight + 1, 2 * (barWidth + 2) - 3, barHeight + 1);
    g.setColor(backgroundColor);

    g.drawRect(106 - barWidth - 2, HEIGHT/2 + barHeight, 2 * (barWidth + 2) - 1, barHeight + 3);
    g.fillRect(106 - barWidth, HEIGHT/2 + barHeight + 2, loadProgress * 2 * barWidth / 100, barHeight);
  }
  
  private void finishLogo()
  {	
    // Leaves the loading screen only when loading is done and progress is exactly 100; otherwise
    // the key is ignored. The first menu shown is the sound menu, with the loading image as the
    // screen behind it.
    if (loadProgress != 100 || !loadingDone)
      return;
    stopBlinking = true;
    titleImage = null;
    previousScreen = loadingImage;
    enterVolumeMenu();
  }
  
  private void enterMainMenu(boolean resetIndex)
  {
    // Prepares the main menu, or the alternative one when useAltMenu is set, over the loading
    // image and starts the switching worker. With resetIndex the carousel starts at item 0;
    // otherwise startIndex keeps its last value.
    inputBusy = true;
    backgroundToDraw = loadingImage;
    menuMode = MENU_MAIN;

    if (useAltMenu)
    {
      nextMenuItems = optionMenuItems;
      nextMenuIcons = optionMenuIcons;
    } else {
      nextMenuItems = mainMenuItems;
      nextMenuIcons = mainMenuIcons;
    }
    
    // Spacing for this menu's icons; drawMenu recomputes it later with the 37-pixel inset.
    itemSpacing = (WIDTH - selectionImage.getHeight() * menuIconsOnScreen) / menuIconsOnScreen;
    
    showPointer = false;
    
    if (resetIndex)
      startIndex = 0;
    
    GameWorker menuAnimator = new GameWorker(this, TASK_SWITCH_STATE, STATE_MENU);
    menuAnimator.start();
    inputBusy = false;
  }

  private void enterPauseMenu(boolean resetIndex)
  {
    // Remembers the current screen's state so that Continue can return to it.
    stateStack.addElement(new Integer(GameCanvas.currentState));
    
    if (resetIndex)
      startIndex = 0;

    // Slot 1 is the music toggle. It shows musicOnText with icon 6 while sound is on, and
    // musicOffText with icon 7 while it is off.
    if (soundOn)
      pauseMenuItems[1] = musicOnText;
    else
      pauseMenuItems[1] = musicOffText;

    pauseMenuIcons[1] = soundOn ? 6 : 7;

    menuMode = MENU_PAUSE;
    nextMenuItems = pauseMenuItems;
    nextMenuIcons = pauseMenuIcons;

    menuAnimating = true;

    // Chooses the screen behind the menu: the game background when that is showing, or the
    // pre-rendered info screen in STATE_INFO. Otherwise previousScreen keeps its value.
    if (backgroundToDraw == gameBackground)
      previousScreen = gameBackground;
    else if (currentState == STATE_INFO)
      previousScreen = screenBuffer;

    GameWorker menuAnimator = new GameWorker(this, TASK_SWITCH_STATE, STATE_MENU);
    menuAnimator.start();
  }

  private void enterVolumeMenu()
  {
    // Opens the two-item music choice shown after loading. It pushes no state, so there is nothing
    // to return to. Index 1 is musicOnText, so the carousel opens on the current sound setting.
    startIndex = soundOn ? 1 : 0;
    menuMode = MENU_SOUND;
    nextMenuItems = volumeMenuItems;
    nextMenuIcons = volumeMenuIcons;
    itemSpacing = (WIDTH - selectionImage.getHeight() * menuIconsOnScreen) / menuIconsOnScreen;
    GameWorker menuAnimator = new GameWorker(this, TASK_SWITCH_STATE, STATE_MENU);
    menuAnimator.start();
  }
  
  private void drawMenu(Graphics g)
  {
    // Draws a menu as a carousel: small side icons behind, large icons inside the band, the label
    // of targetIndex, a frame around the centre icon, and the two arrows. Nothing more is drawn
    // while drawBackground reports no open band.
    if (!drawBackground(g))
      return;
    
    // Pause menus span the full width, while the others start 37 pixels in. x1, the centre icon's
    // left edge, is centred in what remains: with a 40-pixel icon it is (176 + 37) / 2 - 20 = 86.
    int dx = menuState == MENU_PAUSE ? 0 : 37;
    int fieldTopPos = HEIGHT/2 - menuFieldHeight;
    int x1 = (WIDTH + dx) / 2 - menuIconsWidth / 2, y = fieldTopPos + menuIconsPosition;
    
    itemSpacing = (WIDTH - dx - selectionImage.getHeight() * menuIconsOnScreen) / menuIconsOnScreen;
    
    // draw small boxes at the left and right of screen when scrolling
    if (menuState != MENU_SOUND)
    {
      // One extra icon is drawn on each side, with i from -(n/2+1) to n/2+1, so icons slide in
      // from beyond the edge as scrollOffset changes; with three on screen, i runs from -2 to 2.
      // Small icons are centred vertically on the large ones.
      for (int i = -(menuIconsOnScreen / 2 + 1); i <= menuIconsOnScreen / 2 + 1; ++i) {
        int x = x1 + i * (menuIconsWidth + itemSpacing) - scrollOffset + (menuIconsWidth - menuIconsSmallWidth) / 2;
        int vOffset = y + (selectionImage.getHeight() - cellImage.getHeight()) / 2;
        
        // menuIcons picks the column of the cell strip for each item; wrapIndex makes the
        // carousel wrap around both ends.
        drawImageClipped(g, cellImage, x, vOffset,
          menuIconsSmallWidth, cellImage.getHeight(),
          menuIcons[wrapIndex(i + selectedIndex, menuItems.length)] * menuIconsSmallWidth, 0);
      }
    }
    // draw large box at the center of screen
    g.setClip(x1 - 2, Math.max(y - 2, HEIGHT/2 - highlightHalf + 1), menuIconsWidth + 4, Math.min(selectionImage.getHeight() + 4, 2 * highlightHalf - 1));
    // Large icons are clipped to the band and to a box around the centre slot, so only the centre
    // slot shows a large icon and neighbours pass through it while scrolling.
    for (int i = -(menuIconsOnScreen / 2); i <= menuIconsOnScreen / 2; ++i) {
      int x = x1 + i * (menuIconsWidth + itemSpacing);
      int vOffset = y;

      drawImageClipped(g, selectionImage,
        x - scrollOffset,
        vOffset,
        menuIconsWidth, selectionImage.getHeight(),
        menuIcons[wrapIndex(i + selectedIndex, menuItems.length)] * menuIconsWidth, 0);
    }
    // The label and frame are clipped to the band right of dx, so they grow in as the band opens.
    g.setClip(dx, HEIGHT/2 - highlightHalf + 1, WIDTH, 2 * highlightHalf - 1);
    
    int textY = HEIGHT/2 + menuFieldHeight - menuTextMargin;
    // The label follows targetIndex rather than selectedIndex, so it changes at the key press
    // while the icons are still scrolling. A second line, when present, splits the label around
    // textY.
    if (menuItemsLine2[wrapIndex(targetIndex, menuItems.length)] == null || menuItemsLine2[wrapIndex(targetIndex, menuItems.length)].length == 0)
    {
      boldFont.drawText(g, menuItems[wrapIndex(targetIndex, menuItems.length)],
        (WIDTH + dx) >> 1, textY,
        Graphics.HCENTER | Graphics.BOTTOM);
    } else {
      boldFont.drawText(g, menuItems[wrapIndex(targetIndex, menuItems.length)],
        (WIDTH + dx) >> 1,
        textY - boldFont.lineHeight/2,
        Graphics.HCENTER | Graphics.BOTTOM);
      boldFont.drawText(g, menuItemsLine2[wrapIndex(targetIndex, menuItems.length)],
        (WIDTH + dx) >> 1,
        textY + boldFont.lineHeight/2,
        Graphics.HCENTER | Graphics.BOTTOM);
    }
    
    // draw frame around the selected icon
    g.drawRect(x1 - 4, y - 4, menuIconsWidth + 7, selectionImage.getHeight() + 7);
    g.drawRect(x1 - 3, y - 3, menuIconsWidth + 5, selectionImage.getHeight() + 5);
    
    // The arrows are vertically centred on the label: each arrow is one quarter of arrowImage, so
    // getHeight() / 4 is half an arrow. The left arrow uses the top-left quarter and the right
    // arrow the top-right, both moved inward by arrowMargin.
    int arrowY = HEIGHT/2 + menuFieldHeight - menuTextMargin - (boldFont.lineHeight /2 + arrowImage.getHeight() /4);
    
    // left
    drawImageClipped(g, arrowImage,
      dx + arrowPadding + arrowMargin,
      arrowY, 
      arrowImage.getWidth() / 2, arrowImage.getHeight() / 2,
      0, 0);
    
    // right
    drawImageClipped(g, arrowImage,
      WIDTH - arrowPadding - arrowMargin - arrowImage.getWidth() / 2,
      arrowY,
      arrowImage.getWidth() / 2, arrowImage.getHeight() / 2,
      arrowImage.getWidth() / 2, 0);
    
    drawMenuHighlightLines(g);
  }
  
  private boolean drawBackground(Graphics g)
  {
    // Paints the plain screen and, when a band is open, fills the band and leaves the clip set to
    // it for the caller. It returns false when there is no background, which also shows the error
    // screen, and when highlightAmount is 0, so callers draw a menu only over an open band.
    if (backgroundToDraw == null)
    {
      showError("Background image not defined!");
      return false;
    }
    
    g.setColor(backgroundColor);
    g.fillRect(0, 0, WIDTH, HEIGHT);
    g.setColor(foregroundColor);
    
    if (showPointer) {
      g.drawImage(pointerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    } else {
        g.drawImage(backgroundToDraw, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        // The welcome text is drawn live on the info image, centred on (90, 62) with a one-pixel
        // line gap.
        if (backgroundToDraw == infoScreenImage) {
          drawTextBlock(g, welcomeLines, 90, 62, boldFont, true, 1);
        } else if (backgroundToDraw == gameBackground) {
          // Same frame mapping as drawCursorScreen; frame 5 draws no sprite.
          switch (animationFrame) {
          case 0:
            g.drawImage(frameImages[0], spriteOffsetsX[0], spriteOffsetsY[0], Graphics.TOP | Graphics.LEFT);
            break;
          case 1:
            g.drawImage(frameImages[0], spriteOffsetsX[0], spriteOffsetsY[0], Graphics.TOP | Graphics.LEFT);
            break;
          case 2:
            g.drawImage(frameImages[1], spriteOffsetsX[1], spriteOffsetsY[1], Graphics.TOP | Graphics.LEFT);
            break;
          case 3:
            g.drawImage(frameImages[2], spriteOffsetsX[2], spriteOffsetsY[2], Graphics.TOP | Graphics.LEFT);
            break;
          case 4:
            g.drawImage(frameImages[3], spriteOffsetsX[3], spriteOffsetsY[3], Graphics.TOP | Graphics.LEFT);
            break;
          case 6:
            g.drawImage(frameImages[4], spriteOffsetsX[4], spriteOffsetsY[4], Graphics.TOP | Graphics.LEFT);
            break;
          case 7:
            g.drawImage(frameImages[5], spriteOffsetsX[5], spriteOffsetsY[5], Graphics.TOP | Graphics.LEFT);
            break;
          case 8:
            g.drawImage(frameImages[6], spriteOffsetsX[6], spriteOffsetsY[6], Graphics.TOP | Graphics.LEFT);
            break;
          case 9:
            g.drawImage(frameImages[7], spriteOffsetsX[7], spriteOffsetsY[7], Graphics.TOP | Graphics.LEFT);
            break;
          case 10:
            g.drawImage(frameImages[8], spriteOffsetsX[8], spriteOffsetsY[8], Graphics.TOP | Graphics.LEFT);
            break;
          case 11:
            g.drawImage(frameImages[9], spriteOffsetsX[9], spriteOffsetsY[9], Graphics.TOP | Graphics.LEFT);
            break;
          case 12:
            g.drawImage(frameImages[9], spriteOffsetsX[9], spriteOffsetsY[9], Graphics.TOP | Graphics.LEFT);
            break;
          }
          g.drawImage(buttonsImage, 14, 141, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    if (highlightAmount == 0)
      return false;
    
    g.setColor(menuFieldBorderColor);

    highlightHalf = highlightAmount;
    int line1 = HEIGHT/2 - highlightHalf;
    int line2 = HEIGHT/2 + highlightHalf;
    int highlightOffset = menuState == MENU_PAUSE ? 0 : 37;
    
    // The clip confines the fill to the band: fillRect is given line2 as its height and the clip
    // trims it. The clip stays set when this method returns.
    g.setClip(0, line1, WIDTH, 2 * highlightHalf);
    g.setColor(0xFFCCCC);
    g.fillRect(highlightOffset, line1, WIDTH - highlightOffset, line2);
    g.setColor(foregroundColor);
    
    return true;
  }

  private void drawInfoScreen(Graphics g) {
    // The info screen is a pre-rendered buffer, so each frame costs one image draw plus the
    // cursor.
    g.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    g.drawImage(cursorImage, cursorX, cursorY, 
		Graphics.TOP | Graphics.LEFT);
  }
  
  private void drawCursorScreen(Graphics g)
  {
    // Draws the play screen in order: the background, the buttons while the prompt is visible, one
    // half of buttonsImage over a button the cursor is on, the animation frame, and finally the
    // cursor, so it is on top.
    if (backgroundToDraw == null)
      return;
    
    g.drawImage(backgroundToDraw, 0, 0, Graphics.TOP | Graphics.LEFT);
    if (pressPromptVisible)
      g.drawImage(buttonsImage, 14, 141, Graphics.TOP | Graphics.LEFT);
    // buttonsImage holds two halves; the left half is the rewind button and the right half is the
    // play button.
    if (isPlayButtonHit())
      drawImageClipped(g, buttonsImage, 14 + (buttonsImage.getWidth() >> 1), 141, buttonsImage.getWidth() >> 1, buttonsImage.getHeight(), buttonsImage.getWidth() >> 1, 0);
    else if (isRewindButtonHit())
      drawImageClipped(g, buttonsImage, 14, 141, buttonsImage.getWidth() >> 1, buttonsImage.getHeight(), 0, 0);
    
    // See animationFrame for how values map to the ten frames.
    switch (animationFrame) {
      case 0:
        g.drawImage(frameImages[0], spriteOffsetsX[0], spriteOffsetsY[0], Graphics.TOP | Graphics.LEFT);
        break;
      case 1:
        g.drawImage(frameImages[0], spriteOffsetsX[0], spriteOffsetsY[0], Graphics.TOP | Graphics.LEFT);
        break;
      case 2:
        g.drawImage(frameImages[1], spriteOffsetsX[1], spriteOffsetsY[1], Graphics.TOP | Graphics.LEFT);
        break;
      case 3:
        g.drawImage(frameImages[2], spriteOffsetsX[2], spriteOffsetsY[2], Graphics.TOP | Graphics.LEFT);
        break;
      case 4:
        g.drawImage(frameImages[3], spriteOffsetsX[3], spriteOffsetsY[3], Graphics.TOP | Graphics.LEFT);
        break;
      case 6:
        g.drawImage(frameImages[4], spriteOffsetsX[4], spriteOffsetsY[4], Graphics.TOP | Graphics.LEFT);
        break;
      case 7:
        g.drawImage(frameImages[5], spriteOffsetsX[5], spriteOffsetsY[5], Graphics.TOP | Graphics.LEFT);
        break;
      case 8:
        g.drawImage(frameImages[6], spriteOffsetsX[6], spriteOffsetsY[6], Graphics.TOP | Graphics.LEFT);
        break;
      case 9:
        g.drawImage(frameImages[7], spriteOffsetsX[7], spriteOffsetsY[7], Graphics.TOP | Graphics.LEFT);
        break;
      case 10:
        g.drawImage(frameImages[8], spriteOffsetsX[8], spriteOffsetsY[8], Graphics.TOP | Graphics.LEFT);
        break;
      case 11:
        g.drawImage(frameImages[9], spriteOffsetsX[9], spriteOffsetsY[9], Graphics.TOP | Graphics.LEFT);
        break;
      case 12:
        g.drawImage(frameImages[9], spriteOffsetsX[9], spriteOffsetsY[9], Graphics.TOP | Graphics.LEFT);
        break;
    }
    
    g.drawImage(cursorImage, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
  }
  
  private void drawSplash(Graphics g) {
    // Draws the splash and parks the cursor at (143, 179), the point isCursorNearCenter measures
    // from. Each paint while pressState is 4 starts one more finish-text worker.
    if(backgroundToDraw == null) return;
    
    g.drawImage(backgroundToDraw, 0, 0, Graphics.TOP | Graphics.LEFT);
    cursorX = 143;
    cursorY = 179;
    
    if (pressState == 4)
    {
      GameWorker sleeper = new GameWorker(this, TASK_SHOW_FINISH_TEXT);
      sleeper.start();
    }
  }
  
  private void drawMenuHighlightLines(Graphics g)
  {
    // Resets the clip to everything right of dx and outlines the band with black lines at its top
    // and bottom.
    int dx = menuState == MENU_PAUSE ? 0 : 37;
    g.setClip(dx, 0, WIDTH, HEIGHT);
    g.setColor(0);
    int line1 = HEIGHT/2 - highlightHalf;
    int line2 = HEIGHT/2 + highlightHalf;
    g.drawLine(dx, line1, WIDTH, line1);
    g.drawLine(dx, line2, WIDTH, line2);
  }
  
  private void handleMenuKey(int key)
  {
    // Handles carousel keys. In the scrolling menus, LEFT and RIGHT only move targetIndex and
    // leave the movement to the worker. In the sound menu both indexes move at once, with no
    // scroll.
    if (animating)
      return;
    
    // Keeps the keys queued ahead of the scroll below one full lap. With 5 items, selectedIndex 2
    // and targetIndex 7 give a gap of 5, so the key is ignored.
    int abs = Math.abs(selectedIndex - targetIndex);
    if (abs >= menuItems.length)
      return;
    
    switch (getGameAction(key))
    {
      case LEFT: {
        if (menuState == MENU_SOUND)
          targetIndex = --selectedIndex;
        else {
          targetIndex--;
        }
      } break;
      case RIGHT: {
        if (menuState == MENU_SOUND)
          targetIndex = ++selectedIndex;
        else
          ++targetIndex;
      } break;
    case FIRE:
    {
      // FIRE waits for the carousel to settle, then folds the index back into range: -1 with five
      // items becomes 4.
      if (selectedIndex != targetIndex)
        return;

      selectedIndex = wrapIndex(selectedIndex, menuItems.length);
      targetIndex = selectedIndex;
      
      // Actions are chosen by the identity of the encoded text array in menuKeys, so the same text
      // gives the same action wherever it sits.
      if (menuKeys[selectedIndex] == mainStartText)
      {
        startGameplay(true);
      } else if (menuKeys[selectedIndex] == arcadeText) {
          startPointerGame(savedOption);
      } else if (menuKeys[selectedIndex] == continueText) {
    	  System.out.println("continue " + keyHeld);
    	  
    	  keyHeld = false;

    	  System.out.println("continue");
    	  // Continue returns to the state pushed by enterPauseMenu, resumes play or runs end-game
    	  // logic depending on pendingAction, and restarts the cursor loop. The three workers are
    	  // started in this order but run on their own threads.
    	  GameWorker worker = new GameWorker(this, TASK_SWITCH_STATE, ((Integer)stateStack.pop()).intValue());
    	  worker.start();
    	  GameWorker resume;
        if (pendingAction != 2 && pendingAction != 3)
          resume = new GameWorker(this, TASK_RESUME_GAME);
        else
          resume = new GameWorker(this, TASK_END_GAME_LOGIC);
        resume.start();
        
        GameWorker cursorLoop = new GameWorker(this, TASK_CURSOR_LOOP);
        cursorLoop.start();
      } else if (menuKeys[selectedIndex] == aboutText) {
          enterSubMenu(STATE_ABOUT);
      } else if (menuKeys[selectedIndex] == instructionsText) {
        enterSubMenu(STATE_HELP);
      } else if (menuKeys[selectedIndex] == optionsText) {
        enterOptions();
      } else if (menuKeys[selectedIndex] == gotoMainText) {
        // Going to the main menu drops the pointer sprite and any pending action and shows the
        // menu from its first item.
        pointerSprite = null;
        pendingAction = -1;
        showPointer = false;
        enterMainMenu(true);
      } else if (menuKeys[selectedIndex] == exitText) {
        // quitting is raised, and this thread waits 50 ms before the exit worker starts.
        quitting = true;
        sleepMillis(50);
        GameWorker worker = new GameWorker(this, TASK_EXIT_GAME);
        worker.start();
      } else if (menuKeys[selectedIndex] == musicOffText) {
          // In the pause menu, "music off" means the music is off, and choosing it turns the music
          // on. In the other menus it starts play without music.
          if (menuState == MENU_PAUSE) {
            GameWorker worker = new GameWorker(this, TASK_START_MUSIC);
            worker.start();
            
            soundOn = true;
            
            // soundOn was set just above, so this branch runs and slot 1 becomes musicOnText in
            // all three arrays, which may be the same array.
            if (soundOn) {
              pauseMenuItems[1] = musicOnText;
              nextMenuItems[1] = musicOnText;
              menuItems[1] = musicOnText;
            } else {
              pauseMenuItems[1] = musicOffText;
              nextMenuItems[1] = musicOffText;
              menuItems[1] = musicOffText;
            }
            
            pauseMenuIcons[1] = soundOn ? 6 : 7;
            
            repaint();
          } else {
            try {
              // Frees the loading image before loading the info screen and a full-screen buffer.
              // The info image and welcome text are then rendered into the buffer once, so
              // drawInfoScreen only copies it.
              loadingImage = null;
              System.gc();

              infoScreenImage = Image.createImage("/info_screen.png");
              screenBuffer = Image.createImage(WIDTH, HEIGHT);
              cursorImage = Image.createImage("/arrow.png");
              Graphics lg = screenBuffer.getGraphics();
              lg.drawImage(infoScreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              // The welcome text is centred on (88, 62) with no line gap.
              drawTextBlock(lg, welcomeLines, WIDTH/2, 62, boldFont, true, 0);
              
              previousScreen = screenBuffer;
              infoScreenImage = null;
              System.gc();
            } catch (IOException ex) {
              showError("can't load screen buffer: " + ex.getMessage());
            }

            // Play starts with sound off. startGameplay switches to the info screen, and the
            // cursor loop worker handles movement.
            soundOn = false;
            musicStarted = true;
            startGameplay(true);
            
            GameWorker cursorLoop = new GameWorker(this, TASK_CURSOR_LOOP);
            cursorLoop.start();
          }
      } else if (menuKeys[selectedIndex] == musicOnText) {
        // In the pause menu, "music on" turns the music off if it is on, then slot 1 shows the
        // current setting.
        if (menuState == MENU_PAUSE) {
          if (soundOn) {
            soundOn = false;
            
            GameWorker worker = new GameWorker(this, TASK_PAUSE_MUSIC);
            worker.start();
          }

          if (soundOn) {
            pauseMenuItems[1] = musicOnText;
            nextMenuItems[1] = musicOnText;
            menuItems[1] = musicOnText;
          } else {
            pauseMenuItems[1] = musicOffText;
            nextMenuItems[1] = musicOffText;
            menuItems[1] = musicOffText;
          }
          
          pauseMenuIcons[1] = soundOn ? 6 : 7;
          
          repaint();
        } else {
        try {
          // Same screen set-up as the music-off branch, except that errors are not shown and the
          // game starts with music.
          loadingImage = null;
          System.gc();

          infoScreenImage = Image.createImage("/info_screen.png");
          screenBuffer = Image.createImage(WIDTH, HEIGHT);
          cursorImage = Image.createImage("/arrow.png");
          Graphics lg = screenBuffer.getGraphics();
          lg.drawImage(infoScreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          drawTextBlock(lg, welcomeLines, WIDTH/2, 62, boldFont, true, 0);

          previousScreen = screenBuffer;
          infoScreenImage = null;
          System.gc();
        } catch (IOException ex) {
        }
          soundOn = true;
          musicStarted = true;
          
          GameWorker worker = new GameWorker(this, TASK_START_MUSIC);
          worker.start();

          startGameplay(true);
          GameWorker cursorLoop = new GameWorker(this, TASK_CURSOR_LOOP);
          cursorLoop.start();
        }
      }
    } break;
    
    }
  }
  
  private void enterOptions()
  {
    // Pushes the current state for the OK row to pop, then starts the switch to the options screen
    // and the options task on separate threads.
    optionIndex = 0;
    stateStack.push(new Integer(GameCanvas.currentState));
    GameWorker optionsAnimator = new GameWorker(this, TASK_SWITCH_STATE, STATE_OPTIONS);
    optionsAnimator.start();
    GameWorker optionsWorker = new GameWorker(this, TASK_ENTER_OPTIONS);
    optionsWorker.start();
  }
  
  private void drawOptions(Graphics g) {
    // Draws each option with its value, for example "Music: 15" or the yes/no label, and draws a
    // double frame plus arrows around the focused row.
    if (!drawBackground(g))
      return;

    for (int i = 0; i < optionLabels.length; ++i) {
      // Rows are laid out bottom-up from the block top at HEIGHT/2 - optionsHeight. With
      // optionsHeight 36, padding 6 and a 14-pixel line, rows 0, 1 and 2 sit at y 116, 96 and 76.
      int y = HEIGHT / 2 - optionsHeight 
      	+ (3*optionRowPadding)/2 - 1
        + (optionLabels.length - 1 - i)*(boldFont.lineHeight + optionRowPadding);

      String optionText = optionLabels[i];
        
      if (optionLabels[i] == musicLabel)
        optionText += ": " + musicVolume;
      else if (optionLabels[i] == soundLabel)
        optionText += ": " + soundVolume;
      else if (optionLabels[i] == enableSoundLabel)
        optionText += ": " + (soundOn ? yesLabel : noLabel);

      // Texts with values are built per frame, so they are encoded again on every paint.
      boldFont.drawText(g, textResources.encode(optionText), 88, y,
                Graphics.HCENTER | Graphics.TOP);

      if (optionIndex == i) {
        g.setColor(highlightColor);
        
        // The double frame spans almost the whole 176-pixel width.
        g.drawRect(2, y, 171, boldFont.lineHeight + 1);
        g.drawRect(1, y - 1, 173, boldFont.lineHeight + 3);

        // Arrows appear only on rows above OK, which are the rows LEFT and RIGHT change.
        if (optionIndex > 0) {
          drawImageClipped(g, arrowImage,
                arrowPadding + arrowMargin/2,
                y + 1 + (boldFont.lineHeight /2 - arrowImage.getHeight() /4),
                arrowImage.getWidth() / 2, arrowImage.getHeight() / 2,
                0, 0);
          drawImageClipped(g, arrowImage,
                WIDTH - arrowPadding - arrowMargin/2 - arrowImage.getWidth() / 2,
                y + 1 + (boldFont.lineHeight /2 - arrowImage.getHeight() /4),
                arrowImage.getWidth() / 2, arrowImage.getHeight() / 2,
                arrowImage.getWidth() / 2, 0);
        }

        g.setColor(0);
      }
    }
    
    drawMenuHighlightLines(g);
  }
  
  private void handleOptionsKey(int key) {
    // Moves the focus, changes values and applies them. UP goes to the row above because rows are
    // drawn bottom-up. After the switch, while sound is on, every key, not only LEFT and RIGHT,
    // also makes sure the right player is running.
    if (animating)
      return;

    switch (getGameAction(key))
    {
      case UP: {
        // Wraps around: from the top row, 2, UP gives 3, which wrapIndex turns into 0.
        optionIndex = wrapIndex(++optionIndex, optionLabels.length);
        repaint();
      } break;
      case DOWN: {
        // From row 0, DOWN gives -1, which wraps to 2.
        optionIndex = wrapIndex(--optionIndex, optionLabels.length);
        repaint();
      } break;
      case LEFT: {
        // Volumes stop at 0 here and at maxSetting under RIGHT. The enable row toggles sound in
        // either direction and starts or pauses the music on a worker.
        if (optionLabels[optionIndex] == musicLabel && musicVolume > 0) {
          --musicVolume;
        }
        if (optionLabels[optionIndex] == soundLabel && soundVolume > 0) {
          --soundVolume;
        }
        
        if (optionLabels[optionIndex] == enableSoundLabel) {
          soundOn = !soundOn;
        
          GameWorker worker;
          if (soundOn)
            worker = new GameWorker(this, TASK_START_MUSIC);
          else
            worker = new GameWorker(this, TASK_PAUSE_MUSIC);
          worker.start();
        }
      
        repaint();
      } break;
      case RIGHT: {
        if (optionLabels[optionIndex] == musicLabel && musicVolume < maxSetting)
          ++musicVolume;
        if (optionLabels[optionIndex] == soundLabel && soundVolume < maxSetting)
          ++soundVolume;
        
        if (optionLabels[optionIndex] == enableSoundLabel) {
          soundOn = !soundOn;
        
          GameWorker worker;
          if (soundOn)
            worker = new GameWorker(this, TASK_START_MUSIC);
          else
            worker = new GameWorker(this, TASK_PAUSE_MUSIC);
          worker.start();
        }
      
        repaint();
      } break;
      case FIRE:
      {
        // Pops the state pushed by enterOptions.
        if (optionLabels[optionIndex] == okLabel) {
          GameWorker worker = new GameWorker(this, TASK_SWITCH_STATE, ((Integer)stateStack.pop()).intValue());
          worker.start();
        }
      
      } break;
    }

    // apply volume and player changes while sound is enabled
    if (soundOn) {
      // Volume changes are applied to both players on any LEFT or RIGHT, whichever row is focused.
      // A missing control or a player error is ignored.
      switch (getGameAction(key))
      {
        case LEFT:
        case RIGHT: {
          try {
          VolumeControl control =
          (VolumeControl)
            musicPlayer.getControl("VolumeControl");
          // Level is the volume * 10, for example 5 gives 50. VolumeControl clamps levels above
          // 100.
          if (control != null)
            control.setLevel(musicVolume*10);
          } catch (Exception ex) {}
          try {
          VolumeControl control =
          (VolumeControl) 
            effectPlayer.getControl("VolumeControl");
          if (control != null)
            control.setLevel(soundVolume*10);
          } catch (Exception ex) {}
        } break;
      }

      // When the sound row has focus, only the effect plays. Any other row brings the music back
      // if it is not already playing, stopping the effect first.
      if (optionLabels[optionIndex] == soundLabel) {
        try {
          musicPlayer.stop();
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }

        sleepMillis(200);
        
        try {
            if (effectPlayer.getState() != Player.STARTED)
              effectPlayer.start();
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      } else {
        if (musicPlayer.getState() != Player.STARTED) {
          try {
            effectPlayer.stop();
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }

          sleepMillis(200);
          
          try {
            musicPlayer.start();
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    }
  }
   
  private void showSplash() {
	// Switches to the finish screen with the prompt hidden and paints it at once through
	// serviceRepaints. It then blocks the thread that delivered the key for 2 s.
	backgroundToDraw = splashImage;

    currentState = STATE_FINISH;
    pressPromptVisible = false;
    repaint();
    serviceRepaints();
    sleepMillis(2000);
  }
 
  private boolean isCursorNearCenter() {
    // True when the cursor lies within 14 pixels of (143, 179), comparing squares to avoid a
    // square root. At (150, 185) the sum is 49 + 36 = 85, which is at most 196, so it is true.
    int acx = Math.abs(cursorX - 143);
    int acy = Math.abs(cursorY - 179);
    int distSquared = acx * acx + acy * acy;
    return distSquared <= 196;
  }

  private boolean isBackButtonHit() {
    // Inclusive box from x 1 to 21 and y 185 to 211, since isInRect accepts both edges.
    return isInRect(1, 185, 20, 26);
  }

  private boolean isInRect(int left, int top, int width, int height) {
	 return cursorX >= left && cursorX <= left + width && 
	 cursorY >= top && cursorY <= top + height;
  }

  private boolean isPlayButtonHit() {
	 // Integer division makes each term 0 only while dx² < 169 and dy² < 100, so this accepts the
	 // box |dx| ≤ 12, |dy| ≤ 9 around (22, 150). At (34, 159) the terms are 144 / 169 = 0 and 81 /
	 // 100 = 0, a hit; at (35, 150) the first term is 1, a miss.
	 return (square(cursorX - 22) / square(13) + square(cursorY - 150) / square(10) < 1);
  }

  private boolean isRewindButtonHit() {
	 // Same box test, around (49, 149).
	 return (square(cursorX - 49) / square(13) + square(cursorY - 149) / square(10) < 1);
  }

  private static int square(int value) {
	return value * value;
  }

  private void enterSubMenu(int menuType)
  {
    // Opens the help or about text. Both go to STATE_HELP, and the argument only chooses the
    // lines. The view always starts at the first line.
    stateStack.addElement(new Integer(GameCanvas.currentState));
    
    currentLines = (menuType == STATE_HELP ? helpLines : aboutLines);
    scrollIndex = 0;
    GameWorker helpAnimator = new GameWorker(this, TASK_SWITCH_STATE, STATE_HELP);
    helpAnimator.start();
  }
  
  private void drawHelp(Graphics g)
  {
    // Draws the visible slice of currentLines from scrollIndex, then the scroll arrows and the
    // band lines. The up arrow uses the lower-left quarter of arrowImage and the down arrow the
    // lower-right quarter, each shown only while there is more text that way.
    if (!drawBackground(g))
      return;
    
    int dx = menuState == MENU_PAUSE ? 0 : 37;
    g.setColor(0);
    
    // scrollIndex never goes above length - visibleLines, so i + scrollIndex stays inside the
    // array.
    for (int i = 0; i < visibleLines && i < currentLines.length; ++i) {
      int lineToDraw[] = currentLines[i + scrollIndex];
      TextWrapper textFont = normalFont;
      
      // A line starting with the bold marker is drawn in the bold font, without that first code.
      if (lineToDraw != null && lineToDraw.length > 0 && (lineToDraw[0] & 0xff) == boldMarker) {
        lineToDraw = TextWrapper.substring(lineToDraw, 1);
        textFont = boldFont;
      }

      // Lines are spaced lineHeight + lineGap from the top of the view. Only lines that overlap
      // the open band are drawn, so the text appears as the band grows.
      int vOffset = HEIGHT/2 - helpViewHeight + textTopPadding + i * (normalFont.lineHeight + lineGap);
      
      if (vOffset + normalFont.lineHeight > HEIGHT/2 - highlightHalf && vOffset < HEIGHT /2 + highlightHalf) {
        textFont.drawText(g, lineToDraw,
         (WIDTH + dx) / 2 - arrowImage.getWidth() / 4, vOffset + 1,
         Graphics.HCENTER | Graphics.TOP);
      }
    }
    
    // top-right
    if (scrollIndex > 0)
      drawImageClipped(g, arrowImage,
        WIDTH - arrowImage.getWidth() / 2 - 2,
        HEIGHT/2 - helpViewHeight + arrowMargin/2,
        arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, 0, arrowImage.getHeight() / 2);
    
    // bottom-right
    if (scrollIndex < currentLines.length - visibleLines)
      drawImageClipped(g, arrowImage,
        WIDTH - arrowImage.getWidth() / 2 - 2,
        HEIGHT/2 + helpViewHeight - arrowImage.getHeight() / 2 - arrowMargin/2,
        arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, arrowImage.getWidth() / 2, arrowImage.getHeight() / 2);
    
    drawMenuHighlightLines(g);
  }
  
  private void handleHelpKey(int key)
  {
    // UP and DOWN scroll one line within 0 to length - visibleLines and repaint even at the
    // limits. FIRE returns to the state enterSubMenu pushed.
    if (animating)
      return;
    
    switch (getGameAction(key))
    {
      case UP:
        if (scrollIndex > 0) --scrollIndex;
        repaint();
      break;
      case DOWN:
        if (scrollIndex < currentLines.length - visibleLines) ++scrollIndex;
        repaint();
      break;
      case FIRE:
      {
        GameWorker worker;
        worker = new GameWorker(this, TASK_SWITCH_STATE, ((Integer)stateStack.pop()).intValue());
        worker.start();
      } break;
    }
  }
  
  private void drawFinish(Graphics g)
  {
    // Draws the finish screen: the splash background, the finish lines centred on the screen, and
    // the press prompt once pressState is 100 and the prompt is visible.
    backgroundToDraw = splashImage;
    g.drawImage(backgroundToDraw, 0, 0, Graphics.TOP | Graphics.LEFT);
    
    drawTextBlock(g, finishLines, WIDTH/2, HEIGHT/2, boldFont, true, 0);
    
    if (pressPromptVisible && pressState == 100)
    {
      if (pressTextLine2 == null || pressTextLine2.length == 0)
        drawTextLine(g, pressText, WIDTH/2, 167, normalFont, false, 0);
      else {
        // A two-line prompt, outlined in the background colour, at y 151 and one line plus a pixel
        // below it.
        drawOutlinedText(g, pressText,
          WIDTH/2,
          151,
          Graphics.HCENTER | Graphics.TOP,
          backgroundColor);
        drawOutlinedText(g, pressTextLine2, WIDTH/2,
          151 + normalFont.lineHeight + 1,
          Graphics.HCENTER | Graphics.TOP,
          backgroundColor);
      }
    }
  }

  private void enterGameFromFinish()
  {
    // Once the finish text is done, a key starts the cursor screen: game background, no sprite
    // (frame 5), cursor at the centre. inputBusy stays set until the next paint, and lastKey is
    // cleared so workers reading it see no key.
    if (pressState == 100)
    {
      backgroundToDraw = gameBackground;
      animationFrame = 5;
      currentState = STATE_CURSOR;
      cursorX = 88;
      cursorY = 104;
      inputBusy = true;
      lastKey = 0;
      repaint();
    }
    
    if (animating)
      return;
    
  }
  
  public final void hideNotify()
  {
    // Pauses the music when the canvas is hidden, only if music is in use and playing.
    if (musicStarted && soundOn && musicPlayer != null && 
	  musicPlayer.getState() == Player.STARTED)
      pauseMusicPlayback();
  }
  
  public final void showNotify()
  {
    // Resumes the music when the canvas is shown again, if music is in use but not playing.
    if (musicStarted && soundOn && musicPlayer != null && 
	  musicPlayer.getState() != Player.STARTED)
      startMusicPlayback();
  }

  private void startGameplay(boolean replaceIcons) {
    // Starts play by switching to the info screen, and clears useAltMenu so the next main menu is
    // the normal one. replaceIcons true also drops pointerSprite.
    useAltMenu = false;
	menuAnimating = false;
    previousScreen = infoScreenImage;

    GameWorker stateSwitcher = new GameWorker(this, TASK_SWITCH_STATE, STATE_INFO);
    stateSwitcher.start();
    if (replaceIcons) {
      pointerSprite = null;
      System.gc();
    }
  }

  private void startPointerGame(int pointer) {
    // Builds pointerSprite, stores the given value as its first pixel, and starts play with
    // startGameplay(false), which keeps the sprite.
    pointerSprite = new Sprite(0, 0, 73, 1, 1);
    pointerSprite.pixels[0] = pointer;
	startGameplay(false);
  }
  
  private void showError(String string) {
    // Every reported failure lands here. The state becomes STATE_ERROR, so later paints show
    // message and the next key exits.
    currentState = STATE_ERROR;
    this.message = string;
    repaint();
  }

  private void drawError(Graphics g) {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, WIDTH, HEIGHT);
    g.setColor(0);
    // Without the vector fonts, which failed to load, the reason is drawn in the phone's font.
    if (textResources == null) {
      g.drawString(message, WIDTH/2, HEIGHT/2, Graphics.HCENTER | Graphics.BASELINE);
      return;
    }
      // Otherwise the message is wrapped to 158 pixels and centred with the vector font.
      drawTextBlock(g, TextWrapper.wrapText(textResources.encode(message), WIDTH - 18, normalFont), WIDTH/2, HEIGHT/2, normalFont, true, 0);
  }

  private static void exitGame() {
      // Asks the MIDlet held in Main.currentMidlet to destroy itself unconditionally.
      Main.currentMidlet.destroyApp(true);
  }

  /**
   * Unified image drawing method
   * draws only the part of the image that lies inside both the given
   * rectangle and the current clipping area
   *
   * @param g     the graphics object to draw image to
   * @param img   the image to draw
   * @param x     the x coordinate the image to be placed to
   * @param y     the y coordinate the image to be placed to
   * @param clw   the width of the resulting image
   * @param clh   the height of the resulting image
   * @param clx   the offset x of the image to be drawn
   * @param cly   the offset y of the image to be drawn
   */
  private static void drawImageClipped(Graphics g, Image img,
    int x, int y,
    int clw, int clh,
    int clx, int cly)
  {
    // Draws the part of img at (clx, cly), clw by clh in size, with its top-left at (x, y),
    // limited to the current clip, and then restores the clip. For icon 3 of a 40-pixel strip, clx
    // is 120 and the image is drawn at x - 120, so columns 120 to 159 appear at x to x + 39.
    int prevClipX = g.getClipX();
    int prevClipY = g.getClipY();
    int prevClipW = g.getClipWidth();
    int prevClipH = g.getClipHeight();

    // target picture rect.
    int rx1 = x;
    int ry1 = y;
    int rx2 = x + clw;
    int ry2 = y + clh;
    // clip rect.
    int cx1 = prevClipX;
    int cy1 = prevClipY;
    int cx2 = prevClipX + prevClipW;
    int cy2 = prevClipY + prevClipH;

    // Intersection of the target rectangle and the old clip.
    int x1 = Math.max(rx1, cx1);
    int y1 = Math.max(ry1, cy1);
    int x2 = Math.min(rx2, cx2);
    int y2 = Math.min(ry2, cy2);

    g.setClip(x1, y1, x2 - x1, y2 - y1);

    // An empty intersection, or one starting at a negative coordinate, draws nothing and only
    // restores the clip.
    if (x1 < 0 || y1 < 0 || x2 - x1 <= 0 || y2 - y1 <= 0) {
      g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
      g.clipRect(prevClipX, prevClipY, prevClipW, prevClipH);
      return;
    }
    
    g.clipRect(x1, y1, x2 - x1, y2 - y1);
    // Shifting by the source offset lines the wanted part up with (x, y), and the clip hides the
    // rest.
    g.drawImage(img, x - clx, y - cly, Graphics.TOP | Graphics.LEFT);

    g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    g.clipRect(prevClipX, prevClipY, prevClipW, prevClipH);
  }
    
  private static void drawTextBlock(Graphics g, int[][] textLines,
                    int x, int y,
                    TextWrapper textFont, boolean vCenter, int gap) {
    int anchor = Graphics.HCENTER | Graphics.TOP;
    // Draws lines top-centred on x, each lineHeight + gap below the last, and vCenter centres the
    // block on y. Four 14-pixel lines with gap 1 at y 62 start at 62 - 4 * 15 / 2 = 32, so they
    // sit at 32, 47, 62 and 77.
    int vpos = y;
    
    if (vCenter)
      vpos -= ((textLines.length)*(textFont.lineHeight + gap)) / 2;
    
    for (int i = 0; i < textLines.length; ++i)
      textFont.drawText(g, textLines[i],
        x, vpos + i * (textFont.lineHeight + gap), anchor);
  }

private static void drawTextLine(Graphics g, int line[], int x, int y,
      TextWrapper textFont, boolean vCenter, int gap) {
    // Single-line form of drawTextBlock. Its one call here passes vCenter false, so the line's top
    // sits at y.
    int anchor = Graphics.HCENTER | Graphics.TOP;
    int vpos = y;
    
    if (vCenter)
      vpos -= (line.length * (textFont.lineHeight + gap)) / 2;
    
    textFont.drawText(g, line,
        x, vpos, anchor);
}

	public static int wrapIndex(int index, int size) {
		// A modulo that stays in 0..size-1 for negative input. With size 5, -1 gets (0 + 1) * 5
		// added and gives 4, and -5 gets 10 added and gives 0. size must be positive, since 0
		// throws ArithmeticException.
		if (index >= 0) {
			return index % size;
		} else {
			final int offs = ((-index / size) + 1) * size;
			return (index + offs) % size;
		}
	}

  	private void drawOutlinedText(Graphics g, int text[],
    int x, int y,
    int anchor,
    int textColor)
  {
    // Draws text with a one-pixel outline. Nine offset copies in textColor cover the eight
    // neighbours, with (x+1, y+1) drawn twice, then the centre copy is drawn in the colour set
    // before the call. Callers set that colour first: on the loading screen this gives white text
    // outlined in black.
    int oldColor = g.getColor();
    g.setColor(textColor);
    normalFont.drawText(g, text, x + 1, y + 1, anchor);
    normalFont.drawText(g, text, x - 1, y, anchor);
    normalFont.drawText(g, text, x + 1, y, anchor);
    normalFont.drawText(g, text, x, y - 1, anchor);
    normalFont.drawText(g, text, x, y + 1, anchor);
    normalFont.drawText(g, text, x - 1, y - 1, anchor);
    normalFont.drawText(g, text, x - 1, y + 1, anchor);
    normalFont.drawText(g, text, x + 1, y - 1, anchor);
    normalFont.drawText(g, text, x + 1, y + 1, anchor);
    g.setColor(oldColor);
    normalFont.drawText(g, text, x, y, anchor);
  }
  
  public final void sleepMillis(int millis)
  {
    // Blocks the calling thread for about millis milliseconds. A TASK_SLEEP worker gets the delay,
    // and this thread spins, printing, until sleepFlag is false again. When called from a key
    // handler, it holds up the thread delivering keys.
    sleepFlag = true;

    GameWorker sleeper = new GameWorker(this, TASK_SLEEP, millis);
    sleeper.start();

    while (sleepFlag)
      System.out.println("sleeping");
  }

  // Accessors used by the GameWorker thread.

  public static int getHighlightAmount(GameCanvas canvas) {
    // The static accessors below let the worker read and change private state. The add and
    // subtract forms return the value after the change.
    return canvas.highlightAmount;
  }

  public static int setHighlightAmount(GameCanvas canvas, int value) {
    canvas.highlightAmount = value;
    return value;
  }

  public static int addHighlightAmount(GameCanvas canvas, int value) {
    return canvas.highlightAmount += value;
  }

  public static int subtractHighlightAmount(GameCanvas canvas, int value) {
    return canvas.highlightAmount -= value;
  }

  public static int getMenuFieldHeight() {
    return menuFieldHeight;
  }

  public static int getOptionsHeight() {
    return optionsHeight;
  }

  public static int getFinishHeight() {
    return finishHeight;
  }

  public static int getAnimationDelay() {
    return animationDelay;
  }

  public static boolean setLoadingDone(GameCanvas canvas, boolean done) {
    canvas.loadingDone = done;
    return done;
  }

  public static void showErrorOn(GameCanvas canvas, String msg) {
    canvas.showError(msg);
  }

  public static Image setTitleImage(GameCanvas canvas, Image image) {
    canvas.titleImage = image;
    return image;
  }

  public static Image setArrowImage(GameCanvas canvas, Image image) {
    canvas.arrowImage = image;
    return image;
  }

  public static Image setLoadingImage(GameCanvas canvas, Image image) {
    canvas.loadingImage = image;
    return image;
  }

  public static int setLoadProgress(GameCanvas canvas, int progress) {
    canvas.loadProgress = progress;
    return progress;
  }

  public static int getLoadProgress(GameCanvas canvas) {
    return canvas.loadProgress;
  }

  public static Image setCursorImage(GameCanvas canvas, Image image) {
    canvas.cursorImage = image;
    return image;
  }

  public static Image setSelectionImage(GameCanvas canvas, Image image) {
    canvas.selectionImage = image;
    return image;
  }

  public static Image setCellImage(GameCanvas canvas, Image image) {
    canvas.cellImage = image;
    return image;
  }

  public static Image setSplashImage(GameCanvas canvas, Image image) {
    canvas.splashImage = image;
    return image;
  }

  public static Image setFlatImage(GameCanvas canvas, Image image) {
    canvas.flatImage = image;
    return image;
  }

  public static Image setBoomImage(GameCanvas canvas, Image image) {
    canvas.boomImage = image;
    return image;
  }

  public static Image[] getFrameImages(GameCanvas canvas) {
    // Returns the array itself, not a copy, so slots the caller fills become the frames that are
    // drawn.
    return canvas.frameImages;
  }

  public static Image setInfoScreenImage(GameCanvas canvas, Image image) {
    canvas.infoScreenImage = image;
    return image;
  }

  public static Image setGameBackground(GameCanvas canvas, Image image) {
    canvas.gameBackground = image;
    return image;
  }

  public static Image setButtonsImage(GameCanvas canvas, Image image) {
    canvas.buttonsImage = image;
    return image;
  }

  public static int setPressState(GameCanvas canvas, int value) {
    canvas.pressState = value;
    return value;
  }

  public static int getCurrentState() {
    return currentState;
  }

  public static int setCurrentState(int state) {
    // Changes which screen paint draws but does not request a repaint.
    currentState = state;
    return state;
  }

  public static Image getPreviousScreen(GameCanvas canvas) {
    return canvas.previousScreen;
  }

  public static Image setBackgroundToDraw(GameCanvas canvas, Image image) {
    canvas.backgroundToDraw = image;
    return image;
  }

  public static int getStartIndex(GameCanvas canvas) {
    return canvas.startIndex;
  }

  public static int setStartIndex(GameCanvas canvas, int value) {
    canvas.startIndex = value;
    return value;
  }

  public static int setSelectedIndex(GameCanvas canvas, int value) {
    canvas.selectedIndex = value;
    return value;
  }

  public static int setTargetIndex(GameCanvas canvas, int value) {
    canvas.targetIndex = value;
    return value;
  }

  public static int[][] getNextMenuItems(GameCanvas canvas) {
    return canvas.nextMenuItems;
  }

  public static int[] getNextMenuIcons(GameCanvas canvas) {
    return canvas.nextMenuIcons;
  }

  public static int[][] setMenuItems(GameCanvas canvas, int[][] items) {
    canvas.menuItems = items;
    return items;
  }

  public static int[][] getMenuItems(GameCanvas canvas) {
    return canvas.menuItems;
  }

  public static int[][] setMenuItemsLine2(GameCanvas canvas, int[][] items) {
    canvas.menuItemsLine2 = items;
    return items;
  }

  public static int[][] getMenuItemsLine2(GameCanvas canvas) {
    return canvas.menuItemsLine2;
  }

  public static int[][] setMenuKeys(GameCanvas canvas, int[][] items) {
    canvas.menuKeys = items;
    return items;
  }

  public static int[] setMenuIcons(GameCanvas canvas, int[] icons) {
    canvas.menuIcons = icons;
    return icons;
  }

  public static int setMenuState(GameCanvas canvas, int value) {
    canvas.menuState = value;
    return value;
  }

  public static int getMenuMode(GameCanvas canvas) {
    return canvas.menuMode;
  }

  public static int getMenuArrowMovementSize() {
    return menuArrowMovementSize;
  }

  public static int getArrowPadding() {
    return arrowPadding;
  }

  public static Image getArrowImage(GameCanvas canvas) {
    return canvas.arrowImage;
  }

  public static TextWrapper getBoldFont(GameCanvas canvas) {
    return canvas.boldFont;
  }

  public static TextWrapper getNormalFont(GameCanvas canvas) {
    return canvas.normalFont;
  }

  public static int setArrowStep(GameCanvas canvas, int value) {
    canvas.arrowStep = value;
    return value;
  }

  public static int getArrowStep(GameCanvas canvas) {
    return canvas.arrowStep;
  }

  public static int getMenuArrowMovementStep() {
    return menuArrowMovementStep;
  }

  public static int setArrowMargin(GameCanvas canvas, int value) {
    canvas.arrowMargin = value;
    return value;
  }

  public static int getArrowMargin(GameCanvas canvas) {
    return canvas.arrowMargin;
  }

  public static int addArrowMargin(GameCanvas canvas, int value) {
    return canvas.arrowMargin += value;
  }

  public static int getTargetIndex(GameCanvas canvas) {
    return canvas.targetIndex;
  }

  public static int getSelectedIndex(GameCanvas canvas) {
    return canvas.selectedIndex;
  }

  public static int addSelectedIndex(GameCanvas canvas, int value) {
    return canvas.selectedIndex += value;
  }

  public static int getScrollOffset(GameCanvas canvas) {
    return canvas.scrollOffset;
  }

  public static int setScrollOffset(GameCanvas canvas, int value) {
    canvas.scrollOffset = value;
    return value;
  }

  public static int addScrollOffset(GameCanvas canvas, int value) {
    return canvas.scrollOffset += value;
  }

  public static int subtractScrollOffset(GameCanvas canvas, int value) {
    return canvas.scrollOffset -= value;
  }

  public static int getMenuIconsWidth() {
    return menuIconsWidth;
  }

  public static int getItemSpacing(GameCanvas canvas) {
    return canvas.itemSpacing;
  }

  public static int addHighlightColor(GameCanvas canvas, int value) {
    return canvas.highlightColor += value;
  }

  public static int getHighlightColorStep(GameCanvas canvas) {
    return canvas.highlightColorStep;
  }

  public static int setHighlightColorStep(GameCanvas canvas, int value) {
    canvas.highlightColorStep = value;
    return value;
  }

  public static int getAnimationBaseInterval() {
    return animationBaseInterval;
  }

  public static int getAnimationOpeningSpeed() {
    return animationOpeningSpeed;
  }

  public static int getAnimationOpeningMinSpeed() {
    return animationOpeningMinSpeed;
  }

  public static int getAnimationClosingSpeed() {
    return animationClosingSpeed;
  }

  public static boolean isKeyHeld(GameCanvas canvas) {
    return canvas.keyHeld;
  }

  public static boolean isInputBusy(GameCanvas canvas) {
    return canvas.inputBusy;
  }

  public static int getCursorSpeed(GameCanvas canvas) {
    return canvas.cursorSpeed;
  }

  public static int setCursorSpeed(GameCanvas canvas, int value) {
    canvas.cursorSpeed = value;
    return value;
  }

  public static int addCursorSpeed(GameCanvas canvas, long value) {
    // The long step is added and the sum is cast to int.
    return canvas.cursorSpeed = (int) (canvas.cursorSpeed + value);
  }

  /**
   * Returns the count before the increment.
   */
  public static long nextHoldTick(GameCanvas canvas) {
    return canvas.holdTicks++;
  }

  public static int getMaxCursorSpeed(GameCanvas canvas) {
    return canvas.maxCursorSpeed;
  }

  public static int getLastKey(GameCanvas canvas) {
    return canvas.lastKey;
  }

  public static int setLastKey(GameCanvas canvas, int value) {
    canvas.lastKey = value;
    return value;
  }

  public static int getCursorX(GameCanvas canvas) {
    return canvas.cursorX;
  }

  public static int setCursorX(GameCanvas canvas, int value) {
    canvas.cursorX = value;
    return value;
  }

  public static int addCursorX(GameCanvas canvas, int value) {
    return canvas.cursorX += value;
  }

  public static int subtractCursorX(GameCanvas canvas, int value) {
    return canvas.cursorX -= value;
  }

  public static int getCursorY(GameCanvas canvas) {
    return canvas.cursorY;
  }

  public static int setCursorY(GameCanvas canvas, int value) {
    canvas.cursorY = value;
    return value;
  }

  public static int addCursorY(GameCanvas canvas, int value) {
    return canvas.cursorY += value;
  }

  public static int subtractCursorY(GameCanvas canvas, int value) {
    return canvas.cursorY -= value;
  }

  public static Image getCursorImage(GameCanvas canvas) {
    return canvas.cursorImage;
  }

  public static boolean isCursorNearCenterOf(GameCanvas canvas) {
    return canvas.isCursorNearCenter();
  }

  public static boolean isBackButtonHitOf(GameCanvas canvas) {
    return canvas.isBackButtonHit();
  }

  public static boolean isPlayButtonHitOf(GameCanvas canvas) {
    return canvas.isPlayButtonHit();
  }

  public static boolean isRewindButtonHitOf(GameCanvas canvas) {
    return canvas.isRewindButtonHit();
  }

  public static Image setScreenBuffer(GameCanvas canvas, Image image) {
    canvas.screenBuffer = image;
    return image;
  }

  public static void enterPauseMenuOn(GameCanvas canvas, boolean reset) {
    canvas.enterPauseMenu(reset);
  }

  public static int nextAnimationFrame(GameCanvas canvas) {
    // Returns the frame before the increment, as nextHoldTick does; previousAnimationFrame does
    // the same for the decrement.
    return canvas.animationFrame++;
  }

  public static int previousAnimationFrame(GameCanvas canvas) {
    return canvas.animationFrame--;
  }

  public static int getAnimationFrame(GameCanvas canvas) {
    return canvas.animationFrame;
  }

  public static Image getBoomImage(GameCanvas canvas) {
    return canvas.boomImage;
  }

  public static Image getFlatImage(GameCanvas canvas) {
    return canvas.flatImage;
  }

  public static int[][] setFinishLines(GameCanvas canvas, int[][] lines) {
    canvas.finishLines = lines;
    return lines;
  }

  public static int[][] getFinishTexts() {
    return finishTexts;
  }

  public static int getFinishTextWidth(GameCanvas canvas) {
    return canvas.finishTextWidth;
  }

  /**
   * The game screen's background, shown when the cursor leaves the info screen.
   */
  public static Image getGameBackground(GameCanvas canvas) {
    return canvas.gameBackground;
  }

  public static Image getInfoScreenImage(GameCanvas canvas) {
    return canvas.infoScreenImage;
  }
}
