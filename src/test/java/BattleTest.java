/*
 * Plays battles through the same keys a player uses, with 53 as confirm. It covers an attack, a
 * skill refused and then cast by MP, a potion, an escape, a victory with a level-up and a defeat
 * that leads to game over. fight starts each battle through action code 3000 and sets the enemies'
 * HP. Enemy choices and turns repeat from run to run because enterGame seeds the shared Random.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Battles. */
public class BattleTest {
    GameView view;
    BattleScreen battle;

    void frames(int n) {
        Emu.frames(view, n);
    }

    /** Runs frames until the allies may act again (or the battle has ended). */
    void settle() {
        // Stops in mode 9 (allies choose), 7 (victory) or 8 (defeat), or when the battle screen
        // has left, and never runs more than 600 frames.
        for (int i = 0; i < 600 && battle.mode != 9 && battle.mode != 7 && battle.mode != 8 && view.screen == battle; i++)
            frames(1);
    }

    void command(int index) {
        Emu.key(view, 53); // the ally chosen, the command menu opens
        // Sets the command directly instead of scrolling to it; the second 53 confirms it.
        battle.menuIndex = index;
        Emu.key(view, 53);
    }

    BattleScreen fight(GameScene scene, int enemyHp) throws InterruptedException {
        StageEvents.handleActionCode(scene, 3000);
        Emu.settle(view);
        battle = Emu.battle(view);
        // Setting max HP as well keeps any heal from raising an enemy above the chosen value.
        for (int i = 0; i < battle.enemies.length; i++) battle.enemies[i].stats[2] = battle.enemies[i].stats[3] = enemyHp;
        return battle;
    }

    @Test
    public void attackSkillItemEscapeVictoryAndDefeat() throws Exception {
        GameScene scene = Emu.newGame();
        view = scene.canvas;
        Character hero = GameScene.hero.party[0];
        scene.targetIndex = 5;

        fight(scene, 500);
        assertEquals(9, battle.mode);
        Character enemy = battle.enemies[0];
        command(0);
        assertEquals(1, battle.mode);
        Emu.key(view, 53);
        settle();
        assertEquals("attack", 500 - hero.stats[6], enemy.stats[2]);
        assertTrue("the enemies' turn hurt the hero", hero.stats[2] < hero.stats[3]);

        hero.learnSkill(0);
        // 5 MP is below the skill's cost, which the later check shows to be 10 (50 falls to 40),
        // so the entry is greyed out and confirming it picks nothing.
        hero.stats[4] = 5;
        command(1);
        frames(1);
        assertTrue("greyed out without enough MP", ((ListMenu.ListItem) hero.actionMenu.items.elementAt(0)).selected);
        Emu.key(view, 53);
        assertEquals(-1, battle.selectedSkill);
        hero.stats[4] = 50;
        frames(1);
        Emu.key(view, 53);
        Emu.key(view, 53);
        int hp = enemy.stats[2];
        settle();
        assertEquals("MP falls", 40, hero.stats[4]);
        assertEquals(hp + EffectSlot.damages[0], enemy.stats[2]);

        ItemStack.addItem(Character.inventory, 0);
        int potions = ItemStack.countItem(Character.inventory, 0);
        // 50 HP leaves room below the maximum, so potion 0 shows its full +20 and gives 70.
        hero.stats[2] = 50;
        command(2);
        Emu.key(view, 53);
        Emu.key(view, 53);
        for (int i = 0; i < 100 && hero.state != 8; i++) frames(1);
        assertEquals(70, hero.stats[2]);
        settle();
        assertEquals(potions - 1, ItemStack.countItem(Character.inventory, 0));

        // An escape can fail, so it is tried once a turn for up to 20 turns.
        for (int i = 0; i < 20 && view.screen == battle; i++) {
            command(3);
            settle();
        }
        GameScene back = Emu.scene(view);
        assertEquals("escaped", 0, back.mode);

        hero.stats[1] = 9;
        // Level 9 and one point short of the threshold, so the victory's experience brings level
        // 10 and the skill that level teaches.
        hero.stats[8] = hero.stats[9] - 1;
        hero.stats[2] = hero.stats[3];
        fight(scene, 1);
        // Enemies with 1 HP fall to one attack each, one per turn, until the mode leaves 9.
        for (int i = 0; i < battle.enemies.length && battle.mode == 9; i++) { // one kill a turn
            command(0);
            Emu.key(view, 53);
            settle();
        }
        assertEquals("victory", 7, battle.mode);
        assertTrue(battle.messages.contains(GameStrings.getExpText + battle.turn));
        assertTrue(battle.messages.contains(GameStrings.enemyNames[0] + GameStrings.levelUpText));
        assertTrue(battle.messages.contains(GameStrings.learnedText + GameStrings.weaponNames[2]));
        assertEquals(10, hero.stats[1]);
        while (view.screen == battle) Emu.key(view, 53);
        Emu.scene(view);

        // With 1 HP left and an enemy attack of 10, the enemies' turn ends the battle in defeat.
        hero.stats[2] = 1;
        fight(scene, 500);
        battle.enemies[0].stats[6] = 10;
        command(0);
        Emu.key(view, 53);
        settle();
        assertEquals("defeat", 8, battle.mode);
        Emu.key(view, 53);
        back = Emu.scene(view);
        assertEquals("game over", 7, back.mode);
        // Forty frames are enough for the game-over scene to hand back to the main menu.
        frames(40);
        assertSame(view.menuScreen, view.screen);
    }
}
