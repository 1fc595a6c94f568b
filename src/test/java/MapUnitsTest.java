/*
 * Checks the map units outside of play: the hero's item slots fill in order and report a full bag,
 * a walker's link code sets its link id and type settings, and a patrolling monster steps, meets
 * the hero or stops at a wall. It also checks that a mirrored sprite is drawn flipped and clipped
 * to its window. A new game is started once and shared by all the tests.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The hero's item slots, the walkers' link codes and patrol, and how a turned sprite is drawn. */
public class MapUnitsTest {
    static GameScene scene;

    @BeforeClass
    public static void start() throws Exception {
        scene = Emu.newGame();
    }

    @Test
    public void itemSlotsFillInOrderShiftOnRemovalAndReportAFullBag() {
        Hero hero = new Hero(new ImageHolder("/player.png"), scene);
        hero.addItem(-1);
        // Ids below 0 or past the catalog are ignored, so no slot is used.
        hero.addItem(ItemCatalog.entries.length);
        assertEquals("unknown items are not kept", 0, hero.slotCount);
        for (int i = 0; i < Hero.MAX_SLOTS; i++) hero.addItem(i);
        assertTrue(hero.addedFlag);
        // With every slot taken, adding returns NO_ITEM and sets fullFlag.
        assertEquals(Hero.NO_ITEM, hero.addItem(20));
        assertTrue(hero.fullFlag);
        assertFalse(hero.hasItem(20));
        // Later entries move down one slot and the last slot becomes empty.
        assertTrue(hero.removeItem(0));
        assertEquals(1, hero.slots[0]);
        assertEquals(Hero.NO_ITEM, hero.slots[Hero.MAX_SLOTS - 1]);
        assertFalse(hero.removeItem(Hero.MAX_SLOTS - 1));
        assertFalse(hero.hasItem(0));
    }

    @Test
    public void aLinkCodeGivesLinkTypeAndTheTypesSettings() {
        Walker w = new Walker(scene.monsterImages[4], scene, 32, 32);
        // The thousands part, 2000, becomes the link id; the low part 904 gives type 4.
        w.init(64, 96, 2000904);
        assertEquals(2000, w.linkId);
        assertEquals(4, w.type);
        assertEquals("the level comes from the type", Walker.LEVEL_BY_TYPE[4], w.level);
        assertEquals(Walker.MODE_WAIT, w.mode);
        assertEquals(32, w.boundsWidth);
        assertEquals(16, w.offsetY);
    }

    @Test
    public void aPatrollingMonsterStepsWhenFreeAndReportsTheHeroOnContact() {
        Hero hero = GameScene.hero;
        Emu.place(scene, 5 * 32, 4 * 32, 2);
        Walker w = new Walker(scene.monsterImages[2], scene, 16, 32);
        // Placed 16 pixels left of the hero and facing it, the monster's update returns its link
        // id 3000.
        w.init(hero.posX - 16, hero.posY, 3000002);
        w.direction = 1;
        assertEquals(3000, w.update());
        w.init(3 * 32, 7 * 32, 3000002);
        w.direction = 0;
        w.moveDelay = 0;
        w.update();
        // With no delay left, one update moves it 8 pixels up.
        assertEquals(7 * 32 - 8, w.posY);
        w.init(32, 32, 3000002);
        w.direction = 3;
        w.moveDelay = 0;
        // Against the wall it returns -1 and keeps its x.
        assertEquals(-1, w.update());
        assertEquals("the wall stops it", 32, w.posX);
    }

    @Test
    public void aSpriteIsDrawnMirroredAndThroughItsWindow() {
        Image sheet = Image.createImage(2, 1);
        Graphics g = sheet.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 1, 1);
        g.setColor(0x0000FF);
        // A 2×1 sheet, red on the left and blue on the right.
        g.fillRect(1, 0, 1, 1);
        TiledSprite sprite = new TiledSprite(sheet);
        sprite.setTransform(TiledSprite.TRANS_MIRROR); // a walker facing right: frame code 2xx
        sprite.setPosition(0, 0);
        assertArrayEquals(new int[] {0x0000FF, 0xFF0000}, drawn(sprite));
        sprite.setWindow(1, 0, 1, 1);
        // The window shows only column 1, drawn mirrored into column 0... the window limits
        // drawing, so column 0 keeps the white of a new mutable image.
        assertArrayEquals(new int[] {0xFFFFFF, 0xFF0000}, drawn(sprite));
    }

    int[] drawn(TiledSprite sprite) {
        Image screen = Image.createImage(2, 1);
        sprite.paint(screen.getGraphics());
        int[] rgb = new int[2];
        screen.getRGB(rgb, 0, 2, 0, 0, 2, 1);
        // Drops the alpha byte so only the RGB colour is compared.
        for (int i = 0; i < 2; i++) rgb[i] &= 0xFFFFFF;
        return rgb;
    }
}
