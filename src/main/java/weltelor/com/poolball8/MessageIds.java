/*
 * Message ids stored in the first int of a ByteDataBuffer message; ReceiveNativeMessage switches
 * on them and Java senders set them with WriteHeader.
 */
package weltelor.com.poolball8;

public class MessageIds {
	public static final int InputTextMsg = 1;
	public static final int OpenKeyBoard = 2;
	public static final int CloseKeyBoard = 3;
	public static final int KeyBoardOpened = 4;
	public static final int KeyBoardClosed = 5;
	public static final int ReturnKey = 6;
	public static final int ExitGame = 7;
	public static final int ShowAdBar = 11;
	public static final int HideAdBar = 12;
	public static final int ShowInterstitialAd = 14;
	public static final int VersionMissMatch = 15;
	/**
	 * TextToWX carries a title string and a text string; ImgToWX carries a title, a width, a
	 * height and an int array, in that order.
	 */
	public static final int TextToWX = 33;
	public static final int ImgToWX = 34;
	

	public static final int NetWorkStateChange = 10001;
	public static final int SetDeviceUUID = 10002;
	public static final int HideInterstitialAd = 10003;
	public static final int InterstitialAdLoaded = 10004;
	public static final int InterstitialAdReload = 10005;
}
