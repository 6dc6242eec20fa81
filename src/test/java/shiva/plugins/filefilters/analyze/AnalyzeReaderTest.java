/*
 * Tests the Analyze reader and writer on hand-built file pairs of 8 x 8 x 4 voxels. write puts
 * each field at its Analyze 7.5 offset in a 348-byte header of the chosen byte order and writes
 * the voxel bytes to the matching .img. open reads the pair through the filter's reader, and the
 * save tests write through the same filter's writer and read the bytes back. Voxel data is built
 * with ByteBuffer, so the byte order of the values matches the header.
 */
package shiva.plugins.filefilters.analyze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shiva.volume.VolumeBuffer;
import shiva.volume.VolumeInfo;

/**
 * The Analyze 7.5 header and byte-order rules, on 8x8x4 volumes made by hand.
 */
public class AnalyzeReaderTest
{
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();

	/**
	 * 256 voxels, the count of an 8 x 8 x 4 volume.
	 */
	private static final int N = 8 * 8 * 4;

	/** A hand-made file pair: header in the given order, voxels as given. */
	private File write(String name, ByteOrder order, int datatype, int bitpix, byte[] voxels, int glmin, int glmax) throws IOException
	{
		// Only the fields set below are non-zero.
		ByteBuffer hdr = ByteBuffer.allocate(348).order(order);
		// The header size, which must read as 348; the rejection test zeroes it.
		hdr.putInt(0, 348);
		// dim[0] gives 4 dimensions, followed by dim[1..4] = 8, 8, 4, 1.
		hdr.putShort(40, (short)4);
		hdr.putShort(42, (short)8).putShort(44, (short)8).putShort(46, (short)4).putShort(48, (short)1);
		hdr.putShort(70, (short)datatype).putShort(72, (short)bitpix);
		// Voxel sizes at pixdim[1..3], read back as steps 0.5, 1.5 and 2.
		hdr.putFloat(80, 0.5f).putFloat(84, 1.5f).putFloat(88, 2f);
		// glmax then glmin; the signed test passes the real range of its data here.
		hdr.putInt(140, glmax).putInt(144, glmin);
		File file = new File(m_dir.getRoot(), name + ".hdr");
		Files.write(file.toPath(), hdr.array());
		Files.write(new File(m_dir.getRoot(), name + ".img").toPath(), voxels);
		return file;
	}

	private VolumeBuffer open(File file) throws IOException
	{
		return (VolumeBuffer)AnalyzeReader.getDocFilter().getReaderWriter(file).open(null, file, new Hashtable());
	}

	private byte[] shorts(ByteOrder order, int first)
	{
		// Consecutive shorts starting at first, 2 bytes per voxel, in the given order.
		ByteBuffer b = ByteBuffer.allocate(2 * N).order(order);
		for (int i = 0; i < N; i++)
			b.putShort((short)(first + i));
		return b.array();
	}

	@Test
	public void readsSizeVoxelSizeAndByteOrderFromTheHeader() throws IOException
	{
		for (ByteOrder order : new ByteOrder[] { ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN }) {
			// The same values in both byte orders must read alike, and the volume keeps the
			// header's order.
			VolumeBuffer vb = open(write("u16", order, 512, 16, shorts(order, 1000), 0, 0));
			assertArrayEquals(new int[] { 8, 8, 4, 1 }, vb.getDimSize());
			assertArrayEquals(new double[] { 0.5, 1.5, 2, 1 }, vb.getStepSize(), 0);
			assertSame(order, vb.getByteOrder());
			assertTrue(vb.getDataBuffer() instanceof DataBufferUShort);
			assertEquals(1000, vb.getDataBuffer().getElem(0));
			assertEquals(1000 + N - 1, vb.getDataBuffer().getElem(N - 1));
		}
	}

	@Test
	public void theImgFileOpensThePairToo() throws IOException
	{
		// The pair is opened by its .img name.
		write("b", ByteOrder.BIG_ENDIAN, 2, 8, new byte[N], 0, 255);
		assertEquals(DataBuffer.TYPE_BYTE, open(new File(m_dir.getRoot(), "b.img")).getBufferType());
	}

	@Test(expected = IOException.class)
	public void aHeaderOfAnotherSizeIsRejected() throws IOException
	{
		File file = write("x", ByteOrder.BIG_ENDIAN, 2, 8, new byte[N], 0, 255);
		// Zeroing the header makes the size field 0 instead of 348.
		Files.write(file.toPath(), new byte[348]);
		open(file);
	}

	@Test
	public void signed16BitIsShiftedToZeroAndSavedBackSigned() throws IOException
	{
		// Values -10 to 245 with glmin -10 are read shifted up by 10, so voxel 15, stored as 5,
		// reads 15 and voxel 0 reads 0.
		File file = write("s16", ByteOrder.LITTLE_ENDIAN, 4, 16, shorts(ByteOrder.LITTLE_ENDIAN, -10), -10, N - 11);
		VolumeBuffer vb = open(file);
		assertTrue(vb.getDataBuffer() instanceof DataBufferUShort);
		assertEquals(0, vb.getDataBuffer().getElem(0));
		assertEquals(15, vb.getDataBuffer().getElem(15));

		File copy = new File(m_dir.getRoot(), "copy.hdr");
		// Saving must undo the shift: the .img bytes match the original, and the header again
		// gives datatype 4 with the range -10 to 245.
		assertTrue(AnalyzeReader.getDocFilter().getReaderWriter(copy).save(null, vb, copy, new Hashtable()));
		assertArrayEquals(Files.readAllBytes(new File(m_dir.getRoot(), "s16.img").toPath()),
				Files.readAllBytes(new File(m_dir.getRoot(), "copy.img").toPath()));
		ByteBuffer hdr = ByteBuffer.wrap(Files.readAllBytes(copy.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(4, hdr.getShort(70));
		assertEquals(-10, hdr.getInt(144));
		assertEquals(N - 11, hdr.getInt(140));
	}

	@Test
	public void floatRgbAndBinaryBecomeUShortIntAndByte() throws IOException
	{
		ByteBuffer f = ByteBuffer.allocate(4 * N);
		for (int i = 0; i < N; i++)
			f.putFloat(i * 0.5f);
		// Voxel i holds i * 0.5 as a float; voxel 10, which holds 5.0, reads 5 from the unsigned
		// short buffer, and the volume is marked as float data.
		VolumeBuffer vb = open(write("f", ByteOrder.BIG_ENDIAN, 16, 32, f.array(), 0, 0));
		assertEquals(DataBuffer.TYPE_USHORT, vb.getBufferType());
		assertEquals(Boolean.TRUE, vb.getVolumeInfo().getProperty(VolumeInfo.FLOAT_DATA));
		assertEquals(5, vb.getDataBuffer().getElem(10));

		byte[] rgb = new byte[3 * N];
		// Voxel 1 is bytes 3 to 5, red 0x12, green 0x34 and blue 0x56, read as one packed int with
		// alpha 0xff.
		rgb[3] = 0x12; rgb[4] = 0x34; rgb[5] = 0x56;
		assertEquals(0xff123456, open(write("rgb", ByteOrder.BIG_ENDIAN, 128, 24, rgb, 0, 255)).getDataBuffer().getElem(1));

		byte[] bits = new byte[N / 8];
		// One bit per voxel, highest bit first: only voxel 0 is set, so it reads 255 and voxel 1
		// reads 0.
		bits[0] = (byte)0x80;
		VolumeBuffer binary = open(write("bin", ByteOrder.BIG_ENDIAN, 1, 1, bits, 0, 1));
		assertEquals(255, binary.getDataBuffer().getElem(0));
		assertEquals(0, binary.getDataBuffer().getElem(1));
		assertEquals(Boolean.TRUE, binary.getVolumeInfo().getProperty(VolumeInfo.BINARY_DATA));
	}

	@Test
	public void bytesAfterTheVoxelsAreNotRead() throws IOException
	{
		// 100 spare bytes follow the voxels in each file, and the last voxel must still come from
		// its own position.
		byte[] u16 = Arrays.copyOf(shorts(ByteOrder.BIG_ENDIAN, 1000), 2 * N + 100);
		assertEquals(1000 + N - 1, open(write("u16", ByteOrder.BIG_ENDIAN, 512, 16, u16, 0, 0)).getDataBuffer().getElem(N - 1));

		ByteBuffer f = ByteBuffer.allocate(4 * N + 100);
		for (int i = 0; i < N; i++)
			f.putFloat(i * 0.5f);
		// The last float is 255 * 0.5 = 127.5, read as 127.
		assertEquals(127, open(write("f", ByteOrder.BIG_ENDIAN, 16, 32, f.array(), 0, 0)).getDataBuffer().getElem(N - 1));

		byte[] rgb = new byte[3 * N + 100];
		// Only the blue byte of the last voxel is set, giving 0xff000056.
		rgb[3 * N - 1] = 0x56;
		assertEquals(0xff000056, open(write("rgb", ByteOrder.BIG_ENDIAN, 128, 24, rgb, 0, 255)).getDataBuffer().getElem(N - 1));
	}

	@Test(timeout = 10000)
	public void aBinaryVolumeOfNineVoxelsReadsItsLastPartialByte() throws IOException
	{
		File file = write("bin9", ByteOrder.BIG_ENDIAN, 1, 1, new byte[] { (byte)0xaa, (byte)0x80 }, 0, 1);
		ByteBuffer hdr = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
		// Rewriting the dims to 3 x 3 x 1 gives nine voxels: one full byte plus one bit of the
		// next.
		hdr.putShort(42, (short)3).putShort(44, (short)3).putShort(46, (short)1);
		Files.write(file.toPath(), hdr.array());
		DataBuffer data = open(file).getDataBuffer();
		assertEquals(9, data.getSize());
		// 0xaa is 10101010 and 0x80 sets voxel 8, so even voxels read 255 and odd ones read 0.
		for (int i = 0; i < 9; i++)
			assertEquals(i % 2 == 0 ? 255 : 0, data.getElem(i));
	}

	@Test
	public void savedCopiesKeepVoxelsSizeVoxelSizeTypeAndByteOrder() throws IOException
	{
		byte[] data = new byte[N];
		for (int i = 0; i < N; i++)
			data[i] = (byte)i;
		VolumeInfo info = new VolumeInfo();
		info.dimSize = new int[] { 8, 8, 4, 1 };
		info.stepSize = new double[] { 0.5, 1.5, 2, 1 };
		info.byteOrder = ByteOrder.LITTLE_ENDIAN;
		// A byte volume built directly, with voxel i = i and little-endian order.
		VolumeBuffer vb = new VolumeBuffer(new DataBufferByte(data, N), info, new Hashtable());
		File file = new File(m_dir.getRoot(), "saved.hdr");
		AnalyzeReader.getDocFilter().getReaderWriter(file).save(null, vb, file, new Hashtable());

		// The header is written in the volume's byte order, with datatype 2, 8 bits and glmax 255,
		// the largest voxel value.
		ByteBuffer hdr = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(348, hdr.getInt(0));
		assertEquals(2, hdr.getShort(70));
		assertEquals(8, hdr.getShort(72));
		assertEquals(255, hdr.getInt(140));
		VolumeBuffer back = open(file);
		assertArrayEquals(data, ((DataBufferByte)back.getDataBuffer()).getData());
		assertArrayEquals(vb.getStepSize(), back.getStepSize(), 0);
		assertArrayEquals(vb.getDimSize(), back.getDimSize());
		assertSame(ByteOrder.LITTLE_ENDIAN, back.getByteOrder());

		short[] u16 = new short[N];
		// 65000 lies above the signed 16-bit range, so it shows that unsigned shorts are saved and
		// read back unsigned; this copy is big-endian.
		u16[7] = (short)65000;
		info.byteOrder = ByteOrder.BIG_ENDIAN;
		vb = new VolumeBuffer(new DataBufferUShort(u16, N), info, new Hashtable());
		AnalyzeReader.getDocFilter().getReaderWriter(file).save(null, vb, file, new Hashtable());
		back = open(file);
		assertEquals(DataBuffer.TYPE_USHORT, back.getBufferType());
		assertEquals(65000, back.getDataBuffer().getElem(7));
	}
}
