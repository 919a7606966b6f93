package myblock.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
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
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Runs the game loop for n ticks of 10 ms. */
    static void ticks(int n) {
        ShadowLooper.idleMainLooper(10L * n, TimeUnit.MILLISECONDS);
    }

    /** Runs the game loop until no block falls or flashes. */
    static void settle(GameView view) {
        for (int n = 0; n < 1000 && (view.isDown || view.isClear); n++) {
            ticks(1);
        }
    }

    /** The game's SoundPool, as Robolectric records what it plays. */
    static ShadowSoundPool sounds(GameView view) throws Exception {
        Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(view.mSoundManager));
    }

    @Test
    public void startShowsGameAndBannerAndFillsTheBoardRowByRow() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        ViewGroup layout = layout(controller.get());
        GameView view = (GameView) layout.getChildAt(0);
        AdView banner = (AdView) layout.getChildAt(1);
        assertEquals(320, view.getWidth());
        assertEquals(view.getHeight(), banner.getBottom());
        // loadAd shows the banner box
        assertTrue(banner.getBackground() instanceof ColorDrawable);

        // onResume ran the first tick; the eighth is the first fall step, which fills the top row
        ticks(7);
        for (int i = 0; i < 8; i++) {
            assertTrue(view.body[i][0] >= 1 && view.body[i][0] <= 8);
            assertEquals(0, view.body[i][1]);
        }
        settle(view);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                assertTrue(view.body[i][j] >= 1 && view.body[i][j] <= 8);
            }
        }
    }
}
