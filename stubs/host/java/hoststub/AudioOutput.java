// Stand-in for the tablet's audio output under Robolectric, the app's host here. Written for this
// project; not part of the app.
package hoststub;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack shadow takes byte and ByteBuffer writes only, while the app writes its
 * 16-bit samples as short[]. This one takes them as the device does, handing them on as
 * little-endian bytes, so a static track is loaded and can play, and the shadow's audio data
 * listeners hear what the app wrote.
 */
@Implements(AudioTrack.class)
public class AudioOutput extends ShadowAudioTrack {

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
            boolean isBlocking) {
        byte[] bytes = new byte[sizeInShorts * 2];
        for (int i = 0; i < sizeInShorts; i++) {
            short sample = audioData[offsetInShorts + i];
            bytes[2 * i] = (byte) sample;
            bytes[2 * i + 1] = (byte) (sample >> 8);
        }
        return native_write_byte(bytes, 0, bytes.length, format, isBlocking) / 2;
    }
}
