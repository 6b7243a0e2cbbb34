/*
 * Records microphone audio while the toggle is on and, when it is turned off, stops the recorder
 * and opens VoiceActivity with the recorded file's path in the "filename" extra. Stopping and
 * pressing back both go through an interstitial ad when one is loaded. In that case the ad's close
 * listener runs the same steps that the not-loaded branch runs straight away, then requests the
 * next ad. The recorder and AudioTempfile fields are set by RecordingFunct and read later by the
 * stop path and by onDestroy.
 */
package com.velvarix.voicechanger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velvarix.girlvoicechanger.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;

public class MainActivity extends FragmentActivity {

	ToggleButton	btn_record;
	ImageView       AnimImg;
	AnimationDrawable anim;
	MediaRecorder	recorder;
	String			App_package;
	File			AudioTempfile;
	InterstitialAd mInterstitialAd;

	FragmentManager	fm		= getSupportFragmentManager();

	int				min		= 1;
	int				max		= 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		
		
		TextView privacy = (TextView) findViewById(R.id.privacy);  
		privacy.setOnClickListener(new View.OnClickListener() {
		   @Override 
		   public void onClick(View v) {            
		       Uri uriUrl = Uri.parse("http://voiceapp.example/privacy/");  
		       Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);  
		       startActivity(launchBrowser);  
		   }
		}); 

		
		// The first ad load starts here, so an ad may be ready by the first stop or back press.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("");
		
		requestNewInterstitial();
		
		App_package = getApplicationContext().getPackageName();
		btn_record = (ToggleButton) findViewById(R.id.btnRecord);
		
		AnimImg = (ImageView) findViewById(R.id.imageView1);
		AnimImg.setVisibility(View.GONE);
		AnimImg.setBackgroundResource(R.drawable.anim);
		// The cast requires R.drawable.anim to be an animation drawable; the image stays hidden
		// until recording starts.
		anim = (AnimationDrawable) AnimImg.getBackground();

		btn_record.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {

					try {
						AnimImg.setVisibility(View.VISIBLE);
						anim.start();
						
						RecordingFunct();
						btn_record.setBackgroundResource(R.drawable.onbutton);
						
					} catch (IllegalStateException | IOException e) {

						e.printStackTrace();
						// nothing is recording: show the toggle off again
						anim.stop();
						AnimImg.setVisibility(View.GONE);
						btn_record.setChecked(false);
					}

				} 
				else {
					
					// The listener is replaced on every stop, so closing the ad finishes this
					// particular stop and opens VoiceActivity.
					mInterstitialAd.setAdListener(new AdListener() {

						public void onAdClosed() {
							requestNewInterstitial();
							recorder.stop();
							recorder.release();
							anim.stop();
							AnimImg.setVisibility(View.GONE);
							btn_record.setBackgroundResource(R.drawable.offbutton);
							
							String file = AudioTempfile.toString();
							Log.d("TAG", "AudioTempfile:" + AudioTempfile);
							Log.d("TAG", "fileeee:" + file);
							Intent intent = new Intent(MainActivity.this, VoiceActivity.class);
							intent.putExtra("filename", file);
							startActivity(intent);
						}

					});

					// With no ad ready, the same stop-and-open steps run at once, so stopping
					// never waits for an ad.
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
						
					} else {
						recorder.stop();
						recorder.release();
						anim.stop();
						AnimImg.setVisibility(View.GONE);
						btn_record.setBackgroundResource(R.drawable.offbutton);
						
						String file = AudioTempfile.toString();
						Log.d("TAG", "AudioTempfile:" + AudioTempfile);
						Log.d("TAG", "fileeee:" + file);
						Intent intent = new Intent(MainActivity.this, VoiceActivity.class);
						intent.putExtra("filename", file);
						startActivity(intent);
						
					}

				}
			}
		});

	}

	/**
	 * Creates a "Voice Changer" folder under the external storage root and records AAC audio in an
	 * MPEG-4 file there. MediaRecorder needs the source, then the output format, then the encoder
	 * and the output file, all set before prepare and start.
	 */
	public void RecordingFunct() throws IllegalStateException, IOException {

		File sampleRec = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), "Voice Changer");
		// mkdirs also returns false when the folder already exists, so its result is ignored; a
		// real failure shows up as the createTempFile exception.
		sampleRec.mkdirs();
		try {

			// createTempFile puts a unique part between "Sound" and ".m4a", so every recording
			// gets a new file and older ones are kept.
			AudioTempfile = File.createTempFile("Sound", ".m4a", sampleRec);
		} catch (Exception e) {

			Log.e("TAG", "sdcard error");
			// Rethrown so that the toggle listener's catch block resets the animation and the
			// button.
			throw e;
		}
		recorder = new MediaRecorder();

		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(AudioTempfile.getAbsolutePath());

		try {
			recorder.prepare();

			recorder.start();
		} catch (IllegalStateException | IOException e) {
			// give the microphone back when recording cannot begin
			recorder.release();
			throw e;
		}
		
		
	}

	/**
	 * When an ad is loaded it is shown first, and the exit question is asked only after it closes.
	 */
	@Override
	public void onBackPressed() { 

		mInterstitialAd.setAdListener(new AdListener() {

			public void onAdClosed() {
				requestNewInterstitial();
				backDialoge();
			}

		});

		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			backDialoge();
		}

		
	}
	
	/**
	 * "Yes" finishes the activity; "No" or cancelling only closes the dialog.
	 */
	public void backDialoge() {

		new AlertDialog.Builder(this)
				.setMessage("Do you want to exit?")
				.setCancelable(true)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						finish();

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

					}
				}).show();

	}
	
	@Override
	protected void onDestroy() {
		// recorder stays null until the first recording attempt.
		if (recorder != null) {
			recorder.release();
		}
		super.onDestroy();
	}

	/**
	 * Each interstitial load can be shown only once, so a new load is requested at startup and
	 * after every close.
	 */
	private void requestNewInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder().build();

	    mInterstitialAd.loadAd(adRequest);
	  }
	
	
}
