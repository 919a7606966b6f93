/*
 * Drives GameActivity through Robolectric's lifecycle and main looper and checks several things.
 * It checks the layout, the first filling of the board, the sound menu, what pause and resume save
 * and stop, and the sound volume and release. The static helpers are shared with GameViewTest.
 * They reach the game view through the content view, advance the looper in 10 ms ticks to run the
 * game loop, set a board with no line, and send taps to cell centres. They also read the
 * SoundPool's playback record through reflection.
 */
package myblock.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    static ViewGroup layout(GameActivity activity) {
        // The content view's first child is the game's layout, which holds the GameView at index 0
        // and the banner at index 1.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static GameView view(GameActivity activity) {
        return (GameView) layout(activity).getChildAt(0);
    }

    /** Runs the game loop for n ticks of 10 ms. */
    static void ticks(int n) {
        // Advancing the main looper's clock runs every callback that falls due within that time,
        // so each 10 ms is one tick of the loop.
        ShadowLooper.idleMainLooper(10L * n, TimeUnit.MILLISECONDS);
    }

    /** Runs the game loop until no block falls or flashes. */
    static void settle(GameView view) {
        // The 1000-tick cap stops a board that never settles from hanging the test; the later
        // board checks then fail instead.
        for (int n = 0; n < 1000 && (view.isDown || view.isClear); n++) {
            ticks(1);
        }
    }

    /** Neighbours differ along every row and column. */
    static void noLineBoard(GameView view) {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                // Side-by-side cells differ by 1 and stacked cells by 2 (mod 8), so no two
                // neighbours match and no line exists. For example, body[2][1] is 5 and body[3][1]
                // is 6, which the swap tests rely on.
                view.body[i][j] = (i + 2 * j) % 8 + 1;
            }
        }
    }

    /** Every cell holds a block from 1 to 8. */
    static void assertBoardFull(GameView view) {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                assertTrue(view.body[i][j] >= 1 && view.body[i][j] <= 8);
            }
        }
    }

    static void tap(GameView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent, which is all the game view needs for a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    static void tapCell(GameView view, int column, int row) {
        // The point is the middle of the cell: beginDrawX plus whole cells plus half a cell. The
        // first index of body is the column and the second is the row.
        tap(view, view.beginDrawX + view.caseWidth * column + view.caseWidth / 2,
                view.beginDrawY + view.caseWidth * row + view.caseWidth / 2);
    }

    static Field soundPool() throws Exception {
        // The pool is a private field of SoundManager, so it is read through reflection.
        Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return pool;
    }

    /** The game's SoundPool, as Robolectric records what it plays. */
    static ShadowSoundPool sounds(GameView view) throws Exception {
        return shadowOf((SoundPool) soundPool().get(view.mSoundManager));
    }

    static Menu openMenu(GameActivity activity) {
        // The menu is prepared on the looper, so it is idled before Robolectric's shadow returns
        // the options menu.
        activity.openOptionsMenu();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getOptionsMenu();
    }

    static SharedPreferences preferences(GameActivity activity) {
        return activity.getSharedPreferences(GameActivity.MYPREFS, Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsGameAndBannerAndFillsTheBoardRowByRow() {
        // setup() runs create, start, resume and visible, so the loop is already running.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameView view = view(controller.get());
        AdView banner = (AdView) layout(controller.get()).getChildAt(1);
        // The test screen is 320 px wide, which matches the 320x470 bitmaps used elsewhere in the
        // tests.
        assertEquals(320, view.getWidth());
        // The banner's bottom edge lines up with the game view's height.
        assertEquals(view.getHeight(), banner.getBottom());
        // loadAd shows the banner box
        assertTrue(banner.getBackground() instanceof ColorDrawable);

        // onResume ran the first tick; the eighth is the first fall step, which fills the top row
        ticks(7);
        // After these ticks the top row is filled and the row below it is still empty, so the
        // board fills one row at a time.
        for (int i = 0; i < 8; i++) {
            assertTrue(view.body[i][0] >= 1 && view.body[i][0] <= 8);
            assertEquals(0, view.body[i][1]);
        }
        settle(view);
        assertBoardFull(view);
    }

    @Test
    public void soundMenuOffersTheOtherSettingAndSwitchesTheSounds() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameView view = view(activity);
        settle(view);
        // A board with no line makes the later swap slide back instead of clearing.
        noLineBoard(view);
        Menu menu = openMenu(activity);
        // Only the item that changes the current setting is shown, with its title as given.
        assertFalse(menu.findItem(GameActivity.MENU_SOUND_ON).isVisible());
        assertEquals("Sound off", menu.findItem(GameActivity.MENU_SOUND_OFF).getTitle().toString());
        assertTrue(menu.findItem(GameActivity.MENU_SOUND_OFF).isVisible());
        // Choosing the item saves the setting to preferences at once; no pause is needed.
        menu.performIdentifierAction(GameActivity.MENU_SOUND_OFF, 0);
        assertFalse(preferences(activity).getBoolean("sound", true));
        // Plays from the first clears of the random board are forgotten, so only the swap's sound
        // is checked.
        sounds(view).clearPlayed();
        tapCell(view, 2, 1);
        tapCell(view, 3, 1);
        assertTrue(view.isExchange);
        assertFalse(sounds(view).wasResourcePlayed(R.raw.sound0));

        menu = openMenu(activity);
        assertFalse(menu.findItem(GameActivity.MENU_SOUND_OFF).isVisible());
        assertTrue(menu.findItem(GameActivity.MENU_SOUND_ON).isVisible());
        menu.performIdentifierAction(GameActivity.MENU_SOUND_ON, 0);
        assertTrue(preferences(activity).getBoolean("sound", false));
        // the swap makes no line and slides back, with the swap sound
        ticks(8);
        assertTrue(sounds(view).wasResourcePlayed(R.raw.sound0));
    }

    @Test
    public void pauseSavesHighScoreAndSoundAndStopsTheLoopUntilResume() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameView view = view(controller.get());
        // Preferences start empty in each test, so the high score starts at 0 and sound starts on.
        assertEquals(0, view.hScore);
        assertTrue(GameActivity.getSoundOn());
        view.hScore = 250;
        GameActivity.setSoundOn(false);
        // Pausing writes the high score and the sound setting to preferences.
        controller.pause();
        assertEquals(250, preferences(controller.get()).getInt("score", 0));
        assertFalse(preferences(controller.get()).getBoolean("sound", true));

        Field time = GameViewTest.field("timeRemaining");
        int paused = time.getInt(view);
        // A hundred ticks while paused leave the time unchanged, so pausing stops the loop.
        ticks(100);
        assertEquals(paused, time.getInt(view));
        controller.resume();
        ticks(10);
        assertTrue(time.getInt(view) < paused);

        // The first activity is fully torn down. The static setting is then forced on, so the new
        // activity can only read false from the saved preferences.
        controller.pause().stop().destroy();
        GameActivity.setSoundOn(true);
        GameActivity again = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(250, view(again).hScore);
        assertFalse(GameActivity.getSoundOn());
    }

    @Test
    public void soundsPlayAtTheMusicVolumeAndAreReleasedWhenTheGameCloses() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameView view = view(controller.get());
        settle(view);
        noLineBoard(view);
        AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
        // Volume 6 on the music stream. Playback volume is expected to be that level divided by
        // the stream's maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        ShadowSoundPool sounds = sounds(view);
        sounds.clearPlayed();
        tapCell(view, 2, 1);
        tapCell(view, 3, 1);
        float volume = 6f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(volume, sounds.getResourcePlaybacks(R.raw.sound0).get(0).leftVolume, 1e-6);

        controller.pause().stop().destroy();
        // Destroying the activity leaves the SoundManager with no pool.
        assertNull(soundPool().get(view.mSoundManager));
    }
}
