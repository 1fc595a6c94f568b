/*
 * Runs the account screens end to end against the StandInServer. It registers, reads the new ID
 * and password out of the reply text, logs in with a wrong and then the right password, and builds
 * new forms to check what was saved with and without "remember password". It then asks for the
 * password, modifies the profile and enters the game. Each step reuses the ID, the password and
 * the record store left by the steps before it, so their order matters.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** The account screens, through the stand-in account server. */
public class AccountTest {
    AccountForm form;

    String alertAfter(Runnable action) throws Exception {
        // Clears the alert first, so that alertOf waits for the new message and does not return
        // the last one.
        form.alert.setString("");
        action.run();
        return Emu.alertOf(form);
    }

    void choose(List list, int index) {
        list.setSelectedIndex(index, true);
        // The form's handler runs on the emulator's event thread, as it would after a real key
        // press.
        Emu.onEventThread(() -> form.commandAction(List.SELECT_COMMAND, list));
    }

    void submit() {
        Emu.onEventThread(() -> form.commandAction(form.okCommand, form));
    }

    String ok() throws Exception {
        return alertAfter(this::submit);
    }

    @Test
    public void registerLoginGetPasswordModifyAndEnterTheGame() throws Exception {
        GameAppBase app = Emu.boot();
        EulaForm eula = (EulaForm) Emu.waitFor(EulaForm.class);
        eula.commandAction(eula.confirmCommand, eula);
        form = app.startScreen;
        assertSame(form.menuList, Emu.waitFor(List.class));
        assertTrue(form.tickerText.startsWith("欢迎"));

        choose(form.menuList, AccountForm.modeRegister);
        form.primaryField.setString("hero");
        form.secondaryField.setString("1380000000");
        String info = ok();
        assertTrue(info, info.startsWith("注册成功"));
        // The ID sits between "ID：" (three characters) and the first full-width comma; the
        // password follows the last full-width colon.
        String id = info.substring(info.indexOf("ID：") + 3, info.indexOf("，"));
        String password = info.substring(info.lastIndexOf("：") + 1);

        choose(form.menuList, AccountForm.modeLogin);
        assertEquals("请输入用户ID", ok());
        form.primaryField.setString(id);
        form.secondaryField.setString("000");
        assertEquals("用户ID或密码错误", ok());
        form.secondaryField.setString(password);
        // A successful login switches to the game list without showing an alert, so the test waits
        // for the list instead.
        submit();
        assertSame(form.gameList, Emu.waitFor(List.class));

        // a later start after a login without "remember password": the user ID, no password
        AccountForm.responseCache.clear();
        form = new AccountForm(app);
        form.startAutoLogin();
        // Polls for up to 200 × 50 ms, ten seconds in all, for the menu list to show.
        for (int i = 0; i < 200 && Emu.current() != form.menuList; i++) Thread.sleep(50);
        choose(form.menuList, AccountForm.modeLogin);
        assertEquals(id, form.primaryField.getString());
        assertEquals("", form.secondaryField.getString());
        form.secondaryField.setString(password);
        // Ticks the first choice, "remember password", which lets the next start fill in the
        // password.
        form.rememberChoice.setSelectedIndex(0, true);
        submit();
        assertSame(form.gameList, Emu.waitFor(List.class));

        // the next start fills the login form from the record store
        AccountForm.responseCache.clear();
        form = new AccountForm(app);
        form.loadCredentials();
        form.showForm(AccountForm.modeLogin);
        assertEquals(id, form.primaryField.getString());
        assertEquals(password, form.secondaryField.getString());

        form.showForm(AccountForm.modeGetPassword);
        form.primaryField.setString(id);
        form.secondaryField.setString("1390000000");
        assertEquals("用户ID与手机号码不符", ok());
        form.secondaryField.setString("1380000000");
        assertEquals("您的密码是：" + password, ok());

        form.showForm(AccountForm.modeModify);
        form.primaryField.setString("hero2");
        form.secondaryField.setString("abc");
        form.confirmField.setString("abd");
        assertEquals(form.newPasswordMismatchMsg, ok());
        form.confirmField.setString("abc");
        assertEquals("资料修改成功", ok());
        assertEquals("abc", AccountForm.getCached(AccountForm.passwordKey));

        // a login without "remember password" drops the one saved before
        form.showForm(AccountForm.modeLogin);
        submit();
        // Waits for the request thread, so the saved credentials are written before
        // loadCredentials reads them.
        AccountForm.requestThread.join();
        form.loadCredentials();
        assertEquals("", AccountForm.getCached(AccountForm.passwordKey));

        choose(form.gameList, 0);
        assertNotNull(app.mainCanvas);
    }
}
