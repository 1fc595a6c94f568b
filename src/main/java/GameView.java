import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas: sprite library, key state and repaint timer.
 */
class GameView extends FullCanvas  {
    
    static final boolean 	DEBUG            = false;
    static final int  		MAX_SPRITES    = 10;
    
    static final byte 	SOUND_DEFAULT       = 20;
    
    GameAppBase 			gameApp;

    //Debug
    static boolean debugEnabled = false;
    static String  versionString = "Ver 1.0"; 

    //Graphics
    public Image  			offscreenImage = null;
    public static Graphics	graphics      = null;
    
    public ScreenBase 		screen        = null;
    
    //Timer and repaint variables
    boolean       			needsRepaint;
    Timer        			timer;
    private long 			lastFrameTime;
    private long 			frameTimeDelta; 
    private volatile Thread	gameThread  = null;
    private int 			frameRate   = 50;
    static int				canvasHeight;
    static int				canvasWidth;
    
    GameScene 				gameScene    = null;
    BattleScreen			battleScreen = null;
    MainMenuScreen			menuScreen   = null;
    LoadingScene 			loadingScene = null;
    
    Image 					backgroundImage = null;
    
    boolean				paused       = false;
    static Random 		random       = new Random();
    
    boolean 				busy         = false;
    long 					totalMemory  = Runtime.getRuntime().totalMemory();
    long 					freeMemory   = Runtime.getRuntime().freeMemory();
    
    private long 			lastKeyTime  = -1;
    private long 			keyRepeatStart   = 0;
    private int 			pressedTicks = 0; 
    private int 			heldTicks    = 0; 

    //Sprites
    short 		spriteCount = 0;
    short 		spriteCursor = 0;
    ImageHolder[] sprites = null;
    
    /**
    * Constructor.
    */
    protected GameView(GameAppBase app) {
    	System.out.println("GameViewBase");
    	 gameApp   = app;
		 canvasWidth = getWidth();
		 canvasHeight = getHeight();
		 needsRepaint = true;
		 
		 // Twenty holders are created up front so every slot is non-null; getSprite checks against
		 // this same length, not MAX_SPRITES.
		 sprites = new ImageHolder[ 20 ];
		 for ( int i = 19; i >= 0; i--) sprites[ i ] = new ImageHolder();
		 
		 gameScene  		= new GameScene(); 
		 battleScreen   = new BattleScreen();
		 menuScreen = new MainMenuScreen();
		 loadingScene = new LoadingScene();
		 
		 menuScreen.setMode( MainMenuScreen.STATE_LOGO );
		 loadingScene.enterScene( null, menuScreen );
	 	 screen = loadingScene;
	 	 screen.setCanvas( this );
    }
    
    /**
     * Unloads all sprites and resets the sprite count and cursor.
     */
     protected void	resetSprites() {
    	// Every slot is cleared, not just the loaded ones; the holders stay in place so later
    	// addSprite calls reuse them.
    	for ( int i = sprites.length - 1; i >= 0 ; i-- ) sprites[ i ].unloadImage();
    	spriteCount = spriteCursor = 0;
     }

     /**
     * Rewinds the sprite cursor and keeps the loaded images, so the next screen's nextSprite()
     * calls hand them out from slot 0 in the order they were loaded.
     */
     protected void	clearResources() {
    	spriteCursor = 0;
     }

     /**
     * Adds a sprite to the sprite library.
     * @param imagePath The path to the image file to be loaded.
     * @return Pointer to the holder for the image data.
     */
    protected ImageHolder addSprite( String imagePath ) {
    	// The slot is taken even when loadImage returns -1, so a failed load still advances
    	// spriteCount. More than twenty calls without resetSprites throw
    	// ArrayIndexOutOfBoundsException.
    	sprites[ spriteCount++ ].loadImage( imagePath );
    	return sprites[ spriteCount - 1 ];
    }

    /**
     * Fetches a pointer to the next sprite in the list and increments the sprite cursor.
     * The cursor wraps around after the last loaded sprite.
     * @return Pointer to the holder for the image data.
     */
    protected ImageHolder	nextSprite() {
    	// The cursor runs 1..spriteCount and indexes cursor-1. With spriteCount 3 it returns
    	// slots 0, 1, 2, then 0 again. With spriteCount 0 it always returns slot 0.
    	if ( ++spriteCursor > spriteCount ) spriteCursor = 1;
		return sprites[ spriteCursor - 1 ];
    }

    /**
     * Returns a pointer to the specified sprite element.
     * @param index The index of the element in the list (array).
     * @return Pointer to the holder for the image data or null, if the index is out of range.
     */
    protected ImageHolder getSprite( int index ) {
    	// Indices 0..19 match the array length; an in-range index may still return a holder whose
    	// image is null.
    	if ( index < 0 || index >= 20 ) return null;
    	return sprites[ index ];
    }

    /**
     * Called when the view is notified that it is about to become active.
     */
    protected void showNotify() {
    	// A form shown over the game stopped the timer; coming back restarts it.
    	if ( timer == null ) startTimer( frameRate );
    }

    /**
     * Called when the view is notified that it is about to be hidden.
     */
    protected void hideNotify() {
    	if ( screen == gameScene ) {
    	  // Only the game scene reacts to hiding; in phase 0 it moves to phase 1 with cursor and
    	  // step reset.
    	  if ( gameScene.mode == 0 ) {
    		gameScene.menuCursor = 0;
    	    gameScene.mode = 1; gameScene.layerCount = 0;
    	  }
    	}
    	
    	// Directions held when the view was hidden are cleared so they do not stay set afterwards.
    	keyState = 0;
    }

    /**
     * Initiates the timer used for repainting the screen once initialisation has finished.
     * @param fps Not used; the timer always runs every 30 ms.
     */
    public void	startTimer( int fps ) {
    	// A screen starts the timer each time it is set up, so the one running is stopped first.
    	stopTimer();
    	RepaintTask rt = new RepaintTask( this );
    	timer = new Timer();
    	// 1000 / 33 is 30 ms in integer arithmetic, about 33 ticks per second whatever fps is; the
    	// first tick runs at once.
    	timer.schedule( rt, 0, 1000 / 33);
    }
    
    /**
     * Stops the repaint timer.
     */
    public void	stopTimer() {
    	// Repeated calls are allowed; the cancelled timer is dropped so startTimer can create a
    	// new one.
    	if ( timer == null ) return;
    	timer.cancel(); timer = null;
    }
    
    /**
     * Implements the three-way (repaint - render - destroy) graphics functionality.
     * This method is not for direct calling. However, it must be declared 'public' to 
     * be able to override the parent 'paint'.
     * @param graphics
     */
    public void paint( Graphics graphics ) {
    	// Only frames requested by requestRepaint are rendered; other paint calls leave the canvas
    	// as it is.
    	if ( !needsRepaint ) return;
    	
    	// Both static handles are refreshed before rendering so the static draw helpers and other
    	// classes draw into this frame's Graphics.
    	directGraphics = DirectUtils.getDirectGraphics( graphics );
    	GameView.graphics = graphics;
    	
    	screen.render();
        // Clearing the flag after render lets the next timer tick request a new frame.
        needsRepaint = false;
    }

    /**
     * Draws a sprite on the screen using the specified clipping area.
     * @param x The left-most coordinate of the total sprite area (usually boundingRect.x).
     * @param y The upper-most coordinate of the total sprite area (usually boundingRect.y).
     * @param width The width of the clipping area.
     * @param height The height of the clipping area.
     * @param offsetX Horizontal offset of the visible part within the image.
     * @param offsetY Vertical offset of the visible part within the image.
     */
    public static void	drawSpriteClipped( int x, int y, int width,  int height,
    								    int offsetX, int offsetY, ImageHolder sprite )
    {
        // The image is shifted by the offset so the clip window shows the region starting at
        // (offsetX, offsetY); offset 16,0 with width 16 shows image columns 16 to 31 at x. The
        // clip is reset to the full canvas afterwards.
        graphics.setClip( x, y, width, height );
        graphics.drawImage( sprite.image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT );
        graphics.setClip ( 0, 0, canvasWidth, canvasHeight );
    }
    public static DirectGraphics directGraphics = null;
    
    public ScreenBase currentScreen = null;
    
    //keyboard variables
    int keyStateSnapshot = 0;
    int keyState = 0;
    
    /**
     * Returns a value from a to b inclusive when b >= a; randomInt(0, 99) reduces the non-negative
     * n modulo 100.
     */
    public static int randomInt( int a, int b ) { int n = random.nextInt(); if ( n < 0 ) n = -n; return n % ( b + 1 - a ) + a; }
    
	/**
	 * Same bit positions as the MIDP GameCanvas UP, LEFT, RIGHT and DOWN pressed masks.
	 */
	static final int KEY_BITS_RIGHT = 1 << 5, KEY_BITS_LEFT = 1 << 2, KEY_BITS_DOWN = 1 << 6, KEY_BITS_UP = 1 << 1;

	/**
	 * The snapshot is cleared by requestRepaint each frame; keyState itself changes only on key
	 * events and in hideNotify.
	 */
	public int getKeyState() {		keyStateSnapshot = keyState;return keyStateSnapshot;	}

    /**
     * Draws a clipped part of a sprite, rotated according to transform
     * (0: none, 1: 90, 3: 180, 2, 5 and 6: 270 degrees; other values draw nothing).
     */
    public void	drawSpriteTransformed( int x, int y, int width,  int height,
    		 							int offsetX, int offsetY, int transform, int cycle, ImageHolder sprite ) {
	    // Nothing is drawn before the first paint, since graphics and directGraphics are set only
	    // there.
	    if ( sprite.image == null || graphics == null ) return;
	    
	    int rotation = 0;
	    switch ( transform ) {
	    case 0:
	    	graphics.setClip( x, y, width, height );
	    	graphics.drawImage( sprite.image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT );
	    	graphics.setClip ( 0, 0, canvasWidth, canvasHeight );
	    	break;
	    case 1: rotation = 90;
	    	graphics.setClip( x, y, width, height );
	    	// 90, 180 and 270 match the DirectGraphics ROTATE_90, ROTATE_180 and ROTATE_270
	    	// values.
	    	directGraphics.drawImage( sprite.image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT, rotation );	
	    	graphics.setClip ( 0, 0, canvasWidth, canvasHeight );
	    	break;
	    // Transforms 2, 5 and 6 all draw with the same 270-degree rotation.
	    case 2: rotation = 270;
	    	graphics.setClip( x, y, width, height );
	    	directGraphics.drawImage( sprite.image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT, rotation );	
	    	graphics.setClip ( 0, 0, canvasWidth, canvasHeight );	    	
	    	break;
	    case 3: rotation  = 180;	    	
	    	graphics.setClip( x, y, width, height );
	    	directGraphics.drawImage( sprite.image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT, rotation );
	    	graphics.setClip ( 0, 0, canvasWidth, canvasHeight );
	    	break;
	    case 5: rotation = 270;
	    	graphics.setClip( x, y, width, height );
	    	directGraphics.drawImage( sprite.image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT, rotation );	
	    	graphics.setClip ( 0, 0, canvasWidth, canvasHeight );		    	
	    	break;
	    case 6: rotation = 270;
	    	graphics.setClip( x, y, width, height );
	    	directGraphics.drawImage( sprite.image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT, rotation );	
	    	graphics.setClip ( 0, 0, canvasWidth, canvasHeight );	    	
	    	break;
	    }
    }
    

   /**
    * Draws a string onto the main graphics object with a shadow.
    * @param text The text to be drawn.
    * @param x Left-most coordinate.
    * @param y Upper-most coordinate.
    * @param anchor The anchor for the drawing operation.
    * @param color The desired color for the text.
    * @param shadowColor The color to be used for the "shadow". 
    */
    public void	drawShadowedString( String text, int x, int y, int anchor, int  color, int shadowColor ) {
       // The shadow is drawn first, one pixel right and down, so the text covers it; the colour is
       // left set to color.
       graphics.setColor( shadowColor );
       graphics.drawString( text, x + 1, y + 1, anchor );
       graphics.setColor( color );
       graphics.drawString( text, x, y, anchor );
    }

    int pixelBuffer[] = new int[ 4 * 64 * 3 ];
    
    private int thumbOffset = 0, thumbLength = 0;
    
    /**
     * Draws a vertical scroll bar with a shadow. Nothing is drawn when all entries are visible.
     * @param x Left-most coordinate.
     * @param y Upper-most coordinate.
     * @param length Total length of the bar.
     * @param offset Index of the first visible entry.
     * @param entryCount Total number of entries.
     * @param visibleCount Number of visible entries.
     */
    public void	drawBar( int x, int y, int length,  int offset,  int entryCount,  int visibleCount ) {
    	// Returns when all entries fit; this also avoids dividing by zero when entryCount is 0 and
    	// visibleCount is not negative.
    	if ( visibleCount >= entryCount ) return; 
    	
         // Thumb length and position scale by length / entryCount: with length 100, 20 entries,
         // 5 visible and offset 10 the thumb is 25 long and starts 50 down.
         thumbLength = length * visibleCount / entryCount;
         thumbOffset = length * offset / entryCount;
        
         // The black pass lies one pixel right and down of the white pass drawn over it, giving
         // the shadow.
         graphics.setColor( 0x000000 ); 
 	     graphics.drawLine( x + 1, y, x + 1, y + length );
 	     graphics.fillRect( x - 1, y + thumbOffset + 1, 4, thumbLength);

 	     graphics.setColor( 0xffffff ); 
	     graphics.drawLine( x, y, x, y + length );
	     graphics.fillRect( x - 2, y + thumbOffset, 4, thumbLength);
    }
    
    //Key codes
    final static int KEY_NONE  = 0;
    /**
     * Raw key codes as passed to keyPressed and keyReleased; only the four arrows also update
     * keyState.
     */
    final static int KEY_UP    = -1;
    final static int KEY_DOWN  = -2;
    final static int KEY_LEFT  = -3;
    final static int KEY_RIGHT = -4;
    final static int KEY_FIRE  = -5;
    final static int KEY_SOFT1 = -6;
    final static int KEY_SOFT2 = -7;
    final static int KEY_STAR  = -8;  
    final static int KEY_POUND = -9;
    
    protected void keyPressed( int keyCode ) {
    	switch ( keyCode ) {
    	     // The bit is set before the screen sees the key, so the screen's handler reads the
    	     // updated state.
    	     case KEY_RIGHT: keyState |= KEY_BITS_RIGHT; break; 
    	     case KEY_LEFT:  keyState |= KEY_BITS_LEFT;  break; 
    	     case KEY_DOWN:  keyState |= KEY_BITS_DOWN;  break; 
    	     case KEY_UP:    keyState |= KEY_BITS_UP;    break;
    	}

    	screen.handleKey( keyCode );
    }

    int lastKeyCode = -22;
    protected void keyReleased( int keyCode ) {
    	lastKeyCode = keyCode;
    	switch ( keyCode ) {
    	     case KEY_RIGHT: keyState &= ~KEY_BITS_RIGHT; break; 
    	     case KEY_LEFT:  keyState &= ~KEY_BITS_LEFT;  break; 
    	     case KEY_DOWN:  keyState &= ~KEY_BITS_DOWN;  break; 
    	     case KEY_UP:    keyState &= ~KEY_BITS_UP;    break;
    	}
    	
    	screen.handleKeyRelease( keyCode );
    }
    
    /*
     * Requests a new frame once the previous one has been painted and a screen is set.
     */
    private void requestRepaint() {
    	// Skipped while the previous frame is still pending, so timer ticks never stack requests.
    	if ( !needsRepaint && screen != null) {
    		needsRepaint = true;
    		keyStateSnapshot = 0;
    		repaint( 0, 0, canvasWidth, canvasHeight );
    		// serviceRepaints blocks the timer thread until paint has returned, so one tick
    		// renders at most one frame.
    		serviceRepaints();
    	}
    }
    
    /**
     * Runs on the Timer thread; each tick only asks the view for a repaint.
     */
    static class RepaintTask extends TimerTask {
    	private final GameView parent_;
        public RepaintTask( GameView parent ) { 	parent_ = parent; } 
        public void run() {   parent_.requestRepaint(); }
    }    
    
}
