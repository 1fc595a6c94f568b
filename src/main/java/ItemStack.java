/*
 * Keeps an inventory as a Vector of ItemStack entries, one per item id, each with a count, and
 * offers static helpers to add, remove, count and list them. Per-item properties live in parallel
 * static tables indexed by item id, so every id used must be a valid row (0 to 4 here).
 */
import java.util.Vector;

public class ItemStack
{
  public int id, count;
  
  public final static int
    KIND_NONE = -1,
    KIND_FIRST = 0,
    KIND_SECOND = 1,
    KIND_THIRD = 2,
    KIND_FOURTH = 3,
    KIND_FIFTH = 4,
    
    TARGET_NONE = -1,
    TARGET_SELF = 0,
    TARGET_ENEMY = 1,
    TARGET_ALLY = 2,
    TARGET_ALL = 3,
    TARGET_GROUP = 4,

    SCOPE_SINGLE = 0,
    SCOPE_ROW = 1,
    SCOPE_COLUMN = 2,
    SCOPE_ALL = 3;

  public final static int raisedStats[][] =
  {
    {2}, {2}, {4}, {2, 4}, {2, 4},
  };

  public final static int amounts[][] =
  {
    {20}, {50}, {50}, {100, 100}, {9999, 9999},
  };

  public final static int targetKinds[] =
  {
    0, 0, 0, 0, 0,
  };

  public final static int maxCounts[] =
  {
    8, 8, 8, 8, 8,
  };

  /**
   * collectEffects matches its index against these rows, and every row holds 0 and -1, so either
   * of those indexes selects every item and any other selects none.
   */
  public final static int itemSlots[][] =
  {
    {0, -1}, {0, -1}, {0, -1}, {0, -1}, {0, -1},
  };

  public final static int prices[] =
  {
    200, 500, 1000, 3000, 10000,
  };

  public ItemStack(int id)
  {
    this.id = id;
    this.count = 1;
  }

  /**
   * Builds a menu of every stack whose itemSlots row contains index, in the collection's order;
   * the break keeps a stack from being added twice if its row lists the index more than once.
   */
  public static ListMenu collectEffects(Vector collection, int index)
  {
    ListMenu ret = new ListMenu();
    int cur = 0;
    for(int i = 0; i < collection.size(); i++)
    {
      ItemStack is = (ItemStack)collection.elementAt(i);
      for(int j = 0; j < itemSlots[is.id].length; j++)
      {
        if(itemSlots[is.id][j] == index)
        {
          int item = is.id;
          ret.addItem(item, GameStrings.potionNames[item], is.count);
          break;
        }
      }
    }
    return ret;
  }

  /**
   * Returns the stack's new count: a new id gets a fresh stack with count 1, and a known id has
   * its count incremented, with no check against maxCounts.
   */
  public static int addItem(Vector collection, int item)
  {
    if(collection.size() == 0)
    {
      collection.addElement(new ItemStack(item));
      return ((ItemStack)collection.elementAt(0)).count;
    }
    for(int i = 0; i < collection.size(); i++)
    {
      ItemStack is = (ItemStack)collection.elementAt(i);
      if(item == is.id)
      {
        is.count++;
        return is.count;
      }
    }
    collection.addElement(new ItemStack(item));
    return ((ItemStack)collection.elementAt(collection.size() - 1)).count;
  }
  
  /**
   * Returns the count left after one is taken; the stack is dropped when it reaches 0, so 0 is
   * returned both then and when the id is absent.
   */
  public static int removeItem(Vector collection, int item)
  {
    if(collection.size() == 0) return 0;
    for(int i = 0; i < collection.size(); i++)
    {
      ItemStack is = (ItemStack)collection.elementAt(i);
      if(item == is.id)
      {
        is.count--;
        if(is.count == 0) collection.removeElementAt(i);
        return is.count;
      }
    }
    return 0;
  }

  public static int countItem(Vector collection, int id)
  {
    if(collection.size() == 0) return 0;
    for(int i = 0; i < collection.size(); i++)
    {
      ItemStack is = (ItemStack)collection.elementAt(i);
      if(id == is.id)
      {
        return is.count;
      }
    }
    return 0;
  }
}
