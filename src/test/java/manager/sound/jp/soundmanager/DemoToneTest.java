/*
 * Checks that DemoMusicActivity starts playing its tone. Every AudioTrack write is recorded
 * through ShadowAudioTrack's listener, and the first write's format and byte length are then
 * inspected.
 */
package manager.sound.jp.soundmanager;

import android.media.AudioFormat;
import android.media.AudioTrack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;

import manager.sound.jp.soundmanager.screen.DemoMusicActivity;

import static org.junit.Assert.assertEquals;

/** J22: DemoMusicActivity opens and plays its 10-second 509 Hz stereo tone. */
public class DemoToneTest extends AppTest {

    @Test
    public void playsTenSecondStereoTone() {
        final List<AudioTrack> tracks = new ArrayList<>();
        final List<byte[]> data = new ArrayList<>();
        final List<AudioFormat> formats = new ArrayList<>();
        // The listener runs once per write, and the three lists keep each call's track, bytes and
        // format in step, so index 0 is always the first write.
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
            tracks.add(track);
            data.add(bytes);
            formats.add(format);
        });
        Robolectric.buildActivity(DemoMusicActivity.class).setup();
        // The three lists are filled in the same call, so once a track is present, formats and
        // data hold entries for the asserts below.
        waitFor("the tone", () -> !tracks.isEmpty() && tracks.get(0).getPlayState() == AudioTrack.PLAYSTATE_PLAYING);

        assertEquals(44100, formats.get(0).getSampleRate());
        assertEquals(2, formats.get(0).getChannelCount());
        // 10 s of 16-bit stereo frames at 44.1 kHz.
        assertEquals(10 * 44100 * 2 * 2, data.get(0).length);
    }
}
