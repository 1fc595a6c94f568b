/*
 * Shows a license-agreement screen with a title, a disclaimer heading and two text blocks, then
 * waits for one of two commands. Confirming saves the game's state through the owning GameAppBase
 * and moves to its start screen, while exiting ends the application.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class EulaForm extends Form implements CommandListener
{
  Command
    confirmCommand = new Command("确认", Command.OK, 1),
    exitCommand = new Command("退出", Command.EXIT, 1);
  GameAppBase game = null;
  
  public EulaForm(GameAppBase game)
  {
    super("最终用户许可协议");
    this.game = game;
    
    String contentText = "  您将使用的第三方应用程序并非由诺基亚拥有或开发。诺基亚不承担该应用程序任何方面的任何责任，包括但不限于其性能、知识产权或支持。欲了解详情，请参看包装盒内的诺基亚n-gage QD第三方内容存储卡 参考指南。 ";
    String noteText = "  通过点击页面下方的“确认”，您承认您已阅读、理解以上条款和(包装盒内诺基亚n-gage QD第三方内容存储卡参考指南)中的条款，并且您同意受其约束。 ";

    StringItem
      itemTitle = new StringItem("最终用户许可协议", "             "),
      itemNoteTitle = new StringItem("免责声明", null),
      content = new StringItem(null, contentText),
      note = new StringItem(null, noteText);
      
    append(itemTitle);
    append("  ");
    append(itemNoteTitle);
    append(content);
    append(note);
    
    this.addCommand(confirmCommand);
    this.addCommand(exitCommand);

    // The form is its own listener, so commandAction below receives both commands.
    this.setCommandListener(this);
  }
  
  public void commandAction(Command c, Displayable s)
  {
    // Commands are matched by identity against the two fields, so only these exact instances
    // trigger an action and any other command is ignored.
    if(c == confirmCommand)
    {
      game.saveState(game.savedState);
      game.showStartScreen();
    }
    else if(c == exitCommand)
      game.notifyDestroyed();
  }
}
