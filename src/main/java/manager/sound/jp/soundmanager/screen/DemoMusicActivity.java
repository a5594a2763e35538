/*
 * Plays a generated tone when the activity starts: onCreate fills a 10-second interleaved stereo
 * buffer, playSound hands it to a static AudioTrack, and onDestroy releases that track.
 */
package manager.sound.jp.soundmanager.screen;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;

public class DemoMusicActivity extends Activity {

	/**
	 * Peak scale for each sample: at the top of the sine wave the value reaches about 0.178 ×
	 * 32767 ≈ 5826.
	 */
	private final double amplification = 0.177827941003892;
	private final int duration = 10; // seconds
	private final int sampleRate = 44100;
	protected static final int BITRATE = 16;

	protected static final int CHANNEL = 2;

	protected short[] buffer = null;
	Handler handler = new Handler();
	AudioTrack audioTrack;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		generateBuffer();
		// The thread only posts back to handler, which was created on the main thread along with
		// the activity, so playSound runs on the main thread after onCreate returns.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						playSound();
					}
				});
			}
		});
		thread.start();
	}

	/** Plays the generated buffer once as a static stereo 16-bit track. */
	void playSound() {
		// buffer.length already counts both channels' samples.
		final int bufferSize = buffer.length*BITRATE/8;
		// Static mode needs the whole clip size in bytes up front: 882000 shorts × 16 / 8 =
		// 1,764,000 bytes.
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STATIC);
		// In static mode the data must be written before play() is called.
		audioTrack.write(buffer, 0, buffer.length);
		audioTrack.play();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// audioTrack is still null if the activity is destroyed before the posted playSound runs.
		if (audioTrack != null) {
			audioTrack.release();
		}
	}
	
	
	/**
	 * Fills the buffer with the samples of the tone for both channels.
	 */
	public  void generateBuffer() {
		// 10 s × 44100 Hz × 2 channels = 882000 samples; index i alternates between left and
		// right.
		int numSamples = duration * sampleRate * CHANNEL;
		buffer = new short[numSamples];
		for (int i = 0; i < numSamples; ++i) { // Fill the buffer
			double sample = generateSignal(i);
			// Scale to maximum amplitude
			short val = (short) ((sample * Short.MAX_VALUE));  // Short.MAX_VALUE = 32767
			
			buffer[i]= val;
		}
	}
	
	public  double generateSignal(int index) {
		double freqOfTone = 509.0;
		double valueOfSin = (1.0* index * freqOfTone / sampleRate);
		if (valueOfSin>1.0) valueOfSin= valueOfSin-1.0;
		double sinValue = amplification*(Math.sin(Math.PI * (valueOfSin)));
		return sinValue;
	}
	
}
