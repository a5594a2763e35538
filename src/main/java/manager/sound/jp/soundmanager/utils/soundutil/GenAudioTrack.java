/*
 * Thread that synthesises a sine tone into a static AudioTrack when it runs. The track is built
 * only inside run, so getAudioTrack returns null until the thread has finished generating it. The
 * buffer length comes from Contants.DEFAULT_SONG_DURATION, which callers may set before starting
 * the thread.
 */
package manager.sound.jp.soundmanager.utils.soundutil;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.utils.Logger;

public class GenAudioTrack extends Thread {
	protected AudioTrack audioTrack;
	private final double amplification = 0.177827941003892;
	protected double tanso;
	protected int sampleRate;
	protected int channel;
	protected int bitrate;

	public GenAudioTrack(String name, ThreadGroup tg, double _freqOfTone) {
		super(tg, name);
		this.tanso = _freqOfTone;
		this.sampleRate = Contants.SAMPLE_RATE;
		this.channel = Contants.CHANNEL;
		this.bitrate = Contants.BITRATE;
	}

	public GenAudioTrack(String name, ThreadGroup tg, double _freqOfTone,
			int _sampleRate, int _channel, int _bitrate) {
		super(tg, name);
		this.tanso = _freqOfTone;
		this.sampleRate = _sampleRate;
		this.channel = _channel;
		this.bitrate = _bitrate;
	}

	public AudioTrack getAudioTrack() {
		return audioTrack;
	}

	@Override
	public void run() {
		genAudioTrack();
	}

	void genAudioTrack() {
		Logger.e("AudioTrack", "start GenAudioTrack");
		
		// For example, if duration times SECONDS_PER_MINUTE were 60 at 44100 Hz, SAMPLES would be
		// 2,646,000, and the buffer would be channel times that.
		int SAMPLES = Contants.DEFAULT_SONG_DURATION * Contants.SECONDS_PER_MINUTE * this.sampleRate;
		short[] buffer = new short[channel * SAMPLES];
		double tansoDivideSampleRatePI = Math.PI * this.tanso / this.sampleRate;
		for (int i = 0; i < buffer.length; i++) {
			double signal = generateSignal(i, tansoDivideSampleRatePI);
			// amplification is below 1, so the scaled value stays inside the short range and the
			// cast cannot wrap.
			buffer[i] = (short) ((signal * Short.MAX_VALUE));
		}

		int bufferSizeInBytes = buffer.length * channel * bitrate / 8;
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes,
				AudioTrack.MODE_STATIC);
		// A MODE_STATIC track must receive its data before play, so the whole buffer is written
		// here.
		audioTrack.write(buffer, 0, buffer.length);
		int markerInFrames = SAMPLES;
		audioTrack.setNotificationMarkerPosition(markerInFrames);
		// This uses integer division: with SECONDS_PER_MINUTE at 60, the period is sampleRate
		// frames, which gives one notification per second of playback.
		audioTrack.setPositionNotificationPeriod(this.sampleRate
				/ (60 / Contants.SECONDS_PER_MINUTE));
		Logger.e("AudioTrack", "End GenAudioTrack");
	}

	public double generateSignal(int i, double tansoDivideSampleRatePI) {
		return amplification * Math.sin(i * tansoDivideSampleRatePI);
	}
}
