/*
 * Tests GameView's rules on a known board with no line. They cover touch and d-pad selection with
 * wrapping, swaps that slide in step with the cell, clears that score and add time, and falls that
 * clear again. They also cover game over, particles and the colours of the time bar. Each test
 * starts from a settled board with zeroed scores and no recorded sounds. Timing is checked by
 * counting 10 ms ticks: a swap's slide takes 8 ticks, and each tick takes 5 from timeRemaining.
 */
package myblock.world;

import static myblock.world.GameActivityTest.assertBoardFull;
import static myblock.world.GameActivityTest.noLineBoard;
import static myblock.world.GameActivityTest.settle;
import static myblock.world.GameActivityTest.tap;
import static myblock.world.GameActivityTest.tapCell;
import static myblock.world.GameActivityTest.ticks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
    private GameActivity activity;
    private GameView view;

    @Before
    public void startOnABoardWithNoLine() throws Exception {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        view = GameActivityTest.view(activity);
        // The board settles before any sound or score is reset, so the random board's own clears
        // leave nothing behind.
        settle(view);
        GameActivityTest.sounds(view).clearPlayed();
        view.gameScore = view.iDisScore = view.hScore = 0;
        noLineBoard(view);
    }

    private void key(int keyCode) {
        // Keys go through the activity, so they reach the view only once it has focus.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    static Field field(String name) throws Exception {
        Field field = GameView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Row 3 reads 7 7 1 2 with a 7 under its 1: swaps that 7 up to line up three 7s and runs the
     * slide. Once they clear, the 2 2 above them fall beside row 3's 2 and line up again.
     */
    private void lineUpThreeSevens() {
        view.body[1][3] = 7;
        view.body[2][4] = 7;
        view.body[1][2] = view.body[2][2] = 2;
        tapCell(view, 2, 4);
        tapCell(view, 2, 3);
        // After eight ticks the swap's slide is done and the line of 7s has been found.
        ticks(8);
    }

    @Test
    public void touchSelectsThenSwapsWithTheNeighbourThatWay() throws Exception {
        tapCell(view, 2, 1);
        assertTrue(view.isSelected);
        tapCell(view, 2, 1);
        assertFalse(view.isSelected);

        tapCell(view, 2, 1);
        // Tapping column 6 still swaps with column 3, the neighbour in that direction. The 5 and
        // the 6 of row 1 change places.
        tapCell(view, 6, 1);
        assertTrue(view.isExchange);
        assertEquals(6, view.body[2][1]);
        assertEquals(5, view.body[3][1]);
        // the new block of each cell slides in from the other one
        assertEquals(6, view.tempMove[2][1]);
        assertEquals(4, view.tempMove[3][1]);
        assertTrue(GameActivityTest.sounds(view).wasResourcePlayed(R.raw.sound0));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void swapSlidesInStepWithTheCellOnAWiderScreen() throws Exception {
        // Index 5 of the block bitmaps is the image of the block 6 being tracked.
        final Bitmap six = ((Bitmap[]) field("block").get(view))[5];
        // Only the bitmap drawn on row 1 is recorded, so other sixes on the board are ignored.
        final float rowOne = view.beginDrawY + view.caseWidth;
        final List<Float> lefts = new ArrayList<Float>();
        tapCell(view, 2, 1);
        tapCell(view, 3, 1);
        ticks(4);
        // On the wider screen caseWidth is larger, so the midpoint checked below would be off if
        // the slide moved by a fixed number of pixels.
        view.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                if (bitmap == six && top == rowOne) {
                    lefts.add(left);
                }
            }
        });
        // four of the eight frames in, the 6 from column 3 is halfway to column 2
        assertEquals(view.beginDrawX + view.caseWidth * 5 / 2, lefts.get(0), 4);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lineClearsScoresAndTheFallClearsAgain() throws Exception {
        field("timeRemaining").setInt(view, 5000);
        lineUpThreeSevens();
        // Row 3's three 7s are cleared, and 30 points are scored for them.
        assertEquals(0, view.body[0][3] + view.body[1][3] + view.body[2][3]);
        assertEquals(30, view.gameScore);
        // Eight ticks of 5 each, plus 300 for the clear.
        assertEquals(5000 - 8 * 5 + 300, field("timeRemaining").getInt(view));
        // The clear sound plays four ticks later, not at the moment of the clear.
        assertFalse(GameActivityTest.sounds(view).wasResourcePlayed(R.raw.sound));
        ticks(4);
        assertTrue(GameActivityTest.sounds(view).wasResourcePlayed(R.raw.sound));

        settle(view);
        // The fall lines up three 2s, which adds at least another 30 points.
        assertTrue(view.gameScore >= 60);
        assertBoardFull(view);
        ticks(10);
        // The shown score catches up with the real score within ten ticks.
        assertEquals(view.gameScore, view.iDisScore);
        view.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        // Drawing copies the shown score into the high score once it is higher.
        assertEquals(view.iDisScore, view.hScore);
    }

    @Test
    public void dpadMovesTheCursorWrapsAndSwapsWhileSelected() {
        // Without focus the d-pad keys would not reach the view.
        view.requestFocusFromTouch();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, view.currentX);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Left from column 0 wraps to 7, and up from row 0 wraps to row 7.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(7, view.currentX);
        assertEquals(7, view.currentY);

        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(view.isSelected);
        // While a block is selected a d-pad key swaps instead of moving. Cells (7,7) and (6,7)
        // held 6 and 5, and now hold 5 and 6.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(view.isExchange);
        assertEquals(5, view.body[7][7]);
        assertEquals(6, view.body[6][7]);
    }

    @Test
    public void timeRunsOutToGameOverAndOkStartsAgain() throws Exception {
        field("timeRemaining").setInt(view, 1000);
        ticks(10);
        // Ten ticks remove 50, so each tick removes 5.
        assertEquals(950, field("timeRemaining").getInt(view));

        view.gameScore = view.iDisScore = 120;
        // Ten left runs out within two ticks. The scores were set first so that the dialog's
        // message shows 120.
        field("timeRemaining").setInt(view, 10);
        ticks(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Game Over", shadowOf(dialog).getTitle().toString());
        assertEquals("Your score:120", shadowOf(dialog).getMessage().toString());
        // The negative button restarts the game: the scores go back to zero, the state returns to
        // playing and the board fills again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, view.gameScore);
        assertEquals(0, view.iDisScore);
        assertEquals(GameView.ST_PLAYING, GameView.gameState);
        settle(view);
        assertBoardFull(view);
    }

    @Test
    public void clearBurstsParticlesInTheBlockColourThatFallAndAreDropped() throws Exception {
        // The particle list is read through reflection.
        ParticleManager particles = (ParticleManager) field("particleManager").get(view);
        // those of the random board's own lines were never drawn here
        particles.particles.clear();
        lineUpThreeSevens();
        final List<Integer> colours = new ArrayList<Integer>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                colours.add(paint.getColor());
            }
        };
        particles.draw(canvas);
        // The three cleared 7s give 24 particles, all drawn in one colour.
        assertEquals(24, colours.size());
        for (int colour : colours) {
            assertEquals(0xFFCACACA, colour);
        }
        // By 200 frames the downward speed has grown by 100 px per frame, so every particle is far
        // below the 470-px area and has been removed.
        for (int n = 0; n < 200; n++) {
            particles.draw(canvas);
        }
        assertEquals(0, particles.particles.size());
    }

    // The rules these jobs rest on

    @Test
    public void swapThatMakesNoLineSlidesBack() {
        tapCell(view, 2, 1);
        tapCell(view, 3, 1);
        // After eight ticks no line was found, so the two blocks get back their old values and
        // slide back.
        ticks(8);
        assertTrue(view.isReExchange);
        assertEquals(5, view.body[2][1]);
        assertEquals(6, view.body[3][1]);
        // Once the slide back is done nothing is left moving and nothing was scored.
        ticks(8);
        assertFalse(view.isReExchange);
        assertEquals(0, view.tempMove[2][1] + view.tempMove[3][1]);
        assertEquals(0, view.gameScore);
    }

    @Test
    public void inputOutsideTheBoardOrWhileBlocksMoveIsIgnored() {
        // A tap above the board selects nothing.
        tap(view, view.beginDrawX + 100, view.beginDrawY - 10);
        assertFalse(view.isSelected);

        tapCell(view, 2, 1);
        tapCell(view, 3, 1);
        // While the swap slides, taps are ignored and the cursor stays on row 1 where the touch
        // left it.
        tapCell(view, 5, 5);
        assertFalse(view.isSelected);
        view.requestFocusFromTouch();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, view.currentY);
        // The slide back that follows is still a move, so this tap is ignored too.
        ticks(8);
        tapCell(view, 5, 5);
        assertFalse(view.isSelected);
    }

    @Test
    public void clearNeverRaisesTheTimePast9000() throws Exception {
        field("timeRemaining").setInt(view, 8900);
        lineUpThreeSevens();
        // After seven ticks 8865 remains. Adding 300 is capped at 9000, and the eighth tick takes
        // 5 more.
        assertEquals(9000 - 5, field("timeRemaining").getInt(view));
    }

    @Test
    public void steppingOffAnEdgeDropsTheSelectionInsteadOfSwapping() {
        // The selected block is at the right edge. Stepping right wraps the cursor to column 0 and
        // drops the selection, so cells (7,2) and (0,2) keep their 4 and 5.
        tapCell(view, 7, 2);
        view.requestFocusFromTouch();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, view.currentX);
        assertFalse(view.isSelected);
        assertFalse(view.isExchange);
        assertEquals(4, view.body[7][2]);
        assertEquals(5, view.body[0][2]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timeBarTurnsYellowThenRed() throws Exception {
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        // Samples a pixel 15 px below the 320-px board, where the time bar is drawn.
        int barY = view.beginDrawY + 320 + 15;
        int[] times = {9000, 4000, 1000};
        int[] colours = {Color.GREEN, Color.YELLOW, Color.RED};
        for (int k = 0; k < times.length; k++) {
            field("timeRemaining").setInt(view, times[k]);
            view.draw(new Canvas(screen));
            // The bar is green at 9000, yellow at 4000 and red at 1000.
            assertEquals(colours[k], screen.getPixel(5, barY));
        }
    }
}
