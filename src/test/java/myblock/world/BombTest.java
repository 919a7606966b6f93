/*
 * Checks Bomb explosions on a recording canvas. Two explosions are added, then painted and moved
 * frame by frame. The drawn rectangles show each one inset 2 px per side per move from its 40-px
 * bitmap. Each stays in the list while the inset is at most half the width and is removed on the
 * next move.
 */
package myblock.world;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BombTest {

    @Test
    public void explosionsShrinkTwoPixelsASideAndAreAllDroppedPastHalfTheWidth() {
        final List<Rect> drawn = new ArrayList<Rect>();
        final List<Rect> clips = new ArrayList<Rect>();
        // Records the clip and destination rectangles instead of drawing, so the test can read
        // what each paint call asked for.
        Canvas canvas = new Canvas() {
            @Override
            public boolean clipRect(int left, int top, int right, int bottom) {
                clips.add(new Rect(left, top, right, bottom));
                return true;
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(new Rect(dst));
            }
        };
        Bomb bomb = new Bomb(new Bitmap[] {Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)}, 320, 470);
        bomb.add(0, 0, 0);
        bomb.add(100, 50, 0);
        for (int n = 0; n < 10; n++) {
            bomb.paint(canvas, null);
            bomb.move();
        }
        assertEquals(new Rect(0, 0, 320, 470), clips.get(0));
        assertEquals(new Rect(0, 0, 40, 40), drawn.get(0));
        // Each paint draws both explosions, so index 5 is the second one on the third paint, after
        // two moves: 100..140 inset by 4 px gives 104..136.
        assertEquals(new Rect(104, 54, 136, 86), drawn.get(5));
        assertEquals(2, bomb.vector.size());
        bomb.paint(canvas, null);
        // Index 21 is the second explosion on the eleventh paint, after ten moves: a 40-px bitmap
        // inset by 20 px per side leaves an empty rectangle at its centre.
        assertEquals(new Rect(120, 70, 120, 70), drawn.get(21));
        bomb.move();
        assertEquals(0, bomb.vector.size());
    }
}
