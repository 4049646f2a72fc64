/*
 * Runs one background job per thread for the game canvas, with the job picked by the task id:
 * loading sounds, images and language with a progress counter, opening and closing the highlight
 * bar, switching screen states and rewrapping menu text, a menu scroll and arrow loop, a blinking
 * prompt, music start and stop, and a cursor loop that drives play. Jobs coordinate through static
 * flags on GameCanvas (animating, scrolling, quitting, stopBlinking, menuAnimating, sleepFlag) and
 * the canvas's own fields, and some jobs start further workers: loading starts tasks 0 and 7, a
 * state switch may start task 5, and the cursor loop starts tasks 23, 7 and the finish-text task.
 * The three-argument constructor sets barStartHeight and barTargetHeight, which the bar animations
 * in run() read later. run() is synchronized on each worker's own monitor, so it does not
 * serialize separate workers; only the flags keep their loops apart.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

/**
 * Worker thread for the canvas; the task id picks the job that run() performs.
 */
public final class GameWorker extends Thread {
    /**
     * Public and not final, so it can be changed after construction; run() reads it once, in its
     * outer switch, to pick the job.
     */
    public int taskId;
    /**
     * -1 when built with the two-argument constructor; the state-switch task reads it as the
     * target state and the sleep task as a duration in milliseconds.
     */
    public int argument;

    /**
     * The canvas every job reads and writes through GameCanvas accessors and asks to repaint.
     */
    private final GameCanvas owner;

    /**
     * Leaves the bar heights alone, so tasks 2 and 3 built here animate toward whatever
     * barTargetHeight the canvas already holds.
     */
    public GameWorker(GameCanvas owner, int taskId) {
        this.owner = owner;
        argument = -1;
        this.taskId = taskId;
    }

    /**
     * barStartHeight records the current bar height and barTargetHeight the height to open to. For
     * target states not listed, barTargetHeight keeps its previous value.
     */
    public GameWorker(GameCanvas owner, int taskId, int argument) {
        this.owner = owner;
        this.taskId = taskId;
        this.argument = argument;
        // Captured when the worker is built, not when it runs; animateBarDown overwrites
        // barStartHeight again when it starts closing.
        owner.barStartHeight = GameCanvas.getHighlightAmount(owner);
        switch (argument) {
            case GameCanvas.STATE_MENU:
                owner.barTargetHeight = GameCanvas.getMenuFieldHeight();
                return;
            case GameCanvas.STATE_OPTIONS:
                owner.barTargetHeight = GameCanvas.getOptionsHeight();
                return;
            case GameCanvas.STATE_FINISH:
                owner.barTargetHeight = GameCanvas.getFinishHeight();
                return;
            case GameCanvas.STATE_ABOUT:
                // About and help share one view height, so both open the bar to the same size.
                owner.barTargetHeight = GameCanvas.helpViewHeight;
                return;
            case GameCanvas.STATE_HELP:
                owner.barTargetHeight = GameCanvas.helpViewHeight;
                return;
        }
    }

    /**
     * Only InterruptedException is caught at the bottom, so it ends the job with a stack trace and
     * skips any flag resets placed after the interrupted sleep.
     */
    public synchronized void run() {
        try {
            switch (taskId) {
                case 0: {
                    // end of the initial splash delay
                    Thread.sleep(GameCanvas.getAnimationDelay());
                    // Task 0 is started partway through the resource load, so this delay runs
                    // alongside the remaining image loading rather than after it.
                    GameCanvas.setLoadingDone(owner, true);
                    owner.repaint();
                    return;
                }
                case GameCanvas.TASK_LOAD_RESOURCES: {
                    // load sounds and images
                    owner.loadMusic();
                    try {
                        // realize() moves each MMAPI player to the REALIZED state, so later
                        // playback does not pay for that step; the null checks skip realizing a
                        // player that was not created.
                        GameCanvas.effectPlayer = Manager.createPlayer(getClass().getResourceAsStream("/flat.wav"), "audio/x-wav");
                        GameCanvas.explosionPlayer = Manager.createPlayer(getClass().getResourceAsStream("/explode.wav"), "audio/x-wav");
                        if (GameCanvas.effectPlayer != null) {
                            GameCanvas.effectPlayer.realize();
                        }
                        if (GameCanvas.explosionPlayer != null) {
                            GameCanvas.explosionPlayer.realize();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any sound failure ends the whole load job here, so the logo, language,
                        // resources and images after this point are not loaded.
                        GameCanvas.showErrorOn(owner, "Can't load sound file!\\" + ex.getMessage());
                        return;
                    }
                    // Both effect players get the same level, ten times soundVolume; for example a
                    // soundVolume of 7 sets level 70 on the 0 to 100 VolumeControl scale.
                    VolumeControl control = (VolumeControl) GameCanvas.effectPlayer.getControl("VolumeControl");
                    control.setLevel(GameCanvas.soundVolume * 10);
                    control = (VolumeControl) GameCanvas.explosionPlayer.getControl("VolumeControl");
                    control.setLevel(GameCanvas.soundVolume * 10);
                    try {
                        // The title image is set and repainted before anything else, so it can be
                        // shown while the rest loads.
                        GameCanvas.setTitleImage(owner, Image.createImage("/brand_logo.png"));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        GameCanvas.showErrorOn(owner, "Can't load brand logo.");
                        return;
                    }
                    owner.repaint();
                    try {
                        // Unlike the other images, a missing arrow image is only printed and
                        // loading continues.
                        GameCanvas.setArrowImage(owner, Image.createImage("/arrows.png"));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    // The language is loaded and stored in resources before loadResources runs.
                    owner.resources = owner.loadLanguage();
                    owner.loadResources();
                    // Starts the splash delay timer while the rest of the images load in this
                    // thread.
                    new GameWorker(owner, 0).start();
                    try {
                        GameCanvas.setLoadingImage(owner, Image.createImage("/logo.png"));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        GameCanvas.showErrorOn(owner, "Can't load game logo.");
                        return;
                    }
                    owner.repaint();
                    try {
                        // Each progress step is followed by a repaint request so the canvas can
                        // redraw the load bar; repaint only schedules a paint and does not wait
                        // for it, so steps set close together, like 10 and 15 here, may be drawn
                        // as one.
                        GameCanvas.setLoadProgress(owner, 10);
                        owner.repaint();
                        GameCanvas.setLoadProgress(owner, 15);
                        owner.repaint();
                        GameCanvas.setCursorImage(owner, Image.createImage("/arrow.png"));
                        GameCanvas.setLoadProgress(owner, 20);
                        owner.repaint();
                        GameCanvas.setSelectionImage(owner, Image.createImage("/icons_menu.png"));
                        GameCanvas.setLoadProgress(owner, 30);
                        owner.repaint();
                        GameCanvas.setCellImage(owner, Image.createImage("/icons_menu_small.png"));
                        GameCanvas.setLoadProgress(owner, 40);
                        owner.repaint();
                        GameCanvas.setSplashImage(owner, Image.createImage("/text_box.png"));
                        GameCanvas.setFlatImage(owner, Image.createImage("/boobs_flat.png"));
                        GameCanvas.setBoomImage(owner, Image.createImage("/boobs_boom.png"));
                        GameCanvas.setLoadProgress(owner, 50);
                        owner.repaint();
                        // The array returned by getFrameImages must already hold at least ten
                        // slots; slots 0 to 9 are filled in order.
                        GameCanvas.getFrameImages(owner)[0] = Image.createImage("/b_01.png");
                        GameCanvas.getFrameImages(owner)[1] = Image.createImage("/b_02.png");
                        GameCanvas.getFrameImages(owner)[2] = Image.createImage("/b_03.png");
                        GameCanvas.getFrameImages(owner)[3] = Image.createImage("/b_04.png");
                        GameCanvas.getFrameImages(owner)[4] = Image.createImage("/b_06.png");
                        GameCanvas.getFrameImages(owner)[5] = Image.createImage("/b_07.png");
                        GameCanvas.getFrameImages(owner)[6] = Image.createImage("/b_08.png");
                        GameCanvas.getFrameImages(owner)[7] = Image.createImage("/b_09.png");
                        GameCanvas.getFrameImages(owner)[8] = Image.createImage("/b_10.png");
                        GameCanvas.getFrameImages(owner)[9] = Image.createImage("/b_11.png");
                        GameCanvas.setLoadProgress(owner, 60);
                        owner.repaint();
                        GameCanvas.setInfoScreenImage(owner, Image.createImage("/info_screen.png"));
                        GameCanvas.setLoadProgress(owner, 70);
                        owner.repaint();
                        GameCanvas.setGameBackground(owner, Image.createImage("/dress.png"));
                        GameCanvas.setLoadProgress(owner, 80);
                        owner.repaint();
                        GameCanvas.setButtonsImage(owner, Image.createImage("/signs.png"));
                        GameCanvas.setLoadProgress(owner, 95);
                        owner.repaint();
                        GameCanvas.setLoadProgress(owner, 99);
                        owner.repaint();
                        // Holds the display at 99 for half a second before the final step to 100.
                        Thread.sleep(500L);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // The message carries the last progress value set, which shows which step
                        // failed; a failure loading the background image, for example, reports 70.
                        GameCanvas.showErrorOn(owner, "error loading resources at " + GameCanvas.getLoadProgress(owner) + ".#" + ex.getMessage());
                        return;
                    }
                    GameCanvas.setLoadProgress(owner, 100);
                    // Loading ends by starting the blinking prompt loop (task 7).
                    new GameWorker(owner, 7).start();
                    owner.repaint();
                    return;
                }
                case 2: {
                    // Opens the bar toward the barTargetHeight already held by the canvas.
                    animateBarUp();
                    return;
                }
                case 3: {
                    animateBarDown();
                    // After the bar has closed, the press state is set to 100, the same value the
                    // prompt loop sets on each tick.
                    GameCanvas.setPressState(owner, 100);
                    return;
                }
                case GameCanvas.TASK_SWITCH_STATE: {
                    // switch to the state given in argument and rebuild the menu text
                    if (GameCanvas.animating) {
                        return;
                    }
                    GameCanvas.animating = true;
                    // The bar is closed first only when leaving a state that shows it: menu,
                    // about, help, options, finish or info.
                    if (GameCanvas.getCurrentState() == GameCanvas.STATE_MENU || GameCanvas.getCurrentState() == GameCanvas.STATE_ABOUT || GameCanvas.getCurrentState() == GameCanvas.STATE_HELP || GameCanvas.getCurrentState() == GameCanvas.STATE_OPTIONS || GameCanvas.getCurrentState() == GameCanvas.STATE_FINISH || GameCanvas.getCurrentState() == GameCanvas.STATE_INFO) {
                        animateBarDown();
                    }
                    // The new state takes effect only once the closing animation has finished.
                    GameCanvas.setCurrentState(argument);
                    if (GameCanvas.getPreviousScreen(owner) != null) {
                        GameCanvas.setBackgroundToDraw(owner, GameCanvas.getPreviousScreen(owner));
                    }
                    owner.repaint();
                    // A pending start index sets both the selected and the target index. It is
                    // then reset to -1 so it applies once.
                    if (GameCanvas.getStartIndex(owner) >= 0) {
                        // setTargetIndex's return value is passed straight on as the selected
                        // index, so both end up at the start index.
                        GameCanvas.setSelectedIndex(owner, GameCanvas.setTargetIndex(owner, GameCanvas.getStartIndex(owner)));
                        GameCanvas.setStartIndex(owner, -1);
                    }
                    // A pending item list replaces the current menu; each item is wrapped to the
                    // width left beside the arrows and split into a first and second line.
                    if (GameCanvas.getNextMenuItems(owner) != null) {
                        GameCanvas.setMenuItems(owner, new int[GameCanvas.getNextMenuItems(owner).length][]);
                        GameCanvas.setMenuItemsLine2(owner, new int[GameCanvas.getNextMenuItems(owner).length][]);
                        for (int i = 0; i < GameCanvas.getNextMenuItems(owner).length; i++) {
                            // The width is the screen width minus the arrow's travel on both
                            // sides, both paddings, the arrow image width and 4 px; for example
                            // 176 - 2*5 - 2*2 - 10 - 4 = 148 px with a 5 px travel, 2 px padding
                            // and 10 px arrow.
                            int[][] lines = TextWrapper.wrapText(GameCanvas.getNextMenuItems(owner)[i],
                                    GameCanvas.WIDTH - GameCanvas.getMenuArrowMovementSize() * 2 - GameCanvas.getArrowPadding() * 2 - GameCanvas.getArrowImage(owner).getWidth() - 4,
                                    GameCanvas.getBoldFont(owner));
                            // A one-line item gets a null second line; when the wrap yields more
                            // than two lines, only the first two are kept.
                            if (lines.length == 1) {
                                GameCanvas.getMenuItems(owner)[i] = lines[0];
                                GameCanvas.getMenuItemsLine2(owner)[i] = null;
                            } else {
                                GameCanvas.getMenuItems(owner)[i] = lines[0];
                                GameCanvas.getMenuItemsLine2(owner)[i] = lines[1];
                            }
                        }
                        // The raw item list becomes the menu keys, and the pending icons and menu
                        // mode become current together with the new lines.
                        GameCanvas.setMenuKeys(owner, GameCanvas.getNextMenuItems(owner));
                        GameCanvas.setMenuIcons(owner, GameCanvas.getNextMenuIcons(owner));
                        GameCanvas.setMenuState(owner, GameCanvas.getMenuMode(owner));
                    }
                    // The state was set to argument above, so this reopens the bar for menu,
                    // about, help, options and finish; info is closed on the way out but not
                    // reopened here.
                    if (argument == GameCanvas.STATE_MENU || GameCanvas.getCurrentState() == GameCanvas.STATE_ABOUT || GameCanvas.getCurrentState() == GameCanvas.STATE_HELP || GameCanvas.getCurrentState() == GameCanvas.STATE_OPTIONS || GameCanvas.getCurrentState() == GameCanvas.STATE_FINISH) {
                        animateBarUp();
                    }
                    // The scroll loop is started only for menu, help and options, and only if one
                    // is not already running, since task 5 itself returns when scrolling is set.
                    if ((argument == GameCanvas.STATE_MENU || argument == GameCanvas.STATE_HELP || argument == GameCanvas.STATE_OPTIONS) && !GameCanvas.scrolling) {
                        new GameWorker(owner, 5).start();
                    }
                    // Cleared at the end of a switch so the next switch request is accepted.
                    GameCanvas.animating = false;
                    return;
                }
                case 5: {
                    // menu scrolling and arrow animation loop
                    if (GameCanvas.scrolling) {
                        return;
                    }
                    GameCanvas.scrolling = true;
                    GameCanvas.setArrowStep(owner, GameCanvas.getMenuArrowMovementStep());
                    GameCanvas.setArrowMargin(owner, 0);
                    // quitting is cleared on entry, so the loop runs until another thread sets it;
                    // both flags are cleared again on exit.
                    GameCanvas.quitting = false;
                    while (!GameCanvas.quitting) {
                        // Scrolling work is done only in the menu state and only while the
                        // selection is off target or a partial offset remains.
                        if (GameCanvas.getCurrentState() == GameCanvas.STATE_MENU && (GameCanvas.getTargetIndex(owner) != GameCanvas.getSelectedIndex(owner) || GameCanvas.getScrollOffset(owner) != 0)) {
                            int scrollStepX = 1;
                            if (GameCanvas.getTargetIndex(owner) != GameCanvas.getSelectedIndex(owner)) {
                                // Gives the direction as +1 or -1; for example target 3 and
                                // selected 1 give 2 / 2 = 1.
                                scrollStepX = (GameCanvas.getTargetIndex(owner) - GameCanvas.getSelectedIndex(owner)) / Math.abs(GameCanvas.getTargetIndex(owner) - GameCanvas.getSelectedIndex(owner));
                            } else if (GameCanvas.getScrollOffset(owner) != 0) {
                                // With the index on target but an offset left, the step points
                                // against the offset so it moves back toward zero.
                                scrollStepX = -GameCanvas.getScrollOffset(owner) / Math.abs(GameCanvas.getScrollOffset(owner));
                            }
                            // Each tick moves a sixth of the remaining pixel distance (index gap
                            // times item pitch, minus the offset), at least 5 px; for example with
                            // a 40 px pitch and a gap of 2, the first tick moves 80 / 6 = 13 px,
                            // the next (80 - 13) / 6 = 11 px, and near the end 5 px.
                            int x = scrollStepX * Math.max(Math.abs(((GameCanvas.getTargetIndex(owner) - GameCanvas.getSelectedIndex(owner)) * (GameCanvas.getMenuIconsWidth() + GameCanvas.getItemSpacing(owner)) - GameCanvas.getScrollOffset(owner)) / 6), 5);
                            GameCanvas.addScrollOffset(owner, x);
                            // Once the offset reaches a full pitch, whole pitches move into
                            // selectedIndex and the rest stays as offset; for example an offset of
                            // 43 with pitch 40 adds 1 and leaves 3, and -43 adds -1 and leaves -3
                            // since Java division truncates toward zero.
                            if (Math.abs(GameCanvas.getScrollOffset(owner)) >= Math.abs(GameCanvas.getMenuIconsWidth() + GameCanvas.getItemSpacing(owner))) {
                                GameCanvas.addSelectedIndex(owner, GameCanvas.getScrollOffset(owner) / (GameCanvas.getMenuIconsWidth() + GameCanvas.getItemSpacing(owner)));
                                GameCanvas.subtractScrollOffset(owner, GameCanvas.getScrollOffset(owner) / (GameCanvas.getMenuIconsWidth() + GameCanvas.getItemSpacing(owner)) * (GameCanvas.getMenuIconsWidth() + GameCanvas.getItemSpacing(owner)));
                                if (GameCanvas.getSelectedIndex(owner) == GameCanvas.getTargetIndex(owner)) {
                                    // During scrolling selectedIndex may pass either end of the
                                    // menu; on arrival it is passed through wrapIndex with the
                                    // item count, and the target is set to the same value so the
                                    // two stay equal.
                                    GameCanvas.setSelectedIndex(owner, GameCanvas.wrapIndex(GameCanvas.getSelectedIndex(owner), GameCanvas.getMenuItems(owner).length));
                                    GameCanvas.setTargetIndex(owner, GameCanvas.getSelectedIndex(owner));
                                    GameCanvas.setScrollOffset(owner, 0);
                                }
                            } else if (GameCanvas.getSelectedIndex(owner) == GameCanvas.getTargetIndex(owner) && GameCanvas.getScrollOffset(owner) * scrollStepX > 0) {
                                GameCanvas.setScrollOffset(owner, 0);
                            }
                        }
                        // The arrow margin bounces between 0 and the arrow movement size, and the
                        // highlight colour step is reversed at the same moments so the two pulse
                        // together; for example a step of 2 and size 6 runs 0, 2, 4, 6, then back
                        // to 4.
                        GameCanvas.addArrowMargin(owner, GameCanvas.getArrowStep(owner));
                        GameCanvas.addHighlightColor(owner, GameCanvas.getHighlightColorStep(owner));
                        if (GameCanvas.getArrowMargin(owner) <= 0 || GameCanvas.getArrowMargin(owner) >= GameCanvas.getMenuArrowMovementSize()) {
                            GameCanvas.setArrowStep(owner, -GameCanvas.getArrowStep(owner));
                            GameCanvas.setHighlightColorStep(owner, -GameCanvas.getHighlightColorStep(owner));
                        }
                        owner.repaint();
                        // One scroll and pulse tick per base animation interval.
                        Thread.sleep(GameCanvas.getAnimationBaseInterval());
                    }
                    GameCanvas.scrolling = false;
                    GameCanvas.quitting = false;
                    return;
                }
                case 7: {
                    // blink the press prompt until a key is pressed
                    GameCanvas.pressPromptVisible = true;
                    // stopBlinking is cleared on exit so the next prompt loop does not end at once.
                    while (!GameCanvas.stopBlinking) {
                        // pressPromptVisible was set true just before, so the first toggle hides
                        // the prompt and it then flips once per maxDelay.
                        GameCanvas.pressPromptVisible = !GameCanvas.pressPromptVisible;
                        Thread.sleep(GameCanvas.maxDelay);
                        owner.repaint();
                        // The press state is set to 100 on each tick and to -1 when the loop ends.
                        GameCanvas.setPressState(owner, 100);
                    }
                    GameCanvas.stopBlinking = false;
                    GameCanvas.setPressState(owner, -1);
                    return;
                }
                case GameCanvas.TASK_SLEEP: {
                    // sleepFlag stays true for argument milliseconds; with the two-argument
                    // constructor argument is -1, which Thread.sleep rejects with
                    // IllegalArgumentException, so this task needs the three-argument constructor.
                    GameCanvas.sleepFlag = true;
                    Thread.sleep(argument);
                    GameCanvas.sleepFlag = false;
                    return;
                }
                case GameCanvas.TASK_START_MUSIC: {
                    // start music; on failure reload the player and retry once
                    try {
                        // Music plays at a fixed level of 60, not at the soundVolume used for
                        // effects; a failure while setting the volume is ignored.
                        GameCanvas.musicPlayer.start();
                        try {
                            VolumeControl control = (VolumeControl) GameCanvas.musicPlayer.getControl("VolumeControl");
                            if (control != null) {
                                control.setLevel(60);
                            }
                        } catch (Exception ex) {
                            return;
                        }
                        return;
                    } catch (Exception ex) {
                        // On a start failure the player is closed, garbage collection is
                        // requested, the music is reloaded and started once more; a MediaException
                        // on that retry is ignored.
                        GameCanvas.musicPlayer.close();
                        System.gc();
                        owner.loadMusic();
                        try {
                            GameCanvas.musicPlayer.start();
                            VolumeControl control = (VolumeControl) GameCanvas.musicPlayer.getControl("VolumeControl");
                            if (control != null) {
                                control.setLevel(60);
                            }
                            return;
                        } catch (MediaException retryError) {
                            return;
                        }
                    }
                }
                case GameCanvas.TASK_PAUSE_MUSIC: {
                    try {
                        // Errors while stopping the music are ignored.
                        GameCanvas.musicPlayer.stop();
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                }
                case GameCanvas.TASK_END_GAME_LOGIC: {
                    // Keeps repainting and yielding until another thread sets menuAnimating, then
                    // clears it so the next wait starts fresh.
                    while (!GameCanvas.menuAnimating) {
                        System.currentTimeMillis();
                        owner.repaint();
                        Thread.yield();
                    }
                    GameCanvas.menuAnimating = false;
                    return;
                }
                case 23: {
                    // Task 23 shows the game background and task 24 the info screen; each makes
                    // one repaint request and ends.
                    GameCanvas.setBackgroundToDraw(owner, GameCanvas.getGameBackground(owner));
                    owner.repaint();
                    return;
                }
                case 24: {
                    GameCanvas.setBackgroundToDraw(owner, GameCanvas.getInfoScreenImage(owner));
                    owner.repaint();
                    return;
                }
                case GameCanvas.TASK_SHOW_FINISH_TEXT: {
                    // Clearing stopBlinking here lets a later prompt loop start; after two seconds
                    // the finish screen is shown only if the state is still the splash state, so a
                    // player who has moved on is not pulled back.
                    GameCanvas.stopBlinking = false;
                    Thread.sleep(2000L);
                    if (GameCanvas.getCurrentState() != GameCanvas.STATE_SPLASH) {
                        return;
                    }
                    GameCanvas.pressPromptVisible = false;
                    GameCanvas.setCurrentState(GameCanvas.STATE_FINISH);
                    owner.repaint();
                    // serviceRepaints forces the finish screen to paint before the two-second
                    // hold.
                    owner.serviceRepaints();
                    owner.sleepMillis(2000);
                    return;
                }
                case GameCanvas.TASK_CURSOR_LOOP: {
                    // cursor movement and selection loop
                    System.out.println("Arrow start");
                    while (true) {
                        // The cursor moves only while a key is held and input is not busy; the 20
                        // ms sleep runs on every pass regardless.
                        if (GameCanvas.isKeyHeld(owner) && !GameCanvas.isInputBusy(owner)) {
                            // Cursor speed grows each tick while a key is held, by an eighth of
                            // the hold ticks, and is then held at the maximum cursor speed. This
                            // makes the cursor accelerate.
                            if (GameCanvas.getCursorSpeed(owner) < GameCanvas.getMaxCursorSpeed(owner)) {
                                // Integer division means hold ticks below 8 add nothing; a tick of
                                // 16, for example, adds 2 to the speed.
                                GameCanvas.addCursorSpeed(owner, GameCanvas.nextHoldTick(owner) / 8L);
                            } else {
                                GameCanvas.setCursorSpeed(owner, GameCanvas.getMaxCursorSpeed(owner));
                            }
                            // Number keys 1, 3, 7 and 9 move the cursor diagonally; the right
                            // clamp keeps the whole cursor image on screen, but the bottom clamp
                            // allows half its height past the edge, so a 20 px cursor stops at
                            // HEIGHT - 10.
                            switch (GameCanvas.getLastKey(owner)) {
                                case Canvas.KEY_NUM1: {
                                    GameCanvas.subtractCursorY(owner, GameCanvas.getCursorSpeed(owner));
                                    GameCanvas.subtractCursorX(owner, GameCanvas.getCursorSpeed(owner));
                                    if (GameCanvas.getCursorX(owner) < 0) {
                                        GameCanvas.setCursorX(owner, 0);
                                    }
                                    if (GameCanvas.getCursorY(owner) < 0) {
                                        GameCanvas.setCursorY(owner, 0);
                                    }
                                    break;
                                }
                                case Canvas.KEY_NUM3: {
                                    GameCanvas.addCursorX(owner, GameCanvas.getCursorSpeed(owner));
                                    GameCanvas.subtractCursorY(owner, GameCanvas.getCursorSpeed(owner));
                                    if (GameCanvas.getCursorX(owner) > GameCanvas.WIDTH - GameCanvas.getCursorImage(owner).getWidth()) {
                                        GameCanvas.setCursorX(owner, GameCanvas.WIDTH - GameCanvas.getCursorImage(owner).getWidth());
                                    }
                                    if (GameCanvas.getCursorY(owner) < 0) {
                                        GameCanvas.setCursorY(owner, 0);
                                    }
                                    break;
                                }
                                case Canvas.KEY_NUM7: {
                                    GameCanvas.subtractCursorX(owner, GameCanvas.getCursorSpeed(owner));
                                    GameCanvas.addCursorY(owner, GameCanvas.getCursorSpeed(owner));
                                    if (GameCanvas.getCursorX(owner) < 0) {
                                        GameCanvas.setCursorX(owner, 0);
                                    }
                                    if (GameCanvas.getCursorY(owner) > GameCanvas.HEIGHT - (GameCanvas.getCursorImage(owner).getHeight() >> 1)) {
                                        GameCanvas.setCursorY(owner, GameCanvas.HEIGHT - (GameCanvas.getCursorImage(owner).getHeight() >> 1));
                                    }
                                    break;
                                }
                                case Canvas.KEY_NUM9: {
                                    GameCanvas.addCursorY(owner, GameCanvas.getCursorSpeed(owner));
                                    GameCanvas.addCursorX(owner, GameCanvas.getCursorSpeed(owner));
                                    if (GameCanvas.getCursorY(owner) > GameCanvas.HEIGHT - (GameCanvas.getCursorImage(owner).getHeight() >> 1)) {
                                        GameCanvas.setCursorY(owner, GameCanvas.HEIGHT - (GameCanvas.getCursorImage(owner).getHeight() >> 1));
                                    }
                                    if (GameCanvas.getCursorX(owner) > GameCanvas.WIDTH - GameCanvas.getCursorImage(owner).getWidth()) {
                                        GameCanvas.setCursorX(owner, GameCanvas.WIDTH - GameCanvas.getCursorImage(owner).getWidth());
                                    }
                                    break;
                                }
                            }
                            // Both switches run for the same key, so a key that is a numeric
                            // diagonal and also has a game action is moved by each.
                            switch (owner.getGameAction(GameCanvas.getLastKey(owner))) {
                                case Canvas.UP: {
                                    GameCanvas.subtractCursorY(owner, GameCanvas.getCursorSpeed(owner));
                                    if (GameCanvas.getCursorY(owner) < 0) {
                                        GameCanvas.setCursorY(owner, 0);
                                    }
                                    break;
                                }
                                case Canvas.FIRE: {
                                    // FIRE is tried in order: leave the info screen when the
                                    // cursor is near the centre, then the back button, then the
                                    // play and rewind buttons in the cursor state.
                                    if (GameCanvas.isCursorNearCenterOf(owner) && GameCanvas.getCurrentState() == GameCanvas.STATE_INFO) {
                                        // Leaving info resets the cursor to (88, 104), shows the
                                        // game background, restarts the prompt blink, and only
                                        // then enters the cursor state.
                                        GameCanvas.setCurrentState(-1);
                                        GameCanvas.setScreenBuffer(owner, null);
                                        GameCanvas.setCursorX(owner, 88);
                                        GameCanvas.setCursorY(owner, 104);
                                        new GameWorker(owner, 23).start();
                                        new GameWorker(owner, 7).start();
                                        GameCanvas.setCurrentState(GameCanvas.STATE_CURSOR);
                                        GameCanvas.setLastKey(owner, 0);
                                        break;
                                    } else if (GameCanvas.isBackButtonHitOf(owner)) {
                                        GameCanvas.enterPauseMenuOn(owner, true);
                                        // Entering the pause menu ends this cursor loop thread.
                                        return;
                                    } else if (GameCanvas.getCurrentState() == GameCanvas.STATE_CURSOR) {
                                        if (GameCanvas.isPlayButtonHitOf(owner)) {
                                            // Play advances one frame; past frame 11 the explosion
                                            // image and first finish text are shown, the
                                            // finish-text task is started and music is switched
                                            // with false.
                                            GameCanvas.nextAnimationFrame(owner);
                                            if (GameCanvas.getAnimationFrame(owner) > 11) {
                                                GameCanvas.setBackgroundToDraw(owner, GameCanvas.getBoomImage(owner));
                                                GameCanvas.setCurrentState(GameCanvas.STATE_SPLASH);
                                                // The wrap width is a percentage of 176 minus half
                                                // the arrow width. For example, width 50 with a 10
                                                // px arrow gives 88 - 5 = 83 px.
                                                GameCanvas.setFinishLines(owner, TextWrapper.wrapText(GameCanvas.getFinishTexts()[0], GameCanvas.WIDTH * GameCanvas.getFinishTextWidth(owner) / 100 - GameCanvas.getArrowImage(owner).getWidth() / 2, GameCanvas.getNormalFont(owner)));
                                                owner.repaint();
                                                owner.serviceRepaints();
                                                new GameWorker(owner, GameCanvas.TASK_SHOW_FINISH_TEXT).start();
                                                owner.switchMusic(false);
                                            }
                                        } else if (GameCanvas.isRewindButtonHitOf(owner)) {
                                            // Rewind steps back but not below frame 0; reaching 0,
                                            // including a press while already at 0, shows the flat
                                            // image and the second finish text and switches music
                                            // with true.
                                            if (GameCanvas.getAnimationFrame(owner) > 0) {
                                                GameCanvas.previousAnimationFrame(owner);
                                            }
                                            if (GameCanvas.getAnimationFrame(owner) == 0) {
                                                GameCanvas.setBackgroundToDraw(owner, GameCanvas.getFlatImage(owner));
                                                GameCanvas.setCurrentState(GameCanvas.STATE_SPLASH);
                                                GameCanvas.setFinishLines(owner, TextWrapper.wrapText(GameCanvas.getFinishTexts()[1], GameCanvas.WIDTH * GameCanvas.getFinishTextWidth(owner) / 100 - GameCanvas.getArrowImage(owner).getWidth() / 2, GameCanvas.getNormalFont(owner)));
                                                owner.repaint();
                                                owner.serviceRepaints();
                                                owner.sleepMillis(30);
                                                new GameWorker(owner, GameCanvas.TASK_SHOW_FINISH_TEXT).start();
                                                owner.switchMusic(true);
                                            }
                                        }
                                    }
                                    // Clearing the key after FIRE means later ticks with the key
                                    // still held match no case, so one press acts once.
                                    GameCanvas.setLastKey(owner, 0);
                                    break;
                                }
                                case Canvas.RIGHT: {
                                    GameCanvas.addCursorX(owner, GameCanvas.getCursorSpeed(owner));
                                    if (GameCanvas.getCursorX(owner) > GameCanvas.WIDTH - GameCanvas.getCursorImage(owner).getWidth()) {
                                        GameCanvas.setCursorX(owner, GameCanvas.WIDTH - GameCanvas.getCursorImage(owner).getWidth());
                                    }
                                    break;
                                }
                                case Canvas.DOWN: {
                                    GameCanvas.addCursorY(owner, GameCanvas.getCursorSpeed(owner));
                                    if (GameCanvas.getCursorY(owner) > GameCanvas.HEIGHT - (GameCanvas.getCursorImage(owner).getHeight() >> 1)) {
                                        GameCanvas.setCursorY(owner, GameCanvas.HEIGHT - (GameCanvas.getCursorImage(owner).getHeight() >> 1));
                                    }
                                    break;
                                }
                                case Canvas.LEFT: {
                                    GameCanvas.subtractCursorX(owner, GameCanvas.getCursorSpeed(owner));
                                    if (GameCanvas.getCursorX(owner) < 0) {
                                        GameCanvas.setCursorX(owner, 0);
                                    }
                                    break;
                                }
                            }
                            // The finish screen is left alone here, so this loop does not request
                            // repaints while it is shown.
                            if (GameCanvas.getCurrentState() != GameCanvas.STATE_FINISH) {
                                owner.repaint();
                            }
                        }
                        Thread.sleep(20L);
                    }
                }
                case GameCanvas.TASK_EXIT_GAME: {
                    // close the bar and exit the application
                    animateBarDown();
                    Thread.sleep(200L);
                    GameCanvas.setCurrentState(-1);
                    Main.currentMidlet.destroyApp(false);
                    return;
                }
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each tick opens by barTargetHeight / opening speed, at least the minimum speed, clamped at
     * barTargetHeight. For example, 120 / 8 gives 15 px, so 8 ticks. A bar already at or above
     * barTargetHeight does not move.
     */
    private void animateBarUp() throws InterruptedException {
        while (GameCanvas.getHighlightAmount(owner) < owner.barTargetHeight) {
            int step = Math.max(owner.barTargetHeight / GameCanvas.getAnimationOpeningSpeed(), GameCanvas.getAnimationOpeningMinSpeed());
            GameCanvas.addHighlightAmount(owner, step);
            // The step can overshoot, so the height is pulled back to barTargetHeight before the
            // repaint.
            GameCanvas.setHighlightAmount(owner, Math.min(GameCanvas.getHighlightAmount(owner), owner.barTargetHeight));
            owner.repaint();
            Thread.sleep(GameCanvas.getAnimationBaseInterval());
        }
    }

    /**
     * Closes the bar from its current height to 0 in equal steps of barStartHeight divided by the
     * closing speed; for example 120 / 6 gives 20 px, so 6 ticks.
     */
    private void animateBarDown() throws InterruptedException {
        if (owner.barTargetHeight < 0) {
            // A negative target is replaced by the current height, so a later animateBarUp reopens
            // to the height the bar had before closing.
            owner.barTargetHeight = GameCanvas.getHighlightAmount(owner);
        }
        // The start height is fixed when the close begins, so the step size stays the same for
        // every tick of it.
        owner.barStartHeight = GameCanvas.getHighlightAmount(owner);
        while (GameCanvas.getHighlightAmount(owner) > 0) {
            int step = owner.barStartHeight / GameCanvas.getAnimationClosingSpeed();
            GameCanvas.subtractHighlightAmount(owner, step);
            // The last step can go below zero, so the height is clamped to 0 before the repaint,
            // which also ends the loop.
            GameCanvas.setHighlightAmount(owner, Math.max(GameCanvas.getHighlightAmount(owner), 0));
            owner.repaint();
            Thread.sleep(GameCanvas.getAnimationBaseInterval());
        }
    }
}
