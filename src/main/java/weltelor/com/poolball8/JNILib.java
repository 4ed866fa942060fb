/*
 * Declares the native functions the app calls; the static block loads the adrowinterface library
 * when the class is first used, so every method needs that library present.
 */
package weltelor.com.poolball8;

// Wrapper for native library

public class JNILib {

     static {
         // Load native library.  note: lib prefix is missing !!
    	 System.loadLibrary("adrowinterface");
     }
     
     
     public static native boolean init(int width, int height, String apkPath, String savePath, String packageName, String language);
     public static native boolean step();
     public static native boolean resize(int width, int height);
     public static native void shutdown();
     /**
      * size is passed apart from data because ByteDataBuffer.toByteArray returns its whole backing
      * array, which can be longer than the message.
      */
     public static native void SendMessageToNative(byte[] data, int size);
     
     
     public static native void IMEInsertText(String text, int newCursorPosition);
     public static native void IMEDeleteBack();
     
     public static native void HandleTouchEvent(float x, float y, int pid, int action);
     
     public static native void HandleKeyEvent(int keyCode, int action);
     
     public static native void OnPause();
     public static native void OnResume();
     public static native void OnDeviceLost();
     
}
