/*
 * A Screen that draws into an off-screen RGB_565 bitmap and copies it to the Android surface.
 * getGraphics recreates the back buffer whenever its size differs from the screen's, recycling the
 * old bitmap, and returns a Graphics for the buffer. flush locks the surface canvas, draws the
 * buffer at the origin and posts it. Because flush reads backBuffer directly, getGraphics must
 * have been called at least once before flush.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class SurfaceScreen  extends Screen{
	private Canvas canvas;
    private Rect clipRect;
    private BitmapImage backBuffer;
    boolean fullScreen;

    protected SurfaceScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        clipRect = new Rect();
        PlatformBridge.register(this);
    }

    private void ensureBackBuffer(int width, int height) {
        if (backBuffer == null) {
            backBuffer = BitmapImage.createImage(          
                    width,
                    height,
                    Bitmap.Config.RGB_565
                );
        }
        else {
            // On a size change the old bitmap is recycled before it is replaced, so a Graphics
            // taken from the old buffer should not be drawn with afterwards.
            if (backBuffer.getWidth() != width || backBuffer.getHeight() != height) {
                backBuffer.getBitmap().recycle();
                backBuffer = BitmapImage.createImage(          
                        width,
                        height,
                        Bitmap.Config.RGB_565
                    );
             }
        }
    }

    protected Graphics getGraphics() {
        if( (backBuffer == null) || (backBuffer.getHeight() != getHeight() ) || (backBuffer.getWidth() != getWidth()) )
        {
            ensureBackBuffer(getWidth(), getHeight());
        }

        return backBuffer.getGraphics();
    }

    public void flush() {
        
        SurfaceHolder surfaceHolder = PlatformBridge.getSurfaceHolder();
        if (surfaceHolder != null)
        {
            canvas = surfaceHolder.lockCanvas();
            
            // lockCanvas can return null, for example while the surface is not ready; in that case
            // the frame is skipped.
            if ( canvas != null) {
                
                canvas.drawBitmap(backBuffer.getBitmap(), 0, 0, null);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
