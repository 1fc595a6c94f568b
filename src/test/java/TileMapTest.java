/*
 * Builds a 4 by 3 map of 32-pixel tiles with two layers; the second layer's masks are
 * MapData.SOLID and a 4 by 4 mask solid in its lower half. The tests check what findTarget returns
 * for a 24 by 16 probe (0 for free, -1 for blocked or off the map, otherwise the tile's code),
 * which way findDirection turns, and how ids and the view are stored.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The map probes and turns that walking rests on. */
public class TileMapTest {
    TileMap map = new TileMap();

    /**
     * Sets only the width and height, for a row of 32 by 32 tiles.
     */
    ImageHolder strip(int tiles) {
        ImageHolder h = new ImageHolder();
        h.imageWidth = tiles * 32;
        h.imageHeight = 32;
        return h;
    }

    @Before
    public void build() {
        map.setTileSize((byte) 32, (byte) 32);
        byte[][] half = {{0, 0, 0, 0}, {0, 0, 0, 0}, {1, 1, 1, 1}, {1, 1, 1, 1}};
        map.addLayer(strip(1), null, "");
        map.addLayer(strip(2), new byte[][][] {MapData.SOLID, half}, "");
        // a rock in the middle, an exit on ground, a code on rock, a tile solid in its lower half
        map.loadTileIds(new int[][] {
            {0, 0, 0, 1010000},
            {0, 1, 0, 4020001},
            {0, 0, 0, 2},
        }, new int[][] {{-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}});
    }

    @Test
    public void probesReportFreeBlockedCodesAndTheEdges() {
        assertEquals("free ground", 0, map.findTarget(0, 64, 24, 16, (byte) 1));
        assertEquals("rock without a code blocks", -1, map.findTarget(8, 40, 24, 16, (byte) 1));
        // Each id is code times 1000 plus tile index: 1010000 gives code 1010 and index 0, and
        // 4020001 gives code 4020 and index 1, the index that tileIds keeps below.
        assertEquals("a code on ground applies to the whole tile", 1010, map.findTarget(72, 0, 24, 16, (byte) 1));
        assertEquals("a code on solid sub-cells", 4020, map.findTarget(72, 40, 24, 16, (byte) 1));
        assertEquals("above the map", -1, map.findTarget(0, 4, 24, 16, (byte) 0));
        assertEquals("below the map", -1, map.findTarget(0, 80, 24, 16, (byte) 2));
        assertEquals("the upper half is free", 0, map.findTarget(96, 56, 24, 16, (byte) 2));
        assertEquals("the lower half is solid", -1, map.findTarget(96, 64, 24, 16, (byte) 2));
        assertEquals(0, map.findTarget(8, 56, 24, 16, (byte) 0));
        assertEquals("one solid sub-cell blocks the whole probe", -1, map.findTarget(16, 56, 24, 16, (byte) 0));
    }

    @Test
    public void aBlockedStepTurnsTowardsTheFreeSide() {
        assertEquals("up is blocked by the rock's corner, the way round is to the right", 1,
            map.findDirection(56, 64, 24, 16, 8, (byte) 0));
        assertEquals("no way round", -1, map.findDirection(32, 64, 24, 16, 8, (byte) 0));
    }

    @Test
    public void tileIdsKeepTheIndexAndTheViewIsClampedToTheMap() {
        assertEquals(1, map.tileIds[1][3]);
        assertEquals(4020001, map.combined[1][3]);
        // As tile ranges, columns -2 to 10 clamp to 0 to 4, giving viewX 0 and viewW 4*32; rows 1
        // to 10 clamp to 1 to 3, giving viewY 32 and viewH 2*32.
        map.setViewRect(-2, 10, 1, 10);
        assertEquals(0, map.viewX);
        assertEquals(32, map.viewY);
        assertEquals(4 * 32, map.viewW);
        assertEquals(2 * 32, map.viewH);
    }
}
