/*
 * Runs the in-game screen: it loads a map's tiles, hero and walkers in setCanvas, then handles one
 * frame per render call by dispatching on the inherited mode value to an update method and, when
 * that returns true, a draw method. Mode and layerCount are the shared state machine: every
 * transition sets layerCount to 0 and a new mode, and layerCount then counts frames inside that
 * mode. Which map and which setup branch setCanvas takes comes from mapId, phase and spawnIndex,
 * which changeMap, requestMapChange, startAction, loadGame and resetGame set beforehand. Progress
 * lives in one RecordStore record written by saveGame and read back by loadGame in the same field
 * order. StageEvents takes over on interactions, popup ends and dialog ends.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Fields used here but not declared here, such as mode, layerCount, pendingKey, layers,
 * pendingCount, canvas and the screen size values, come from ScreenBase.
 */
public class GameScene extends ScreenBase {
	/**
	 * render switches on literal mode numbers 0 to 12 rather than on these names.
	 */
	static final byte STATE_ROAM = 0;
	static final byte STATE_BATTLE = 1;
	static final byte STATE_MENU = 2;
	static final byte STATE_DIALOG = 3;
	static final byte STATE_ITEM = 4;
	static final byte STATE_EQUIP = 5;
	static final byte STATE_SKILL = 6;
	static final byte STATE_SAVE = 7;
	static final byte STATE_SHOP = 8;
	static final byte STATE_TALK = 9;
	static final byte STATE_TRADE = 10;
	static final byte STATE_EVENT = 11;
	static final byte STATE_END = 12;

	static final byte OPTION_RETURN = 0;
	static final byte OPTION_USE = 1;
	static final byte OPTION_VERIFY = 2;
	static final byte OPTION_SAVE = 3;

	static final byte FACE_DOWN = 0;
	static final byte FACE_LEFT = 1;
	static final byte FACE_RIGHT = 2;
	static final byte FACE_UP = 3;

	static final int MODE_NORMAL = 0;
	static final int MODE_ALT = 1;

	/**
	 * The index of each entry is the menuCursor value updateMainMenu acts on: 0 resumes roaming, 1
	 * opens mode 10, 2 opens mode 11, 3 saves and 4 returns to the main menu.
	 */
	static final String[] MENU_OPTIONS = new String[]{
		"返回游戏", "使用物品", "验证物品", "保存进度", "回主界面"
	};
	static final String[] USE_OPTIONS = new String[]{
		"使用物品", "验证物品"
	};
	static final String[] VERIFY_OPTIONS = new String[]{
		"验证", "丢弃"
	};
	/**
	 * Also sizes the verify prompt, because promptWidth is derived from its width.
	 */
	static final String NOT_VERIFIED_MSG = "得到一个未验证物品！";
	static final String[] VERIFY_TIMING_OPTIONS = new String[]{
		"现在验证", "以后验证"
	};

	/**
	 * Wraps around at both ends of MENU_OPTIONS.
	 */
	byte menuCursor = 0;

	static final int MAX_SAVE_SLOTS = 2;

	/**
	 * Each entry has the form tag|text. The array persists between startDialog calls because it is
	 * only replaced when a conversation starts at index 0.
	 */
	String[] dialogEntries = null;
	int dialogIndex = 0;
	/**
	 * -1 when the current line belongs to the hero; otherwise an index into
	 * GameStrings.speakerNames.
	 */
	int speakerIndex = 0;
	/**
	 * Speaker of the whole conversation, handed to StageEvents.handleDialogChoice after the last
	 * entry.
	 */
	int speakerId = 0;
	StringBuffer dialogText = new StringBuffer();
	Vector dialogLines = new Vector();
	boolean dialogTyping = false;
	/**
	 * lineIndex is the wrapped line being typed, and charIndex is how many of its characters are
	 * visible.
	 */
	int lineIndex = 0;
	int charIndex = 0;
	boolean pendingExit = false;

	/**
	 * Camera pan state: stepCount is the frame count, startX and startY hold the camera position
	 * at the pan target, and stepX and stepY are the per-frame deltas.
	 */
	int stepCount = 0;
	int startX = 0;
	int startY = 0;
	int stepX = 0;
	int stepY = 0;

	ImageHolder backImage = null;
	ImageHolder frameImage = null;
	ImageHolder playerImage = null;
	ImageHolder iconImage = null;
	ImageHolder exclaimImage = null;
	ImageHolder cornerImage = null;
	ImageHolder edgeImage = null;
	ImageHolder fillImage = null;
	ImageHolder[] monsterImages = null;

	/**
	 * Static, so it outlives the scene object; setCanvas phase 0 and loadGame each replace it with
	 * a new Hero.
	 */
	static Hero hero = null;
	Vector npcList = null;
	Walker pendingNpc = null;

	byte mapId = 0;
	/**
	 * Chooses the setCanvas branch: 0 new game, 1 place at a spawn point, 2
	 * StageEvents.handleSelection, 3 restore from the save record.
	 */
	byte phase = 0;
	/**
	 * Row index into tileMap.collisionMap for the spawn point; out-of-range values fall back to 0.
	 */
	byte spawnIndex = 0;

	/**
	 * Filled by buildMaps with every source cell raised by 1.
	 */
	int[][] passMap = null;
	int[][] eventMap = null;

	/**
	 * Direction handed to hero.onDirection: 0 up, 1 right, 2 down, 3 left, -1 none. actionFlag is
	 * 1 when a confirm key was pressed that frame.
	 */
	byte actionCode = 0;
	byte actionFlag = 0;
	int spawnTimer = 0;

	TileMap tileMap = new TileMap();
	Vector drawQueue = null;
	int saveStamp = 0;

	/**
	 * Per-walker state for maps 0 to 2 only. The rows are the same arrays as map0States to
	 * map2States, and all three are written to the save.
	 */
	int[][] npcStates = new int[3][];
	int[] map0States = null;
	int[] map1States = null;
	int[] map2States = null;

	/**
	 * keyMask is the held-key bitmask from getKeyState; keyCode is the single key press consumed
	 * once per frame.
	 */
	int keyMask = 0;
	int keyCode = 0;

	/**
	 * A mode to switch to after the current frame's handler; -1 means none.
	 */
	byte pendingState = -1;
	byte battleResult = 0;
	/**
	 * Index into npcList of the walker last picked by interactFirst, interactNpc or the distance
	 * scan in updateRoam.
	 */
	int targetIndex = 0;

	StringBuffer popupText = new StringBuffer();
	static final Font popupFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	int popupX = 0;
	int popupY = 0;
	int popupWidth = 0;
	int popupHeight = 0;
	/**
	 * Frame number the popup has reached; once above 1, drawing stops and a held key can end the
	 * popup.
	 */
	int popupHold = 0;

	static final int MAX_FLOATING_TEXT = 12;
	/**
	 * Slot pool for floating text: floatState -1 marks a free slot, and 0 to 11 count the frames a
	 * text has been rising.
	 */
	int[] floatState = new int[MAX_FLOATING_TEXT];
	int[] floatSpeed = new int[MAX_FLOATING_TEXT];
	int[] floatX = new int[MAX_FLOATING_TEXT];
	int[] floatY = new int[MAX_FLOATING_TEXT];
	StringBuffer[] floatText = new StringBuffer[MAX_FLOATING_TEXT];

	Vector endingLines = new Vector();
	int endingScroll = 0;
	Vector creditLines = new Vector();
	int creditScroll = 0;

	byte mapState = 0;
	int itemScroll = 0;
	byte itemCursor = 0;
	byte subCursor = 0;
	byte verifyCursor = 0;

	static final String SAVE_RECORD_NAME = "LEGEND_KEEP_01";

	static final byte LAYER_MAP = 0;
	static final byte LAYER_UI = 1;
	static final byte LAYER_FX = 2;

	static final Font hintFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static final int hintFontHeight = hintFont.getHeight();
	/**
	 * The prompt is 16 px of padding on each side of the message, and tall enough for the message
	 * plus one line per timing option, plus 24.
	 */
	static final int promptTextWidth = hintFont.stringWidth(NOT_VERIFIED_MSG);
	static final int promptLineHeight = hintFontHeight + 4;
	static final int promptCenterX = halfWidth;
	static final int promptTop = screenHeight / 3;
	static final int PROMPT_MARGIN = 5;
	static final int PROMPT_PAD = 16;
	static final int PROMPT_GAP = 8;
	static final int promptWidth = promptTextWidth + 32;
	static final int promptHeight = promptLineHeight * (1 + VERIFY_TIMING_OPTIONS.length) + 24;

	static final Font listFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static final int listFontHeight = listFont.getHeight();
	/**
	 * Sized for the longest list label, the unverified-item label followed by two digits.
	 */
	static final int listTextWidth = listFont.stringWidth("未验证物品00");
	static final int listLineHeight = listFontHeight + 4;
	static final int listCenterX = halfWidth;
	static final int listTop = screenHeight / 3;
	static final int LIST_MARGIN = 5;
	static final int LIST_PAD = 16;
	static final int LIST_GAP = 8;
	static final int listWidth = listTextWidth + 32;
	/**
	 * Fits the five visible rows that drawItemSelect shows, plus 16 px of padding.
	 */
	static final int listHeight = listLineHeight * 5 + 16;
	static final int verifyBoxWidth = listFont.stringWidth(VERIFY_OPTIONS[0]) + 32;
	static final int verifyBoxHeight = listLineHeight * VERIFY_OPTIONS.length + 16;
	/**
	 * The verify sub box starts 16 px to the left of the list's right edge, so it overlaps the
	 * list.
	 */
	static final int verifyBoxX = listCenterX + listWidth / 2 - 16;

	ListMenu potionMenu = null;

	static final String LEVEL_LABEL = "级别：";
	static final String HP_LABEL = "生命：";
	static final String MP_LABEL = "魔法：";

	static final Font statFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static final int statFontHeight = statFont.getHeight();
	static final int statLineHeight = statFontHeight + 3;
	static final int statCenterX = halfWidth;
	static final int STAT_HALF_WIDTH = 70;
	static final int STAT_WIDTH = 140;
	static final int statHeight = statLineHeight * 3 + 8;
	static final int STAT_PAD = 8;
	static final int STAT_MARGIN = 5;
	static final int BAG_WIDTH = 120;
	static final int BAG_HEIGHT = 100;
	static final int bagCenterX = halfWidth;
	static final int BAG_TOP = 76;
	static final int DESC_WIDTH = 140;
	static final int DESC_HEIGHT = 40;
	static final int descCenterX = halfWidth;
	static final int DESC_BOTTOM = 180;

	static final Font dialogFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	static final int DIALOG_TEXT_WIDTH = 140;
	static final int dialogLineHeight = dialogFont.getHeight() + 4;
	static final int DIALOG_WIDTH = 160;
	/**
	 * Room for one two-line page of dialog plus 20 px of padding; the box sits 5 px above the
	 * bottom of the screen.
	 */
	static final int dialogHeight = dialogLineHeight * 2 + 20;
	static final int dialogX = halfWidth - DIALOG_WIDTH / 2;
	static final int dialogY = screenHeight - 5 - dialogHeight;
	static final int dialogTextX = dialogX + 10;
	static final int dialogTextY = dialogY + 10;

	static Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	static byte menuFontHeight = (byte) menuFont.getHeight();
	static byte menuLineHeight = (byte) (menuFontHeight + 4);
	static short menuCenterX = (short) halfWidth;
	static short menuCenterY = (short) halfHeight;
	static short menuWidth = (short) (menuFont.stringWidth(MENU_OPTIONS[0]) + 32);
	static short menuHeight = (short) (menuLineHeight * MENU_OPTIONS.length + 24);
	/**
	 * y of the first entry, so that the options are centred vertically; with a 20 px line and 5
	 * options it is 50 px above menuCenterY.
	 */
	static short menuTop = (short) (menuCenterY - menuLineHeight * MENU_OPTIONS.length / 2);
	static int COLOR_HIGHLIGHT = 0xFFFFFF;
	static int COLOR_NORMAL = 0x000000;

	int sampleY = 0;
	String sampleText = "样例文字";
	int camX;
	int camY;

	static final Font endingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	static final int ENDING_COLOR = 0xFFFFFF;
	static final int endingWidth = screenWidth - 60;
	static final int endingHeight = screenHeight - 80;
	static final int endingX = halfWidth - endingWidth / 2;
	static final int endingTop = halfHeight - endingHeight / 2;
	static final int ENDING_SPEED = 2;
	/**
	 * Rounds the font height plus 4 down to an even number and adds 2; a 15 px font gives 19/2*2+2
	 * = 20.
	 */
	static final int endingLineHeight = (endingFont.getHeight() + 4) / 2 * 2 + 2;

	/**
	 * The image paths are queued in the order player, exclaim, corner, edge, dialog back, then
	 * walker sprites, and setCanvas takes sprites with nextSprite in that same order, so the two
	 * lists have to stay in step.
	 */
	public GameScene() {
		pendingCount = 50;
		layers = new Vector();

		layers.addElement("/player.png");
		layers.addElement("/exclaim.png");
		layers.addElement("/sdcorner.png");
		layers.addElement("/sdedge.png");
		layers.addElement("/wardialogback.png");
		for (int i = 0; i < Walker.SPRITE_PATHS.length; i++) {
			layers.addElement(Walker.SPRITE_PATHS[i]);
		}
		monsterImages = new ImageHolder[Walker.SPRITE_PATHS.length];

		drawQueue = new Vector();
		map0States = new int[MapData.map0Npcs.length];
		map1States = new int[MapData.map1Npcs.length];
		map2States = new int[MapData.map2Npcs.length];
		// The rows alias the per-map arrays, so writing through either name changes the same
		// state.
		npcStates[0] = map0States;
		npcStates[1] = map1States;
		npcStates[2] = map2States;
		// Every floating-text slot starts free with its own reusable buffer.
		for (int i = 0; i < MAX_FLOATING_TEXT; i++) {
			floatState[i] = -1;
			floatText[i] = new StringBuffer();
		}
	}

	/**
	 * Builds the tile layers, collision data and view bounds for mapId from MapData, then acts on
	 * phase, and finally discards pending input and starts the frame timer at 50 ms.
	 */
	public void setCanvas(GameView gameView) {
		canvas = gameView;

		playerImage = canvas.nextSprite();
		exclaimImage = canvas.nextSprite();
		cornerImage = canvas.nextSprite();
		edgeImage = canvas.nextSprite();
		fillImage = canvas.nextSprite();
		for (int i = 0; i < Walker.SPRITE_PATHS.length; i++) {
			monsterImages[i] = canvas.nextSprite();
		}

		// All MapData positions are in 32 px tiles and are multiplied by 32 to get world pixels.
		tileMap.setTileSize((byte)32, (byte)32);
		tileMap.setMapSize(screenWidth, screenHeight);

		byte[] surfaceIds = null;
		int[][] tileData = null;
		int[][] overlayData = null;
		int[][] passData = null;
		int[] mapBounds = null;
		int[][] npcData = null;

		switch (mapId) {
			case 0:
				surfaceIds = MapData.map0Surfaces;
				tileData = MapData.map0Tiles;
				overlayData = MapData.map0Overlay;
				passData = MapData.map0Pass;
				mapBounds = MapData.map0Bounds;
				npcData = MapData.map0Npcs;
				break;
			case 1:
				surfaceIds = MapData.map1Surfaces;
				tileData = MapData.map1Tiles;
				overlayData = MapData.map1Overlay;
				passData = MapData.map1Pass;
				mapBounds = MapData.map1Bounds;
				npcData = MapData.map1Npcs;
				break;
			case 2:
				surfaceIds = MapData.map2Surfaces;
				tileData = MapData.map2Tiles;
				overlayData = MapData.map2Overlay;
				passData = MapData.map2Pass;
				mapBounds = MapData.map2Bounds;
				npcData = MapData.map2Npcs;
				break;
			case 3:
				surfaceIds = MapData.map3Surfaces;
				tileData = MapData.map3Tiles;
				overlayData = MapData.map3Overlay;
				passData = MapData.map3Pass;
				mapBounds = MapData.map3Bounds;
				npcData = MapData.map3Npcs;
				break;
			case 4:
				surfaceIds = MapData.map4Surfaces;
				tileData = MapData.map4Tiles;
				overlayData = MapData.map4Overlay;
				passData = MapData.map4Pass;
				mapBounds = MapData.map4Bounds;
				npcData = MapData.map4Npcs;
				break;
			case 5:
				surfaceIds = MapData.map5Surfaces;
				tileData = MapData.map5Tiles;
				overlayData = MapData.map5Overlay;
				passData = MapData.map5Pass;
				mapBounds = MapData.map5Bounds;
				npcData = MapData.map5Npcs;
				break;
			case 6:
				surfaceIds = MapData.map6Surfaces;
				tileData = MapData.map6Tiles;
				overlayData = MapData.map6Overlay;
				passData = MapData.map6Pass;
				mapBounds = MapData.map6Bounds;
				npcData = MapData.map6Npcs;
				break;
			case 7:
				surfaceIds = MapData.map7Surfaces;
				tileData = MapData.map7Tiles;
				overlayData = MapData.map7Overlay;
				passData = MapData.map7Pass;
				mapBounds = MapData.map7Bounds;
				npcData = MapData.map7Npcs;
				break;
			case 8:
				surfaceIds = MapData.map8Surfaces;
				tileData = MapData.map8Tiles;
				overlayData = MapData.map8Overlay;
				passData = MapData.map8Pass;
				mapBounds = MapData.map8Bounds;
				npcData = MapData.map8Npcs;
				break;
			default:
				break;
		}

		int surfaceCount = surfaceIds.length;
		ImageHolder[] surfaceImages = new ImageHolder[surfaceCount];

		// surfaceInfo[idx][0] is the image path of each surface. A layer that throws while being
		// added is logged and skipped, and the remaining surfaces are still added.
		for (int i = 0; i < surfaceCount; i++) {
			byte idx = surfaceIds[i];
			surfaceImages[i] = new ImageHolder(MapData.surfaceInfo[idx][0]);
			System.out.println(
				"surface "
				+ i
				+
				"  "
				+ surfaceImages[i].imagePath);
			try {
				tileMap.addLayer(
					surfaceImages[i],
					MapData.surfaceTiles[idx],
					MapData.surfaceInfo[idx][1]);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		tileMap.loadTileIds(tileData, overlayData);

		tileMap.setCollisionMap(passData);

		// mapBounds[2] and mapBounds[0] are passed directly, while mapBounds[3] and mapBounds[1]
		// are counted back from the last column and the last row; with 20 columns and mapBounds[3]
		// = 2, the second argument is 17.
		tileMap.setViewRect(
			mapBounds[2],
			tileData[0].length - 1 - mapBounds[3],
			mapBounds[0],
			tileData.length - 1 - mapBounds[1]);

		switch (phase) {
			case 0:
				hero = new Hero(playerImage, this);
				hero.direction = FACE_RIGHT;
				// A new game zeroes the state of every walker on maps 0 to 2.
				for (int i = npcStates.length - 1; i >= 0; i--) {
					for (int j = npcStates[i].length - 1; j >= 0; j--) {
						npcStates[i][j] = 0;
					}
				}
				// fall through: a new game also places the hero at a spawn point
			case 1:
				if (spawnIndex >= tileMap.collisionMap.length
					|| spawnIndex < 0) {spawnIndex = 0;}
				// Spawn rows hold tile x and tile y, which are scaled to pixels here.
				hero.setWorldPosition(tileMap.collisionMap[spawnIndex][0] * 32,
					tileMap.collisionMap[spawnIndex][1] * 32);

				// The camera follows the point 12 px right of and 16 px below the hero's position;
				// every recentering call uses that offset.
				centerCamera(hero.posX + 12, hero.posY + 16);

				buildNpcs(npcData);

				// Clears any carried-over movement and direction so the hero starts standing
				// still.
				hero.stepCount = 0;
				hero.moving = 0;
				actionCode = -1;
				StageEvents.refreshStages(this);
				break;
			case 2:
				StageEvents.handleSelection(this);
				break;
			case 3:
				loadGame();
				buildNpcs(npcData);
				StageEvents.refreshStages(this);
				break;
			default:
				break;
		}

		// Reads and drops key state, so keys held during loading do not act on the first frame.
		canvas.getKeyState();
		pendingKey = 0;
		canvas.startTimer(50);
	}

	public void update() {
		canvas.resetSprites();
	}

	/**
	 * Rebuilds npcList from rows of tile x, tile y and code. code % 100 selects the row of the
	 * Walker type tables (a code of 1203 uses row 3), and the full code goes to init.
	 */
	private void buildNpcs(int[][] npcData) {
		if (npcList == null) {
			npcList = new Vector();
		}
		npcList.removeAllElements();
		for (int i = 0; i < npcData.length; i++) {
			int rowIndex = npcData[i][2] % 100;
			byte levelIndex = Walker.LEVEL_BY_TYPE[rowIndex];
			byte frameW = Walker.FRAME_SIZES[levelIndex][0];
			byte frameH = Walker.FRAME_SIZES[levelIndex][1];
			byte spriteIndex = Walker.SPRITE_INDEX_BY_TYPE[rowIndex];
			Walker npc = new Walker(monsterImages[spriteIndex], this, frameW, frameH);
			npc.init(npcData[i][0] * 32, npcData[i][1] * 32, npcData[i][2]);
			npcList.addElement(npc);
		}
	}

	/**
	 * Wraps all ending texts into endingLines and starts scrolling in mode 8.
	 */
	public void prepareEnding() {
		endingLines.removeAllElements();
		wrapLines(GameStrings.endingTexts, endingLines, endingFont, endingWidth);
		endingScroll = 0;
		layerCount = 0;
		mode = 8;
	}

	/**
	 * Writes a byte for mapId, ints for stamp, x and y, and a byte for direction; then, for each
	 * of the three NPC state arrays, a byte count followed by ints; slotCount as a byte followed
	 * by the slots; party size; then, per member, its kind, its stats with no count, and its
	 * effect count and kinds; and finally the inventory as id and count pairs. Any exception
	 * returns without reporting.
	 */
	private void saveGame() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bytes);
		try {
			os.writeByte(mapId);
			os.writeInt(saveStamp);
			os.writeInt(hero.posX);
			os.writeInt(hero.posY);
			os.writeByte(hero.direction);

			os.writeByte(npcStates[0].length);
			for (int i = 0; i < npcStates[0].length; i++) {
				os.writeInt(npcStates[0][i]);
			}
			os.writeByte(npcStates[1].length);
			for (int i = 0; i < npcStates[1].length; i++) {
				os.writeInt(npcStates[1][i]);
			}
			os.writeByte(npcStates[2].length);
			for (int i = 0; i < npcStates[2].length; i++) {
				os.writeInt(npcStates[2][i]);
			}

			os.writeByte(hero.slotCount);
			for (int i = 0; i < hero.slotCount; i++) {
				os.writeInt(hero.slots[i]);
			}

			int partySize = hero.party.length;
			os.writeInt(partySize);

			for (int i = 0; i < partySize; i++) {
				os.writeByte(hero.party[i].kind);
				// The stat count is not written, so loadGame relies on Character.create giving an
				// array of the same length.
				for (int j = 0; j < hero.party[i].stats.length; j++) {
					os.writeInt(hero.party[i].stats[j]);
				}
				int effectCount = hero.party[i].effects.size();
				os.writeInt(effectCount);

				for (int j = 0; j < effectCount; j++) {
					os.writeByte(((EffectSlot) hero.party[i].effects.
						elementAt(j)).kind);
				}
			}

			int stackCount = Character.inventory.size();
			os.writeInt(stackCount);
			for (int i = 0; i < stackCount; i++) {
				os.writeByte(((ItemStack) Character.inventory.elementAt(i)).id);
				os.writeInt(((ItemStack) Character.inventory.elementAt(i)).count);
			}

		}
		catch (IOException ex) {
			return;
		}

		byte[] saveData = bytes.toByteArray();
		bytes = null;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(SAVE_RECORD_NAME, true);
			// Overwrites record 1 of the store, the same record loadGame reads.
			store.setRecord(1, saveData, 0, saveData.length);
			store.closeRecordStore();
		}
		catch (RecordStoreException ex1) {
			try {store.closeRecordStore();} catch (Exception ex2) {}
			return;
		}
		store = null;
		saveData = null;
		os = null;
	}

	/**
	 * Sets only mapId and phase 3, so the next setCanvas takes the restore branch; mode and
	 * layerCount are left as they are.
	 */
	public void requestMapChange(byte mapId) {
		this.mapId = mapId;
		phase = 3;
	}

	/**
	 * Returns false if the store cannot be opened, holds no records, or the data ends early. A
	 * fresh Hero is created before anything is read, so it replaces the old one even on failure.
	 * It reads fields in exactly the order saveGame writes them.
	 */
	private boolean loadGame() {
		hero = new Hero(playerImage, this);
		byte[] recordData = null;
		try {
			RecordStore store = RecordStore.openRecordStore(SAVE_RECORD_NAME, false);
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				return false;
			}
			recordData = store.getRecord(1);
			store.closeRecordStore();
			store = null;
		}
		catch (RecordStoreException ex) {
			return false;
		}

		ByteArrayInputStream bytes = new ByteArrayInputStream(recordData);
		DataInputStream is = new DataInputStream(bytes);
		try {

			mapId = is.readByte();
			saveStamp = is.readInt();
			hero.setWorldPosition(is.readInt(), is.readInt());
			hero.direction = is.readByte();

			centerCamera(hero.posX + 12, hero.posY + 16);

			hero.stepCount = 0;
			hero.moving = 0;
			actionCode = -1;

			// The arrays are sized from the saved counts rather than from MapData.
			npcStates = new int[3][];
			npcStates[0] = new int[is.readByte()];
			for (int i = 0; i < npcStates[0].length; i++) {
				npcStates[0][i] = is.readInt();
			}
			npcStates[1] = new int[is.readByte()];
			for (int i = 0; i < npcStates[1].length; i++) {
				npcStates[1][i] = is.readInt();
			}
			npcStates[2] = new int[is.readByte()];
			for (int i = 0; i < npcStates[2].length; i++) {
				npcStates[2][i] = is.readInt();
			}
			// map0States to map2States alias the rows of npcStates and must be pointed at the new arrays.
			map0States = npcStates[0];
			map1States = npcStates[1];
			map2States = npcStates[2];

			hero.slotCount = is.readByte();
			for (int i = 0; i < hero.slotCount; i++) {
				// Slots are written into the array the new Hero already owns.
				hero.slots[i] = is.readInt();
			}

			hero.addedFlag = false;
			hero.fullFlag = false;
			int partySize = is.readInt();
			hero.party = new Character[partySize];
			for (int i = 0; i < partySize; i++) {
				hero.party[i] = Character.create(is.readByte(), 1);
				for (int j = 0; j < hero.party[i].stats.length; j++) {
					hero.party[i].stats[j] = is.readInt();
				}
				int effectCount = is.readInt();
				for (int j = 0; j < effectCount; j++) {
					EffectSlot.addSlot(hero.party[i].effects, is.readByte());
				}
			}

			int stackCount = is.readInt();
			// The inventory is cleared first. Then each saved id is added, and the element at the
			// same position is given the saved count.
			Character.inventory.removeAllElements();
			for (int i = 0; i < stackCount; i++) {
				ItemStack.addItem(Character.inventory, is.readByte());
				((ItemStack) Character.inventory.elementAt(i)).count = is.readInt();
			}
		}
		catch (IOException ex) {
			return false;
		}

		bytes = null;
		is = null;
		recordData = null;

		phase = 3;
		layerCount = 0;
		mode = 0;
		return true;
	}

	/**
	 * Puts the scene back to a new game on map 0, so the next setCanvas creates a hero at spawn 0.
	 */
	public void resetGame() {
		mapId = 0;
		phase = 0;
		spawnIndex = 0;
		saveStamp = 0;
		layerCount = 0;
		mode = 0;
	}

	/**
	 * Width and height are the text size plus 10, giving 5 px of padding. The box is centred on
	 * centerX with its bottom edge at top, in world coordinates; for example, a 60 px text at
	 * centerX 100 gives popupWidth 70 and popupX 65.
	 */
	public void showPopup(String text, int centerX, int top) {
		popupText.setLength(0);
		popupText.append(text);
		popupWidth = popupFont.stringWidth(text) + 10;
		popupHeight = popupFont.getHeight() + 10;
		popupX = centerX - (popupWidth / 2);
		popupY = top - popupHeight;
		popupHold = 0;
		layerCount = 0;
		mode = 5;
	}

	/**
	 * Mode 7 shows the farewell text for 25 frames, then goes to the main menu.
	 */
	public void showGameOver() {
		layerCount = 0;
		mode = 7;
	}

	/**
	 * Takes the first free slot; when all 12 are busy, the text is dropped.
	 */
	public void addFloatingText(String text, int x, int y, int speed) {
		for (int i = 0; i < MAX_FLOATING_TEXT; i++) {
			if (floatState[i] != -1) {continue;}
			floatSpeed[i] = speed;
			floatX[i] = x;
			floatY[i] = y;
			floatText[i].setLength(0);
			floatText[i].append(text);
			floatState[i] = 0;
			break;
		}
	}

	/**
	 * Phase 2 makes the next setCanvas call StageEvents.handleSelection, which can read
	 * battleResult.
	 */
	public void startAction(byte result) {
		phase = 2;
		battleResult = result;
		layerCount = 0;
		mode = 0;
	}

	/**
	 * totalFrames must not be 0, because it is a divisor. Both camera positions are clamped by
	 * centerCamera. Integer division drops the remainder: a target camera at 200 and a hero camera
	 * at 100 over 30 frames give a step of 3, which reaches 190, and mode 3 then snaps to 200.
	 */
	public void panCamera(int startX, int startY, int totalFrames) {
		centerCamera(startX, startY);
		this.startX = camX;
		this.startY = camY;
		centerCamera(hero.posX + 12, hero.posY + 16);

		this.stepCount = totalFrames;
		stepX = (this.startX - camX) / this.stepCount;
		stepY = (this.startY - camY) / this.stepCount;

		layerCount = 0;
		mode = 3;
	}

	/**
	 * Wraps the help texts with the main menu's font and width and shows them in mode 9.
	 */
	private void showCredits() {
		creditLines.removeAllElements();
		wrapLines(GameStrings.helpTexts, creditLines, MainMenuScreen.LIST_FONT, MainMenuScreen.TEXT_WIDTH);
		creditScroll = 0;
		layerCount = 0;
		mode = 9;
	}

	/**
	 * A confirm key returns to roaming at once. Otherwise the text rises 2 px per frame and stops
	 * once 2 × frames exceeds TEXT_HEIGHT + LINE_HEIGHT × lines; with a height of 200 and 10 lines
	 * of 20 px, that happens at frame 201.
	 */
	private boolean updateCredits() {
		if (keyCode != GameView.KEY_FIRE && keyCode != GameView.KEY_SOFT1 && keyCode != GameView.KEY_NUM5) {
			creditScroll = layerCount;
			if (MainMenuScreen.TEXT_Y + MainMenuScreen.TEXT_HEIGHT - layerCount * 2
				+ MainMenuScreen.LINE_HEIGHT * creditLines.size() < MainMenuScreen.TEXT_Y) {
				layerCount = 0;
				mode = 0;
				return false;
			}
			layerCount++;
			return true;
		}
		layerCount = 0;
		mode = 0;
		return false;
	}

	/**
	 * Records the target map and spawn with phase 1, then hands control to the loading scene with
	 * this scene as the one to show next.
	 */
	public void changeMap(byte mapId, byte spawnIndex) {
		this.mapId = mapId;
		phase = 1;
		this.spawnIndex = spawnIndex;
		layerCount = 0;
		mode = 0;
		canvas.loadingScene.enterScene(this, this);
		canvas.screen = canvas.loadingScene;
		canvas.screen.setCanvas(canvas);
	}

	/**
	 * Row 0's length sets the width of both maps. Each cell is shifted by 1, so a -1 source
	 * becomes 0 and 0 becomes 1.
	 */
	public void buildMaps(int[][] zonePass, int[][] zoneEvent) {
		int w = zonePass[0].length;
		int h = zonePass.length;
		passMap = new int[h][w];
		eventMap = new int[h][w];
		for (int j = 0; j < h; j++) {
			for (int k = 0; k < w; k++) {
				passMap[j][k] = zonePass[j][k] + 1;
				eventMap[j][k] = zoneEvent[j][k] + 1;
			}
		}
	}

	public void handleKey(int keyCode) {
		// Stored until render takes it through consumeKey at the start of the next frame.
		pendingKey = keyCode;
	}

	public void setMode(int i) {}

	public void render() {
		// Input is sampled once per frame, before any handler runs.
		keyMask = canvas.getKeyState();
		keyCode = consumeKey();
		switch (mode) {
			case 0:
				if (updateRoam()) {
					drawWorld();
				}
				break;
			case 1:
				if (updateMainMenu()) {
					drawWorld();
					drawMainMenu();
				}
				break;
			case 2:
				if (updateDialog()) {
					drawWorld();
					drawDialog();
				}
				break;
			case 3:
				// camera glides to the target after a short wait, holds, then returns
				if (layerCount >= 12) {
					if (layerCount < stepCount + 12) {
						camX += stepX;
						camY += stepY;
					}
					else if (layerCount == stepCount + 12) {
						camX = startX;
						camY = startY;
					}
					else if (layerCount == stepCount + 24) {
						layerCount = 0;
						mode = 4;
						break;
					}
				}
				layerCount++;

				for (int i = 0; i < npcList.size(); i++) {
					Walker mob = (Walker) npcList.elementAt(i);
					if (mob.active && mob.intersects(camX, camY, screenWidth, screenHeight)) {
						mob.update();
					}
				}
				drawWorld();
				if (layerCount < 12) {
					// Alternates between the two 8 px wide frames of the exclaim image on even and
					// odd frames.
					GameView.drawSpriteClipped(
						hero.posX + 8 - camX,
						hero.posY - 16 - camY,
						8,
						16,
						layerCount % 2 * 8,
						0,
						exclaimImage);
				}
				break;
			case 4:
				// Reverses the same per-frame steps, then recenters exactly on the hero, so
				// remainders lost to integer division do not build up.
				if (layerCount < stepCount) {
					camX -= stepX;
					camY -= stepY;
				}
				else if (layerCount == stepCount) {
					centerCamera(hero.posX + 12, hero.posY + 16);
					layerCount = 0;
					mode = 0;
					break;
				}

				for (int i = 0; i < npcList.size(); i++) {
					Walker mob = (Walker) npcList.elementAt(i);
					if (mob.active && mob.intersects(camX, camY, screenWidth, screenHeight)) {
						mob.update();
					}
				}
				layerCount++;
				drawWorld();
				break;
			case 5:
				// Frames 0 and 1 draw the popup. From frame 2, drawing is skipped and a held key
				// calls StageEvents.advanceStage; at frame 200 it is called anyway.
				if (layerCount < 200) {
					if (popupHold > 1 && keyMask != 0) {
						StageEvents.advanceStage(this);
						break;
					}
					popupHold = layerCount;
					layerCount++;
				}
				else if (layerCount == 200) {
					StageEvents.advanceStage(this);
					break;
				}
				if (popupHold > 1) {
					break;
				}
				drawWorld();
				drawPanel(
					popupX - camX,
					popupY - camY,
					popupWidth,
					popupHeight,
					fillImage,
					edgeImage,
					cornerImage,
					canvas);
				GameView.graphics.setColor(0xFFFFFF);
				GameView.graphics.setFont(popupFont);
				GameView.graphics.drawString(
					popupText.toString(),
					popupX + 5 - camX,
					popupY + 5 - camY,
					Graphics.LEFT | Graphics.TOP);
				break;
			case 6:
				{
					if (layerCount < 80) {
						layerCount++;
					}
					else if (layerCount == 80) {
						changeMap((byte)1, (byte)0);
						break;
					}
					GameView.graphics.setColor(0x000000);
					GameView.graphics.fillRect(0, 0, screenWidth, screenHeight);
					GameView.graphics.setColor(0xFFFFFF);
					GameView.graphics.setFont(popupFont);
					// Reveals one character per frame from frame 3. x uses the full text's width,
					// so the text does not shift as it grows. After 80 frames, map 1 is loaded at
					// spawn 0.
					String endText = GameStrings.afterYearText;
					int textWidth = popupFont.stringWidth(endText);
					int revealCount = Math.max(0, Math.min(layerCount - 2, endText.length()));
					GameView.graphics.drawString(endText.substring(0, revealCount), halfWidth - textWidth / 2,
						halfHeight - 5, Graphics.LEFT | Graphics.TOP);
					break;
				}
			case 7:
				{
					if (layerCount < 25) {
						layerCount++;
					}
					else if (layerCount == 25) {
						canvas.menuScreen.resetState();
						canvas.loadingScene.enterScene(this, canvas.menuScreen);
						canvas.screen = canvas.loadingScene;
						canvas.screen.setCanvas(canvas);
						// Returns before the pendingState check, since the screen has already been
						// replaced.
						return;
					}
					GameView.graphics.setColor(0x000000);
					GameView.graphics.fillRect(0, 0, screenWidth, screenHeight);
					GameView.graphics.setColor(0xFFFFFF);
					GameView.graphics.setFont(popupFont);
					String farewell = GameStrings.farewellText;
					int revealCount = Math.max(Math.min(layerCount - 2, farewell.length()), 0);
					int textX = halfWidth - GameView.graphics.getFont().stringWidth(farewell) / 2;
					GameView.graphics.drawString(farewell.substring(0, revealCount), textX, halfHeight - 5,
						Graphics.LEFT | Graphics.TOP);
					break;
				}
			case 8:
				if (updateEnding()) {
					drawEnding();
					break;
				}
				// updateEnding has already switched the screen when it returns false.
				return;
			case 9:
				if (updateCredits()) {
					drawPanel(6, 6, screenWidth - 12, screenHeight - 12, fillImage, edgeImage, cornerImage, canvas);
					MainMenuScreen.drawCreditLines(creditLines, creditScroll, canvas);
				}
				break;
			case 10:
				if (updateEquipSelect()) {
					drawWorld();
					drawEquipSelect();
				}
				break;
			case 11:
				if (updateItemSelect()) {
					drawWorld();
					drawItemSelect();
				}
				break;
			case 12:
				if (updateVerify()) {
					drawWorld();
					drawVerify();
				}
				break;
			default:
				break;
		}
		// A state requested through pendingState takes effect only after this frame's handler has
		// finished, and layerCount restarts at 0.
		if (pendingState != -1) {
			layerCount = 0;
			mode = pendingState;
			pendingState = -1;
		}
	}

	/**
	 * Confirming option 0 opens the validation form for the most recently added slot (slotCount -
	 * 1), and option 1 defers. Both clear hero.addedFlag and return to roaming. SOFT2 opens the
	 * menu without clearing the flag, so updateRoam reopens this prompt on the next roaming frame.
	 */
	private boolean updateVerify() {
		switch (keyCode) {
			case GameView.KEY_SOFT2:
				layerCount = 0;
				mode = 1;
				break;
			case GameView.KEY_SOFT1:
			case GameView.KEY_FIRE:
			case GameView.KEY_NUM5:
				if (verifyCursor == 0) {
					try {
						canvas.gameApp.showValidateForm(hero.slots[hero.slotCount - 1]);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					System.out.println("ActiveValidateForm finish");
					layerCount = 0;
					mode = 0;
					hero.addedFlag = false;
				}
				else if (verifyCursor == 1) {
					layerCount = 0;
					mode = 0;
					hero.addedFlag = false;
				}
				return false;
			case GameView.KEY_DOWN:
				if (++verifyCursor >= VERIFY_TIMING_OPTIONS.length) {
					verifyCursor = 0;
				}
				break;
			case GameView.KEY_UP:
				if (--verifyCursor < 0) {
					verifyCursor = (byte)(VERIFY_TIMING_OPTIONS.length - 1);
				}
				break;
			default:
				break;
		}
		return true;
	}

	private void drawVerify() {
		drawPanel(promptCenterX - promptWidth / 2, promptTop, promptWidth, promptHeight, fillImage, edgeImage, cornerImage, canvas);

		GameView.graphics.setColor(0xFFFFFF);
		GameView.graphics.setFont(hintFont);
		GameView.graphics.drawString(NOT_VERIFIED_MSG, promptCenterX - promptWidth / 2 + 16,
			promptTop + 8, Graphics.LEFT | Graphics.TOP);

		GameView.graphics.setColor(0x000000);
		// Draws the divider twice, in black offset by 1 px and then in white, as a shadowed line.
		GameView.graphics.drawLine(promptCenterX - promptWidth / 2 + 16 + 1,
			promptTop + 8 + promptLineHeight + 4 + 1,
			promptCenterX + promptWidth / 2 - 16 + 1,
			promptTop + 8 + promptLineHeight + 4 + 1);
		GameView.graphics.setColor(0xFFFFFF);
		GameView.graphics.drawLine(promptCenterX - promptWidth / 2 + 16,
			promptTop + 8 + promptLineHeight + 4,
			promptCenterX + promptWidth / 2 - 16,
			promptTop + 8 + promptLineHeight + 4);

		GameView.graphics.setColor(0x000000);
		for (int i = VERIFY_TIMING_OPTIONS.length - 1; i >= 0; i--) {
			GameView.graphics.drawString(VERIFY_TIMING_OPTIONS[i], promptCenterX,
				promptTop + 16 + promptLineHeight * (1 + i), Graphics.HCENTER | Graphics.TOP);
		}
		// The selected option is redrawn in blue over its black copy.
		GameView.graphics.setColor(0x0000FF);
		GameView.graphics.drawString(VERIFY_TIMING_OPTIONS[verifyCursor], promptCenterX,
			promptTop + 16 + promptLineHeight * (1 + verifyCursor), Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Called with the result of a validation. On success the item under itemCursor is removed
	 * and the cursor moves up unless it is already at the top. In both cases the sub box closes.
	 */
	public void onValidated(boolean flag) {
		if (flag) {
			hero.removeItem(itemCursor);
			subCursor = -1;
			if (itemCursor > 0) {itemCursor--;}
		}
		else {
			subCursor = -1;
		}
	}

	/**
	 * With subCursor at -1, keys move through the item list. From 0 upward, keys drive the verify
	 * or discard box for itemCursor. Returning false skips drawing for that frame. Option 0 leaves
	 * the box open until onValidated closes it.
	 */
	private boolean updateItemSelect() {
		if (subCursor == -1) {
			switch (keyCode) {
				case GameView.KEY_SOFT2:
					layerCount = 0;
					mode = 1;
					break;
				case GameView.KEY_SOFT1:
				case GameView.KEY_FIRE:
				case GameView.KEY_NUM5:
					// With an empty list, confirm does nothing and the list stays open.
					if (hero.slotCount <= 0) {
						return true;
					}
					subCursor = 0;
					return false;
				case GameView.KEY_DOWN:
					if (itemCursor < hero.slotCount - 1) {
						itemCursor++;
					}
					break;
				case GameView.KEY_UP:
					if (itemCursor > 0) {
						itemCursor--;
					}
					break;
				default:
					break;
			}
		}
		else {
			switch (keyCode) {
				case GameView.KEY_SOFT2:
					subCursor = -1;
					break;
				case GameView.KEY_SOFT1:
				case GameView.KEY_FIRE:
				case GameView.KEY_NUM5:
					switch (subCursor) {
						case 0:
							canvas.gameApp.showValidateForm(hero.slots[itemCursor]);
							return false;
						case 1:
							hero.removeItem(itemCursor);
							subCursor = -1;
							if (itemCursor > 0) {
								itemCursor--;
							}
							return false;
						default:
							break;
					}
					break;
				case GameView.KEY_DOWN:
					if (++subCursor > 1) {
						subCursor = 0;
					}
					break;
				case GameView.KEY_UP:
					if (--subCursor < 0) {
						subCursor = 1;
					}
					break;
				default:
					break;
			}
		}
		return true;
	}

	/**
	 * The panel is drawn even when the list is empty; labels are numbered from 1.
	 */
	private void drawItemSelect() {
		drawPanel(listCenterX - listWidth / 2, listTop, listWidth, listHeight,
			fillImage, edgeImage, cornerImage, canvas);

		StringBuffer label = new StringBuffer();
		if (hero.slotCount <= 0) {return;}
		GameView.graphics.setColor(0x000000);
		GameView.graphics.setFont(listFont);

		// Keeps the cursor near the middle of five rows: cursor 7 of 10 starts at 5 (row 2),
		// cursor 1 starts at 0, and fewer than five items always start at 0.
		int startIndex = clampScroll(itemCursor, hero.slotCount, 5);
		for (int i = 0; i < 5 && i + startIndex < hero.slotCount; i++) {
			label.setLength(0);
			label.append(ItemCatalog.unverifiedLabel).append(i + startIndex + 1);
			GameView.graphics.drawString(label.toString(), listCenterX - listWidth / 2 + 16,
				listTop + 8 + listLineHeight * i, Graphics.LEFT | Graphics.TOP);
		}

		label.setLength(0);
		label.append(ItemCatalog.unverifiedLabel).append(itemCursor + 1);
		GameView.graphics.setColor(0x0000FF);
		GameView.graphics.drawString(label.toString(), listCenterX - listWidth / 2 + 16,
			listTop + 8 + listLineHeight * (itemCursor - startIndex), Graphics.LEFT | Graphics.TOP);

		canvas.drawBar(listCenterX + listWidth / 2 - 8, listTop + 8,
			listHeight - 16, startIndex, hero.slotCount, 5);

		if (subCursor >= 0 && subCursor < 2) {
			// The sub box is aligned with the selected row.
			int hy = listTop + 8 + listLineHeight * (itemCursor - startIndex);
			drawPanel(verifyBoxX, hy, verifyBoxWidth, verifyBoxHeight,
				fillImage, edgeImage, cornerImage, canvas);

			GameView.graphics.setColor(0x000000);
			for (int i = VERIFY_OPTIONS.length - 1; i >= 0; i--) {
				GameView.graphics.drawString(VERIFY_OPTIONS[i], verifyBoxX + 16, hy + 8 + listLineHeight * i, Graphics.LEFT | Graphics.TOP);
			}

			GameView.graphics.setColor(0x0000FF);
			GameView.graphics.drawString(VERIFY_OPTIONS[subCursor], verifyBoxX + 16,
				hy + 8 + listLineHeight * subCursor, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Returns the first visible index: cursor minus half the rows, limited to the range 0 to total
	 * − visibleRows, with 0 taking priority when total is smaller.
	 */
	private int clampScroll(int cursor, int total, int visibleRows) {
		return Math.max(0, Math.min(total - visibleRows, cursor - visibleRows / 2));
	}

	private boolean updateEquipSelect() {

		// layerCount 0 marks the first frame in this state, when the list of usable items is
		// built.
		if (layerCount == 0) {
			potionMenu = ItemStack.collectEffects(Character.inventory, 0);
			layerCount++;
		}

		if (keyCode == GameView.KEY_SOFT2) {
			layerCount = 0;
			mode = 1;
			return false;
		}

		// A non-negative result is the chosen index; the party leader uses that inventory item,
		// and the same entry is removed from the menu.
		int handled = potionMenu.handleKey(keyCode);
		if (handled >= 0) {
			Character leader = hero.party[0];
			leader.useItem(Character.inventory, handled);
			potionMenu.removeItem(handled);
		}
		return true;
	}

	/**
	 * The stat panel's bottom edge is at y = 70. Stat 1 follows the level label; stats 2/3 and 4/5
	 * appear as pairs under the HP and MP labels. Below come the bag list and a description box,
	 * filled only while the menu's selection is valid.
	 */
	private void drawEquipSelect() {

		StringBuffer statText = new StringBuffer();

		drawPanel(statCenterX - STAT_HALF_WIDTH, 70 - statHeight,
			STAT_WIDTH, statHeight,
			fillImage, edgeImage, cornerImage, canvas);
		GameView.graphics.setFont(statFont);
		GameView.graphics.setColor(0xFFFF00);
		GameView.graphics.drawString(Hero.TALENT_LABEL, statCenterX - STAT_HALF_WIDTH + STAT_PAD,
			70 - statHeight + 5, Graphics.LEFT | Graphics.TOP);

		statText.setLength(0);
		statText.append(LEVEL_LABEL).append(hero.party[0].getStat(1));
		GameView.graphics.drawString(statText.toString(),
			statCenterX + STAT_HALF_WIDTH - STAT_PAD,
			70 - statHeight + 5, Graphics.RIGHT | Graphics.TOP);

		GameView.graphics.setColor(0xFFFFFF);
		GameView.graphics.drawString(HP_LABEL, statCenterX - STAT_HALF_WIDTH + STAT_PAD,
			70 - statHeight + 5 + statLineHeight, Graphics.LEFT | Graphics.TOP);

		statText.setLength(0);
		statText.append(hero.party[0].getStat(2)).append('/').append(hero.party[0].getStat(3));
		GameView.graphics.drawString(statText.toString(),
			statCenterX + STAT_HALF_WIDTH - STAT_PAD,
			70 - statHeight + 5 + statLineHeight, Graphics.RIGHT | Graphics.TOP);

		GameView.graphics.drawString(MP_LABEL, statCenterX - STAT_HALF_WIDTH + STAT_PAD,
			70 - statHeight + 5 + statLineHeight * 2, Graphics.LEFT | Graphics.TOP);

		statText.setLength(0);
		statText.append(hero.party[0].getStat(4)).append('/').append(hero.party[0].getStat(5));
		GameView.graphics.drawString(statText.toString(),
			statCenterX + STAT_HALF_WIDTH - STAT_PAD,
			70 - statHeight + 5 + statLineHeight * 2, Graphics.RIGHT | Graphics.TOP);

		drawPanel(bagCenterX - BAG_WIDTH / 2, BAG_TOP,
			BAG_WIDTH, 80,
			fillImage, edgeImage, cornerImage, canvas);
		try {potionMenu.drawMenu(canvas, bagCenterX - BAG_WIDTH / 2, BAG_TOP,
				BAG_WIDTH, BAG_HEIGHT, ListMenu.MODE_COUNT);
		}
		catch (Exception ex3) {ex3.printStackTrace();
		}

		drawPanel(descCenterX - DESC_WIDTH / 2, 163,
			DESC_WIDTH, DESC_HEIGHT,
			fillImage, edgeImage, cornerImage, canvas);
		if (potionMenu.selectedIndex >= 0 && potionMenu.selectedIndex < potionMenu.items.size()) {
			String desc = GameStrings.recoveryDescriptions[potionMenu.getSelectedId()];
			GameView.graphics.drawString(desc,
				descCenterX - DESC_WIDTH / 2 + 8,
				168,
				Graphics.LEFT | Graphics.TOP);
		}
	}

	private void drawMainMenuTitle() {
		drawPanel(menuCenterX + menuWidth / 2, menuCenterY - menuLineHeight, menuWidth, menuHeight / 2, fillImage, edgeImage, cornerImage, canvas);

		GameView.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		GameView.graphics.setColor(COLOR_NORMAL);
		for (int i = USE_OPTIONS.length - 1; i >= 0; i--) {
			GameView.graphics.drawString(USE_OPTIONS[i], menuCenterX + menuWidth,
				menuTop + (i + 1) * menuLineHeight, Graphics.HCENTER | Graphics.TOP);
		}
		GameView.graphics.setColor(COLOR_HIGHLIGHT);
		GameView.graphics.drawString(USE_OPTIONS[0], menuCenterX + menuWidth,
			menuTop + 1 * menuLineHeight, Graphics.HCENTER | Graphics.TOP);
	}

	private void drawMenuTitle(String[] items, int textureX, int textureY, int x, int a_5, int a_6, Font font) {
		GameView.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		GameView.graphics.setColor(COLOR_NORMAL);

		for (int i = USE_OPTIONS.length - 1; i >= 0; i--) {
			GameView.graphics.drawString(USE_OPTIONS[i], menuCenterX + menuWidth,
				menuTop + (i + 1) * menuLineHeight, Graphics.HCENTER | Graphics.TOP);
		}
		GameView.graphics.setColor(COLOR_HIGHLIGHT);
		GameView.graphics.drawString(USE_OPTIONS[0], menuCenterX + menuWidth,
			menuTop + 1 * menuLineHeight, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Index 0 starts a new conversation and stores the entries and speaker; any other index reuses
	 * the stored ones, and an out-of-range index falls back to 0. The text is prefixed with the
	 * speaker's name and wrapped to maxWidth. The switch to mode 2 waits through pendingState
	 * until the current frame ends.
	 */
	public void startDialog(String[] dialogEntries, int index, int speaker, int maxWidth) {
		if (index == 0) {
			speakerId = speaker;
			this.dialogEntries = dialogEntries;
		}

		dialogIndex = index;
		if (dialogIndex < 0 || dialogIndex >= this.dialogEntries.length) {
			dialogIndex = 0;
		}

		// each line is "<speaker tag>|<text>"; a tag starting with P means the hero speaks
		int sepIndex = this.dialogEntries[dialogIndex].indexOf("|") + 1;
		// Every entry must contain | after a tag of at least one character; otherwise the
		// substring calls throw.
		if (this.dialogEntries[dialogIndex].substring(0, sepIndex - 1).substring(0, 1).equals("P")) {
			speakerIndex = -1;
		}
		else {
			speakerIndex = speaker;
		}

		dialogText.setLength(0);
		if (speakerIndex == -1) {
			dialogText.append(Hero.TALENT_LABEL).append(GameStrings.colonSeparator);
		}
		else {
			dialogText.append(GameStrings.speakerNames[speakerIndex]).append(GameStrings.colonSeparator);
		}
		dialogText.append(this.dialogEntries[dialogIndex].substring(sepIndex));

		dialogLines.removeAllElements();
		wrapText(dialogText.toString(), dialogLines, dialogFont, maxWidth);

		lineIndex = 0;
		charIndex = 0;
		dialogTyping = true;
		layerCount = 0;
		pendingState = 2;
	}

	/**
	 * Appends to lines without clearing them; callers clear the list first.
	 */
	public static void wrapLines(String[] texts, Vector lines, Font font, int maxWidth) {
		for (int i = 0; i < texts.length; i++) {
			wrapText(texts[i], lines, font, maxWidth);
		}
	}

	/**
	 * Each piece starts at 7 characters and grows one at a time until its width reaches maxWidth,
	 * so a line can end up one character past maxWidth. Every line except the last has at least 7
	 * characters. The last piece takes whatever is left.
	 */
	public static void wrapText(String text, Vector lines, Font font, int maxWidth) {
		int charIndex = 0;
		while (charIndex < text.length()) {
			// count grows until either limit is hit. With 12 px characters, maxWidth 140 and 20
			// characters, the first line takes 12 characters (144 px) and the rest, 8 characters,
			// become the last line.
			for (int count = 7; count > 0; count++) {
				if (charIndex + count >= text.length()) {
					lines.addElement(text.substring(charIndex, text.length()));
					charIndex += count;
					break;
				}
				if (font.stringWidth(text.substring(charIndex, charIndex + count)) >= maxWidth) {
					lines.addElement(text.substring(charIndex, charIndex + count));
					charIndex += count;
					break;
				}
			}
		}
	}

	/**
	 * Text is shown in pages of two wrapped lines. Typing moves on by itself from the first line
	 * of a page to the second and then stops. A confirm press while stopped opens the next line.
	 * After the last line it opens the next entry of dialogEntries. After the last entry
	 * StageEvents.handleDialogChoice decides; if it returns false the game goes back to roaming.
	 */
	private boolean updateDialog() {
		if (keyCode == GameView.KEY_FIRE || keyCode == GameView.KEY_SOFT1 || keyCode == GameView.KEY_NUM5) {
			if (!dialogTyping) {
				// Moves to the next wrapped line, which is always the first line of a new page,
				// since typing stops only at the second line of a page or at the last line.
				if (lineIndex < dialogLines.size() - 1) {
					dialogTyping = true;
					charIndex = 0;
					lineIndex++;
					return true;
				}
				if (dialogIndex < dialogEntries.length - 1) {
					startDialog(dialogEntries, dialogIndex + 1, speakerId, DIALOG_TEXT_WIDTH);
					return false;
				}
				if (!StageEvents.handleDialogChoice(this, speakerId)) {
					layerCount = 0;
					mode = 0;
				}
				return false;
			}
			// skip typing: reveal the rest of the current two-line page
			dialogTyping = false;
			lineIndex = lineIndex / 2 * 2 + 2 - 1;
			lineIndex = Math.min(lineIndex, dialogLines.size() - 1);
			charIndex = ((String) dialogLines.elementAt(lineIndex)).length();
		}
		if (!dialogTyping) {
			return true;
		}
		charIndex++;
		if (charIndex >= ((String) dialogLines.elementAt(lineIndex)).length()) {
			if (lineIndex + 1 >= dialogLines.size()) {
				dialogTyping = false;
			}
			else if ((lineIndex + 1) % 2 == 0) {
				dialogTyping = false;
			}
			else {
				charIndex = 0;
				lineIndex++;
			}
		}
		return true;
	}

	/**
	 * Lines of the page before lineIndex are drawn in full, and the current line is drawn up to
	 * charIndex; i % 2 chooses the top or bottom row. Hero lines are white, and other speakers use
	 * the orange colour.
	 */
	private void drawDialog() {
		drawPanel(dialogX, dialogY, DIALOG_WIDTH, dialogHeight, fillImage, edgeImage, cornerImage, canvas);

		GameView.graphics.setFont(dialogFont);
		int textColor = 0xFFA438;
		if (speakerIndex < 0) {
			textColor = 0xFFFFFF;
		}
		for (int i = lineIndex / 2 * 2; i < lineIndex; i++) {
			canvas.
				drawShadowedString((String) dialogLines.elementAt(i), dialogTextX, dialogTextY + i % 2 * dialogLineHeight, Graphics.LEFT | Graphics.TOP, textColor, 0x0);
		}

		canvas.
			drawShadowedString(((String) dialogLines.elementAt(lineIndex)).
			substring(0,
			charIndex), dialogTextX,
					dialogTextY + lineIndex % 2 * dialogLineHeight,
					Graphics.LEFT | Graphics.TOP, textColor, 0x0);
	}

	private boolean updateMainMenu() {
		if (keyCode == GameView.KEY_UP) {
			if (--menuCursor < 0) {menuCursor = (byte)(MENU_OPTIONS.length - 1);}
		}
		else if (keyCode == GameView.KEY_DOWN) {
			if (++menuCursor >= MENU_OPTIONS.length) {menuCursor = 0;}
		}
		else if (keyCode == GameView.KEY_FIRE || keyCode == GameView.KEY_SOFT1 || keyCode == GameView.KEY_NUM5) {
			switch (menuCursor) {
				case 0:
					layerCount = 0;
					mode = 0;
					return false;
				case 1:
					layerCount = 0;
					mode = 10;
					return false;
				case 2:
					subCursor = -1;
					itemCursor = 0;
					layerCount = 0;
					mode = 11;
					return false;
				case 3:
					saveGame();
					// The popup is centred over the hero, 4 px above its head, in world
					// coordinates.
					showPopup("保存成功", hero.posX + hero.getWidth() / 2, hero.posY - 4);
					return false;
				case 4:
					// Leaves for the main menu through the loading scene without saving.
					canvas.menuScreen.resetState();
					canvas.loadingScene.enterScene(this, canvas.menuScreen);
					canvas.screen = canvas.loadingScene;
					canvas.screen.setCanvas(canvas);
					return false;
				default:
					break;
			}
		}
		return true;
	}

	private void drawMainMenu() {
		drawPanel(menuCenterX - menuWidth / 2, menuCenterY - menuHeight / 2, menuWidth, menuHeight, fillImage, edgeImage, cornerImage, canvas);

		GameView.graphics.setFont(menuFont);
		GameView.graphics.setColor(COLOR_NORMAL);
		// All options are drawn in the normal colour, then the selected one is redrawn in the
		// highlight colour.
		for (int i = MENU_OPTIONS.length - 1; i >= 0; i--) {
			GameView.graphics.drawString(MENU_OPTIONS[i], menuCenterX,
				menuTop + i * menuLineHeight,
				Graphics.HCENTER | Graphics.TOP);
		}
		GameView.graphics.setColor(COLOR_HIGHLIGHT);
		GameView.graphics.drawString(MENU_OPTIONS[menuCursor], menuCenterX,
			menuTop + menuCursor * menuLineHeight,
			Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * A pending unverified item (mode 12) comes first, then the full-inventory popup, then
	 * movement. When several directions are held, up wins over down, left and right. The menu
	 * opens only when no direction is held. Each StageEvents handler that returns true ends the
	 * frame without drawing.
	 */
	private boolean updateRoam() {
		if (hero.addedFlag) {
			verifyCursor = 0;
			layerCount = 0;
			mode = 12;
			return false;
		}

		if (hero.fullFlag) {
			hero.fullFlag = false;
			showPopup("物品栏已满，未验证物品被丢弃！", halfWidth, halfHeight);
			return false;
		}

		actionFlag = 0;

		if ((keyMask & GameView.KEY_BITS_UP) != 0) {
			actionCode = 0;
		}
		else if ((keyMask & GameView.KEY_BITS_DOWN) != 0) {
			actionCode = 2;
		}
		else if ((keyMask & GameView.KEY_BITS_LEFT) != 0) {
			actionCode = 3;
		}
		else if ((keyMask & GameView.KEY_BITS_RIGHT) != 0) {
			actionCode = 1;
		}
		else {
			actionCode = -1;

			if (keyCode != GameView.KEY_FIRE && keyCode != GameView.KEY_SOFT1 && keyCode != GameView.KEY_NUM5) {
				if (keyCode == GameView.KEY_SOFT2) {
					menuCursor = 0;
					mode = 1;
					layerCount = 0;
					return false;
				}
			}
			else {
				actionFlag = 1;
			}
		}

		hero.onDirection(actionCode, actionFlag);

		centerCamera(hero.posX + 12, hero.posY + 16);

		int nearestDist = 0;
		// Only active walkers in view are updated. The largest positive update result becomes
		// nearestDist and sets targetIndex; if none is positive, it stays 0.
		for (int i = 0; i < npcList.size(); i++) {
			Walker mob = (Walker) npcList.elementAt(i);
			if (mob.active && mob.intersects(camX, camY, screenWidth, screenHeight)) {
				int distance = mob.update();
				if (distance > nearestDist) {
					nearestDist = distance;
					targetIndex = i;
				}
			}
		}

		if (StageEvents.handleActionCode(this, hero.collideResult)) {return false;}
		if (StageEvents.handleItemCode(this, hero.blockResult)) {return false;}
		if (StageEvents.handleMapCode(this, nearestDist)) {return false;}
		return true;
	}

	/**
	 * Draws the ground layers, then the hero and visible walkers in y order, then the overlay
	 * above them all.
	 */
	private void drawWorld() {
		tileMap.drawLayer(canvas, camX, camY);

		drawQueue.removeAllElements();
		addDrawable(hero);
		for (int i = 0; i < npcList.size(); i++) {
			Walker mob = (Walker) npcList.elementAt(i);
			if (mob.active && mob.intersects(camX, camY, screenWidth, screenHeight)) {
				addDrawable(mob);
			}
		}
		int count = drawQueue.size();
		for (int i = 0; i < count; i++) {
			((MovingSprite) drawQueue.elementAt(i)).drawAt(canvas, camX, camY);
		}
		tileMap.drawOverlay(canvas, camX, camY);
	}

	// keeps the draw queue sorted by y so lower sprites are drawn on top
	private void addDrawable(MovingSprite sprite) {
		int count = drawQueue.size();
		for (int i = 0; i < count; i++) {
			// Equal y inserts before the existing sprite; since the hero is queued first, a walker
			// level with it is drawn first and the hero appears on top.
			if (sprite.posY <= ((MovingSprite) drawQueue.elementAt(i)).posY) {
				drawQueue.insertElementAt(sprite, i);
				return;
			}
		}
		drawQueue.addElement(sprite);
	}

	/**
	 * Asks each visible walker's checkCollision about the sprite. The first non-zero result is
	 * returned, and a result in the 3000s also sets targetIndex; 0 means no contact.
	 */
	public int interactFirst(MovingSprite sprite, byte direction) {
		int interactionId = 0;
		for (int i = 0; i < npcList.size(); i++) {
			Walker mob = (Walker) npcList.elementAt(i);
			if (mob.active && mob.intersects(camX, camY, screenWidth, screenHeight)) {
				interactionId = mob.checkCollision(direction, sprite);
				if (interactionId / 1000 == 3) {
					targetIndex = i;
				}
				if (interactionId != 0) {
					return interactionId;
				}
			}
		}
		return interactionId;
	}

	/**
	 * Same scan as interactFirst with the roles swapped: the moving sprite checks contact against
	 * each walker.
	 */
	public int interactNpc(MovingSprite sprite, byte direction) {
		int interactionId = 0;
		for (int i = 0; i < npcList.size(); i++) {
			Walker mob = (Walker) npcList.elementAt(i);
			if (mob.active && mob.intersects(camX, camY, screenWidth, screenHeight)) {
				interactionId = sprite.checkContact(direction, mob);
				if (interactionId / 1000 == 3) {
					targetIndex = i;
				}
				if (interactionId != 0) {
					return interactionId;
				}
			}
		}
		return interactionId;
	}

	public int interactHero(MovingSprite sprite, byte direction) {
		return sprite.checkContact(direction, hero);
	}

	// tiles the fill image, lays the edge image around the border and puts corners on top
	public static void drawPanel(int x, int y, int width, int height, ImageHolder fill, ImageHolder edge, ImageHolder corner, GameView view) {
		// Nothing is drawn unless all three images are present. Each axis uses full tiles plus a
		// final partial one: width 100 with a 32 px fill gives three full columns and a 4 px
		// column at x + 96, and an exact multiple leaves a last column of width 0.
		if (fill != null && edge != null && corner != null) {
			int cols = width / fill.imageWidth;
			int rows = height / fill.imageHeight;
			for (int col = 0; col <= cols; col++) {
				int tileX = x + fill.imageWidth * col;
				int tileH = fill.imageHeight;
				int tileW;
				if (col == cols) {
					tileW = width % fill.imageWidth;
				}
				else {
					tileW = fill.imageWidth;
				}
				for (int row = 0; row <= rows; row++) {
					int tileY = y + fill.imageHeight * row;
					if (row == rows) {
						tileH = height % fill.imageHeight;
					}
					GameView.drawSpriteClipped(tileX, tileY, tileW, tileH, 0, 0, fill);
				}
			}
			int hCount = width / edge.imageWidth;
			// The side edges are the edge image turned on its side, so edge.imageWidth is the length
			// along the height and edge.imageHeight is the thickness.
			int vCount = height / edge.imageWidth;
			int segW = edge.imageWidth;
			int segH = edge.imageHeight;
			for (int k = 0; k <= hCount; k++) {
				int segX = x + edge.imageWidth * k;
				if (k == hCount) {
					segW = width % edge.imageWidth;
				}
				GameView.drawSpriteClipped(segX, y, segW, segH, 0, 0, edge);
				GameView.drawSpriteClipped(segX, y + height - segH, segW, segH, 0, 0, edge);
			}
			int segLen = edge.imageWidth;
			int thickness = edge.imageHeight;
			for (int k = 0; k <= vCount; k++) {
				int segY = y + edge.imageWidth * k;
				if (k == vCount) {
					segLen = height % edge.imageWidth;
				}
				view.drawSpriteTransformed(x, segY, segLen, thickness, 0, 0, 5, 20, edge);
				view.drawSpriteTransformed(x + width - edge.imageHeight, segY, segLen, thickness, 0, 0, 5, 20, edge);
			}
			// Corners are placed 2 px outside the panel, overlapping the edges.
			GameView.drawSpriteClipped(x - 2, y - 2, corner.imageWidth, corner.imageHeight, 0, 0, corner);
			view.drawSpriteTransformed(x + width + 2 - 20, y - 2, corner.imageWidth, corner.imageHeight, 0, 0, 2, 24, corner);
			view.drawSpriteTransformed(x - 2, y + height + 2 - 20, corner.imageWidth, corner.imageHeight, 0, 0, 1, 36, corner);
			view.drawSpriteTransformed(x + width + 2 - 20, y + height + 2 - 20, corner.imageWidth, corner.imageHeight, 0, 0, 3, 40, corner);
		}
	}

	/**
	 * Draws the sample text with its measured width and height, and moves sampleY down by the
	 * height plus 2, so repeated calls stack lines.
	 */
	private void drawFontSample(Font font) {
		GameView.graphics.setFont(font);
		int width = GameView.graphics.getFont().stringWidth(sampleText);
		int height = GameView.graphics.getFont().getHeight();
		GameView.graphics.drawString(sampleText + "|" + width + "|" + height, 2, sampleY, Graphics.LEFT | Graphics.TOP);
		sampleY += height + 2;
	}

	private void centerCamera(int x, int y) {
		camX = clampCamera(x, tileMap.viewX, tileMap.viewW, screenWidth);
		camY = clampCamera(y, tileMap.viewY, tileMap.viewH, screenHeight);
	}

	/**
	 * Centres the view on target, limited to the range min to min + range − view, with min winning
	 * when the map is smaller than the screen. With min 0, a range of 640, a view of 240 and a
	 * target of 600, the result is 400 rather than 480.
	 */
	private int clampCamera(int target, int min, int range, int view) {
		return Math.max(Math.min(target - view / 2, min + range - view), min);
	}

	public boolean updateFloatingText() {
		boolean moved = false;
		for (int i = 0; i < MAX_FLOATING_TEXT; i++) {
			if (floatState[i] >= 0 && floatState[i] < 12) {
				// x moves +1 on even frames and −1 on odd ones, a side-to-side wobble, while y
				// rises by the slot's speed. After frame 12, the next call frees the slot. Returns
				// true while any text is still moving.
				floatX[i] += 1 - floatState[i] % 2 * 2;
				floatY[i] -= floatSpeed[i];
				floatState[i]++;
				moved = true;
			}
			else if (floatState[i] >= 12) {
				floatState[i] = -1;
			}
		}
		return moved;
	}

	public void drawFloatingText() {
		GameView.graphics.setColor(0xFFFFFF);
		GameView.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		for (int i = 0; i < MAX_FLOATING_TEXT; i++) {
			if (floatState[i] >= 0) {
				// Anchored bottom-centre at the world position minus the camera.
				GameView.graphics.drawString(floatText[i].toString(), floatX[i] - camX, floatY[i] - camY,
					Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}

	/**
	 * Works like updateCredits, but both the end of the scroll and a confirm key leave for the
	 * main menu.
	 */
	private boolean updateEnding() {
		if (keyCode != GameView.KEY_FIRE && keyCode != GameView.KEY_SOFT1 && keyCode != GameView.KEY_NUM5) {
			endingScroll = layerCount;
			if (endingTop + endingHeight - layerCount * 2 + endingLineHeight * endingLines.size() < endingTop) {
				canvas.menuScreen.resetState();
				canvas.loadingScene.enterScene(this, canvas.menuScreen);
				canvas.screen = canvas.loadingScene;
				canvas.screen.setCanvas(canvas);
				return false;
			}
			layerCount++;
			return true;
		}
		canvas.menuScreen.resetState();
		canvas.loadingScene.enterScene(this, canvas.menuScreen);
		canvas.screen = canvas.loadingScene;
		canvas.screen.setCanvas(canvas);
		return false;
	}

	private void drawEnding() {
		int textTop = endingTop + endingHeight - endingScroll * 2;
		int first = Math.max(0, (endingTop - textTop) / endingLineHeight);
		int last = Math.min(endingLines.size() - 1, (endingTop + endingHeight - textTop) / endingLineHeight);
		GameView.graphics.setColor(0x000000);
		GameView.graphics.fillRect(0, 0, screenWidth, screenHeight);
		// Clips to the text area so lines that are partly outside are cut, then restores the full
		// clip.
		GameView.graphics.setClip(0, endingTop, screenWidth, endingHeight);
		GameView.graphics.setFont(endingFont);
		for (int i = first; i <= last; i++) {
			canvas.drawShadowedString((String) endingLines.elementAt(i), endingX, textTop + i * endingLineHeight,
				Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0x0);
		}
		GameView.graphics.setClip(0, 0, screenWidth, screenHeight);
	}
}
