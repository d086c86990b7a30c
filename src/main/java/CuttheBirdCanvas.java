/*
 * Runs a full-screen MIDP game on one Canvas: paint draws whatever screen current_screen names,
 * keyPressed moves between screens and drives their menus, and a background thread started on the
 * first entry to play advances the round in 50 ms steps. Each round step moves a key-steered
 * cursor, spawns birds at a random interval that shrinks over time, and cuts any bird the cursor
 * point falls inside. Touching a bomb, or letting five birds break, plays a short end animation
 * and then a game-over screen. Goto frees and reloads the per-screen images on every screen
 * change, and a 500 ms timer blinks the splash prompt until the splash is left. Audio goes through
 * nine Sound slots. Settings and scores live in the shared CuttheBird.instance.nOptionData array:
 * slot 0 is music, 1 is vibration, 2 is sound, 3 is the best score and 4 is the last score.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The UI thread (key events, paint) and the round thread both read and change the same Vectors and
 * state fields. Only the two key handlers are synchronized.
 */
public class CuttheBirdCanvas
        extends Canvas implements Runnable {
    /**
     * Raw key codes that keyPressed and keyReleased compare directly with keyCode, next to the
     * Canvas KEY_NUM constants. L is the back, pause and retry key and R opens help from the menu.
     */
    public final static int KEY_DOWN = -2;
    public final static int KEY_LEFT = -3;
    public final static int KEY_RIGHT = -4;
    public final static int KEY_UP = -1;
    public final static int KEY_SELECT = -5;
    public final static int KEY_R = -7;
    public final static int KEY_L = -6;

    /**
     * Screen ids held in current_screen and prev_screen. paint, keyPressed and loadImageResource
     * each switch on these values.
     */
    public static final int gm_splash = 1;
    public static final int gm_sound = 2;
    public static final int gm_menu = 3;
    public static final int gm_play = 4;
    public static final int gm_score = 5;
    public static final int gm_about = 6;
    public static final int gm_option = 7;
    public static final int gm_help = 8;
    public static final int gm_pause = 9;
    public static final int gm_confirm = 10;

    /**
     * Sub-states of the play screen, kept in nPlayState. Each GAME_OVERING state is an animated
     * lead-in that run() steps until it becomes the matching GAME_OVER state. GAME_NOPLAY means no
     * round exists, and Goto checks for it to decide whether to build a new round.
     */
    static final int GAME_NOPLAY = -1;
    static final int GAME_PLAYING = 0x00;
    static final int GAME_PAUSE = 0x01;
    static final int GAME_OVERINGBREAK = 0x02;
    static final int GAME_OVERINGBOMB = 0x03;
    static final int GAME_OVERBREAK = 0x04;
    static final int GAME_OVERBOMB = 0x05;
    static final int GAME_EXIT = 0x06;

    //Song
    static final int SD_BREAK_BIRD = 0;
    /**
     * Indices into snd. jbInit builds each Sound with its own index. The two SD_BACK slots are
     * driven through startBGMusic and stopBGMusic, and the rest go through playSound and
     * stopSound.
     */
    static final int SD_DISP_BOMB = 1;
    static final int SD_BREAK_BOMB = 2;
    static final int SD_CUT_BIRD = 3;
    static final int SD_UPGRADE_SCORE = 4;
    static final int SD_GAME_OVER = 5;
    static final int SD_GAME_COMBO3 = 6;
    static final int SD_BACK_APP = 7;
    static final int SD_BACK_PLAY = 8;


    /**
     * The app opens on the splash screen, so the constructor's call to loadImageResource loads the
     * splash images.
     */
    private int current_screen = gm_splash;
    /**
     * Goto sets this before it switches, so the L key on the help, score, about and option screens
     * returns to whichever screen opened them, including a paused round.
     */
    private int prev_screen;
    private int menuPressItem = 0;
    /**
     * Highlighted main menu row, 0 to 3, wrapping at both ends. paint places the marker at y = 47
     * + 37 * menu_item.
     */
    private int menu_item = 0;	//첫표시 놀이넘어가기선택
    /**
     * Option row, 0 to 2: music, the nOptionData[1] toggle, and sound effects.
     */
    private int option_item = 0;
    /**
     * Pause row, 0 to 2: resume, options, quit. pauseGame resets it to 0 so resume is highlighted
     * first.
     */
    private int pause_item = 0;
    /**
     * Starts as GAME_NOPLAY so the first Goto(gm_play) builds a round. The quit confirmation sets
     * it back to GAME_NOPLAY.
     */
    private int nPlayState = GAME_NOPLAY;

    /**
     * Loaded once in jbInit. freeImageMem never clears it, so it is drawn behind every screen.
     */
    Image im_background;
    /**
     * Each array is filled only while its screen is current, and freeImageMem nulls them all.
     * paint must only touch the array that belongs to current_screen.
     */
    Image[] im_splash;
    Image[] im_sound;
    Image[] im_menu;
    Image[] im_option;
    Image[] im_confirm;
    Image[] im_help;
    Image[] im_about;
    Image[] im_play;
    Image[] im_pause;
    Image[] im_result;
    Image[] im_score;
    /**
     * Flipped by Tick every 500 ms to blink the splash prompt.
     */
    boolean bShowKeyImage = false;
    /**
     * Goto cancels this timer and sets it to null the first time the splash is left.
     */
    Timer logoTimer;
    private PressKeyWatch m_runWatchTask;
    /**
     * One slot per SD_ index. freeSoundMem closes every player and sets the array itself to null.
     */
    Sound[] snd = new Sound[9];
    /**
     * Marks which button the marker sits on in the quit confirmation. It is set to false each time
     * that dialog opens, so the marker starts on the second button.
     */
    private boolean m_bConfSelYes = false;
    private boolean m_bKnifeMove = false;
    /**
     * The choice made on the first sound screen. Pressing SELECT there copies it into both
     * m_bEnableMusic and m_bEnableSound.
     */
    private boolean m_bEnableSoundAll = true;
    boolean m_bEnableMusic = true;
    boolean m_bEnableSound = true;


    /**
     * Step counter for the break-ending shake. It drops by one per 50 ms pass, so from 20 it
     * reaches -1 after 21 passes, about a second. Its parity picks the shake offset.
     */
    private int m_iBreaking = 20;
    /**
     * Holds the cursor position and the four direction flags. Goto creates it when a round starts
     * and the quit confirmation sets it to null, which is why keyReleased checks it for null.
     */
    GameEngine gameEngine;
    /**
     * Trail segments left by cursor moves. Each one is dropped once its life delay runs below
     * zero.
     */
    private Vector cutLines;
    /**
     * Cuts that are still grouping toward a combo, oldest first.
     */
    private Vector cutBirds;
    /**
     * Birds and bombs currently in flight.
     */
    private Vector birdObject;
    private Vector comboLabels;
    /**
     * Birds that broke this round. A fifth one ends the round, and the life icons count them.
     */
    private Vector breakBirds;
    /**
     * Upper bound for the random spawn countdown iRunCount. It shrinks after every spawn, so birds
     * come more often as a round goes on.
     */
    private int nRunCount = 100;
    private int iRunCount = nRunCount;
    /**
     * Zoom factor for the explosion image. It grows by 0.5 per pass during the bomb ending.
     */
    private float fFireSize = 1.0f;
    /*scores*/
    private int m_nSuccessNumber;
    /*end*/
    Thread runThread;
    /**
     * Keeps the round loop running. The quit confirmation clears it and Goto sets it again.
     */
    boolean bRunThread = false;
    /**
     * Set once in jbInit. While it is false, paint draws only the background.
     */
    boolean bPlay = false;
    /**
     * Pass counter for the round. CutBird records it as the cut time, and the combo check measures
     * age in these 50 ms ticks.
     */
    int iCount = 0;


    /**
     * Any exception from building sounds, the timer or the images is printed and swallowed, so the
     * canvas may come up with missing resources.
     */
    public CuttheBirdCanvas() {
        try {
            jbInit();
            loadImageResource();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void jbInit()
            throws Exception {
        // The screen coordinates are all written for a 176 by 220 area, drawn with no title or
        // command bar.
        setFullScreenMode(true);
        bPlay = true;
        try {
            im_background = Image.createImage("/Res/pic/background.png");
        } catch (IOException ie) {
            System.out.println(ie.getMessage());
        }
        // Each Sound gets 1000 and its own slot index. The same index is passed again when the
        // slot is started.
        for (int i = 0; i < 9; i++) snd[i] = new Sound(1000, i);
        logoTimer = new Timer();
        m_runWatchTask = new PressKeyWatch(this);
        // The first run comes with no delay and then repeats every 500 ms on the timer thread.
        // Each run calls Tick, which repaints.
        logoTimer.scheduleAtFixedRate(m_runWatchTask, 0, 500);

        repaint();
    }

    //move cursor, called on every game loop step
    void moveCursor() {
        // Each direction flag that is still held moves the point 13 px per pass. The point is then
        // clamped to x 7..169 and y 7..213. For example, x = 10 moving left gives -3, which is
        // clamped to 7, and a segment from 10 to 7 is recorded.
        int nXStart = gameEngine.m_nCursorXPos, nYStart = gameEngine.m_nCursorYPos;
        if (gameEngine.m_bCursorToTop)
            gameEngine.m_nCursorYPos -= 13;
        if (gameEngine.m_bCursorToBottom)
            gameEngine.m_nCursorYPos += 13;
        if (gameEngine.m_bCursorToLeft)
            gameEngine.m_nCursorXPos -= 13;
        if (gameEngine.m_bCursorToRight)
            gameEngine.m_nCursorXPos += 13;

        if (gameEngine.m_nCursorXPos < 7)
            gameEngine.m_nCursorXPos = 7;
        if (gameEngine.m_nCursorXPos > 176 - 7)
            gameEngine.m_nCursorXPos = 176 - 7;
        if (gameEngine.m_nCursorYPos < 7)
            gameEngine.m_nCursorYPos = 7;
        if (gameEngine.m_nCursorYPos > 220 - 7)
            gameEngine.m_nCursorYPos = 220 - 7;

        //leave the knife trail where the cursor moved
        if (gameEngine.m_nCursorXPos != nXStart || gameEngine.m_nCursorYPos != nYStart)
            cutLines.addElement(new KnifeLine(nXStart, nYStart, gameEngine.m_nCursorXPos, gameEngine.m_nCursorYPos));
    }

    //New Bird Action set
    void newBird() {
        // Every spawn first asks the VM to collect garbage and then builds a Bird, whose
        // constructor decides whether it is a bomb.
        System.gc();
        Bird bird = new Bird();
        if (bird.m_bBomb) //New bomb: start the alarm sound unless another bomb is already on screen.
        {
            boolean bOtherBomb = false;
            for (int i = 0; i < birdObject.size(); i++) {
                Bird b = (Bird) birdObject.elementAt(i);
                // A bomb counts as already on screen only while it is not broken. A cut bomb has
                // already ended the round and cleared the list.
                if (b.m_bBomb && b.m_bBreak == false) {
                    bOtherBomb = true; //more other bomb
                    break;
                }
            }
            if (!bOtherBomb) {
                // The bomb sound is started with loop argument 1, where the one-shot effects pass
                // 0.
                playSound(SD_DISP_BOMB, 1);
            }
        }

        birdObject.addElement(bird);
    }

    /**
     * The bomb sound is stopped here. Resuming from the pause menu starts it again if an unbroken
     * bomb is still in flight.
     */
    void pauseGame() {
        stopSound(SD_DISP_BOMB);
        nPlayState = GAME_PAUSE;
        pause_item = 0;
        repaint();
    }

    /*game retry*/
    void retryGame() {
        // Resets a finished round in place. gameEngine, the Vectors and the running thread are
        // kept, and the cursor is centered at (88, 110). The first spawn countdown is drawn from 0
        // to 99.
        gameEngine.m_nCursorXPos = 176 / 2;
        gameEngine.m_nCursorYPos = 220 / 2;
        stopSound(SD_GAME_OVER);
        breakBirds.removeAllElements();
        comboLabels.removeAllElements();
        cutLines.removeAllElements();
        cutBirds.removeAllElements();
        birdObject.removeAllElements();

        // Clearing the direction flags stops a key that was still held at game over from moving
        // the cursor in the new round.
        gameEngine.m_bCursorToBottom = gameEngine.m_bCursorToTop = gameEngine.m_bCursorToLeft = gameEngine.m_bCursorToRight = false;
        m_nSuccessNumber = 0;
        m_iBreaking = 20;
        nPlayState = GAME_PLAYING;

        nRunCount = 100;
        fFireSize = 1.0f;
        Random rnd = new Random();
        iRunCount = Math.abs(rnd.nextInt()) % nRunCount;
        startBGMusic(SD_BACK_PLAY);
    }

    /**
     * Game loop thread.
     * Updates the play, game over effect states and repaints.
     */
    public void run() {
        // Restarts the pass counter and draws the first spawn countdown from 0 to nRunCount - 1
        // before the first pass.
        iCount = 0;

        Random rnd = new Random();
        iRunCount = Math.abs(rnd.nextInt()) % nRunCount;
        while (bPlay && bRunThread) {
            try {
                // Passes run every 50 ms while a round is live or its end animation is playing.
                // The loop slows to one second while paused, in the quit dialog, on the game-over
                // screen, or on any other screen.
                if (current_screen == gm_play
                        && nPlayState != GAME_PAUSE && nPlayState != GAME_EXIT && nPlayState != GAME_OVERBOMB && nPlayState != GAME_OVERBREAK)
                    Thread.sleep(50);
                else
                    Thread.sleep(1000);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
            //the game was quit while this loop slept
            if (runThread != Thread.currentThread()) break;

            System.gc();
            if (current_screen == gm_play) {
                // The end animations skip all bird and cursor updates. Each pass only advances the
                // effect, repaints, and loops.
                if (nPlayState == GAME_OVERINGBOMB || nPlayState == GAME_OVERINGBREAK) {
                    if (nPlayState == GAME_OVERINGBOMB) {
                        // The explosion sound plays only on the first pass, while the zoom is
                        // still exactly 1.0. retryGame resets the zoom.
                        if (fFireSize == 1.0f) playSound(SD_BREAK_BOMB, 0);
                        fFireSize += .5f;
                        // From 1.0 in steps of 0.5, the zoom exceeds 5.5 after ten passes, about
                        // half a second at 50 ms.
                        if (fFireSize > 5.5f) {
                            nPlayState = GAME_OVERBOMB;
                            // The best score in nOptionData[3] changes only when this round beat
                            // it.
                            if (m_nSuccessNumber > CuttheBird.instance.nOptionData[3])
                                CuttheBird.instance.nOptionData[3] = m_nSuccessNumber;
                            playSound(SD_GAME_OVER, 0);
                        }
                    } else {
                        m_iBreaking--;
                        if (m_iBreaking < 0) {
                            m_iBreaking = 0;
                            nPlayState = GAME_OVERBREAK;
                            if (m_nSuccessNumber > CuttheBird.instance.nOptionData[3])
                                CuttheBird.instance.nOptionData[3] = m_nSuccessNumber;
                            playSound(SD_GAME_OVER, 0);
                        }
                    }
                    repaint();
                    // The effect frame was already repainted, so the repaint at the bottom of the
                    // loop is skipped.
                    continue;
                }

                if (nPlayState == GAME_PLAYING) {
                    iCount++;
                    if (iCount > Integer.MAX_VALUE) iCount = Integer.MIN_VALUE;
                    moveCursor();
                    // When the countdown runs out, a new countdown is drawn below the current
                    // bound, the bound shrinks, and one bird or bomb is spawned.
                    iRunCount--;
                    if (iRunCount < 0) {
                        iRunCount = Math.abs(rnd.nextInt()) % nRunCount;

                        // The bound drops by 3 down to the 50s, by 2 below 60, and by 1 below 40.
                        // Once it reaches 14 it is pushed back to 15, so it ends up alternating
                        // between 15 and 14.
                        if (nRunCount < 15) {
                            nRunCount = 15;
                        } else if (nRunCount < 40) {
                            nRunCount -= 1;
                        } else if (nRunCount < 60) {
                            nRunCount -= 2;
                        } else {
                            nRunCount -= 3;
                        }
                        newBird();
                    }

                    // Each removal is followed by i-- so that the element shifted into slot i is
                    // still checked.
                    for (int i = 0; i < cutLines.size(); i++) {
                        KnifeLine line = (KnifeLine) cutLines.elementAt(i);
                        line.m_nLifeDelay--;
                        if (line.m_nLifeDelay < 0) {
                            cutLines.removeElementAt(i);
                            i--;
                        }
                    }

                    //Bird move
                    for (int i = 0; i < birdObject.size(); i++) {
                        Bird bird = (Bird) birdObject.elementAt(i);

                        if (bird != null) {
                            // The bird moves before the hit test, so the test uses its new
                            // position.
                            bird.Move();

                            //Determine cut bird.
                            if (!bird.m_bCut) {
                                // Tests whether the cursor point lies inside the bird's zoomed
                                // bounding box, from (x, y) to (x + width * zoom, y + height *
                                // zoom). For example, a 20 px wide image at x = 40 with zoom 1.5
                                // covers x 40 to 70.
                                if (gameEngine.m_nCursorXPos >= bird.m_nXPos && gameEngine.m_nCursorXPos <= (bird.m_nXPos + bird.m_birdImage.getWidth() * bird.m_fZoom) && gameEngine.m_nCursorYPos >= bird.m_nYPos && gameEngine.m_nCursorYPos <= (bird.m_nYPos + bird.m_birdImage.getHeight() * bird.m_fZoom)) {
                                    //mosse hit bird
                                    bird.m_bCut = true;
                                    if (bird.m_bBomb) {
                                        // Touching a bomb starts the explosion ending. Trails,
                                        // labels and birds are cleared, but breakBirds is kept.
                                        // The break leaves the loop, so the remaining birds are
                                        // not updated on this pass.
                                        nPlayState = GAME_OVERINGBOMB;
                                        stopSound(SD_DISP_BOMB);
                                        stopBGMusic(SD_BACK_PLAY);
                                        cutLines.removeAllElements();
                                        comboLabels.removeAllElements();
                                        birdObject.removeAllElements();

                                        //save last score
                                        CuttheBird.instance.nOptionData[4] = m_nSuccessNumber;
                                        break;
                                    } else {
                                        /*cut success score increase*/
                                        playSound(SD_CUT_BIRD, 0);
                                        // Each cut scores one point right away and is queued with
                                        // the current pass count for the combo check below. The
                                        // upgrade sound plays only on the step where the score
                                        // becomes exactly one more than the best score.
                                        m_nSuccessNumber++;
                                        CutBird cutBird = new CutBird(iCount, gameEngine.m_nCursorXPos, gameEngine.m_nCursorYPos);
                                        cutBirds.addElement(cutBird);
                                        if (m_nSuccessNumber - CuttheBird.instance.nOptionData[3] == 1)
                                            playSound(SD_UPGRADE_SCORE, 0);
                                    }
                                }
                            }//end if

                            if (bird.m_bBreak) {
                                // The Bird sets m_bBreak itself. Each broken bird is moved from
                                // birdObject into breakBirds, and the fifth one ends the round.
                                breakBirds.addElement(bird);
                                playSound(SD_BREAK_BIRD, 0);
                                if (breakBirds.size() >= 5) {
                                    stopSound(SD_DISP_BOMB);
                                    // Shows the last frame and blocks this thread for a second
                                    // before the shake ending starts.
                                    repaint();
                                    try {
                                        Thread.sleep(1000);
                                    } catch (Exception e) {
                                        System.out.println(e.getMessage());
                                    }
                                    stopBGMusic(SD_BACK_PLAY);
                                    nPlayState = GAME_OVERINGBREAK;
                                    cutLines.removeAllElements();
                                    comboLabels.removeAllElements();
                                    //save last score
                                    CuttheBird.instance.nOptionData[4] = m_nSuccessNumber;
                                    break;
                                } else {
                                    birdObject.removeElement(bird);
                                    i--;
                                }
                            } else if (bird.m_nXPos + bird.m_birdImage.getWidth() * bird.m_fZoom < 0 || bird.m_nXPos > 176
                                    || bird.m_nYPos > 220 || bird.m_bBreak || bird.m_nCutImageDelay < 0) {
                                // When a bomb leaves the screen, the alarm stops only if no other
                                // unbroken bomb remains. The bomb being removed is excluded from
                                // that check.
                                if (bird.m_bBomb) {
                                    boolean bBomb = false;
                                    for (int k = 0; k < birdObject.size(); k++) {
                                        Bird b = (Bird) birdObject.elementAt(k);
                                        if (b != bird && b.m_bBomb && !b.m_bBreak) {
                                            bBomb = true;
                                            break;
                                        }
                                    }
                                    if (!bBomb) stopSound(SD_DISP_BOMB);
                                }
                                birdObject.removeElement(bird);
                                i--;
                            }
                        }
                    }//end for

                    //--------------------------------------------------
                    //Cut bird list and notify combo, add combo labels.
                    //--------------------------------------------------
                    boolean bRecent = false;
                    // The group of cuts stays open while its oldest cut is less than 13 passes
                    // old, about 650 ms.
                    if (cutBirds.size() > 0) {
                        CutBird cb = (CutBird) cutBirds.firstElement();
                        if (Math.abs(iCount - cb.m_nCutTime) < 13) {
                            bRecent = true;
                        }
                    }
                    // When the group closes with three or more cuts, its size is added again as a
                    // bonus and a label is placed at the last cut. Four quick cuts score 4 + 4 =
                    // 8. Groups of one or two are simply discarded.
                    if (!bRecent) {
                        int count = cutBirds.size();
                        if (count >= 3) {
                            CutBird cb = (CutBird) cutBirds.lastElement();
                            ComboLabel label = new ComboLabel(cb.m_cutXPos, cb.m_cutYPos, count);
                            comboLabels.addElement(label);
                            m_nSuccessNumber += count;
                            playSound(SD_GAME_COMBO3, 0);
                        }
                        cutBirds.removeAllElements();
                    }
                    //Delete all combo labels as disp time is expired.
                    for (int i = 0; i < comboLabels.size(); i++) {
                        ComboLabel label = (ComboLabel) comboLabels.elementAt(i);
                        label.decreaseTime();
                        if (label.m_nDisTime == 0) {
                            comboLabels.removeElement(label);
                            i--;
                        }
                    }
                }
            } //(current_screen == gm_play) end if
            else continue;
            repaint();
        }
        // The thread waits another second after leaving the loop, then yields and ends.
        try {
            Thread.sleep(1000);
            Thread.yield();
        } catch (Exception e) {
        }
    }

    /*
    *Loading Screen image
    */
    public void loadImageResource() {
        // The arrays for every screen are nulled first, so only the images for current_screen stay
        // in memory. An IOException stops loading at the first image that fails, so the later
        // slots of that array stay null. Screen ids without a case load nothing.
        freeImageMem();
        try {
            switch (current_screen) {
                case gm_splash:
                    im_splash = new Image[4];
                    im_splash[0] = Image.createImage("/Res/pic/Farm.png");
                    im_splash[1] = Image.createImage("/Res/pic/logo.png");
                    im_splash[2] = Image.createImage("/Res/pic/anykey.png");
                    im_splash[3] = Image.createImage("/Res/pic/copyright.png");
                    break;

                case gm_sound:
                    im_sound = new Image[4];
                    im_sound[0] = Image.createImage("/Res/pic/confirmBack.png");	//Sound
                    im_sound[1] = Image.createImage("/Res/pic/confirmLabel.png");
                    im_sound[2] = Image.createImage("/Res/pic/buttons.png");
                    im_sound[3] = Image.createImage("/Res/pic/mark.png");
                    break;

                case gm_menu:
                    im_menu = new Image[5];
                    im_menu[0] = Image.createImage("/Res/pic/option_Back.png");
                    im_menu[1] = Image.createImage("/Res/pic/menu_items.png");
                    im_menu[2] = Image.createImage("/Res/pic/mark.png");
                    im_menu[3] = Image.createImage("/Res/pic/close.png");
                    im_menu[4] = Image.createImage("/Res/pic/help.png");
                    break;

                case gm_play:
                    im_play = new Image[16];
                    im_play[0] = Image.createImage("/Res/pic/cursor.png");
                    im_play[1] = Image.createImage("/Res/pic/pause.png");
                    im_play[2] = Image.createImage("/Res/pic/scoreLabel.png");
                    im_play[3] = Image.createImage("/Res/pic/number.png");
                    im_play[4] = Image.createImage("/Res/pic/succ.png");
                    im_play[5] = Image.createImage("/Res/pic/miss.png");
                    im_play[6] = Image.createImage("/Res/pic/option_Back.png");
                    im_play[7] = Image.createImage("/Res/pic/pause_items.png");
                    im_play[8] = Image.createImage("/Res/pic/gameover.png");
                    im_play[9] = Image.createImage("/Res/pic/retry.png");
                    im_play[10] = Image.createImage("/Res/pic/mark.png");
                    im_play[11] = Image.createImage("/Res/pic/confirmBack.png");
                    im_play[12] = Image.createImage("/Res/pic/buttons.png");
                    im_play[13] = Image.createImage("/Res/pic/Gameover_back.png");
                    im_play[14] = Image.createImage("/Res/pic/confirmLabel.png");
                    im_play[15] = Image.createImage("/Res/pic/fire.png");
                    break;

                case gm_score:
                    im_score = new Image[5];
                    im_score[0] = Image.createImage("/Res/pic/retry.png");
                    im_score[1] = Image.createImage("/Res/pic/option_Back.png");
                    im_score[2] = Image.createImage("/Res/pic/score.png");
                    im_score[3] = Image.createImage("/Res/pic/scoreLabel.png");
                    im_score[4] = Image.createImage("/Res/pic/number.png");

                    break;

                case gm_about:
                    im_about = new Image[5];
                    im_about[0] = Image.createImage("/Res/pic/option_Back.png");
                    im_about[1] = Image.createImage("/Res/pic/about_item.png");
                    im_about[2] = Image.createImage("/Res/pic/text bg.png");
                    im_about[3] = Image.createImage("/Res/pic/retry.png");
                    im_about[4] = Image.createImage("/Res/pic/about_text.png");
                    break;

                case gm_option:
                    im_option = new Image[6];
                    im_option[0] = Image.createImage("/Res/pic/option_Back.png");
                    im_option[1] = Image.createImage("/Res/pic/option_items.png");
                    im_option[2] = Image.createImage("/Res/pic/option.png");
                    im_option[3] = Image.createImage("/Res/pic/onoff.png");
                    im_option[4] = Image.createImage("/Res/pic/retry.png");
                    im_option[5] = Image.createImage("/Res/pic/mark.png");
                    break;

                case gm_help:
                    im_help = new Image[4];
                    im_help[0] = Image.createImage("/Res/pic/option_Back.png");
                    im_help[1] = Image.createImage("/Res/pic/help_item.png");
                    im_help[2] = Image.createImage("/Res/pic/retry.png");
                    im_help[3] = Image.createImage("/Res/pic/helpContents.png");
                    break;
            }

        } catch (IOException ie) {
            System.out.println(ie.getMessage());
        }
    }

    private void drawScore(Graphics g) {
        // The labels are right-aligned to x = 88 and the numbers left-aligned from x = 88, so each
        // pair meets at that column. The score is on row y = 5 and the best score on row y = 25.
        g.setColor(0xffffff);
        g.drawString("Очки: ", 88, 5, g.TOP | g.RIGHT);
        g.drawString("Лучшие: ", 88, 25, g.TOP | g.RIGHT);
        g.drawString(Integer.toString(m_nSuccessNumber), 88, 5, g.TOP | g.LEFT);
        if (CuttheBird.instance.nOptionData != null)
            g.drawString(Integer.toString(CuttheBird.instance.nOptionData[3]), 88, 25, g.TOP | g.LEFT);
    }

    //----------------------------------------------------------------------------------------------------
    //process playing screen
    //----------------------------------------------------------------------------------------------------
    protected void drawPlayScreen(Graphics g) {
        // During the two end animations only the effect is drawn and the method returns. Otherwise
        // the birds are drawn, unless the game-over screen is up, and then the overlay for
        // nPlayState is drawn on top.
        int k, l;
        if (nPlayState == GAME_OVERINGBREAK || nPlayState == GAME_OVERINGBOMB) {
            if (nPlayState == GAME_OVERINGBOMB) {
                //--------------------------
                //Press bomb effect
                //--------------------------
                Image fire = Resizer.zoomImage(im_play[15], fFireSize);
                // The zoomed fire image is centered by halving the leftover space with a shift.
                // For example, a 100 px wide image gives x = 38.
                g.drawImage(fire, (176 - fire.getWidth()) >> 1, (220 - fire.getHeight()) >> 1, g.TOP | g.LEFT);
            } else {
                //--------------------------
                //Break bird effect
                //--------------------------
                int yb = 0;
                // The offset alternates between -10 and +10 with each pass, so the image x flips
                // between 0 and -20.
                if (m_iBreaking % 2 == 0) yb -= 10;
                else yb += 10;
                g.drawImage(im_play[13], -10 - yb, 0, g.TOP | g.LEFT);
            }
            return;
        } else {
            int i;
            if (nPlayState != GAME_OVERBREAK && nPlayState != GAME_OVERBOMB) {
                //Chang bird draw
                for (i = 0; i < birdObject.size(); i++) {
                    Bird bird = (Bird) birdObject.elementAt(i);
                    if (!bird.m_bBreak) {
                        try {
                            // An uncut bomb is zoomed and then rotated around the center of its
                            // unzoomed size. Other uncut birds are only zoomed, and cut ones are
                            // drawn with their cut image. A NullPointerException skips that bird
                            // for this frame only.
                            if (bird.m_bBomb && !bird.m_bCut) {
                                Image by = Resizer.zoomImage(bird.m_birdImage, bird.m_fZoom);
                                Image br = Resizer.rotateImage(by, bird.m_fSinVal, bird.m_fCosVal, bird.m_birdImage.getWidth() / 2, bird.m_birdImage.getHeight() / 2);

                                g.drawImage(br, bird.m_nXPos, bird.m_nYPos, g.TOP | g.LEFT);
                            } else {
                                if (!bird.m_bCut) {
                                    Image by = Resizer.zoomImage(bird.m_birdImage, bird.m_fZoom);
                                    g.drawImage(by, bird.m_nXPos, bird.m_nYPos, g.TOP | g.LEFT);
                                }
                                else {
                                    Image by = Resizer.zoomImage(bird.m_cutImage, bird.m_fZoom);
                                    g.drawImage(by, bird.m_nXPos, bird.m_nYPos, g.TOP | g.LEFT);
                                }
                            }
                        } catch (NullPointerException e) {
                        }
                    }
                }

                // Broken birds are drawn unscaled where they broke, behind the overlays that
                // follow.
                for (i = 0; i < breakBirds.size(); i++) {
                    Bird bird = (Bird) breakBirds.elementAt(i);
                    g.drawImage(bird.m_breakImage, bird.m_nXPos, bird.m_nYPos, g.TOP | g.LEFT);
                }
            }

            if (nPlayState == GAME_PAUSE) {
                //--------------------------
                //Process pause menu
                //--------------------------
                g.drawImage(im_play[6], 16, 46, g.TOP | g.LEFT);
                g.drawImage(im_play[6], 16, 97, g.TOP | g.LEFT);
                g.drawImage(im_play[6], 16, 148, g.TOP | g.LEFT);
                g.drawRegion(im_play[7], 0, 0, 101, 23, 0, 43, 53, g.TOP | g.LEFT);
                g.drawRegion(im_play[7], 0, 23, 101, 23, 0, 43, 105, g.TOP | g.LEFT);
                g.drawRegion(im_play[7], 0, 46, 101, 23, 0, 43, 157, g.TOP | g.LEFT);
                g.drawImage(im_play[10], 25, 53 + pause_item * 53, g.TOP | g.LEFT);

                drawScore(g);
            } else if (nPlayState == GAME_OVERBREAK || nPlayState == GAME_OVERBOMB) {
                //---------------------------------------------
                //Game Over
                //---------------------------------------------
                g.drawImage(im_play[13], 0, 0, g.TOP | g.LEFT);
                g.drawImage(im_play[9], 0, 200, g.TOP | g.LEFT);
                g.drawImage(im_play[8], 0, 50, g.TOP | g.LEFT);
                g.drawRegion(im_play[2], 0, 0, 84, 27, 0, 10, 116, g.TOP | g.LEFT);
                // Splits the score into hundreds, tens and units, each drawn from an 18 px wide
                // cell in the digit strip. For example, 347 uses source x offsets 54, 72 and 126.
                k = m_nSuccessNumber / 100;
                g.drawRegion(im_play[3], k * 18, 0, 18, 27, 0, 110, 115, g.TOP | g.LEFT);
                l = m_nSuccessNumber % 100;
                k = l / 10;
                g.drawRegion(im_play[3], k * 18, 0, 18, 27, 0, 130, 115, g.TOP | g.LEFT);
                k = l % 10;
                g.drawRegion(im_play[3], k * 18, 0, 18, 27, 0, 150, 115, g.TOP | g.LEFT);
            } else if (nPlayState == GAME_EXIT) {
                //---------------------------------------------
                //process Exit
                //---------------------------------------------
                g.drawImage(im_play[11], 23, 50, g.TOP | g.LEFT);
                g.drawRegion(im_play[14], 0, 16, 107, 16, 0, 38, 70, g.TOP | g.LEFT);
                g.drawRegion(im_play[12], 0, 0, 31, 15, 0, 53, 105, g.TOP | g.LEFT);
                g.drawRegion(im_play[12], 0, 15, 31, 15, 0, 113, 105, g.TOP | g.LEFT);
                if (m_bConfSelYes)
                    g.drawImage(im_play[10], 35, 105, g.TOP | g.LEFT);
                else
                    g.drawImage(im_play[10], 100, 105, g.LEFT | g.TOP);
            } else if (nPlayState == GAME_PLAYING) {
                //-----------------------------------------
                //Game playing process
                //-----------------------------------------
                //Knifelines Draw
                for (i = 0; i < cutLines.size(); i++) {
                    KnifeLine kf = (KnifeLine) cutLines.elementAt(i);
                    g.drawLine(kf.m_nXStartPos, kf.m_nYStartPos, kf.m_nXEndPos, kf.m_nYEndPos);
                    g.drawLine(kf.m_nXStartPos + 1, kf.m_nYStartPos, kf.m_nXEndPos, kf.m_nYEndPos);
                    g.drawLine(kf.m_nXStartPos, kf.m_nYStartPos, kf.m_nXEndPos, kf.m_nYEndPos + 1);
                }

                drawScore(g);
                g.drawImage(im_play[1], 0, 200, g.TOP | g.LEFT);

                // Five life icons are drawn right to left from x = 156 in 20 px steps, and the
                // last breakBirds.size() of them switch to the miss image. With two broken birds,
                // x = 156, 136 and 116 show success and 96 and 76 show miss.
                for (i = 0; i < 5; i++) {
                    if (i < 5 - breakBirds.size())
                        g.drawImage(im_play[4], 156 - 20 * i, 200, g.TOP | g.LEFT);
                    else
                        g.drawImage(im_play[5], 156 - 20 * i, 200, g.TOP | g.LEFT);
                }

                /**
                 * render combo
                 */
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                for (i = 0; i < comboLabels.size(); i++) {
                    ComboLabel label = (ComboLabel) comboLabels.elementAt(i);
                    g.drawString("Комбо +" + Integer.toString(label.m_nComboSize), label.m_nXPos, label.m_nYPos, g.TOP | g.LEFT);
                }

                //cursor
                g.drawImage(im_play[0], gameEngine.m_nCursorXPos - 6, gameEngine.m_nCursorYPos - 6, g.TOP | g.LEFT);
            }
        }
    }

    /**
     * The screen is cleared to black, clipped to 176 by 220 and covered with the background before
     * the screen for current_screen is drawn.
     */
    protected void paint(Graphics g) {
        int i;
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        g.clipRect(0, 0, 176, 220);
        g.drawImage(im_background, 0, 0, g.TOP | g.LEFT);

        if (!bPlay) return;
        switch (current_screen) {
            case gm_splash:
                g.drawImage(im_splash[0], 0, 160, g.TOP | g.LEFT);
                g.drawImage(im_splash[1], 11, 19, g.TOP | g.LEFT);
                if (bShowKeyImage)
                    g.drawImage(im_splash[2], 32, 183, g.TOP | g.LEFT);
                i = im_splash[3].getWidth();
                g.drawImage(im_splash[3], (176 - i) / 2, 175, g.TOP | g.LEFT);
                break;

            case gm_sound:
                g.drawImage(im_sound[0], 23, 50, g.TOP | g.LEFT);
                g.drawRegion(im_sound[1], 0, 0, 107, 16, 0, 38, 70, g.TOP | g.LEFT);
                g.drawRegion(im_sound[2], 0, 0, 31, 15, 0, 53, 105, g.TOP | g.LEFT);
                g.drawRegion(im_sound[2], 0, 15, 31, 15, 0, 113, 105, g.TOP | g.LEFT);
                // The marker sits on the first button at x = 35 while the sound choice is on, and
                // at x = 100 while it is off.
                if (m_bEnableSoundAll)
                    g.drawImage(im_sound[3], 35, 105, g.TOP | g.LEFT);
                else
                    g.drawImage(im_sound[3], 100, 105, g.TOP | g.LEFT);
                break;

            case gm_menu:
                g.drawImage(im_menu[0], 16, 37, g.TOP | g.LEFT);
                g.drawImage(im_menu[0], 16, 74, g.TOP | g.LEFT);
                g.drawImage(im_menu[0], 16, 111, g.TOP | g.LEFT);
                g.drawImage(im_menu[0], 16, 148, g.TOP | g.LEFT);
                g.drawRegion(im_menu[1], 0, 0, 106, 22, 0, 43, 45, g.TOP | g.LEFT);
                g.drawRegion(im_menu[1], 0, 22, 106, 22, 0, 43, 82, g.TOP | g.LEFT);
                g.drawRegion(im_menu[1], 0, 44, 106, 22, 0, 43, 119, g.TOP | g.LEFT);
                g.drawRegion(im_menu[1], 0, 66, 106, 22, 0, 43, 156, g.TOP | g.LEFT);
                // The menu marker steps 37 px per row, matching the four panels drawn at y = 37,
                // 74, 111 and 148.
                g.drawImage(im_menu[2], 27, 47 + menu_item * 37, g.TOP | g.LEFT);
                g.drawImage(im_menu[3], 0, 200, g.TOP | g.LEFT);
                g.drawImage(im_menu[4], 156, 200, g.TOP | g.LEFT);
                break;

            case gm_play:
                drawPlayScreen(g);
                break;

            case gm_score:
                g.drawImage(im_score[1], 16, 0, g.TOP | g.LEFT);
                g.drawImage(im_score[0], 0, 200, g.TOP | g.LEFT);
                g.drawImage(im_score[2], 44, 8, g.TOP | g.LEFT);
                g.drawRegion(im_score[3], 0, 0, 84, 27, 0, 47, 55, g.TOP | g.LEFT);
                g.drawRegion(im_score[3], 0, 27, 84, 27, 0, 47, 130, g.TOP | g.LEFT);
                //draw score
                i = CuttheBird.instance.nOptionData[4] / 100;
                int dis = 0;
                if (i == 0) dis = 10;
                if (i != 0) g.drawRegion(im_score[4], 18 * i, 0, 18, 27, 0, 70 - dis, 90, g.TOP | g.LEFT);
                i = CuttheBird.instance.nOptionData[4] % 100;
                g.drawRegion(im_score[4], 18 * (i / 10), 0, 18, 27, 0, 90 - dis, 90, g.TOP | g.LEFT);
                i = i % 10;
                g.drawRegion(im_score[4], 18 * i, 0, 18, 27, 0, 110 - dis, 90, g.TOP | g.LEFT);

                //draw best score
                i = CuttheBird.instance.nOptionData[3] / 100;
                dis = 0;
                if (i == 0) dis = 10;
                if (i != 0) g.drawRegion(im_score[4], 18 * i, 0, 18, 27, 0, 70 - dis, 166, g.TOP | g.LEFT);
                i = CuttheBird.instance.nOptionData[3] % 100;
                g.drawRegion(im_score[4], 18 * (i / 10), 0, 18, 27, 0, 90 - dis, 166, g.TOP | g.LEFT);
                i = i % 10;
                g.drawRegion(im_score[4], 18 * i, 0, 18, 27, 0, 110 - dis, 166, g.TOP | g.LEFT);
                break;

            case gm_about:
                g.drawImage(im_about[0], 16, 0, g.TOP | g.LEFT);
                g.drawImage(im_about[2], 23, 37, g.TOP | g.LEFT);
                g.drawImage(im_about[1], 44, 8, g.TOP | g.LEFT);
                g.drawImage(im_about[3], 0, 200, g.TOP | g.LEFT);
                g.drawImage(im_about[4], 30, 120, g.TOP | g.LEFT);
                break;

            case gm_option:
                g.drawImage(im_option[0], 16, 0, g.TOP | g.LEFT);
                g.drawImage(im_option[2], 34, 8, g.TOP | g.LEFT);
                g.drawImage(im_option[4], 0, 200, g.TOP | g.LEFT);
                g.drawRegion(im_option[1], 0, 0, 139, 25, 0, 30, 46, g.TOP | g.LEFT);
                g.drawRegion(im_option[1], 0, 25, 139, 25, 0, 30, 97, g.TOP | g.LEFT);
                g.drawRegion(im_option[1], 0, 50, 139, 25, 0, 30, 148, g.TOP | g.LEFT);
                g.drawImage(im_option[5], 7, 50 + option_item * 51, g.TOP | g.LEFT);
                // Despite the array name, these values are the y positions of the on/off strips
                // for rows 0, 1 and 2, placed 51 px apart to match the option panels. The upper
                // strip is drawn while music is on, while nOptionData[1] is 0, and while sound is
                // on.
                int[] xPosArr = new int[3];
                xPosArr[0] = 74;
                xPosArr[1] = 74 + 51;
                xPosArr[2] = 74 + 51 * 2;
                for (i = 0; i < 3; i++) {
                    switch (i) {
                        case 0:
                            if (m_bEnableMusic)
                                g.drawRegion(im_option[3], 0, 0, 64, 22, 0, 60, xPosArr[i], g.TOP | g.LEFT);
                            else
                                g.drawRegion(im_option[3], 0, 22, 64, 22, 0, 60, xPosArr[i], g.TOP | g.LEFT);
                            break;

                        case 1:
                            if (CuttheBird.instance.nOptionData[i] == 0)
                                g.drawRegion(im_option[3], 0, 0, 64, 22, 0, 60, xPosArr[i], g.TOP | g.LEFT);
                            else
                                g.drawRegion(im_option[3], 0, 22, 64, 22, 0, 60, xPosArr[i], g.TOP | g.LEFT);
                            break;
                        case 2:
                            if (m_bEnableSound)
                                g.drawRegion(im_option[3], 0, 0, 64, 22, 0, 60, xPosArr[i], g.TOP | g.LEFT);
                            else
                                g.drawRegion(im_option[3], 0, 22, 64, 22, 0, 60, xPosArr[i], g.TOP | g.LEFT);
                            break;
                    }
                }//end for(option)
                xPosArr = null;
                break;
            case gm_help:
                g.drawImage(im_help[0], 16, 0, g.TOP | g.LEFT);
                g.drawImage(im_help[1], 20, 0, g.TOP | g.LEFT);
                g.drawImage(im_help[2], 0, 200, g.TOP | g.LEFT);
                g.drawImage(im_help[3], 40, 39, g.TOP | g.LEFT);
                break;

        } //end case
    } //end method


    void Goto(int state) {
        // Every switch records the screen being left, so the L key can return to it later.
        prev_screen = current_screen;
        current_screen = state;
        // The splash blink timer is cancelled the first time the splash is left. logoTimer is then
        // null, and the splash screen is never entered again.
        if (prev_screen == gm_splash) {
            logoTimer.cancel();
            logoTimer = null;
        }

        freeImageMem();
        loadImageResource();
        // A new round is built only when none exists. Coming back from options to a paused round
        // keeps that round and its birds. A thread is started only when runThread is null, which
        // is true on first entry and after a quit.
        if (current_screen == gm_play && nPlayState == GAME_NOPLAY) {
            nPlayState = GAME_PLAYING;
            gameEngine = new GameEngine();
            comboLabels = new Vector();
            cutLines = new Vector();
            cutBirds = new Vector();
            birdObject = new Vector();
            breakBirds = new Vector();
            bRunThread = true;
            /*scores*/
            m_nSuccessNumber = 0;
            /*end*/
            nRunCount = 100;
            if (runThread == null) {
                runThread = new Thread(this);
                runThread.setPriority(Thread.NORM_PRIORITY);
                runThread.start();
            }
            // The menu music stops before the play music starts, so only one background track
            // plays at a time.
            stopBGMusic(SD_BACK_APP);
            startBGMusic(SD_BACK_PLAY);
        }
        repaint();
    }


    /**
     * Releasing a direction key clears its flag, and moveCursor stops moving that way on the next
     * pass. Key releases before the first round are ignored because gameEngine is still null.
     */
    protected synchronized void keyReleased(int keyCode) {
        if (gameEngine != null) {
            switch (keyCode) {
                case KEY_UP:
                    gameEngine.m_bCursorToTop = false;
                    break;
                case KEY_DOWN:
                    gameEngine.m_bCursorToBottom = false;
                    break;
                case KEY_LEFT:
                    gameEngine.m_bCursorToLeft = false;
                    break;
                case KEY_RIGHT:
                    gameEngine.m_bCursorToRight = false;
                    break;
            }
        }
    }

    protected synchronized void keyPressed(int keyCode) {

        // Events are handled by screen and then by play sub-state. Every path except quitting the
        // app ends with a collection and a repaint.
        switch (current_screen) {
            case gm_splash:
                // Any key leaves the splash.
                Goto(gm_sound);
                break;

            case gm_sound:
                switch (keyCode) {
                    case KEY_SELECT:
                        // The choice is copied into both flags before startBGMusic, so choosing
                        // off also keeps the menu music silent.
                        if (m_bEnableSoundAll) {
                            m_bEnableSound = m_bEnableMusic = true;
                        } else {
                            m_bEnableSound = m_bEnableMusic = false;
                        }
                        startBGMusic(SD_BACK_APP);
                        Goto(gm_menu);
                        break;

                    case KEY_LEFT:
                    case KEY_RIGHT:
                        m_bEnableSoundAll = !m_bEnableSoundAll;
                        break;
                }
                break;

            case gm_menu:
                switch (keyCode) {
                    case KEY_UP:
                    case KEY_NUM2:
                        menu_item--;
                        if (menu_item < 0) menu_item = 3;
                        break;

                    case KEY_DOWN:
                    case KEY_NUM8:
                        menu_item++;
                        if (menu_item > 3) menu_item = 0;
                        break;

                    case KEY_SELECT:
                        switch (menu_item) {
                            case 0:
                                Goto(gm_play);
                                break;
                            case 1:
                                Goto(gm_option);
                                break;
                            case 2:
                                Goto(gm_score);
                                break;
                            case 3:
                                Goto(gm_about);
                                break;
                        }
                        break;

                    case KEY_L:
                        // Returning here skips the collection and repaint at the end of this
                        // method.
                        CuttheBird.quitApp();
                        return;
                        //no break;
                    case KEY_R:
                        Goto(gm_help);
                        break;
                }
                break;

            case gm_play:
                if (nPlayState == GAME_PLAYING) {
                    switch (keyCode) {
                        case KEY_LEFT:
                            // The direction flags stay set until keyReleased clears them, and
                            // moveCursor acts on them once per pass, so holding a key keeps the
                            // cursor moving.
                            gameEngine.m_bCursorToLeft = true;
                            break;
                        case KEY_RIGHT:
                            gameEngine.m_bCursorToRight = true;
                            break;
                        case KEY_UP:
                            gameEngine.m_bCursorToTop = true;
                            break;
                        case KEY_DOWN:
                            gameEngine.m_bCursorToBottom = true;
                            break;
                        case KEY_L:
                            pauseGame();
                            break;
                    }
                } else if (nPlayState == GAME_PAUSE) {
                    switch (keyCode) {
                        case KEY_UP:
                        case KEY_NUM2:
                            pause_item--;
                            if (pause_item < 0) pause_item = 2;
                            break;

                        case KEY_DOWN:
                        case KEY_NUM8:
                            pause_item++;
                            if (pause_item > 2) pause_item = 0;
                            break;

                        case KEY_SELECT:
                            //from over bgsound resetup
                            if (pause_item == 0) {
                                // pauseGame stopped the bomb sound, so it is restarted here if any
                                // unbroken bomb is still in flight.
                                boolean bOtherBomb = false;
                                for (int k = 0; k < birdObject.size(); k++) {
                                    Bird b = (Bird) birdObject.elementAt(k);
                                    if (b.m_bBomb && !b.m_bBreak) {
                                        bOtherBomb = true;
                                        break;
                                    }
                                }
                                if (bOtherBomb)
                                    playSound(SD_DISP_BOMB, 1);
                                nPlayState = GAME_PLAYING;
                            } else if (pause_item == 1) {
                                //option graphic
                                Goto(gm_option);

                            } else if (pause_item == 2) {
                                //ask to quit to menu
                                nPlayState = GAME_EXIT;
                                m_bConfSelYes = false;
                            }
                            break;
                    }
                } else if (nPlayState == GAME_EXIT) {
                    switch (keyCode) {
                        case KEY_LEFT:
                        case KEY_RIGHT:
                            m_bConfSelYes = !m_bConfSelYes;
                            break;

                        case KEY_SELECT:
                            if (m_bConfSelYes) {
                                // Going back to GAME_NOPLAY lets the next Goto(gm_play) build a
                                // fresh round. Clearing bRunThread and runThread makes the
                                // sleeping loop thread leave at its next check.
                                nPlayState = GAME_NOPLAY;
                                stopSound(SD_DISP_BOMB);
                                Goto(gm_menu);
                                bRunThread = false;
                                runThread = null;
                                gameEngine = null;
                                comboLabels.removeAllElements();
                                cutLines.removeAllElements();
                                cutBirds.removeAllElements();
                                breakBirds.removeAllElements();
                                birdObject.removeAllElements();
                                stopBGMusic(SD_BACK_PLAY);
                                //return to menu on
                                startBGMusic(SD_BACK_APP);
                                System.gc();
                            } else {
                                //reject from over bgsound resetup
                                nPlayState = GAME_PAUSE;
                            }
                            break;
                    }
                } else if (nPlayState == GAME_OVERBREAK || nPlayState == GAME_OVERBOMB) {
                    if (keyCode == KEY_L) {
                        // Only the L key acts on the game-over screen, and it restarts the round
                        // in place.
                        retryGame();
                    }
                }
                break;

            case gm_about:
            case gm_score:
            case gm_help:
                if (keyCode == KEY_L) {
                    // Returns to the screen that opened this one, so the score screen returns to
                    // the menu.
                    Goto(prev_screen);
                }
                break;

            case gm_option:
                switch (keyCode) {
                    case KEY_NUM2:
                    case KEY_UP:
                        option_item--;
                        if (option_item < 0) option_item = 2;
                        break;
                    case KEY_NUM8:
                    case KEY_DOWN:
                        option_item++;
                        if (option_item > 2) option_item = 0;
                        break;
                    case KEY_LEFT:
                    case KEY_NUM4:
                    case KEY_RIGHT:
                    case KEY_NUM6:
                        switch (option_item) {
                            case 0:
                                m_bEnableMusic = !m_bEnableMusic;
                                // The toggle acts on the menu music while no round exists and on
                                // the play music otherwise.
                                int id = nPlayState == GAME_NOPLAY ? SD_BACK_APP : SD_BACK_PLAY;
                                if (!m_bEnableMusic) {
                                    stopBGMusic(id);
                                } else {
                                    startBGMusic(id);
                                }
                                break;

                            case 1:
                                //reverse...
                                CuttheBird.instance.nOptionData[option_item] = ~CuttheBird.instance.nOptionData[option_item];
                                break;
                            case 2:
                                m_bEnableSound = !m_bEnableSound;
                                break;
                        }
                        break;
                    case KEY_L: //back
                        // When options were opened from the pause menu, this returns to the paused
                        // round, and Goto does not rebuild it.
                        Goto(prev_screen);
                        break;
                } //end key branch
                break;
        } //end State branch
        System.gc();
        repaint();
    }

    /**
     * Drops only the per-screen image arrays. The background image and the sounds are left alone.
     */
    public void freeImageMem() {
        im_splash = null;
        im_menu = null;
        im_option = null;
        im_help = null;
        im_confirm = null;
        im_pause = null;
        im_play = null;
        im_result = null;
        im_score = null;
        im_about = null;
        System.gc();
    }

    public void freeSoundMem() {
        try {
            // The music and sound flags are saved as 0 for on and -1 for off, the same encoding
            // the option screen uses for slot 1.
            if (m_bEnableMusic) CuttheBird.instance.nOptionData[0] = 0;
            else                CuttheBird.instance.nOptionData[0] = -1;
            if (m_bEnableSound) CuttheBird.instance.nOptionData[2] = 0;
            else                CuttheBird.instance.nOptionData[2] = -1;
            // Each player is stopped, deallocated and closed in turn. Failures while closing are
            // ignored so the remaining slots are still released.
            for (int i = 0; i < 9; i++) {
                if (snd[i] != null) {
                    snd[i].stopSound();
                    try {
                        snd[i].mPlayer.deallocate();
                        snd[i].mPlayer.close();
                    } catch (Exception ee) {
                    }
                    snd[i].mPlayer = null;
                    snd[i] = null;
                }
            }
            snd = null;
        } catch (Exception e) {
        }
    }

    void startBGMusic(int nIdx) {
        if (m_bEnableMusic) {
            // Stopping the slot first means a start always begins the track again from its start.
            // Background tracks pass loop argument 1 and false, where effects pass true.
            stopBGMusic(nIdx);
            snd[nIdx].startSound(nIdx, 1, false);
        }
    }

    void stopBGMusic(int nIdx) {
        if (snd[nIdx] != null) snd[nIdx].stopSound();
    }

    public void playSound(int nIdx, int nLoop) {
        // The vibration is attempted even when sound effects are off. Only nOptionData[1] decides
        // whether it happens.
        vibration(150);
        if (m_bEnableSound) {
            // Nothing plays while sound effects are off, but the vibration above still runs.
            snd[nIdx].startSound(nIdx, nLoop, true);
        }
    }

    void stopSound(int nIdx) {
        if (snd[nIdx] != null) snd[nIdx].stopSound();
    }

    /**
     * Runs on the timer thread every 500 ms while the splash is up. Each call flips the prompt
     * flag and repaints.
     */
    public void Tick() {
        if (bShowKeyImage)
            bShowKeyImage = false;
        else
            bShowKeyImage = true;
        repaint();
        System.gc();
    }

    public void vibration(int dur) {
        // Vibrates only while nOptionData[1] is 0. It uses the Display that belongs to the shared
        // MIDlet instance.
        if (CuttheBird.instance.nOptionData[1] != 0) return;
        Display.getDisplay(CuttheBird.instance).vibrate(dur);
    }

    //Watch timer for trigger
    static class PressKeyWatch extends TimerTask {
        /**
         * Holds the canvas so that each timer run can call its Tick method.
         */
        private final CuttheBirdCanvas canvas;
        PressKeyWatch(CuttheBirdCanvas canvas) {
            this.canvas = canvas;
        }
        public void run() {
            canvas.Tick();
        }
    }

}
