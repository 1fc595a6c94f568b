/*
 * Tracks effect slots, each a kind plus a state, in a caller-owned Vector, next to static per-kind
 * tables indexed by that kind. addSlot appends slots, findState reads the state of the first slot
 * with a given kind, and buildEffects turns a list of slots into a ListMenu by checking each
 * slot's row of targetTable against a requested kind.
 */
import java.util.Vector;

public class EffectSlot {

    public final static int slotEmpty=0;                        //装备效果为空
    public final static int slotOne=1;                          //装备状态设为可用

    public final static int unsetValue=-1;                      //*未设定的

    public final static int firstKind=0;
    public final static int secondKind=1;

    public final static int fifthKind=4;
    public final static int zeroKind=0;
    public final static int oneKind=1;
    public final static int twoKind=2;
    public final static int threeKind=3;

    public final static int unsetIndex=-1;          //*武器表找到的序号为未设定

    public final static int zeroIndex=0;
    public final static int oneIndex=1;
    public final static int twoIndex=2;
    public final static int threeIndex=3;
    public final static int fourIndex=4;
    public final static int fiveIndex=5;
    public final static int sixIndex=6;

    
    /**
     * Parallel per-kind arrays: element j of each describes kind j, so they must keep the same
     * length and order as targetTable and flagArray.
     */
    public final static int[] hitStats={2,2,2,2,2,2,2};       //命中时目标减少的属性
    public final static int[] damages={-30,-40,-50,-100,-80,-150,-25};                 //目标该属性的改变量
    public final static int[] mpCosts={-10,-15,-20,-50,-30,-60,0};               //使用者魔法力的改变量
    public final static int[] targetKinds={2,2,2,3,2,3,0};               //2为敌方单人，0为己方
    public final static int[] hitActions={7,7,7,7,7,7,7};           //目标随后进入的动作


    /**
     * Row j lists the kind values that a slot of kind j matches in buildEffects; every row here
     * matches 1 and -1.
     */
    public final static int[][] targetTable={{1,-1},{1,-1},{1,-1},{1,-1},{1,-1},{1,-1},{1,-1}};
    public final static int[] flagArray={1,1,1,1,1,1,0};


    //把目标类型匹配的效果加入列表
    public static ListMenu buildEffects(Vector effects,int kind)
    {

        ListMenu list=new ListMenu();


        for(int i=0;i<effects.size();i++)
        {
            // targetTable is indexed by the effect's kind.
            int j=((EffectSlot)(effects.elementAt(i))).kind;
            // Each slot is checked against every entry of its row, so a row holding the requested
            // kind twice, or two slots of one kind, add duplicate items.
            int t=targetTable[j].length;

            for(int k=0;k<t;k++)
            {
              if(targetTable[j][k]==kind)
              {
                  // Menu cost is the size of the negative MP change, e.g. a kind-3 slot lists 50
                  // from mpCosts[3]=-50.
                  list.addItem(j,GameStrings.weaponNames[j],Math.abs(mpCosts[j]));
              }
            }//内层
        }//外层

        return list;
    }




    public int kind;
    public int state;

    public static String[] effectPathArray={"/wareffect/banyuedao.png","/wareffect/huoyandao.png","/wareffect/xuanbingyin.png",
                                            "/wareffect/pobingshu.png"  ,"/wareffect/diyuzhihuo.png",   "/wareffect/baoliehuoyan.png",null};

    public static int[][] slotsTable={{0},{0},{0},{0},{0},{0},{0}};

    public static int[] baseArray={38,27,51,84,35,94,0};


    public static int[] levelArray={24,18,29,71,25,70,0};


    /* 构造函数 */
    public EffectSlot(int k)
    {

        this.kind=k;

        state=slotOne;
    }

    /**
     * Always appends a new slot in state slotOne, even if that kind is already present; returns
     * slotOne only when the list was empty before, else slotEmpty.
     */
    public static int addSlot(Vector list, int t)
    {
        //首先处理啥都没有的情况
        if(list.size()==0)
        {
            list.addElement(new EffectSlot(t));
            return ((EffectSlot)(list.elementAt(0))).state;
        }


        //list有东西的情况
        list.addElement(new EffectSlot(t));

        return slotEmpty;
    }

    //寻找特定道具的状态
    public static int findState(Vector list, int key)
    {

        // Stays slotEmpty when the list is empty or no slot has the key kind.
        int k=slotEmpty;  //返回变量为空

        //首先处理空的情况
        if(list.size()==0)
        {
            return k;  //返回k
        }

        //以后则是非空list的情况

        for(int i=0;i<list.size();i++)
        {
            EffectSlot op=(EffectSlot)(list.elementAt(i));

            if(key==op.kind)
            {
                 k=op.state;

                 return k;
            }
        }

        return k;
    }





}
