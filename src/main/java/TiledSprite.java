/*
 * Draws one frame cut from a grid image, clipped to a window and rendered with one of eight rotate
 * or mirror transforms through Graphics.drawRegion. initFrames numbers the frames row by row, and
 * sequence maps animation positions to those frame numbers, with sequenceIndex as the current
 * position. The anchor, or reference pixel, stays at the same screen point when the transform or
 * frame size changes: applyTransform and setImage shift x and y by the difference in mapX and mapY
 * offsets. updateView then recomputes the source region and the drawn width and height.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledSprite extends Sprite
{
    DirectGraphics dg = null;
    
    Image image = null; 

	/**
	 * These values match the transform codes Graphics.drawRegion takes in MIDP 2.0, so transform
	 * is passed to it unchanged.
	 */
	public static final int TRANS_NONE = 0;
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_MIRROR = 2;
	public static final int TRANS_MIRROR_ROT90 = 7;
	public static final int TRANS_MIRROR_ROT180 = 1;
	public static final int TRANS_MIRROR_ROT270 = 4;
	
	private static final int TRANS_INVERTED_AXES = 4;
	private static final int TRANS_Y_FLIP = 2;
	private static final int TRANS_X_FLIP = 1;
	private static final int ALPHA_BITMASK = 0xFF000000;
	
	// frame management
	Image sourceImage;
	int frameCount;
	/**
	 * Top-left pixel of each frame in sourceImage, indexed by frame number as filled by
	 * initFrames.
	 */
	int frameX[];
	int frameY[];
	int frameWidth;
	int frameHeight;
	/**
	 * Maps an animation position to a frame number; customSequence records whether the array came
	 * from setSequence rather than being the default 0 to frameCount-1.
	 */
	int sequence[];
	private int sequenceIndex;
	private boolean customSequence;
	
	// position/transform management 
	int anchorX;
	/**
	 * The anchor is the reference pixel in untransformed frame coordinates; mapX and mapY give its
	 * place in the transformed frame.
	 */
	int anchorY;
	
	// view management
	int windowX;
	/**
	 * The window is the part of the frame that is drawn, placed at x+windowX, y+windowY;
	 * resetWindow makes it the whole frame.
	 */
	int windowY;
	int windowWidth;
	int windowHeight;
    int transform;
    /**
     * The window's rectangle in source frame coordinates for the current transform, recomputed by
     * updateView.
     */
    int viewX;
    int viewY;
    int viewWidth;
    int viewHeight;

    public TiledSprite(Image image) 
    {
		super(image.getWidth(), image.getHeight());
		initFrames(image, image.getWidth(), image.getHeight(), false);
		resetWindow();
		applyTransform(TRANS_NONE);
	}

    /**
     * Image sides must be exact multiples of the frame size; a 64x32 image with 16x16 frames gives
     * 4 by 2, so 8 frames.
     */
    public TiledSprite(Image image, int frameWidth, int frameHeight)
    {
		super(frameWidth, frameHeight);
		if (frameWidth < 1 || frameHeight < 1
			|| image.getWidth() % frameWidth != 0
			|| image.getHeight() % frameHeight != 0)
		{
			throw new IllegalArgumentException();
		}
		initFrames(image, frameWidth, frameHeight, false);
		resetWindow();
		applyTransform(TRANS_NONE);
	}

    /**
     * Copies another sprite's frames, position, window, transform, visibility, sequence and
     * current frame; the null test sits inside the super arguments because the super call must
     * come first.
     */
    public TiledSprite(TiledSprite ls) 
    {
		super(ls == null ? 0 : ls.getWidth(), ls == null ? 0 : ls.getHeight());
		if (ls == null) 
		{
			throw new NullPointerException();
		}
		sourceImage = Image.createImage(ls.sourceImage);
		frameCount = ls.frameCount;
		frameX = new int[frameCount];
		frameY = new int[frameCount];
		System.arraycopy(ls.frameX, 0, frameX, 0, ls.getFrameCount());
		System.arraycopy(ls.frameY, 0, frameY, 0, ls.getFrameCount());
		super.x = ls.getX();
		super.y = ls.getY();
		anchorX = ls.anchorX;
		anchorY = ls.anchorY;
		windowX = ls.windowX;
		windowY = ls.windowY;
		windowWidth = ls.windowWidth;
		windowHeight = ls.windowHeight;
    	frameWidth = ls.frameWidth;
    	frameHeight = ls.frameHeight;
		// The transform must be applied before setRefPixelPosition, because setRefPixelPosition reads it to turn
		// the reference point back into x and y.
		applyTransform(ls.transform);
		setVisible(ls.isVisible());
		// setSequence replaces this array before setFrame runs, so the index check uses the copied
		// sequence length.
		sequence = new int[ls.getSequenceLength()];
		setSequence(ls.customSequence ? ls.sequence : null);
		setFrame(ls.getFrame());
		setRefPixelPosition(ls.getRefPixelX(), ls.getRefPixelY());
    }

    public void setAnchor(int x, int y) 
    {
    	anchorX = x;
    	anchorY = y;
    }

    /**
     * Places the anchor's transformed position at (x, y). With frameWidth 16, anchor (3, 5) and
     * TRANS_MIRROR, mapX gives 12, so setRefPixelPosition(100, 50) sets x to 88 and y to 45.
     */
    public void setRefPixelPosition(int x, int y)
    {
    	super.x = x - mapX(anchorX, anchorY, transform);
    	super.y = y - mapY(anchorX, anchorY, transform);
    }

    /**
     * Inverse of setRefPixelPosition: x plus the anchor's transformed offset.
     */
    public int getRefPixelX()
    {
    	return super.x + mapX(anchorX, anchorY, transform);
    }

    public int getRefPixelY()
    {
    	return super.y + mapY(anchorX, anchorY, transform);
    }

    /**
     * Takes a position in the sequence, not a frame number; the valid range is 0 to sequence
     * length minus 1.
     */
    public void setFrame(int sequenceIndex) 
    {
		if (sequenceIndex < 0 || sequenceIndex >= this.sequence.length)
		{
			throw new IndexOutOfBoundsException();
		}
		this.sequenceIndex = sequenceIndex;
	}

    public final int getFrame() 
    {
		return sequenceIndex;
	}

    public int getFrameCount() 
    {
		return frameCount;
	}

    public int getSequenceLength() 
    {
		return sequence.length;
	}

    /**
     * Wraps to 0 after the last position, so with a 4-entry sequence position 3 goes to 0.
     */
    public void nextFrame() 
    {
		sequenceIndex = (sequenceIndex + 1) % sequence.length;
	}

    public void previousFrame() 
    {
		if (sequenceIndex == 0) 
		{
			sequenceIndex = sequence.length - 1;
		} else {
			sequenceIndex--;
		}
	}

    public final void paint(Graphics g) 
    {
    	if (g == null) {
			throw new NullPointerException();
    	}
		// The current frame's corner plus viewX and viewY selects the source region; the
		// destination is x+windowX, y+windowY.
		if (visible) 
		{
			// blit the frame's view region with the transform, at the window's place
	        g.drawRegion(sourceImage,
					frameX[sequence[sequenceIndex]] + viewX, 
					frameY[sequence[sequenceIndex]] + viewY, 
					viewWidth, 
					viewHeight, 
					transform, 
					super.x + windowX, 
					super.y + windowY, 
					Graphics.TOP | Graphics.LEFT);
		}
    }

    /**
     * Null restores the default sequence; otherwise the array must be non-empty and hold only
     * valid frame numbers. It is copied, so later changes by the caller have no effect. Either way
     * the position resets to 0.
     */
    public void setSequence(int sequenceIndex[]) 
    {
		if (sequenceIndex == null) 
		{
			this.sequenceIndex = 0;
			customSequence = false;
			sequence = new int[frameCount];
			for (int i = 0; i < frameCount; i++) 
			{
				this.sequence[i] = i;
			}
			return;
		}
		if (sequenceIndex.length < 1) 
		{
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < sequenceIndex.length; i++) 
		{
			if (sequenceIndex[i] < 0 || sequenceIndex[i] >= frameCount) 
			{
				throw new ArrayIndexOutOfBoundsException();
			}
		}
		customSequence = true;
		sequence = new int[sequenceIndex.length];
		System.arraycopy(sequenceIndex, 
		    0, 
		    this.sequence, 
		    0, 
		    sequenceIndex.length);
		this.sequenceIndex = 0;
	}

    /**
     * If the new image has fewer frames, the custom sequence is dropped and the position resets.
     * When the frame size changes, the reference pixel is saved and restored around the rebuild,
     * and the window resets to the whole frame.
     */
    public void setImage(Image image, int frameWidth, int frameHeight) 
    {
		if (frameWidth < 1 || frameHeight < 1
			|| image.getWidth() % frameWidth != 0
			|| image.getHeight() % frameHeight != 0)
		{
			throw new IllegalArgumentException();
		}
	
		int frameCount =
			(image.getWidth() / frameWidth) * (image.getHeight() / frameHeight);
		boolean frameSequenceValid = true;
		if (frameCount < this.frameCount)
		{
			frameSequenceValid = false;
			customSequence = false;
		}
	
		// Same frame size: width, height and the view stay valid, so only the frame tables are
		// rebuilt.
		if (this.frameWidth == frameWidth && this.frameHeight == frameHeight) 
		{
			initFrames(image, frameWidth, frameHeight, frameSequenceValid);
		} else {
			int oldRefX = super.x + mapX(anchorX, anchorY, transform);
			int oldRefY = super.y + mapY(anchorX, anchorY, transform);
			
			super.setWidth(frameWidth);
			super.setHeight(frameHeight);
			
			initFrames(image, frameWidth, frameHeight, frameSequenceValid);
			resetWindow();
			
			super.x = oldRefX - mapX(anchorX, anchorY, transform);
			super.y = oldRefY - mapY(anchorX, anchorY, transform);
			
			// updateView also sets width and height, swapping them for quarter-turn transforms.
			updateView(transform);
		}
	}

    /**
     * Negative sizes throw; reapplying the current transform leaves x and y unchanged and only
     * recomputes the view.
     */
    public void setWindow(int x, int y, int width, int height) 
    {
		if (width >= 0 && height >= 0) 
		{
		    this.windowX = x;
		    this.windowY = y;
		    this.windowWidth = width;
		    this.windowHeight = height;
		    applyTransform(transform);
		} else {
		    throw new IllegalArgumentException();
		}
	}

    public void setTransform(int transform) 
    {
		applyTransform(transform);
	}
    
    /**
     * keepSequence false resets the position to 0. A custom sequence array is kept as is, while
     * the default one is rebuilt for the new frame count.
     */
    private void initFrames(	Image image, 
			int frameWidth, 
			int frameHeight, 
			boolean keepSequence) 
    {
		int imgWidth = image.getWidth();
		int imgHeight = image.getHeight();
		int xFrames = imgWidth / frameWidth;
		int yFrames = imgHeight / frameHeight;
	    
		this.sourceImage = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		frameCount = xFrames * yFrames;
		this.frameX = new int[frameCount];
		this.frameY = new int[frameCount];
		
		if (!keepSequence) 
		{
			sequenceIndex = 0;
		}
		if (!customSequence) 
		{
			sequence = new int[frameCount];
		}
	
		int dx = 0;
		int dy = 0;
		int seqIdx = 0;
		
		for (; dy < imgHeight; dy += frameHeight) 
		{
		    for (dx = 0; dx < imgWidth; dx += frameWidth) 
		    {
				this.frameX[seqIdx] = dx;
				this.frameY[seqIdx] = dy;
				if (!customSequence) 
				{
				    sequence[seqIdx] = seqIdx;
				}
				seqIdx++;
		    }
		}
	}

    private void resetWindow() 
    {
		this.windowX = 0;
		this.windowY = 0;
		this.windowWidth = this.width;
		this.windowHeight = this.height;
	}

    /**
     * Uses strict inequalities, so rectangles that only share an edge do not count as overlapping.
     */
    private boolean intersects(	int ax1, 
			int ay1, 
			int ax2, 
			int ay2, 
			int bx1, 
			int by1, 
			int bx2, 
			int by2) 
    {
		return bx1 < ax2 && by1 < ay2 && bx2 > ax1 && by2 > ay1;
	}
	
    /**
     * Converts a screen rectangle's corner to an x in sourceImage for the current frame, using the
     * edge and axis that the transform maps onto the frame's x axis.
     */
    private int transformX(	int x1, 
			int y1, 
			int x2, 
			int y2) 
    {
		int ret = 0;
		switch (transform) {
		case TRANS_NONE:
		case TRANS_MIRROR_ROT180:
		    ret = x1 - super.x;
		    break;
		case TRANS_MIRROR:
		case TRANS_ROT180:
		    ret = super.x + width - x2;
		    break;
		case TRANS_MIRROR_ROT270:
		case TRANS_ROT90:
		    ret = y1 - super.y;
		    break;
		case TRANS_ROT270:
		case TRANS_MIRROR_ROT90:
		    ret = super.y + height - y2;
		}
		return ret + frameX[sequence[sequenceIndex]];
	}

    private int transformY(	int x1, 
			int y1, 
			int x2, 
			int y2) 
    {
		int ret = 0;
		switch (transform) {
		case TRANS_NONE:
		case TRANS_MIRROR:
		    ret = y1 - super.y;
		    break;
		case TRANS_ROT180:
		case TRANS_MIRROR_ROT180:
		    ret = super.y + height - y2;
		    break;
		case TRANS_MIRROR_ROT270:
		case TRANS_ROT270:
		    ret = x1 - super.x;
		    break;
		case TRANS_ROT90:
		case TRANS_MIRROR_ROT90:
		    ret = super.x + width - x2;
		}
		return ret + frameY[sequence[sequenceIndex]];
	}

    /**
     * Adding the old anchor offset and subtracting the new one keeps the reference pixel fixed.
     * With a 16x16 frame and anchor (3,5), going from TRANS_NONE to TRANS_ROT180 changes x by 3-12
     * = -9 and y by 5-10 = -5.
     */
    private void applyTransform(int transform) 
    {
		super.x = super.x 
			+ mapX(anchorX, anchorY, this.transform) 
			- mapX(anchorX, anchorY, transform);
		super.y = super.y 
			+ mapY(anchorX, anchorY, this.transform) 
			- mapY(anchorX, anchorY, transform);
		// this.transform is set last because the lines above read the old value.
		updateView(transform);
		this.transform = transform;
	}

    /**
     * For each transform, finds the source region that shows the window once drawn, and sets width
     * and height to the drawn size, swapped for quarter turns; unknown codes throw. With a 16x16
     * frame and window (2,0,4,16) under TRANS_MIRROR, viewX is 16-(2+4) = 10.
     */
    private void updateView(int transform) 
    {

		switch (transform) {
		case TRANS_NONE:
			viewX = windowX;
			viewY = windowY;
			viewWidth = windowWidth;
			viewHeight = windowHeight;
			width = frameWidth;
			height = frameHeight;
			break;
		case TRANS_MIRROR_ROT180:
			// y is inverted
			viewX = windowX;
			viewY = frameHeight - (windowY + windowHeight);
			viewWidth = windowWidth;
			viewHeight = windowHeight;
			width = frameWidth;
			height = frameHeight;
			break;
		case TRANS_MIRROR:
			// x is inverted
			viewX = frameWidth - (windowX + windowWidth);
			viewY = windowY;
			viewWidth = windowWidth;
			viewHeight = windowHeight;
			width = frameWidth;
			height = frameHeight;
			break;
		case TRANS_ROT180:
			viewX = frameWidth - (windowWidth + windowX);
			viewY = frameHeight - (windowHeight + windowY);
			viewWidth = windowWidth;
			viewHeight = windowHeight;
			width = frameWidth;
			height = frameHeight;
			break;
		case TRANS_MIRROR_ROT90:
			viewX = frameHeight - (windowHeight + windowY);
			viewY = frameWidth - (windowWidth + windowX);
			viewHeight = windowWidth;
			viewWidth = windowHeight;
			width = frameHeight;
			height = frameWidth;
			break;
		case TRANS_ROT90:
			// x and y are inverted
			viewX = frameHeight - (windowHeight + windowY);
			viewY = windowX;
			viewHeight = windowWidth;
			viewWidth = windowHeight;
			width = frameHeight;
			height = frameWidth;
			break;
		case TRANS_ROT270:
			viewX = windowY;
			viewY = frameWidth - (windowWidth + windowX);
			viewHeight = windowWidth;
			viewWidth = windowHeight;
			width = frameHeight;
			height = frameWidth;
			break;
		case TRANS_MIRROR_ROT270:
			viewY = windowX;
			viewX = windowY;
			viewHeight = windowWidth;
			viewWidth = windowHeight;
			width = frameHeight;
			height = frameWidth;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

    /**
     * Column of frame pixel (x, y) after the transform; the -1 keeps the result on the last pixel,
     * so with frameWidth 16, x 0 under TRANS_MIRROR maps to 15.
     */
    int mapX(int x, int y, int transform) 
    {
		int ret = 0;
		switch (transform) {
		case TRANS_NONE:
		    ret = x;
		    break;
		case TRANS_MIRROR:
		    ret = frameWidth - x - 1;
		    break;
		case TRANS_ROT180:
		    ret = frameWidth - x - 1;
		    break;
		case TRANS_MIRROR_ROT180:
		    ret = x;
		    break;
		case TRANS_ROT90:
		    ret = frameHeight - y - 1;
		    break;
		case TRANS_ROT270:
		    ret = y;
		    break;
		case TRANS_MIRROR_ROT90:
		    ret = frameHeight - y - 1;
		    break;
		case TRANS_MIRROR_ROT270:
		    ret = y;
		    break;
		default:
		    throw new IllegalArgumentException();
		}
		return ret;
	}

    /**
     * Row counterpart of mapX; with frameWidth 16, x 3 under TRANS_ROT270 gives 12.
     */
    int mapY(int x, int y, int transform) 
    {
		int ret = 0;
		switch (transform) {
		case TRANS_NONE:
		    ret = y;
		    break;
		case TRANS_MIRROR:
		    ret = y;
		    break;
		case TRANS_ROT180:
		    ret = frameHeight - y - 1;
		    break;
		case TRANS_MIRROR_ROT180:
		    ret = frameHeight - y - 1;
		    break;
		case TRANS_ROT90:
		    ret = x;
		    break;
		case TRANS_ROT270:
		    ret = frameWidth - x - 1;
		    break;
		case TRANS_MIRROR_ROT90:
		    ret = frameWidth - x - 1;
		    break;
		case TRANS_MIRROR_ROT270:
		    ret = x;
		    break;
		default:
		    throw new IllegalArgumentException();
		}
		return ret;
	}
}
