/*
 * Starts the game under MicroEmulator's headless runner and waits for the title state (-1). It
 * then ends Gamescreen's thread, so game state moves only when a test paints to an offscreen
 * Graphics. Tests drive the game through keyPressed, commandAction and direct writes to
 * Gamescreen's static arrays, and read private statics such as score, level and selected by
 * reflection. All tests share one running MIDlet, so each starts by backing out to the title.
 * Display switches are awaited through callSerially so assertions see the screen after the
 * emulator's queued paints.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.FullCanvas;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as MicroEmulator's Headless runner starts it, driven by the keys and commands a player
 * uses. The test is the clock: Gamescreen's Run thread is stopped and each tick is one paint. The
 * tests run in name order, job by job; ending the MIDlet comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BamboDanceTest {
    /**
     * Set once in start and shared by every test, since the one MIDlet keeps running for the whole
     * class.
     */
    static BamboDance midlet;
    static Gamescreen game;
    /**
     * Paint target for tick; its pixels are never read.
     */
    static Graphics screen;

    @BeforeClass
    public static void start() throws Exception {
        // Lets AWT classes load with no display attached.
        System.setProperty("java.awt.headless", "true");
        // Record stores live in memory, and the system class loader means the test's Gamescreen
        // and BamboDance classes, with their statics, are the ones the running game uses.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "BamboDance"});
        // Allows ten seconds for startup and loading; past that the loop fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!(MIDletBridge.getCurrentMIDlet() instanceof BamboDance) || Gamescreen.gamestate != -1) {
            assertTrue("the title was not reached", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        midlet = (BamboDance) MIDletBridge.getCurrentMIDlet();
        game = midlet.gameScreen;
        // join waits until the thread has ended, so no other thread calls paint and only the
        // test's ticks advance the game.
        game.thread.interrupt();
        game.thread.join();
        screen = Image.createImage(128, 128).getGraphics();
    }

    @Before
    public void backToTheTitle() throws Exception {
        // A test may end in the menu, in play or on the title; picking row 1 from the menu starts
        // play, and the right soft key then leaves play for the title, as job07 shows.
        if (Gamescreen.gamestate == 2) choose(1);
        // Skipped on the title, where the right soft key ends the MIDlet.
        if (Gamescreen.gamestate != -1) press(FullCanvas.KEY_SOFTKEY2);
    }

    static void tick() {
        // Called straight from the test thread rather than through repaint, so the tick has fully
        // run when this returns.
        game.paint(screen);
    }

    static void tickUntil(BooleanSupplier done) {
        // done is checked before each tick, so this returns at once if it already holds; a
        // thousandth tick without it fails the test rather than looping forever.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("ticked too long", i < 1000);
            tick();
        }
    }

    static void press(int keyCode) {
        game.keyPressed(keyCode);
    }

    static void pressAction(int gameAction) {
        // getKeyCode maps the game action to whatever key code the emulator uses for it.
        game.keyPressed(game.getKeyCode(gameAction));
    }

    static Object field(String name) throws Exception {
        // Works on private fields too; get(null) needs every name passed here to be static, and
        // int values come back boxed as Integer.
        Field field = Gamescreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** In the menu: moves down to the row and picks it. */
    static void choose(int row) throws Exception {
        // The paused menu has rows 0 to 5 and wraps, so six DOWN presses reach any row from any
        // start; if the row is still not reached, the assertion below fails.
        for (int i = 0; i < 6 && (Integer) field("selected") != row; i++) pressAction(Canvas.DOWN);
        assertEquals(row, field("selected"));
        press(FullCanvas.KEY_SOFTKEY1);
    }

    static void newGame() throws Exception {
        // From the title the left soft key opens the menu on row 1, as job02 shows.
        press(FullCanvas.KEY_SOFTKEY1);
        choose(1);
    }

    /** Ticks to the start of the next step, where a new sequence is shown. */
    static void step() {
        // This first tick moves off a frame that may already be at a step's start, so step waits
        // for the next step instead of returning at once.
        tick();
        tickUntil(() -> game.player.frame == 1 && game.player.dir == 1);
    }

    /** Each round of the four arrows matches the next arrow at least once. */
    static void completeSequence() {
        // Six rounds cover sequences of up to six arrows, the most job05 reaches, in any order.
        for (int i = 0; i < 6; i++) {
            pressAction(Canvas.UP);
            pressAction(Canvas.DOWN);
            pressAction(Canvas.LEFT);
            pressAction(Canvas.RIGHT);
        }
    }

    /** Misses every step to the game over screen, then waits out its 20 ticks. */
    static void gameOver() {
        // With no keys pressed, every step is missed until the lives run out and gamestate becomes
        // 1.
        tickUntil(() -> Gamescreen.gamestate == 1);
        // 21 ticks: the 20 that job04 shows the game over screen holding for, plus one that leaves
        // it.
        for (int i = 0; i <= 20; i++) tick();
    }

    /** Waits for the display to show d and for the emulator's own paint of it. */
    static void assertShows(Displayable d) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (midlet.display.getCurrent() != d && System.currentTimeMillis() < end) Thread.sleep(10);
        assertSame(d, midlet.display.getCurrent());
        // An empty task returns only after the emulator has run what it queued before, including
        // its paint of d.
        serially(() -> { });
    }

    /** Runs r on the emulator's event thread, after the paints queued there and before any later. */
    static void serially(Runnable r) throws Exception {
        // The latch hands completion back to the test thread; if r has not run within five seconds
        // the assertion fails.
        CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(() -> {
            r.run();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    static String text(Form form) {
        StringBuilder text = new StringBuilder();
        // Every item on the forms read here must be a StringItem or the cast throws.
        for (int i = 0; i < form.size(); i++) text.append(((StringItem) form.get(i)).getText());
        return text.toString();
    }

    @Test
    public void job01StartShowsTheTitleWithTheRankingLoaded() throws Exception {
        assertShows(game);
        assertEquals(-1, Gamescreen.gamestate);
        assertNotNull("images loaded", game.nsound);
        for (int i = 0; i < 5; i++) {
            // job14 shows a Ranking with empty stores seeding five AAA names at score 0, and the
            // memory stores start empty.
            assertEquals("AAA", Gamescreen.rankName[i]);
            assertEquals(0, Gamescreen.rankScore[i]);
        }
    }

    @Test
    public void job02MenuOpensOnNewGameAndWrapsBetweenRowsOneAndFive() throws Exception {
        press(FullCanvas.KEY_SOFTKEY1);
        assertEquals(2, Gamescreen.gamestate);
        // con false means no game is paused, so there is no Continue row and UP from row 1 wraps
        // to 5.
        assertEquals(false, field("con"));
        assertEquals(1, field("selected"));
        pressAction(Canvas.UP);
        assertEquals(5, field("selected"));
        pressAction(Canvas.DOWN);
        assertEquals(1, field("selected"));
        pressAction(Canvas.DOWN);
        assertEquals(2, field("selected"));
    }

    @Test
    public void job02PausedMenuWrapsThroughContinue() throws Exception {
        newGame();
        // The left soft key in play opens the menu with a game paused, adding row 0, so DOWN from
        // 5 wraps to it.
        press(FullCanvas.KEY_SOFTKEY1);
        pressAction(Canvas.UP);
        assertEquals(5, field("selected"));
        pressAction(Canvas.DOWN);
        assertEquals(0, field("selected"));
    }

    @Test
    public void job03CompletedSequenceScoresTenAndCostsNoLife() throws Exception {
        newGame();
        assertEquals(0, Gamescreen.gamestate);
        assertEquals(1, field("level"));
        assertEquals(3, field("arrowNum"));
        assertEquals(6, game.player.life);
        assertEquals(0, field("score"));
        step();
        int[] keys = {Canvas.UP, Canvas.DOWN, Canvas.RIGHT, Canvas.LEFT};
        // keys is indexed by arrow value; one past the first arrow, mod 4, picks a key other than
        // its own, e.g. arrow 3 gives index 0, UP.
        pressAction(keys[(((int[]) field("arrowSet"))[0] + 1) % 4]);
        assertEquals("a wrong key does not advance", 0, field("currentArrow"));
        completeSequence();
        assertEquals(10, field("score"));
        // Frame 8 is where a missed step costs a life, as job04 shows, so lives are checked after
        // it.
        tickUntil(() -> game.player.frame == 8);
        assertEquals(6, game.player.life);
    }

    @Test
    public void job04MissesCostLivesUntilTheGameOverScreen() throws Exception {
        newGame();
        // The first step passes with no keys, so at frame 8 one of the six lives goes.
        tickUntil(() -> game.player.frame == 8);
        assertEquals(5, game.player.life);
        tickUntil(() -> Gamescreen.gamestate == 1);
        assertEquals(0, game.player.life);
        for (int i = 0; i < 20; i++) {
            tick();
            assertEquals(1, Gamescreen.gamestate);
        }
    }

    @Test
    public void job04SequenceCompletedFromFrameSixCostsOneLifeOnly() throws Exception {
        newGame();
        step();
        // Completing at frame 6 resets currentArrow to 0, yet the next step starts with five
        // lives: one life is lost, not two.
        tickUntil(() -> game.player.frame == 6);
        completeSequence();
        assertEquals(0, field("currentArrow"));
        step();
        assertEquals(5, game.player.life);
    }

    @Test
    public void job05HundredPointsLevelUpWithOneMoreArrow() throws Exception {
        newGame();
        // Ten sequences at 10 points each reach 100, which switches to gamestate 4 and holds it
        // for 20 ticks.
        for (int i = 0; i < 10; i++) {
            step();
            assertEquals(0, Gamescreen.gamestate);
            completeSequence();
        }
        assertEquals(4, Gamescreen.gamestate);
        for (int i = 0; i < 20; i++) {
            tick();
            assertEquals(4, Gamescreen.gamestate);
        }
        tick();
        assertEquals(0, Gamescreen.gamestate);
        assertEquals(2, field("level"));
        assertEquals(4, field("arrowNum"));
    }

    @Test
    public void job05ArrowsStopGrowingAtSix() throws Exception {
        newGame();
        // Each pass waits out any level-up screen before reading level again; arrowNum goes 3, 4,
        // 5, 6 over levels 1 to 4 and is still 6 at level 5.
        while ((Integer) field("level") < 5) {
            step();
            completeSequence();
            tickUntil(() -> Gamescreen.gamestate == 0);
        }
        assertEquals(6, field("arrowNum"));
    }

    @Test
    public void job06PauseThenContinueResumesTheSameGame() throws Exception {
        newGame();
        step();
        completeSequence();
        // With a game running, the menu opens on row 0, Continue.
        press(FullCanvas.KEY_SOFTKEY1);
        assertEquals(2, Gamescreen.gamestate);
        assertEquals(true, field("con"));
        assertEquals(0, field("selected"));
        press(FullCanvas.KEY_SOFTKEY1);
        assertEquals(0, Gamescreen.gamestate);
        assertEquals(10, field("score"));
        assertEquals(6, game.player.life);
    }

    @Test
    public void job07RightSoftKeyInPlayReturnsToTheTitle() throws Exception {
        newGame();
        step();
        press(FullCanvas.KEY_SOFTKEY2);
        assertEquals(-1, Gamescreen.gamestate);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void job08StepTuneSoundsAtFrameFiveOnlyWhileOn() throws Exception {
        // Row 2 toggles sound; the first toggle turns it off, so nsound.ok reads false.
        newGame();
        press(FullCanvas.KEY_SOFTKEY1);
        choose(2);
        assertFalse(game.nsound.ok);
        choose(0);
        tickUntil(() -> game.player.frame == 5);
        assertFalse(game.nsound.getState());
        press(FullCanvas.KEY_SOFTKEY1);
        choose(2);
        assertTrue(game.nsound.ok);
        choose(0);
        // One tick first shows getState is not already true on resuming, so the true at frame 5
        // comes from that step's tune.
        tick();
        assertFalse(game.nsound.getState());
        tickUntil(() -> game.player.frame == 5);
        assertTrue(game.nsound.getState());
    }

    @Test
    public void job09InstructionsAndAboutGoBackToTheGame() throws Exception {
        press(FullCanvas.KEY_SOFTKEY1);
        choose(3);
        assertShows(midlet.instruction);
        midlet.commandAction(midlet.back, midlet.instruction);
        assertShows(game);
        // Back from instructions lands on the game with the menu still open, so row 5 can be
        // chosen straight away.
        choose(5);
        assertShows(midlet.about);
        midlet.commandAction(midlet.back, midlet.about);
        assertShows(game);
    }

    @Test
    public void job10HighScoresShowTheTableAsItIsNow() throws Exception {
        press(FullCanvas.KEY_SOFTKEY1);
        choose(4);
        assertShows(midlet.scoreForm);
        for (int i = 0; i < 5; i++) {
            assertTrue(text(midlet.scoreForm).contains("No " + (i + 1) + ": " + Gamescreen.rankName[i]
                    + "\nScore: " + Gamescreen.rankScore[i] + "\n"));
        }
        midlet.commandAction(midlet.back, midlet.scoreForm);
        assertShows(game);
        // The name is changed between visits and restored before reading, so finding ZED shows the
        // form is rebuilt from the table at each choice.
        String fifth = Gamescreen.rankName[4];
        Gamescreen.rankName[4] = "ZED";
        choose(4);
        assertShows(midlet.scoreForm);
        Gamescreen.rankName[4] = fifth;
        assertTrue(text(midlet.scoreForm).contains("No 5: ZED\n"));
        midlet.commandAction(midlet.back, midlet.scoreForm);
        assertShows(game);
    }

    @Test
    public void job11NameEntrySavesTheTableForTheNextStart() throws Exception {
        newGame();
        step();
        completeSequence();
        gameOver();
        assertShows(midlet.nameBox);
        midlet.nameBox.setString("ANN");
        int[] shown = new int[1];
        // Submitting and reading gamestate in the same event-thread task catches the -100 set
        // during submit, before any tick moves it on.
        serially(() -> {
            midlet.commandAction(midlet.submit, midlet.nameBox);
            shown[0] = Gamescreen.gamestate;
        });
        assertEquals("Please wait", -100, shown[0]);
        assertShows(game);
        // Ticks carry the game from the wait state on to the title.
        tickUntil(() -> Gamescreen.gamestate == -1);
        assertEquals("ANN", Gamescreen.rankName[0]);
        // A new Ranking reads the record stores again, so it sees what submit saved.
        Ranking restarted = new Ranking();
        assertEquals("ANN", restarted.getName()[0]);
        assertEquals(10, restarted.getScore()[0]);
    }

    @Test
    public void job11ScoreLandsBelowEqualScoresAndPushesOutTheFifth() throws Exception {
        newGame();
        for (int i = 0; i < 3; i++) {
            step();
            completeSequence();
        }
        // The game has 30 points; equal scores rank the new entry below C's 30, and E's 10 drops
        // off the end.
        Gamescreen.rankName = new String[] {"A", "B", "C", "D", "E"};
        Gamescreen.rankScore = new int[] {50, 40, 30, 20, 10};
        midlet.nameBox.setString("NEW");
        midlet.commandAction(midlet.submit, midlet.nameBox);
        assertArrayEquals(new String[] {"A", "B", "C", "NEW", "D"}, Gamescreen.rankName);
        assertArrayEquals(new int[] {50, 40, 30, 30, 20}, Gamescreen.rankScore);
        assertShows(game);
        // Leaves the game on the title for the next test.
        tickUntil(() -> Gamescreen.gamestate == -1);
    }

    @Test
    public void job12GameOverOffTheTableGoesToTheTitleWithAFreshGame() throws Exception {
        newGame();
        step();
        completeSequence();
        // The 10 points scored only tie the fifth score, and a tie ranks below, so game over skips
        // the name box.
        Gamescreen.rankScore = new int[] {50, 40, 30, 20, 10};
        gameOver();
        assertEquals(-1, Gamescreen.gamestate);
        assertShows(game);
        assertEquals(0, field("score"));
        assertEquals(6, game.player.life);
    }

    @Test
    public void job14RankingSeedsAndKeepsItsRecordStores() throws Exception {
        for (String name : new String[] {"ranking", "ranking2", "ranking3", "sound", "state"}) {
            // deleteRecordStore throws for a missing store, so each is created first; Ranking then
            // starts with no stores.
            RecordStore.openRecordStore(name, true).closeRecordStore();
            RecordStore.deleteRecordStore(name);
        }
        Ranking ranking = new Ranking();
        // getScore and getLevel return ten entries; only the first five names are compared.
        assertArrayEquals(new String[] {"AAA", "AAA", "AAA", "AAA", "AAA"}, Arrays.copyOf(ranking.getName(), 5));
        assertArrayEquals(new int[10], ranking.getScore());
        assertArrayEquals(new int[10], ranking.getLevel());
        assertArrayEquals(new int[2], ranking.getState());
        assertEquals(0, ranking.getSound());
        // Arguments are scores, names, levels and the sound setting, in that order.
        ranking.save(new int[] {5, 4, 3, 2, 1}, new String[] {"E", "D", "C", "B", "A"}, new int[] {1, 2, 3, 4, 5}, 7);
        assertArrayEquals(new String[] {"E", "D", "C", "B", "A"}, Arrays.copyOf(ranking.getName(), 5));
        assertArrayEquals(new int[] {5, 4, 3, 2, 1}, Arrays.copyOf(ranking.getScore(), 5));
        assertArrayEquals(new int[] {1, 2, 3, 4, 5}, Arrays.copyOf(ranking.getLevel(), 5));
        assertEquals(7, ranking.getSound());
        ranking.saveState(3, 45);
        assertArrayEquals(new int[] {3, 45}, ranking.getState());
        ranking.saveSound(0);
        assertEquals(0, ranking.getSound());
    }

    @Test
    public void lastJob13RightSoftKeyOnTheTitleEndsTheMidlet() {
        // "lastJob" sorts after every "job" name, so this runs last; ending the MIDlet leaves
        // nothing for later tests to drive.
        assertEquals(-1, Gamescreen.gamestate);
        press(FullCanvas.KEY_SOFTKEY2);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
