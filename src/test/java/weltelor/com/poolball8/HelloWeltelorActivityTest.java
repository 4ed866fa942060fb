/*
 * Drives the activity under Robolectric while ShadowJNILib records every call into the engine.
 * Each test clears the recorder, sets the activity up, and takes the GL view from the FrameLayout
 * under android.R.id.content. Receive hands a message built by Message to
 * ByteDataBuffer.ReceiveNativeMessage, as the engine would, and then idles the main looper. Tests
 * cover the renderer's init, resize and step order, touch and key forwarding, and the soft
 * keyboard. They also cover the messages that reach the activity and the reply carrying the
 * external storage path.
 */
package weltelor.com.poolball8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelloWeltelorActivityTest {
	private ActivityController<HelloWeltelorActivity> mController;
	private ViewGroup mLayout;
	private WeltelorTestView mView;

	@Before
	public void StartGame() {
		// Cleared before setup, because setup itself reaches JNILib and its resume is counted.
		ShadowJNILib.Reset();
		mController = Robolectric.buildActivity(HelloWeltelorActivity.class).setup();
		// Child 0 of the FrameLayout built in onCreate is the GL view, and child 1 is the ad
		// banner.
		mLayout = (ViewGroup) ((ViewGroup) mController.get().findViewById(android.R.id.content)).getChildAt(0);
		mView = (WeltelorTestView) mLayout.getChildAt(0);
	}

	/** Hands the engine's message to the Java side as the engine does, then runs the UI thread. */
	static void Receive(ByteDataBuffer msg) {
		// Only the written bytes go over, cut at bufferLength.
		ByteDataBuffer.ReceiveNativeMessage(Arrays.copyOf(msg.toByteArray(), msg.bufferLength()));
		// Idling runs whatever reached the UI thread through post or runOnUiThread before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ByteDataBuffer Message(int id, String... strings) {
		ByteDataBuffer msg = new ByteDataBuffer(8);
		msg.WriteHeader(id);
		for (String s : strings)
			msg.WriteString(s);
		return msg;
	}

	/**
	 * Queues a marker behind the events already queued, and the GL thread runs queued events in
	 * order. Once the marker has run, so have they; the test fails if that takes more than 10
	 * seconds.
	 */
	private void WaitForGLThread() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		mView.queueEvent(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void startsTheEngineAndStepsIt() {
		// The renderer is read from GLSurfaceView's private field and driven by hand, with null
		// arguments, because it never reads its GL or config.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(mView, "mRenderer");
		// This first creation comes before init, so no device loss is reported.
		renderer.onSurfaceCreated(null, null);
		// The first change initializes at 640x480, and the second only resizes to 800x600.
		renderer.onSurfaceChanged(null, 640, 480);
		renderer.onSurfaceChanged(null, 800, 600);
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		assertEquals(1, ShadowJNILib.Inits);
		assertEquals(640, ShadowJNILib.InitArgs[0]);
		assertEquals(480, ShadowJNILib.InitArgs[1]);
		// InitArgs[4] is the package name, the fifth init argument.
		assertEquals("weltelor.com.poolball8", ShadowJNILib.InitArgs[4]);
		assertArrayEquals(new int[] {800, 600}, ShadowJNILib.LastResize);
		assertEquals(2, ShadowJNILib.Steps);
		assertEquals(0, ShadowJNILib.DeviceLosts);
		// A second creation after init counts as a lost device, so DeviceLosts goes from 0 to 1.
		renderer.onSurfaceCreated(null, null);
		assertEquals(1, ShadowJNILib.DeviceLosts);

		mController.pause();
		assertEquals(1, ShadowJNILib.Pauses);
		mController.resume();
		// The count is two, because setup had already resumed once before this resume.
		assertEquals(2, ShadowJNILib.Resumes);
		mController.pause().stop().destroy();
		assertEquals(1, ShadowJNILib.Shutdowns);
	}

	@Test
	public void touchesAndKeysReachTheEngine() throws InterruptedException {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		props[0].id = 0;
		props[1].id = 3;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = 10;
		coords[0].y = 20;
		coords[1].x = 30;
		coords[1].y = 40;
		// A two-pointer move hands over both pointers, ids 0 and 3.
		mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// POINTER_UP with index 1 in the index bits: onTouchEvent masks the action and sends only
		// pointer index 1 (id 3), making three touches in all.
		int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, pointerUp, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// dispatchKeyEvent reaches onKeyDown, which queues the key and returns true.
		assertTrue(mView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Touches and keys are queued to the GL thread, so the test waits for it before reading
		// the recorder.
		WaitForGLThread();

		assertEquals(3, ShadowJNILib.Touches.size());
		assertArrayEquals(new float[] {10, 20, 0, MotionEvent.ACTION_MOVE}, ShadowJNILib.Touches.get(0), 0);
		assertArrayEquals(new float[] {30, 40, 3, MotionEvent.ACTION_MOVE}, ShadowJNILib.Touches.get(1), 0);
		assertArrayEquals(new float[] {30, 40, 3, MotionEvent.ACTION_POINTER_UP}, ShadowJNILib.Touches.get(2), 0);
		assertArrayEquals(new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN}, ShadowJNILib.Keys.get(0));
	}

	@Test
	public void keyboardOpensWithTextAndSendsWhatIsCommitted() {
		InputMethodManager imm = mController.get().getSystemService(InputMethodManager.class);
		// Opening the keyboard posts to the view, and Receive's idle runs that post, so the
		// keyboard is visible and the editable holds "Player".
		Receive(Message(MessageIds.OpenKeyBoard, "Player"));
		assertTrue(shadowOf(imm).isSoftInputVisible());
		InputTextConnect connection = (InputTextConnect) mView.onCreateInputConnection(new EditorInfo());
		assertEquals("Player", connection.getEditable().toString());

		// The assertions expect the keyboard to close and one InputTextMsg to carry only "abc",
		// the text before the first newline.
		connection.commitText("abc\ndef\n", 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		ByteDataBuffer sent = new ByteDataBuffer(ShadowJNILib.Messages.get(0));
		assertEquals(MessageIds.InputTextMsg, sent.GetHeader());
		assertEquals(1, sent.ElementCount());
		assertEquals("abc", sent.GetString(sent.NextElement(0)));

		// Opening with empty text and then closing leaves the keyboard hidden.
		Receive(Message(MessageIds.OpenKeyBoard, ""));
		Receive(Message(MessageIds.CloseKeyBoard));
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void engineMessagesReachTheActivity() {
		View adView = mLayout.getChildAt(1);
		assertEquals(View.GONE, adView.getVisibility());
		// ShowAdBar and HideAdBar switch the banner between VISIBLE and GONE.
		Receive(Message(MessageIds.ShowAdBar));
		assertEquals(View.VISIBLE, adView.getVisibility());
		Receive(Message(MessageIds.HideAdBar));
		assertEquals(View.GONE, adView.getVisibility());

		Receive(Message(MessageIds.ShowInterstitialAd));
		// The interstitial is a Dialog, so it is the latest dialog shown.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		Receive(Message(MessageIds.VersionMissMatch, "New version", "Update"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version", shadowOf(dialog).getTitle());
		assertEquals("Update", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// Clicking the positive button dismisses the dialog even though it has no listener.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		Receive(Message(MessageIds.ExitGame));
		// ExitGame ends the process, and ShadowProcess records the kill instead of dying.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void storagePathGoesBackOnlyWhenMounted() {
		// Id 100 gets no reply until the storage state is set to mounted.
		Receive(Message(100));
		assertEquals(0, ShadowJNILib.Messages.size());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Receive(Message(100));
		ByteDataBuffer sent = new ByteDataBuffer(ShadowJNILib.Messages.get(0));
		assertEquals(100, sent.GetHeader());
		// The reply keeps id 100 and carries the path as its first element.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), sent.GetString(sent.NextElement(0)));
	}
}
