/*
 * Draws a 100 by 50 TouchButton in its pressed state onto an ARGB bitmap canvas of the same size;
 * the test passes if doDraw does not throw.
 */
package beldevel.com.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchButtonTest {

    @Test
    public void plainButtonDrawsPressed() {
        TouchButton button = new TouchButton(0, 0, 100, 50);
        button.doDraw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)), true);
    }
}
