/*
 * Verifies a purchased item with a remote server: requestVerify builds a query URL from the
 * account details and starts a worker thread, whose run sends it through a fixed gateway, reads
 * the reply and replaces the form's contents with a result message. A failure offers retry and
 * give-up commands; retry reruns the same stored request and give-up returns to the validate form.
 * A success offers a done command that reports validation to the game scene and shows the main
 * menu. requestBuffer and responseBuffer are shared between the UI calls and the worker thread.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Ticker;

class ItemVerifyForm extends Form implements Runnable, CommandListener
{
  static final String verifyUrl = "http://www.verify.example/cgi/cooperation/Javasend.asp";

  static final int STATUS_NONE = -1;
  static final int STATUS_OK = 0;

  private StringBuffer requestBuffer = null;
  private StringBuffer responseBuffer = null;
  private HttpConnection connection = null;
  private Thread worker = null;
  private Gauge progressGauge = null;
  /**
   * None of these commands are added until a result is shown, so the user has no command while a
   * request is in progress.
   */
  Command
    retryCommand = new Command("重试", Command.OK, 1),
    giveUpCommand = new Command("放弃", Command.BACK, 1),
    doneCommand = new Command("完成", Command.OK, 1);
  GameAppBase game = null;
  ItemValidateForm returnScreen = null;
  Ticker ticker = null;

  String
    account = "",
    productStr = "",
    itemName = "";

  ItemVerifyForm(GameAppBase game, ItemValidateForm returnScreen)
  {
    super("验证宝物");
    this.game = game;
    this.returnScreen = returnScreen;
    requestBuffer = new StringBuffer();
    responseBuffer = new StringBuffer();
    
    ticker = new Ticker("网络连接可能需要一定的时间，请耐心等待。");
    
    progressGauge = new Gauge("验证物品中...", false, 100, 0);

    this.setCommandListener(this);
  }

  public void commandAction(Command c, Displayable s)
  {
    if(c.equals(retryCommand))
      startVerify();
    else if(c.equals(giveUpCommand))
      Display.getDisplay(game).setCurrent(returnScreen);
    else if(c.equals(doneCommand))
    {
      game.mainCanvas.gameScene.onValidated(true);
      game.showMainMenu();
    }
  }

  public void setProgress(int percent)
  {
    // The gauge maximum is 100, so the value equals the percent; for example 60 gives 100 * 60 /
    // 100 = 60.
    progressGauge.setValue(progressGauge.getMaxValue() * percent / 100);
  }

  public void run()
  {
    // fetchResponse returns 0 only when the connection opened and the reply was read; any other
    // result shows the network failure message.
    if(fetchResponse(requestBuffer.toString()) == 0)
    {
      int v = STATUS_NONE;
      try
      {
        // the first character of the server response is the status code
        v = Integer.parseInt(responseBuffer.toString().substring(0, 1));
      }
      catch(Exception e)
      {
      }
      // An empty or non-digit reply leaves v at STATUS_NONE and lands in the default case, as does
      // any digit other than 0 and 1.
      switch(v)
      {
        case STATUS_OK:
          showSuccess();
          break;
        case 1:
          showMessage("失败，区号或帐号不正确！");
          break;
        default:
          showMessage("失败，加道具失败！");
          break;
      }
    }
    else
      showMessage("网络连接失败！！！");
  }

  /**
   * Drops references only and does not close the connection, which fetchResponse closes itself.
   */
  public void reset()
  {
    connection = null;
    worker = null;
  }

  private void showSuccess()
  {
    deleteAll();
    removeCommand(retryCommand);
    removeCommand(giveUpCommand);
    removeCommand(doneCommand);
    append("物品验证成功！物品名称为“" + itemName + "”。该物品已经加载到帐号－" + account + "。");
    addCommand(doneCommand);
  }
  
  private void showMessage(String message)
  {
    deleteAll();
    removeCommand(retryCommand);
    removeCommand(giveUpCommand);
    removeCommand(doneCommand);
    append(message);
    addCommand(retryCommand);
    addCommand(giveUpCommand);
  }

  /**
   * Reuses requestBuffer untouched, so a retry repeats the last request exactly; responseBuffer is
   * cleared by fetchResponse before reading.
   */
  private void startVerify()
  {
    deleteAll();
    removeCommand(retryCommand);
    removeCommand(giveUpCommand);
    removeCommand(doneCommand);
    setProgress(0);
    append(progressGauge);
    reset();
    worker = new Thread(this);
    worker.start();
  }
  
  public void deleteAll()
  {
    for(int i = 0; i < this.size(); i++)
    {
      this.delete(i);
    }
  }
  
  public void requestVerify(String areaCode,
                            String gameCode,
                            String account,
                            String mobileNumber,
                            String productStr,
                            String itemName)
  {
    deleteAll();
    removeCommand(retryCommand);
    removeCommand(giveUpCommand);
    removeCommand(doneCommand);
    // Both buffers are emptied before the new query is appended, since they may still hold the
    // previous attempt.
    requestBuffer.setLength(0);
    responseBuffer.setLength(0);
    reset();
    setProgress(0);
    append(progressGauge);
    this.account = account;
    this.productStr = productStr;
    this.itemName = itemName;
    requestBuffer.append(verifyUrl).append("?");
    requestBuffer.append("Area=").append(areaCode);
    requestBuffer.append("&");
    requestBuffer.append("Gamegroup=").append(gameCode);
    requestBuffer.append("&");
    requestBuffer.append("Account=").append(account);
    requestBuffer.append("&");
    requestBuffer.append("Mobile=").append(mobileNumber);
    requestBuffer.append("&");
    requestBuffer.append("ProductStr=").append(productStr);
    worker = new Thread(this);
    worker.start();
  }

  public String toInternalUrl(String url)
  {
    int slashIndex = 0;
    if(url.startsWith("http://"))
    {
      slashIndex = url.indexOf('/', 7);
    }
    url = url.substring(slashIndex);
    System.out.println("http://10.0.0.172:80" + url);
    return "http://10.0.0.172:80" + url;
  }
  
  public String getHost(String url)
  {
    int
      hostStart = 0,
      slashIndex = 0;
    if(url.startsWith("http://"))
    {
      hostStart = 7;
      slashIndex = url.indexOf('/', 7);
    }
    System.out.println(url.substring(hostStart, slashIndex));
    return url.substring(hostStart, slashIndex);
  }

  /**
   * Returns 0 on success and -1 on any failure, updating the gauge at each stage.
   */
  public int fetchResponse(String url)
  {
    DataInputStream responseDataStream = null;
    if(url.length() == 0) return -1;
    try
    {
      connection = (HttpConnection)Connector.open(toInternalUrl(url));
      setProgress(20);
    }
    catch(IllegalArgumentException iae)
    {
      return -1;
    }
    catch(ConnectionNotFoundException cnfe)
    {
      return -1;
    }
    catch(IOException ioe)
    {
      return -1;
    }
    try
    {
      if(connection == null) return -1;
      connection.setRequestMethod(HttpConnection.POST);
      // the gateway reaches the verification server by the host named in this header
      connection.setRequestProperty("X-Online-Host", getHost(url));
      responseDataStream = connection.openDataInputStream();
      setProgress(60);
    }
    catch(IOException ioe)
    {
      try
      {
        connection.close();
      }
      catch(IOException ioeNested)
      {
      }
      connection = null;
      return -1;
    }
    try
    {
      if(responseDataStream == null) return -1;
      responseBuffer.setLength(0);
      // Reading stops at 65535 bytes or at end of stream, and each byte becomes one char, so only
      // single-byte text such as the status digit reads correctly.
      int byteCount = 65535;
      for(int i = 0; i < byteCount; ++i)
        responseBuffer.append((char)responseDataStream.readByte());
      // Progress 80 is set only when the full byte limit is read; a normal end of stream skips it
      // and goes straight to 100.
      setProgress(80);
    }
    catch(EOFException eofe)
    {
      // end of the response reached
    }
    catch(IOException ioe)
    {
      return -1;
    }
    finally
    {
      try
      {
        if(responseDataStream != null)
        {
          responseDataStream.close();
          responseDataStream = null;
        }
        if(connection != null)
        {
          connection.close();
          connection = null;
        }
      }
      catch(IOException ioeNested)
      {
      }
    }
    setProgress(100);
    return 0;
  }
}
