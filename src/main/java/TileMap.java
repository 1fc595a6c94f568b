/*
 * Holds a tile map as grids of tile indices, draws it, and samples it at quarter-tile resolution
 * for movement checks. The calls follow an order. setTileSize resets everything and fixes the tile
 * and sub-cell sizes, addLayer then registers tileset images and their 4x4 masks, and loadTileIds
 * fills the grids. setMapSize and setViewRect set the drawn span and its limits before drawLayer
 * or drawOverlay draw. findTarget turns an entity edge into a sub-cell run that sampleTiles reads
 * from the combined grid and the masks, and findDirection repeats this for shifted positions.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Vector;

public class TileMap {
    static final byte cellBits = 4;
    Vector layers = null;
    Vector tileRefs = null;               // Vector<int[]>
    Vector frames = null;
    /**
     * Entry n is the 4x4 sub-cell mask of tile reference n, indexed [row][column]; a positive byte
     * makes that sub-cell take the grid value's thousands part.
     */
    Vector tileData = null;               // Vector<byte[][]>
    byte tileWidth;
    byte tileHeight;
    /**
     * A quarter of the tile size, so each tile splits into the 4x4 sub-cells that the masks
     * describe.
     */
    byte subWidth;
    byte subHeight;
    int columns = 0;
    int rows = 0;
    int viewStartCol = 0;
    int viewStartRow = 0;
    int viewEndCol = 0;
    int viewEndRow = 0;
    int viewX = 0;
    int viewY = 0;
    int viewW = 0;
    int viewH = 0;
    int drawX = 0;
    int drawY = 0;
    int mapWidthPx = 0;
    int mapHeightPx = 0;
    int startCol;
    int startRow;
    int spanCols;
    int spanRows;
    int[][] tileIds = (int[][]) null;
    int[][] overlayIds = (int[][]) null;
    int[][] combined = (int[][]) null;
    int[][] collisionMap = (int[][]) null;
    ImageHolder spriteA = new ImageHolder();
    ImageHolder spriteB = new ImageHolder();
    DirectGraphics directGraphics = null;
    int scratch = 0;
    String label = null;
    String name = null;
    int counter = 0;
    boolean dirty = false;

    public TileMap() {
        layers = new Vector();

        tileRefs = new Vector();              // Vector<int[]>

        frames = new Vector();
        tileData = new Vector();              // Vector<byte[][]>

        tileHeight = 0;
        tileWidth = 0;
        subHeight = 0;
        subWidth = 0;
    }

    public void clearLayers() {
        layers.removeAllElements();
        tileRefs.removeAllElements();
        tileData.removeAllElements();
        System.gc();
    }

    public void setTileSize(byte width, byte height) {
        layers.removeAllElements();
        tileRefs.removeAllElements();
        tileData.removeAllElements();

        tileWidth = width;
        tileHeight = height;
        // Example: a 16 px tile gives 4 px sub-cells; a tile narrower than 4 px gives 0, and
        // findTarget then divides by zero.
        subWidth = (byte) (tileWidth / 4);
        subHeight = (byte) (tileHeight / 4);

        tileIds = (int[][]) null;
        overlayIds = (int[][]) null;
        combined = (int[][]) null;
        collisionMap = (int[][]) null;
        rows = 0;
        columns = 0;
        viewStartRow = 0;
        viewStartCol = 0;
        viewEndRow = 0;
        viewEndCol = 0;
        viewY = 0;
        viewX = 0;
        viewH = 0;
        viewW = 0;
        drawX = 0;
        drawY = 0;
        mapWidthPx = 0;
        mapHeightPx = 0;
        startRow = 0;
        startCol = 0;
        spanRows = 0;
        spanCols = 0;
    }

    public void addLayer(ImageHolder img, byte[][][] tiles, String info) {
        layers.addElement(img);

        // One reference is made per tile across the image width, and drawing always reads source y
        // 0. Reference numbers run on across layers: a first layer 128 px wide with 16 px tiles
        // takes 0 to 7, and the next layer starts at 8.
        int tilesPerRow = img.imageWidth / tileWidth;

        for (int i = 0; i < tilesPerRow; ++i) {
            int[] ref = new int[3];    // layer index, tile column, 0

            ref[0] = layers.size() - 1;
            ref[1] = i;
            ref[2] = 0;
            tileRefs.addElement(ref);

            // tiles needs at least tilesPerRow entries; when it is null, every tile gets an
            // all-zero mask.
            if (tiles != null) {
                tileData.addElement(tiles[i]);
            } else {
                tileData.addElement(new byte[4][4]);
            }
        }

        if (info.length() / 10 == 0) {
            return;
        }

        int totalTiles = (img.imageWidth / tileWidth)
                         * (img.imageHeight / tileHeight);

        for (int row = 0; row < totalTiles; ++row) {
            int col = row;

            for (int variant = 0; variant < 8; ++variant) {
                int[] ref = new int[3];

                ref[0] = layers.size() - 1;
                ref[1] = row;
                ref[2] = 0;
            }
        }
    }

    public void loadTileIds(int[][] ids, int[][] overlays) {
        // The column count comes from the first row, so both arrays must be rectangular and at
        // least rows x columns.
        columns = ids[0].length;
        rows = ids.length;
        tileIds = new int[rows][columns];
        overlayIds = new int[rows][columns];
        combined = new int[rows][columns];

        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < columns; ++c) {
                // Example: a base value of 1003 and an overlay of 7 draw tiles 3 and 7, while
                // combined keeps 1003, so its thousands part 1 still counts in collision checks.
                tileIds[r][c] = ids[r][c] % 1000;
                overlayIds[r][c] = overlays[r][c] % 1000;
                combined[r][c] = Math.max(ids[r][c], overlays[r][c]);
            }
        }
    }

    public void setCollisionMap(int[][] map) {
        collisionMap = map;
    }

    public void setMapSize(int mapWidth, int mapHeight) {
        mapWidthPx = mapWidth;
        mapHeightPx = mapHeight;
        // The two extra cells cover the partial tiles at both edges when the offset is not tile
        // aligned; 176 px with 16 px tiles spans 13 columns.
        spanCols = mapWidthPx / tileWidth + 2;
        spanRows = mapHeightPx / tileHeight + 2;
    }

    public void setViewRect(int startColVal, int endColVal, int startRowVal,
                            int endRowVal) {
        // Clamping uses columns and rows, so loadTileIds must run first. Example: with 30 columns
        // and 16 px tiles, a request for -2 to 40 becomes 0 to 29 and viewW becomes 480.
        viewStartCol = Math.max(0, startColVal);
        viewStartRow = Math.max(0, startRowVal);
        viewEndCol = Math.min(columns - 1, endColVal);
        viewEndRow = Math.min(rows - 1, endRowVal);

        viewX = viewStartCol * tileWidth;
        viewY = viewStartRow * tileHeight;
        viewW = (viewEndCol - viewStartCol + 1) * tileWidth;
        viewH = (viewEndRow - viewStartRow + 1) * tileHeight;
    }

    private void drawTiles(int[][] idGrid, GameView canvas, int x, int y,
                           boolean isTileLayer) {
        drawX = x;
        drawY = y;

        // x and y are a map pixel offset, and each cell is drawn at its map position minus that
        // offset; with 16 px tiles and x 40, drawing starts at column 2 at screen x -8.
        startCol = drawX / tileWidth;
        startRow = drawY / tileHeight;

        int endCol = Math.min(viewEndCol, startCol + spanCols - 1);
        int endRow = Math.min(viewEndRow, startRow + spanRows - 1);

        Object frameImage = null;

        for (int row = startRow; row <= endRow; ++row) {
            for (int col = startCol; col <= endCol; ++col) {
                if (isTileLayer) {
                    // background is filled with the first tile reference
                    int[] info = (int[]) tileRefs.elementAt(0);

                    // This runs for every cell before the id check, so empty or out-of-range cells
                    // in the base layer still show that tile.
                    GameView.drawSpriteClipped(col * tileWidth - drawX,
                                               row * tileHeight - drawY,
                                               tileWidth, tileHeight,
                                               info[1] * tileWidth, 0,
                                               (ImageHolder) layers.elementAt(
                                                       info[0]));
                }

                if ((idGrid[row][col] < 0)
                    || (idGrid[row][col] >= tileRefs.size())) {
                    continue;
                }

                int[] info = (int[]) tileRefs.elementAt(idGrid[row][col]);

                ImageHolder img = (ImageHolder) layers.elementAt(info[0]);

                if (img == null) {
                    // A null image ends the whole draw, so later cells are left undrawn.
                    return;
                }

                GameView.drawSpriteClipped(col * tileWidth - drawX,
                                           row * tileHeight - drawY, tileWidth,
                                           tileHeight, info[1] * tileWidth, 0,
                                           (ImageHolder) layers.elementAt(
                                                   info[0]));
            }
        }
    }

    public void drawLayer(GameView canvas, int x, int y) {
        drawTiles(tileIds, canvas, x, y, true);
    }

    public void drawOverlay(GameView canvas, int x, int y) {
        drawTiles(overlayIds, canvas, x, y, false);
    }

    public byte findDirection(int x, int y, int width, int height,
                              int margin, byte direction) {
        // Shifted positions are probed at one and then two margins, with the negative side before
        // the positive side at each distance, so the first hit decides.
        int maxSteps = 2;
        int dir = 0;

        // Directions 0 and 2 probe the top or bottom edge and shift along x; directions 1 and 3
        // probe the right or left edge and shift along y, matching the tags of findTarget.
        switch (direction) {
        case 0:
        case 2:
            for (int i = 1; i <= maxSteps; ++i) {
                if (isBlocked(findTarget(x - margin * i, y, width, height,
                                         direction))) {
                    // Returns 3 for a hit on the negative x side and 1 for the positive side; on
                    // the y axis, 0 and 2 take those roles.
                    return (byte) 3;
                }

                if (isBlocked(findTarget(x + margin * i, y, width, height,
                                         direction))) {
                    return (byte) 1;
                }
            }

            break;

        case 1:
        case 3:
            for (int i = 1; i <= maxSteps; ++i) {
                if (isBlocked(findTarget(x, y - margin * i, width, height,
                                         direction))) {
                    return (byte) 0;
                }

                if (isBlocked(findTarget(x, y + margin * i, width, height,
                                         direction))) {
                    return (byte) 2;
                }
            }

            break;

        default:
            break;
        }

        return (byte) -1;
    }

    private boolean isBlocked(int tileId) {
        // Returns true for 0 and for any value whose thousands part is 1 or 5, such as 1004 or
        // 5000; -1 and all other values return false.
        switch (tileId) {
        case 0:
            return true;

        default:
            switch (tileId / 1000) {
            case 1:
            case 5:
                return true;

            default:
                return false;
            }
        }
    }

    public int findTarget(int x, int y, int entityWidth, int entityHeight,
                          byte tag) {
        int col = 0;
        int row = 0;
        int colOffset = 0;
        int rowOffset = 0;
        int step = 0;

        switch (tag) {
        case 0:
            // Each case takes the line one sub-cell beyond the entity on the tag's side, with a
            // run of whole sub-cells along it; a width of 16 with 4 px sub-cells samples 4
            // sub-cells.
            step = entityWidth / subWidth;

            if (y - subHeight < 0) {
                return -1;
            }

            // Example: with 16 px tiles and y 18, the line above the entity is pixel 14, which is
            // grid row 0, sub-row 3.
            row = (y - subHeight) / tileHeight;
            rowOffset = (y - subHeight) % tileHeight / subHeight;

            return sampleTiles(x / tileWidth, x % tileWidth / subWidth,
                               row, rowOffset, step, (byte) 1);

        case 1:
            step = entityHeight / subHeight;

            col = (x + entityWidth) / tileWidth;

            if (col >= columns) {
                return -1;
            }

            return sampleTiles(col, (x + entityWidth) % tileWidth / subWidth,
                               y / tileHeight, y % tileHeight / subHeight,
                               step, (byte) 2);

        case 2:
            step = entityWidth / subWidth;

            row = (y + entityHeight) / tileHeight;

            if (row >= rows) {
                return -1;
            }

            rowOffset = (y + entityHeight) % tileHeight / subHeight;

            return sampleTiles(x / tileWidth, x % tileWidth / subWidth,
                               row, rowOffset, step, (byte) 1);

        case 3:
            step = entityHeight / subHeight;

            if (x - subWidth < 0) {
                return -1;
            }

            return sampleTiles((x - subWidth) / tileWidth,
                               ((x - subWidth) % tileWidth) / subWidth,
                               y / tileHeight, y % tileHeight / subHeight,
                               step, (byte) 2);

        default:
            return -1;
        }
    }

    private int sampleTiles(int col, int colOffset, int row,
                            int rowOffset, int loop, byte axis) {
        // Walks loop sub-cells along axis 1 (x) or 2 (y), moving into the next tile after sub-cell
        // 3. It returns the largest value met, or -1 if any sub-cell gives -1. loop must be at
        // least 1, because arr[0] is read outside the try.
        int recordCol = col;
        int recordRow = row;

        byte i = (byte) colOffset;
        byte j = (byte) rowOffset;
        int[] arr = new int[loop];

        try {
            // When save is -1 the sample is 0, and when it is -2 the sample is -1. When save is 0
            // and the cell is above 1000, the sample is the thousands part. Otherwise mask byte
            // [j][i] decides: a positive byte gives the thousands part (or -1 when that is 0), and
            // any other byte is used as is.
            int save = combined[recordRow][recordCol] % 1000;
            byte db = 0;

            for (int k = 0; k < loop; ++k) {
                if (save == -1) {
                    arr[k] = 0;
                } else if (save == -2) {
                    arr[k] = -1;
                } else if ((save == 0)
                           && (combined[recordRow][recordCol] > 1000)) {
                    arr[k] = combined[recordRow][recordCol] / 1000;
                } else {
                    db = ((byte[][]) tileData.elementAt(save))[j][i];

                    if (db > 0) {
                        arr[k] = combined[recordRow][recordCol] / 1000;

                        if (arr[k] == 0) {
                            arr[k] = -1;
                        }
                    } else {
                        arr[k] = db;
                    }
                }

                // advance one sub-cell horizontally (1) or vertically (2)
                switch (axis) {
                case 1:
                    ++i;

                    if (i < 4) {
                        break;
                    }

                    // The next tile is loaded only while samples remain, so a run that ends on a
                    // tile border does not read past it.
                    if (k < loop - 1) {
                        ++recordCol;
                        i = 0;
                        save = combined[recordRow][recordCol] % 1000;
                    }

                    break;

                case 2:
                    ++j;

                    if (j < 4) {
                        break;
                    }

                    if (k < loop - 1) {
                        ++recordRow;
                        j = 0;
                        save = combined[recordRow][recordCol] % 1000;
                    }

                    break;

                default:
                    return -1;
                }
            }
        } catch (Exception e) {
            return -1;
        }

        // Example: x 20, 16 px tiles and 4 samples read sub-cells 1 to 3 of column 1 and sub-cell
        // 0 of column 2; values 0, 2, 0 and 1 give 2.
        int result = arr[0];

        if (result == -1) {
            return -1;
        }

        for (int n = 1; n < loop; ++n) {
            result = Math.max(result, arr[n]);

            if (arr[n] == -1) {
                return -1;
            }
        }

        return result;
    }
}
