/*
 * Walks through the menus as a player would: logo to title to idle by frame count, help scrolls
 * and closes, a new game starts on map 0 at its first entry point, a save is made, the hero moves,
 * and loading brings back the saved position. It ends with exit, which quits the game.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Logo, title and main menu. */
public class MainMenuTest {
    @Test
    public void logoTitleMenuHelpNewGameLoadAndExit() throws Exception {
        GameAppBase app = Emu.boot();
        app.showMainMenu();
        GameView view = app.mainCanvas;
        MainMenuScreen menu = view.menuScreen;
        Emu.settle(view);
        Emu.frames(view, 20);
        assertSame(menu, view.screen);
        assertEquals(MainMenuScreen.STATE_LOGO, menu.mode);
        // 20 + 140 frames reach the title, and 100 more reach the idle menu.
        Emu.frames(view, 140);
        assertEquals(MainMenuScreen.STATE_TITLE, menu.mode);
        Emu.frames(view, 100);
        assertEquals("the title hands over to the menu", MainMenuScreen.MODE_IDLE, menu.mode);

        Emu.choose(view, MainMenuScreen.ITEM_SECOND);
        assertEquals(MainMenuScreen.MODE_CREDITS, menu.mode);
        Emu.frames(view, 30);
        assertTrue("help scrolls", menu.CREDIT_SCROLL > 20);
        Emu.key(view, 53);
        assertEquals(MainMenuScreen.MODE_IDLE, menu.mode);

        Emu.choose(view, MainMenuScreen.ITEM_NONE);
        GameScene scene = Emu.scene(view);
        assertEquals(0, scene.mapId);
        // The hero starts on the tile from map0Pass[0], in pixels (tile × 32).
        assertEquals(MapData.map0Pass[0][0] * 32, GameScene.hero.posX);
        assertEquals(MapData.map0Pass[0][1] * 32, GameScene.hero.posY);
        assertEquals(0, scene.camX);

        // save, walk away, back to the menu and load
        while (scene.mode != 0) Emu.key(view, 53);
        // The second soft key opens the scene menu, mode 1.
        Emu.key(view, GameView.KEY_SOFT2);
        assertEquals(1, scene.mode);
        scene.menuCursor = GameScene.OPTION_SAVE;
        Emu.key(view, 53);
        // Holding down for 8 frames moves the hero off the saved row, so the load check has
        // something to undo.
        Emu.key(view, GameView.KEY_DOWN, 8);
        assertNotEquals(MapData.map0Pass[0][1] * 32, GameScene.hero.posY);
        scene.mode = 1;
        // Entry 4 leaves for the main menu; 15 frames let it take over.
        scene.menuCursor = 4;
        Emu.key(view, 53);
        Emu.frames(view, 15);
        assertSame(menu, view.screen);
        Emu.choose(view, MainMenuScreen.ITEM_FIRST);
        scene = Emu.scene(view);
        assertEquals(MapData.map0Pass[0][1] * 32, GameScene.hero.posY);
        // One save so far, so the stamp reads 1.
        assertEquals(1, scene.saveStamp);

        scene.mode = 1;
        scene.menuCursor = 4;
        Emu.key(view, 53);
        Emu.frames(view, 15);
        Emu.choose(view, MainMenuScreen.ITEM_THIRD);
        assertNull("exit quits", org.microemu.MIDletBridge.getMIDletContext(app));
    }
}
