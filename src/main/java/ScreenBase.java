/*
 * Abstract base for the game's screens: subclasses supply update, render, key handling and the
 * canvas and mode setters. Screen size and half size are static values copied from GameView once,
 * when this class is first initialized.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class ScreenBase 
{
    int pendingCount = 0;
    GameView canvas;
    Graphics graphics;
    byte mode;
    int layerCount;
    Vector layers;

    static int screenWidth = GameView.canvasWidth;
    static int screenHeight = GameView.canvasHeight;
    static int halfWidth = ScreenBase.screenWidth / 2;
    static int halfHeight = ScreenBase.screenHeight / 2;

    static int pendingKey = 0;
    private static int lastKey = 0;

	public ScreenBase() 
	{
	}

	/**
	 * Returns the key stored in pendingKey and clears it, so each press is handled only once.
	 */
	protected static int consumeKey() 
	{
	    lastKey = pendingKey;
	    pendingKey = 0;
	    return lastKey;
	}

    public abstract void update(); 
	
    public abstract void render(); 
	
    public abstract void handleKey(int keyCode); 
	
    public abstract void setCanvas(GameView canvas); 

	public abstract void setMode(int mode);

	public void handleKeyRelease(int keyCode)
	{
	}

}
