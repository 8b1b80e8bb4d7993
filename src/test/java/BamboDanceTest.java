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
    static BamboDance midlet;
    static Gamescreen game;
    static Graphics screen;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "BamboDance"});
        long end = System.currentTimeMillis() + 10000;
        while (!(MIDletBridge.getCurrentMIDlet() instanceof BamboDance) || Gamescreen.gamestate != -1) {
            assertTrue("the title was not reached", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        midlet = (BamboDance) MIDletBridge.getCurrentMIDlet();
        game = midlet.gameScreen;
        game.thread.interrupt();
        game.thread.join();
        screen = Image.createImage(128, 128).getGraphics();
    }

    @Before
    public void backToTheTitle() throws Exception {
        if (Gamescreen.gamestate == 2) choose(1);
        if (Gamescreen.gamestate != -1) press(FullCanvas.KEY_SOFTKEY2);
    }

    static void tick() {
        game.paint(screen);
    }

    static void tickUntil(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("ticked too long", i < 1000);
            tick();
        }
    }

    static void press(int keyCode) {
        game.keyPressed(keyCode);
    }

    static void pressAction(int gameAction) {
        game.keyPressed(game.getKeyCode(gameAction));
    }

    static Object field(String name) throws Exception {
        Field field = Gamescreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** In the menu: moves down to the row and picks it. */
    static void choose(int row) throws Exception {
        for (int i = 0; i < 6 && (Integer) field("selected") != row; i++) pressAction(Canvas.DOWN);
        assertEquals(row, field("selected"));
        press(FullCanvas.KEY_SOFTKEY1);
    }

    static void newGame() throws Exception {
        press(FullCanvas.KEY_SOFTKEY1);
        choose(1);
    }

    /** Ticks to the start of the next step, where a new sequence is shown. */
    static void step() {
        tick();
        tickUntil(() -> game.player.frame == 1 && game.player.dir == 1);
    }

    /** Each round of the four arrows matches the next arrow at least once. */
    static void completeSequence() {
        for (int i = 0; i < 6; i++) {
            pressAction(Canvas.UP);
            pressAction(Canvas.DOWN);
            pressAction(Canvas.LEFT);
            pressAction(Canvas.RIGHT);
        }
    }

    /** Misses every step to the game over screen, then waits out its 20 ticks. */
    static void gameOver() {
        tickUntil(() -> Gamescreen.gamestate == 1);
        for (int i = 0; i <= 20; i++) tick();
    }

    /** Waits for the display to show d and for the emulator's own paint of it. */
    static void assertShows(Displayable d) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (midlet.display.getCurrent() != d && System.currentTimeMillis() < end) Thread.sleep(10);
        assertSame(d, midlet.display.getCurrent());
        serially(() -> { });
    }

    /** Runs r on the emulator's event thread, after the paints queued there and before any later. */
    static void serially(Runnable r) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(() -> {
            r.run();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    static String text(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) text.append(((StringItem) form.get(i)).getText());
        return text.toString();
    }

    @Test
    public void job01StartShowsTheTitleWithTheRankingLoaded() throws Exception {
        assertShows(game);
        assertEquals(-1, Gamescreen.gamestate);
        assertNotNull("images loaded", game.nsound);
        for (int i = 0; i < 5; i++) {
            assertEquals("AAA", Gamescreen.rankName[i]);
            assertEquals(0, Gamescreen.rankScore[i]);
        }
    }
}
