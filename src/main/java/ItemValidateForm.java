/*
 * Builds a multi-step form that downloads a list of game servers over HTTP, lets the user pick a
 * group and then a server, collects an account and a phone number, and sends them in a second GET
 * whose one-line reply is shown as the outcome. The int field state drives both fetchUrl and
 * commandAction. While state is STATE_NONE, fetchUrl parses the reply as a server list, and while
 * it is STATE_RESULT it parses a result code. Each select press moves one step forward and each
 * back press one step back. urlBuffer holds the URL the worker thread fetches, so it must be
 * filled before run starts.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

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
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * 验证物品Form
 */
public class ItemValidateForm extends Form implements ItemStateListener,CommandListener,Runnable{
    GameAppBase app = null;
    /**
     * 待请求的URL
     */
    private StringBuffer urlBuffer = null;
    private StringBuffer pendingBuffer = null;
    private HttpConnection connection = null;
    Ticker ticker = null;
    Thread workerThread = null;
    private Gauge serverGauge = null;
    static final String validateTitle = "验证物品";
    static final String validateHint = "请输入验证物品所需的相关信息。";
    static final String serverListUrl = "http://game.example:3734/legendlite/GetServerList.asp";
    static final String validateUrl = "http://game.example:3734/legendlite/ValiProp.asp";
    static final int STATE_NONE = -1;
    static final int STATE_FETCHED = 0;
    Gauge uploadGauge = null;
    /**
     * Distinct group names in first-seen order once a list is parsed; they are the labels of
     * areaChoice and the index base of serversByGroup.
     */
    String[] areaNames = null;
    /**
     * One "server@group" string per server, in list order.
     */
    String[] serverEntries = null;
    /**
     * serversByGroup[i] holds the entries whose group is areaNames[i]; each vector gets at least
     * one entry, since the groups are collected from the entries themselves.
     */
    Vector[] serversByGroup = null;
    /**
     * Scratch vector shared by both reply parsers and by the group de-duplication, so its contents
     * last only until the next parse.
     */
    Vector tokens = new Vector();
    ChoiceGroup areaChoice = null;
    ChoiceGroup serverChoice = null;
    
    final int STATE_AREA = 0;
    final int STATE_SERVER = 1;
    final int STATE_INPUT = 3;
    final int STATE_RESULT = -4;
    /**
     * Current step: STATE_NONE before the list arrives, then STATE_FETCHED, STATE_SERVER,
     * STATE_INPUT and STATE_RESULT as select is pressed.
     */
    int state;

    static final String areaLabel = "区号";
    static final String serverLabel = "服务器";
    static final String roleLabel = "传奇帐号";
    static final String phoneLabel = "手机号";
    static final int ROLE_MAX_LENGTH = 14;
    
    TextField areaField = null;
    ChoiceGroup choice = null;
    TextField serverField = null;
    TextField roleField = null;
    TextField phoneField = null;

    Command validateCommand = new Command("验证", Command.OK, 1);
    Command backCommand = new Command("返回", Command.CANCEL, 1);
    Command selectCommand = new Command("选择", Command.OK, 1);

    /**
     * Static, so these values are shared by every instance and outlive this form; readInputs fills
     * all but serverValue.
     */
    static String areaValue = "";
    static String serverValue = "";
    static String roleValue = "";
    static String phoneValue = "";
    public int selectedIndex = 0;
    public String selectedServer = "";
    public String selectedServerCode = "" ;
    ItemVerifyForm serverHelper = null;
    public Alert alert = new Alert(" ");
   
    TextField phoneInputField = null;
    TextField userInfoField = null;
    
    public ItemValidateForm(GameAppBase app) {
        // Only prepares the screen: the gauge is shown at 20 percent and urlBuffer is set to the
        // server list URL, but nothing is fetched until startWorker runs. The four text fields
        // built here are read by readInputs and are not appended to the form.
        super(validateTitle);
        state = STATE_NONE;
        this.app = app;
        serverHelper = new ItemVerifyForm(this.app,this);
        areaField = new TextField(areaLabel + "：","0",2, TextField.NUMERIC);
        serverField = new TextField(serverLabel + "：", "", 6, 0);
        roleField = new TextField(roleLabel + "：", "", ROLE_MAX_LENGTH, 0);//14,0
        phoneField = new TextField(phoneLabel + "：", "", 11, TextField.PHONENUMBER);
        urlBuffer = new StringBuffer();
        urlBuffer.append(serverListUrl);//向服务器请求服务器站点列表
        setFetchProgress(20);
        append(serverGauge);
    }
    
    /**
     * 将URL转换为经由10.0.0.172代理访问的地址
     * @param url 要处理的URL
     * @return 转换后的URL
     */
    public String toLocalUrl(String url) {
        int pos1 = 0; 
        if( url.startsWith("http://") ) {
            pos1 = url.indexOf('/', 7);
        }
        String filename = url.substring(pos1);
        System.out.println("http://10.0.0.172:80" + filename);
        return "http://10.0.0.172:80" + filename;
    }    
    
    /**
     * 从所给的URL字符串中取出主机地址
     * @param url URL字符串
     * @return 取出的主机地址
     */
    public String extractHost(String url) {
        int pos0 = 0;
        int pos1 = 0; 
        if( url.startsWith("http://") ) {
            pos0 = 7;
            pos1 = url.indexOf('/', 7);
        }
        return url.substring(pos0, pos1);
    }
    
    public void startWorker() {
        // run, and so fetchUrl on urlBuffer, executes on this new thread, which keeps the blocking
        // HTTP call off the thread that delivered the command.
        workerThread = new Thread(this);
        workerThread.start();
    }
    
    public void run() {
        fetchUrl(urlBuffer.toString());
    }
    
    public void selectServer(int index) {
        selectedIndex = index;
        // Both fields take column 0 of the chosen ItemCatalog row; an index outside entries throws
        // ArrayIndexOutOfBoundsException.
        selectedServer = ItemCatalog.entries[selectedIndex][0];
        selectedServerCode = ItemCatalog.entries[selectedIndex][0];
    }
    
    /**
     * This call blocks, so call it only from the worker thread. statusCode is never changed, so
     * the return value is always -1. Back and select are removed for the duration so the user
     * cannot change step mid-request, and come back when it ends, failed or not.
     */
    public int fetchUrl(String url) {
        removeCommand(backCommand);
        removeCommand(selectCommand);
        System.out.println("execute  : " + url );
        int statusCode = -1;
        
        DataInputStream dis = null;
        try {
            
            // Kept in a field so the finally block can close it even when a later step throws.
            connection = (HttpConnection) Connector.open(url);
            
            // The first request (state STATE_NONE) drives the server list gauge, and any later
            // request drives the upload gauge.
            if( state == STATE_NONE ) {
                setFetchProgress(40);
            }
            else {
                setUploadProgress(40);
            }
            connection.setRequestMethod(HttpConnection.GET);
            connection.setRequestProperty("User-Agent", "Nokia N-Gage QD");
            dis = connection.openDataInputStream();
            if( state == STATE_NONE ) {
                setFetchProgress(80);
            }
            else {
                setUploadProgress(80);
            }

            // Only one line is read: bytes up to the first newline or the end of the stream, one
            // char per byte, which is the form decodeUtf8 expects.
            StringBuffer stringBuffer = new StringBuffer();
            int b;
            // 读取一行响应
            while( (b=dis.read()) != '\n' && b != -1) {
                stringBuffer.append((char)b);
            }
            if( state == STATE_NONE ) {
                setFetchProgress(100);
            }
            else {
                setUploadProgress(100);
            }
            String replyText = Utf8Codec.decodeUtf8(stringBuffer.toString());
                if( state == STATE_NONE ) {
                    int tokenStart = -1;
                    // Each '|' ends a token and text after the last '|' is dropped, so
                    // "x|2|A|s1|B|s2|" yields x, 2, A, s1, B, s2, with the count in token 1 and
                    // then group and server pairs.
                    for( int m=0; m<replyText.length(); m++ ) {
                        if( replyText.charAt(m) == ('|') ) {
                            tokens.addElement( replyText.substring(tokenStart+1, m) );
                            tokenStart = m;
                        }
                    }
                    if( tokens.size() < 2 ) {
                        throw new IOException("Invalid server list");
                    }
                    // The count must be numeric and fit the pairs present, so 6 tokens allow at
                    // most (6-2)/2 = 2 servers. A non-numeric count throws NumberFormatException,
                    // which the catch below handles like any other failure.
                    int serverCount = Integer.parseInt((String)tokens.elementAt(1));
                    if( serverCount < 1 || serverCount > (tokens.size() - 2) / 2 ) {
                        throw new IOException("Invalid server list");
                    }
                    serverEntries = new String[serverCount];
                    areaNames = new String[serverCount];
                    for( int i=0; i<serverEntries.length; i++ ) {
                        // Entries read "server@group", e.g. "s1@A". areaNames holds the group of
                        // each server.
                        serverEntries[i] = tokens.elementAt(i*2+3)+"@"+tokens.elementAt(i*2+2);
                        areaNames[i] = (String)tokens.elementAt(i*2+2);
                    }
                    // tokens is reused to collect distinct group names in first-seen order, so
                    // groups A, B, A become A, B.
                    tokens.removeAllElements();
                    tokens.addElement(areaNames[0]);
                    for( int i=0; i<areaNames.length; i++ ) {
                        if( !tokens.contains(areaNames[i]) ) {
                            tokens.addElement(areaNames[i]);
                        }
                    }
                    areaNames = new String[tokens.size()];
                    serversByGroup = new Vector[areaNames.length];
                    for( int i=0; i<areaNames.length; i++ ) {
                        areaNames[i] = (String)tokens.elementAt(i);
                    }
                    // Each entry is filed under the group after its '@', so index i in areaChoice
                    // maps to serversByGroup[i].
                    for( int i=0; i<serverEntries.length; i++ ) {
                        int separatorIndex = serverEntries[i].indexOf("@");
                        String area = serverEntries[i].substring(separatorIndex+1, serverEntries[i].length());
                        for( int m=0; m<areaNames.length; m++ ) {
                            if( !area.equals(areaNames[m]) )
                                continue;
                            if( serversByGroup[m] == null )
                                serversByGroup[m] = new Vector();
                            serversByGroup[m].addElement(serverEntries[i]);
                        }
                    }
                    // Removes the progress gauge so the group list takes its place.
                    for( int i=0; i<this.size(); i++ ) {
                        this.delete(i);
                    }
                    areaChoice = new ChoiceGroup("请选择游戏服务器",ChoiceGroup.EXCLUSIVE,areaNames,null);
                    append(areaChoice);
                    // state changes only after areaChoice and serversByGroup are complete and the
                    // commands are back.
                    addCommand(selectCommand);
                    addCommand(backCommand);
                    setCommandListener(this);
                    state = STATE_FETCHED;
                }
                else if( state == STATE_RESULT ) {
                    // The result reply is split the same way into the cleared tokens; token 1 is
                    // the result code.
                    int tokenStart = -1;
                    System.out.println("getString2 : "+replyText);
                    tokens.removeAllElements();
                    for( int m=0; m<replyText.length(); m++ ) {
                        if( replyText.charAt(m) == ('|') ) {
                            tokens.addElement( replyText.substring(tokenStart+1, m) );
                            tokenStart = m;
                        }
                    }
                    for( int i=0; i<tokens.size(); i++ ) {
                        System.out.println(tokens.elementAt(i));
                    }
                    for( int i=0; i<this.size(); i++ ) {
                        this.delete(i);
                    }
                    if( tokens.size() < 2 ) {
                        throw new IOException("Invalid response");
                    }
                    int n = Integer.parseInt((String)tokens.elementAt(1));
                    System.out.println(n);
                    if( n == 0 && tokens.size() < 3 ) {
                        throw new IOException("Invalid response");
                    }
                    // Code 0 also needs token 2, the item name, so "x|0|sword|" shows the win
                    // message naming sword. Codes 1 and 2 share one message, 3 and 4 another, and
                    // other codes add nothing.
                    switch(n) {
                        case 0: append("恭喜您！您得到了"+tokens.elementAt(2)+"物品！");break;
                        case 1: append("很抱歉，您填写的帐号或区服地址不正确，请检查后重新填写。");break;
                        case 2: append("很抱歉，您填写的帐号或区服地址不正确，请检查后重新填写。");break;
                        case 3: append("很遗憾，您这次没有获得任何物品，请继续努力！");break;
                        case 4: append("很遗憾，您这次没有获得任何物品，请继续努力！");break;
                        default: break;
                    }
                }                
            // After a result reply state stays STATE_RESULT, so the next select or back leaves for
            // the main menu.
            addCommand(backCommand);
            addCommand(selectCommand);
            return statusCode;
        }
        catch(Exception ioErr) {
            // A failed request or an unreadable reply is shown, and back and select come back.
            append("服务器连接失败！");
            addCommand(backCommand);
            addCommand(selectCommand);
            setCommandListener(this);
            return statusCode;
        }
        finally {
            // Closing errors are swallowed so they cannot replace the return value or hide an
            // earlier exception.
            try {
                if( dis != null ) {
                    dis.close();dis=null;
                }
                if( connection != null ) {
                    connection.close();connection=null;
                }
            }
            catch (IOException ioErr) {
                ;
            }
        }
    }        

    public void setFetchProgress(int percent) {
        // The gauge is created on first use with a maximum of 100, so the value equals the
        // percent; 40 sets 40.
        if( serverGauge == null )
            serverGauge = new Gauge("获取服务器列表...",false,100,0);
        serverGauge.setValue(serverGauge.getMaxValue()*percent/100);
    }
    
    public void setUploadProgress(int percent) {
        if( uploadGauge == null ) {
            uploadGauge = new Gauge("正在上传宝物...",false,100,0);
    }
        // Relies on serverGauge already existing for its maximum, which the constructor ensures.
        uploadGauge.setValue(serverGauge.getMaxValue()*percent/100);
    }
    
    public void itemStateChanged(Item item) {
    }
    
    /**
     * 对字符串按UTF-8进行URL编码
     * @param s String
     */
    private String urlEncode(String s) {
        // Every UTF-8 byte becomes %xx, ASCII included. toHexString of a negative byte is
        // sign-extended, so only its last two digits are kept: byte 0xE4 (-28) gives "ffffffe4"
        // and then "%e4", and 'A' gives "%41".
        StringBuffer sb = new StringBuffer();
        System.out.println(s);
        byte bs[] = Utf8Codec.encodeUtf8(s);
        for(int i=0; i<bs.length; i++) {
            String htmlCode = Integer.toHexString(bs[i]);
            sb.append("%"+htmlCode.substring(htmlCode.length()-2, htmlCode.length()));
        }
        return sb.toString();
    }
    
    /**
     * commandAction 
     *
     * @param command Command
     * @param displayable Displayable
     */
    public void commandAction(Command command, Displayable displayable) {
        // Only commands from this form are handled. The select checks run from the last step to
        // the first, so a branch that advances state cannot also trigger the branch for the new
        // state in the same press.
        if( displayable.equals(this) ) {
            if( command.equals(selectCommand) && state == STATE_RESULT ) {
                app.mainCanvas.gameScene.onValidated(true);
                state = STATE_NONE;
                app.showMainMenu();
            }
            if ( command.equals(selectCommand) && state == STATE_INPUT ) {
                // The chosen entry is "server@group"; the text before '@' is the server name, sent
                // as GameGroup, while the group label from areaChoice is sent as GameArea.
                String selectServerStr = serverChoice.getString(serverChoice.getSelectedIndex()).substring(0, serverChoice.getString(serverChoice.getSelectedIndex()).indexOf("@"));
                System.out.println(selectServerStr);            
                String areastr = areaChoice.getString(areaChoice.getSelectedIndex());
                // Area, group and role are percent-encoded. The phone number is required below but
                // is not sent.
                String url = validateUrl+"?GameArea="+urlEncode(areastr)+"&GameGroup="+urlEncode(selectServerStr)+"&GameRole="+urlEncode(userInfoField.getString());
                System.out.println(url);
                // The buffer is emptied before the checks; an empty field returns early and the
                // next press rebuilds it.
                urlBuffer.delete(0,urlBuffer.length());
                if( userInfoField.getString().equals("") ) {
                    alert.setTimeout(3000);
                    alert.setType(AlertType.ERROR);
                    alert.setString("请输入用户名称");
                    Display.getDisplay(app).setCurrent(alert,this);
                    return;
                }
                if( phoneInputField.getString().equals("") ) {
                    alert.setTimeout(3000);
                    alert.setType(AlertType.ERROR);
                    alert.setString("请输入用户手机号码");
                    Display.getDisplay(app).setCurrent(alert,this);
                    return;
                }                
                try {
                    // After urlEncode the URL is all ASCII, so decodeUtf8 returns it unchanged.
                    urlBuffer.append(Utf8Codec.decodeUtf8(url));
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                for( int i=0; i<this.size(); i++ ) {
                    this.delete(i);
                }
                this.delete(0);
                // The upload gauge restarts at 20 percent, and fetchUrl moves it to 40, 80 and
                // 100.
                setUploadProgress(20);
                this.append(uploadGauge);
                // fetchUrl picks the result branch from state, so it is set before the worker starts.
                state = STATE_RESULT;
                workerThread = new Thread(this);
                workerThread.start();
            }
            if( command.equals(selectCommand) && state == STATE_SERVER ) {
                for( int i=0; i<this.size(); i++ )
                    this.delete(i);
                // The phone field is prefilled from app.lastMessage; both fields are checked only
                // when the next select is pressed.
                userInfoField = new TextField("请输入您的用户信息",null,20,0);
                phoneInputField = new TextField("请输入您的手机号码",app.lastMessage,20,TextField.NUMERIC);
                append(userInfoField);
                append(phoneInputField);
                state = STATE_INPUT;
            }
            if( command.equals(selectCommand) && state == STATE_FETCHED ) {
                for( int i=0; i<this.size(); i++ )
                    this.delete(i);
                serverChoice = new ChoiceGroup("请选择游戏服务器",ChoiceGroup.EXCLUSIVE);
                // serversByGroup[index] is never null here, because each group in areaChoice came
                // from at least one server entry.
                int index = areaChoice.getSelectedIndex();
                for( int m=0; m<serversByGroup[index].size(); m++ ) {
                    serverChoice.append((String)serversByGroup[index].elementAt(m),null);
                }
                state = STATE_SERVER;
                this.append(serverChoice);
            }
            // Each back branch returns, so one press goes back exactly one step. From the result
            // step, or from the group step or a failed server list, it leaves for the main menu,
            // with the return flag set to true and false respectively.
            if( command.equals(backCommand) ) {//点击返回按钮

                if( command.equals(backCommand) && state == STATE_RESULT ) {
                    for( int i=0; i<this.size(); i++ ) {
                        this.delete(i);
                    }
                    state = STATE_NONE;
                    app.mainCanvas.gameScene.onValidated(true);
                    app.showMainMenu();//显示主菜单
                    return;
                }

                // The input fields are removed and the kept serverChoice is shown again, so the
                // earlier selection stays.
                if( command.equals(backCommand) && state == STATE_INPUT ) {
                    this.delete(0);
                    for( int i=0; i<this.size(); i++ )
                        this.delete(i);
                    state = STATE_SERVER;
                    this.append(serverChoice);
                    return;
                }
                // areaChoice is reused, so the group picked before is still selected.
                if( command.equals(backCommand) && state == STATE_SERVER ) {
                    for( int i=0; i<this.size(); i++ )
                        this.delete(i);
                    this.append(areaChoice);
                    state = STATE_FETCHED;
                    return;
                }

                if( command.equals(backCommand) && (state == STATE_FETCHED || state == STATE_NONE) ) {
                    for( int i=0; i<this.size(); i++ ) {
                        this.delete(i);
                    }
                    state = STATE_NONE; 
                    app.mainCanvas.gameScene.onValidated(false);
                    app.showMainMenu();//显示主菜单
                    return;                    
                }
            }
        }
    }
    
    public void readInputs() {
        // The area is parsed only as a check and the number is discarded; a non-numeric area
        // throws, the exception is caught and ignored, and role and phone are copied either way.
        areaValue = areaField.getString();
        try {
            int area = Integer.parseInt(areaValue);

        }
        catch (Exception ex) {
        }
        roleValue = roleField.getString();
        phoneValue = phoneField.getString();
    }
    
    /**
     * 生成验证物品发生的错误
     * @return 验证物品发生的错误的字符串
     */
    public String buildValidationError() {
        // Empty fields are joined with "、" in a fixed order, then the phone check may add a second
        // message. With server and phone filled, an empty area and role give "区号、传奇帐号不能为空！"; a
        // filled phone of "1234" adds "手机号无效！". An empty result means no error.
        StringBuffer sb = new StringBuffer();
        if( areaValue.length() == 0 ) sb.append(areaLabel) ;
        if( serverValue.length() == 0 ) {
            if( sb.length() > 0 ) sb.append("、");
            sb.append(serverLabel);
        }
        if( roleValue.length() == 0 ) {
            if( sb.length() > 0 ) sb.append("、");
            sb.append(roleLabel);
        }
        if( phoneValue.length() == 0 ) {
            if( sb.length() > 0 ) sb.append("、");
            sb.append(phoneLabel);
        }
        if( sb.length() > 0 ) sb.append("不能为空！");
        // A phone that was given is invalid if it has fewer than 11 characters or does not start
        // with "13"; an empty one is reported as empty only.
        if( phoneValue.length() > 0 && (phoneValue.length() < 11 || !phoneValue.startsWith("13")) ) {
            sb.append(phoneLabel).append("无效！");
        }
        return sb.toString();
    }
}
