package weltelor.com.poolball8;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game engine, the native library adrowinterface that JNILib loads, which is not
 * in this project. A Robolectric shadow: it loads no library, replaces every native method, and
 * records in public fields what the Java side hands the engine. Booleans answer true.
 */
@Implements(JNILib.class)
public class ShadowJNILib {
	public static volatile Object[] InitArgs = null;
	public static volatile int Inits, Steps, Pauses, Resumes, DeviceLosts, Shutdowns;
	public static volatile int[] LastResize = null;
	/** Each touch as {x, y, pointer id, action}. */
	public static final List<float[]> Touches = Collections.synchronizedList(new ArrayList<float[]>());
	/** Each key as {key code, action}. */
	public static final List<int[]> Keys = Collections.synchronizedList(new ArrayList<int[]>());
	/** Each message given to SendMessageToNative, cut to its size. */
	public static final List<byte[]> Messages = Collections.synchronizedList(new ArrayList<byte[]>());

	@Implementation
	protected static void __staticInitializer__() {
	}

	/** Robolectric keeps static state from test to test: each test calls this first. */
	public static void Reset() {
		InitArgs = null;
		LastResize = null;
		Inits = Steps = Pauses = Resumes = DeviceLosts = Shutdowns = 0;
		Touches.clear();
		Keys.clear();
		Messages.clear();
	}

	@Implementation
	protected static boolean init(int width, int height, String apkPath, String savePath, String packageName, String language) {
		InitArgs = new Object[] {width, height, apkPath, savePath, packageName, language};
		Inits++;
		return true;
	}

	@Implementation
	protected static boolean step() {
		Steps++;
		return true;
	}

	@Implementation
	protected static boolean resize(int width, int height) {
		LastResize = new int[] {width, height};
		return true;
	}

	@Implementation
	protected static void shutdown() {
		Shutdowns++;
	}

	@Implementation
	protected static void SendMessageToNative(byte[] data, int size) {
		Messages.add(Arrays.copyOf(data, size));
	}

	@Implementation
	protected static void IMEInsertText(String text, int newCursorPosition) {
	}

	@Implementation
	protected static void IMEDeleteBack() {
	}

	@Implementation
	protected static void HandleTouchEvent(float x, float y, int pid, int action) {
		Touches.add(new float[] {x, y, pid, action});
	}

	@Implementation
	protected static void HandleKeyEvent(int keyCode, int action) {
		Keys.add(new int[] {keyCode, action});
	}

	@Implementation
	protected static void OnPause() {
		Pauses++;
	}

	@Implementation
	protected static void OnResume() {
		Resumes++;
	}

	@Implementation
	protected static void OnDeviceLost() {
		DeviceLosts++;
	}
}
