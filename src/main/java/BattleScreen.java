/*
 * Runs a turn-based battle over a tiled background. loadMap builds the map layers and places the
 * party and the enemies, setCanvas opens the first ally turn, and then render is called once per
 * frame. Each frame, render draws the background, advances every unit's numbered state, and draws
 * the panel for super.mode, while handleKey sends each key to the handler for that mode. The
 * selection fields (selectedAlly, selectedEnemy, selectedSkill, selectedItem) and a single
 * movement record (homeX/homeY, destX/destY, stepX/stepY, stepDir) are shared by whichever unit or
 * projectile is acting, so only one move runs at a time. The battle ends when pendingResult leaves
 * -1, and update then unloads the cached images.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The switches in handleKey and render test the raw mode numbers 0 to 9 rather than the MODE_
 * constants, so a change to a mode number must be made in both switches.
 */
public class BattleScreen extends ScreenBase {
   public final byte tileHeight = 32;
   public static final byte SIDE_ALLY = 0;
   public static final byte SIDE_ENEMY = 1;
   public final byte tileWidth = 32;
   /**
    * Counts the frames a unit that was hit spends in state 7 before its reaction plays. Enemies
    * wait 3 frames and allies wait 4. confirmAction and startEnemyTurn reset it to 0 at the start
    * of each action.
    */
   int idleFrames;
   /**
    * Wraps within 0 to 199 in render. Its parity sets the visibility of a unit that was hit, so
    * that unit blinks on alternate frames.
    */
   int flickerCounter;
   public Character[] allies;
   public final int rowHeight = 10;
   public static final byte MODE_SKILL_INFO = 2;
   /**
    * Victory lines built by buildMessages. Mode 7 shows them one at a time, starting at
    * messageIndex 0.
    */
   public Vector messages;
   public FrameDrawer panel;
   public int mapIndex;
   /**
    * Holds one string per image layer for each map, in the same order as mapImagePaths. Each
    * string goes to TileMap.addLayer together with its image.
    */
   public String[][] mapSpriteCodes = new String[][]{
      new String[]{"", ""},
      new String[]{
         "040010000005001000000600100000070010000008001000001100100000120010000013001000001400100000"
      },
      new String[]{"010111000002011100000300100110", "", "", ""},
      new String[]{"", "", "", "", ""}
   };
   /**
    * allyXs and allyYs are indexed by [party size − 1][slot]. The single row holds the place for a
    * party of one, at (128,128).
    */
   public int[][] allyXs = new int[][]{{128}};
   public int[][] allyYs = new int[][]{{128}};
   /**
    * Remembers the last enemy that was targeted, so the next attack opens its cursor there. update
    * resets it to 0.
    */
   public int savedEnemy = 0;
   public static final int TARGET_ROW = 3;
   /**
    * Collects stats[8] from each enemy that is knocked out. buildMessages shares this total out as
    * experience.
    */
   public int turn;
   public static final byte MODE_MOVE = 5;
   /**
    * Counts the enemies still standing. When it drops to 0 in updateEnemy, the battle switches to
    * the victory messages.
    */
   public int enemyCount;
   public static final byte MODE_ACTION = 6;
   public final int columnWidth = 10;
   public String[] menuLabels = new String[]{"攻击", "绝技", "物品", "逃跑"};
   public int messageIndex;
   /**
    * Counts the allies still standing. When it drops to 0 in updateAlly, the battle switches to
    * mode 8, the defeat panel.
    */
   public int allyCount;
   /**
    * Counts the frames an ally spends in state 11 after a failed escape. The failure text stays on
    * screen until the animation finishes and more than 5 frames have passed.
    */
   int failCounter;
   public int menuIndex;
   public static final byte MODE_ANIMATE = 7;
   public String noSkillMessage = "尚未习得绝技";
   public Character[] enemies;
   public static final int TARGET_ONE = 1;
   /**
    * Holds the index of the unit whose skill is pending. handleSkillKey stores an ally index here
    * and startEnemyTurn stores an enemy index. render reads it only in mode 5, as an ally index.
    */
   public int skillOwner;
   /**
    * KEY_FIRE, KEY_SOFT1 and KEY_NUM5 all confirm, and KEY_SOFT2 backs out. Modes 4 to 6 ignore
    * keys, so input during animations is dropped.
    */
   public void handleKey(int key) {
      switch(super.mode) {
         case 0:
            this.handleMenuKey(key);
            break;
         case 1:
            this.handleActionKey(key);
            break;
         case 2:
            this.handleSkillKey(key);
            break;
         case 3:
            this.handleItemKey(key);
            break;
         case 4:
         case 5:
         case 6:
         default:
            break;
         case 7:
            this.handleMessageKey(key);
            break;
         case 8:
            if (key != GameView.KEY_FIRE && key != GameView.KEY_SOFT1 && key != GameView.KEY_NUM5) {
               break;
            }

            // On the defeat panel, any confirm key requests result 1. render passes that result to
            // gameScene.startAction on the same frame.
            this.pendingResult = 1;
            break;
         case 9:
            this.handleMoveKey(key);
      }

   }

   public void setMode(int mode) {
   }

   /**
    * homeX and homeY hold the start point of the current move. After flipStepDirection, stepToward
    * walks the unit back to this point.
    */
   public int homeX = 0;
   public int homeY;

   public void render() {
      // The counter is incremented before the modulo is taken, so 199 becomes 200 % 200 = 0.
      this.flickerCounter = ++this.flickerCounter % 200;
      this.drawBackground();

      // Enemies are drawn from the last to the first and allies are drawn after them, so allies
      // paint over enemies. Each loop stops at the first null entry.
      for(int index = this.enemies.length - 1; index >= 0 && this.enemies[index] != null; --index) {
         this.updateEnemy(this.enemies[index]);
      }

      for(int index = 0; index < this.allies.length && this.allies[index] != null; ++index) {
         this.updateAlly(this.allies[index]);
      }

      // The mode panel is drawn after the units, so menus and messages sit on top of the
      // battlefield.
      switch(super.mode) {
         case 0:
            this.drawMenu();
            break;
         case 1:
            this.drawUnitStats(this.enemies[this.selectedEnemy]);
            return;
         case 2:
            this.panel.drawFrame(super.canvas, 0, GameView.canvasHeight - 160, 120, 100, 0, 0);
            // An ally with an empty skill list gets noSkillMessage in place of the list and its
            // description box.
            if (this.allies[this.selectedAlly].actionMenu.getItemCount() == 0) {
               this.drawText(this.noSkillMessage, 0, GameView.canvasHeight - 55, 120, 50);
            } else {
               // The selected entry is flagged when the ally's stats[4] is below the absolute
               // value of the skill's mpCosts entry. The absolute value is used because
               // performSkill later adds the signed cost through changeStat.
               if (this.allies[this.selectedAlly].stats[4] < Math.abs(EffectSlot.mpCosts[this.allies[this.selectedAlly].actionMenu.getSelectedId()])) {
                  this.allies[this.selectedAlly].actionMenu.setItemSelected(this.allies[this.selectedAlly].actionMenu.selectedIndex, true);
               } else {
                  this.allies[this.selectedAlly].actionMenu.setItemSelected(this.allies[this.selectedAlly].actionMenu.selectedIndex, false);
               }

               this.allies[this.selectedAlly].actionMenu.drawMenu(super.canvas, 0, GameView.canvasHeight - 150, 120, 100, ListMenu.MODE_PREFIX);
               this.drawText(GameStrings.attackDescriptions[this.allies[this.selectedAlly].actionMenu.getSelectedId()], 0, GameView.canvasHeight - 55, 120, 50);
            }
            break;
         case 3:
            this.panel.drawFrame(super.canvas, 0, GameView.canvasHeight - 160, 120, 100, 0, 0);
            // With an empty inventory, noItemMessage is shown and render returns at once. That
            // return also skips the result check at the end of render for this frame.
            if (this.itemMenu.getItemCount() == 0) {
               this.drawText(this.noItemMessage, 0, GameView.canvasHeight - 55, 120, 50);
               return;
            }

            this.itemMenu.drawMenu(super.canvas, 0, GameView.canvasHeight - 150, 120, 100, ListMenu.MODE_COUNT);
            this.drawText(GameStrings.recoveryDescriptions[this.itemMenu.getSelectedId()], 0, GameView.canvasHeight - 55, 120, 50);
            break;
         case 5:
         case 6:
            // While an ally's skill is pending, the projectile advances each frame and the skill
            // takes effect on the frame it arrives. An enemy's skill takes effect when the enemy
            // reaches its target.
            if (super.mode == 5 && this.selectedSkill != -1 && this.updateSkillAnimation(this.selectedSkill)) {
               this.performSkill(this.allies[this.skillOwner], this.selectedSkill);
            }
            break;
         case 7:
            // Mode 7 shows the current victory line inside a 160×50 frame centred on the canvas.
            this.panel.drawFrame(super.canvas, (GameView.canvasWidth - 160) / 2, (GameView.canvasHeight - 50) / 2, 160, 50, 0, 0);
            this.drawMessage();
            break;
         case 8:
            this.panel.drawFrame(super.canvas, (GameView.canvasWidth - 100) / 2, (GameView.canvasHeight - 50) / 2, 100, 50, 0, 0);
            GameView.graphics.setColor(0xFF0000);
            GameView.graphics.drawString(GameStrings.battleLostText, GameView.canvasWidth / 2, (GameView.canvasHeight - this.font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
            break;
         case 9:
            this.drawBattleStatus(this.allies[this.selectedAlly]);
            break;
         default:
            break;
      }

      // Any value other than -1 leaves the battle. The value is 0 after the last victory message,
      // 1 after confirming the defeat panel, and 2 after a successful escape. The result goes to
      // gameScene, the loading scene takes over, and the tile layers are cleared before garbage
      // collection.
      if (this.pendingResult != -1) {
         super.canvas.gameScene.startAction(this.pendingResult);
         super.canvas.loadingScene.enterScene(this, super.canvas.gameScene);
         super.canvas.screen = super.canvas.loadingScene;
         this.tileMap.clearLayers();
         System.gc();
         super.canvas.screen.setCanvas(super.canvas);
      }

   }

   /**
    * Must run after loadMap because startAllyTurn reads the enemies. The battle opens in mode 9 with
    * the next ready ally selected.
    */
   public void setCanvas(GameView canvas) {
      // pendingResult is reset here because render leaves the battle on the first frame whenever
      // it is not -1.
      this.pendingResult = -1;
      this.turn = 0;
      super.canvas = canvas;
      this.panel = new FrameDrawer();
      this.selectedSkill = -1;
      this.selectedItem = -1;
      this.startAllyTurn();
      // pendingCount is set to 50 in the constructor.
      super.canvas.startTimer(this.pendingCount);
   }

   /**
    * Releases every image the battle holds (the effect, the cursor and each cached unit sprite)
    * and resets both enemy indexes to 0 for the next battle.
    */
   public void update() {
      if (super.canvas != null) {
         super.canvas.resetSprites();
      }

      this.selectedEnemy = 0;
      if (this.effect != null) {
         this.effect.unloadImage();
         this.effect = null;
      }

      this.savedEnemy = 0;
      if (this.cursorSprite != null) {
         this.cursorSprite.unloadImage();
         this.cursorSprite = null;
      }

      for(int index = 0; index < this.spriteCache.length; ++index) {
         if (this.spriteCache[index] != null) {
            this.spriteCache[index].unloadImage();
            this.spriteCache[index] = null;
         }
      }

   }

   /**
    * menuIndex 0 to 3 maps to attack, skill, item and escape. KEY_SOFT2 returns to ally selection.
    */
   public void handleMenuKey(int key) {
      switch(key) {
         case GameView.KEY_SOFT2:
            this.startAllyTurn();
            break;
         case GameView.KEY_SOFT1:
         case GameView.KEY_FIRE:
         case GameView.KEY_NUM5:
            // Adding 1 makes the cases run from 1 to 4. Case 4 falls through to default, which
            // only breaks.
            switch(this.menuIndex + 1) {
               case 1:
                  this.attackSelected();
                  break;
               case 2:
                  this.openSkillMenu();
                  break;
               case 3:
                  this.openItemMenu();
                  break;
               case 4:
                  this.beginEscape(this.allies[this.selectedAlly]);
               default:
                  break;
            }
            break;
         case GameView.KEY_DOWN:
            // The menu wraps at both ends. With four labels, down from 3 goes to 0 and up from 0
            // goes to 3.
            ++this.menuIndex;
            if (this.menuIndex == this.menuLabels.length) {
               this.menuIndex = 0;
            }
            break;
         case GameView.KEY_UP:
            --this.menuIndex;
            if (this.menuIndex < 0) {
               this.menuIndex = this.menuLabels.length - 1;
            }
            break;
         default:
            break;
      }

   }

   public void handleSkillKey(int key) {
      // Back leaves the skill list for the command menu, at its first entry.
      if (key == GameView.KEY_SOFT2) {
         this.cancel();
      } else {
         // handleKey returns -1 while nothing is chosen. Only skills with targetKinds 2 go on to
         // enemy targeting.
         this.selectedSkill = this.allies[this.selectedAlly].actionMenu.handleKey(key);
         if (this.selectedSkill != -1) {
            this.skillOwner = this.selectedAlly;
            switch(EffectSlot.targetKinds[this.selectedSkill]) {
               case 2:
                  this.attackSelected();
            }
         }
      }

   }

   public void handleActionKey(int key) {
      this.enemies[this.selectedEnemy].state = 0;
      switch(key) {
         case GameView.KEY_SOFT2:
            // From enemy targeting, back returns to the skill list when a skill is pending and to
            // the command menu when it is a plain attack.
            if (this.selectedSkill == -1) {
               this.cancel();
            } else {
               this.openSkillMenu();
            }
            break;
         case GameView.KEY_SOFT1:
         case GameView.KEY_FIRE:
         case GameView.KEY_NUM5:
            this.confirmAction();
            break;
         // Left and right step through the enemies, and advanceCursor skips any enemy not in state
         // 0.
         case GameView.KEY_RIGHT:
            this.advanceCursor(SIDE_ENEMY, 1);
            break;
         case GameView.KEY_LEFT:
            this.advanceCursor(SIDE_ENEMY, -1);
      }

   }

   public void handleItemKey(int key) {
      if (key == GameView.KEY_SOFT2) {
         this.cancel();
      } else {
         this.selectedItem = this.itemMenu.handleKey(key);
         if (this.selectedItem != -1) {
            // Only items whose targetKinds entry is 0 go on to ally selection.
            switch(ItemStack.targetKinds[Character.find(this.selectedItem).id]) {
               case 0:
                  this.startAllyTurn();
            }
         }
      }
   }

   /**
    * With an item pending, confirm uses it on the chosen ally and back reopens the item list.
    * Otherwise confirm opens the command menu for that ally. Up moves forward and down
    * moves back.
    */
   public void handleMoveKey(int key) {
      this.allies[this.selectedAlly].state = 0;
      switch(key) {
         // Back does something only while an item is pending: it reopens the item list. Otherwise
         // ally selection ignores back.
         case GameView.KEY_SOFT2:
             if (this.selectedItem != -1) {
                 this.openItemMenu();
             }
             break;
         case GameView.KEY_SOFT1:
         case GameView.KEY_FIRE:
         case GameView.KEY_NUM5:
            if (this.selectedItem != -1) {
               this.confirmAction();
            } else {
               this.cancel();
            }
            break;
         case GameView.KEY_DOWN:
            this.advanceCursor(SIDE_ALLY, -1);
            break;
         case GameView.KEY_UP:
            this.advanceCursor(SIDE_ALLY, 1);
      }

   }

   /**
    * Each confirm shows the next message. Confirming the last one sets pendingResult to 0, and
    * render then leaves the battle.
    */
   public void handleMessageKey(int key) {
      if (key == GameView.KEY_SOFT1 || key == GameView.KEY_NUM5 || key == GameView.KEY_FIRE) {
         if (this.messageIndex < this.messages.size() - 1) {
            ++this.messageIndex;
         } else {
            this.pendingResult = 0;
         }
      }

   }

   /**
    * Stays -1 while the battle runs. Any other value is read by render as the result to pass on.
    */
   public byte pendingResult = -1;
   /**
    * Resets the floating-text offset to its first entry. Unlike applySkillEffect, which passes
    * EffectSlot.hitStats, a plain hit always passes 2 as the first argument, the index whose value
    * is drawn beside hpLabel.
    */
   public void applyHit(int amount, Character target) {
      this.bobIndex = 0;
      target.takeHit(2, amount);
   }

   /**
    * targetKinds 2 hits the selected enemy and 0 the selected ally. The stat 4 change is applied to
    * the user for any value. Clearing selectedSkill stops the projectile updates in render.
    */
   public void performSkill(Character user, int skill) {
      this.bobIndex = 0;
      switch(EffectSlot.targetKinds[skill]) {
         case 2:
            this.applySkillEffect(this.enemies[this.selectedEnemy], skill);
            break;
         case 0:
            this.applySkillEffect(this.allies[this.selectedAlly], skill);
      }

      user.changeStat(4, EffectSlot.mpCosts[skill]);
      this.selectedSkill = -1;
   }

   /**
    * The skill's hitStats and damages entries choose what takeHit receives, and hitActions chooses
    * the reaction action the target plays.
    */
   public void applySkillEffect(Character target, int skill) {
      target.takeHit(EffectSlot.hitStats[skill], EffectSlot.damages[skill]);
      target.setAction(EffectSlot.hitActions[skill]);
   }

   /**
    * The projectile image is loaded only when the skill has an effect path. For skills 0, 1, 2 and
    * 4, the projectile starts at the selected ally and is aimed at the selected enemy's position,
    * 10 px lower. setMoveTarget then overwrites the shared move record.
    */
   public void startSkill(int skill) {
      System.out.println("InitStunt");
      if (EffectSlot.effectPathArray[skill] != null) {
         this.effect = new ImageHolder(EffectSlot.effectPathArray[skill]);
         this.skillMover = new TiledSprite(this.effect.image);
      }

      switch(skill) {
         case 0:
         case 1:
         case 2:
         case 4:
            this.skillMover.setPosition(this.allies[this.selectedAlly].getX(), this.allies[this.selectedAlly].getY());
            this.skillMover.setSequence(EffectSlot.slotsTable[skill]);
            this.setMoveTarget(this.skillMover.getX(), this.skillMover.getY(), this.enemies[this.selectedEnemy].getX(), this.enemies[this.selectedEnemy].getY() + 10);
         case 3:
      }

   }

   /**
    * Only items whose targetKinds entry is 0 are applied, to the selected ally from the shared
    * inventory. selectedItem is cleared in every case, which ends the pending item.
    */
   public void useItem(int item) {
      this.bobIndex = 0;
      switch(ItemStack.targetKinds[item]) {
         case 0:
            this.allies[this.selectedAlly].useItem(Character.inventory, item);
      }

      this.selectedItem = -1;
   }

   /**
    * Returns every unit that is not out (state 5) to state 0, which makes it selectable again for
    * advanceCursor.
    */
   public void resetActions(Character[] units) {
      for(int index = 0; index < units.length; ++index) {
         if (units[index].state != 5) {
            units[index].state = 0;
         }
      }

   }

   /**
    * map indexes battlefieldOptions, mapImagePaths and mapSpriteCodes together. Each map's sprite-code
    * row must have at least as many entries as its image paths. Units of the same kind share one
    * cached image.
    */
   public void loadMap(Character[] party, byte[] enemyKinds, byte[] enemyLevels, int map) {
      this.mapIndex = map;
      this.tileMap = new TileMap();
      // The id grid takes the row and column counts of this map's battlefieldOptions, and every
      // cell starts at -1 before loadTileIds runs. The map's row 0 must exist.
      int[][] tileIds = new int[GameStrings.battlefieldOptions[this.mapIndex].length][GameStrings.battlefieldOptions[this.mapIndex][0].length];

      for(int row = 0; row < tileIds.length; ++row) {
         for(int column = 0; column < tileIds[row].length; ++column) {
            tileIds[row][column] = -1;
         }
      }

      this.tileMap.setTileSize((byte)32, (byte)32);
      this.tileMap.loadTileIds(GameStrings.battlefieldOptions[this.mapIndex], tileIds);
      this.tileMap.setMapSize(GameView.canvasWidth, GameView.canvasHeight);
      this.tileMap.setViewRect(0, GameStrings.battlefieldColumns, 0, GameStrings.battlefieldRows);

      // Adds one layer per image path, in the order the paths are listed.
      for(int layer = 0; layer < this.mapImagePaths[map].length; ++layer) {
         ImageHolder layerImage = new ImageHolder(this.mapImagePaths[map][layer]);
         System.out.println(this.mapImagePaths[map][layer]);
         this.tileMap.addLayer(layerImage, (byte[][][])null, this.mapSpriteCodes[map][layer]);
      }

      this.allies = party;

      int index;
      for(index = 0; index < this.allies.length; ++index) {
         // The cache is indexed by kind, so two units of the same kind share one image. Ally kinds
         // and enemy kinds use the same slots.
         if (this.spriteCache[this.allies[index].kind] == null) {
            this.spriteCache[this.allies[index].kind] = new ImageHolder(Character.spritePaths[this.allies[index].kind]);
         }

         this.allies[index].setSprite(this.spriteCache[this.allies[index].kind], this.allies[index].kind);
         this.allies[index].setAction(0);
      }

      for(index = 0; index < this.allies.length; ++index) {
         // The party size picks the layout row, so allyXs and allyYs need a row for every party
         // size that is used.
         this.allies[index].setPosition(this.allyXs[this.allies.length - 1][index], this.allyYs[this.allies.length - 1][index]);
      }

      this.enemies = new Character[enemyKinds.length];

      for(index = 0; index < enemyKinds.length; ++index) {
         if (this.spriteCache[enemyKinds[index]] == null) {
            this.spriteCache[enemyKinds[index]] = new ImageHolder(Character.spritePaths[enemyKinds[index]]);
         }

         // Enemies are created new for each battle from their kind and level, and the party
         // Characters are reused.
         this.enemies[index] = Character.create(enemyKinds[index], enemyLevels[index]);
         this.enemies[index].setSprite(this.spriteCache[enemyKinds[index]], enemyKinds[index]);
         this.enemies[index].setAction(0);
      }

      for(index = 0; index < this.enemies.length; ++index) {
         // enemyXs and enemyYs have rows for one to three enemies. For example, two enemies stand
         // at (10,70) and (50,40).
         this.enemies[index].setPosition(this.enemyXs[this.enemies.length - 1][index], this.enemyYs[this.enemies.length - 1][index]);
      }

      // Both counters start at full size and fall only as units go to state 5.
      this.allyCount = this.allies.length;
      this.enemyCount = this.enemies.length;
   }

   /**
    * Moves the selected index by step, wrapping at both ends, until it lands on a unit in state 0.
    * It tries at most the array length times and returns false when none is ready, leaving the
    * index on the last unit tried. Example: with 3 allies, selectedAlly 2 and step 1, it tries 0,
    * 1 and then 2. The current unit is therefore checked last and is still found when it is the
    * only one ready.
    */
   public boolean advanceCursor(int side, int step) {
      int tries = 0;
      switch(side) {
         case SIDE_ALLY:
            while(tries < this.allies.length) {
               ++tries;
               this.selectedAlly += step;
               if (this.selectedAlly >= this.allies.length) {
                  this.selectedAlly = 0;
               } else if (this.selectedAlly < 0) {
                  this.selectedAlly = this.allies.length - 1;
               }

               if (this.allies[this.selectedAlly].state == 0) {
                  return true;
               }
            }
            break;
         case SIDE_ENEMY:
            while(tries < this.enemies.length) {
               ++tries;
               this.selectedEnemy += step;
               if (this.selectedEnemy >= this.enemies.length) {
                  this.selectedEnemy = 0;
               } else if (this.selectedEnemy < 0) {
                  this.selectedEnemy = this.enemies.length - 1;
               }

               if (this.enemies[this.selectedEnemy].state == 0) {
                  return true;
               }
            }
      }

      return false;
   }

   /**
    * Called when a unit's action has fully ended. After an ally action (mode 5), another ally
    * still in state 0 gets the next turn; otherwise the enemies act. After an enemy action (mode
    * 6), another ready enemy acts; otherwise startAllyTurn resets the enemies and hands the turn
    * back to the allies. Units that have acted sit in state 6, so advanceCursor skips them.
    */
   public void advanceTurn() {
      switch(super.mode) {
         case 5:
            if (!this.advanceCursor(SIDE_ALLY, 1)) {
               this.startEnemyTurn();
            } else {
               this.startAllyTurn();
            }
            break;
         case 6:
            if (!this.advanceCursor(SIDE_ENEMY, 1)) {
               this.startAllyTurn();
            } else {
               this.startEnemyTurn();
            }
      }

   }

   /**
    * The start point is kept in homeX/homeY for the walk back, and the destination in
    * destX/destY. Per-frame steps come from integer division. Example: from (128,128) to
    * (50,80) gives deltaX 78 and deltaY 48, so slope is 0, stepY is 8 and stepX is 78 / (48 / 8) =
    * 13. A divisor below 1 counts as 1, so an axis too short for one step is covered in one.
    */
   public void setMoveTarget(int fromX, int fromY, int toX, int toY) {
      this.homeX = fromX;
      this.homeY = fromY;
      this.destX = toX;
      this.destY = toY;
      int deltaX = fromX - toX;
      int deltaY = fromY - toY;
      // Each axis gets -1 when the target is smaller and +1 otherwise, including when the two
      // values are equal.
      if (deltaX > 0) {
         this.stepDir[0] = -1;
      } else {
         this.stepDir[0] = 1;
      }

      if (deltaY > 0) {
         this.stepDir[1] = -1;
      } else {
         this.stepDir[1] = 1;
      }

      deltaX = Math.abs(deltaX);
      deltaY = Math.abs(deltaY);
      // slope is deltaY divided by deltaX in integer division, so it is 0 whenever the move is
      // wider than it is tall.
      this.slope = deltaY / Math.max(1, deltaX);
      if (deltaX > deltaY) {
         this.stepY = 8 + this.slope;
         this.stepX = deltaX / Math.max(1, deltaY / (this.slope + 8));
      } else {
         this.stepX = 8 + this.slope;
         System.out.println(deltaY);
         System.out.println(deltaX);
         System.out.println(this.slope + 8);
         this.stepY = deltaY / Math.max(1, deltaX / (this.slope + 8));
      }

   }

   /**
    * Returns true only when the sprite already sits exactly on the goal, so arrival is reported on
    * the frame after the last step. Each step is clamped at the goal according to stepDir, so the
    * goal must lie in the direction that setMoveTarget or flipStepDirection last set.
    */
   public boolean stepToward(int goalX, int goalY, TiledSprite sprite) {
      int x = sprite.getX();
      int y = sprite.getY();
      if (x == goalX && y == goalY) {
         return true;
      } else {
         x += this.stepX * this.stepDir[0];
         y += this.stepY * this.stepDir[1];
         if (this.stepDir[0] > 0) {
            x = x > goalX ? goalX : x;
         } else {
            x = x < goalX ? goalX : x;
         }

         if (this.stepDir[1] > 0) {
            y = y > goalY ? goalY : y;
         } else {
            y = y < goalY ? goalY : y;
         }

         sprite.setPosition(x, y);
         return false;
      }
   }

   /**
    * Reverses both axes, so the same stepX and stepY carry a unit from destX/destY back to
    * homeX/homeY. It runs when a strike animation ends.
    */
   public void flipStepDirection() {
      for(int index = 0; index < this.stepDir.length; ++index) {
         if (this.stepDir[index] == 1) {
            this.stepDir[index] = -1;
         } else {
            this.stepDir[index] = 1;
         }
      }

   }

   /**
    * Each ally that is not out gains turn / allyCount experience, using integer division: turn 25
    * with allyCount 2 gives 12 each. A level-up adds a second line, and reaching getStat(1) 10 or
    * 20 teaches skill 2 or skill 4. Two random rolls may then add a potion to the inventory and a
    * catalog entry to the hero.
    */
   public void buildMessages() {
      this.messages = new Vector();
      this.messageIndex = 0;
      int share = this.turn / this.allyCount;

      for(int index = 0; index < this.allies.length; ++index) {
         if (this.allies[index].state != 5) {
            if (this.allies[index].gainExperience(share)) {
               this.messages.addElement(GameStrings.getExpText + share);
               this.messages.addElement(GameStrings.enemyNames[this.allies[index].kind] + GameStrings.levelUpText);
               if (this.allies[index].getStat(1) == 10) {
                  this.allies[index].learnSkill(2);
                  this.messages.addElement(GameStrings.learnedText + GameStrings.weaponNames[2]);
               } else if (this.allies[index].getStat(1) == 20) {
                  this.allies[index].learnSkill(4);
                  this.messages.addElement(GameStrings.learnedText + GameStrings.weaponNames[4]);
               }
            } else {
               this.messages.addElement(GameStrings.getExpText + share);
            }
         }
      }

      if (GameView.randomInt(0, 10) == 5) {
         int potion = GameView.randomInt(0, 4);
         ItemStack.addItem(Character.inventory, potion);
         this.messages.addElement(GameStrings.getItemText + GameStrings.potionNames[potion]);
      }

      if (GameView.randomInt(0, 100) % 10 == 0) {
         int entry = GameView.randomInt(0, ItemCatalog.entries.length - 1);
         super.canvas.gameScene.hero.addItem(entry);
         this.messages.addElement(GameStrings.unknownItemText);
      }

   }

   /**
    * When randomInt(0, 5) returns 3, the escape fails and the unit shows escapeFailText in state
    * 11. Otherwise the unit walks toward the bottom-right corner of the canvas in state 10, and
    * arriving there sets pendingResult to 2. Both paths use mode 5, so keys are ignored meanwhile.
    */
   public void beginEscape(Character unit) {
      if (GameView.randomInt(0, 5) == 3) {
         unit.holdTicks = 0;
         unit.state = 11;
         super.mode = 5;
      } else {
         int x = unit.getX();
         int y = unit.getY();
         this.setMoveTarget(x, y, GameView.canvasWidth, GameView.canvasHeight);
         unit.state = 10;
         super.mode = 5;
      }
   }

   /**
    * Rebuilds the ally's skill list from its effects every time the list opens, so skills learned
    * in buildMessages appear.
    */
   public void openSkillMenu() {
      this.selectedSkill = -1;
      this.allies[this.selectedAlly].actionMenu = EffectSlot.buildEffects(this.allies[this.selectedAlly].effects, -1);
      super.mode = 2;
   }

   /**
    * Rebuilds the item list from the shared inventory and clears any pending item.
    */
   public void openItemMenu() {
      this.selectedItem = -1;
      this.itemMenu = ItemStack.collectEffects(Character.inventory, 0);
      super.mode = 3;
   }

   /**
    * Opens targeting on savedEnemy. If that enemy is out, the cursor advances from the current
    * selectedEnemy to the next ready enemy instead.
    */
   public void attackSelected() {
      if (this.enemies[this.savedEnemy].state == 5) {
         this.advanceCursor(SIDE_ENEMY, 1);
      } else {
         this.selectedEnemy = this.savedEnemy;
      }

      super.mode = 1;
   }

   /**
    * Resets the enemies so that they are ready for their next phase, selects the next ready ally
    * after the current one, and enters mode 9.
    */
   public void startAllyTurn() {
      this.resetActions(this.enemies);
      this.advanceCursor(SIDE_ALLY, 1);
      super.mode = 9;
   }

   /**
    * Returns to the command menu with its first entry highlighted.
    */
   public void cancel() {
      this.menuIndex = 0;
      super.mode = 0;
   }

   /**
    * Has three paths. A pending skill launches its projectile and plays action 3. A pending item
    * plays action 9, and updateAlly uses the item when that animation ends. A plain attack walks
    * the ally to the enemy's horizontal centre, 10 px below its top. Every path enters mode 5,
    * which ignores keys.
    */
   public void confirmAction() {
      this.idleFrames = 0;
      this.savedEnemy = this.selectedEnemy;
      if (this.selectedSkill != -1) {
         this.startSkill(this.selectedSkill);
         this.allies[this.selectedAlly].setAction(3);
      } else if (this.selectedItem != -1) {
         this.allies[this.selectedAlly].setAction(9);
      } else {
         this.setMoveTarget(this.allies[this.selectedAlly].getX(), this.allies[this.selectedAlly].getY(), this.enemies[this.selectedEnemy].getX() + this.enemies[this.selectedEnemy].getWidth() / 2, this.enemies[this.selectedEnemy].getY() + 10);
         this.allies[this.selectedAlly].setAction(1);
      }

      super.mode = 5;
   }

   /**
    * Resets the allies, selects the next ready enemy, and picks a random ally index. The target
    * becomes the next ready ally after that index. An enemy whose skill has flagArray 1 plays
    * action 3 in place. Every other enemy walks to the target, offset by half its own width to the
    * left and 10 px above.
    */
   public void startEnemyTurn() {
      this.idleFrames = 0;
      this.resetActions(this.allies);
      this.advanceCursor(SIDE_ENEMY, 1);
      this.selectedAlly = GameView.randomInt(0, this.allies.length);
      this.advanceCursor(SIDE_ALLY, 1);
      this.selectedSkill = Character.skillByKind[this.enemies[this.selectedEnemy].kind];
      this.skillOwner = this.selectedEnemy;
      if (this.selectedSkill != -1) {
         if (EffectSlot.flagArray[this.selectedSkill] == 1) {
            this.enemies[this.selectedEnemy].setAction(3);
         } else {
            this.setMoveTarget(this.enemies[this.selectedEnemy].getX(), this.enemies[this.selectedEnemy].getY(), this.allies[this.selectedAlly].getX() - this.enemies[this.selectedEnemy].getWidth() / 2, this.allies[this.selectedAlly].getY() - 10);
            this.enemies[this.selectedEnemy].setAction(1);
         }
      } else {
         this.setMoveTarget(this.enemies[this.selectedEnemy].getX(), this.enemies[this.selectedEnemy].getY(), this.allies[this.selectedAlly].getX() - this.enemies[this.selectedEnemy].getWidth() / 2, this.allies[this.selectedAlly].getY() - 10);
         this.enemies[this.selectedEnemy].setAction(1);
      }

      super.mode = 6;
   }

   /**
    * Clears the whole canvas to a solid colour before the tile layer is drawn, so areas the layer
    * leaves uncovered do not keep the last frame.
    */
   public void drawBackground() {
      GameView.graphics.setColor(0x00FFFF);
      GameView.graphics.fillRect(0, 0, GameView.canvasWidth, GameView.canvasHeight);
      this.tileMap.drawLayer(super.canvas, 0, 0);
   }

   // Draws an enemy unit and advances its animation state.
   public void updateEnemy(Character unit) {
      if (unit.state != 5) {
         unit.paint(GameView.graphics);
         switch(unit.state) {
            case 0:
               unit.tick();
               break;
            case 7:
               ++this.idleFrames;
               // After the wait, the labels bob and the unit blinks. The outcome waits until the
               // reaction has finished and the attacking ally has reached state 6, so the two
               // never resolve out of order.
               if (this.idleFrames >= 3) {
                  this.barColorIndex = 0;
                  this.drawUnitLabels(unit, this.bobIndex);
                  unit.tick();
                  unit.setVisible(this.flickerCounter % 2 == 0);
                  if (unit.isFinished()) {
                     // bobIndex stops at the last offset, so drawUnitLabels never reads past the
                     // array.
                     if (this.bobIndex < this.bobOffsets.length - 1) {
                        ++this.bobIndex;
                     }

                     if (this.allies[this.selectedAlly].state == 6) {
                        unit.bubbleText = null;
                        unit.statusText = null;
                        if (unit.getStat(2) > 0) {
                           unit.setAction(0);
                        } else {
                           // A knocked-out enemy adds its stats[8] to turn. When the last one
                           // falls, the method returns before advanceTurn, because mode 7 now owns
                           // the screen.
                           unit.setAction(5);
                           this.turn += unit.stats[8];
                           --this.enemyCount;
                           if (this.enemyCount == 0) {
                              super.mode = 7;
                              this.buildMessages();
                              return;
                           }
                        }

                        this.advanceTurn();
                     }
                  }
               }
               break;
            // A walking enemy acts on the frame after it arrives. It either launches and applies
            // its skill at once, or hits the selected ally for its own stats[6], and then plays
            // its strike (action 2).
            case 1:
               unit.tick();
               if (this.stepToward(this.destX, this.destY, unit)) {
                  if (this.selectedSkill != -1) {
                     this.startSkill(this.selectedSkill);
                     this.performSkill(unit, this.selectedSkill);
                  } else {
                     this.applyHit(this.enemies[this.selectedEnemy].stats[6], this.allies[this.selectedAlly]);
                  }

                  unit.setAction(2);
               }
               break;
            case 2:
               // When the strike animation ends, the move is reversed and the unit walks home in
               // state 4, which ends in state 6.
               if (unit.tick()) {
                  this.flipStepDirection();
                  unit.setAction(4);
               }
               break;
            case 3:
               if (unit.tick()) {
                  unit.setAction(6);
               }
               break;
            case 4:
               unit.tick();
               if (this.stepToward(this.homeX, this.homeY, unit)) {
                  unit.setAction(6);
               }
               break;
            default:
               break;
            // Units that have acted keep animating in state 6 until resetActions returns them to
            // 0.
            case 6:
               unit.tick();
         }

      }
   }

   public int selectedItem;

   // Draws an ally unit and advances its animation state.
   public void updateAlly(Character unit) {
      if (unit.state == 5) {
      } else if (unit == null) {
      } else {
         unit.paint(GameView.graphics);
         switch(unit.state) {
            case 0:
               unit.tick();
               break;
            case 1:
               unit.tick();
               if (this.stepToward(this.destX, this.destY, unit)) {
                  // An ally's plain attack hits the selected enemy for the ally's own stats[6].
                  this.applyHit(this.allies[this.selectedAlly].stats[6], this.enemies[this.selectedEnemy]);
                  unit.setAction(2);
               }
               break;
            case 2:
               if (unit.tick()) {
                  this.flipStepDirection();
                  unit.setAction(4);
               }
               break;
            case 3:
               if (unit.tick()) {
                  unit.setAction(6);
               }
               break;
            case 4:
               unit.tick();
               if (this.stepToward(this.homeX, this.homeY, unit)) {
                  unit.setAction(6);
               }
               break;
            case 7:
               ++this.idleFrames;
               if (this.idleFrames < 4) {
                  return;
               }

               this.barColorIndex = 0;
               this.drawUnitLabels(unit, this.bobIndex);
               unit.tick();
               unit.setVisible(this.flickerCounter % 2 == 0);
               if (unit.isFinished()) {
                  if (this.bobIndex < this.bobOffsets.length - 1) {
                     ++this.bobIndex;
                  }

                  // Waits until the attacking enemy has reached state 6 before settling this ally,
                  // mirroring updateEnemy.
                  if (this.enemies[this.selectedEnemy].state == 6) {
                     unit.bubbleText = null;
                     unit.statusText = null;
                     if (unit.getStat(2) > 0) {
                        unit.setAction(0);
                     } else {
                        // A knocked-out ally lowers allyCount. The last one switches to mode 8 and
                        // returns before advanceTurn.
                        unit.setAction(5);
                        --this.allyCount;
                        if (this.allyCount == 0) {
                           super.mode = 8;
                           return;
                        }
                     }

                     this.advanceTurn();
                  }
               }
               break;
            case 6:
               unit.tick();
               break;
            // State 8 shows this ally's labels in barColors[1], one offset per frame. After all 7
            // offsets the ally is marked as acted and the turn moves on.
            case 8:
               this.barColorIndex = 1;
               unit.tick();
               ++this.bobIndex;
               if (this.bobIndex >= this.bobOffsets.length) {
                  unit.bubbleText = null;
                  unit.statusText = null;
                  unit.setAction(6);
                  this.advanceTurn();
               } else {
                  this.drawUnitLabels(unit, this.bobIndex);
               }
               break;
            case 9:
               // The pending item is used only once the state 9 animation has finished.
               if (unit.tick()) {
                  this.useItem(this.selectedItem);
               }
               break;
            // The escape walk uses the shared move record that beginEscape set. Arrival sets
            // pendingResult to 2, which render turns into leaving the battle.
            case 10:
               unit.tick();
               if (this.stepToward(this.destX, this.destY, unit)) {
                  this.pendingResult = 2;
               }
               break;
            case 11:
               ++this.failCounter;
               if (unit.tick() && this.failCounter > 5) {
                  this.failCounter = 0;
                  unit.setAction(6);
                  this.advanceTurn();
               }

               this.drawText(GameStrings.escapeFailText, (GameView.canvasWidth - 100) / 2, (GameView.canvasHeight - 50) / 2, 100, 50);
               break;
            default:
               break;
         }

      }
   }

   /**
    * Centres a 100×80 frame. The first label is placed so that four lines of font height plus 2
    * are centred vertically. The highlighted label is drawn red and the others white.
    */
   public void drawMenu() {
      byte width = 100;
      byte height = 80;
      int x = (GameView.canvasWidth - width) / 2;
      int y = (GameView.canvasHeight - height) / 2;
      this.panel.drawFrame(super.canvas, x, y, width, height, 0, 0);
      int lineY = (GameView.canvasHeight - (this.font.getHeight() + 2) * 4) / 2;

      for(int index = 0; index < this.menuLabels.length; ++index) {
         int lineX = (GameView.canvasWidth - this.font.stringWidth(this.menuLabels[index])) / 2;
         GameView.graphics.setColor(0xFFFFFF);
         if (index == this.menuIndex) {
            GameView.graphics.setColor(0xFF0000);
         }

         GameView.graphics.drawString(this.menuLabels[index], lineX, lineY, Graphics.TOP | Graphics.LEFT);
         lineY += this.font.getHeight() + 2;
      }

   }

   /**
    * Draws a pointer above the target made of four lines, 1, 3, 5 and 7 px wide, each one higher
    * than the last, so it narrows toward the unit. It then draws an HP label and a bar of stats[2]
    * out of stats[3].
    */
   public void drawUnitStats(Character unit) {
      GameView.graphics.setClip(0, 0, GameView.canvasWidth, GameView.canvasHeight);
      int arrowY = unit.getY() - 1;
      GameView.graphics.setColor(0, 255, 255);

      for(int arrowWidth = 1; arrowWidth < 9; arrowWidth += 2) {
         int arrowX = unit.getX() + unit.getWidth() / 2 - arrowWidth / 2;
         GameView.graphics.drawLine(arrowX, arrowY, arrowX + arrowWidth, arrowY);
         --arrowY;
      }

      // A 65 px label is centred over the unit, with the HP value right-aligned.
      int textX = unit.getX() + unit.getWidth() / 2 - 65 / 2;
      int textY = unit.getY() - 3 - 20;
      textX += 2;
      String hpText = String.valueOf(unit.stats[2]);
      GameView.graphics.setColor(255, 0, 0);
      GameView.graphics.drawString(GameStrings.hpLabel, textX, textY, Graphics.TOP | Graphics.LEFT);
      GameView.graphics.drawString(hpText, textX + 65 - 4, textY, Graphics.TOP | Graphics.RIGHT);
      this.drawBar(super.canvas, textX, textY + this.font.getHeight() + 1, 65 - 6, 2, unit.stats[3], unit.stats[2], 0xF00000, 0x777777);
   }

   /**
    * The frame's x is unit.kind × 120, so the unit's kind picks the panel column. The name, level,
    * HP and MP numbers come from allies[selectedAlly], while the bars use the unit passed in;
    * render passes that same ally.
    */
   public void drawBattleStatus(Character unit) {
      if (unit == null) {
      } else {
         byte panelWidth = 120;
         byte panelHeight = 70;
         int y = GameView.canvasHeight - panelHeight;
         int arrowY = unit.getY() - 1;
         GameView.graphics.setColor(0x00FFFF);

         for(int arrowWidth = 1; arrowWidth < 9; arrowWidth += 2) {
            int arrowX = unit.getX() + unit.getWidth() / 2 - arrowWidth / 2;
            GameView.graphics.drawLine(arrowX, arrowY, arrowX + arrowWidth, arrowY);
            --arrowY;
         }

         y = GameView.canvasHeight - panelHeight;
         this.panel.drawFrame(super.canvas, unit.kind * panelWidth, y - 3, panelWidth, panelHeight, 1, 0x55500748);
         int x = unit.kind * panelWidth + 8;
         y += 8;
         GameView.graphics.setColor(0xFFFF00);
         GameView.graphics.drawString(GameStrings.enemyNames[this.allies[this.selectedAlly].kind], x, y, Graphics.TOP | Graphics.LEFT);
         String text = GameStrings.levelLabel + this.allies[this.selectedAlly].stats[1];
         GameView.graphics.drawString(text, x + panelWidth - 16, y, Graphics.TOP | Graphics.RIGHT);
         x = unit.kind * panelWidth + 8;
         y += this.font.getHeight() + 1;
         text = this.allies[this.selectedAlly].stats[2] + "/" + this.allies[this.selectedAlly].stats[3];
         GameView.graphics.setColor(0xFFFFFF);
         GameView.graphics.drawString(GameStrings.hpLabel, x, y, Graphics.TOP | Graphics.LEFT);
         GameView.graphics.setColor(0xFFFFFF);
         GameView.graphics.drawString(text, x + panelWidth - 16, y, Graphics.TOP | Graphics.RIGHT);
         y += this.font.getHeight() + 1;
         this.drawBar(super.canvas, x, y, panelWidth - 16, 2, unit.stats[3], unit.stats[2], 0xFF0000, 0x777777);
         x = unit.kind * panelWidth + 8;
         y += 4;
         text = this.allies[this.selectedAlly].stats[4] + "/" + this.allies[this.selectedAlly].stats[5];
         GameView.graphics.setColor(0xFFFFFF);
         GameView.graphics.drawString(GameStrings.mpLabel, x, y, Graphics.TOP | Graphics.LEFT);
         GameView.graphics.setColor(0xFFFFFF);
         GameView.graphics.drawString(text, x + panelWidth - 16, y, Graphics.TOP | Graphics.RIGHT);
         y += this.font.getHeight() + 1;
         this.drawBar(super.canvas, x, y, panelWidth - 16, 2, unit.stats[5], unit.stats[4], 0xFF00FF, 0x777777);
      }
   }

   /**
    * The fill width is width × current / maximum in integer division. Example: width 104, current
    * 30 and maximum 120 give 26. maximum must not be 0, because integer division by zero throws.
    * The fill is drawn 1 px above the background strip.
    */
   public void drawBar(GameView canvas, int x, int y, int width, int height, int maximum, int current, int fillColor, int backColor) {
      int scaled = width * current;
      int fillWidth = scaled / maximum;
      GameView.graphics.setColor(backColor);
      GameView.graphics.fillRect(x, y, width, height);
      GameView.graphics.setColor(fillColor);
      GameView.graphics.fillRect(x, y - 1, fillWidth, height);
   }

   /**
    * Draws each label shifted vertically by bobOffsets[offsetIndex] and moves it 3 px to the right
    * on every call, so the text drifts sideways while it bobs. Callers keep offsetIndex inside
    * bobOffsets.
    */
   public void drawUnitLabels(Character unit, int offsetIndex) {
      GameView.graphics.setColor(this.barColors[this.barColorIndex]);
      if (unit.bubbleText != null) {
         GameView.graphics.drawString(unit.bubbleText, unit.bubbleX, unit.bubbleY + this.bobOffsets[offsetIndex], Graphics.TOP | Graphics.LEFT);
         unit.bubbleX += 3;
      }

      if (unit.statusText != null) {
         GameView.graphics.drawString(unit.statusText, unit.statusX, unit.statusY + this.bobOffsets[offsetIndex], Graphics.TOP | Graphics.LEFT);
         unit.statusX += 3;
      }

   }

   /**
    * Holds the sign of each axis for stepToward: [0] for x and [1] for y.
    */
   public int[] stepDir = new int[2];
   /**
    * Only skills 0, 1, 2 and 4 move a projectile, and it is painted only on frames when it has not
    * yet arrived. On arrival the effect image is unloaded and skillMover is dropped, so the next
    * skill must load both again in startSkill.
    */
   public boolean updateSkillAnimation(int skill) {
      boolean arrived = false;
      switch(skill) {
         case 0:
         case 1:
         case 2:
         case 4:
            if (this.stepToward(this.destX, this.destY, this.skillMover)) {
               arrived = true;
            } else {
               this.skillMover.paint(GameView.graphics);
            }
      }

      if (arrived) {
         this.effect.unloadImage();
         this.skillMover = null;
      }

      return arrived;
   }

   /**
    * Wraps text character by character inside an 8 px padded frame, moving to a new line when the
    * next character would cross the right padding. It stops when the text ends or the box runs out
    * of lines. text must be non-empty, because chars[0] is read before any length check.
    */
   public void drawText(String text, int x, int y, int width, int height) {
      char[] chars = text.toCharArray();
      int lineY = y + 8;
      int charIndex = 0;
      this.panel.drawFrame(super.canvas, x, y, width, height, 0, 0);
      GameView.graphics.setColor(0);

      for(; lineY + this.font.getHeight() < y + (height - 8); lineY += this.font.getHeight()) {
         int charX = x + 8;
         while(charX + this.font.charWidth(chars[charIndex]) < x + (width - 8)) {
            GameView.graphics.drawChar(chars[charIndex], charX, lineY, Graphics.TOP | Graphics.LEFT);
            charX += this.font.charWidth(chars[charIndex]);
            ++charIndex;
            if (charIndex == chars.length) {
               return;
            }
         }
      }
   }

   /**
    * Centres the current victory line on the canvas. messageIndex must lie within messages.
    */
   public void drawMessage() {
      String message = (String)this.messages.elementAt(this.messageIndex);
      GameView.graphics.setColor(0xFFFFFF);
      GameView.graphics.drawString(message, (GameView.canvasWidth - this.font.stringWidth(message)) / 2, (GameView.canvasHeight - this.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
   }

   public TileMap tileMap;
public final int textPadding = 8;
   public static final byte MODE_RESULT = 8;
   public int slope;
   // Vertical offsets for the floating damage text.
   public final int[] bobOffsets = new int[]{4, -4, 3, -3, 2, -2, 1};
   public int bobIndex;
   public ListMenu itemMenu = null;
   /**
    * The small system font is used for every measurement and string drawn on this screen.
    */
   public BattleScreen() {
      this.pendingCount = 50;
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   }

   public static final byte MODE_MENU = 0;
   public static final byte MODE_ESCAPE = 9;
   public int stepX;
   public int stepY;
   public int selectedSkill;
   /**
    * enemyYs and enemyXs are indexed by [enemy count − 1][slot], so loadMap supports one to three
    * enemies.
    */
   public int[][] enemyYs = new int[][]{{70}, {70, 40}, {77, 52, 35}};
   public static final int TARGET_SELF = 0;
   public int destX;
   public TiledSprite skillMover;
   public String[][] mapImagePaths = new String[][]{{"/grass.png", "/tree.png"}, {"/incave.png"}, {"/mud.png", "/shouse.png", "/sweapon.png", "/grass.png"}, {"/grass.png", "/tree.png", "/flagging.png", "/house02.png", "/house01.png"}};
   public Font font;
public int[] barColors = new int[]{0xFF0000, 0x0000FF};
   public ImageHolder cursorSprite;
   public int destY;
   public static final byte MODE_SELECT_ENEMY = 1;
   public int barColorIndex;
   public String noItemMessage = "没有物品";
   public int selectedAlly = 0;
   public static final int TARGET_ALL = 2;
   /**
    * Has one slot per Character.spritePaths entry, so any ally or enemy kind can index it
    * directly.
    */
   public ImageHolder[] spriteCache = new ImageHolder[Character.spritePaths.length];
   public int selectedEnemy = 0;
   public int[][] enemyXs = new int[][]{{40}, {10, 50}, {10, 35, 70}};
   public static final byte MODE_ITEM = 3;
   public ImageHolder effect;
   public static final byte MODE_ATTACK = 4;
}
