/*
 * Drives the pause menu of a new game by keys alone. option() opens the menu with the second soft
 * key, checks for mode 1, moves the cursor down to the index and confirms with 53, MIDP's
 * KEY_NUM5. The one test returns to play, drinks item 2, discards a slot, saves and leaves for the
 * main menu, each step starting where the last one left off.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The pause menu. */
public class PauseMenuTest {
    GameScene scene;

    void option(int index) {
        Emu.key(scene.canvas, GameView.KEY_SOFT2);
        assertEquals(1, scene.mode);
        while (scene.menuCursor != index) Emu.key(scene.canvas, GameView.KEY_DOWN);
        Emu.key(scene.canvas, 53);
    }

    @Test
    public void backToTheGameUseAPotionDiscardAnItemSaveAndMainMenu() throws Exception {
        scene = Emu.newGame();
        GameView view = scene.canvas;
        Character leader = GameScene.hero.party[0];

        option(GameScene.OPTION_RETURN);
        assertEquals(0, scene.mode);

        ItemStack.addItem(Character.inventory, 2);
        leader.stats[4] = 0;
        option(GameScene.OPTION_USE);
        assertEquals(10, scene.mode);
        Emu.frames(view, 1);
        Emu.key(view, 53);
        assertEquals("the MP potion", 50, leader.stats[4]);
        assertEquals(0, ItemStack.countItem(Character.inventory, 2));
        Emu.key(view, GameView.KEY_SOFT2);
        assertEquals(1, scene.mode);
        Emu.key(view, GameView.KEY_UP);
        Emu.key(view, 53);
        assertEquals(0, scene.mode);

        GameScene.hero.addItem(3);
        GameScene.hero.addItem(7);
        // Mode 0 and a cleared addedFlag put the scene back to plain roaming after the two addItem
        // calls, so option() opens the menu from there.
        scene.mode = 0;
        GameScene.hero.addedFlag = false;
        option(GameScene.OPTION_VERIFY);
        assertEquals(11, scene.mode);
        Emu.key(view, GameView.KEY_DOWN);
        Emu.key(view, 53);
        Emu.key(view, GameView.KEY_DOWN);
        Emu.key(view, 53);
        assertEquals("discarded", 1, GameScene.hero.slotCount);
        assertEquals(3, GameScene.hero.slots[0]);
        Emu.key(view, GameView.KEY_SOFT2);
        Emu.key(view, GameView.KEY_SOFT2);

        option(GameScene.OPTION_SAVE);
        assertEquals("保存成功", scene.popupText.toString());
        Emu.roam(scene);

        // Option 4 leaves for the main menu, as in SaveLoadTest's toMainMenu; the 15 frames let
        // the screen switch finish.
        option(4);
        Emu.frames(view, 15);
        assertSame(view.menuScreen, view.screen);
        assertEquals("the save holds map 0", 0, view.menuScreen.SAVED_STATE);
    }
}
