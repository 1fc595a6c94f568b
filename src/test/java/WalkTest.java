/*
 * Walks a new game's hero with arrow keys. Each press moves MOVE_STEP pixels, the top rock wall
 * stops him at y 16, and the camera stops at the map's far edges. The bottom exit leads to map 1
 * at entry point 0 and a right exit leads to map 2, where the first NPC must move within 60
 * frames.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Walking the maps. */
public class WalkTest {
    @Test
    public void arrowsMoveTheHeroWallsStopHimNpcsPatrolAndExitsChangeTheMap() throws Exception {
        GameScene scene = Emu.newGame();
        GameView view = scene.canvas;
        Hero hero = GameScene.hero;
        int x = hero.posX;
        Emu.key(view, GameView.KEY_RIGHT, 3);
        assertEquals(x + 3 * Hero.MOVE_STEP, hero.posX);

        // the rock wall at the top stops him
        Emu.push(scene, 1, 1, GameView.KEY_UP);
        Emu.key(view, GameView.KEY_UP, 6);
        assertEquals(32 - 16, hero.posY);

        // the camera stays within the map
        Emu.push(scene, 10, 8, GameView.KEY_RIGHT);
        // On this 12 by 10 tile map the camera's largest x is 12*32 minus the screen width, and
        // its largest y is 10*32 minus the screen height.
        assertEquals(12 * 32 - GameScene.screenWidth, scene.camX);
        assertEquals(10 * 32 - GameScene.screenHeight, scene.camY);

        // the exit at the bottom leads to map 1, entry point 0
        Emu.push(scene, 5, 8, GameView.KEY_DOWN);
        scene = Emu.scene(view);
        assertEquals(1, scene.mapId);
        assertEquals(MapData.map1Pass[0][0] * 32, hero.posX);
        assertEquals(MapData.map1Pass[0][1] * 32, hero.posY);

        // and on to map 2, where the little fish patrols
        Emu.push(scene, 10, 4, GameView.KEY_RIGHT);
        scene = Emu.scene(view);
        assertEquals(2, scene.mapId);
        while (scene.mode != 0) Emu.key(view, 53);
        Walker fish = (Walker) scene.npcList.elementAt(0);
        int fx = fish.posX, fy = fish.posY;
        Emu.frames(view, 60);
        assertTrue("the NPC patrols", fish.posX != fx || fish.posY != fy);
    }
}
