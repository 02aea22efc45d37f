/*
 * Robolectric tests that the audio toggles drive the paint view's level. A microphone fed a square
 * wave and a snoop fed a fixed FFT each raise the level to 25 at the starting sensitivity of 50,
 * and switching either one off brings it back to 0. The PlayingVisualizer shadow replaces the
 * system Visualizer for every test in the class. The AudioRecord source is set per test through
 * ShadowAudioRecord's static provider, which clearSource resets afterwards. Both tests poll for
 * the level, because it is produced on background threads.
 */
package com.alrera.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.media.AudioRecord;
import android.media.audiofx.Visualizer;

import com.alrera.lucidcolors.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowVisualizer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AudioTest.PlayingVisualizer.class)
public class AudioTest {

	/** The host's Visualizer, capturing a sound whose FFT bytes all stand at 64. */
	@Implements(Visualizer.class)
	public static class PlayingVisualizer extends ShadowVisualizer {
		/**
		 * These are static capture limits reported by the shadow; the FFT source below fills
		 * whatever buffer it is handed.
		 */
		@Implementation
		protected static int[] getCaptureSizeRange() {
			return new int[] { 128, 1024 };
		}

		@Implementation
		protected static int getMaxCaptureRate() {
			return 20000;
		}

		/**
		 * The flag is set by native_release and read by the capture thread, so it is volatile to
		 * let that thread see it and stop.
		 */
		volatile boolean released;

		@Override
		@Implementation
		protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
			// Each FFT capture reads 64 in every byte, which at snoop sensitivity 50/127 gives 64
			// × 50 / 127 ≈ 25.2, asserted as 25.
			setSource(new VisualizerSource() {
				@Override
				public int getFft(byte[] bytes) {
					java.util.Arrays.fill(bytes, (byte) 64);
					return Visualizer.SUCCESS;
				}
			});
			// Like the device, it delivers captures on its own thread while it is enabled.
			new Thread(() -> {
				while (!released) {
					try {
						Thread.sleep(20);
						// Any IllegalStateException or interrupt is swallowed, and the loop tries
						// again 20 ms later until the visualizer is released.
						triggerDataCapture();
					} catch (IllegalStateException | InterruptedException notEnabledYet) {
					}
				}
			}).start();
			return super.setDataCaptureListener(listener, rate, waveform, fft);
		}

		@Override
		@Implementation
		protected void native_release() {
			// Ends the capture thread's loop before the shadow's own release runs.
			released = true;
			super.native_release();
		}
	}

	@After
	public void clearSource() {
		// The source provider is static in ShadowAudioRecord, so it is cleared after each test to
		// keep one test's square wave from feeding the next.
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Polls every 20 ms, at most 100 times (about 2 s), until whether the level is above zero
	 * matches above. It then returns the level whether or not it got there; both the mic test and
	 * the snoop test read it through getMicLevel.
	 */
	static int levelAfterWaiting(boolean above) throws InterruptedException {
		for (int i = 0; i < 100 && (MainActivity.paintView.getMicLevel() > 0) != above; i++) {
			Thread.sleep(20);
		}
		return MainActivity.paintView.getMicLevel();
	}

	@Test
	public void micLevelDrivesSplatterAndFallsBackWhenOff() throws InterruptedException {
		// A microphone hearing a square wave at half of full scale, at the rate it would deliver it.
		AudioRecord[] recorder = new AudioRecord[1];
		ShadowAudioRecord.AudioRecordSource squareWave = new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					// ±16384 is half of the 16-bit full scale of 32768, so as a sample in -1..1 it
					// is 0.5, and at sensitivity 50 the level is 0.5 × 50 = 25.
					buffer[offset + i] = (short) (i % 2 == 0 ? 16384 : -16384);
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		};
		// The provider is handed each AudioRecord that is created; a one-element array lets the
		// lambda store it so the test can check its state later.
		ShadowAudioRecord.setSourceProvider(record -> {
			recorder[0] = record;
			return squareWave;
		});
		MainActivity main = Ui.start();
		PaintView pv = MainActivity.paintView;
		pv.setColor(0xff0000ff);
		main.findViewById(R.id.audio_mic).performClick();
		// Turning the mic on starts recording, and the level is read once it first rises above
		// zero.
		assertEquals(25, levelAfterWaiting(true));

		// With the mic on, each splatter circle's radius is the level: 25 around the previous touch.
		main.findViewById(R.id.effect_splatter).performClick();
		Ui.stroke(pv, 100, 100, 100, 150, 100, 200);
		// With an opaque blue pen, a pixel 25 px right of the middle touch is opaque and one 40 px
		// right is still clear.
		assertEquals(255, Color.alpha(pv.layers.get(0).getBitmap().getPixel(125, 150)));
		assertEquals(0, Color.alpha(pv.layers.get(0).getBitmap().getPixel(140, 150)));

		main.findViewById(R.id.audio_mic).performClick();
		// With the mic off again, the level falls back to 0.
		assertEquals(0, levelAfterWaiting(false));
		// The recorder is released as well as stopped, so the microphone is free again.
		for (int i = 0; i < 100 && recorder[0].getState() != AudioRecord.STATE_UNINITIALIZED; i++) {
			Thread.sleep(20);
		}
		assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder[0].getState());
	}

	@Test
	public void snoopLevelFollowsThePlayedSound() throws InterruptedException {
		MainActivity main = Ui.start();
		main.findViewById(R.id.audio_snoop).performClick();
		// 64 of at most 127, at sensitivity 50.
		assertEquals(25, levelAfterWaiting(true));
		main.findViewById(R.id.audio_snoop).performClick();
		assertEquals(0, levelAfterWaiting(false));
	}
}
