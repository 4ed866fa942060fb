/*
 * Checks that SinaWeiboUtil holds image uploads across a cancelled authorization. While
 * Weibo.Cancel is set, the first upload does not post. After the flag is cleared, the second
 * upload waits for the main looper too. Then both reach StatusesAPI in order, and once authorized
 * a third posts at once. Image writes a small PNG into a temporary folder, and AssertPost compares
 * a recorded post's text and bytes with it.
 */
package weltelor.com.sinaweiboutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.api.StatusesAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import weltelor.com.poolball8.HelloWeltelorActivity;

@RunWith(RobolectricTestRunner.class)
public class SinaWeiboUtilTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private File Image(String name, int color) throws IOException {
		File file = mFolder.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 1x2 PNG of one colour, so red and blue files differ in their bytes and AssertPost
			// can tell them apart.
			Bitmap.createBitmap(new int[] {color, color}, 1, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private void AssertPost(int index, String text, File image) throws IOException {
		assertEquals(text, StatusesAPI.Posts.get(index)[0]);
		// Index 1 of each post holds the bytes read from the file, so the comparison is byte for
		// byte.
		assertArrayEquals(Files.readAllBytes(image.toPath()), (byte[]) StatusesAPI.Posts.get(index)[1]);
	}

	@Test
	public void uploadsWaitForAuthorizationAgainAfterCancelThenPostInOrder() throws IOException {
		// setup runs onCreate, which creates SinaWeiboUtil.Instance.
		Robolectric.buildActivity(HelloWeltelorActivity.class).setup();
		File red = Image("red.png", 0xFFFF0000);
		File blue = Image("blue.png", 0xFF0000FF);
		Weibo.Cancel = true;
		SinaWeiboUtil.Instance.UploadImg("first", red.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		Weibo.Cancel = false;
		SinaWeiboUtil.Instance.UploadImg("second", blue.getPath());
		// Nothing has been posted yet, because the second upload also waits for the looper.
		assertEquals(0, StatusesAPI.Posts.size());

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, StatusesAPI.Posts.size());
		AssertPost(0, "first", red);
		AssertPost(1, "second", blue);

		// Now that authorization is done, the third upload posts without idling the looper.
		SinaWeiboUtil.Instance.UploadImg("third", blue.getPath());
		assertEquals(3, StatusesAPI.Posts.size());
		AssertPost(2, "third", blue);
	}
}
