/**
 * Applies story progress to the game scene through static handlers that read and change its
 * saveStamp counter, NPC state arrays and screen. Event codes of 1000 or more split into a group,
 * code / 1000, and a sub-code, code % 1000; the code handlers dispatch on the group to change
 * maps, start random battles, play dialogues or grant pickups. refreshStages shows or hides NPCs
 * by stamp when a map is set up, handleDialogChoice acts on the old man's dialogue, and
 * handleSelection applies a battle result to the targeted NPC and to progress. Many branches fire
 * at one exact stamp and advance it, so they run once.
 */
public class StageEvents {
    // 事件码分组（code / 1000）
    static final int EVENT_MAP = 1;
    /**
     * Talk and item groups are acted on only by handleItemCode, map and script groups only by
     * handleActionCode, and the battle group by both handleActionCode and handleMapCode.
     */
    static final int EVENT_TALK = 2;
    static final int EVENT_BATTLE = 3;
    static final int EVENT_ITEM = 4;
    static final int EVENT_SCRIPT = 5;

    //================ 关卡脚本与特殊事件 ================
    // 根据地图事件码分发关卡行为。
    public static boolean handleActionCode(GameScene g, int code) {
        // Codes below 1000 fall outside every group and are reported as unhandled.
        if (code < 1000) {
            return false;
        }
        // For example code 1052 gives group 1 with sub-code 52, which the map branch reads as
        // target map 5 at entry point 2.
        final int gid = code / 1000;
        final int sub = code % 1000;
        switch (gid) {
            case EVENT_SCRIPT:
                // The script group acts only at stamp 4, and still reports the code as handled at
                // every other stamp. refreshStages puts a nonzero value in combined[7][10] at that
                // stamp, and clearing it here while advancing the stamp keeps the camera pan from
                // running twice.
                switch (g.saveStamp) {
                    case 4:
                        g.tileMap.combined[7][10] = 0;
                        g.panCamera(288, 64, 16);
                        g.saveStamp++;
                        break;
                }
                return true;
            case EVENT_BATTLE:
                startBattle(g, sub);
                return true;
            case EVENT_MAP:
                // The ones digit of the sub-code is the entry point and the digits above it pick
                // the map, so sub-code 31 means map 3, entry 1.
                final int targetMap = sub / 10;
                final byte entryPoint = (byte) (sub % 10);
                switch (targetMap) {
                    case 0:
                        // Map 0 is refused with a hero remark until stamp 4, the stamp reached by
                        // the berry pickup, and the code still counts as handled.
                        if (g.saveStamp < 4) {
                            g.startDialog(GameStrings.heroRemarks[0], 0, 0, GameScene.DIALOG_TEXT_WIDTH);
                            return true;
                        }
                        break;
                    case 1:
                        // Leaving map 0 for map 1 at stamp 1 moves progress to 2, the stamp at
                        // which arriving on map 2 plays its remark.
                        if (g.saveStamp == 1 && g.mapId == 0) {
                            g.saveStamp++;
                        }
                        break;
                    case 3:
                        // Map 3 stays closed with another remark until stamp 9.
                        if (g.saveStamp < 9) {
                            g.startDialog(GameStrings.heroRemarks[2], 0, 0, GameScene.DIALOG_TEXT_WIDTH);
                            return true;
                        }
                        break;
                }
                // Every map code not refused above ends in a map change and reports true.
                g.changeMap((byte) targetMap, entryPoint);
                return true;
        }
        // Talk and item codes reach this line and report false.
        return false;
    }

    // 根据地图事件码分发关卡行为。
    public static boolean handleMapCode(GameScene g, int code) {
        // Only battle codes are acted on; map and script codes return false here.
        if (code < 1000) {
            return false;
        }
        final int gid = code / 1000;
        final int sub = code % 1000;
        switch (gid) {
            case EVENT_BATTLE:
                startBattle(g, sub);
                return true;
        }
        return false;
    }

    /**
     * Picks a random enemy group for the current map, loads it into the battle screen, creating
     * that screen on first use, and hands control to the loading scene that leads into the battle.
     */
    private static void startBattle(final GameScene g, final int sub) {
        // 随机挑选该地图允许出现的敌人组合
        final int roll = GameView.randomInt(1, 100);
        final byte[] enemyKinds;
        // With roll from 1 to 100, roll below 40 gives 1 enemy (39 / 40 + 1 = 1), 40 to 79 gives 2,
        // and 80 or more gives 3.
        if(roll < 80)
            enemyKinds = new byte[roll/40+1];
        else
            enemyKinds = new byte[3];
        // The per-enemy value passed to loadMap is always 1, kept parallel to enemyKinds.
        final byte[] enemyLevels = new byte[enemyKinds.length];
        // terrain and the enemy list are both indexed by mapId, so the map must have entries in
        // both MapData tables.
        final int terrain = MapData.backdrops[g.mapId];
        for (int i = 0; i < enemyKinds.length; i++) {
            enemyLevels[i] = 1;
            // Each slot is drawn on its own from the map's enemy list, so the same kind can appear
            // more than once in one battle.
            enemyKinds[i] = (byte)MapData.enemyIds[g.mapId][GameView.randomInt(0, MapData.enemyIds[g.mapId].length-1)];
        }
        if (g.canvas.battleScreen == null) {
            g.canvas.battleScreen = new BattleScreen();
        }
        g.tileMap.clearLayers();
        g.canvas.battleScreen.loadMap(GameScene.hero.party,enemyKinds, enemyLevels,terrain);
        // The loadingScene gets the scene and battle first, and only then becomes canvas.screen and gets
        // setCanvas with the canvas.
        g.canvas.loadingScene.enterScene(g, g.canvas.battleScreen);
        g.canvas.screen = g.canvas.loadingScene;
        g.canvas.screen.setCanvas(g.canvas);
        // Runs after the map layers are cleared and the battle is loaded, asking the VM to reclaim
        // what was released.
        System.gc();
    }

    // 根据地图事件码分发对白与拾取物品行为。
    public static boolean handleItemCode(GameScene g, int code) {
        // A code in either group is acted on and still reports false, since both branches break to
        // the final return false.
        if (code < 1000) {
            return false;
        }
        final int gid = code / 1000;
        final int sub = code % 1000;
        switch (gid) {
            case EVENT_TALK:
                // The tens digit picks the dialogue and is also passed on as the third startDialog
                // argument.
                final int speaker = sub / 10;
                switch (speaker) {
                    case GameStrings.speakerLittleFish:
                        g.startDialog(GameStrings.mapIntroLines, 0, speaker, GameScene.DIALOG_TEXT_WIDTH);
                        break;
                    case GameStrings.speakerOldMan:
                        // The old man's response depends on the stamp: at 5 he gives his first
                        // dialogue and moves progress to 6, above 7 his third, and otherwise an
                        // ellipsis line; pendingExit is cleared in every case.
                        if (g.saveStamp == 5) {
                            g.pendingExit = false;
                            g.startDialog(GameStrings.oldManDialogues[0], 0, speaker, GameScene.DIALOG_TEXT_WIDTH);
                            g.saveStamp++;
                        } else if (g.saveStamp > 7) {
                            g.pendingExit = false;
                            g.startDialog(GameStrings.oldManDialogues[2], 0, speaker, GameScene.DIALOG_TEXT_WIDTH);

                        }else{
                            g.pendingExit = false;
                            g.startDialog(GameStrings.ellipsisLines[0], 0, speaker, GameScene.DIALOG_TEXT_WIDTH);
                        }
                        break;
                    case GameStrings.speakerKing:
                        g.startDialog(GameStrings.ellipsisLines[0], 0, speaker, GameScene.DIALOG_TEXT_WIDTH);
                        break;
                    case GameStrings.speakerZombie:
                        // The zombie repeats the opening dialogue only while the stamp is still 0.
                        if (g.saveStamp == 0) {
                            g.startDialog(GameStrings.openingDialogue[0], 0, speaker, GameScene.DIALOG_TEXT_WIDTH);
                        } else
                            g.startDialog(GameStrings.ellipsisLines[0], 0, speaker, GameScene.DIALOG_TEXT_WIDTH);
                }
                break;
            case EVENT_ITEM:
                // The tens digit picks the pickup; pickups 0, 1 and 2 each show their own popup
                // centred on the hero and 4 pixels above posY, and only pickup 1 adds an inventory
                // item, id 0.
                final int pickup = sub / 10;
                switch (pickup) {
                    case 2:
                        g.showPopup("获得浆果", GameScene.hero.posX + GameScene.hero.getWidth() / 2, GameScene.hero.posY - 4);
                        // Picking up the berry on map 2 at stamp 3 reaches stamp 4, which unlocks
                        // map 0 and arms the script at combined[7][10].
                        if (g.mapId == 2 && g.saveStamp == 3) {
                            g.saveStamp++;
                        }
                        break;
                    case 1:
                        g.showPopup("获得金创药", GameScene.hero.posX + GameScene.hero.getWidth() / 2, GameScene.hero.posY - 4);
                        ItemStack.addItem(Character.inventory, 0);
                        // Sets NPC slot 4 to state 1 and applies to its walker what refreshStages
                        // does for state 1; refreshStages never writes slots 3 or 4, so the change
                        // holds when map 0 is set up again.
                        if (g.mapId == 0) {
                            g.map0States[4] = 1;
                            ((Walker) g.npcList.elementAt(4)).stepCount = 1;
                            ((Walker) g.npcList.elementAt(4)).linkId = -1;
                        }
                        break;
                    case 0:
                        g.showPopup("获得桃木剑", GameScene.hero.posX + GameScene.hero.getWidth() / 2, GameScene.hero.posY - 4);
                        // Same as the pickup above, for NPC slot 3.
                        if (g.mapId == 0) {
                            g.map0States[3] = 1;
                            ((Walker) g.npcList.elementAt(3)).stepCount = 1;
                            ((Walker) g.npcList.elementAt(3)).linkId = -1;
                        }
                        break;
                }
                break;
            default:
                return false;
        }
        // The talk and item branches also end here, so every code returns false.
        return false;
    }

    //================ 地图初始化 ================
    public static void refreshStages(final GameScene g) {
        switch (g.mapId) {
            case 0:
                // Up to stamp 4, NPC 0 and slots 5 onward start hidden; at exactly stamp 4, NPC 0
                // gets state 0 and NPCs 1 and 2 get state 1. From stamp 9, NPCs 0 to 2 are hidden
                // and slots 5 onward get state 0. Stamps 5 to 8 leave map0States as they were.
                if (g.saveStamp <= 4) {
                    g.map0States[0] = -1;
                    if (g.saveStamp == 4) {
                        g.map0States[0] = 0;
                        g.map0States[1] = 1;
                        g.map0States[2] = 1;
                        g.tileMap.combined[7][10] = 5000000;
                    }
                    for (int i = 5; i < g.map0States.length; i++) {
                        g.map0States[i] = -1;
                    }
                } else if (g.saveStamp >= 9) {
                    g.map0States[0] = -1;
                    g.map0States[1] = -1;
                    g.map0States[2] = -1;
                    for (int i = 5; i < g.map0States.length; i++) {
                        g.map0States[i] = 0;
                    }
                }
                // State 1 clears linkId and falls through to set stepCount 1, state 0 sets
                // stepCount 0, and any other value such as -1 hides the NPC. map0States must be at
                // least as long as npcList.
                for (int i = 0; i < g.npcList.size(); i++) {
                    switch (g.map0States[i]) {
                        case 1:
                            ((Walker) g.npcList.elementAt(i)).linkId = -1;
                            // 继续执行 case 0
                        case 0:
                            ((Walker) g.npcList.elementAt(i)).stepCount = g.map0States[i];
                            break;
                        default:
                            ((Walker) g.npcList.elementAt(i)).active = false;
                            break;
                    }
                }
                // The opening dialogue plays once, since entering map 0 at stamp 0 moves progress
                // to 1.
                if (g.saveStamp == 0) {
                    g.startDialog(GameStrings.openingDialogue[0],
                            0, 0, GameScene.DIALOG_TEXT_WIDTH);
                    g.saveStamp++;
                }
                break;
            case 1:
                // Before stamp 9 every NPC on map 1 is marked -1 and hidden.
                if (g.saveStamp < 9) {
                    for (int i = 0; i < g.npcList.size(); i++) {
                        g.map1States[i] = -1;
                        ((Walker) g.npcList.elementAt(i)).active = false;
                    }
                }
                break;
            case 2:
                // Arriving on map 2 at stamp 2 plays a remark and moves progress to 3, the stamp
                // at which the berry pickup counts.
                if (g.saveStamp == 2) {
                    g.startDialog(GameStrings.heroRemarks[1],
                            0, 0, GameScene.DIALOG_TEXT_WIDTH);
                    g.saveStamp++;
                }
                break;
        }
    }

    //================ 对白触发 ================
    // 对话选项回调：按剧情进度启动战斗、发放奖励或切换模式。
    public static boolean handleDialogChoice(GameScene g, int speaker) {
        // Only the old man's dialogue is acted on, and any other speaker returns false.
        switch (speaker) {
            case GameStrings.speakerOldMan:
                // This is a one-enemy story battle against enemy 6, fought on terrain 1 on map 0
                // and terrain 0 elsewhere. targetIndex 0 routes the result into the target-0
                // branches of handleSelection, and g.canvas.battleScreen must already exist.
                if (g.saveStamp == 6) {
                    g.targetIndex = 0;
                    g.canvas.battleScreen.loadMap(GameScene.hero.party, new byte[]{6}, new byte[]{1}, g.mapId == 0 ? 1 : 0);
                    g.canvas.loadingScene.enterScene(g, g.canvas.battleScreen);
                    g.canvas.screen = g.canvas.loadingScene;
                    g.canvas.screen.setCanvas(g.canvas);
                    return true;
                } else if(g.saveStamp == 7){
                    // At stamp 7 the lead party member learns skills 0 and 1, item 3 is added to
                    // the inventory, and progress moves to 8, which advanceStage later turns into
                    // 9.
                    GameScene.hero.party[0].learnSkill(0);
                    GameScene.hero.party[0].learnSkill(1);
                    ItemStack.addItem(Character.inventory, 3);
                    g.showPopup("学会新刀法、获得大补丸", GameScene.hero.posX + GameScene.hero.getWidth() / 2, GameScene.hero.posY - 4);
                    g.saveStamp++;
                    return true;
                } else if (g.saveStamp == 9) {
                    // pendingExit is set by handleSelection after a battle, so while it is set the
                    // choice only clears it and falls through to return false; a later choice with
                    // the flag clear starts the rematch.
                    if(!g.pendingExit){
                        g.targetIndex = 0;
                        g.canvas.battleScreen.loadMap(GameScene.hero.party, new byte[]{6}, new byte[]{1}, g.mapId == 0 ? 1 : 0);
                        g.canvas.loadingScene.enterScene(g, g.canvas.battleScreen);
                        g.canvas.screen = g.canvas.loadingScene;
                        g.canvas.screen.setCanvas(g.canvas);
                        return true;
                    }else{
                        g.pendingExit = false;
                    }
                } else if (g.saveStamp == 10) {
                    // Stamp 10 is set by handleSelection after result 0 in the target-0 battle on
                    // map 5.
                    g.prepareEnding();
                    return true;
                }
                break;
        }
        return false;
    }

    public static void advanceStage(GameScene g) {
        // Resets layerCount and sets mode 0, except at stamp 8, where it sets mode 6 and moves
        // progress to 9.
        g.layerCount = 0;
        if (g.saveStamp == 8) {
            g.mode = 6;
            g.saveStamp++;
        } else {
            g.mode = 0;
        }
    }

    //================ 对白触发 ================
    // 对白确认后的处理：按地图与选中目标更新进度与 NPC 状态。
    public static void handleSelection(final GameScene g) {
        // Called with a battle's battleResult and targetIndex: result 0 hides the targeted NPC on
        // most maps, and result 1 reaches showGameOver at the end, except in the target-0 branches
        // of maps 5 and 0, which return first.
        switch (g.mapId) {
            case 5:
                if (g.targetIndex == 0) {
                    // In the target-0 battle on map 5, result 0 sets stamp 10 for
                    // handleDialogChoice to end the game; any other result keeps the stamp, shows
                    // a different line and copies the lead member's action 3 into action 2.
                    if (g.battleResult == 0) {
                        g.pendingExit = true;
                        g.startDialog(GameStrings.oldManDialogues[4], 0, GameStrings.speakerOldMan, GameScene.DIALOG_TEXT_WIDTH);
                        g.saveStamp = 10;
                    } else {
                        g.pendingExit = true;
                        g.startDialog(GameStrings.oldManDialogues[3], 0, GameStrings.speakerOldMan, GameScene.DIALOG_TEXT_WIDTH);
                        GameScene.hero.party[0].setAction(2,GameScene.hero.party[0].getAction(3));

                    }
                    return;
                } else {
                    // Other targets on map 5 are hidden on result 0 without recording a state, so
                    // refreshStages does not keep them hidden.
                    if (g.battleResult == 0) {
                        ((Walker) g.npcList.elementAt(g.targetIndex)).active = false;
                    }
                }
                break;
            case 1:
                if (g.battleResult == 0) {
                    // Marking -1 in map1States or map0States keeps the beaten NPC hidden when the map is
                    // refreshed.
                    g.map1States[g.targetIndex] = -1;
                    ((Walker) g.npcList.elementAt(g.targetIndex)).active = false;
                }
                break;
            case 0:
                // Target 0 on map 0 always sets stamp 7 and returns early, whatever battleResult
                // holds.
                if (g.targetIndex == 0) {
                    g.pendingExit = true;
                    g.startDialog(GameStrings.oldManDialogues[1], 0, GameStrings.speakerOldMan, GameScene.DIALOG_TEXT_WIDTH);
                    GameScene.hero.party[0].setAction(2,GameScene.hero.party[0].getAction(3));
                    // Moving to stamp 7 lets the next old man choice grant the skills and item.
                    g.saveStamp = 7;
                    return;
                } else {
                    if (g.battleResult == 0) {
                        g.map0States[g.targetIndex] = -1;
                        ((Walker) g.npcList.elementAt(g.targetIndex)).active = false;
                    }
                }
                break;
            default:
                // On any other map a beaten target is only hidden, with no state recorded.
                if (g.battleResult == 0) {
                    ((Walker) g.npcList.elementAt(g.targetIndex)).active = false;
                }
                break;
        }
        if (g.battleResult == 1) {
            g.showGameOver();
        }
    }

    /**
     * Takes a grid position (gx, gy) and changes nothing.
     */
    public static void onStep(GameScene g, int gx, int gy) {
    }

    /**
     * onEnter and onExit are instance methods with empty bodies; every other method here is
     * static.
     */
    public void onEnter() {

    }

    public void onExit() {
    }
}
