/*
 * Runs item verification end to end against Emu's local server. Adding item 4 brings up a prompt
 * (mode 12), and confirming it opens ItemValidateForm, which fetches the server list. The test
 * selects an area and a server, gets alerts for a missing name and phone, submits, reads the
 * result and returns to GameView with the item gone. The second test calls
 * ItemVerifyForm.requestVerify directly.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Item verification, through the stand-in server list and validation. */
public class VerifyTest {
    ItemValidateForm form;

    void select() {
        form.commandAction(form.selectCommand, form);
    }

    String alert() throws InterruptedException {
        Emu.waitFor(Alert.class);
        return form.alert.getString();
    }

    @Test
    public void promptServerListAreaServerAccountPhoneResultAndBackToTheGame() throws Exception {
        GameScene scene = Emu.newGame();
        GameView view = scene.canvas;
        GameScene.hero.addItem(4);
        Emu.frames(view, 2);
        assertEquals("the prompt", 12, scene.mode);
        Emu.key(view, 53);

        form = (ItemValidateForm) Emu.waitFor(ItemValidateForm.class);
        // The list is fetched on another thread, so this polls up to 200 times 50 ms for
        // STATE_FETCHED.
        for (int i = 0; i < 200 && form.state != ItemValidateForm.STATE_FETCHED; i++) Thread.sleep(50);
        assertEquals(2, form.areaChoice.size());
        assertEquals("1", form.areaChoice.getString(0));
        select();
        assertEquals("s1@1", form.serverChoice.getString(0));
        select();
        assertEquals(form.STATE_INPUT, form.state);
        select();
        assertEquals("请输入用户名称", alert());
        form.userInfoField.setString("hero");
        select();
        assertEquals("请输入用户手机号码", alert());
        form.phoneInputField.setString("1380000000");
        select();
        for (int i = 0; i < 200 && form.size() == 0 || form.get(0) instanceof javax.microedition.lcdui.Gauge; i++) Thread.sleep(50);
        // StandInServer answers a listed area and server with the role followed by 的宝物, so "hero"
        // gives the item name shown in this success text.
        assertEquals("恭喜您！您得到了hero的宝物物品！", ((javax.microedition.lcdui.StringItem) form.get(0)).getText());

        select();
        assertSame(view, Emu.waitFor(GameView.class));
        assertEquals("the item has left the list", 0, GameScene.hero.slotCount);
        assertNotNull("the game runs again", view.timer);
    }

    @Test
    public void theOperatorVerificationGoesThroughItsGateway() throws Exception {
        Emu.boot();
        ItemVerifyForm verify = new ItemVerifyForm(Emu.app, null);
        verify.requestVerify("1", "s1", "hero", "1380000000", "p", "剑");
        for (int i = 0; i < 200 && (verify.size() == 0 || verify.get(0) instanceof javax.microedition.lcdui.Gauge); i++)
            Thread.sleep(50);
        assertEquals("物品验证成功！物品名称为“剑”。该物品已经加载到帐号－hero。",
            ((javax.microedition.lcdui.StringItem) verify.get(0)).getText());
    }
}
