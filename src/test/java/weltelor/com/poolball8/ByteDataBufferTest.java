/*
 * Round-trips data through ByteDataBuffer under Robolectric. One test writes a header, one element
 * of each scalar and array type, and a string. It then copies the written bytes into a fresh
 * buffer and walks them with NextElement, checking type flags, lengths and values. The other test
 * checks that GetRawIntArray returns what WriteInts wrote.
 */
package weltelor.com.poolball8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteDataBufferTest {
	@Test
	public void writesEveryTypeAndWalksItBack() {
		ByteDataBuffer out = new ByteDataBuffer(8);
		out.WriteHeader(42);
		out.WriteByte((byte) -7);
		out.WriteBytes(new byte[] {1, 2, 3});
		out.WriteShort((short) -300);
		out.WriteShorts(new short[] {5, -6});
		out.WriteInt(-123456);
		out.WriteInts(new int[] {7, -8});
		out.WriteLong(-1234567890123L);
		out.WriteLongs(new long[] {9L, Long.MIN_VALUE});
		out.WriteFloat(1.5f);
		out.WriteFloats(new float[] {-2.25f, 3f});
		out.WriteDouble(-4.125);
		out.WriteDoubles(new double[] {6.5, -7.75});
		out.WriteString("é球");
		out.WriteInt(99);

		// Only the first bufferLength bytes are copied, the same cut the activity test uses when
		// it hands a message over.
		ByteDataBuffer in = new ByteDataBuffer(java.util.Arrays.copyOf(out.toByteArray(), out.bufferLength()));
		assertEquals(42, in.GetHeader());
		// The header is not counted. Fourteen Write calls follow WriteHeader, and each one, arrays
		// and the string included, makes one element.
		assertEquals(14, in.ElementCount());
		// NextElement(0) gives the first element, and each later call takes the previous position.
		// The last assertion checks that -1 marks the end.
		int it = in.NextElement(0);
		assertEquals(-7, in.GetByte(it, 0));
		it = in.NextElement(it);
		assertEquals(3, in.GetDataLength(it));
		assertEquals(3, in.GetByte(it, 2));
		it = in.NextElement(it);
		assertEquals(ByteDataBuffer.ShortFlag, in.GetTypeFlag(it));
		assertEquals(-300, in.GetShort(it, 0));
		it = in.NextElement(it);
		assertEquals(-6, in.GetShort(it, 1));
		it = in.NextElement(it);
		assertEquals(-123456, in.GetInt(it, 0));
		it = in.NextElement(it);
		assertEquals(-8, in.GetInt(it, 1));
		it = in.NextElement(it);
		assertEquals(-1234567890123L, in.GetLong(it, 0));
		it = in.NextElement(it);
		assertEquals(Long.MIN_VALUE, in.GetLong(it, 1));
		it = in.NextElement(it);
		assertEquals(1.5f, in.GetFloat(it, 0), 0);
		it = in.NextElement(it);
		assertEquals(3f, in.GetFloat(it, 1), 0);
		it = in.NextElement(it);
		assertEquals(-4.125, in.GetDouble(it, 0), 0);
		it = in.NextElement(it);
		assertEquals(-7.75, in.GetDouble(it, 1), 0);
		it = in.NextElement(it);
		assertEquals(ByteDataBuffer.StringFlag, in.GetTypeFlag(it));
		// "é球" takes five UTF-8 bytes, two for é and three for 球, so GetDataLength counts bytes,
		// not characters.
		assertEquals(5, in.GetDataLength(it));
		assertEquals("é球", in.GetString(it));
		it = in.NextElement(it);
		assertEquals(99, in.GetInt(it, 0));
		assertEquals(-1, in.NextElement(it));
	}

	@Test
	public void rawIntArrayReadsWhatWriteIntsWrote() {
		ByteDataBuffer msg = new ByteDataBuffer(8);
		msg.WriteInt(2);
		msg.WriteInts(new int[] {0xFF102030, -1, 0, 0x7FFFFFFF});
		// The inner NextElement passes the leading WriteInt(2) to reach the array element.
		int it = msg.NextElement(msg.NextElement(0));
		assertArrayEquals(new int[] {0xFF102030, -1, 0, 0x7FFFFFFF}, msg.GetRawIntArray(it));
	}
}
