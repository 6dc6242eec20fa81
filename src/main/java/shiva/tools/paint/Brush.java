package shiva.tools.paint;

public class Brush {
	public static final int MAXBRUSHSIZE = 33;
	
	// Circle brushes of the odd sizes up to MAXBRUSHSIZE, computed when the class loads
	private static int[][] m_brushMask = new int[MAXBRUSHSIZE+1][];
	static {
		for (int i=1; i<=MAXBRUSHSIZE; i+=2) {
			m_brushMask[i] = computeBrush(i);
		}
	}

	public final static int[] getBrush(final int brushSize) {
		// Sizes 0, even sizes and sizes above MAXBRUSHSIZE all return null, because the static
		// block fills only the odd slots.
		if (brushSize>=0 && brushSize<m_brushMask.length) return m_brushMask[brushSize];
		return null; // invalid brush size!
	}
	
	/**
	 * Returns one half-width per scan line, so row i spans 2*brush[i]+1 pixels. For example, size
	 * 3 gives {0,1,0}.
	 */
	public static final int[] computeBrush(int brushSize) {
		// Even sizes are rounded up to odd so there is a single center row and column.
		if ( (brushSize & 1) == 0 ) brushSize++;
		int[] brush = new int[brushSize];
		int radius = brushSize>>1;
		
		// Modified bresenham algorithm for scan-lines instead of points...
		int x = 0;
		int y = radius;
		int d = (3 - radius) << 1;
		while (x<=y) {
			// Four scan-line segments
			brush[radius - y] = x;
			brush[radius + y] = x;
			brush[radius - x] = y;
			brush[radius + x] = y;
			if (d < 0) {
				d += ((x << 2) + 6);
			} else {
				d += (((x - y) << 2) + 10);
				y--;
			}
			x++;
		}
		return brush;
	}
}
