package shiva.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class reads and returns as much data as is available from the
 * specified process InputStream. If no data is available it blocks until
 * at least one byte can be read.
 */

public class ProcInputStreamReader
{
    public static String read(InputStream is) throws IOException
    {
        return read(is, new byte[4096]);
    }

    public static String read(InputStream is, byte[] buffer) throws IOException
    {
        // If data is already buffered, read up to the buffer size without blocking.
        int num = is.available();
        if (num > 0)
        {
            num = num < buffer.length ? num : buffer.length;

            int returnVal = is.read(buffer, 0, num);
            if (returnVal < 0)
                return null;
            return new String(buffer, 0, returnVal);
        }

        // With nothing available, block for one byte, then add whatever has arrived since into the
        // rest of the buffer.
        num = is.read(buffer, 0, 1);
        if (num < 0)
            return null;
        if (num == 0)
            return "";

        num = is.available();
        num = num < buffer.length - 1 ? num : buffer.length - 1;
        int returnVal = is.read(buffer, 1, num);
        if (returnVal < 0)
            return null;
        // The +1 counts the first byte. Bytes are decoded with the platform default charset, and
        // null means end of stream.
        return new String(buffer, 0, returnVal + 1);
    }
}
