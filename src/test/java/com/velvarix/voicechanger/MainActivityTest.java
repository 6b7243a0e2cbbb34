/*
 * Robolectric tests drive MainActivity through its real views and check what results: the intent a
 * click fires, where the media recorder writes, which drawable and visibility the record toggle
 * and animation take, and whether back finishes the activity. Each test starts from the resumed
 * activity in the fields and reads state back through Robolectric shadows.
 */
package com.velvarix.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.velvarix.girlvoicechanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own activity already taken
	 * through setup(). The controller is kept so a test can drive later lifecycle steps such as
	 * destroy.
	 */
	ActivityController<MainActivity>	controller	= Robolectric.buildActivity(MainActivity.class).setup();
	MainActivity						activity	= controller.get();

	@Test
	public void startsOnMainScreen() {
		assertFalse(activity.btn_record.isChecked());
		assertEquals(View.GONE, activity.findViewById(R.id.imageView1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.privacy).getVisibility());
	}

	@Test
	public void privacyLinkOpensPolicy() {
		activity.findViewById(R.id.privacy).performClick();
		// getNextStartedActivity returns the intent the click fired without launching it, so its
		// action and data can be checked.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://voiceapp.example/privacy/", intent.getDataString());
	}

	@Test
	public void recordWritesToVoiceChangerFolder() {
		// One click on the off toggle starts recording. The temp file must already exist in the
		// folder and must be the path handed to the recorder.
		activity.btn_record.performClick();
		File file = activity.AudioTempfile;
		assertEquals("Voice Changer", file.getParentFile().getName());
		assertTrue(file.getName().startsWith("Sound") && file.getName().endsWith(".m4a") && file.exists());
		assertEquals(file.getAbsolutePath(), shadowOf(activity.recorder).getOutputPath());
		assertEquals(View.VISIBLE, activity.AnimImg.getVisibility());
		// getCreatedFromResId tells which drawable resource the toggle background was loaded from.
		assertEquals(R.drawable.onbutton, shadowOf(activity.btn_record.getBackground()).getCreatedFromResId());

		// leaving the screen while recording lets go of the microphone
		controller.destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(activity.recorder).getState());
	}

	@Test
	public void recordFailureTurnsToggleOff() throws Exception {
		// a file where the folder should be: no recording can be made
		new File(Environment.getExternalStorageDirectory(), "Voice Changer").createNewFile();
		// The click still tries to record. The activity must then turn the toggle back off and
		// hide the animation.
		activity.btn_record.performClick();
		assertFalse(activity.btn_record.isChecked());
		assertEquals(View.GONE, activity.AnimImg.getVisibility());
	}

	@Test
	public void stopRecordingOpensVoiceList() {
		activity.btn_record.performClick();
		// The second click stops the recording that the first click began. It then hands the file
		// path to VoiceActivity under the filename extra.
		activity.btn_record.performClick();
		assertEquals(View.GONE, activity.AnimImg.getVisibility());
		assertEquals(R.drawable.offbutton, shadowOf(activity.btn_record.getBackground()).getCreatedFromResId());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VoiceActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(activity.AudioTempfile.toString(), intent.getStringExtra("filename"));
	}

	@Test
	public void backAsksToExit() {
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work the button click posted, so isFinishing reflects
		// the choice. The negative button must leave the activity running.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		// A second back press shows a new dialog, and the positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
