/*
 * Replaces Emu's local server with its own on the same proxy port. The handler records each raw
 * query in asked and sends the current reply in two halves, 200 ms apart, under one declared
 * length, so a client must read the whole body to parse it. The tests check how the account form
 * turns replies into alerts, how ItemValidateForm parses the server list, what its validation
 * request carries and which message each result code gives.
 */
import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** How the account screens and the item validation read the replies they get. */
public class ServerRepliesTest {
    static HttpServer server;
    /**
     * Volatile because the handler runs on the server's own threads while the tests write reply
     * and poll asked.
     */
    static volatile String reply = "";
    static volatile String asked;

    @BeforeClass
    public static void start() throws Exception {
        Emu.boot();
        // Emu's server is stopped first so that this one can bind http.proxyPort, the port through
        // which the game's requests arrive.
        Emu.server.stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
            Integer.parseInt(System.getProperty("http.proxyPort"))), 0);
        server.createContext("/", exchange -> {
            asked = exchange.getRequestURI().getRawQuery();
            byte[] out = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out, 0, out.length / 2); // the reply comes in two parts
            exchange.getResponseBody().flush();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            exchange.getResponseBody().write(out, out.length / 2, out.length - out.length / 2);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    String accountAlert(String answer) throws Exception {
        reply = answer;
        AccountForm form = new AccountForm(Emu.app);
        form.showForm(AccountForm.modeLogin);
        form.alert.setString("");
        form.sendRequest(1024, "a=1".getBytes(), form.serverUrl + "login.mo", "POST");
        // Joins the alert text and its type with '|'; the first case below gives the decoded info,
        // then ERROR.
        return Emu.alertOf(form) + "|" + form.alert.getType();
    }

    @Test
    public void accountRepliesRefusedUnknownAndUnreadable() throws Exception {
        // status=0 shows its percent-encoded info as the error text, while a missing status, an
        // unknown status or a reply that is not a query all fall back to the connection-failure
        // text.
        assertEquals("名字已被占用|" + javax.microedition.lcdui.AlertType.ERROR,
            accountAlert("status=0&info=%E5%90%8D%E5%AD%97%E5%B7%B2%E8%A2%AB%E5%8D%A0%E7%94%A8"));
        assertTrue("no status is no answer", accountAlert("info=x").startsWith("服务器连接失败！"));
        assertTrue(accountAlert("status=5&info=x").startsWith("服务器连接失败！"));
        assertTrue(accountAlert("not a query").startsWith("服务器连接失败！"));
    }

    @Test
    public void theServerListIsGroupedByAreaAndABadOneIsRefused() throws Exception {
        ItemValidateForm form = new ItemValidateForm(Emu.app);
        // The count is 3, followed by the area|server pairs (1,s1), (2,s2) and (1,s3). Area names
        // come out in first-seen order, and group 0 holds s1@1 and then s3@1.
        reply = "x|3|1|s1|2|s2|1|s3|\n";
        form.fetchUrl(ItemValidateForm.serverListUrl);
        assertEquals(ItemValidateForm.STATE_FETCHED, form.state);
        assertArrayEquals(new String[] {"1", "2"}, form.areaNames);
        assertEquals(2, form.serversByGroup[0].size());
        assertEquals("s3@1", form.serversByGroup[0].elementAt(1));

        form = new ItemValidateForm(Emu.app);
        // The count says 3 but only one pair follows, so the list is refused: the state stays
        // STATE_NONE and item 1 shows the failure text.
        reply = "x|3|1|s1|\n";
        form.fetchUrl(ItemValidateForm.serverListUrl);
        assertEquals("more servers than pairs", ItemValidateForm.STATE_NONE, form.state);
        assertEquals("服务器连接失败！", ((StringItem) form.get(1)).getText());
        Emu.app.showMainMenu();
        Emu.app.mainCanvas.gameScene.subCursor = 0;
        form.commandAction(form.backCommand, form);
        assertEquals("back leaves a failed list", -1, Emu.app.mainCanvas.gameScene.subCursor);
    }

    @Test
    public void theValidationRequestEncodesAreaGroupAndRole() throws Exception {
        ItemValidateForm form = new ItemValidateForm(Emu.app);
        reply = "x|1|区一|s 1|\n";
        form.fetchUrl(ItemValidateForm.serverListUrl);
        // The first two selects pick the only area and its only server; the third, with name and
        // phone filled, sends the request.
        form.commandAction(form.selectCommand, form);
        form.commandAction(form.selectCommand, form);
        form.userInfoField.setString("hero");
        form.phoneInputField.setString("1380000000");
        reply = "x|1|\n";
        form.commandAction(form.selectCommand, form);
        // The request goes out on another thread, so this polls up to 200 times 50 ms until a
        // query starting with GameArea arrives.
        for (int i = 0; i < 200 && (asked == null || !asked.startsWith("GameArea")); i++) Thread.sleep(50);
        assertEquals("GameArea=区一&GameGroup=s 1&GameRole=hero", java.net.URLDecoder.decode(asked, "UTF-8"));
    }

    @Test
    public void validationResultsShowTheirMessage() throws Exception {
        ItemValidateForm form = new ItemValidateForm(Emu.app);
        // In STATE_RESULT, fetchUrl reads the reply as a validation result: code 3 gives the
        // no-item message, and code 0 with no item name gives the failure text.
        form.state = form.STATE_RESULT;
        reply = "x|3|\n";
        form.fetchUrl(ItemValidateForm.validateUrl);
        assertEquals("很遗憾，您这次没有获得任何物品，请继续努力！", ((StringItem) form.get(0)).getText());
        reply = "x|0|\n";
        form.fetchUrl(ItemValidateForm.validateUrl);
        assertEquals("a success without the item's name is no answer", "服务器连接失败！",
            ((StringItem) form.get(0)).getText());
    }
}
