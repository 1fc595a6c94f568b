/**
 * Holds the game's fixed text and data as static fields: story and help texts, speaker names,
 * scripted dialogue, dialog frame images, UI labels, item and enemy names, item descriptions and
 * battlefield grids. All of it is set by static initializers when the class loads, so the private
 * constructor and the empty init method add nothing at runtime. The arrays are read by position
 * (EffectSlot does so with weaponNames), so reordering entries changes what is shown.
 */
public class GameStrings {

    /* 游戏开始的文字内容 */

    /* 先序文 */
     final static String introText= "      他是一个没有名字，没有未来的人。他的一生，是无数个谜语的纠缠和集合。与生俱来的仇恨与使命，让他不得不接受命运的安排，成为玩物。可是，他要掐住那命运的喉咙，成为破茧而出的英雄。他，究竟能成功么？命运，掌握在你的手中…";
     /**
      * Ending paragraphs are read by index; the second element is empty.
      */
     final static String[] endingTexts={
       "背负着国恨家仇，天赐义无返顾地踏上了复仇的道路。也许前方荆棘密布，也许注定此去无回，但是，他决不会回头……无论如何，这都必将是一条属于他的——传奇之路！","","感谢您完成《传奇世界之奇幻英雄》DEMO版，欢迎购买正式版使用。谢谢！"
  };

     /**
      * One string per help line; entries holding a single space give blank lines, and the last
      * entry appends GameView.versionString when the array is initialised.
      */
     final static String[]  helpTexts={
      "游戏介绍：","      《传奇世界之奇幻英雄》是一款典型的传统RPG游戏。在游戏中，玩家控制游戏中的主角排除万难，揭开自己的身世之迷…..","      游戏中杀死怪物得到的物品可直接上传到PC网络游戏《传奇世界》的帐号中。"," ",
      "使用规则：","      游戏中玩家需要控制主角完成在场景中移动、取得物品、与NPC对话、战斗等操作。同时，玩家可以通过游戏中的菜单进行相应的设置。"," ",
      "操作方法：","上－主角向上移动/切换菜单选项；",
                  "下－主角向下移动/切换菜单选项；",
                  "左－主角向左移动；",
                  "右－主角向右移动；",
                  "右功能键：弹出系统菜单/返回；",
                  "OK键/左功能键/数字键5：事件触发/确定；"," ",
      "产品信息：","示例游戏发行工作室","www.publisher.example","电话：010-12345678","邮件：info@publisher.example"," ",
      "内容提供：","样例内容制作工作室","http://www.content.example",
      "游戏版本："+GameView.versionString
     };

     final static String afterYearText="一年以后......";

     final static String farewellText="饮恨江湖，请大侠重新来过！";

     final static String colonSeparator="：";

     /**
      * Speaker ids; each value is the index of that speaker's name in speakerNames, so both must
      * change together.
      */
     final static int speakerZombie=0;

     final static int speakerKing=1;

     final static int speakerOldMan=2;

     final static int speakerLittleFish=3;

     /**
      * Order must match the speaker constants, from speakerZombie at index 0 to speakerLittleFish
      * at index 3.
      */
     final static String speakerNames[]={"僵尸","尸王","老人","小鱼"};

     /**
      * Each dialogue table is an array of conversations; the inner array holds the lines in order,
      * each prefixed "P|" or "N|" to tag the speaker.
      */
     final static String[][] ellipsisLines={
       {"N|……"}
     };

     final static String[][] openingDialogue={
       {"P|僵尸叔叔，我出去玩喽…","N|浆果…浆果…","P|好了，知道了，一定带浆果回来给你哦。","N|……"}
     };

     /**
      * Three single-line remarks, chosen by the outer index.
      */
     final static String[][] heroRemarks={
       {"P|今天天气可真不错哦！好想去玩一会儿哦。恩，不过还是先去帮僵尸叔叔找浆果吧！"},
       {"P|哦，差点忘了，我还要给僵尸叔叔带浆果回去呢，这可千万不能忘了！"},
       {"P|僵尸叔叔还等着我给他带浆果回去呢，不能这样到处乱跑！"}
     };

     /**
      * Five conversations of different lengths: index 1 is the long exchange, the others hold one
      * to three lines.
      */
     final static String[][] oldManDialogues={
       {"P|你害死了我的僵尸叔叔和尸王伯伯，我和你不共戴天！！","N|孩子，你听我说…","P|恶贼，我和你没什么好说的！"},
       {"P|你是谁？为什么要杀死我的僵尸叔叔和尸王伯伯？","N|我们找你16年了！天赐，都是我们的错，没有把你照顾好，让你和这些僵尸混在一起，看你，一副野人的样子。","P|你怎么知道我的名字？我不知道你在说什么！","N|你是先王的后裔，就是我们的通天国王的儿子。16年前，王妃刚刚生下你就难产而死。国主忧伤过度，无心朝政，竟然被他的弟弟，也就是你的叔叔篡夺朝政，而国王也被流放到遥远的通天塔。而你，也在那个兵变的夜晚被宫女抱着逃出宫廷，流落人间。","P|那你是谁？","N|我们都是国主的家臣，这些年来，我们一直没有忘记自己的身份，要找到少主，你，来重振雄风，剿杀逆君。从现在开始，你就要学习武术和兵法，我们要让你具有文韬武略，最终重拯河山。","P|那你们为什么要杀死僵尸叔叔？他们一直都待我很好！","N|对你很好？！傻孩子，他们是你叔叔的手下，是负责看管你的，他们打算将来利用你做一些事情，否则，非亲非故，他们凭什么要照顾你？！这么多年来，除了落霞岛，你是不是从没去过任何地方，他们为什么不让你去，是因为他们没有这个权利，他们要看管你！","P|……","P|真的么？原来是这样！","N|我这里有两本刀法秘籍和一些恢复内力的药丸，你先拿去，以后用的上，我们走吧！","P|……","P|我别无选择！也许….这就是宿命吧！"},
       {"N|让我来试试你现在的功力到底如何吧！"},
       {"N|凭你现在这点本事还无法重拯河山，再去继续苦练吧！"},
       {"N|孩子，这1年来你日夜苦练，进步很大，现在，我们接到报告，你的父亲，通天国王，正在招兵买马，即将义师讨逆。而你的文韬武略也已经大成，现在，我们就进宫杀死叛徒，然后，群魔无首，复国大事就将指日而成！","P|好！血债血偿，我报仇的时候到了！"}
     };

     /**
      * Flat array rather than nested: each element is one tagged line.
      */
     final static String[] mapIntroLines={
       "N|这里就是落霞岛哦，岛上有很多鲜美的浆果，对着果树按数字键5就有可能得到浆果啊！"
     };

  // 位图边框资源
  public static ImageHolder
    imgDialogTitle = new ImageHolder("/wardialogtit.png"),
    imgDialogTitleAlt = new ImageHolder("/wardialogtit1.png"),
    imgDialogGlow = new ImageHolder("/wardialogback.png"),
    imgDialogCorner = new ImageHolder("/wardialogcor.png");
    
  // 公用字符串
  public static String
    hpLabel = "生命:",
    mpLabel = "魔法:",
    
    // 升级相关
    levelLabel = "等级:",
    levelUpText = "升级",
    getItemText = "获得物品",
    getExpText = "获得经验值",
    unknownItemText = "获得未知名物品",

    // 逃跑／战斗结束相关
    escapeFailText = "逃跑失败",
    battleLostText = "战斗失败",
    restartPrompt = "是否重新开始",
    yesText = "是",
    noText = "否",
    
    // 学会相关
    learnedText = "学会";

  // 武器、怪物单件、道具名称
  public static String 
    weaponNames[] = {"半月刀", "火焰刀", "玄冰刃", "破冰术", "地狱火", "暴烈火焰"},
    enemyNames[] = {"天赐", "三头蛇", "利爪魔", "弓箭手", "沙鱼", "滚刀手", "士兵", "老人"},
    statNames[] = {"金钱", "等级", "生命力", "最大生命力", "魔法力量", "最大魔法力",
      "攻击力", "防御力", "经验值", "下次升级的经验价值", "经验值加权"},
    potionNames[] = {"金疮药", "药酒", "灵芝", "大补丸", "千年人参"};

  // 道具描述
  public static String[]
    attackDescriptions = 
    {
      "伤害敌单人生命30", "伤害敌单人生命40", "伤害敌单人生命50",
      "伤害敌全体生命100", "伤害敌单人生命80", "伤害敌全体生命150",
      "",
    }, //攻击性道具描述
    
    recoveryDescriptions = 
    {
      "恢复HP20", "恢复HP50", "恢复MP50",
      "恢复HP、MP 100", "补满HP、MP",
    }; //补血补蓝性道具描述

  // 战场格子的列数与行数
  public static int
    battlefieldColumns = 10,
    battlefieldRows = 8;

  // 战场场景数据
  public static int
    battlefieldOptions[][][] =
    {
      {
        {3, 3, 8, 8, 8, 8, 2, 8, 8, 8}, {-1, -1, 3, 3, 3, 8, 8, 8, 8, 8},
        {-1, -1, -1, -1, -1, 3, 3, 3, 8, 8}, {-1, -1, -1, -1, -1, -1, -1, -1, 3, 3},
        {2, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {8, 2, 2, -1, -1, -1, -1, -1, -1, -1},
        {8, 3, 3, 2, -1, -1, -1, -1, -1, -1}, {8, 2, 2, 2, 2, 9, 2, -1, -1, -1},
      },
      {
        {3, 3, 17, 2, 15, 14, 1, 1, 1, 1}, {-1, -1, 18, 3, 3, 17, 2, 15, 14, 1},
        {-1, -1, -1, -1, -1, 18, 3, 3, 17, 2}, {-1, -1, -1, -1, -1, -1, -1, -1, 18, 3},
        {20, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {9, 20, -1, -1, -1, -1, -1, -1, -1, -1},
        {1, 13, 20, -1, -1, -1, -1, -1, -1, -1}, {1, 1, 13, 20, -1, -1, -1, -1, -1, -1},
      },
      {
        {15, 16, 17, 18, 19, 8, 11, 11, 23, 23}, {-1, -1, 20, 21, 22, 17, 18, 19, 8, 11},
        {-1, -1, -1, -1, -1, 20, 21, 22, 13, 14}, {-1, -1, -1, -1, -1, -1, -1, -1, 15, 16},
        {13, 14, -1, -1, -1, -1, -1, -1, -1, -1}, {15, 16, 13, 14, -1, -1, -1, -1, -1, -1},
        {12, 7, 15, 16, -1, -1, -1, -1, -1, -1}, {23, 23, 12, 7, 15, 16, 14, -1, -1, -1},
      },
      {
        {22, 23, 24, 25, 26, 10, 3, 3, 10, 10}, {11, 11, 27, 28, 29, 24, 25, 26, 3, 3},
        {11, 11, 11, 11, 11, 27, 28, 29, 20, 21}, {11, 11, 11, 11, 11, 11, 11, 11, 22, 23},
        {11, 11, 11, 11, 11, 11, 11, 11, 11, 11}, {20, 21, 11, 11, 11, 11, 11, 11, 11, 11},
        {22, 23, 20, 21, 11, 11, 11, 11, 11, 11}, {10, 10, 2, 2, 22, 23, 20, 11, 11, 11},
      },
    };

  /**
   * Does nothing; the data is ready once the class loads, and the private constructor means no
   * instance is created from outside to call it on.
   */
  public void init()
  {
  }

    /* 不可实例化 */
    private GameStrings(){}
}
