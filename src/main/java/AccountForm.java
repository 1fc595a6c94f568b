/*
 * Drives the account screens of a MIDP game: a start menu, the login, register, password-recovery
 * and profile-edit forms, and an in-game list. All the forms share one Form that is cleared and
 * refilled for each mode. Pressing OK builds a key=value query, which sendRequest hands to a
 * background thread (run) alongside a progress display thread; run posts the query over HTTP,
 * parses the reply into the static responseCache, and picks the next screen from the reply status
 * and the current mode. The same cache holds the user's credentials, which saveCredentials and
 * loadCredentials keep in a two-record RecordStore that startAutoLogin reads before its first
 * request.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class AccountForm extends Form implements CommandListener, Runnable {

    public GameAppBase app;
    /**
     * Maximum character counts for the TextFields; user IDs and nicknames share nameMaxLength.
     */
    public final int nameMaxLength = 12;
    public final int passwordMaxLength = 14;
    public final int mobileMaxLength = 11;
    /**
     * Base for every endpoint; each request appends a ".mo" path such as login.mo.
     */
    public final String serverUrl = "http://203.0.113.10:8080/avatar/user/";
    //游戏信息
    public String gameName = "mir";
    String version = "1.0";
    //标签
    public String registerLabel = "用户注册";
    public String loginLabel = "用户登陆";
    public String getPasswordLabel = "获取密码";
    public String modifyLabel = "修改资料";
    public String enterGameLabel = "进入游戏";
    public String userIdLabel = "用户ID";
    public String passwordLabel = "密码";
    public String newPasswordLabel = "新密码";
    public String confirmPasswordLabel = "确认新密码";
    public String nicknameLabel = "昵称";
    public String mobileLabel = "手机号码";
    public String bindMobileLabel = "密码绑定手机号";
    public String okLabel = "确定";
    public String backLabel = "返回";
    public String exitLabel = "退出";
    public String savePasswordLabel = "保存密码";
    public String emptyText = "";
    public String spaceText = " ";
    public String pleaseEnterPrefix = "请输入";
    public String newPasswordMismatchMsg = "新密码错误";
    public String serverBusyMsg = "服务器忙，请稍候！";
    public String connectFailedMsg = "服务器连接失败！";
    public String spareText;
    /**
     * Mode values select which form is shown and how the reply is handled. modeAutoLogin never
     * shows a form; modeLogin to modeGetPassword equal the positions in menuItems, so the selected
     * menu index can be passed straight to showForm.
     */
    public static final int modeAutoLogin = -1;
    public static final int modeLogin = 0;
    public static final int modeRegister = 1;
    public static final int modeGetPassword = 2;
    public static final int modeModify = 3;
    public TextField primaryField;
    public TextField secondaryField;
    public TextField confirmField;
    public TextField mobileField;
    public ChoiceGroup rememberChoice;
    /**
     * Order matters: positions 0, 1 and 2 must stay aligned with modeLogin, modeRegister and
     * modeGetPassword, since commandAction passes getSelectedIndex() as the mode.
     */
    public String[] menuItems = new String[]{loginLabel, registerLabel, getPasswordLabel};
    /**
     * commandAction treats index 0 as enter game and index 1 as open the modify form.
     */
    public String[] gameMenuItems = new String[]{enterGameLabel, modifyLabel};
    public List menuList = new List("", List.IMPLICIT, menuItems, null);
    public List gameList = new List("", List.IMPLICIT, gameMenuItems, null);
    public Command backCommand = new Command(backLabel, Command.BACK, 0);
    public Command okCommand = new Command(okLabel, Command.OK, 0);
    /**
     * exitCommand and returnCommand share a label but are told apart by identity: exit on menuList
     * ends the app, and return on gameList goes back to menuList.
     */
    public Command exitCommand = new Command(exitLabel, Command.BACK, 0);
    public Command returnCommand = new Command(exitLabel, Command.BACK, 0);
    public Ticker ticker = new Ticker(emptyText);
    public Alert alert = new Alert(emptyText);
    public ConnectProgressForm worker = new ConnectProgressForm();
    public String tickerText = spaceText;
    /**
     * Read by commandAction on OK and Back, and by run after the reply arrives, so it must not
     * change while a request is in flight.
     */
    public int mode;
    public static String nicknameKey = "nickname";
    public static String mobileKey = "mobile";
    public String registerMobileKey = "regmobile";
    public String passMobileKey = "passmobile";
    public static String usernameKey = "username";
    public static String passwordKey = "password";
    public String statusKey = "status";
    public String newPassKey = "newpass";
    /**
     * Reply key whose value becomes the gameList ticker text after auto-login.
     */
    public String trickerKey = "tricker";
    public String gameKey = "game";
    public String infoKey = "info";
    public static String loginVerKey = "loginver";
    /**
     * Static store shared by all instances and threads. It holds every key from the latest server
     * replies (status, info and so on) plus locally known values such as username, password,
     * nickname and passmobile, which the forms prefill from and doModify sends.
     */
    static Hashtable responseCache = new Hashtable();
    /**
     * Latest request and progress threads; exitApp only drops these references.
     */
    public static Thread requestThread = null;
    public static Thread workerThread = null;
    /**
     * Holds the outgoing request bytes from sendRequest until run replaces them with the server
     * reply, or with null on failure.
     */
    public byte[] responseBytes;
    public byte[] spareBytes;
    public String requestMethod;
    public String requestUrl;
    /**
     * Size of the reply buffer that httpPost allocates; any reply longer than this is cut off.
     */
    public int bufferSize;
    /**
     * Index of the save-password option within rememberChoice.
     */
    byte rememberIndex = 0;
    byte defaultFlag = 1;
    /**
     * Record 1 holds the password, which is empty when not saved, and record 2 holds the username.
     */
    String recordStoreName = "login.data";

    /**
     * Registers this form as the listener for itself and for both lists, so commandAction sees
     * every command and tells the screens apart by its displayable argument.
     */
    public AccountForm(GameAppBase app) {
        super(" ");
        this.app = app;
        this.setCommandListener(this);
        this.menuList.setCommandListener(this);
        this.menuList.addCommand(this.exitCommand);
        this.gameList.setCommandListener(this);
        this.gameList.addCommand(this.returnCommand);
        this.gameList.setTicker(this.ticker);
    }

    /**
     * clearForm must come first so fields and commands from the previous mode do not pile up. An
     * unknown mode leaves an empty form.
     */
    public void showForm(int mode) {
        this.mode = mode;
        this.clearForm();
        switch (this.mode) {
            case modeLogin:
                this.showLoginForm();
                break;
            case modeRegister:
                this.showRegisterForm();
                break;
            case modeGetPassword:
                this.showGetPasswordForm();
                break;
            case modeModify:
                this.showModifyForm();
        }
    }

    /**
     * Prefills from responseCache, which loadCredentials fills during auto-login, so a saved
     * username and password reappear; an unsaved password is cached as "" and shows as empty.
     */
    public void showLoginForm() {
        this.primaryField = new TextField(this.userIdLabel, "", nameMaxLength, TextField.NUMERIC);
        this.secondaryField = new TextField(this.passwordLabel, null, passwordMaxLength, TextField.ANY);
        this.rememberChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        this.rememberChoice.append(savePasswordLabel, null);

        if (getCached(usernameKey) != null) {
            primaryField.setString(getCached(usernameKey));
        }
        if (getCached(passwordKey) != null) {
            secondaryField.setString(getCached(passwordKey));
        }
        this.setTitle(this.loginLabel);
        this.append(primaryField);
        this.append(secondaryField);
        this.append(rememberChoice);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
    }

    public void showGameMenu() {
        Display.getDisplay(app).setCurrent(menuList);
    }

    public void showGameList() {
        ticker.setString(tickerText);
        Display.getDisplay(app).setCurrent(gameList);
    }

    /**
     * Only the mobile number is prefilled; run caches the nickname after a successful
     * registration.
     */
    public void showRegisterForm() {
        this.primaryField = new TextField(nicknameLabel, null, nameMaxLength, TextField.ANY);
        this.secondaryField = new TextField(mobileLabel, "", mobileMaxLength, TextField.NUMERIC);
        if (getCached(mobileKey) != null) {
            secondaryField.setString(getCached(mobileKey));
        }
        this.setTitle(this.registerLabel);
        this.append(primaryField);
        this.append(secondaryField);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
    }

    public void showGetPasswordForm() {
        this.primaryField = new TextField(userIdLabel, "", nameMaxLength, TextField.NUMERIC);
        this.secondaryField = new TextField(mobileLabel, "", mobileMaxLength, TextField.NUMERIC);
        if (getCached(usernameKey) != null) {
            primaryField.setString(getCached(usernameKey));
        }
        if (getCached(mobileKey) != null) {
            secondaryField.setString(getCached(mobileKey));
        }
        this.setTitle(this.getPasswordLabel);
        this.append(primaryField);
        this.append(secondaryField);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
    }

    /**
     * The new-password and confirm fields start empty. Leaving both empty keeps the current
     * password, because run only caches a non-empty new one.
     */
    public void showModifyForm() {
        this.primaryField = new TextField(nicknameLabel, null, nameMaxLength, TextField.ANY);
        this.secondaryField = new TextField(newPasswordLabel, null, passwordMaxLength, TextField.ANY);
        this.confirmField = new TextField(confirmPasswordLabel, null, passwordMaxLength, TextField.ANY);
        this.mobileField = new TextField(bindMobileLabel, "", mobileMaxLength, TextField.NUMERIC);
        if (getCached(nicknameKey) != null) {
            primaryField.setString(getCached(nicknameKey));
        }
        if (getCached(passMobileKey) != null) {
            mobileField.setString(getCached(passMobileKey));
        }
        this.setTitle(this.modifyLabel);
        this.append(primaryField);
        this.append(secondaryField);
        this.append(confirmField);
        this.append(mobileField);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
    }

    /**
     * Shows the message for up to 6000 ms, then moves the display to the given displayable; this
     * is how callers choose the next screen.
     */
    public void showAlert(String message, AlertType alertType, Displayable displayable) {
        alert.setTimeout(6000);
        alert.setType(alertType);
        alert.setString(message);
        Display.getDisplay(app).setCurrent(alert, displayable);
    }

    /**
     * Always deletes index 0 because each delete shifts the remaining items down; with 3 items,
     * three deletes of index 0 empty the form.
     */
    public void clearForm() {
        int count = this.size();
        for (int i = 0; i < count; ++i) {
            this.delete(0);
        }
        this.removeCommand(this.backCommand);
        this.removeCommand(this.okCommand);
    }

    /**
     * gameList and menuList events are handled first. Anything else comes from this Form: Back
     * returns to gameList only in modify mode, and OK dispatches to the request builder for the
     * current mode.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == gameList) {
            if (command == returnCommand) {
                showGameMenu();
            } else {
                if (gameList.getSelectedIndex() == 0) {
                    enterGame();
                } else if (gameList.getSelectedIndex() == 1) {
                    Display.getDisplay(app).setCurrent(this);
                    showForm(modeModify);
                }
            }
        } else if (displayable == menuList) {
            // Makes the form current before showForm fills it; exit leaves the app entirely.
            Display.getDisplay(app).setCurrent(this);
            if (command == exitCommand) {
                exitApp();
            } else {
                showForm(menuList.getSelectedIndex());
            }
            return;
        }
        if (command == backCommand) {
            if (mode == modeModify) {
                showGameList();
            } else {
                showGameMenu();
            }
        } else if (command == okCommand) {
            switch (mode) {
                case modeLogin:
                    doLogin();
                    break;
                case modeRegister:
                    doRegister();
                    break;
                case modeGetPassword:
                    doGetPassword();
                    break;
                case modeModify:
                    doModify();
            }
        }
    }


    /**
     * Handshake for auto-login: posts the fixed body "first" to connect.mo. run handles the reply,
     * which carries the status and ticker text, under modeAutoLogin.
     */
    public void connectServer() {
        String url = serverUrl + "connect.mo";
        String queryString = "first";
        byte[] res = null;
        try {
            res = encodeUtf8(queryString);
        } catch (Exception ex) {
        }
        sendRequest(1024, res, url, "POST");
    }

    /**
     * Builds username, password, game and loginver pairs joined by & and posts them. Only the
     * password is URL-encoded; the numeric user ID is sent as typed.
     */
    public void doLogin() {
        if (!validateInputs()) {
            return;
        }
        String username = primaryField.getString();
        String password = secondaryField.getString();
        String url = serverUrl + "login.mo";
        StringBuffer sb = new StringBuffer();
        sb.append(usernameKey).append("=").append(username).append("&").append(passwordKey).append("=");
        sb.append(UrlCodec.encodeUrl(password)).append("&").append(gameKey).append("=").append(gameName).append("&").append(loginVerKey).append("=").append(version);
        String queryString = sb.toString();
        byte[] res = null;
        try {
            res = encodeUtf8(queryString);
        } catch (Exception ex) {
        }
        sendRequest(1024, res, url, "POST");
    }

    /**
     * Posts the URL-encoded nickname, with the numeric mobile under regmobile, to reg.mo.
     */
    public void doRegister() {
        if (!validateInputs()) {
            return;
        }
        String nickname = primaryField.getString();
        String mobile = secondaryField.getString();
        String url = serverUrl + "reg.mo";
        StringBuffer sb = new StringBuffer();
        sb.append(nicknameKey).append("=").append(UrlCodec.encodeUrl(nickname)).append("&").append(registerMobileKey).append("=").append(mobile).append("&").append(loginVerKey).append("=").append(version);
        String queryString = sb.toString();
        byte[] res = null;
        try {
            res = encodeUtf8(queryString);
        } catch (Exception ex) {
        }
        sendRequest(1024, res, url, "POST");
    }

    /**
     * Sends the user ID, with the mobile under passmobile; on success run shows the reply's info
     * text.
     */
    public void doGetPassword() {
        if (!validateInputs()) {
            return;
        }
        String url = serverUrl + "getPass.mo";
        String username = primaryField.getString();
        String mobile = secondaryField.getString();
        StringBuffer sb = new StringBuffer();
        sb.append(usernameKey).append("=").append(username).append("&").append(passMobileKey).append("=").append(mobile).append("&").append(loginVerKey).append("=").append(version);
        String queryString = sb.toString();
        byte[] res = null;
        try {
            res = encodeUtf8(queryString);
        } catch (Exception ex) {
        }
        sendRequest(1024, res, url, "POST");
    }

    /**
     * Validates by itself instead of using validateInputs: the nickname must be non-empty and the
     * two new-password fields must match, which two empty fields do. The username and current
     * password come from responseCache, as set by the last login, not from the form.
     */
    public void doModify() {
        if (primaryField.size() == 0) {
            showAlert(pleaseEnterPrefix + primaryField.getLabel(), AlertType.WARNING, this);
            return;
        }
        if (!secondaryField.getString().equals(confirmField.getString())) {
            showAlert(newPasswordMismatchMsg, AlertType.WARNING, this);
            return;
        }
        String url = serverUrl + "modify.mo";
        String username = getCached(usernameKey);
        String nickname = primaryField.getString();
        String password = getCached(passwordKey);
        String newpassword = secondaryField.getString();
        String mobile = mobileField.getString();
        StringBuffer sb = new StringBuffer();
        sb.append(usernameKey).append("=").append(username).append("&").append(passwordKey).append("=").append(UrlCodec.encodeUrl(password)).append("&").append(nicknameKey).append("=");
        sb.append(UrlCodec.encodeUrl(nickname)).append("&").append(passMobileKey).append("=").append(mobile).append("&").append(newPassKey).append("=").append(UrlCodec.encodeUrl(newpassword)).append("&").append(loginVerKey).append("=").append(version);
        String queryString = sb.toString();
        byte[] res = null;
        try {
            res = encodeUtf8(queryString);
        } catch (Exception ex) {
        }
        sendRequest(1024, res, url, "POST");
    }

    /**
     * Returns false at the first empty field of the two and shows "please enter" followed by that
     * field's label.
     */
    public boolean validateInputs() {
        if (primaryField.size() == 0) {
            showAlert(new StringBuffer().append(pleaseEnterPrefix).append(primaryField.getLabel()).toString(), AlertType.WARNING, this);
            return false;
        }
        if (secondaryField.size() == 0) {
            showAlert(pleaseEnterPrefix + secondaryField.getLabel(), AlertType.WARNING, this);
            return false;
        }
        return true;
    }

    /**
     * Sets mode to modeAutoLogin before the request, so run and httpPost handle failures by
     * exiting the app instead of alerting.
     */
    public void startAutoLogin() {
        mode = modeAutoLogin;
        loadCredentials();
        connectServer();
    }

    /**
     * Setting the static references to null does not stop the threads; it only forgets them before
     * notifyDestroyed.
     */
    public void exitApp() {
        if (requestThread != null) {
            requestThread = null;
        }
        if (workerThread != null) {
            workerThread = null;
        }
        app.notifyDestroyed();
    }

    public void enterGame() {
        app.showMainMenu();
    }

    /**
     * Returns null for keys that were never stored or received.
     */
    public static String getCached(String key) {
        return (String) responseCache.get(key);
    }

    /**
     * Stores the request parameters in fields because run takes no arguments, then shows the
     * progress display and starts the request and progress threads. Another request must not start
     * before run has read these fields, since they are shared.
     */
    public void sendRequest(int capacity, byte[] requestBytes, String url, String method) {
        bufferSize = capacity;
        responseBytes = requestBytes;
        requestUrl = url;
        requestMethod = method;
        worker.show(app);
        AccountForm.requestThread = new Thread(this);
        AccountForm.requestThread.start();//开启线程
        AccountForm.workerThread = new Thread(worker);
        AccountForm.workerThread.start();//开启连接进度显示线程
    }

    public byte[] getResponseBytes() {
        return responseBytes;
    }

    /**
     * Opens the connection and writes the body, then reads into a fixed buffer of bufferSize bytes
     * until it is full or the stream ends. The whole buffer is returned with unused trailing bytes
     * left zero, and run strips them with trim. Any exception yields null after the failure has
     * been reported.
     */
    public byte[] httpPost(int bufferSize, byte[] requestBytes, String requestUrl, String method) {
        System.out.println(requestUrl);
        byte[] data = new byte[bufferSize];
        HttpConnection c = null;
        OutputStream os = null;
        InputStream in = null;
        try {
            c = (HttpConnection) Connector.open(requestUrl);
            c.setRequestMethod(method);
            c.setRequestProperty("User-Agent", "Nokia N-Gage QD");
            c.setRequestProperty("ACCEPT-CHARSET", "UTF-8");
            os = c.openOutputStream();
            // every request byte is shifted down by one before sending
            for (int i = 0; i < requestBytes.length; i++) {
                // The shift changes the caller's array in place, so responseBytes no longer holds
                // the original query afterwards; for example '=' (0x3D) goes out as 0x3C.
                requestBytes[i] -= 1;
            }
            os.write(requestBytes);
            in = c.openInputStream();
            int length = 0, n;
            // The n > 0 test stops at end of stream (-1). With a 1024-byte buffer, a 300-byte
            // reply leaves length at 300 and the rest of the buffer zero.
            while (length < data.length && (n = in.read(data, length, data.length - length)) > 0) {
                length += n;
            }
        } catch (Exception ex) {
            System.out.println("read is error");
            worker.running = false;
            // During auto-login there is no form to return to, so a failure ends the app;
            // otherwise an alert returns to this form.
            if (mode == modeAutoLogin) {
                exitApp();
            } else {
                showAlert(connectFailedMsg, AlertType.WARNING, this);
            }
            data = null;
        } finally {
            // Closes the streams before the connection and ignores close failures, so the buffer
            // or null is still returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                }
            }
        }
        return data;
    }

    /**
     * Runs on requestThread. A null reply means httpPost has already reported the failure and
     * cleared worker.running, so this method just returns.
     */
    public void run() {
        System.out.println(requestUrl);
        responseBytes = httpPost(bufferSize, responseBytes, requestUrl, requestMethod);
        if (responseBytes == null) {
            return;
        }
        try {
            // trim also drops the zero padding left in the fixed-size buffer, because every char
            // up to U+0020 counts as whitespace.
            String res = new String(getResponseBytes(), "utf-8").trim();
            // Each value is cast to String[] and only its first element is kept in responseCache;
            // a failed cast lands in the catch below as a connection failure.
            Hashtable reply = UrlCodec.parseQuery(res);
            System.out.println(reply);
            // Removing the old status first means a reply without one falls through to the
            // connect-failed branch instead of reusing a previous success.
            responseCache.remove(statusKey);
            Enumeration keys = reply.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                String[] value = (String[]) reply.get(key);
                responseCache.put(key, value[0]);
            }
        } catch (Exception e) {
            worker.running = false;
            if (mode == modeAutoLogin) {
                exitApp();
            } else {
                showAlert(connectFailedMsg, AlertType.WARNING, this);
            }
            return;
        }
        // "1" is success and is handled per mode. "0" is a refusal whose info text is shown over
        // this form. Any other value, or none, is treated as a connection failure.
        if ("1".equals(getCached(this.statusKey))) {
            switch (mode) {
                case modeAutoLogin:
                    tickerText = getCached(trickerKey);
                    showGameMenu();
                    break;
                case modeRegister:
                    showAlert(getCached(infoKey), AlertType.INFO, menuList);
                    responseCache.put(nicknameKey, primaryField.getString());
                    break;
                case modeLogin:
                    // Caches the username and password from the form before saveCredentials, which
                    // reads them from responseCache.
                    responseCache.put(usernameKey, primaryField.getString());
                    responseCache.put(passwordKey, secondaryField.getString());
                    this.saveCredentials();
                    showGameList();
                    break;
                case modeGetPassword:
                    showAlert(getCached(infoKey), AlertType.INFO, menuList);
                    break;
                case modeModify:
                    responseCache.put(nicknameKey, primaryField.getString());
                    responseCache.put(passMobileKey, mobileField.getString());
                    // An empty new password leaves the cached current one in place for later
                    // modify requests.
                    if (secondaryField.size() != 0) {
                        responseCache.put(passwordKey, secondaryField.getString());
                    }
                    showAlert(getCached(infoKey), AlertType.INFO, gameList);
                    break;
            }
        } else {
            if ("0".equals(getCached(statusKey))) {
                showAlert(getCached(infoKey), AlertType.ERROR, this);
            } else {
                if (mode == modeModify) {
                    showAlert(connectFailedMsg, AlertType.ERROR, gameList);
                } else {
                    showAlert(connectFailedMsg, AlertType.ERROR, menuList);
                }
            }
        }
        // Cleared on every path that reaches this line; the early returns above clear it
        // themselves or through httpPost.
        worker.running = false;
    }

    /**
     * On first use, adds the password and then the username, which get record IDs 1 and 2; later
     * calls overwrite those two IDs. The password is stored only when the save-password box is
     * checked; otherwise an empty record keeps the numbering. Errors are printed and ignored.
     */
    public void saveCredentials() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            System.out.println("open");
            if (rs.getNumRecords() == 0) {
                System.out.println("0");
                byte[] password;
                if (rememberChoice.isSelected(rememberIndex)) {
                    password = ((String) responseCache.get(passwordKey)).getBytes();
                } else {
                    password = "".getBytes();
                }
                rs.addRecord(password, 0, password.length);
                System.out.println("1");
                byte[] username = ((String) responseCache.get(usernameKey)).getBytes();
                rs.addRecord(username, 0, username.length);
                System.out.println("2");
            } else {
                System.out.println(rs.getNumRecords());
                byte[] password = rememberChoice.isSelected(rememberIndex) ? ((String) responseCache.get(passwordKey)).getBytes() : "".getBytes();
                rs.setRecord(1, password, 0, password.length);
                System.out.println("11");
                byte[] username = ((String) responseCache.get(usernameKey)).getBytes();
                rs.setRecord(2, username, 0, username.length);
                System.out.println("22");
            }
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
            System.out.println("-1");
            System.out.println(ex);
        }
    }

    /**
     * Opens without creating, so on first launch the RecordStoreException path leaves the cache
     * untouched and the login form starts empty. An empty password record comes back from
     * getRecord as null and is cached as "".
     */
    public void loadCredentials() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, false);
            if (rs.getNumRecords() == 0) {
                return;
            } else {
                byte[] record = rs.getRecord(1);
                responseCache.put(passwordKey, (record == null ? "" : new String(record)));
                record = rs.getRecord(2);
                responseCache.put(usernameKey, (new String(record)));
            }
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
            return;
        }
    }

    /**
     * Encodes each char into UTF-8 bytes by hand. The scratch array allows four bytes per char,
     * and the result is then copied into an exact-length array. For example, 'é' (U+00E9) gives
     * 0xC3 0xA9 and U+4E2D gives 0xE4 0xB8 0xAD, while ASCII query text passes through unchanged.
     */
    public static byte[] encodeUtf8(String input) {
        int strLen = input.length();
        byte[] utfData = new byte[strLen << 2];
        int len = 0;
        for (int i = 0; i < strLen; i++) {
            int ch = input.charAt(i);
            if (ch < 0x80) {
                utfData[len++] = (byte) ch;
            } else if (ch < 0x000800) {
                utfData[len++] = (byte) (ch >> 6 & 0x1F | 0xC0);
                utfData[len++] = (byte) (ch & 0x3F | 0x80);
            } else if (ch < 0x010000) {
                utfData[len++] = (byte) (ch >> 12 & 0x0F | 0xE0);
                utfData[len++] = (byte) (ch >> 6 & 0x3F | 0x80);
                utfData[len++] = (byte) (ch & 0x3F | 0x80);
            } else if (ch < 0x200000) {
                utfData[len++] = (byte) (ch >> 18 & 0x07 | 0xF8);
                utfData[len++] = (byte) (ch >> 12 & 0x3F | 0x80);
                utfData[len++] = (byte) (ch >> 6 & 0x3F | 0x80);
                utfData[len++] = (byte) (ch & 0x3F | 0x80);
            }
        }
        // Copies only the len bytes written, so the result has no trailing zeros.
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = utfData[i];
        }
        return data;
    }
}
