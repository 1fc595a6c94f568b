// Stand-in for the Nokia UI API's DirectUtils, which no registry serves. The turning is done by
// MIDP 2's Graphics.drawRegion with a Sprite transform.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // Sprite's ROT transforms turn clockwise, so a counter-clockwise turn of 90 is
                // ROT270.
                int transform = Sprite.TRANS_NONE;
                // Flip flags and any other value leave the image unturned here, whereas Nokia's
                // DirectGraphics also applies flips.
                if (manipulation == 90) transform = Sprite.TRANS_ROT270;
                else if (manipulation == 180) transform = Sprite.TRANS_ROT180;
                else if (manipulation == 270) transform = Sprite.TRANS_ROT90;
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
