/*
 * Packs typed values into byte messages exchanged with native code, reads them back, and
 * dispatches messages that arrive from native code. A message starts with two little-endian ints:
 * an id, then an element count. Elements follow, each made of a 4-byte type flag, a 4-byte item
 * count and a payload of count times the flag's width. Each Write method appends one element at
 * m_Size and then raises the stored count. Readers walk the elements with NextElement starting
 * from 0 and pass each returned offset to a Get method; ReceiveNativeMessage reads incoming bytes
 * this way and acts on the id.
 */
package weltelor.com.poolball8;

import weltelor.com.wechatutil.WXUtil;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class ByteDataBuffer {

	public static final int ByteFlag = 0;
	public static final int ShortFlag = 1;
	public static final int IntFlag = 2;
	public static final int LongFlag = 3;
	public static final int FloatFlag = 4;
	public static final int DoubleFlag = 5;
	public static final int StringFlag = 6;
	
	/**
	 * Byte width of one item for each type flag, indexed by the flag value, so the flag constants
	 * above must stay 0 to 6 in this order; strings count UTF-8 bytes, hence width 1.
	 */
	private static int[] typelen = {1,2,4,8,4,8,1};
	
	/**
	 * Backing array whose length is the capacity; it can be longer than m_Size, the number of
	 * bytes that actually hold the message.
	 */
	private byte[] m_Buffer = null;
	private int m_Size = 0;
	
	/**
	 * Starts an empty message: Resize(8) counts the 8-byte header in m_Size and the count at
	 * offset 4 is zeroed, while the id at offset 0 stays 0 until WriteHeader is called.
	 */
	public ByteDataBuffer(int capacity){
		m_Buffer = new byte[capacity];
		m_Size = 0;
		//第二个int是数据体中的数据个数
		Resize(8);
		System.arraycopy(intToBytes(0), 0, m_Buffer, 4, 4);
	}

	/**
	 * Uses the given array itself as a complete message without copying it, counting its whole
	 * length as used bytes.
	 */
	public ByteDataBuffer(byte[] datas){
		m_Buffer = datas;
		m_Size = datas.length;
	}
	
	/**
	 * Returns the backing array itself, which can be longer than the message, so pair it with
	 * bufferLength as the senders here do.
	 */
	public byte[] toByteArray(){
		return m_Buffer;
	}
	
	public int bufferLength(){
		return m_Size;
	}
	
	/**
	 * Does nothing when fewer than 8 bytes are in use, which can only happen with a wrapped array
	 * that is too short.
	 */
	public void WriteHeader(int val){
		if(m_Size >= 8){
			System.arraycopy(intToBytes(val), 0, m_Buffer, 0, 4);
		}
	}
	
	public int GetHeader(){
		if(m_Size >= 8){
			return BytesToint(m_Buffer, 0);
		}else{
			return 0;
		}
	}
	
	/**
	 * Returns 0 for a wrapped array too short to hold a header.
	 */
	public int ElementCount(){
		if(m_Size < 8){
			return 0;
		}else{
			return BytesToint(m_Buffer, 4);
		}
	}
	
	/**
	 * Each Write method calls this last with 1, after its element bytes are in place.
	 */
	private void AddElementCount(int inc){
		int cnt = ElementCount() + inc;
		System.arraycopy(intToBytes(cnt), 0, m_Buffer, 4, 4);
	}
	
	/**
	 * Doubles the capacity until it reaches newsize, copies the old bytes, then raises m_Size to
	 * newsize; neither value ever shrinks. Example: capacity 64 and newsize 70 give a 128-byte
	 * array with m_Size 70.
	 */
	private void Resize(int newsize){
		if(newsize > m_Buffer.length){
			int capacity = m_Buffer.length;
			while(capacity < newsize){
				capacity = capacity * 2;
			}
			
			byte[] newbuffer = new byte[capacity];
			System.arraycopy(m_Buffer, 0, newbuffer, 0, m_Buffer.length);
			
			m_Buffer = newbuffer;
			Log.i("Weltelor", "Java array allocated!"+Integer.toString(capacity));
		}
		
		if(newsize > m_Size){
			m_Size = newsize;
		}
	}
	
	/**
	 * Little-endian: the lowest byte goes first, so 0x01020304 becomes 04 03 02 01.
	 */
	private static byte[] intToBytes(int val){
		byte[] datas = new byte[4];
		datas[3] = (byte)((val >> 24) & 0xff);
		datas[2] = (byte)((val >> 16) & 0xff);
		datas[1] = (byte)((val >> 8) & 0xff);
		datas[0] = (byte)(val & 0xff);
		return datas;
	}
	//不检查越界
	private static int BytesToint(byte[] val, int offset){
		byte tmp0 = val[offset + 3];
		byte tmp1 = val[offset + 2];
		byte tmp2 = val[offset + 1];
		byte tmp3 = val[offset + 0];
		int result = 0;
		// Masking with 0xff stops a negative byte from sign-extending and setting every higher bit
		// of the result.
		result = result | (tmp0 & 0xff) << 24;
		result = result | (tmp1 & 0xff) << 16;
		result = result | (tmp2 & 0xff) << 8;
		result = result | (tmp3 & 0xff);
		return result;
	}	
	
	private static byte[] longToBytes(long val){
		byte[] datas = new byte[8];
		datas[7] = (byte)((val >> 56) & 0xff);
		datas[6] = (byte)((val >> 48) & 0xff);
		datas[5] = (byte)((val >> 40) & 0xff);
		datas[4] = (byte)((val >> 32) & 0xff);
		datas[3] = (byte)((val >> 24) & 0xff);
		datas[2] = (byte)((val >> 16) & 0xff);
		datas[1] = (byte)((val >> 8) & 0xff);
		datas[0] = (byte)(val & 0xff);
		return datas;
	}
	//不检查越界
	private static long BytesTolong(byte[] val, int offset){
		byte tmp0 = val[offset + 7];
		byte tmp1 = val[offset + 6];
		byte tmp2 = val[offset + 5];
		byte tmp3 = val[offset + 4];
		byte tmp4 = val[offset + 3];
		byte tmp5 = val[offset + 2];
		byte tmp6 = val[offset + 1];
		byte tmp7 = val[offset + 0];
		long result = 0;
		// Each byte is widened to long before shifting because an int shift count is taken modulo
		// 32, so an int shifted by 56 would really move by 24.
		result = result | (((long)tmp0) & 0xff) << 56;
		result = result | (((long)tmp1) & 0xff) << 48;
		result = result | (((long)tmp2) & 0xff) << 40;
		result = result | (((long)tmp3) & 0xff) << 32;
		result = result | (((long)tmp4) & 0xff) << 24;
		result = result | (((long)tmp5) & 0xff) << 16;
		result = result | (((long)tmp6) & 0xff) << 8;
		result = result | (((long)tmp7) & 0xff);
		return result;
	}	
	
	private static byte[] floatToBytes(float val){
		// The raw IEEE 754 bits go through the int path, so floats share its byte order and width;
		// doubles do the same through the long path.
		int tmp = Float.floatToIntBits(val);
		return intToBytes(tmp);
	}
	
	private static float BytesTofloat(byte[] val, int offset){
		int tmp = BytesToint(val, offset);
		return Float.intBitsToFloat(tmp);
	}
	
	private static byte[] doubleToBytes(double val){
		long tmp = Double.doubleToLongBits(val);
		return longToBytes(tmp);
	}
	
	private static double BytesTodouble(byte[] val, int offset){
		long tmp = BytesTolong(val, offset);
		return Double.longBitsToDouble(tmp);
	}
	
	public void WriteByte(byte val){
		// loc is read before Resize because Resize moves m_Size past the new element; the element
		// is flag, count 1 and one payload byte, 9 bytes in all.
		int loc = m_Size;
		Resize(m_Size + 4 + 4 + 1);
		System.arraycopy(intToBytes(ByteFlag), 0, m_Buffer, loc, 4);
		System.arraycopy(intToBytes(1), 0, m_Buffer, loc + 4, 4);
		m_Buffer[loc + 8] = val;
		AddElementCount(1);
	}
	
	public void WriteBytes(byte[] val){
		int loc = m_Size;
		// The item count is the array length, so an empty array yields an 8-byte element with no
		// payload; a null array throws here, before anything is written.
		Resize(m_Size + 4 + 4 + val.length);
		System.arraycopy(intToBytes(ByteFlag), 0, m_Buffer, loc, 4);
		System.arraycopy(intToBytes(val.length), 0, m_Buffer, loc + 4, 4);
		System.arraycopy(val, 0, m_Buffer, loc + 8, val.length);
		AddElementCount(1);
	}
	
	public void WriteShort(short val){
		int loc = m_Size;
		Resize(m_Size + 4 + 4 + 2);
		System.arraycopy(intToBytes(ShortFlag), 0, m_Buffer, loc, 4);
		System.arraycopy(intToBytes(1), 0, m_Buffer, loc + 4, 4);
		// Low byte at loc+8, high byte at loc+9, matching the little-endian order of the int
		// helpers.
		m_Buffer[loc + 9] = (byte)((val >> 8) & 0xff);
		m_Buffer[loc + 8] = (byte)(val & 0xff);
		AddElementCount(1);
	}
	
	public void WriteShorts(short[] val){
		int loc = m_Size;
		// Two bytes per item, so 3 shorts add an element of 8 + 6 = 14 bytes.
		Resize(m_Size + 4 + 4 + val.length * 2);
		System.arraycopy(intToBytes(ShortFlag), 0, m_Buffer, loc, 4);
		System.arraycopy(intToBytes(val.length), 0, m_Buffer, loc + 4, 4);
		loc = loc + 8;
		for(int i=0; i<val.length; ++i){
			m_Buffer[loc + 1] = (byte)((val[i] >> 8) & 0xff);
			m_Buffer[loc + 0] = (byte)(val[i] & 0xff);
			loc = loc + 2;
		}
		AddElementCount(1);
	}
	
	public void WriteInt(int val){
		int loc = m_Size;
		Resize(m_Size + 4 + 4 + 4);
		System.arraycopy(intToBytes(IntFlag), 0, m_Buffer, loc, 4);
		System.arraycopy(intToBytes(1), 0, m_Buffer, loc + 4, 4);
		System.arraycopy(intToBytes(val), 0, m_Buffer, loc + 8, 4);
		AddElementCount(1);
	}
	
	public void WriteInts(int[] val){
		int loc = m_Size;
		Resize(m_Size + 4 + 4 + val.length * 4);
		System.arraycopy(intToBytes(IntFlag), 0, m_Buffer, loc, 4);
		System.arraycopy(intToBytes(val.length), 0, m_Buffer, loc + 4, 4);
		loc = loc + 8;
		for(int i=0; i<val.length; ++i){
			System.arraycopy(intToBytes(val[i]), 0, m_Buffer, loc, 4);
			loc = loc + 4;
		}
		AddElementCount(1);
	}
	
	public void WriteFloat(float val){
		int loc = m_Size;
		Resize(m_Size + 4 + 4 + 4);
		System.arraycopy(intToBytes(FloatFlag), 0, m_Buffer, loc, 4);
		System.arraycopy(intToBytes(1), 0, m_Buffer, loc + 4, 4);
		System.arraycopy(floatToBytes(val), 0, m_Buffer, loc + 8, 4);
		AddElementCount(1);
	}
	
	public void WriteFloats(float[] val){
		int loc = m_Size;
		Resize(m_Size + 4 + 4 + val.length * 4);
		System.arraycopy(intToBytes(FloatFlag), 0, m_Buffer, loc, 4);
		System.arraycopy(intToBytes(val.length), 0, m_Buffer, loc + 4, 4);
		loc = loc + 8;
		for(int i=0; i<val.length; ++i){
			System.arraycopy(floatToBytes(val[i]), 0, m_Buffer, loc, 4);
			loc = loc + 4;
		}
		AddElementCount(1);
	}
	
	public void WriteLong(long val){
		int loc = m_Size;
		Resize(m_Size + 4 + 4 + 8);
		System.arraycopy(intToBytes(LongFlag), 0, m_Buffer, loc, 4);
		System.arraycopy(intToBytes(1), 0, m_Buffer, loc + 4, 4);
		System.arraycopy(longToBytes(val), 0, m_Buffer, loc + 8, 8);
		AddElementCount(1);
	}
	
	public void WriteLongs(long[] val){
		int loc = m_Size;
		// Eight bytes per item; for example, 2 longs grow the message by 8 + 2 * 8 = 24 bytes.
		Resize(m_Size + 4 + 4 + val.length * 8);
		System.arraycopy(intToBytes(LongFlag), 0, m_Buffer, loc, 4);
		System.arraycopy(intToBytes(val.length), 0, m_Buffer, loc + 4, 4);
		loc = loc + 8;
		for(int i=0; i<val.length; ++i){
			System.arraycopy(longToBytes(val[i]), 0, m_Buffer, loc, 8);
			loc = loc + 8;
		}
		AddElementCount(1);
	}
	
	public void WriteDouble(double val){
		int loc = m_Size;
		Resize(m_Size + 4 + 4 + 8);
		System.arraycopy(intToBytes(DoubleFlag), 0, m_Buffer, loc, 4);
		System.arraycopy(intToBytes(1), 0, m_Buffer, loc + 4, 4);
		System.arraycopy(doubleToBytes(val), 0, m_Buffer, loc + 8, 8);
		AddElementCount(1);
	}
	
	public void WriteDoubles(double[] val){
		int loc = m_Size;
		Resize(m_Size + 4 + 4 + val.length * 8);
		System.arraycopy(intToBytes(DoubleFlag), 0, m_Buffer, loc, 4);
		System.arraycopy(intToBytes(val.length), 0, m_Buffer, loc + 4, 4);
		loc = loc + 8;
		for(int i=0; i<val.length; ++i){
			System.arraycopy(doubleToBytes(val[i]), 0, m_Buffer, loc, 8);
			loc = loc + 8;
		}
		AddElementCount(1);
	}
	
	public void WriteString(String val){
		try{
    		int loc = m_Size;
    		// Encodes before Resize so a failed encoding leaves the buffer untouched; the stored
    		// count is UTF-8 bytes, not chars, so a two-byte character counts 2.
    		byte[] strbuf = val.getBytes("UTF-8");
    		Resize(m_Size + 4 + 4 + strbuf.length);
    		System.arraycopy(intToBytes(StringFlag), 0, m_Buffer, loc, 4);
    		System.arraycopy(intToBytes(strbuf.length), 0, m_Buffer, loc + 4, 4);
    		System.arraycopy(strbuf, 0, m_Buffer, loc + 8, strbuf.length);
    		AddElementCount(1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * it is an element offset as returned by NextElement, not an element index.
	 */
	public int GetTypeFlag(int it){
		return BytesToint(m_Buffer, it + 0);
	}
	
	
	public int GetDataLength(int it){
		return BytesToint(m_Buffer, it + 4);
	}
	
	public byte GetByte(int it, int relativeindex){
		// relativeindex picks an item inside an array element; use 0 for a single value.
		return m_Buffer[it + 8 + relativeindex];
	}
	
	public short GetShort(int it, int relativeindex){
		int loc = it + 8 + relativeindex * 2;
		// The high byte stays signed so the shift carries the sign; the low byte is masked so it
		// cannot spill into the high bits.
		short val = (short)((m_Buffer[loc + 1] << 8) | (m_Buffer[loc + 0] & 0xff));
		return val;
	}

	public int GetInt(int it, int relativeindex){
		// Example: GetInt(8, 2) reads the third int of the first element at offset 8 + 8 + 2 * 4 =
		// 24.
		int loc = it + 8 + relativeindex * 4;
		return BytesToint(m_Buffer, loc);
	}
	
	public long GetLong(int it, int relativeindex){
		int loc = it + 8 + relativeindex * 8;
		return BytesTolong(m_Buffer, loc);
	}

	public float GetFloat(int it, int relativeindex){
		int loc = it + 8 + relativeindex * 4;
		return BytesTofloat(m_Buffer, loc);
	}

	public double GetDouble(int it, int relativeindex){
		int loc = it + 8 + relativeindex * 8;
		return BytesTodouble(m_Buffer, loc);
	}
	
	public String GetString(int it){
		int loc = it + 8;
		String s;
		try {
			// The item count serves as the byte length because strings have width 1.
			s = new String(m_Buffer, loc, GetDataLength(it), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// An encoding failure yields an empty string instead of an exception.
			s = new String();
		}
		return s;
	}
	
	/**
	 * Returns the element's len ints, read little-endian like the rest of the class.
	 */
	public int[] GetRawIntArray(int it){
		int loc = it + 8;
		int len = GetDataLength(it);
		int[] is = new int[len];
		// wrap sets the position to loc and the limit to loc + len * 4, and asIntBuffer starts its
		// view at that position; the order must be set first because the view takes the byte order
		// at creation.
		ByteBuffer converterBuffer = ByteBuffer.wrap(m_Buffer, loc, len * 4).order(ByteOrder.LITTLE_ENDIAN);
		IntBuffer converterInt = converterBuffer.asIntBuffer();
		converterInt.get(is);
		return is;
	}
	
	
	/**
	 * Any offset below 8, such as the starting 0, gives 8, the first element; otherwise the method
	 * skips the 8-byte element head plus count times the flag's width. It returns -1 once the next
	 * offset would reach m_Size, so a header-only message gives -1 at once. Example: a 5-byte
	 * string at 8 leads to 8 + 8 + 5 = 21.
	 */
	public int NextElement(int it){
		int result = -1;
		if(it < m_Size){
			int next_index = it;
			if(it < 8){
				next_index = 8;
			}else{
				next_index = it + 8 + BytesToint(m_Buffer, it + 4) * typelen[BytesToint(m_Buffer, it + 0)];
			}
			if(next_index < m_Size){
				result = next_index;
			}
		}
		return result;
	}
	
	/**
	 * Wraps the native bytes without copying and switches on the id; each case reads elements in
	 * the order the sender wrote them, starting with NextElement(0).
	 */
	public static void ReceiveNativeMessage(byte[] data) {
		ByteDataBuffer msg = new ByteDataBuffer(data);
		switch(msg.GetHeader()){
		case MessageIds.OpenKeyBoard:
		{
			int it = 0;
			it = msg.NextElement(it);
			String strok = msg.GetString(it);
			WeltelorTestView.openIMEKeyboardWithContent(strok);
			Log.i("Weltelor", "Receive open key board message!");
			break;
		}
		case MessageIds.CloseKeyBoard:
			WeltelorTestView.closeIMEKeyboard();
			break;
		case MessageIds.ExitGame:
			// killProcess ends the app's own process immediately.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		case MessageIds.ShowAdBar:
			//如果显示了再显示一遍，无所谓
			HelloWeltelorActivity.getMainActivity().showAdView(true);
			break;
		case MessageIds.HideAdBar:
			HelloWeltelorActivity.getMainActivity().showAdView(false);
			break;
		case MessageIds.ShowInterstitialAd:
			HelloWeltelorActivity.getMainActivity().showInterstitialAd();
			break;
		case MessageIds.VersionMissMatch:{
			int it = 0;
			it = msg.NextElement(it);
			String title = msg.GetString(it);
			it = msg.NextElement(it);
			String strok = msg.GetString(it);
			HelloWeltelorActivity.getMainActivity().showVersionMissMatch(title, strok);
		}
			break;
		case MessageIds.TextToWX:{
			int it = 0;
			it = msg.NextElement(it);
			String title = msg.GetString(it);
			it = msg.NextElement(it);
			String text = msg.GetString(it);
			WXUtil.Instance.SendTextMessageToWX(title, text, false);
		}
			break;
		// Elements are read as a title string, a width int, a height int, then an int array taken
		// in one block.
		case MessageIds.ImgToWX:{
			int it = 0;
			it = msg.NextElement(it);
			String title = msg.GetString(it);
			it = msg.NextElement(it);
			int w = msg.GetInt(it, 0);
			it = msg.NextElement(it);
			int h = msg.GetInt(it, 0);
			it = msg.NextElement(it);
			int []datas = msg.GetRawIntArray(it);
			WXUtil.Instance.SendImgMessageToWX(title, datas, w, h, true);
		}
			break;
		// When external storage is mounted, replies with a new message that uses the same id 100
		// and carries the storage path as its only element; otherwise nothing is sent.
		case 100:
			String state = Environment.getExternalStorageState();  
        	if(Environment.MEDIA_MOUNTED.equals(state)) {  
        		File sdcard = Environment.getExternalStorageDirectory();
        		ByteDataBuffer msg_sdcard = new ByteDataBuffer(8);
        		msg_sdcard.WriteHeader(100);
        		msg_sdcard.WriteString(sdcard.getAbsolutePath());
        		JNILib.SendMessageToNative(msg_sdcard.toByteArray(), msg_sdcard.bufferLength());
        	}	
		break;
		}
	}
}
