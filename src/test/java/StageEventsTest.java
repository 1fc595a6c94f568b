/*
 * Calls StageEvents' static handlers directly on one scene made once by Emu.newGame and shared by
 * every test. Each test therefore sets saveStamp and the other fields it reads, rather than
 * relying on what another test left. The tests cover action codes, dialogue choices, stage
 * advances and the map-0 refresh, including a beaten monster.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The story's locks and stamps in StageEvents. */
public class StageEventsTest {
    static GameScene scene;

    @BeforeClass
    public static void start() throws Exception {
        scene = Emu.newGame();
    }

    @Test
    public void locksHoldUntilTheirStampsAndTheScriptActsOnlyAtStampFour() {
        assertFalse("no event below 1000", StageEvents.handleActionCode(scene, 999));
        // At stamp 8, code 1030 is handled but leaves mapId at 0 and shows heroRemarks[2]; code
        // 1000 likewise leaves mapId at 0.
        scene.saveStamp = 8;
        assertTrue(StageEvents.handleActionCode(scene, 1030));
        assertEquals("map 3 is locked before stamp 9", 0, scene.mapId);
        assertEquals(GameStrings.heroRemarks[2], scene.dialogEntries);
        assertTrue(StageEvents.handleActionCode(scene, 1000));
        assertEquals(0, scene.mapId);

        // At stamp 3, code 5000 counts as handled yet changes neither saveStamp nor pendingState.
        scene.saveStamp = 3;
        scene.pendingState = -1;
        assertTrue(StageEvents.handleActionCode(scene, 5000));
        assertEquals(3, scene.saveStamp);
        assertEquals(-1, scene.pendingState);
    }

    @Test
    public void dialogueChoicesAndStageAdvances() {
        scene.saveStamp = 9;
        assertFalse("only the old man's dialogues lead on", StageEvents.handleDialogChoice(scene, 0));
        scene.pendingExit = true;
        assertFalse(StageEvents.handleDialogChoice(scene, 2));
        assertFalse(scene.pendingExit);

        scene.saveStamp = 8;
        // From stamp 8, one advance sets mode 6 and stamp 9; a second advance returns to mode 0.
        StageEvents.advanceStage(scene);
        assertEquals(6, scene.mode);
        assertEquals(9, scene.saveStamp);
        StageEvents.advanceStage(scene);
        assertEquals(0, scene.mode);
    }

    @Test
    public void refreshingMapZeroAfterTheYearShowsTheMonstersAndHidesTheOthers() {
        scene.saveStamp = 9;
        for (int i = 0; i < scene.npcList.size(); i++) ((Walker) scene.npcList.elementAt(i)).active = true;
        StageEvents.refreshStages(scene);
        assertFalse(((Walker) scene.npcList.elementAt(0)).active);
        assertFalse(((Walker) scene.npcList.elementAt(2)).active);
        assertTrue(((Walker) scene.npcList.elementAt(5)).active);
        assertEquals(0, scene.map0States[5]);

        // a monster beaten on map 0 stays down
        scene.targetIndex = 5;
        scene.battleResult = 0;
        StageEvents.handleSelection(scene);
        assertEquals(-1, scene.map0States[5]);
        assertFalse(((Walker) scene.npcList.elementAt(5)).active);
    }
}
