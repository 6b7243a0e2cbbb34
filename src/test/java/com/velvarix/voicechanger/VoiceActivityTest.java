/*
 * Robolectric tests for VoiceActivity, opened with the intent MainActivity starts after one
 * record-and-stop cycle, so the listed file really exists. They check the nine voice rows, play
 * and pause through the SoundPool shadow, and saving a row as a WAV file. For the save test they
 * register track data with the MediaExtractor shadow and use a pass-through MediaCodec decoder.
 */
package com.velvarix.voicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velvarix.girlvoicechanger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest {

	VoiceActivity	activity;
	String			fileName;

	// record and stop on the main screen, then open the voice list it starts
	@Before
	public void recordAndStop() {
		// Building MainActivity and clicking record twice reuses the app's own recording path, so
		// fileName and the intent match what the app passes at run time.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.btn_record.performClick();
		main.btn_record.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		fileName = intent.getStringExtra("filename");
		activity = Robolectric.buildActivity(VoiceActivity.class, intent).setup().get();
	}

	View row(int position) {
		ListAdapter adapter = activity.listview.getAdapter();
		// A null convertView asks the adapter for a fresh row. Each call then shows the adapter's
		// current state, such as a play icon switched to pause.
		return adapter.getView(position, null, activity.listview);
	}

	int icon(int position) {
		ImageView play = (ImageView) row(position).findViewById(R.id.imageView1);
		// Returns the drawable resource id on the row's play button, which tells the play and
		// pause icons apart.
		return shadowOf(play.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsNineVoices() {
		assertEquals(9, activity.listview.getAdapter().getCount());
		assertEquals("Baby Voice", ((TextView) row(0).findViewById(R.id.textView1)).getText());
		assertEquals("Low Pitch", ((TextView) row(8).findViewById(R.id.textView1)).getText());
		assertEquals(R.drawable.play, icon(8));
		assertNotNull(row(8).findViewById(R.id.imageView_save));
	}

	@Test
	public void playTogglesAtRowRate() {
		row(8).findViewById(R.id.imageView1).performClick();
		List<Playback> playbacks = shadowOf(activity.sp).getPathPlaybacks(fileName);
		assertEquals(1, playbacks.size());
		assertEquals(0.95f, playbacks.get(0).rate, 0);
		assertEquals(R.drawable.pause, icon(8));

		row(8).findViewById(R.id.imageView1).performClick();
		// The count stays at 1, so the second click pauses rather than starting another playback.
		assertEquals(1, shadowOf(activity.sp).getPathPlaybacks(fileName).size());
		assertEquals(R.drawable.play, icon(8));
	}

	@Test
	public void saveWritesVoiceAsWav() throws Exception {
		byte[] pcm = { 1, 2, 3, 4, 5, 6, 7, 8 };
		MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(fileName), format, pcm);
		// The decoder copies each input buffer to its output unchanged, so the samples in the WAV
		// must equal pcm byte for byte.
		ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));

		row(8).findViewById(R.id.imageView_save).performClick();
		File wav = new File(new File(fileName).getParentFile(), "Low Pitch.wav");
		ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// In the 44-byte WAV header, offset 22 holds the channel count, 24 the sample rate and 40
		// the data chunk length. Samples start at offset 44.
		assertEquals(2, bytes.getShort(22));
		// 41895 is 44100 times 0.95, the rate at which row 8 plays.
		assertEquals(41895, bytes.getInt(24));
		assertEquals(pcm.length, bytes.getInt(40));
		assertArrayEquals(pcm, Arrays.copyOfRange(bytes.array(), 44, bytes.capacity()));
		assertEquals("Saved to " + wav, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesList() {
		// Unlike the main screen, back closes the list at once, with no confirmation dialog.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
