package shiva.util;

/**
 * Runs construct() on a thread of its own, so long work keeps off the event thread.
 */
public abstract class SwingWorker
{
	/**
	 * The work; its result is not used here.
	 */
	public abstract Object construct();

	public void start()
	{
		new Thread() {
			public void run() {
				construct();
			}
		}.start();
	}
}
