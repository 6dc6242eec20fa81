package shiva.volume;

public interface DownloadStatus {
  /**
   * Statuses are compared by reference, so return these exact instances.
   */
  public static Integer STATUS_OK = new Integer(0), // All is Well...
                        STATUS_NEED_DOWNLOAD = new Integer(1), // Dispatch to download manager
                        STATUS_DOWNLOADING = new Integer(2), // In download progress...
                        STATUS_ERROR = new Integer(3); // Layer was intolerable
}
