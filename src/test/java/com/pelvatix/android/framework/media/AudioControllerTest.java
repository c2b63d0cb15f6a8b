/*
 * Drives AudioController over Robolectric's ShadowMediaPlayer. A media info provider gives every
 * data source a 1000 ms length, so advancing the main looper's clock lets playback finish. The
 * first test plays an auto-removed sound and expects its release callback, then checks that
 * prepareSound returns -1 while disabled. The second test records each created shadow player, sets
 * it to PREPARED with error emulation, then checks pause and resume, and replay after a fade-out.
 * Each test ends with removeInstance for the controller from getNewInstance; the static enabled
 * flag is set back to true.
 */
package com.pelvatix.android.framework.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A prepared sound plays, and an auto-removed one is released with its listener told when it ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioControllerTest {

    /**
     * Passed as the sound of each prepareSound call; the shadow's media info provider answers for
     * any data source.
     */
    private static final int SOUND = 0x7f050001;

    @Test
    public void playsAndReleasesSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // MediaInfo(1000, 0): 1000 ms of playback and no preparation delay.
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        AudioController controller = AudioController.getNewInstance();
        final int[] released = new int[1];
        // true marks the sound as auto-removed, so it is released when it ends and the listener's
        // onReleased runs.
        int soundId = controller.prepareSound(RuntimeEnvironment.getApplication(), SOUND, true,
                new AudioController.OnAudioChangedListener() {
                    @Override
                    public void onReleased() {
                        released[0]++;
                    }
                });
        // A non-negative id means the sound was prepared.
        assertTrue(soundId >= 0);

        controller.playSound(soundId);
        // Two seconds is past the 1000 ms length, so playback completes and the sound is released
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, released[0]);

        // Disabled, no sound is prepared.
        AudioController.setEnabled(false);
        // The overload without a listener; while disabled it returns -1 instead of an id.
        assertEquals(-1, controller.prepareSound(RuntimeEnvironment.getApplication(), SOUND, false));
        // The enabled flag is static, so it is restored before the next test.
        AudioController.setEnabled(true);
        AudioController.removeInstance(controller);
    }

    @Test
    public void resumesOnlyPausedSoundsAndReplaysFadedOutOnes() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Shadows are collected in creation order: players.get(0) belongs to "playing" and
        // players.get(1) to "idle".
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AudioController controller = AudioController.getNewInstance();
        final int[] released = new int[2];
        // Each lambda is the OnAudioChangedListener for one sound and bumps its own slot in
        // released.
        int playing = controller.prepareSound(RuntimeEnvironment.getApplication(), SOUND, true, () -> released[0]++);
        int idle = controller.prepareSound(RuntimeEnvironment.getApplication(), SOUND, true, () -> released[1]++);
        // As on a device: created players are prepared, and a call in a wrong state is an error.
        for (ShadowMediaPlayer player : players) {
            player.setState(ShadowMediaPlayer.State.PREPARED);
            player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        }

        controller.playSound(playing);
        controller.pauseAll();
        controller.resumeAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // {1, 0}: the played sound was resumed, ran to its end and was released, while resumeAll
        // did not start the never-played one.
        assertArrayEquals(new int[] {1, 0}, released);

        // Faded out and stopped halfway, the sound plays again.
        controller.playSound(idle);
        // The fade runs over 500 ms; the 600 ms idle lets it finish and stop the player.
        controller.fadeOutStop(idle, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        controller.playSound(idle);
        // On the platform's player a start straight from stopped is an invalid state, and EMULATE
        // makes it an error. STARTED therefore shows that playSound brought the stopped player
        // back to a state where it could start.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        AudioController.removeInstance(controller);
    }
}
