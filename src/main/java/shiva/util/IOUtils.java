package shiva.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;

public class IOUtils
{

    // check whether is.read has gathered the required bytes
    public static void read(InputStream is, byte[] buffer, int offset, int length)
        throws IOException
    {
        // InputStream.read may return fewer bytes than asked, so keep reading until the whole
        // range is filled. End of stream first throws. A length of 0 returns after one zero-length
        // read.
        do
        {
            int readSize = is.read(buffer, offset, length);
            if (readSize < 0)
                throw new IOException("Not enough data to read.");
            length -= readSize;
            offset += readSize;
        }
        while (length > 0);
    }

    public static void saveData8Bit( final byte[] buffer,
                           final OutputStream os )
        throws IOException
    {
        os.write(buffer);
    }

    public static void saveData16Bit( final short[] buffer,
                            final OutputStream os,
                            final ByteOrder byteOrder )
        throws IOException
    {
        // 4096 is even, so it holds exactly 2048 samples and each chunk ends on a sample boundary.
        byte[] byteBuffer = new byte[4096];

        int curPos = 0;    // the pointer of the input
        int writeLength;   // how much bytes to write
        int s;
        int i;

        // Any other order, including null, writes little-endian.
        boolean bigEndian = ByteOrder.BIG_ENDIAN.equals(byteOrder);
        
        // Bytes still to write are the remaining samples times 2, capped at the buffer size. For
        // example, 3000 samples are written as 4096 bytes and then 1904 bytes.
        while( (writeLength = ((buffer.length-curPos)<<1)) > 0)
        {
            if(writeLength > byteBuffer.length)
                writeLength = byteBuffer.length;
            
            if (bigEndian)
            {
                for (i = 0; i < writeLength; i+=2)
                {
                    // The cast to byte drops the sign extension, so a negative sample needs no
                    // mask. For example, -2 is written as 0xFF 0xFE.
                    s = buffer[curPos++];
                    byteBuffer[i] = (byte) (s >> 8);
                    byteBuffer[i + 1] = (byte) s;
                }
            }
            else
            {
                for (i=0; i < writeLength; i+=2)
                {
                    s = buffer[curPos++] & 0xffff;
                    byteBuffer[i+1] = (byte) (s>>8);
                    byteBuffer[i] = (byte) s;
                }
            }
            // writeLength is even, so after the loop i equals writeLength.
            os.write(byteBuffer, 0, i);
        }
    }

    public static void saveData16BitSigned( final short[] buffer,
                            final int base,
                            final OutputStream os,
                            final ByteOrder byteOrder )
        throws IOException
    {
        byte[] byteBuffer = new byte[4096];

        int curPos = 0;    // the pointer of the input
        int writeLength;   // how much bytes to write
        int s;
        int i;

        boolean bigEndian = ByteOrder.BIG_ENDIAN.equals(byteOrder);

        while( (writeLength = ((buffer.length-curPos)<<1)) > 0)
        {
            if(writeLength > byteBuffer.length)
                writeLength = byteBuffer.length;

            if (bigEndian)
            {
                for (i = 0; i < writeLength; i+=2)
                {
                    // The base is subtracted first, and only the low 16 bits are written. For
                    // example, sample 100 with base -32768 gives 32868, written as 0x80 0x64.
                    s = (buffer[curPos++] - base);
                    byteBuffer[i] = (byte) (s >> 8);
                    byteBuffer[i + 1] = (byte) s;
                }
            }
            else
            {
                for (i=0; i < writeLength; i+=2)
                {
                    s = (buffer[curPos++] - base) & 0xffff;
                    byteBuffer[i+1] = (byte) (s>>8);
                    byteBuffer[i] = (byte) s;
                }
            }
            os.write(byteBuffer, 0, i);
        }
    }

    public static void saveDataFloat( final short[] buffer,
                                      final OutputStream os,
                                      final ByteOrder byteOrder )
        throws IOException
    {
        byte[] byteBuffer = new byte[4096];

        int curPos = 0;    // the pointer of the input
        int writeLength;   // how much bytes to write
        int i;
        float f;
        int v;

        boolean bigEndian = ByteOrder.BIG_ENDIAN.equals(byteOrder);
        
        // Each sample becomes a 4-byte float, so a full buffer holds 1024 samples.
        while( (writeLength = ((buffer.length-curPos)<<2)) > 0)
        {
            if(writeLength > byteBuffer.length)
                writeLength = byteBuffer.length;

            if (bigEndian)
            {
                for (i = 0; i < writeLength; i+=4)
                {
                    // The sample is taken as unsigned 0..65535. For example, (short)-1 becomes
                    // 65535.0f, which a float holds exactly.
                    f = (buffer[curPos++] & 0xffff);
                    // This is the IEEE 754 single-precision bit pattern. It is split into bytes in
                    // the requested order.
                    v = Float.floatToIntBits(f);

                    byteBuffer[i] = (byte) (v >> 24);
                    byteBuffer[i + 1] = (byte) (v >> 16);
                    byteBuffer[i + 2] = (byte) (v >> 8);
                    byteBuffer[i + 3] = (byte) v;
                }
            }
            else
            {
                for (i = 0; i < writeLength; i += 4)
                {
                    f = (buffer[curPos++] & 0xffff);
                    v = Float.floatToIntBits(f);

                    byteBuffer[i + 3] = (byte) (v >> 24);
                    byteBuffer[i + 2] = (byte) (v >> 16);
                    byteBuffer[i + 1] = (byte) (v >> 8);
                    byteBuffer[i] = (byte) v;
                }
            }
            os.write(byteBuffer, 0, i);
        }
    }

    public static void saveData24Bit( final int[] buffer,
                            final OutputStream os )
        throws IOException
    {
        // 4095 = 3 * 1365, so every chunk ends on a whole sample and i always equals writeLength.
        byte[] byteBuffer = new byte[4095]; //need to be % 3 to hold data

        int curPos = 0;    // the pointer of the input
        int writeLength;   // how much bytes to write
        int s;
        int i;

        while( (writeLength = (((buffer.length-curPos)*3))) > 0)
        {
            if(writeLength > byteBuffer.length)
                writeLength = byteBuffer.length;

            for (i = 0; i < writeLength; i+=3)
            {
                // Only the low 24 bits are written, high byte first. Any top byte, such as alpha,
                // is dropped.
                s = buffer[curPos++];
                byteBuffer[i] = (byte) (s >> 16);
                byteBuffer[i+1] = (byte) (s >> 8);
                byteBuffer[i+2] = (byte) s;
            }
            os.write(byteBuffer, 0, i);
        }
    }

    public static byte[] readData1Bit( final InputStream is,
                                       final int size )
        throws IOException
    {
        byte[] buffer = new byte[size];
        // 1024 << 10 is 1 MiB.
        int blockSize = 1024 << 10;  //read this much buffer each time

        if (blockSize > size)
            blockSize = size;

        int leftOver = size;   // how many bytes we still want to read
        int currentPos = 0;
        int readSize,virtualReadSize;
        int i, bit;



        // A last partial byte carries the remaining fewer than 8 bits, so the count rounds up.
        while ( ((readSize = is.read(buffer, currentPos,
                                     (((leftOver>blockSize)?blockSize:leftOver)+7)/8
                                     )) != -1) && (leftOver > 0))
        {
            //explode the block of bits back into full bytes
            virtualReadSize = readSize*8;
            if (virtualReadSize > leftOver)
                virtualReadSize = leftOver;
            // Each packed byte expands into 8 output bytes, most significant bit first: a 1 bit
            // becomes 0xff and a 0 bit becomes 0x00. Walking backwards means each write lands at
            // index i, which is never below i/8. So a packed byte is not overwritten before all
            // its bits are read.
            for (i = virtualReadSize-1; i >= 0; i--)
            {
                bit = buffer[currentPos + (i/8)] & (0x80 >> (i & 7));

                buffer[currentPos + i] = (bit==0) ? (byte) 0x0 : (byte) 0xff;
            }

            leftOver -= virtualReadSize;
            currentPos += virtualReadSize;
        }

        if (leftOver > 0)
        {
            throw new IOException("Unable to read all the the image data");
        }
        return buffer;
    }

    public static byte[] readData8Bit( final InputStream is,
                                       final int size )
        throws IOException
    {
        byte[] buffer = new byte[size];
        // 1024 << 10 is 1 MiB per read call.
        int blockSize = 1024 << 10;  //read this much buffer each time

        if (blockSize > size)
            blockSize = size;

        int leftOver = size;   // how many bytes we still want to read
        int currentPos = 0;
        int readSize;

        while ( ((readSize = is.read(buffer, currentPos,
                                     (leftOver>blockSize)?blockSize:leftOver
                                     )) != -1) && (leftOver > 0))
        {
            leftOver -= readSize;
            currentPos += readSize;
        }

        // End of stream before size bytes is an error, even though part of the array is filled.
        if (leftOver > 0)
        {
            throw new IOException("Unable to read all the the image data");
        }
        return buffer;
    }

    

    public static short[] readData16Bit( final InputStream is,
                                         final int size,
                                         final ByteOrder byteOrder )
        throws IOException
    {
        short[] buffer = new short[size];
        byte[] byteBuffer;

        int byteBufferSize = 4096; //try to read this much bytes at one time

        // The 2 spare bytes leave room for one byte carried over from the previous read plus a
        // full 4096-byte read.
        byteBuffer = new byte[byteBufferSize+2]; // extra 2 bytes to handle

        // Two bytes per sample.
        int leftOver = size*2; // how many bytes we still want to read
        int bufferPos = 0; //current position of the buffer we want to fill
        int readSize; //the amount of data we want to read
        int scanSize; //how much data do we want to scan
        int i;
        int extraByte = 0;
        // Unlike the save methods, byteOrder must not be null here.
        boolean bigEndian = byteOrder.equals(ByteOrder.BIG_ENDIAN);

        // A read can return an odd byte count. Only whole pairs are decoded; the odd byte is kept
        // and the next read goes in after it. For example, a first read of 4095 bytes decodes 2047
        // samples and carries 1 byte.
        while (leftOver > 0)
        {
            // read data
            readSize = is.read(byteBuffer, extraByte,
                               Math.min(byteBufferSize, leftOver-extraByte));
            // check if we have reach leftOver (if readSize == -1)
            if (leftOver > 0 && readSize == -1)
                throw new IOException("Unable to read all the the image data");
            // calculate how much data we can scan
            scanSize = (readSize+extraByte) & 0xfffe;
            //how many extra bytes exists? Note extra byte in previous read
            extraByte = (readSize+extraByte) & 1;
            //fix the number of leftOver bytes
            leftOver -= scanSize;

            if (bigEndian)
            {
                for (i = 0; i < scanSize; i+=2)
                {
                    // The low byte is masked so its sign extension cannot overwrite the high byte.
                    // The cast keeps 16 bits.
                    buffer[bufferPos++] = (short)
                        (byteBuffer[i] << 8 | (byteBuffer[i+1] & 0x0ff));
                }
            }
            else
            {
                for (i=0; i < scanSize; i+=2)
                {
                    buffer[bufferPos++] = (short)
                        (byteBuffer[i+1] << 8 | (byteBuffer[i] & 0x0ff));
                }
            }

            // Move the unpaired byte to the front so it pairs with the first byte of the next
            // read.
            if (extraByte > 0)
                byteBuffer[0] = byteBuffer[scanSize];
        } //end of while
        return buffer;
    }

    public static short[] readData16BitSigned( final InputStream is,
                                               final int size,
                                               final ByteOrder byteOrder )
        throws IOException
    {
        short[] buffer = readData16Bit(is, size, byteOrder);
        // min starts at 0, so data with no negative samples is returned unchanged.
        short min = 0; //assumed unsigned

        //read the whole buffer to get the lowest value
        for (int i = 0; i < buffer.length; i++)
        {
            if (buffer[i] < min)
                min = buffer[i];
        }

        if (min < 0)
        {
            for (int i = 0; i < buffer.length; i++)
            {
                // Shift so the lowest sample becomes 0. For example, samples -5 and 10 become 0
                // and 15.
                buffer[i] -= min;
            }
        }

        return buffer;
    }

    public static short[] readDataFloat( final InputStream is,
                                         final int size,
                                         final ByteOrder byteOrder,
                                         float glMin, float glMax )
          throws IOException
     {
         short[] buffer = new short[size];
         byte[] byteBuffer;

         int byteBufferSize = 4096; //try to read this much bytes at one time

         //don't use min if it's positive
         if (glMin > 0.0f) glMin = 0.0f;
         

         // The 3 spare bytes leave room for up to 3 carried bytes plus a full read.
         byteBuffer = new byte[byteBufferSize+3]; // extra 3 bytes to handle

         // Four bytes per float sample.
         int leftOver = size*4; // how many bytes we still want to read
         int bufferPos = 0; //current position of the buffer we want to fill
         int readSize; //the amount of data we want to read
         int scanSize; //how much data do we want to scan
         int i;
         float f;
         int v;
         int extraByte = 0;
         boolean bigEndian = byteOrder.equals(ByteOrder.BIG_ENDIAN);

         // This maps glMin..glMax onto 0..65535. For example, glMin 0 and glMax 255 give a scale
         // of 257, so 255.0 becomes 65535. A non-positive glMax leaves values unscaled.
         float scale = (glMax <= 0.0f) ? 1.0f : 65535.0f / (glMax - glMin);

         System.out.println("float max = "+ glMax+ ", scale = "+scale);

         while (leftOver > 0)
         {
             // read data
             readSize = is.read(byteBuffer, extraByte,
                                Math.min(byteBufferSize, leftOver-extraByte));
             // check if we have reach leftOver (if readSize == -1)
             if (leftOver > 0 && readSize == -1)
                 throw new IOException("Unable to read all the the image data");
             // calculate how much data we can scan
             scanSize = (readSize+extraByte) & 0xfffc;
             //how many extra bytes exists? Note extra byte in previous read
             extraByte = (readSize+extraByte) & 3;
            //fix the number of leftOver bytes
             leftOver -= scanSize;

             if (bigEndian)
             {
                 for (int j = 0; j < scanSize; j+=4)
                 {
                     // The top byte needs no mask because shifting by 24 discards its sign
                     // extension.
                     v = (byteBuffer[j] << 24 |
                             (byteBuffer[j+1] & 0x0ff) << 16 |
                             (byteBuffer[j+2] & 0x0ff) << 8 |
                             byteBuffer[j+3] & 0x0ff);

                     // Offset by glMin so the lowest expected value maps to 0.
                     f = Float.intBitsToFloat(v) - glMin;

                     if(f<=0) //we won't handle negative value
                         buffer[bufferPos++] = 0;
                     else
                         buffer[bufferPos++] = (short)(f * scale);

                 }
             }
             else
             {
                 for (i = 0; i < scanSize; i+=4)
                 {
                     v = (byteBuffer[i+3] << 24 |
                          (byteBuffer[i+2] & 0x0ff) << 16 |
                          (byteBuffer[i+1] & 0x0ff) << 8 |
                          byteBuffer[i] & 0x0ff);

                     f = Float.intBitsToFloat(v) - glMin;

                     if(f<=0) //we won't handle negative value
                         buffer[bufferPos++] = 0;
                     else
                         buffer[bufferPos++] = (short)(f * scale);

                 }
             }

             // Carry the 1 to 3 bytes of an incomplete float to the front for the next read.
             for (i = 0; i < extraByte;i++)
                 byteBuffer[i] = byteBuffer[scanSize+i];
         } //end of while
         return buffer;
     }

    public static int[] readData24Bit( final InputStream is,
                                       final int size )
        throws IOException
    {
        int[] buffer = new int[size];
        byte[] byteBuffer;

        int byteBufferSize = 4096; //try to read this much bytes at one time

        // The 2 spare bytes leave room for up to 2 carried bytes of a partial pixel.
        byteBuffer = new byte[byteBufferSize+2]; // extra 2 bytes to handle

        // Three bytes per pixel.
        int leftOver = size*3; // how many bytes we still want to read
        int bufferPos = 0; //current position of the buffer we want to fill
        int readSize; //the amount of data we want to read
        int scanSize; //how much data do we want to scan
        int i;
        int extraByte = 0;

        while (leftOver > 0)
        {
            // read data
            readSize = is.read(byteBuffer, extraByte,
                               Math.min(byteBufferSize, leftOver-extraByte));
            // check if we have reach leftOver (if readSize == -1)
            if (leftOver > 0 && readSize == -1)
                throw new IOException("Unable to read all the the image data");
            // calculate how much data we can scan
            scanSize = ((readSize+extraByte) / 3) * 3;
            //how many extra bytes exists? Note extra byte in previous read
            extraByte = (readSize+extraByte) % 3;
            //fix the number of leftOver bytes
            leftOver -= scanSize;

            // Each byte triple is packed as opaque ARGB. For example, 0x12 0x34 0x56 becomes
            // 0xff123456. Each byte is masked to drop sign extension.
            for (i = 0; i < scanSize; i+=3)
            {
                //add alpha
                buffer[bufferPos++] = 0xff000000 |
                                      ((byteBuffer[i] << 16) & 0xff0000) |
                                      ((byteBuffer[i+1] << 8) & 0xff00) |
                                      byteBuffer[i+2] & 0xff;
            }

            // Keep the trailing 1 or 2 bytes of a partial pixel for the next read.
            if (extraByte > 0)
            {
                for (i = 0; i < extraByte; i++)
                {
                    byteBuffer[i] = byteBuffer[scanSize+i];
                }
            }
        } //end of while
        return buffer;        
    }

}
