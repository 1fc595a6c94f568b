/*
 * Plays the whole story in one run, checking saveStamp at each step from 1 to 9 and then the
 * ending. Emu.push walks the hero to a tile with a key, and setWorldPosition with a key press sets
 * up exact approaches. The scene is fetched again through Emu.scene after each map change or
 * battle, since the view may then hold another GameScene. The order matters: map 0 opens only
 * after the berry, and the last fight is lost once before it is won.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The story from the first dialogue to the ending. */
public class StoryTest {
    @Test
    public void fromTheFirstDialogueToTheEnding() throws Exception {
        GameScene scene = Emu.newGame();
        GameView view = scene.canvas;
        assertEquals("the opening dialogue has played", 1, scene.saveStamp);

        Emu.push(scene, 5, 8, GameView.KEY_DOWN);
        scene = Emu.scene(view);
        assertEquals(2, scene.saveStamp);
        // Tile column 5 at the top edge: pressing up there tries map 0, which stays shut at stamp
        // 2 and shows a dialogue (mode 2) instead.
        GameScene.hero.setWorldPosition(5 * 32, 16);
        Emu.key(view, GameView.KEY_UP);
        assertEquals("map 0 stays closed before the berry", 1, scene.mapId);
        assertEquals(2, scene.mode);
        Emu.roam(scene);
        Emu.push(scene, 10, 4, GameView.KEY_RIGHT);
        scene = Emu.scene(view);
        assertEquals(2, scene.mode);
        Emu.roam(scene);
        assertEquals("the arrival dialogue on map 2", 3, scene.saveStamp);

        GameScene.hero.setWorldPosition(7 * 32 - 24, 48);
        GameScene.hero.direction = 1;
        Emu.key(view, 53);
        assertEquals("the berry", 4, scene.saveStamp);
        Emu.roam(scene);
        Emu.push(scene, 1, 4, GameView.KEY_LEFT);
        scene = Emu.scene(view);
        GameScene.hero.setWorldPosition(5 * 32, 16);
        Emu.key(view, GameView.KEY_UP);
        scene = Emu.scene(view);
        assertEquals(0, scene.mapId);
        assertEquals("the zombies lie dead", -1, ((Walker) scene.npcList.elementAt(1)).linkId);

        GameScene.hero.setWorldPosition(10 * 32 - 24, 7 * 32 - 16);
        Emu.key(view, GameView.KEY_RIGHT);
        assertEquals("the camera pans to the old man", 3, scene.mode);
        assertEquals(5, scene.saveStamp);
        Emu.roam(scene);

        Emu.talkTo(scene, 0);
        assertEquals(6, scene.saveStamp);
        Emu.roam(scene);
        scene = Emu.endBattle(view, 1);
        assertEquals(7, scene.saveStamp);
        Emu.roam(scene, 6);
        assertEquals(2, GameScene.hero.party[0].effects.size());
        assertEquals(1, ItemStack.countItem(Character.inventory, 3));
        assertEquals("the one-year card", 6, scene.mode);
        Emu.frames(view, 90);
        scene = Emu.scene(view);
        assertEquals(1, scene.mapId);
        assertEquals(9, scene.saveStamp);
        assertTrue("monsters on map 1", ((Walker) scene.npcList.elementAt(0)).active);

        // Each push down through tile (6, 8) moves on by one map, from 3 to 5.
        for (int map = 3; map <= 5; map++) {
            Emu.push(scene, 6, 8, GameView.KEY_DOWN);
            scene = Emu.scene(view);
            assertEquals(map, scene.mapId);
        }

        Emu.talkTo(scene, 0);
        Emu.roam(scene);
        scene = Emu.endBattle(view, 1);
        Emu.roam(scene);
        // A result of 1 loses the battle and leaves stamp 9; a result of 0 below wins it.
        assertEquals("losing sends him back to train", 9, scene.saveStamp);

        Emu.talkTo(scene, 0);
        Emu.roam(scene);
        scene = Emu.endBattle(view, 0);
        // Confirms up to 20 times while the dialogue (mode 2) lasts, until the ending starts.
        for (int i = 0; i < 20 && scene.mode == 2; i++) Emu.key(view, 53);
        assertEquals("the ending", 8, scene.mode);
        assertTrue(scene.endingLines.size() > 2);
        Emu.frames(view, 400);
        assertSame(view.menuScreen, view.screen);
    }
}
