/*
 * Runs the CuttheBird MIDlet inside a headless MicroEmulator host and checks it by playing it. The
 * host starts once per class, and each test restarts the MIDlet. Key events go through the host's
 * display access, and tests wait either with settle, which queues a serial call behind them, or
 * with waitFor, which polls. State is read from the live canvas, directly or by reflection on its
 * declared fields. Bird helpers place still birds by hand, and toPlay stops the round from
 * spawning its own.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Plays the game as MicroEmulator runs it: keys to the canvas, results read from its state. */
public class CuttheBirdTest {
    /**
     * Negative codes are the emulator's arrow, select and soft keys; positive ones are MIDP digit
     * codes, where 49 is key 1 and 53 is key 5.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, KEY_L = -6, KEY_R = -7;

    @BeforeClass
    public static void startHost() {
        // The record store is kept in memory, so saved options last only as long as this JVM,
        // which is long enough for a restart to read them back.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "CuttheBird"});
    }

    /** Each test starts the MIDlet afresh, as the host does; the host closes the one before. */
    @Before
    public void restart() throws InterruptedException {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Waiting here means every test begins after the new MIDlet's start-up events have been
        // handled.
        settle();
    }

    static CuttheBirdCanvas game() {
        // The instance is read on each call because a restart replaces it, so a cached canvas
        // would point at the closed MIDlet.
        return CuttheBird.instance.displayable;
    }

    static int[] options() {
        return CuttheBird.instance.nOptionData;
    }

    static Field field(String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on CuttheBirdCanvas itself, and
        // setAccessible lets non-public ones be read and written.
        Field f = CuttheBirdCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String name) {
        try {
            return field(name).get(game());
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test as an assertion, so callers need no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    static int num(String name) {
        // Casting through Number accepts any numeric field type.
        return ((Number) get(name)).intValue();
    }

    static int screen() {
        return num("current_screen");
    }

    static void set(String name, Object value) throws Exception {
        // The value must match the field's type; an int field takes a boxed Integer.
        field(name).set(game(), value);
    }

    static DisplayAccess host() {
        return MIDletBridge.getMIDletAccess(CuttheBird.instance).getDisplayAccess();
    }

    /** Waits until the host has handled every event sent before. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events queued before it, so the latch counting down shows
        // that the queue has drained; the 5 second limit turns a hang into a failure.
        host().getDisplay().callSerially(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Presses and lets go of each key in turn, through the host's event queue. */
    static void key(int... codes) throws InterruptedException {
        DisplayAccess host = host();
        for (int code : codes) {
            host.keyPressed(code);
            host.keyReleased(code);
        }
        settle();
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // The condition is checked before each sleep, so one that already holds returns at once;
        // otherwise it is polled every 10 ms for up to 8 seconds.
        for (long end = System.currentTimeMillis() + 8000; !done.getAsBoolean(); Thread.sleep(10))
            assertTrue("timed out", System.currentTimeMillis() < end);
    }

    /** Draws the current screen, so that a missing or too small picture fails. */
    static void paint() {
        // The canvas draws into an off-screen 176 by 220 image, so painting needs no host screen.
        game().paint(Image.createImage(176, 220).getGraphics());
    }

    static int state(int nIdx) {
        Player p = game().snd[nIdx].mPlayer;
        // A null player counts as CLOSED, just as Sound drops its player after a failure.
        return p == null ? Player.CLOSED : p.getState();
    }

    /** Splash, yes to sound, the main menu. */
    static void toMenu() throws Exception {
        // Key 5 leaves the splash, and SELECT keeps the default answer to the sound question.
        key(53, SELECT);
        assertEquals(CuttheBirdCanvas.gm_menu, screen());
    }

    /** Into play with no birds of its own, so that a test places them. */
    static void toPlay() throws Exception {
        toMenu();
        // SELECT on the first menu item starts a round.
        key(SELECT);
        assertEquals(CuttheBirdCanvas.gm_play, screen());
        set("nRunCount", Integer.MAX_VALUE);
        set("iRunCount", Integer.MAX_VALUE);
    }

    /** The threads that run a game loop now. */
    static long loops() {
        // Each thread whose stack is inside CuttheBirdCanvas.run counts as one game loop still
        // going.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().equals("CuttheBirdCanvas") && f.getMethodName().equals("run"))).count();
    }

    static Vector birds() {
        // This is the game's own live list, so an added bird takes part from the loop's next step.
        return (Vector) get("birdObject");
    }

    /** A bird (or bomb) standing still at (x, y). */
    static Bird bird(boolean bBomb, int x, int y) {
        Bird b;
        // The constructor picks m_bBomb itself, so new birds are made until one is the wanted
        // kind.
        do {
            b = new Bird();
        } while (b.m_bBomb != bBomb);
        b.m_nXPos = x;
        b.m_nYPos = y;
        // Zero speed and zero zoom change keep the bird fixed in place and size.
        b.m_nXDelta = b.m_nYDelta = 0;
        b.m_fZoom = 1.0f;
        b.m_incfZoom = 0;
        return b;
    }

    /** A bird grown to its full size, away from the cursor: it breaks on the next step. */
    static Bird breakingBird() {
        Bird b = bird(false, 20, 150);
        b.m_fZoom = 1.5f;
        b.m_nTimes = -1;
        return b;
    }

    static void cutAtCursor(int n) throws Exception {
        GameEngine e = game().gameEngine;
        for (int i = 0; i < n; i++)
            birds().addElement(bird(false, e.m_nCursorXPos - 10, e.m_nCursorYPos - 10));
    }

    @Test
    public void splashBlinksItsKeyPictureAndAnyKeyAsksForSound() throws Exception {
        assertSame(game(), Display.getDisplay(CuttheBird.instance).getCurrent());
        assertEquals(CuttheBirdCanvas.gm_splash, screen());
        boolean shown = game().bShowKeyImage;
        // The key picture's flag flips without any key being pressed, which shows the loop makes
        // it blink.
        waitFor(() -> game().bShowKeyImage != shown);
        paint();
        key(49);
        assertEquals(CuttheBirdCanvas.gm_sound, screen());
        paint();

        CuttheBirdCanvas canvas = game(); // the host pauses the MIDlet and resumes it
        // A pause and resume must keep the same canvas and screen.
        MIDletBridge.getMIDletAccess(CuttheBird.instance).pauseApp();
        MIDletBridge.getMIDletAccess(CuttheBird.instance).startApp();
        assertSame(canvas, game());
        assertEquals(CuttheBirdCanvas.gm_sound, screen());
    }

    @Test
    public void soundQuestionNoTurnsMusicAndEffectsOff() throws Exception {
        // RIGHT moves the sound answer from yes to no before SELECT confirms it.
        key(53, RIGHT);
        assertFalse((Boolean) get("m_bEnableSoundAll"));
        key(SELECT);
        assertEquals(CuttheBirdCanvas.gm_menu, screen());
        assertFalse(game().m_bEnableMusic);
        assertFalse(game().m_bEnableSound);
        assertEquals(Player.CLOSED, state(CuttheBirdCanvas.SD_BACK_APP));
        // With effects off, playSound never opens a player.
        game().playSound(CuttheBirdCanvas.SD_CUT_BIRD, 0);
        assertEquals(Player.CLOSED, state(CuttheBirdCanvas.SD_CUT_BIRD));
    }

    @Test
    public void menuWrapsRoundAndOpensItsScreens() throws Exception {
        toMenu();
        assertEquals(Player.STARTED, state(CuttheBirdCanvas.SD_BACK_APP));
        paint();
        // UP on item 0 wraps to item 3, and key 8 then wraps back to 0.
        key(UP);
        assertEquals(3, num("menu_item"));
        key(56);
        assertEquals(0, num("menu_item"));
        key(DOWN, SELECT);
        assertEquals(CuttheBirdCanvas.gm_option, screen());
        key(KEY_L, KEY_R);
        assertEquals(CuttheBirdCanvas.gm_help, screen());
        paint();
        key(KEY_L, UP, UP, SELECT);
        assertEquals(CuttheBirdCanvas.gm_about, screen());
        paint();
        key(KEY_L);
        assertEquals(CuttheBirdCanvas.gm_menu, screen());
    }

    @Test
    public void playMovesTheCursorWithATrailCutsBirdsAndCountsBreaks() throws Exception {
        toPlay();
        assertNotEquals(Player.STARTED, state(CuttheBirdCanvas.SD_BACK_APP));
        assertEquals(Player.STARTED, state(CuttheBirdCanvas.SD_BACK_PLAY));
        GameEngine e = game().gameEngine;
        Vector lines = (Vector) get("cutLines");
        host().keyPressed(RIGHT);
        waitFor(() -> !lines.isEmpty());
        KnifeLine line = (KnifeLine) lines.firstElement();
        // Holding RIGHT from the start point (88, 110) draws a trail one 13-pixel step long, to
        // (101, 110).
        assertArrayEquals(new int[] {88, 110, 101, 110},
                new int[] {line.m_nXStartPos, line.m_nYStartPos, line.m_nXEndPos, line.m_nYEndPos});
        paint();
        host().keyReleased(RIGHT);
        settle();
        int x = e.m_nCursorXPos;
        // The cursor moves only in whole 13-pixel steps from 88.
        assertEquals(0, (x - 88) % 13);
        Thread.sleep(300);
        assertEquals(x, e.m_nCursorXPos);
        assertTrue(lines.isEmpty());
        host().keyPressed(UP);
        // y stays at 7 even while UP is still held, so 7 is the top limit.
        waitFor(() -> e.m_nCursorYPos == 7);
        Thread.sleep(200);
        host().keyReleased(UP);
        assertEquals(7, e.m_nCursorYPos);

        cutAtCursor(1);
        waitFor(() -> birds().isEmpty());
        // The cut bird is removed and counted as one success.
        assertEquals(1, num("m_nSuccessNumber"));

        birds().addElement(breakingBird());
        // A single break is counted but the round goes on.
        waitFor(() -> ((Vector) get("breakBirds")).size() == 1);
        assertEquals(CuttheBirdCanvas.GAME_PLAYING, num("nPlayState"));
        paint();
    }

    @Test
    public void threeCutsCloseTogetherAreAComboTwoAreNot() throws Exception {
        toPlay();
        cutAtCursor(2);
        // Two cuts at once add 2 and show no combo label.
        waitFor(() -> ((Vector) get("cutBirds")).isEmpty() && num("m_nSuccessNumber") == 2);
        assertTrue(((Vector) get("comboLabels")).isEmpty());
        cutAtCursor(3);
        waitFor(() -> !((Vector) get("comboLabels")).isEmpty());
        assertEquals(3, ((ComboLabel) ((Vector) get("comboLabels")).firstElement()).m_nComboSize);
        // 2 earlier cuts, then 3 cuts, then 3 more for a combo of size 3, gives 8.
        assertEquals(2 + 3 + 3, num("m_nSuccessNumber"));
        paint();
    }

    @Test
    public void fifthBreakEndsTheGameAndANewBestIsKept() throws Exception {
        // options()[3] holds the best score and options()[4] the last one; a best of 0 is beaten
        // by a score of 1.
        options()[3] = 0;
        toPlay();
        cutAtCursor(1);
        // Five breaks end the round, first in an overing state and then in the final state.
        for (int i = 0; i < 5; i++)
            birds().addElement(breakingBird());
        waitFor(() -> num("nPlayState") == CuttheBirdCanvas.GAME_OVERINGBREAK);
        paint();
        waitFor(() -> num("nPlayState") == CuttheBirdCanvas.GAME_OVERBREAK);
        assertEquals(1, options()[4]);
        assertEquals(1, options()[3]);
        assertEquals(Player.STARTED, state(CuttheBirdCanvas.SD_UPGRADE_SCORE));
        paint();
    }

    @Test
    public void bombEndsTheGameAndRetryStartsANewRound() throws Exception {
        // A best of 50 is above this round's score of 1, so it must stay 50.
        options()[3] = 50;
        toPlay();
        cutAtCursor(1);
        waitFor(() -> num("m_nSuccessNumber") == 1);
        GameEngine e = game().gameEngine;
        // A bomb 5 pixels from the cursor is cut at once.
        birds().addElement(bird(true, e.m_nCursorXPos - 5, e.m_nCursorYPos - 5));
        waitFor(() -> num("nPlayState") == CuttheBirdCanvas.GAME_OVERINGBOMB);
        waitFor(() -> state(CuttheBirdCanvas.SD_BREAK_BOMB) == Player.STARTED);
        paint();
        waitFor(() -> num("nPlayState") == CuttheBirdCanvas.GAME_OVERBOMB);
        assertEquals(1, options()[4]);
        assertEquals(50, options()[3]);
        paint();

        key(KEY_L);
        // KEY_L retries: the score, the cursor at (88, 110), the birds and the play music all
        // start afresh.
        assertEquals(CuttheBirdCanvas.GAME_PLAYING, num("nPlayState"));
        assertEquals(0, num("m_nSuccessNumber"));
        assertEquals(88, e.m_nCursorXPos);
        assertEquals(110, e.m_nCursorYPos);
        assertTrue(birds().isEmpty());
        assertEquals(Player.STARTED, state(CuttheBirdCanvas.SD_BACK_PLAY));
    }

    @Test
    public void pauseResumesWithTheAlarmVisitsOptionsAndQuitsOnYes() throws Exception {
        toPlay();
        // A bomb left on the field is what makes the alarm sound start once play resumes.
        birds().addElement(bird(true, 0, 30));
        key(KEY_L);
        assertEquals(CuttheBirdCanvas.GAME_PAUSE, num("nPlayState"));
        paint();
        key(SELECT);
        assertEquals(CuttheBirdCanvas.GAME_PLAYING, num("nPlayState"));
        assertEquals(Player.STARTED, state(CuttheBirdCanvas.SD_DISP_BOMB));

        key(KEY_L, DOWN, SELECT);
        assertEquals(CuttheBirdCanvas.gm_option, screen());
        key(KEY_L);
        assertEquals(CuttheBirdCanvas.gm_play, screen());
        // Leaving options during a pause returns to the paused round, not to play.
        assertEquals(CuttheBirdCanvas.GAME_PAUSE, num("nPlayState"));
        key(DOWN, SELECT);
        assertEquals(CuttheBirdCanvas.GAME_EXIT, num("nPlayState"));
        paint();
        // The exit question's default answer goes back to the pause menu; later, LEFT picks the
        // other answer and SELECT quits to the menu.
        key(SELECT);
        assertEquals(CuttheBirdCanvas.GAME_PAUSE, num("nPlayState"));
        key(SELECT, LEFT, SELECT);
        assertEquals(CuttheBirdCanvas.gm_menu, screen());
        assertEquals(CuttheBirdCanvas.GAME_NOPLAY, num("nPlayState"));
        assertEquals(Player.STARTED, state(CuttheBirdCanvas.SD_BACK_APP));
        assertNotEquals(Player.STARTED, state(CuttheBirdCanvas.SD_BACK_PLAY));

        key(SELECT); // play again at once
        set("nRunCount", 40); // as late in a long round; quit and play again
        key(KEY_L, DOWN, DOWN, SELECT, LEFT, SELECT, SELECT);
        assertEquals(100, num("nRunCount"));
        Thread.sleep(3000);
        // After 3 seconds only one game loop may remain, so the quit round's thread has ended.
        assertEquals(1, loops());
    }

    @Test
    public void optionsTurnMusicVibrationAndEffectsOnAndOff() throws Exception {
        // Item 1's setting starts at 0; key 4 sets it to -1 and LEFT sets it back to 0.
        options()[1] = 0;
        toMenu();
        key(DOWN, SELECT);
        paint();
        // RIGHT on the music item stops the menu music, and key 6 starts it again.
        key(RIGHT);
        assertFalse(game().m_bEnableMusic);
        assertNotEquals(Player.STARTED, state(CuttheBirdCanvas.SD_BACK_APP));
        key(54);
        assertEquals(Player.STARTED, state(CuttheBirdCanvas.SD_BACK_APP));
        key(56, 52);
        assertEquals(1, num("option_item"));
        assertEquals(-1, options()[1]);
        key(LEFT);
        assertEquals(0, options()[1]);
        key(50, 50, LEFT);
        assertEquals(2, num("option_item"));
        assertFalse(game().m_bEnableSound);
        game().playSound(CuttheBirdCanvas.SD_CUT_BIRD, 0);
        assertEquals(Player.CLOSED, state(CuttheBirdCanvas.SD_CUT_BIRD));
        paint();
        key(KEY_L);
        assertEquals(CuttheBirdCanvas.gm_menu, screen());
    }

    @Test
    public void scoreShowsLastAndBestAndGoesBack() throws Exception {
        // These preset best and last scores give the score screen something to draw.
        options()[3] = 123;
        options()[4] = 45;
        toMenu();
        key(DOWN, DOWN, SELECT);
        assertEquals(CuttheBirdCanvas.gm_score, screen());
        paint();
        key(KEY_L);
        assertEquals(CuttheBirdCanvas.gm_menu, screen());
    }

    @Test
    public void quittingKeepsTheOptionsForTheNextStart() throws Exception {
        options()[1] = 0;
        toMenu();
        key(DOWN, SELECT, DOWN, RIGHT, KEY_L);
        options()[3] = 77;
        // KEY_L on the menu quits the MIDlet, which clears the instance.
        host().keyPressed(KEY_L);
        waitFor(() -> CuttheBird.instance == null);
        restart();
        // The option changed before quitting, the best score and options()[0] are all read back
        // from the in-memory store.
        assertEquals(-1, options()[1]);
        assertEquals(77, options()[3]);
        assertEquals(0, options()[0]);

        options()[3] = 78;
        // A restart without quitting also keeps the changed best score.
        restart(); // the host closes the MIDlet and starts it again
        assertEquals(78, options()[3]);
    }
}
