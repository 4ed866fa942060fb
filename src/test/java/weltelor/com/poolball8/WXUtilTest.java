/*
 * Checks that an engine message asking to share ends up as the request the SDK hands to WeChat.
 * Each test receives a message through the activity test's helpers. It then takes the intent
 * started toward the WeChat package and rebuilds the request from that intent's extras. A text
 * message goes to a chat. An image message, which carries width, height and pixels after its
 * title, goes to the timeline.
 */
package weltelor.com.poolball8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weltelor.com.poolball8.HelloWeltelorActivityTest.Message;
import static weltelor.com.poolball8.HelloWeltelorActivityTest.Receive;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sharing to WeChat, from the engine's messages to the request that the SDK hands WeChat. */
@RunWith(RobolectricTestRunner.class)
public class WXUtilTest {
	private Activity mActivity;

	@Before
	public void StartGame() {
		ShadowJNILib.Reset();
		// setup runs onCreate, which initializes WXUtil with this activity.
		mActivity = Robolectric.buildActivity(HelloWeltelorActivity.class).setup().get();
	}

	private SendMessageToWX.Req RequestToWeChat() {
		// Takes the next activity start the shadow recorded, so each call uses up one request.
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
		// The request is rebuilt from the same extras the SDK packed into the intent.
		return new SendMessageToWX.Req(intent.getExtras());
	}

	@Test
	public void textGoesToAChat() {
		// The title comes first, then the text.
		Receive(Message(MessageIds.TextToWX, "Pool", "I won!"));
		SendMessageToWX.Req req = RequestToWeChat();
		assertEquals("I won!", ((WXTextObject) req.message.mediaObject).text);
		assertEquals("Pool", req.message.title);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
	}

	@Test
	public void pictureGoesToTheTimeline() {
		ByteDataBuffer msg = Message(MessageIds.ImgToWX, "Score");
		// Width 2 and height 2, then four pixels that fill the 2x2 image row by row.
		msg.WriteInt(2);
		msg.WriteInt(2);
		msg.WriteInts(new int[] {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF});
		Receive(msg);
		SendMessageToWX.Req req = RequestToWeChat();
		assertTrue(req.message.mediaObject instanceof WXImageObject);
		assertEquals("Score", req.message.title);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
	}
}
