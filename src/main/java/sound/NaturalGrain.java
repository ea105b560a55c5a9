/*
 * init creates the CapturePlayback that stop later asks to stop.
 */
package sound;

public class NaturalGrain {
	CapturePlayback cp;

	public void init() {
		cp = new CapturePlayback();
	}

	public void start() {
	}

	public void stop() {
		cp.stopSound();
	}

	public void destroy() {
	}

}
