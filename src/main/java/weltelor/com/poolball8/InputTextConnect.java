/*
 * Forwards text committed by the soft keyboard to native code as an InputTextMsg message holding
 * one string element.
 */
package weltelor.com.poolball8;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class InputTextConnect extends BaseInputConnection {

	public InputTextConnect(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
	}

	@Override  
    public boolean commitText(CharSequence pCharSequence,int newCursorPosition){  
		ByteDataBuffer msg = new ByteDataBuffer(64);
		msg.WriteHeader(MessageIds.InputTextMsg);
		String text = pCharSequence.toString();
		// A trailing newline closes the keyboard and the text is cut at the first newline, so
		// "ab\ncd\n" sends "ab".
		if(text.endsWith("\n")){
			//通知给AdrowTestView，不管native层怎么处理关闭键盘
			WeltelorTestView.closeIMEKeyboard();
			int pos = text.indexOf("\n");
			text = text.substring(0, pos);
		}
		msg.WriteString(text);
		JNILib.SendMessageToNative(msg.toByteArray(), msg.bufferLength());
        return true;  
    } 
}
