/*
 * Checks that a save made from the pause menu comes back through the main menu's first item.
 * toMainMenu sets mode 1 and cursor 4 directly, confirms with 53 and runs 15 frames for the screen
 * switch. The test loads once with nothing saved and then starts a game with ITEM_NONE. It changes
 * place, stamp, a map-0 state, slots, the leader's skills and stats and the bag, then saves,
 * disturbs the state and loads again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** GameScene's save and load through the pause menu and the main menu. */
public class SaveLoadTest {
    void toMainMenu(GameScene scene) {
        scene.mode = 1;
        scene.menuCursor = 4;
        Emu.key(scene.canvas, 53);
        Emu.frames(scene.canvas, 15);
    }

    @Test
    public void aSaveBringsBackPlaceStoryItemsPartyAndBag() throws Exception {
        GameScene scene = Emu.newGame();
        GameView view = scene.canvas;
        toMainMenu(scene);
        Emu.choose(view, MainMenuScreen.ITEM_FIRST);
        assertSame("nothing saved yet: load does nothing", view.menuScreen, view.screen);

        Emu.choose(view, MainMenuScreen.ITEM_NONE);
        scene = Emu.scene(view);
        Emu.roam(scene);
        Hero hero = GameScene.hero;
        Character leader = hero.party[0];
        Emu.place(scene, 200, 168, 1);
        scene.saveStamp = 5;
        scene.map0States[4] = 1;
        hero.addItem(5);
        hero.addItem(9);
        hero.addedFlag = false;
        leader.learnSkill(0);
        leader.learnSkill(1);
        leader.gainExperience(200);
        leader.stats[2] = 7;
        // The copy is taken after gainExperience and the edit to stats[2], so the later comparison
        // covers both.
        int[] stats = (int[]) leader.stats.clone();
        Character.inventory.removeAllElements();
        ItemStack.addItem(Character.inventory, 3);
        ItemStack.addItem(Character.inventory, 3);
        ItemStack.addItem(Character.inventory, 1);
        scene.mode = 1;
        scene.menuCursor = GameScene.OPTION_SAVE;
        Emu.key(view, 53);
        Emu.roam(scene);

        // Walking left and emptying the bag after the save ensure that the asserted values can
        // only come from the load.
        Emu.key(view, GameView.KEY_LEFT, 4);
        Character.inventory.removeAllElements();
        toMainMenu(scene);
        Emu.choose(view, MainMenuScreen.ITEM_FIRST);
        scene = Emu.scene(view);
        hero = GameScene.hero;
        assertEquals(200, hero.posX);
        assertEquals(168, hero.posY);
        assertEquals(1, hero.direction);
        assertEquals(5, scene.saveStamp);
        assertEquals(1, scene.map0States[4]);
        assertEquals(2, hero.slotCount);
        assertEquals(9, hero.slots[1]);
        assertArrayEquals(stats, hero.party[0].stats);
        assertEquals(2, hero.party[0].effects.size());
        // The two learnSkill calls come back as two effects, and the second has kind 1.
        assertEquals(1, ((EffectSlot) hero.party[0].effects.elementAt(1)).kind);
        assertEquals(2, ItemStack.countItem(Character.inventory, 3));
        assertEquals(1, ItemStack.countItem(Character.inventory, 1));
    }
}
