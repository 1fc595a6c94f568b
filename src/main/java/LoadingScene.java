/*
 * Loads the image layers of a target scene one per frame while drawing a progress bar, then hands
 * the canvas to that scene. enterScene must run first to set the target and reset the count. Each
 * render then adds one layer by path through canvas.addSprite. Once none are left, finishLoading
 * frees canvas resources, gives the target the canvas and restarts the timer with the target's
 * pendingCount.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 预加载图片动画处理
 */
public class LoadingScene extends ScreenBase
{
    int viewWidth;
    int viewHeight;

    /** 预加载图片前显示的类 */
    ScreenBase previousScene;
    /** 要显示的预加载的类*/
    ScreenBase targetScene;
    int total;
    
    public LoadingScene()
    {
        pendingCount = 10;
    }
    
    public void setCanvas(GameView canvas)
    {
        this.canvas = canvas;
        // drawProgress uses these cached sizes.
        viewWidth = this.canvas.canvasWidth;
        viewHeight = this.canvas.canvasHeight;
        this.canvas.startTimer(50);
    }
    
    public boolean enterScene(ScreenBase previousScene, ScreenBase targetScene)
    {
        if (targetScene == null) {
            return false;
        }
        /**
         * 记录前面要显示的类以及等下要显示的类
         */
        this.previousScene = previousScene;
        this.targetScene = targetScene;

        // The previous scene is updated once here, and render draws the bar only when one was
        // given.
        if (previousScene != null) previousScene.update();
        
        /** 获取要等下显示的屏幕包涵图片数 */
        if (targetScene.layers != null) {
            total = targetScene.layers.size();
        }else total = 0;
        
        /** 重置加载图片序列 */
        layerCount = 0;
        return true;
    }
    
    /** 加载图片 */
    private boolean loadNextItem() {
        if (layerCount < total) {
            /** 将这张图片加入Sprite */
            canvas.addSprite((String)targetScene.layers.elementAt(layerCount));
            layerCount ++;
            return true;
        }
        return false;
    }

    public void render()
    {
        /** 显示进度条*/
        if (previousScene != null)
        drawProgress(layerCount, total);
        
        /** 完成载入 */
        if (!loadNextItem()) finishLoading();
    }
    public void update() {};
    public void handleKey(int key) {};
    public void setMode(int mode) {};
    
    /** 显示进度条 */
    private void drawProgress(int n, int total) {
        if (total == 0) return;
        
        this.canvas.graphics.setColor(0,0,0);
        this.canvas.graphics.fillRect(0,0,viewWidth,viewHeight);
        this.canvas.graphics.setColor(200,200,200);
        this.canvas.graphics.setFont(Font.getDefaultFont());
        this.canvas.graphics.drawString("读取中...",viewWidth/5,viewHeight/2-4,
                                        Graphics.LEFT|Graphics.BOTTOM);
        this.canvas.graphics.drawRoundRect(viewWidth/5,viewHeight/2+10,
                                           viewWidth*3/5,20,8,8);
        // The fill is (viewWidth*3/5-3)*n/total wide: with viewWidth 176 and 3 of 6 layers loaded
        // that is 102*3/6 = 51 pixels.
        this.canvas.graphics.fillRoundRect(viewWidth/5+2,viewHeight/2+10+2,
                                           (viewWidth*3/5-3)*n/total,17,8,8);
    }
    
    private void finishLoading() {
        System.gc();
        if( targetScene != null ) {
            canvas.clearResources();
            targetScene.setCanvas(canvas);
            canvas.screen = targetScene;
            canvas.startTimer(canvas.screen.pendingCount);
        }  
    }
}
