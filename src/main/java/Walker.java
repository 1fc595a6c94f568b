/**
 * Drives a map character whose size, bounds, mode and animation come from per-type tables decoded
 * from a link id in init. update runs a patrol state machine every third call, testing moves
 * against the hero and tile map and turning at random. checkCollision detects exact edge contact
 * from another sprite, and onCollision then turns the walker or changes its frame by mode.
 */
public class Walker extends MovingSprite {
	
	final static byte 		TILE_SIZE = 64;

	/**
	 * FRAME_SIZES is indexed by level as width, height; FRAME_BOUNDS rows are indexed by class and
	 * go to setBounds in order.
	 */
	final static byte FRAME_SIZES[][] =  { { 32, 32 }, { 24, 32 }, { 16, 32 } };  
	final static byte FRAME_BOUNDS[][] = { { 0, 16, 32, 16 }, { 0, 8, 32, 24 }, { 0, 0, 32, 32 }, { 0, 16, 24, 16 }, { 0, 16, 16, 16 } };

	final static byte MODE_PATROL = 0, MODE_CHASE = 1, MODE_FLEE = 2;
	final static byte MODE_WAIT = 3, MODE_DEAD = 4;
	final static byte MODE_STUN = 5;
	
	final static byte MODE_OTHER = 6;
	
	/**
	 * Every BY_TYPE table is indexed by the type from init and has seven entries, so types run 0
	 * to 6.
	 */
	final static byte LEVEL_BY_TYPE[] = { 1, 1, 2, 0, 0, 0, 1 };
	final static byte CLASS_BY_TYPE[] = { 3, 3, 4, 2, 0, 0, 3 };
	final static String SPRITE_PATHS[] = { "/elder.png", "/girl.png", "/monster.png", "/case.png", "/corpse.png", "/corpsek.png" } ;
	final static byte SPRITE_INDEX_BY_TYPE[] = { 0, 1, 2, 3, 4, 5, 0 };

	final static byte DIR_UP2 = 0, DIR_RIGHT2 = 1, DIR_DOWN2 = 2, DIR_LEFT2 = 3, DIR_NONE2 = 4;
	final static byte ANIM_BY_TYPE[] = { MODE_PATROL, MODE_PATROL, MODE_PATROL, MODE_WAIT, MODE_WAIT, MODE_WAIT, MODE_DEAD };
	/**
	 * A set has one frame row per direction; patrol reads row direction, while wait and dead modes
	 * read row 0 at stepCount.
	 */
	final static int ANIM_FRAMES[][][] = { { { 4, 3, 5, 3 }, { 10, 9, 11, 9 }, { 1, 0, 2, 0 }, { 7, 6, 8, 6 } }, { { 0, 1, 0, 1 }, { 0, 1, 0, 1 }, { 0, 1, 0, 1 }, { 0, 1, 0, 1 } }, { { 0, 0, 0, 0 }, { 201, 200, 202, 200 }, { 0, 0, 0, 0 }, { 1, 0, 2, 0 } }, { { 4, 3, 5, 3 }, { 0, 0, 0, 0 }, { 1, 0, 2, 0 }, { 0, 0, 0, 0 } }, { { 0, 1 } }, { { 0 } } };
	final static byte ANIM_SET_BY_TYPE[] = { 0, 0, 1, 4, 4, 4, 5 };

	final static byte STEP_SLOW = 0, STEP_NORMAL = STEP_SLOW + 1, STEP_FAST = STEP_NORMAL + 1;
	final static byte TIMING_TABLE[][] = { { 1, 1, 0 }, { 1, 1, 0 }, { 2, 2, 0 }, { 0, 0, 1 }, { 0, 0, 1 }, { 0, 0, 1 }, { 0, 0, 2 } };
	final static int OFFSET_TABLE[][] = { new int[0], { 3, 9, 0, 6 }, { 0, 0, 0, 0 } };
	final static int PATH_TABLE[][][] = { new int[0][], { { 4, 3, 5, 3 }, { 10, 9, 11, 9 }, { 1, 0, 2, 0 }, { 7, 6, 8, 6 } }, { { 0, 1, 0, 1 }, { 0, 1, 0, 1 }, { 0, 1, 0, 1 }, { 0, 1, 0, 1 } } };
	final static int TURN_TABLE[][] = { new int[0], new int[] { 0, 1 }, new int[] { 0 } };
	int frameSizeX = 0, frameSizeY = 0;
	
	
	byte level = 0, classIndex = 0, type = 0, mode = MODE_PATROL;
	int animFrames[][] = null, startX, startY;

	boolean active = true;
	
	GameScene world;
	String unusedName = null;
	
	public Walker( ImageHolder sprite, GameScene scene, int frameWidth, int frameHeight  ) { 
		super( sprite, frameWidth, frameHeight ); world = scene; stepSize = 8; active = true; 
	}
	
	// linkId encodes the link as thousands, the level as hundreds and the type as the last two digits
	public void init( int startx, int starty, int linkId ) { 
		startX = posX = startx; startY = posY = starty; 
		 this.linkId = linkId / 1000;
		 
		 level = (byte)(( linkId % 1000 ) / 100);
		 type = (byte) ( linkId % 100 );
				 
		 // The level decoded from the hundreds digit is replaced by the type's table level. For
		 // linkId 2103: stored linkId 2, type 3, level 0, class 2, 32 by 32 frames, bounds
		 // 0,0,32,32.
		 try {  level = LEVEL_BY_TYPE[ type ]; classIndex = CLASS_BY_TYPE[ type ];
		   frameSizeX = FRAME_SIZES[ level ][ 0 ]; frameSizeY = FRAME_SIZES[ level ][ 1 ];
		   setBounds( FRAME_BOUNDS[ classIndex ][ 0 ], FRAME_BOUNDS[ classIndex ][ 1 ], FRAME_BOUNDS[ classIndex ][ 2 ], FRAME_BOUNDS[ classIndex ][ 3 ] );
		 } catch ( Exception e ) { e.printStackTrace(); }

		 
		 mode = ANIM_BY_TYPE[ type ];
	 
		 animFrames = frameTable = ANIM_FRAMES[ ANIM_SET_BY_TYPE[ type ] ];
		 switch ( mode ) {
		 case MODE_PATROL: stepCount = 0; moving = 0;
			direction = DIR_DOWN;
			break;
		 case MODE_WAIT: stepCount = 0; moving = 64; direction = DIR_DOWN; 
		 default: break;
		 }

		 
		 active = true;
	}
	
	public void reset( int startx, int starty, byte newMode, int linkId ) { 
		 startX = posX = startx; startY = posY = starty; mode = newMode;
		 this.linkId = linkId;
		 stepCount = 0; moving = 0; direction = DIR_DOWN;
	}
	
	int moveDelay = 0;
	
	// Acts every third call; returns a non-zero code when a move was blocked.
	public int update() {
  		int code = 0; 
  		
  		// moveDelay counts 2, 1, 0 between actions; the first call acts immediately because it
  		// starts at 0.
  		if ( --moveDelay < 0 ) {
  			moveDelay = 2;
  			
  		 switch ( mode ) {
	     case MODE_PATROL: switch ( moving ) {
	     // A standing walker shows frame 1 of its direction and starts moving if free; otherwise
	     // it takes a random direction, randomInt(0, 99) / 25 giving 0 to 3, and returns the code.
	     case 0: applyCode( animFrames[ (int)direction ][ 1 ] );
	     
	     code = checkMove( direction );
	  	 if ( code == 0 ) { startMove( direction ); break; }
	  	 direction = (byte)(GameView.randomInt( 0, 99 ) / ( 100 / 4 ));
	  	 return code;
	     case 1:  
	    	 
	    	 // occasionally turn to a random direction
	    	 if (GameView.randomInt( 0, 100) < 25) {
	    		 direction = (byte)(GameView.randomInt( 0, 99 ) / ( 100 / 4 ));
	    		 break;
	    	 }
	    	 
	    	 // A free way takes one step; a map block (-1) picks a random direction, while any
	    	 // other code, from interactHero, reverses it (1 becomes 3) and is returned.
	    	 code = checkMove( direction ); if ( code == 0 ) { step(); break; }
	    	 if (code == -1) { direction = (byte)(GameView.randomInt( 0, 99 ) / ( 100 / 4 )); break; }
	    	 direction = (byte)((direction + 2) % 4); 	
	    	 return code;
	     }break;
	     case MODE_WAIT:
	    	 applyCode( animFrames[ 0 ][ stepCount ] ); break;
	     case MODE_DEAD: 
	     applyCode( animFrames[ 0 ][ stepCount ] ); 
	     break;
	     }
	     return 0;
  		}
	     return 0;
    }
	
	
	/**
	 * Checks whether the walker can move in the given direction.
	 * @return linkId when an item is hit, 0 when the way is free, -1 otherwise.
	 */
	public int checkMove( byte newDirection ) {
		// A nonzero interactHero result returns linkId before the map is consulted.
		if (world.interactHero( this, newDirection ) != 0 )
			return linkId;
		
		if (   newDirection == DIR_UP && posY == world.tileMap.viewStartRow * world.tileMap.tileHeight) {
			return -1;
		}
		
		// findTarget tests the bounding box in that direction; 0 means free.
		if ( world.tileMap.findTarget( posX + offsetX, posY  + offsetY, boundsWidth, boundsHeight, newDirection ) == 0 ) return 0;
		
		return -1;			
	}
	
	/**
	 * Checks contact with another sprite on the given side; on contact reacts to it and returns linkId.
	 */
	public int checkCollision( byte newDirection, MovingSprite sprite ) {
		int result = 0;
		switch ( newDirection ) {
		// Contact needs exact edge equality: for DIR_LEFT the other sprite's left edge must equal
		// this walker's right edge, 132 for a box at 100 of width 32.
		case DIR_LEFT: if ( sprite.posX + sprite.offsetX == posX + offsetX + boundsWidth ) result = compareRange( sprite.posY + sprite.offsetY, sprite.boundsHeight / 2, posY + offsetY, boundsHeight / 2 ); break;
		case DIR_DOWN: if ( sprite.posY + sprite.offsetY + sprite.boundsHeight == posY + offsetY ) result = compareRange( sprite.posX + sprite.offsetX, sprite.boundsWidth / 2, posX + offsetX, boundsWidth / 2 ); break;
		case DIR_RIGHT: if ( sprite.posX + sprite.offsetX + sprite.boundsWidth == posX + offsetX ) result = compareRange( sprite.posY + sprite.offsetY, sprite.boundsHeight / 2, posY + offsetY, boundsHeight / 2 ); break;
		case DIR_UP: if ( sprite.posY + sprite.offsetY == posY + offsetY + boundsHeight ) result = compareRange( sprite.posX + sprite.offsetX, sprite.boundsWidth / 2, posX + offsetX, boundsWidth / 2 ); break;
		}
		if ( result == 1 ) { onCollision( newDirection ); return linkId; }
		return result;
	}
	
	public void onCollision( byte newDirection ) {
		// The thousands part of the stored linkId selects the reaction: 2 turns a patrolling
		// walker to face away, 4 sets a waiting one to frame 1.
		int victimType = linkId / 1000;
		switch ( mode ) {
		case MODE_PATROL: if ( victimType == 2 ) {
			direction = (byte)(( newDirection + 2 ) % 4 ); stepCount = 0; moving = 0;
			applyCode( animFrames[ (int)direction ][ stepCount ] );
			
		} 
		break;
		case MODE_WAIT: if ( victimType == 4 ) {
			stepCount = 1;
			applyCode( animFrames[ 0 ][ stepCount ] );
		} 
		break;	
		}
	}
}
