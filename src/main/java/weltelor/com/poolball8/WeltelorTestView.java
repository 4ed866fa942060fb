package weltelor.com.poolball8;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WeltelorTestView extends GLSurfaceView {
	/**
	 * The last view created. The static keyboard calls act on it and throw NullPointerException if
	 * no view was ever created.
	 */
	private static WeltelorTestView Instance = null;

	private final InputTextConnect mInputConnection;

	public WeltelorTestView(Context context) {
		super(context);
		Instance = this;
		mInputConnection = new InputTextConnect(this, true);
		// Focusable in touch mode so requestFocus succeeds on a touch screen and the soft keyboard
		// can attach to this view.
		setFocusable(true);
		setFocusableInTouchMode(true);
		setRenderer(new Renderer(context));
	}

	/**
	 * Called from the engine's thread: shows the soft keyboard on the UI thread with text as the
	 * text under edit.
	 */
	public static void openIMEKeyboardWithContent(final String text) {
		final WeltelorTestView view = Instance;
		// post runs the block on the UI thread, where the editable text and the input method
		// manager are used.
		view.post(() -> {
			Editable editable = view.mInputConnection.getEditable();
			// Replaces all of the old text rather than appending to it; an empty string clears it.
			editable.replace(0, editable.length(), text);
			view.requestFocus();
			view.getInputMethodManager().showSoftInput(view, 0);
		});
	}

	public static void closeIMEKeyboard() {
		final WeltelorTestView view = Instance;
		view.post(() -> view.getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0));
	}

	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Together with TYPE_CLASS_TEXT below, this makes input methods treat the view as a plain text
	 * field.
	 */
	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
		return mInputConnection;
	}

	/**
	 * Hands the engine each pointer that the event concerns: the one that went down or up, or all
	 * of them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		int first = 0;
		int end = event.getPointerCount();
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			// Example: ACTION_POINTER_UP with action index 1 sends only pointer 1, while
			// ACTION_MOVE with two pointers sends both.
			first = event.getActionIndex();
			end = first + 1;
		}
		for (int i = first; i < end; ++i) {
			// Values are read now because the MotionEvent is recycled after dispatch, before the
			// GL thread runs the queued call.
			final float x = event.getX(i);
			final float y = event.getY(i);
			final int pid = event.getPointerId(i);
			// action is masked, so it carries no pointer index; the pointer is identified by pid.
			queueEvent(() -> JNILib.HandleTouchEvent(x, y, pid, action));
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return SendKey(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return SendKey(keyCode, event);
	}

	// Keys go to the engine, which ends the game itself with ExitGame.
	private boolean SendKey(final int keyCode, KeyEvent event) {
		final int action = event.getAction();
		queueEvent(() -> JNILib.HandleKeyEvent(keyCode, action));
		// Every key is consumed, back included, so the system never acts on a key itself.
		return true;
	}

	private static class Renderer implements GLSurfaceView.Renderer {
		private final Context mContext;
		private boolean mInitialized = false;

		Renderer(Context context) {
			mContext = context;
		}

		// A surface created again after init means the GL context, and what the engine had in it,
		// was lost.
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			if (mInitialized)
				JNILib.OnDeviceLost();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Only the first size change calls init; later changes resize. Example: 640x480 then
			// 800x600 gives one init at 640x480 and a resize to 800x600.
			if (mInitialized) {
				JNILib.resize(width, height);
			} else {
				mInitialized = true;
				JNILib.init(width, height, mContext.getPackageResourcePath(), mContext.getFilesDir().getAbsolutePath(),
						mContext.getPackageName(), Locale.getDefault().getLanguage());
			}
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			JNILib.step();
		}
	}
}
