// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member the
// game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Unlike Nokia's interface, declares none of the FLIP or ROTATE constants.
 */
public interface DirectGraphics {
    /** Draws the image turned by manipulation degrees counter-clockwise (0, 90, 180 or 270). */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
