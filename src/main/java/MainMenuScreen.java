/*
 * Runs the startup and main-menu screen as a state machine that render drives once per frame: mode
 * picks the branch, and layerCount is the frame counter every branch shares, advances or resets.
 * The constructor registers nine image paths, and setCanvas takes nine images from the canvas with
 * nextSprite, reads the saved progress byte from a record store and starts the canvas timer.
 * handleKey only stores a key, and render collects it once per frame through consumeKey. The logo
 * shows for 150 frames; then the title slides in and its text fades in until layerCount reaches
 * 75, after which resetState opens the menu. The menu starts or loads a game through the loading
 * scene, opens the scrolling help text or exits, and the scrolling modes return to the menu when
 * they finish or a confirm key is pressed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MainMenuScreen extends ScreenBase {
    /**
     * render counts layerCount up from 0 and leaves the logo when the pre-incremented counter
     * equals this value.
     */
    static final int LOGO_DURATION = 150; // 标志画面持续帧数
    /**
     * The title starts at layerCount -25 and slides while the counter is negative, each frame
     * moving the rows by halfWidth/25.
     */
    static final int SLIDE_STEPS   = 25;  // 标题滑入步数

    // ===== 状态常量 =====
    static final byte STATE_INIT  = 100;
    static final byte STATE_LOGO  = 101;  // 标志画面
    static final byte STATE_TITLE = 102;  // 起始画面：显示标题图像

    // ===== 显示模式 =====
    static final byte MODE_IDLE    = 0; // 选择项目
    static final byte MODE_ACTIVE  = 1;
    static final byte MODE_CREDITS = 3; // Credits / Help
    static final byte MENU_READY   = 4;
    static final byte MODE_STORY   = 5; // 故事

    // ===== 选中动画 =====
    static final byte MENU_PRESS_MAX = 4;

    // ===== 菜单选项 =====
    static final byte ITEM_NONE   = 0;
    /**
     * Menu indices run 0 to 3, and ITEM_NONE (0) is the Start entry in updateMenu. The same values
     * index PRESS_COUNTERS and ICON_OFFSETS and choose the row in drawMenu.
     */
    static final byte ITEM_FIRST = 1;
    static final byte ITEM_SECOND = 2;
    static final byte ITEM_THIRD   = 3;
    static final byte ITEM_FOURTH    = 4;

	final static int TEXT_TOP     = 50; // 标题起始 Y 坐标
	final static int CREDIT_TOP   = 112; // 版权文字起始 Y 坐标
	final static int LINE_SPACING = 20; // 行间距

	/**
	 * Drawn centred from CREDIT_TOP at LINE_SPACING steps, so the four lines sit at y 112, 132,
	 * 152 and 172. Set to null when the title ends.
	 */
	String [] COMPANY_LINES = { 
			"星 河 游 戏",
			"工 作 室",
			"版 权 所 有",
			"www.xinghe.example" 
	};

    // ===== 图像 =====
    private ImageHolder TITLE_IMAGE = null;
    // ===== 选项动画 =====
    byte SELECTED_INDEX; // 当前选中的菜单索引
    byte PREV_SELECTED;
    /**
     * For each item, 0 to 4 frames of selection animation: the selected item climbs to 4 and the
     * others fall back to 0, and a confirm key acts only at 4.
     */
    byte [] PRESS_COUNTERS = new byte [MENU_PRESS_MAX];

    // 背景/面板图像
     private ImageHolder PANEL_IMAGE = null;
  	 private     ImageHolder LOGO_IMAGE  = null;
     ImageHolder BACKGROUND_IMAGE  = null;
   ImageHolder FRAME_IMAGE  = null;
   ImageHolder ICON_SHEET = null;
     ImageHolder CORNER_IMAGE  = null;
   ImageHolder EDGE_IMAGE  = null;
   ImageHolder FILL_IMAGE  = null;

    // 故事/说明文本
    Vector STORY_LINES = null;
    /**
     * Scroll amount in 2-pixel units, derived from layerCount (divided by 4 for the story, used as
     * it is for credits).
     */
    int STORY_SCROLL = 0;
    
    Vector CREDIT_LINES = null; 
    int CREDIT_SCROLL = 0;

    String   TITLE_TEXT    = null;
    String   SUBTITLE_TEXT = null;
    String[] LABEL_TEXTS   = null;

    int      LAST_INDEX ;

    /**
     * -1 when nothing has been saved or the store can't be read; the Load item accepts only 0 to
     * 8.
     */
    byte SAVED_STATE = -1;
    int  KEY_STATE  = 0;
    int  KEY_CODE   = 0;

    // ===== 滚动效果常量 =====
    static final Font LIST_FONT    = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM); // 普通字体
    static final int COLOR_WHITE   = 0xFFFFFF;
    /**
     * TEXT_X and TEXT_Y centre a box 40 pixels narrower and 60 pixels shorter than the screen on
     * halfWidth and halfHeight.
     */
    static final int TEXT_WIDTH    = screenWidth - 40;
    static final int TEXT_HEIGHT   = screenHeight - 60;
    static final int TEXT_X        = halfWidth - TEXT_WIDTH / 2;
    static final int TEXT_Y        = halfHeight - TEXT_HEIGHT / 2;
    static final int SCROLL_SPEED  = 2;
    /**
     * (font height + 4) rounded down to an even number, plus 2. Example: height 15 gives 19,
     * rounded to 18, so 20; height 16 gives 22.
     */
    static final int LINE_HEIGHT   = (LIST_FONT.getHeight() + 4) / 2 * 2 + 2;

    static final Font STORY_FONT         = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static final int COLOR_WHITE_TEXT    = 0xFFFFFF;
    static final int TEXT_WIDTH_STORY    = screenWidth - 40;
    static final int TEXT_HEIGHT_STORY   = screenHeight - 80;
    /**
     * The story box is 80 pixels shorter than the screen and sits 5 pixels further left than a
     * centred box.
     */
    static final int TEXT_X_STORY        = halfWidth - TEXT_WIDTH_STORY / 2 - 5;
    static final int TEXT_Y_STORY        = halfHeight - TEXT_HEIGHT_STORY / 2;
    static final int SCROLL_SPEED_STORY  = 2;
    static final int LINE_HEIGHT_STORY   = (STORY_FONT.getHeight() + 4) / 2 * 2 + 2;

    // ===== 菜单坐标 =====
    int ICON_WIDTH     = 109;
    int ICON_HEIGHT    = 20;
    int ICON_BASE_X    = 28;
    int ICON_BASE_Y    = 90;
    int ICON_ROW_GAP   = 30;
    int PRESS_OFFSET   = 23;
    int SHADOW_OFFSET  = 2;
    int LABEL_OFFSET_X = 13;
    int ICON_SIZE      = 20;
    /**
     * Per-item rest offsets, used only while an item's counter is 0.
     */
    int[] ICON_OFFSETS = {0, 1, 9, 21};

    // 构造函数：登记图像资源，初始化标签文字
    public MainMenuScreen() {
    	this.pendingCount=40;
    	this.layers = new Vector();
    	this.layers.addElement("/monternet.png");
    	this.layers.addElement("/shanda.png");
    	this.layers.addElement("/LOGO_S60.png");
    	this.layers.addElement("/cover_h.png");
    	this.layers.addElement("/board_h.png");
    	this.layers.addElement("/items_h.png");
    	this.layers.addElement("/sdcorner.png");
        this.layers.addElement("/sdedge.png");
        this.layers.addElement("/wardialogback.png");
    	
        TITLE_TEXT = "移 动 互 连  无 限 可 能";
        SUBTITLE_TEXT = "云帆互动娱乐";
        // Set to null when the logo ends.
        LABEL_TEXTS   = new String[] { "ENTERTAINMENT", "YUNFAN", "云帆互动", "www.yunfan.example", "  " };
    }

    // 设置画布并加载必要资源
    public void setCanvas(GameView canvas) {
    	this.pendingCount=75;
        this.canvas = canvas;
        graphics = GameView.graphics;
        PANEL_IMAGE  = canvas. nextSprite();
        LOGO_IMAGE  = canvas. nextSprite();
        TITLE_IMAGE   = canvas. nextSprite();
        BACKGROUND_IMAGE  = canvas. nextSprite();
        FRAME_IMAGE  = canvas. nextSprite();
        ICON_SHEET = canvas. nextSprite();
        CORNER_IMAGE  = canvas. nextSprite();
        EDGE_IMAGE  = canvas. nextSprite();
        FILL_IMAGE  = canvas. nextSprite();
        STORY_LINES = new Vector();
        CREDIT_LINES = new Vector();
        // Read only here, so the Load item sees the save byte as it was when this screen was set
        // up.
        SAVED_STATE = loadSaveState();
        canvas.getKeyState();
        // 清除待处理的按键
        pendingKey = 0;
        canvas.startTimer(100);
    }

    // 读取存档状态
    private byte loadSaveState() {
        RecordStore sm = null;
        DataInputStream dis = null;
        int saveState = -1;

        try {
            final String storeName = "LEGEND_KEEP_01";
            // A new or empty store gets one record holding byte -1. Record IDs start at 1 in a
            // record store, so that is the record read on later runs.
            sm = RecordStore.openRecordStore(storeName, true);

            if (sm.getNumRecords() == 0) {
                // 没有存档，初始化
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeByte(-1); // 游戏未开始
                byte[] data = baos.toByteArray();
                sm.addRecord(data, 0, data.length);
                sm.closeRecordStore();
                sm = null;
                return -1;
            }

            // 读取存档
            byte[] data = sm.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            // Only the first byte of record 1 is used, and any exception gives -1 as if no save
            // existed.
            saveState = dis.readByte();
            sm.closeRecordStore();
        } catch (RecordStoreException e) {
			return -1;
        } catch (Exception e) {
			return -1;
        }
        return (byte) saveState;
    }

    // 释放资源
    public void update() {
        // Frees the canvas sprites and both text vectors; startCredits and startStory use those
        // vectors, so setCanvas has to run again before either.
        if (canvas != null) canvas.resetSprites();
        STORY_LINES = null;
        CREDIT_LINES = null;
    }
    
    // 按键处理
    public void handleKey(int keyCode) {
    	// Keeps only the latest key: a second press before the next render overwrites the first.
    	pendingKey=keyCode;
    }

	  public void setOption(int option) {
		  
	  }
    
    private void onPointer(int value) {
    }

    public void onShow() {
    }

    // 切换启动画面状态
    public void setMode(int nextMode) {
        // Only the logo and title states are handled; any other value leaves mode and layerCount
        // unchanged.
        switch (nextMode) {
        case STATE_LOGO:
        	System.out.println("fdas");
            layerCount = 0;
            mode  = STATE_LOGO;
            break;

        case STATE_TITLE:
            // Starting at -SLIDE_STEPS gives 25 slide frames before the full image and text
            // appear.
            layerCount = -SLIDE_STEPS;
            mode  = STATE_TITLE;
            break;

        }
    }

    // 重置菜单动画与选中状态
    public void resetState() {
        for (int menuItem = 0; menuItem < MENU_PRESS_MAX; menuItem++) {
            PRESS_COUNTERS[menuItem] = 0;
        }

        // Item 0 becomes selected with every counter at 0, so the Start panel slides out over the
        // next four frames.
        SELECTED_INDEX = ITEM_NONE;
        layerCount = 0;
        mode  = MODE_IDLE;
    }

     // 渲染主菜单（每帧调用）
     public void render() {
    	 int i = 0 ;

        // The key is read once, before the switch, so whichever branch runs sees the same KEY_CODE
        // for the whole frame.
        KEY_STATE  = canvas.getKeyState();
        KEY_CODE   = consumeKey();

        switch (mode) {
        case MODE_IDLE:
            if (updateMenu()) {
                // Skipped on the frame a confirm is handled, because updateMenu returns false
                // then.
                drawMenu(); // 绘制主菜单
            }
            break;
      case MODE_CREDITS:
          if (scrollCredits()) {
              // 绘制滚动边框
              GameScene.drawPanel(6, 6,
                           screenWidth - 12,
                           screenHeight - 12, FILL_IMAGE, EDGE_IMAGE, CORNER_IMAGE, canvas);
              drawCreditLines(CREDIT_LINES, CREDIT_SCROLL, canvas);
          }
          break;
      case MODE_STORY:
          if (scrollStory()) {
              drawStoryText();
          }
          break;
        case STATE_LOGO:
            // 绘制标志图像
            graphics.setColor(0x00FFFFFF);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
       	// Centres the logo using the canvas size and draws the whole image.
       	canvas.drawSpriteClipped((canvas.canvasWidth - LOGO_IMAGE.getWidth()) / 2,
						(canvas.canvasHeight - LOGO_IMAGE.getHeight()) / 2,
						LOGO_IMAGE.imageWidth, LOGO_IMAGE.imageHeight,0, 0, LOGO_IMAGE);

            // Pre-increment from 0, so the switch happens on the 150th logo frame.
            if (++layerCount == LOGO_DURATION) { // 持续 150 帧后切换到 TITLE
            	LABEL_TEXTS=null;
                setMode(STATE_TITLE);
            }
            break;

        case STATE_TITLE:
   		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
        	 // Even rows start left and odd rows start right, each offset by
        	 // layerCount*halfWidth/SLIDE_STEPS. With halfWidth 120 and layerCount -10, rows sit 48 px
        	 // either side and meet at 0. "- +" is minus a unary plus.
        	 if(layerCount < 0){
        	 	// 奇偶行从两侧交错滑入
    		 	for (i = TITLE_IMAGE.imageHeight - 1; i >= 0 ; i--) {
    		 		if (i % 2 == 0)
    					canvas.drawSpriteClipped( halfWidth -
                                 + TITLE_IMAGE.getWidth() / 2 + layerCount* halfWidth / SLIDE_STEPS,
                                TEXT_TOP + i,
                                TITLE_IMAGE.imageWidth, 1, 0, i, TITLE_IMAGE);
    		 		else
    		 			canvas.drawSpriteClipped( halfWidth - TITLE_IMAGE.getWidth() / 2 - layerCount* halfWidth / SLIDE_STEPS,
                                TEXT_TOP + i,
                                TITLE_IMAGE.imageWidth, 1, 0, i, TITLE_IMAGE);    			 
    		 	}
        	 }
         else {
	       	// Example: layerCount 5 gives 100, and 13 gives 260 capped to 255, so the text fades
	       	// from black to white over the first 13 frames after the slide.
	       	int brightness = Math.min(255, Math.abs(layerCount) * 20);
	       	
	    	  canvas.drawSpriteClipped( halfWidth - TITLE_IMAGE.getWidth() / 2,
	                       TEXT_TOP,
	                       TITLE_IMAGE.getWidth(), TITLE_IMAGE.getHeight(), 0, 0, TITLE_IMAGE);

	       	GameView.graphics.setColor(brightness, brightness, brightness);
	       	GameView.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
	       	
	       	for(i=COMPANY_LINES.length-1;i>=0;i--){
	       		GameView.graphics.drawString(COMPANY_LINES[i], halfWidth, CREDIT_TOP+ i * LINE_SPACING, Graphics.TOP | Graphics.HCENTER);
	       	}
         }
         
         // Checked after both branches, so the title lasts 100 frames in all: 25 sliding from -25
         // and 75 more from 0 to 74.
         if (++layerCount == 75) {
        	 COMPANY_LINES=null;
        	 resetState();
             } 
            break;

        }
    }

    // ===================== Credits 滚动 =====================

    private void startCredits() {
        // The help text is re-wrapped to TEXT_WIDTH on every entry, and the scroll restarts with
        // the first line just below the box.
        CREDIT_LINES.removeAllElements();
        GameScene.wrapLines(GameStrings.helpTexts, CREDIT_LINES, LIST_FONT, TEXT_WIDTH);
        CREDIT_SCROLL  = 0;
        layerCount     = 0;
        mode     = MODE_CREDITS;
    }

    private boolean scrollCredits() {
        if (KEY_CODE == GameView.KEY_FIRE || KEY_CODE == GameView.KEY_SOFT1 || KEY_CODE == GameView.KEY_NUM5) {
            resetState(); // 按键退出滚动
            return false;
        }

        // The scroll in 2-pixel units equals the frame count, so the text rises 2 pixels per
        // frame.
        CREDIT_SCROLL = layerCount;

        // Ends once the text's bottom, less 100 pixels, has risen above the box top. Example:
        // TEXT_Y 30, TEXT_HEIGHT 260 and 10 lines of 20 give 290 - 2s + 200 - 100 < 30, which
        // first holds at s = 181.
        if (TEXT_Y + TEXT_HEIGHT - CREDIT_SCROLL * 2 
                + (LINE_HEIGHT * CREDIT_LINES.size()) - 100 < TEXT_Y) {
            resetState(); // 滚动完成自动退出
            return false;
        }

        layerCount++; // 每帧滚动 2 像素
        return true;
    }
    
	  /** 绘制 Credits 滚动文本*/
	  public static void drawCreditLines(Vector lines, int scroll, GameView canvas) {
		    // Line i's top is baseY + i*LINE_HEIGHT, and at scroll 0 the text starts just below
		    // the box. The two bounds limit drawing to lines that can reach the box, and an empty
		    // list gives lastVisible -1, so nothing is drawn.
		    int baseY = (TEXT_Y + TEXT_HEIGHT) - scroll * 2;
		    int firstVisible = Math.max(0, (TEXT_Y - baseY) / LINE_HEIGHT);
		    int lastVisible  = Math.min(lines.size() - 1, (TEXT_Y + TEXT_HEIGHT - baseY) / LINE_HEIGHT);

		    // The clip keeps text inside the box band and is reset to the full screen so later
		    // drawing is not cut.
		    GameView.graphics.setClip(0, TEXT_Y, screenWidth, TEXT_HEIGHT);
		    GameView.graphics.setFont(LIST_FONT);

		    for (int i = firstVisible; i <= lastVisible; i++) {
		      canvas.drawShadowedString((String)lines.elementAt(i), TEXT_X -5, baseY + i * LINE_HEIGHT, Graphics.TOP | Graphics.LEFT, COLOR_WHITE, 0);
		    }
		    GameView.graphics.setClip(0, 0, screenWidth, screenHeight);
		  }

// ===================== Story 滚动 =====================
	  
	  private void startStory() {
			STORY_LINES.removeAllElements();
			GameScene.wrapText(GameStrings.introText, 
					STORY_LINES, STORY_FONT, TEXT_WIDTH_STORY);
			STORY_SCROLL  = 0;
			layerCount     = 0;
			mode     = MODE_STORY;
  }

private boolean scrollStory() {
	if (KEY_CODE == GameView.KEY_FIRE || KEY_CODE == GameView.KEY_SOFT1 || KEY_CODE == GameView.KEY_NUM5) {
		resetState(); // 按键退出滚动
	           return false;
	        }

	// Dividing by 4 makes the story rise 2 pixels every 4 frames.
	STORY_SCROLL = layerCount / 4; // 滚动速度较慢

	     // Ends once the text's bottom, less 10 pixels, has risen above the story box top.
	     if (TEXT_Y_STORY + TEXT_HEIGHT_STORY - STORY_SCROLL * 2 -10 
	                + (LINE_HEIGHT_STORY * STORY_LINES.size()) < TEXT_Y_STORY) {
	            resetState(); // 滚动完成自动退出
	            return false;
	        }

	        layerCount++;
	      return true;
	            }


/** 绘制 Story 文本*/
private void drawStoryText() {
	 int baseY = (TEXT_Y_STORY + TEXT_HEIGHT_STORY) - STORY_SCROLL * 2;
     int firstVisible = Math.max(0, (TEXT_Y_STORY - baseY) / LINE_HEIGHT_STORY);
     int lastVisible  = Math.min(STORY_LINES.size() - 1, (TEXT_Y_STORY + TEXT_HEIGHT_STORY - baseY) / LINE_HEIGHT_STORY);

     // 设置绘制区域和字体
	   canvas.graphics.setColor(0);
      // The screen is cleared to black each frame, since no panel is drawn behind the story.
      canvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
     canvas.graphics.setClip(0, TEXT_Y_STORY, screenWidth, TEXT_HEIGHT_STORY);
     canvas.graphics.setFont(STORY_FONT);

     for (int i = firstVisible; i <= lastVisible; i++) {
         canvas.drawShadowedString((String)STORY_LINES.elementAt(i), TEXT_X_STORY,
                 baseY + i * LINE_HEIGHT_STORY, Graphics.TOP | Graphics.LEFT, COLOR_WHITE_TEXT, 0);
     }

     canvas.graphics.setClip(0, 0, screenWidth, screenHeight);
}
    /**
     * Draws the title slide and fade the way render's title branch does but does not advance
     * layerCount; it uses a brightness step of 10 and a small bold font.
     */
    private void drawTitle(int layerCount) {
    	int  i = 0;

      graphics.setColor(0);
	graphics.fillRect(0, 0, screenWidth, screenHeight);
   if(layerCount < 0){
		 	for (i = TITLE_IMAGE.imageHeight - 1; i >= 0 ; i--) {
		 		if (i % 2 == 0)
					canvas.drawSpriteClipped( halfWidth -
                            + TITLE_IMAGE.getWidth() / 2 + this.layerCount* halfWidth / SLIDE_STEPS,
                         TEXT_TOP + i,
                           TITLE_IMAGE.imageWidth, 1, 0, i, TITLE_IMAGE);
		 		else
		 			canvas.drawSpriteClipped( halfWidth - TITLE_IMAGE.getWidth() / 2 - this.layerCount* halfWidth / SLIDE_STEPS,
                         TEXT_TOP + i,
                           TITLE_IMAGE.imageWidth, 1, 0, i, TITLE_IMAGE);
		 	}
   	 }
    else {
	       	int brightness = Math.min(255, Math.abs(layerCount) * 10);
	       	
	    	  canvas.drawSpriteClipped( halfWidth - TITLE_IMAGE.getWidth() / 2,
	    			  TEXT_TOP,
	                       TITLE_IMAGE.getWidth(), TITLE_IMAGE.getHeight(), 0, 0, TITLE_IMAGE);

	       	GameView.graphics.setColor(brightness, brightness, brightness);
	       	GameView.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
	       	
	       	for(i=COMPANY_LINES.length-1;i>=0;i--){
	       		GameView.graphics.drawString(COMPANY_LINES[i], halfWidth, CREDIT_TOP+ i * LINE_SPACING, Graphics.TOP | Graphics.HCENTER);
	       	}
 }
    }
    
    // 更新菜单选中项
    private  boolean updateMenu() {
        // KEY_UP moves up and KEY_DOWN moves down over items 0..3. Up from 0 wraps to 3 and down
        // from 3 wraps to 0.
        if (KEY_CODE == GameView.KEY_UP) { // 上
            // A negative index is first set to item 0 rather than moved.
            if (SELECTED_INDEX < ITEM_NONE) {
                SELECTED_INDEX = ITEM_NONE;
            } else if (--SELECTED_INDEX < ITEM_NONE) {
                SELECTED_INDEX = ITEM_THIRD;
            }
        } else if (KEY_CODE == GameView.KEY_DOWN) { // 下
            if (SELECTED_INDEX < ITEM_NONE) {
                SELECTED_INDEX = ITEM_NONE;
            } else if (++SELECTED_INDEX >= MENU_PRESS_MAX) {
                SELECTED_INDEX = ITEM_NONE;
            }
        } else if (KEY_CODE == GameView.KEY_FIRE
                || KEY_CODE == GameView.KEY_SOFT1
                || KEY_CODE == GameView.KEY_NUM5) { // 确认
            if (SELECTED_INDEX >= ITEM_NONE && SELECTED_INDEX < MENU_PRESS_MAX) {
                // Confirm acts only once the item's counter has reached 4, i.e. after four frames
                // of selection, so pressing right after moving does nothing.
                if (PRESS_COUNTERS[SELECTED_INDEX] == MENU_PRESS_MAX) {
                    switch (SELECTED_INDEX) {
                    case ITEM_NONE: // Start
						// A new game resets the game scene, hands it to the loading scene, makes
						// the loading scene the current screen and calls its setCanvas.
						canvas.gameScene.resetGame();
                        canvas.loadingScene.enterScene(this, canvas.gameScene);
                        canvas.screen   = canvas.loadingScene;
                        canvas.screen.setCanvas(canvas);
                        break;
                    case ITEM_FIRST: // Load
                        // Only save bytes 0 to 8 start a map change; -1 (no save) leaves the menu
                        // as it is.
                        if (SAVED_STATE >= 0 && SAVED_STATE < 9) {
                            canvas.gameScene.requestMapChange(SAVED_STATE);
                            canvas.loadingScene.enterScene(this, canvas.gameScene);
                            canvas.screen   = canvas.loadingScene;
                            canvas.screen.setCanvas(canvas);
                        }
                        break;
                    case ITEM_SECOND: // Help
                        startCredits();
                        break;
                    case ITEM_THIRD: // Exit
                        canvas.gameApp.notifyDestroyed();
                        break;
                    }
                    // Returned after any handled confirm, even when Load did nothing, so that
                    // frame skips both the counter update and drawMenu.
                    return false; // 选择完成，返回 false
                }
            }
        }

        // 选中项计数递增，其余递减
        for (int menuItem = 0; menuItem < MENU_PRESS_MAX; menuItem++) {
            if (menuItem == SELECTED_INDEX) {
                if (PRESS_COUNTERS[menuItem] < MENU_PRESS_MAX) {
                    PRESS_COUNTERS[menuItem]++;
                }
            } else if (PRESS_COUNTERS[menuItem] > 0) {
                PRESS_COUNTERS[menuItem]--;
            }
        }

        return true; // 菜单仍然活动
    }

    // 绘制菜单项背景和图标
    private void drawMenu() {
        canvas.drawSpriteClipped( 0, 0, BACKGROUND_IMAGE.imageWidth, BACKGROUND_IMAGE.imageHeight,0,0, BACKGROUND_IMAGE);

        int x;
        for (int menuItem = ITEM_NONE; menuItem < MENU_PRESS_MAX; menuItem++) {
            // 绘制菜单背景框
            if (PRESS_COUNTERS[menuItem] != 0) {
                // Example: counter 4 gives 28 - 109 + 92 = 11, so a fully selected panel starts 11
                // pixels in; at counter 0, item 3 rests at -81 + 21 = -60.
                x = ICON_BASE_X - ICON_WIDTH + PRESS_COUNTERS[menuItem] * PRESS_OFFSET;
            } else {
                x = ICON_BASE_X - ICON_WIDTH + ICON_OFFSETS[menuItem];
            }

            // Rows sit ICON_ROW_GAP apart starting at 90 - 30 = 60 for item 0, so item 3 is at
            // 150.
            canvas.drawSpriteClipped(x, ICON_BASE_Y + (menuItem - 1) * ICON_ROW_GAP,
                       ICON_WIDTH, ICON_HEIGHT, 0, 0, FRAME_IMAGE);
            // 绘制图标
            canvas.drawSpriteClipped(x + LABEL_OFFSET_X,
					ICON_BASE_Y + (menuItem - 1) * ICON_ROW_GAP
							+ SHADOW_OFFSET,
					ICON_SHEET.imageWidth, ICON_SIZE,
					0, ICON_SIZE * menuItem,
					ICON_SHEET);
        }

        // 绘制左侧装饰条
       canvas.drawSpriteClipped( 0, 0, 11, screenHeight, 0,0, BACKGROUND_IMAGE);
    }

    
}
