/*
 * Holds one battle unit's numbers, built by create from its kind's baseStats row and then raised
 * one levelUp at a time to the asked level. Every HP and MP change goes through changeStat, which
 * clamps at zero and at the matching maximum. takeHit and useItem change stats, set the floating
 * labels at the unit's position and start an action. An action picks an animation through the
 * per-unit actions table; setAction restarts it and tick steps it until isFinished. The static
 * inventory is the one bag of potions that every unit reads and that useItem empties.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A party member or an enemy in battle. stats follow GameStrings.statNames: 0 money, 1 level,
 * 2 HP, 3 max HP, 4 MP, 5 max MP, 6 attack, 7 defence, 8 experience (for an enemy, what it gives),
 * 9 experience for the next level, 10 experience weight. state is the battle action now playing:
 * 0 ready, 1 walk to target, 2 strike, 3 cast, 4 walk back, 5 dead, 6 done, 7 hit, 8 healed,
 * 9 use item, 10 run away, 11 failed to run.
 */
public class Character extends TiledSprite
{
  /**
   * The blank sheet the constructor makes is four such frames wide, 128 by 32, and setSprite later
   * replaces it.
   */
  static final int FRAME_SIZE = 32;
  /**
   * Each sequence entry is shown for two ticks, so a four-entry animation lasts eight ticks.
   */
  static final int TICKS_PER_FRAME = 2;

  // the potions the party carries, ItemStack of ids 0..4
  static Vector inventory = new Vector();

  // one battle sheet per kind, in the order of GameStrings.enemyNames; kind 0 is the hero
  static String[] spritePaths =
  {
    "/unit0.png", "/unit1.png", "/unit2.png", "/unit3.png",
    "/unit4.png", "/unit5.png", "/unit6.png", "/unit7.png",
  };

  // the EffectSlot kind an enemy of that kind uses, -1 for a plain attack
  static int[] skillByKind = {-1, -1, -1, 6, -1, 6, 6, -1};

  // per kind: max HP, max MP, attack, defence, experience given (or weight for the hero)
  static final int[][] baseStats =
  {
    {100, 50, 20, 5, 20},
    {30, 0, 6, 2, 10},
    {40, 0, 8, 3, 14},
    {35, 0, 9, 2, 16},
    {50, 0, 10, 4, 20},
    {60, 0, 12, 5, 26},
    {240, 0, 20, 8, 60},
    {150, 0, 16, 6, 45},
  };

  // frame sequences of the battle sheet's four frames
  static final int[][] animations =
  {
    {0, 0, 1, 1}, // stand
    {0, 1, 0, 1}, // walk
    {2, 2, 3, 3}, // strike
    {3, 3, 2, 2}, // cast
    {1, 1, 1, 1}, // hurt
  };

  /**
   * Index into baseStats and spritePaths; setSprite can change it after creation.
   */
  int kind;
  /**
   * Index into actions; setAction resets holdTicks whenever it changes.
   */
  int state;
  int[] stats = new int[11];
  Vector effects = new Vector();
  ListMenu actionMenu = new ListMenu();
  String bubbleText, statusText;
  int bubbleX, bubbleY, statusX, statusY;
  /**
   * Ticks since the last setAction; tick and isFinished both read it.
   */
  int holdTicks;
  // the animation each action plays
  int[] actions = {0, 1, 2, 3, 1, 4, 0, 4, 0, 3, 1, 4};

  Character(int kind)
  {
    super(Image.createImage(FRAME_SIZE * 4, FRAME_SIZE), FRAME_SIZE, FRAME_SIZE);
    this.kind = kind;
  }

  /**
   * For kind 1 at level 3, max HP goes 30, 50, 70 and the experience threshold goes 20, then 20 +
   * 10*2 = 40, then 40 + 10*3 = 70.
   */
  static Character create(int kind, int level)
  {
    Character c = new Character(kind);
    int[] base = baseStats[kind];
    c.stats[1] = 1;
    c.stats[3] = c.stats[2] = base[0];
    c.stats[5] = c.stats[4] = base[1];
    c.stats[6] = base[2];
    c.stats[7] = base[3];
    // For the hero this counts experience already earned, so it starts at zero; for an enemy it
    // holds what the enemy gives.
    c.stats[8] = kind == 0 ? 0 : base[4];
    c.stats[10] = base[4];
    c.stats[9] = c.stats[10] * 2;
    while (c.stats[1] < level)
      c.levelUp();
    return c;
  }

  /**
   * Linear scan that returns the first stack with that id, or null when the bag holds none.
   */
  static ItemStack find(int id)
  {
    for (int i = 0; i < inventory.size(); i++)
    {
      ItemStack is = (ItemStack)inventory.elementAt(i);
      if (is.id == id) return is;
    }
    return null;
  }

  void setSprite(ImageHolder ih, int kind)
  {
    this.kind = kind;
    setImage(ih.image, FRAME_SIZE, FRAME_SIZE);
  }

  /**
   * Makes the unit visible again whatever a hit flicker left, and shows the first frame of the new
   * animation at once.
   */
  void setAction(int action)
  {
    state = action;
    holdTicks = 0;
    setVisible(true);
    setFrame(animations[actions[state]][0]);
  }

  int getAction(int slot)
  {
    return actions[slot];
  }

  void setAction(int slot, int value)
  {
    actions[slot] = value;
  }

  /** Advances the current action's animation; true once a pass of it has finished. */
  boolean tick()
  {
    int[] sequence = animations[actions[state]];
    holdTicks++;
    // Frame index = holdTicks / 2 modulo length; for walk {0,1,0,1}, ticks 1 to 8 show
    // 0,1,1,0,0,1,1,0, and the sequence loops if ticked past its end.
    setFrame(sequence[holdTicks / TICKS_PER_FRAME % sequence.length]);
    return isFinished();
  }

  boolean isFinished()
  {
    return holdTicks >= animations[actions[state]].length * TICKS_PER_FRAME;
  }

  int getStat(int i)
  {
    return stats[i];
  }

  void changeStat(int i, int delta)
  {
    stats[i] += delta;
    if (stats[i] < 0) stats[i] = 0;
    // Only HP (2) and MP (4) are capped, each by the maximum stored at the next index; other stats
    // have no upper bound.
    if ((i == 2 || i == 4) && stats[i] > stats[i + 1]) stats[i] = stats[i + 1];
  }

  /** The unit is hit: stats[stat] falls by the amount's magnitude. */
  void takeHit(int stat, int amount)
  {
    // The sign of amount is ignored, so -12 and 12 both take 12.
    changeStat(stat, -Math.abs(amount));
    placeLabels();
    bubbleText = "-" + Math.abs(amount);
    setAction(7);
  }

  void useItem(Vector inventory, int item)
  {
    placeLabels();
    for (int i = 0; i < ItemStack.raisedStats[item].length; i++)
    {
      int stat = ItemStack.raisedStats[item][i];
      int before = stats[stat];
      changeStat(stat, ItemStack.amounts[item][i]);
      // The label shows the real gain after clamping: HP 90 of 100 with +50 reads "+10". The first
      // raised stat goes to the bubble, a second one to the status line.
      String label = (stat == 2 ? GameStrings.hpLabel : GameStrings.mpLabel) + "+" + (stats[stat] - before);
      if (bubbleText == null) bubbleText = label;
      else statusText = label;
    }
    // Uses the bag passed in, which shadows the static inventory.
    ItemStack.removeItem(inventory, item);
    setAction(8);
  }

  // clears both labels and puts them at the unit, the status label a line below the bubble
  private void placeLabels()
  {
    bubbleText = statusText = null;
    bubbleX = statusX = getX();
    bubbleY = getY();
    statusY = bubbleY + 12;
  }

  /** Gains experience; true on a level-up. */
  boolean gainExperience(int exp)
  {
    stats[8] += exp;
    boolean up = false;
    // A loop, so one large gain can pass several thresholds; stats[8] is never reset and keeps
    // growing.
    while (stats[8] >= stats[9])
    {
      levelUp();
      up = true;
    }
    return up;
  }

  /**
   * Gains are the same for every kind and refill HP and MP; the threshold grows by weight times
   * the new level, so the hero's goes 40, 80, 140.
   */
  private void levelUp()
  {
    stats[1]++;
    stats[3] += 20;
    stats[5] += 10;
    stats[6] += 5;
    stats[7] += 2;
    stats[2] = stats[3];
    stats[4] = stats[5];
    stats[9] += stats[10] * stats[1];
  }

  void learnSkill(int kind)
  {
    // A kind that is already known is ignored, so learning it twice adds no second slot.
    if (EffectSlot.findState(effects, kind) == EffectSlot.slotEmpty)
      EffectSlot.addSlot(effects, kind);
  }
}
