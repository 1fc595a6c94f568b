/*
 * Talks to NPC 1 on a new game and opens two chests. A chest adds its item once and shows a popup
 * in mode 5; confirming at an emptied chest stays in mode 0 and adds nothing.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Talking to NPCs and picking things up. */
public class TalkTest {
    @Test
    public void talkingOpensADialogueAndChestsGiveTheirItemOnce() throws Exception {
        GameScene scene = Emu.newGame();
        GameView view = scene.canvas;

        Emu.talkTo(scene, 1);
        assertEquals(2, scene.mode);
        assertEquals(GameStrings.speakerZombie, scene.speakerIndex);
        Emu.roam(scene);

        int potions = ItemStack.countItem(Character.inventory, 0);
        Emu.place(scene, 64, 224, 2);
        Emu.key(view, 53);
        assertEquals("a popup", 5, scene.mode);
        assertEquals("获得金创药", scene.popupText.toString());
        assertEquals(potions + 1, ItemStack.countItem(Character.inventory, 0));
        Emu.roam(scene);
        Emu.key(view, 53);
        assertEquals("the chest is empty now", 0, scene.mode);
        assertEquals(potions + 1, ItemStack.countItem(Character.inventory, 0));

        Emu.place(scene, 32, 224, 2);
        Emu.key(view, 53);
        assertEquals("获得桃木剑", scene.popupText.toString());
        // The second chest's pickup also sets map0States[3] to 1.
        assertEquals(1, scene.map0States[3]);
    }
}
