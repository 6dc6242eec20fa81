/*
 * Reads and writes volumes in the Analyze 7.5 format, where a .hdr header file sits beside a .img
 * voxel file. start adds one shared filter to the document manager for both reading and writing.
 * open uses the header's size field to tell the byte order, reads the sizes, spacing and datatype,
 * and decodes the voxels into a DataBuffer. It wraps that buffer in a VolumeBuffer with this class
 * as its writer. save works the other way: it picks a datatype and value range from the buffer and
 * its properties, then writes the header and the voxels. Signed 16-bit data is shifted up on
 * reading, and the shift, kept as SIGNED_BASE, is undone on saving.
 */
package shiva.plugins.filefilters.analyze;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Hashtable;

import shiva.core.Main;
import shiva.interfaces.ShivaPlugin;
import shiva.io.DocFilter;
import shiva.io.DocManager;
import shiva.io.Document;
import shiva.io.ReaderWriter;
import shiva.sliceview.imagepipe.BrightnessContrastImageOp;
import shiva.util.IOUtils;
import shiva.volume.VolumeBuffer;
import shiva.volume.VolumeInfo;

/**
 * Reads and writes volumes as Analyze 7.5 file pairs: a 348-byte header (.hdr) and the raw voxels
 * (.img), x fastest, in the byte order of the header.
 */
public class AnalyzeReader implements ShivaPlugin, ReaderWriter
{
	public static final String PLUGIN_DESCRIPTION = "Analyze 7.5 volume loader";

	/** VolumeInfo property: the value subtracted from signed 16-bit data on reading, so that its lowest value became 0. */
	public static final String SIGNED_BASE = "signedBase";

	/** Header datatype codes (unsigned 16 bit is the common extension code). */
	static final int DT_BINARY = 1, DT_UCHAR = 2, DT_SHORT = 4, DT_FLOAT = 16, DT_RGB = 128, DT_USHORT = 512;

	/**
	 * The same number is written into the header's first int, so it also tells which byte order a
	 * file uses.
	 */
	static final int HEADER_SIZE = 348;

	private static final String s_descript = "Analyze 7.5";
	private static final String[] s_exts = { ".hdr", ".img" };
	private static final AnalyzeReader s_reader = new AnalyzeReader();
	private static final DocFilter s_filter = new DocFilter(s_reader, VolumeBuffer.class, s_descript, s_exts);

	public static DocFilter getDocFilter()
	{
		return s_filter;
	}

	/** Registers the filter for reading and writing volumes. */
	public static void start()
	{
		Main.docManager.addReadFilter(s_filter);
		Main.docManager.addWriteFilter(s_filter);
	}

	private AnalyzeReader()
	{
	}

	/** The file of the pair with the given extension, e.g. "a.img" and ".hdr" give "a.hdr". */
	static File pairFile(File file, String ext)
	{
		String path = file.getPath();
		// Drops the last four characters whatever they are, so a name of either pair file gives
		// the same base.
		return new File(path.substring(0, path.length() - 4) + ext);
	}

	public Document open(DocManager manager, File file, Hashtable properties) throws IOException
	{
		byte[] bytes = new byte[HEADER_SIZE];
		// The header always comes from the .hdr file, whichever file of the pair was chosen.
		InputStream in = new FileInputStream(pairFile(file, ".hdr"));
		try {
			IOUtils.read(in, bytes, 0, HEADER_SIZE);
		} finally {
			in.close();
		}
		// sizeof_hdr reads 348 only in the byte order the file was written in
		ByteBuffer hdr = ByteBuffer.wrap(bytes);
		if (hdr.getInt(0) != HEADER_SIZE)
			hdr.order(ByteOrder.LITTLE_ENDIAN);
		// A header that reads 348 in neither byte order is rejected.
		if (hdr.getInt(0) != HEADER_SIZE)
			throw new IOException("Not an Analyze 7.5 header: " + file);

		VolumeInfo info = new VolumeInfo();
		info.byteOrder = hdr.order();
		// The sizes are dim[1] to dim[4], just after dim[0] at offset 40. A fourth size of 0, as
		// in many 3D files, is counted as 1.
		info.dimSize = new int[] { hdr.getShort(42), hdr.getShort(44), hdr.getShort(46), Math.max(1, (int)hdr.getShort(48)) };
		// The spacing sits at the same offsets that save writes it to, and the fourth step is
		// always 1.
		info.stepSize = new double[] { hdr.getFloat(80), hdr.getFloat(84), hdr.getFloat(88), 1 };
		int size = info.getVolumeSize();
		int datatype = hdr.getShort(70);

		DataBuffer buffer;
		in = new BufferedInputStream(new FileInputStream(pairFile(file, ".img")));
		try {
			// The float at offset 108 is the voxel offset, the number of bytes to skip before the
			// voxel data starts.
			in.skip((long)hdr.getFloat(108));
			switch (datatype) {
			case DT_BINARY:
				info.setProperty(VolumeInfo.BINARY_DATA, Boolean.TRUE);
				buffer = new DataBufferByte(IOUtils.readData1Bit(in, size), size);
				break;
			case DT_UCHAR:
				buffer = new DataBufferByte(IOUtils.readData8Bit(in, size), size);
				break;
			case DT_SHORT:
				// shifted up so that the lowest value is 0; the shift is kept for saving
				short[] data = IOUtils.readData16Bit(in, size, info.byteOrder);
				// Because min starts at 0, only data with negative values is shifted. For values
				// from -100 to 400, min is -100, the data becomes 0 to 500 and SIGNED_BASE is 100.
				short min = 0;
				for (int i = 0; i < size; i++)
					if (data[i] < min) min = data[i];
				for (int i = 0; min < 0 && i < size; i++)
					data[i] -= min;
				info.setProperty(SIGNED_BASE, new Integer(-min));
				// Shifted values above 32767 wrap in the short array, but this buffer reads them
				// back as unsigned, up to 65535.
				buffer = new DataBufferUShort(data, size);
				break;
			case DT_USHORT:
				buffer = new DataBufferUShort(IOUtils.readData16Bit(in, size, info.byteOrder), size);
				break;
			case DT_FLOAT:
				info.setProperty(VolumeInfo.FLOAT_DATA, Boolean.TRUE);
				// Float voxels go into a 16-bit unsigned buffer and are flagged FLOAT_DATA. The
				// header's values at 144 and 140 are passed along as well.
				buffer = new DataBufferUShort(IOUtils.readDataFloat(in, size, info.byteOrder, hdr.getInt(144), hdr.getInt(140)), size);
				break;
			case DT_RGB:
				buffer = new DataBufferInt(IOUtils.readData24Bit(in, size), size);
				break;
			default:
				throw new IOException("Unsupported Analyze data type " + datatype + ": " + file);
			}
		} finally {
			in.close();
		}
		// Shifted signed data still reports TYPE_SHORT, although its buffer holds unsigned values.
		info.dataType = (datatype == DT_SHORT) ? DataBuffer.TYPE_SHORT : buffer.getDataType();

		VolumeBuffer vb = new VolumeBuffer(buffer, info, properties);
		vb.setWriter(this);
		return vb;
	}

	public boolean save(DocManager manager, Document document, File file, Hashtable properties) throws IOException
	{
		VolumeBuffer vb = (VolumeBuffer)document;
		VolumeInfo info = vb.getVolumeInfo();
		DataBuffer buffer = vb.getDataBuffer();
		ByteOrder order = vb.getByteOrder();
		int[] dimSize = vb.getDimSize();
		double[] stepSize = vb.getStepSize();

		// glmin/glmax: the value range as stored in the file
		Integer base = (Integer)info.getProperty(SIGNED_BASE);
		// When no range can be found, 0 to 255 is used.
		int[] range = BrightnessContrastImageOp.getMinMax(vb);
		if (range == null)
			range = new int[] { 0, 255 };
		int datatype, bitpix;
		switch (buffer.getDataType()) {
		case DataBuffer.TYPE_BYTE:
			datatype = DT_UCHAR; bitpix = 8;
			break;
		case DataBuffer.TYPE_USHORT:
			if (Boolean.TRUE == info.getProperty(VolumeInfo.FLOAT_DATA)) {
				// the range 0..65535 makes the values read back unscaled
				datatype = DT_FLOAT; bitpix = 32; range = new int[] { 0, 65535 };
			} else if (base != null) {
				// Undoes the shift from reading, so a stored range of 0 to 500 with a base of 100
				// is written as -100 to 400.
				datatype = DT_SHORT; bitpix = 16; range = new int[] { range[0] - base.intValue(), range[1] - base.intValue() };
			} else {
				datatype = DT_USHORT; bitpix = 16;
			}
			break;
		case DataBuffer.TYPE_SHORT:
			datatype = DT_SHORT; bitpix = 16; range = new int[] { -32768, 32767 };
			break;
		case DataBuffer.TYPE_INT:
			datatype = DT_RGB; bitpix = 24;
			break;
		default:
			throw new IOException("Unsupported volume data type " + buffer.getDataType());
		}

		// The buffer starts as all zeros, so every field not set below stays 0, including the
		// voxel offset at 108. The written voxels therefore start at byte 0 of the .img file.
		ByteBuffer hdr = ByteBuffer.allocate(HEADER_SIZE).order(order);
		hdr.putInt(0, HEADER_SIZE);
		hdr.putInt(32, 16384);		// extents
		hdr.put(38, (byte)'r');		// regular
		hdr.putShort(40, (short)4);
		for (int i = 0; i < 4; i++)
			hdr.putShort(42 + 2 * i, (short)dimSize[i]);
		hdr.putShort(70, (short)datatype);
		hdr.putShort(72, (short)bitpix);
		for (int i = 0; i < 4; i++)
			hdr.putFloat(80 + 4 * i, (float)stepSize[i]);
		// The maximum goes at 140 and the minimum at 144, the same slots open reads.
		hdr.putInt(140, range[1]);
		hdr.putInt(144, range[0]);

		OutputStream out = new FileOutputStream(pairFile(file, ".hdr"));
		try {
			out.write(hdr.array());
		} finally {
			out.close();
		}
		out = new BufferedOutputStream(new FileOutputStream(pairFile(file, ".img")));
		try {
			// A short buffer is matched before the float and signed cases, so its values are
			// written as they are. An unsigned buffer with SIGNED_BASE is shifted back down by the
			// base as it is written.
			if (datatype == DT_UCHAR)
				IOUtils.saveData8Bit(((DataBufferByte)buffer).getData(), out);
			else if (datatype == DT_RGB)
				IOUtils.saveData24Bit(((DataBufferInt)buffer).getData(), out);
			else if (buffer instanceof DataBufferShort)
				IOUtils.saveData16Bit(((DataBufferShort)buffer).getData(), out, order);
			else if (datatype == DT_FLOAT)
				IOUtils.saveDataFloat(((DataBufferUShort)buffer).getData(), out, order);
			else if (datatype == DT_SHORT)
				IOUtils.saveData16BitSigned(((DataBufferUShort)buffer).getData(), base.intValue(), out, order);
			else
				IOUtils.saveData16Bit(((DataBufferUShort)buffer).getData(), out, order);
		} finally {
			out.close();
		}
		return true;
	}
}
