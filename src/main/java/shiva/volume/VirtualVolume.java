/*
 * Serves volume slices that come from a SliceDownloader, and falls back to VolumeBuffer rendering
 * when no ready image exists. getSlice first asks the downloader for an immediate image. If the
 * downloader instead reports STATUS_NEED_DOWNLOAD, an ImageTask runs getImageData on its own
 * thread. When that returns non-null, the task fires a data-changed event so that views call
 * getSlice again and can get the new image.
 */
package shiva.volume;

import java.awt.Image;
import java.awt.image.DataBuffer;
import java.util.Map;

import shiva.sliceview.colormaps.ColorMap;

/**
 * Volume whose slices are obtained through a <code>SliceDownloader</code>.
 *
 */
public class VirtualVolume extends VolumeBuffer
{
	/** Maximum frames that could be cached. */
	public static int MAX_CACHE_FRAME = 30;
	/** If true, cache low resolution images. */
	public static boolean DO_CACHE_LOW_RESOLUTION = false;
	
	
	private final SliceDownloader m_downloader;
	
	public VirtualVolume(DataBuffer buffer, VolumeInfo volumeInfo, Map properties, SliceDownloader downloader)
	{
		super(buffer, volumeInfo, properties);
		m_downloader = downloader;
		
		setName(downloader.getName());
		setDescription(downloader.getDescription());
	}
	
	private class ImageTask implements Runnable 
	{
		public final double[] topleft;
		public final double[] bottomright;
		public final int dim1, dim2;
		public final int width, height;
		
		public ImageTask(double[] topleft, double[] bottomright, int dim1, int dim2, 
				int screenWidth, int screenHeight)
		{
			// Copies the first four coordinates so that later changes to the caller's arrays
			// cannot alter the request while the thread runs.
			double[] tmp = new double[4];
	        for(int i = 0; i< 4; i++)
	            tmp[i] = topleft[i];
	        this.topleft = tmp;
			
	        tmp = new double[4];
	        for(int i = 0; i< 4; i++)
	            tmp[i] = bottomright[i];
	        this.bottomright = tmp;
	        
			this.dim1 = dim1;
			this.dim2 = dim2;
			this.width = screenWidth;
			this.height = screenHeight;
		}
		
		public void run()
		{
			try
			{
				Object returnVal = m_downloader.getImageData(VirtualVolume.this, topleft, bottomright, dim1, dim2, width, height);
				
				if(returnVal != null)
				    fireDataChanged(); // the view shall refresh.
				
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}	
		}
	}
	
	private void addImageQueue(double[] topleft, double[] bottomright, int dim1, int dim2, 
			int screenWidth, int screenHeight)
	{
	    ImageTask task = new ImageTask(topleft, bottomright, dim1, dim2, screenWidth, screenHeight);
	    // Each call starts a separate thread, including repeated requests for the same region.
	    new Thread(task).start();
	}

	
	public int[] getDimSize()
	{
		// Null tells callers that the extent is not fixed yet, while the downloader reports a
		// dynamic size.
		if(m_downloader.isDynamicSize())
			return null; // this may be still under loading state.
		else
			return super.getDimSize();
	}
	
	public Image getSlice(ColorMap colorMap, double[] topleft, double[] bottomright, int dim1, int dim2, 
			int screenWidth, int screenHeight, Object observer)
	{
	    Object returnVal = m_downloader.getImmediateImage(colorMap, topleft, bottomright, dim1, dim2, screenWidth, screenHeight);
	    Image cacheImage = returnVal instanceof Image?(Image)returnVal:null;
			
		if(cacheImage != null)
		    return cacheImage;
		
		System.out.println("No cached image.");
		// Only this status starts a background fetch; other non-image results go straight to local
		// rendering.
		if(returnVal == DownloadStatus.STATUS_NEED_DOWNLOAD)
		{
			addImageQueue(topleft, bottomright, dim1, dim2, screenWidth, screenHeight);
		}
		
		
		
		// super.getDimSize bypasses the override above, which may return null; an empty slice axis
		// gives EMPTY_IMAGE.
		int[] dimSize = super.getDimSize();
		if(dimSize == null || dimSize[dim1] <= 0 || dimSize[dim2] <= 0)
			return EMPTY_IMAGE;
		else
			return super.getSlice(colorMap, topleft, bottomright, dim1, dim2, 
				screenWidth, screenHeight, observer);
	}
	
}
