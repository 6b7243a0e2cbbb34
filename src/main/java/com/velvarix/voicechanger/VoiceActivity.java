/*
 * Takes the recording path from the intent, loads it into a one-stream SoundPool, and lists nine
 * voices; a row's index picks a playback rate. Tapping a row's icon toggles between playing at
 * that rate and stopping, and previous_position and count record whether the same row was tapped
 * twice. The save icon decodes the recording to PCM and writes a WAV whose header sample rate is
 * multiplied by the same rate, so any player plays it faster or slower. The static images array
 * holds each row's icon and is reset to play when leaving.
 */
package com.velvarix.voicechanger;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvarix.girlvoicechanger.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class VoiceActivity extends Activity {
	
	int				soundId;
	int				stream;
	/**
	 * Starts at 100, which matches no row index from 0 to 8, so the first tap always plays.
	 */
	int				previous_position	= 100;
	/**
	 * 1 means the last tap started playback, 2 means it stopped it.
	 */
	int				count				= 1;
	CustomAdapter	adapter;
	ArrayList<Items> items;
	ListView		listview;
	
	String[]		category;
	String			fileName;

	SoundPool		sp;
	InterstitialAd mInterstitialAd;
	
	/**
	 * Static, so icon changes outlive this instance until onBackPressed resets them; it has one
	 * entry per category.
	 */
	static final int[]		images				= { R.drawable.play, R.drawable.play, R.drawable.play,
			R.drawable.play, R.drawable.play, R.drawable.play, R.drawable.play, R.drawable.play, R.drawable.play };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.freq_list);
		
		
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		requestNewInterstitial();
		
		category = new String[] { getResources().getString(R.string.baby_voice),  getResources().getString(R.string.five_year),
				getResources().getString(R.string.teweleve_year),
				getResources().getString(R.string.sixteen_year), getResources().getString(R.string.twenty_year),
				getResources().getString(R.string.thirty_five), getResources().getString(R.string.man),
				getResources().getString(R.string.high_pitch), getResources().getString(R.string.low_pitch) };

		// With only one stream allowed, at most one voice plays at a time.
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		listview = (ListView) findViewById(R.id.listView1);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fileName = extras.getString("filename");
		}
		Log.d("TAG", "filename:" + fileName);

		// SoundPool loads in the background, so a play call made before loading finishes plays
		// nothing.
		soundId = sp.load(fileName, 0);

		listview.setAdapter(new CustomAdapter(this, category, images));

	}

	/**
	 * Inflates the layout again and attaches a fresh adapter built from the same category and
	 * images arrays.
	 */
	public void RefreshView() {
		setContentView(R.layout.freq_list);
		listview = (ListView) findViewById(R.id.listView1);
		listview.setAdapter(new CustomAdapter(this, category, images));
	}

	public class CustomAdapter extends BaseAdapter {
		Context	context;

		/**
		 * The array parameters are not stored; the adapter reads the enclosing activity's category
		 * and images fields.
		 */
		public CustomAdapter(VoiceActivity activity, String[] category, int[] images) {

			context = activity;
		}

		@Override
		public int getCount() {

			return category.length;
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowview = inflater.inflate(R.layout.custom, null);

			ImageView imgSave = (ImageView) rowview.findViewById(R.id.imageView_save);
			TextView txtTitle = (TextView) rowview.findViewById(R.id.textView1);
			ImageView img2playpause = (ImageView) rowview.findViewById(R.id.imageView1);

			txtTitle.setText(category[position]);
			img2playpause.setImageResource(images[position]);

			img2playpause.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// All icons go back to play first, so at most one row shows pause.
						for (int i = 0; i < images.length; i++) {
							images[i] = R.drawable.play;
						}
						// Example: the first tap on row 3 finds previous_position 100, so the row
						// shows pause, count becomes 1 and the sound plays at 1.3. A second tap on
						// row 3 matches with count 1, so the row shows play, count becomes 2 and
						// playback stops. A third tap sees count 2, so it plays again.
						if (previous_position == position && count == 1) {
							images[position] = R.drawable.play;
							count = 2;
						}

						else {
							images[position] = R.drawable.pause;
							previous_position = position;
							count = 1;
						}
						// Redraws the rows through getView, which reads the updated images array.
						CustomAdapter.this.notifyDataSetChanged();
						VoiceChanger(count, position);
					}
				});
			
			imgSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SavingFunct(position);
				}
			});

			return rowview;
		}

	}

	/**
	 * A cnt of 2 stops the last stream and loads the file again. Any other value plays the sound
	 * once at the row's rate, with priority 0 and no loop. Row 0 also lowers the left volume to
	 * 0.1; a position outside 0–8 plays nothing.
	 */
	public void VoiceChanger(int cnt, int position) {
		
		if (cnt == 2) {
			sp.stop(stream);
			soundId = sp.load(fileName, 0);
		} else {
			switch (position) {

			case 0:
				stream = sp.play(soundId, 0.1f, 1f, 0, 0, 1.80f);
				break;
				
			case 1:
				stream = sp.play(soundId, 1, 1, 0, 0, 1.6f);
				break;

			case 2:
				stream = sp.play(soundId, 1, 1, 0, 0, 1.4f);
				break;

			case 3:
				stream = sp.play(soundId, 1, 1, 0, 0, 1.3f);
				break;

			case 4:
				stream = sp.play(soundId, 1, 1, 0, 0, 1.25f);
				break;

			case 5:
				stream = sp.play(soundId, 1, 1, 0, 0, 1.2f);
				break;

			case 6:
				stream = sp.play(soundId, 1, 1, 0, 0, 1.1f);
				break;

			case 7:
				stream = sp.play(soundId, 1, 1, 0, 0, 1.90f);
				break;

			case 8:
				stream = sp.play(soundId, 1, 1, 0, 0, 0.95f);
				break;
			}
		}
	}


	@Override
	public void onBackPressed() {

		mInterstitialAd.setAdListener(new AdListener() {

			public void onAdClosed() {
				requestNewInterstitial();
				// images is static, so it is reset here to let the next VoiceActivity start with
				// every row showing play.
				for (int i = 0; i < images.length; i++) {
					images[i] = R.drawable.play;
				}
				sp.stop(stream);
				// The pool is released before finishing, so nothing can play after this.
				sp.release();
				finish();
			}

		});

		if (!mInterstitialAd.isLoaded()) {
			for (int i = 0; i < images.length; i++) {
				images[i] = R.drawable.play;
			}
			sp.stop(stream);
			sp.release();
			finish();
		} else {
			mInterstitialAd.show();
		}

	}

	/**
	 * Writes a WAV named after the row's label in the recording's folder, replacing any earlier
	 * save of the same voice.
	 */
	public void SavingFunct(int position) {

		// the rates that VoiceChanger plays each row at
		float[] rates = { 1.80f, 1.6f, 1.4f, 1.3f, 1.25f, 1.2f, 1.1f, 1.90f, 0.95f };
		File wav = new File(new File(fileName).getParentFile(), category[position] + ".wav");
		try {
			// decode the recording to 16-bit PCM
			MediaExtractor extractor = new MediaExtractor();
			extractor.setDataSource(fileName);
			// Track 0 is used; a recording from MainActivity holds only its audio track.
			MediaFormat format = extractor.getTrackFormat(0);
			extractor.selectTrack(0);
			MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
			codec.configure(format, null, null, 0);
			codec.start();

			ByteArrayOutputStream pcm = new ByteArrayOutputStream();
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			boolean inputDone = false;
			// The loop runs until the decoder marks an output buffer as end of stream. Input sends
			// its end-of-stream flag once readSampleData returns a negative size, and inputDone
			// then stops further input requests. Both waits time out after 10000 µs.
			while ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
				int in = inputDone ? -1 : codec.dequeueInputBuffer(10000);
				if (in >= 0) {
					int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
					if (size < 0) {
						codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						inputDone = true;
					} else {
						codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
						extractor.advance();
					}
				}
				int out = codec.dequeueOutputBuffer(info, 10000);
				// Negative results are status codes, such as no buffer ready or a format change,
				// and are skipped.
				if (out >= 0) {
					byte[] chunk = new byte[info.size];
					codec.getOutputBuffer(out).get(chunk);
					pcm.write(chunk);
					codec.releaseOutputBuffer(out, false);
				}
			}
			MediaFormat outFormat = codec.getOutputFormat();
			int channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			// Example: a 44100 Hz decode saved for row 3 gets 44100 × 1.3 = 57330 Hz in the
			// header, so the same samples play about 30% faster and higher.
			int sampleRate = (int) (outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) * rates[position]);
			codec.stop();
			codec.release();
			extractor.release();

			// write it as a WAV file that plays at the voice's rate
			byte[] data = pcm.toByteArray();
			// A 44-byte little-endian RIFF header: the size field counts 36 header bytes plus the
			// data, the fmt chunk is 16 bytes long, format 1 is PCM, the byte rate is rate ×
			// channels × 2, and the block size is channels × 2 for 16-bit samples.
			ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			header.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16)
					.putShort((short) 1).putShort((short) channels).putInt(sampleRate)
					.putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
					.put("data".getBytes()).putInt(data.length);
			FileOutputStream fos = new FileOutputStream(wav);
			fos.write(header.array());
			fos.write(data);
			fos.close();
			Toast.makeText(this, "Saved to " + wav, Toast.LENGTH_LONG).show();

		} catch (IOException e) {

			// Only logged: a failed save shows the user no message.
			e.printStackTrace();
		}
	}
	
	private void requestNewInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder().build();

	    mInterstitialAd.loadAd(adRequest);
	  }
}
