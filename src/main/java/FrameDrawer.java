/**
 * Draws a rectangular dialog frame from four sprite images. A grid of 20x20 glow tiles fills the
 * body, 20x4 and 4x20 strips form the top, bottom and side edges, and four 20x20 corner pieces are
 * drawn last so they cover the ends of the edges.
 */
public class FrameDrawer {
    public FrameDrawer() {
    }

    public void drawFrame(GameView canvas, int x, int y, int width,
                          int height, int frameType, int param) {

        // Example: width 65 and height 45 give numTilesH 3, remainderH 5, numTilesV 2 and
        // remainderV 5.
        int numTilesH = width / 20;
        int remainderH = width % 20;
        int numTilesV = height / 20;
        int remainderV = height % 20;

        for (int i = 0; i < numTilesH; i++) {
            for (int j = 0; j < numTilesV; j++) {
                // The body starts 4 px below y, under the top strip.
                GameView.drawSpriteClipped(x + (i * 20),
                                           (y + (j * 20)) + 4, 20, 20, 0, 0,
                                           GameStrings.imgDialogGlow);
            }

            // A clipped piece remainderV pixels tall closes each column, so heights that are not
            // multiples of 20 are still filled.
            GameView.drawSpriteClipped(x + (i * 20),
                                       y + (numTilesV * 20) + 4, 20,
                                       remainderV, 0, 0, GameStrings.imgDialogGlow);
        }

        for (int i = 0; i < numTilesH; i++) {
            GameView.drawSpriteClipped(x + (i * 20), y, 20, 4, 0, 0,
                                       GameStrings.imgDialogTitle);

            // The bottom strip sits at y + height, so the frame reaches down to y + height + 4.
            GameView.drawSpriteClipped(x + (i * 20), y + height, 20, 4,
                                       0, 0, GameStrings.imgDialogTitle);
        }

        for (int i = 0; i < numTilesV; i++) {
            GameView.drawSpriteClipped(x, y + (i * 20) + 4, 4, 20, 0, 0,
                                       GameStrings.imgDialogTitleAlt);

            // The right strip starts 4 px inside the right side so that it ends exactly at x +
            // width.
            GameView.drawSpriteClipped(x + width - 4, y + (i * 20) + 4, 4,
                                       20, 0, 0, GameStrings.imgDialogTitleAlt);
        }

        // imgDialogCorner holds four 20x20 corners side by side, at source x 0, 20, 40 and 60.
        GameView.drawSpriteClipped(x, y - 2, 20, 20, 0, 0,
                                   GameStrings.imgDialogCorner);

        // The right-hand corners start at x + width - 19, and the top corners are raised 2 px
        // above y.
        GameView.drawSpriteClipped(x + width - 20 + 1, y - 2, 20, 20,
                                   20, 0, GameStrings.imgDialogCorner);

        GameView.drawSpriteClipped(x, (y + height - 20) + 4, 20, 20, 40,
                                   0, GameStrings.imgDialogCorner);

        GameView.drawSpriteClipped(x + width - 20 + 1,
                                   (y + height - 20) + 4, 20, 20, 60, 0,
                                   GameStrings.imgDialogCorner);
    }
}
