package manager.sound.jp.soundmanager.utils.soundutil;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.utils.Logger;

/**
 * Like GenAudioTrack, but it writes one block and loops it DEFAULT_SONG_DURATION times, so memory
 * does not grow with duration.
 */
public class GenAudioTrackRepeat extends Thread {
	protected AudioTrack audioTrack;
	private final double amplification = 0.177827941003892;
	protected double tanso;
	protected int sampleRate;
	protected int channel;
	protected int bitrate;

	public GenAudioTrackRepeat(String name, ThreadGroup tg, double _freqOfTone) {
		super(tg, name);
		this.tanso = _freqOfTone;
		this.sampleRate = Contants.SAMPLE_RATE;
		this.channel = Contants.CHANNEL;
		this.bitrate = Contants.BITRATE;
	}

	public GenAudioTrackRepeat(String name, ThreadGroup tg, double _freqOfTone,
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
		Logger.e("AudioTrack", "Start GenAudioTrack Repeat");
		// Unlike GenAudioTrack, the duration is not part of SAMPLES; it is applied only through
		// the loop count.
		int SAMPLES =  Contants.SECONDS_PER_MINUTE * this.sampleRate;
		
		 short[] buffer = new short[channel * SAMPLES];
		 double tansoDivideSampleRatePI = Math.PI * this.tanso / sampleRate;
		 int numberRepeat = Contants.DEFAULT_SONG_DURATION;

		Logger.d("GenAudio", "Number repeat : " + numberRepeat);
		for (int i = 0; i < buffer.length; i++) {
			double signal = generateSignal(i, tansoDivideSampleRatePI);
			buffer[i] = (short) ((signal * Short.MAX_VALUE));
		}

		// buffer.length already counts both channels' samples.
		int bufferSizeInBytes = buffer.length * bitrate / 8;
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes,
				AudioTrack.MODE_STATIC);
		audioTrack.write(buffer, 0, buffer.length);
		// The marker sits at the end of the last pass, e.g. numberRepeat 3 puts it at 3 × SAMPLES
		// frames.
		int markerInFrames = SAMPLES * numberRepeat;
		audioTrack.setNotificationMarkerPosition(markerInFrames);
		audioTrack.setPositionNotificationPeriod(this.sampleRate
				/ (60 / Contants.SECONDS_PER_MINUTE));
		// Replay the written frames so the tone lasts numberRepeat times longer
		if (numberRepeat > 1) {
			// Loop points are in frames and must lie within the written data, so this follows
			// write. For stereo, buffer.length / 2 equals SAMPLES. The loop count is the number of
			// replays after the first pass; a numberRepeat of 1 or less plays the buffer once.
			audioTrack
					.setLoopPoints(0, buffer.length / 2, numberRepeat - 1);
		}

		Logger.e("AudioTrack", "End GenAudioTrack Repeat");
	}

	public double generateSignal(int i, double tansoDivideSampleRatePI) {
		return amplification * Math.sin(i * tansoDivideSampleRatePI);
	}
}
