/*
 * Checks Character directly, with no battle screen running: a hit clamps HP and sets the bubble,
 * potions cap at the maximum and leave the bag, and experience gives one or many level-ups. It
 * also checks that an animation pass ends on its last tick and that remapping an action slot
 * changes the frames shown. The emulator is booted once so that images can be made.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Character's hits, potions, level-ups and animation passes. */
public class CharacterTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emu.boot();
    }

    @Test
    public void aHitTakesTheMagnitudeDownToZeroAndTheFlickerEndsVisible() {
        // Kind 1 at level 1 has 30 max HP, so the first hit leaves 18.
        Character c = Character.create(1, 1);
        c.takeHit(2, -12);
        assertEquals(c.stats[3] - 12, c.stats[2]);
        assertEquals("-12", c.bubbleText);
        assertEquals(7, c.state);
        // 500 would take HP below zero; changeStat holds it at 0.
        c.takeHit(2, 500);
        assertEquals(0, c.stats[2]);
        c.setVisible(false);
        c.setAction(0);
        assertTrue(c.isVisible());
    }

    @Test
    public void potionsRaiseTheirStatsUpToTheMaximumAndLeaveTheBag() {
        Character c = Character.create(0, 1);
        Character.inventory.removeAllElements();
        ItemStack.addItem(Character.inventory, 3);
        ItemStack.addItem(Character.inventory, 4);
        c.stats[2] = 10;
        // MP 45 of 50, so potion 3's MP gain is capped and the status line reads +5.
        c.stats[4] = 45;
        c.useItem(Character.inventory, 3);
        assertEquals(c.stats[3], c.stats[2]);
        assertEquals(c.stats[5], c.stats[4]);
        assertEquals(GameStrings.hpLabel + "+" + (c.stats[3] - 10), c.bubbleText);
        assertEquals(GameStrings.mpLabel + "+5", c.statusText);
        assertEquals(8, c.state);
        assertNull(Character.find(3));
        c.stats[2] = 1;
        c.useItem(Character.inventory, 4);
        assertEquals("9999 fills up", c.stats[3], c.stats[2]);
        assertTrue(Character.inventory.isEmpty());
    }

    @Test
    public void experienceRaisesLevelsAndStats() {
        Character c = Character.create(0, 1);
        // 40 for the hero at level 1 (weight 20 × 2).
        int need = c.stats[9];
        assertFalse(c.gainExperience(need - 1));
        c.stats[2] = 1;
        int attack = c.stats[6], maxHp = c.stats[3];
        assertTrue(c.gainExperience(1));
        assertEquals(2, c.stats[1]);
        assertTrue(c.stats[6] > attack && c.stats[3] > maxHp);
        assertEquals("a level-up refills", c.stats[3], c.stats[2]);
        assertTrue(c.stats[9] > need);
        // 10000 points pass several thresholds in one call and leave less than the next one.
        assertTrue(c.gainExperience(10000));
        assertTrue("several levels at once", c.stats[1] > 3);
        assertTrue(c.stats[8] < c.stats[9]);

        c.learnSkill(1);
        c.learnSkill(1);
        assertEquals(1, c.effects.size());
    }

    @Test
    public void anActionFinishesAfterOnePassAndTheSlotsCanBeSwapped() {
        Character c = Character.create(2, 1);
        c.setSprite(new ImageHolder(Character.spritePaths[2]), 2);
        c.setAction(2);
        int ticks = 0;
        while (!c.tick()) ticks++;
        // Strike has 4 entries × 2 ticks = 8 ticks; tick returns true on the eighth, after seven
        // false returns.
        assertEquals(Character.animations[2].length * Character.TICKS_PER_FRAME - 1, ticks);
        assertTrue(c.isFinished());
        // Slot 2 now plays slot 3's animation, cast, so restarting action 2 shows cast's first
        // frame.
        c.setAction(2, c.getAction(3));
        c.setAction(2);
        assertFalse(c.isFinished());
        assertEquals(Character.animations[3][0], c.getFrame());
    }
}
