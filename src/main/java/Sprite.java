/*
 * Abstract base for drawable objects that holds a position, a non-negative size and a visibility
 * flag. Subclasses supply paint, and move shifts the position by the given offsets.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Sprite
{
  int x, y, width, height;  
  boolean visible = true;
  
  Sprite(int width, int height)
  {
    setWidth(width);
    setHeight(height);
  }

  public void setPosition(int x, int y)
  {
    this.x = x; this.y = y;
  }
  
  public void move(int dx, int dy)
  {
    x += dx; y += dy;
  }
  
  public final int getX()
  {
    return x;
  }
  
  public final int getY()
  {
    return y;
  }
  
  public final int getWidth()
  {
    return width;
  }
  
  public final int getHeight()
  {
    return height;
  }
  
  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }
  
  public final boolean isVisible()
  {
    return visible;
  }
  
  public abstract void paint(Graphics g);
    
  /**
   * Negative sizes throw IllegalArgumentException, so the constructor rejects them too; zero is
   * allowed.
   */
  void setWidth(int w)
  {
    if(w < 0)
      throw new IllegalArgumentException();
    else
      width = w;
  }

  void setHeight(int h)
  {
    if(h < 0) 
      throw new IllegalArgumentException();
    else height = h;
  }
}
