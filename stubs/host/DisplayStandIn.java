package host;

// Stand-in for the display behind a SurfaceView: Robolectric's surface holder hands out no
// canvas. This shadow (registered in robolectric.properties) hands out a canvas over a
// bitmap of the view's size and keeps the last frame that was posted.

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class DisplayStandIn extends ShadowSurfaceView {
    @RealObject
    private SurfaceView surfaceView;

    private final DisplayHolder holder = new DisplayHolder();
    private Bitmap lastFrame = null;

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public Bitmap getLastFrame() {
        return lastFrame;
    }

    private class DisplayHolder extends FakeSurfaceHolder {
        private Bitmap drawing = null;

        @Override
        public Canvas lockCanvas() {
            if (surfaceView.getWidth() == 0 || surfaceView.getHeight() == 0) return null; // not laid out yet
            drawing = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            lastFrame = drawing;
        }
    }
}
