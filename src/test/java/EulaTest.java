/*
 * Checks the first start: the agreement shows, confirming it opens the account menu, a later start
 * skips it, and its exit command quits the game.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The licence agreement on the first start. */
public class EulaTest {
    @Test
    public void firstStartShowsTheAgreementAndConfirmGoesOnToTheAccountScreens() throws Exception {
        GameAppBase app = Emu.boot();
        EulaForm eula = (EulaForm) Emu.waitFor(EulaForm.class);
        assertTrue(app.firstRun);

        eula.commandAction(eula.confirmCommand, eula);
        assertNotNull(app.startScreen);
        assertSame(app.startScreen.menuList, Emu.waitFor(javax.microedition.lcdui.List.class));

        // a later start skips the agreement
        app.startApp();
        assertFalse(app.firstRun);

        eula.commandAction(eula.exitCommand, eula);
        // A null context means the emulator has let the game go.
        assertNull("exit quits", org.microemu.MIDletBridge.getMIDletContext(app));
    }
}
