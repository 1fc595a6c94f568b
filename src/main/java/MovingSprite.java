// 可移动的精灵
public class MovingSprite extends TiledSprite {

  // === 方向定义 ===
  static final byte DIR_NONE  = -1;
  /**
   * These values index DIR_DX, DIR_DY and the per-direction frame tables, so they must stay 0 to
   * 3; DIR_NONE (-1) can't serve as an index.
   */
  static final byte DIR_UP    = 0;
  static final byte DIR_RIGHT = 1;
  static final byte DIR_DOWN  = 2;
  static final byte DIR_LEFT  = 3;

  // 每个方向对应的坐标变化 (X, Y)
  static final byte[] DIR_DX = {  0,  1,  0, -1 };
  /**
   * Y grows downward, so DIR_UP subtracts stepSize from posY. Example: stepSize 8 with DIR_LEFT
   * changes posX by -8.
   */
  static final byte[] DIR_DY = { -1,  0,  1,  0 };

  // === 接触面常量 ===
  static final byte SIDE_NONE  = -1;
  static final byte SIDE_START = 0;
  static final byte SIDE_END   = 1;

  // === 移动状态 ===
  int moving   = 0;  // 是否在移动
  int stepCount = 0;  // 当前移动进度（已走多少步）
  byte direction = 0;  // 当前面向方向

  // === 位置 ===
  int posX, posY;  // 角色当前 X、Y 坐标

  // === 碰撞判定矩形 ===
  int offsetX, offsetY;  // 碰撞判定的起始偏移
  int boundsWidth, boundsHeight;  // 碰撞判定矩形的宽高

  // === 行走配置 ===
  int stepSize;  // 每步移动距离（像素）
  /**
   * checkContact returns this in place of a centred contact result of 1.
   */
  int linkId   = 0;  // 角色ID

  // === 行走动画 ===
  int[]    frameValues = null;  // 站立时的朝向帧表（每方向一帧）
  int[][]  frameTable  = null; // 行走动画帧表[方向][步数]

  public MovingSprite(ImageHolder ih, int width, int height) {
    super(ih.image, width, height);
  }
  

  /** 绑定对应图片*/
  public void attachTo(ImageHolder ih, int width, int height) {
    this.setImage(ih.image,width,height);
  }


  /** 设置世界坐标 */
  public void setWorldPosition(int pixelX, int pixelY) {
    this.posX = pixelX;
    this.posY = pixelY;
  }

  
  /** 设置站立帧表与行走帧表*/
  public void setFrames(int[] standFrames, int[][] walkFrames) {
    this.frameValues = standFrames;
    this.frameTable  = walkFrames;
  }

  /** 重置动画状态 */
  public void resetAnimation() {
    moving   = 0;
    stepCount = 0;
  }

  /**移动一步*/
  public void step() {
    // 按 DIR_D*步长移动一格
    posX += (DIR_DX[direction] * stepSize);
    posY += (DIR_DY[direction] * stepSize);

    // 更新行走动画帧
    try {
      // A row shorter than 4 raises IndexOutOfBoundsException here, which leaves the frame as it
      // was while position and stepCount still advance.
      applyCode(frameTable[direction][stepCount % 4]);
    } catch (IndexOutOfBoundsException ex) {
      // 某些帧表可能不完整，忽略
    }
    stepCount++;
  }

  /** 应用动画编码：百位为变换，其余为帧号*/
  public void applyCode(int code) {
    // Example: code 305 gives transform 3 and frame 5; any code below 100 gives transform 0.
    setTransform(code / 100);
    setFrame(code % 100);
  }

  /** 开始向指定方向移动*/
  public void startMove(byte dir) {
    this.direction = dir;
    moving         = 1; // 标记为移动中
    // Zeroing stepCount before step makes the first frame column 0 of the direction's row.
    stepCount      = 0;  // 从第0步开始
    step();     // 立即移动第一步
  }

  // === 碰撞检测 ===

  /** 检查是否与给定矩形相交*/
  public boolean intersects(int x, int y, int width, int height) {
    // Uses the full getWidth and getHeight from posX, posY, not the offset bounds box, and the
    // strict comparisons mean touching edges do not count.
    if (posX + this.getWidth() > x &&
        posX < x + width &&
        posY + this.getHeight() > y &&
        posY < y + height) {
      return true;
    }
    return false;
  }

  /** 绘制角色（根据摄像机偏移）*/
  public void drawAt(GameView canvas,int camX, int camY ) {
      // 将角色的世界坐标减去摄像机偏移，得到屏幕坐标
      setPosition(posX - camX, posY - camY);
    paint(GameView.graphics);
  }

  /** 设置碰撞判定矩形*/
  public void setBounds(int ox, int oy, int width, int height) {
    this.offsetX       = ox;
    this.offsetY       = oy;
    this.boundsWidth   = width;
    this.boundsHeight  = height;
  }

  // === 接触面判定 ===

  /** 检查角色与另一物体是否在某个边上对齐 */
  public int checkContact(byte side, MovingSprite other) {
    int collideResult = 0; // 1=对齐接触, -1=部分接触, 0=无接触

    switch (side) {
      case DIR_UP: // 顶部对齐 (Y相等)
        // Each side first requires the two boxes to share that edge exactly, then compares the
        // other axis using half sizes.
        if (posY + offsetY == other.posY + other.offsetY + other.boundsHeight) {
          collideResult = compareRange(posX+offsetX,boundsWidth/2,other.posX+other.offsetX,other.boundsWidth/2);
        }
        break;

      case DIR_RIGHT: // 右侧对齐 (X相等)
        if (posX + offsetX + boundsWidth == other.posX + other.offsetX) {
          collideResult = compareRange(posY+offsetY,boundsHeight/2,other.posY+other.offsetY,other.boundsHeight/2);
        }
        break;

      case DIR_DOWN: // 底部对齐 (Y相等)
        if (posY + offsetY + boundsHeight == other.posY + other.offsetY) {
          collideResult = compareRange(posX+offsetX,boundsWidth/2,other.posX+other.offsetX,other.boundsWidth/2);
        }
        break;

      case DIR_LEFT: // 左侧对齐 (X相等)
        if (posX + offsetX == other.posX + other.offsetX + other.boundsWidth) {
          collideResult = compareRange(posY+offsetY,boundsHeight/2,other.posY+other.offsetY,other.boundsHeight/2);
        }
        break;
    }

    return (collideResult == 1) ? other.linkId : collideResult;
  }

  /** 比较两个物体在一个维度上的重叠程度
   * 返回:
   *   1 = 中心距离不超过较大的半长
   *  -1 = 部分重叠
   *   0 = 不重叠
   */
  protected int compareRange(int r1, int length, int r2, int length2){
      // r + length is a centre when length is a half size. Example with halves 12 and 8: centres
      // 16 apart give -1 (below 20, above 12), 20 apart give 0, and 0 apart give 1.
      int distance = Math.abs((r1 + length) - (r2 + length2));
      if(distance >= (length + length2)) return 0;
      else if(distance <= Math.max(length, length2)) return 1;
      else return -1;
    }
}
