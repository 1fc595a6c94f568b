/*
 * Test harness shared by every test class: it boots MicroEmulator once, headless with in-memory
 * record stores, and starts the StandInServer on the proxy port. Game frames are run by hand on
 * the emulator's event thread with the view's timer kept off, and key presses are wrapped as
 * press, frames, release and one frame. Helpers build on that to reach the main menu, start a new
 * game, place the hero, read through dialogues and wait for battles. All state is static, so tests
 * in one JVM share one game and see what earlier tests left.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import standin.StandInServer;

/** Boots MicroEmulator in-process with the game, its HTTP pointed at the stand-in server. */
class Emu {
    static StandInServer server;
    static GameAppBase app;
    /**
     * Off-screen image every frames call paints into, made at the canvas size on first use.
     */
    static Image screen;

    static GameAppBase boot() throws Exception {
        // Boots only once; later calls return the same running game.
        if (app != null) return app;
        if (!"127.0.0.1".equals(System.getProperty("http.proxyHost")))
            throw new IllegalStateException("the proxy setting must point HTTP at the stand-in");
        // The server listens on the port that the proxy properties send the game's HTTP to.
        server = new StandInServer(Integer.parseInt(System.getProperty("http.proxyPort")));
        // The system class loader lets the tests and the game share the same classes, so the tests
        // can read game fields directly.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameAppBase"});
        app = (GameAppBase) MIDletBridge.getCurrentMIDlet();
        return app;
    }

    static Displayable current() {
        return Display.getDisplay(app).getCurrent();
    }

    /** Waits up to ten seconds for the display to show something of the given class. */
    static Displayable waitFor(Class type) throws InterruptedException {
        // Polls for up to 200 × 50 ms; it returns whatever is showing even on timeout, so a
        // caller's cast then fails.
        for (int i = 0; i < 200 && !type.isInstance(current()); i++) Thread.sleep(50);
        return current();
    }

    /**
     * Runs the game view's frames by hand, with its timer stopped, on the emulator's event thread
     * so that no paint of the emulator's own runs beside them.
     */
    static void frames(final GameView view, final int n) {
        if (screen == null) screen = Image.createImage(GameView.canvasWidth, GameView.canvasHeight);
        final Graphics g = screen.getGraphics();
        onEventThread(() -> {
            for (int i = 0; i < n; i++) {
                // The timer is stopped before every paint and after the last one, so no frame runs
                // on its own between them.
                view.stopTimer();
                // Forces paint to run a full frame even when nothing asked for a repaint.
                view.needsRepaint = true;
                view.paint(g);
            }
            view.stopTimer();
        });
    }

    static void onEventThread(Runnable job) {
        // Before boot or after the game has quit there is no event thread to use, so the job runs
        // on the caller's thread.
        if (app == null || MIDletBridge.getMIDletContext(app) == null) { // not booted, or quit
            job.run();
            return;
        }
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        // callSerially queues the job on the event thread; the caller then waits on done until the
        // job signals completion.
        Display.getDisplay(app).callSerially(() -> {
            try {
                job.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            synchronized (done) {
                done[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Rethrows the job's failure on the test thread, so a failed assertion fails the test.
        if (failure[0] instanceof RuntimeException) throw (RuntimeException) failure[0];
        if (failure[0] != null) throw (Error) failure[0];
    }

    /** Stops the view's own timer and lets a frame it is painting finish. */
    static void settle(GameView view) throws InterruptedException {
        view.stopTimer();
        // The pause lets a frame already being painted finish; the second stop catches a timer
        // that frame may have set.
        Thread.sleep(200);
        view.stopTimer();
    }

    static void key(GameView view, int code) {
        key(view, code, 1);
    }

    static void key(GameView view, int code, int held) {
        onEventThread(() -> view.keyPressed(code));
        // At least one frame runs while the key is held, then one more after the release.
        frames(view, Math.max(1, held));
        onEventThread(() -> view.keyReleased(code));
        frames(view, 1);
    }

    /** From the main menu entered by the account screen: the game view with the menu showing. */
    static GameView enterGame() throws Exception {
        boot();
        app.showMainMenu();
        GameView view = app.mainCanvas;
        settle(view);
        frames(view, 20);
        view.menuScreen.resetState();
        GameView.random = new Random(7); // the same monsters and turns in every run
        return view;
    }

    /** Picks an entry of the main menu once its frame has slid out. */
    static void choose(GameView view, int index) {
        while (view.menuScreen.SELECTED_INDEX != index) key(view, GameView.KEY_DOWN);
        frames(view, 6);
        key(view, 53);
    }

    /** Runs frames until the game scene is the screen again. */
    static GameScene scene(GameView view) {
        // Up to 60 frames for the scene to come back, then one more so it has drawn once.
        for (int i = 0; i < 60 && view.screen != view.gameScene; i++) frames(view, 1);
        frames(view, 1);
        return view.gameScene;
    }

    /** A new game on map 0, past the opening dialogue. */
    static GameScene newGame() throws Exception {
        GameView view = enterGame();
        choose(view, MainMenuScreen.ITEM_NONE);
        GameScene scene = scene(view);
        while (scene.mode != 0) key(view, 53);
        return scene;
    }

    /** Puts the hero on a tile and presses a direction once. */
    static void push(GameScene scene, int column, int row, int direction) {
        // Tiles are 32 pixels square.
        place(scene, column * 32, row * 32, GameScene.hero.direction);
        key(scene.canvas, direction, 2);
    }

    /** Puts the hero at a world position facing a direction; a frame brings the camera along. */
    static void place(GameScene scene, int x, int y, int direction) {
        GameScene.hero.setWorldPosition(x, y);
        GameScene.hero.direction = (byte) direction;
        frames(scene.canvas, 1);
    }

    /** Reads through dialogues and popups until the hero roams again. */
    static void roam(GameScene scene) {
        roam(scene, 0);
    }

    static void roam(GameScene scene, int until) {
        for (int i = 0; i < 200 && scene.mode != until && scene.canvas.screen == scene; i++) {
            // Mode 5 waits three frames and answers with up; every other mode is pressed on with
            // 53.
            if (scene.mode == 5) frames(scene.canvas, 3);
            key(scene.canvas, scene.mode == 5 ? GameView.KEY_UP : 53);
        }
    }

    /** Runs frames until the battle screen is the screen. */
    static BattleScreen battle(GameView view) {
        for (int i = 0; i < 60 && view.screen != view.battleScreen; i++) frames(view, 1);
        return view.battleScreen;
    }

    /** Ends the battle now playing with the given result (0 won, 1 lost) and returns to the map. */
    static GameScene endBattle(GameView view, int result) {
        // The battle reads pendingResult on a later frame; scene then runs frames until the map is
        // back.
        battle(view).pendingResult = (byte) result;
        return scene(view);
    }

    /** Waits up to ten seconds for the account form's alert to show a message, and returns it. */
    static String alertOf(AccountForm form) throws InterruptedException {
        for (int i = 0; i < 200 && !(current() instanceof Alert && form.alert.getString().length() > 0); i++)
            Thread.sleep(50);
        return form.alert.getString();
    }

    /** Faces an NPC from below and presses 5. */
    static void talkTo(GameScene scene, int npc) {
        Walker w = (Walker) scene.npcList.elementAt(npc);
        // Sets the hero's y so its box starts at the NPC's box bottom, facing up (direction 0).
        place(scene, w.posX, w.posY + w.offsetY + w.boundsHeight - GameScene.hero.offsetY, 0);
        // a patrolling NPC may have stepped away during that frame
        GameScene.hero.setWorldPosition(w.posX, w.posY + w.offsetY + w.boundsHeight - GameScene.hero.offsetY);
        key(scene.canvas, 53);
    }
}
