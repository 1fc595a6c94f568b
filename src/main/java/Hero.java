//玩家角色类
public class Hero extends MovingSprite {

  // === 尺寸 ===
  static final int PIECE_WIDTH  = 24;  // Hero 的帧宽度（像素）
  static final int PIECE_HEIGHT = 32;  // Hero 的帧高度（像素）

  static final int SLOT_NONE  = 0;

  static final int   HALF_WIDTH   = 16;
  static final int   STEP_HEIGHT  = 24;
  /**
   * With the 32-pixel frame, this puts the collision box on rows 16 to 31, the lower half of the
   * sprite.
   */
  static final int   HALF_HEIGHT   = 16; // 碰撞判定矩形的 Y 偏移与高度

  static final byte   MOVE_STEP  = 8;  // 每步移动 8 像素
  /**
   * Indexed by the DIR_ constants, so DIR_DOWN (2) gives standing frame 0 and DIR_LEFT (3) gives
   * frame 6.
   */
  static final int[]  DIR_FRAMES   = {3, 9, 0, 6}; // 四个方向的站立帧表 [上3, 右9, 下0, 左6]
  /**
   * Each row is read as frameTable[direction][stepCount % 4]. Every value is below 100, so
   * applyCode in step gives transform 0 and uses the value itself as the frame.
   */
  static final int[][] MOVE_FRAMES = { // 行走动画帧表
      {4, 3, 5, 3}, // 上动画帧表: 帧4, 3, 5, 3 (循环)
      {10, 9, 11, 9}, // 右动画帧表: 帧10, 9, 11, 9 (循环)
      {1, 0,  2, 0},  // 下动画帧表: 帧1, 0, 2, 0 (循环)
      {7, 6,  8, 6}   // 左动画帧表: 帧7, 6, 8, 6 (循环)
    };

  static String TALENT_LABEL = "天赐";
  // === 动作码 ===
  int collideResult; // 目标方向的 checkMove 结果
  /**
   * Both results are recomputed on every onDirection call, and each is 0 when its input (a
   * direction or confirm) is absent.
   */
  int blockResult; // 当前朝向的交互检测结果
  // === 游戏关联 ===
  GameScene  map       = null; // 所属的游戏地图
  Character[] party     = null;
  // === 道具槽位系统 ===
  final static int MAX_SLOTS  = 10; // 最大道具槽位数
  /**
   * Stored items are packed at indices 0 to slotCount-1 in the order they were added, and every
   * slot after them holds NO_ITEM.
   */
  int[] slots   = null; // 道具槽位数组 (存储 ItemCatalog 的索引)
  int slotCount = 0; // 当前已占用的槽位数
  /**
   * Set by addItem: true after an item is stored, false when the bag is full.
   */
  boolean addedFlag = false; // 标记：是否有新道具加入
  boolean fullFlag = false; // 标记：背包已满
  final static int SLOT_EMPTY = 0;

  final static int NO_ITEM   = -1;  // 无道具标记
  final static int SLOT_START = 0;
  /**
   * The collision box is set before the frame tables, and the hero starts idle, facing down at the
   * origin, with an empty bag and one party member.
   */
  public Hero(ImageHolder ih,GameScene scene) {
    super(ih, PIECE_WIDTH, PIECE_HEIGHT );
    stepSize = MOVE_STEP;  // 每步移动 8 像素
    linkId   = -1;
    map   = scene;
    // 设置基本碰撞判定矩形
    this.setBounds(0, HALF_HEIGHT,PIECE_WIDTH, HALF_HEIGHT);
    // 设置行走动画帧表
    this.setFrames(DIR_FRAMES, MOVE_FRAMES);
    // 设置初始方向和位置
    moving   = 0;  // 初始不移动
    stepCount = 0;  // 动画帧从0开始
    direction = DIR_DOWN;  // 初始面朝下
    posX = posY = 0;  // 初始坐标 (0,0)
    // 初始化槽位数组
    slots = new int[MAX_SLOTS];
    // A new int array holds 0, and 0 would pass addItem's range check as an item type, so empty
    // slots are marked with NO_ITEM instead.
    for (int i = 0; i < MAX_SLOTS; i++) {
      slots[i] = NO_ITEM;
    }
    slotCount = 0;
    // 初始化数组 (1个槽位)
	party = new Character[1];
	party[0] = Character.create(0, 1);
  }
  /** 添加道具到槽位 */
  public int addItem(int type) {
    // Appends at index slotCount. Returns NO_ITEM (-1) when all 10 slots are taken and 0
    // otherwise. A type outside 0 to ItemCatalog.entries.length-1 is not stored and leaves both
    // flags unchanged.
    if (slotCount >= MAX_SLOTS) {
      addedFlag = false;
      fullFlag = true;
      return NO_ITEM;
    }
    if (type >= 0 && type < ItemCatalog.entries.length) {
      slots[slotCount] = type;
      slotCount++;
      addedFlag = true;
      return SLOT_EMPTY;
    }
    return SLOT_EMPTY;
  }
  /** 检查是否拥有某道具*/
  public boolean hasItem(int type) {
    // Scans only the packed prefix 0 to slotCount-1, so the NO_ITEM tail is never matched;
    // SLOT_EMPTY serves here only as the start index 0.
    for (int i = SLOT_EMPTY; i < slotCount; i++) {
      if (slots[i] == type) {
        return true;
      }
    }
    return false;
  }
  /** 移除指定槽位的道具 */
  public boolean removeItem(int slot) {
    // Shifts the later items one place left, then clears the old last slot. Example: slots 5,7,9
    // with slotCount 3 and slot 0 become 7,9,NO_ITEM with slotCount 2. The i < MAX_SLOTS-1 guard
    // stops slots[i+1] from being read past the array when slot 9 of a full bag is removed.
    if (slot >= SLOT_EMPTY && slot < slotCount && slotCount > SLOT_EMPTY) {
      for (int i = slot; i < slotCount; i++) {
        if (i < MAX_SLOTS - 1) {
          slots[i] = slots[i+1];
        }
      }
      slots[slotCount-1] = NO_ITEM;
      slotCount--;
      return true;
    }
    return false;
  }
  /** 处理方向输入（移动或转向）*/
  public void onDirection(byte direction,byte confirm ) {
	 // Stays -1 unless the pressed direction is blocked and resolveCollision finds a side
	 // direction to detour along.
	 byte turnDir = -1;
	// direction 为 -1 表示没有按方向键
	if(direction != -1){
		collideResult = checkMove(direction,false);	// 检测目标方向是否可走
		// checkMove returns 0 for a free path and -1 for a tile block, and only -1 starts the
		// detour search. Any other nonzero scene hit skips the search and is later treated as
		// blocked.
		if(collideResult == -1){							// 目标方向被挡
			turnDir = resolveCollision(direction);   		// 尝试偏转到相邻方向
			// If the detour direction is not free either, collideResult stays nonzero and the idle
			// branch only turns the hero.
			if(turnDir != -1) collideResult = checkMove(turnDir,false);// 如果找到可走方向
		}
	}
	else collideResult = 0;//没有方向键则不用检测
	// confirm 为 1 时检测当前朝向的交互
	if(confirm == 1){
		// Tests the direction the hero already faces, not the pressed one, and goes through
		// interactNpc because check is true.
		blockResult = checkMove(this.direction,true);
	}
	else blockResult = 0;

	    // === 根据当前移动状态分发处理 ===
	    switch(moving) {
	      case 0: // IDLE - 角色静止，检查是否可以开始移动
	        // The standing frame is set first, so an idle hero with no input keeps showing its
	        // facing pose.
	        setFrame(DIR_FRAMES[this.direction]);  // 先显示当前朝向的站立帧
	        if(direction != -1) { // 有方向键输入
	          if(collideResult == 0) {  // 该方向通畅，无碰撞
	            // The two-argument startMove faces the pressed direction but moves along turnDir,
	            // so the hero slides round an obstacle while still looking ahead.
	            if(turnDir == -1)
	              startMove(direction);   // 不需要偏转，开始沿原方向移动
	            else
	              startMove(direction, turnDir); // 需要偏转，开始沿偏转方向移动
	          } else {// 该方向有碰撞
	            this.direction = direction;  // 只改变面朝方向，不移动
	            setFrame(DIR_FRAMES[this.direction]);  // 更新站立帧为新的面朝方向
	          }
	        }
	        break;

	      case 1: // ACTIVE - 角色正在移动中（行走动画进行中）
	        // While moving, a free pressed direction keeps the walk going: the same direction
	        // steps again, and a new one restarts the move with stepCount back at 0.
	        if(direction != -1 && collideResult == 0) { // 方向键按下且目标方向通畅
	          if(turnDir == -1) { // 没有偏转需求
	            if(direction == this.direction) {  // 按下的是与当前移动方向相同的方向
	              step();  // 继续沿原方向移动一步
	            }
	            else {	// 按下了不同的新方向
	              startMove(direction); // 立即改变移动方向
	            }

	            // stepCount is only read modulo 4, so wrapping it at 4 leaves the frame sequence
	            // unchanged and keeps the counter small.
	            if(stepCount == 4) { // 动画帧达到4步，重置循环
	              stepCount = 0;
	            }
	          }
	          else { //  有偏转需求（目标方向被挡，需要绕行）
	            if(direction == this.direction) { //按下的是与当前移动方向相同的方向
	              // During a detour the facing stays this.direction while the position moves along
	              // turnDir.
	              stepDirection(turnDir);   // 沿偏转方向移动一步
	            }
	            else {
	              startMove(direction, turnDir);// 立即改变到偏转方向
	            }

	            if(stepCount == 4) {     // 动画帧达到4步，重置循环
	              stepCount = 0;
	            }
	          }
	        }
	        else {// 方向键没按下或该方向被完全阻挡，停止移动
	          // Releasing the key or being fully blocked ends the walk, and the idle branch draws
	          // the standing frame on the next call.
	          resetAnimation();
	        }
	        break; 	}
  }
  /** 沿指定方向移动一步，并更新动画帧*/
  public void stepDirection(byte direction) {
      // 根据方向更新坐标（每步移动 stepSize 像素）
      posX += (DIR_DX[direction] * stepSize);
      posY += (DIR_DY[direction] * stepSize);
      // The frame comes from the facing direction's row, not the move direction's, and is set
      // directly without applyCode's transform split.
      setFrame(frameTable[this.direction][stepCount % 4]);  // 按当前朝向的动画帧表取帧号
      stepCount++;	// 递增动画帧计数器
  }


  /** 面向 direction，并沿 moveDirection 方向开始移动*/

  public void startMove(byte direction, byte moveDirection) {
      // stepCount is zeroed before stepDirection, so the first frame is column 0 of the facing
      // row, e.g. frame 4 for DIR_UP.
      this.direction = direction;  // 更新面向方向
      moving    = 1;   // 标记为移动中
      stepCount = 0;   // 重置动画帧计数
      stepDirection(moveDirection); // 立即移动第一步（沿实际移动方向）
}

  /** 检查 Hero 沿指定方向移动时是否会碰到墙或其他物体*/
    public int checkMove(byte direction, boolean check) {
	    // Scene objects are tested first and any nonzero hit is returned as it is; only a 0 falls
	    // through to the tile map. check picks interactNpc (confirm) or interactFirst (movement).
	    int collideResult = 0;
	    int hitResult;

	    if(check == false)
	    	hitResult = map.interactFirst(this, direction);
    		 else
    		 hitResult = map.interactNpc(this, direction);
    		
    		if(hitResult != 0) return (hitResult);
    		
    		// When moving up while posY equals viewStartRow*tileHeight, the test uses the full
    		// 32-pixel frame from posY instead of the 16-pixel box that starts at posY+16.
    		if(direction == DIR_UP && posY == map.tileMap.viewStartRow*map.tileMap.tileHeight ) {
    			collideResult = map.tileMap.findTarget(posX+offsetX, posY, boundsWidth, PIECE_HEIGHT, direction);
    		}
    		else {
    			collideResult = map.tileMap.findTarget(posX+offsetX, posY+offsetY, boundsWidth, boundsHeight, direction);
    		}
    		
    		return collideResult;
  }

  /** 检查 Hero 移动时与地图碰撞的偏转方向*/
public byte resolveCollision( byte direction) {
    // Chooses the rectangle the same way checkMove does, so the detour search and the move test
    // agree on what blocks the hero.
    if(direction == DIR_UP && posY == map.tileMap.viewStartRow*map.tileMap.tileHeight ) {

        // 特殊处理：posY 位于 viewStartRow * tileHeight 处时
        // 用完整高度 32 而不是 boundsHeight 来检测
        return map.tileMap.findDirection(posX+offsetX, posY, boundsWidth, PIECE_HEIGHT, stepSize, direction);
    }
    // 通用偏转检测：用 boundsHeight 检测
    // 尝试偏转到相邻方向，返回可用的偏转方向，-1 表示完全被阻挡
    return map.tileMap.findDirection(posX+offsetX, posY+offsetY, boundsWidth, boundsHeight, stepSize, direction);
  }

  /** 检查 Hero 移动时与地图碰撞 */
public int checkBlock(byte direction) {
    // Same order as checkMove with check false, but without the top-row special case.
    int collideResult = 0;
    // 先检查与场景对象的碰撞
    collideResult = map.interactFirst(this, direction);
    if (collideResult != 0) return collideResult;
    // 再检查与地图瓦片的碰撞
    return (map.tileMap.findTarget(posX + offsetX, posY + offsetY, boundsWidth, boundsHeight, direction));
  }

public int checkContactWith(byte side,Walker npc){
    // The same test as MovingSprite.checkContact, against a Walker: the two boxes must share the
    // edge on side exactly, then compareRange checks the other axis using half sizes, and a
    // centred contact (1) is replaced by npc.linkId.
    int collideResult = 0; // 1=对齐接触, -1=部分接触, 0=无接触
    switch (side) {
      case DIR_UP: // 顶部对齐 (Y相等)
        // Example: a hero at posY 48 with offsetY 16 has its box top at 64 and touches an npc
        // whose box bottom is at 64.
        if (posY + offsetY == npc.posY + npc.offsetY + npc.boundsHeight){
          collideResult = compareRange(posX+offsetX,boundsWidth/2,npc.posX+npc.offsetX,npc.boundsWidth/2);
        }
        break;
      case DIR_RIGHT: // 右侧对齐 (X相等)
        if (posX + offsetX + boundsWidth == npc.posX + npc.offsetX){
          collideResult = compareRange(posY+offsetY,boundsHeight/2,npc.posY+npc.offsetY,npc.boundsHeight/2);
        }
        break;
      case DIR_DOWN: // 底部对齐 (Y相等)
        if (posY + offsetY + boundsHeight == npc.posY + npc.offsetY){
          collideResult = compareRange(posX+offsetX,boundsWidth/2,npc.posX+npc.offsetX,npc.boundsWidth/2);
        }
        break;
      case DIR_LEFT: // 左侧对齐 (X相等)
        if (posX + offsetX == npc.posX + npc.offsetX + npc.boundsWidth){
          collideResult = compareRange(posY+offsetY,boundsHeight/2,npc.posY+npc.offsetY,npc.boundsHeight/2);
        }
        break;
    }
    return (collideResult == 1) ? npc.linkId : collideResult;
  }
}
