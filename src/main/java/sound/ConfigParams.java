/*
 * Holds one set of sound settings: gain and pan each at a start, middle and end point, a sound
 * file name, a segmented flag, three integer settings, trigger and duration values each with a
 * variation, and a random walk flag. A new set starts either from explicit values or from built-in
 * defaults. Either setParams overload can overwrite it later. printParams writes the values out
 * one per line.
 */
package sound;

import java.io.PrintWriter;
import java.net.URL;

/* The class which saves a set of configuration parameters.
 * 
 */
public class ConfigParams {
	/**
	 * Gain and pan each take three values, in start, middle and end order.
	 */
	float gainStart, gainMid, gainEnd, panStart, panMid, panEnd;
	String soundFileName;
	URL soundURL;
	int threshSlider, noiseSlider, wavFilter;
	float duration, durVar, trigger, trigVar;
	boolean segmented, randWalk;

	public ConfigParams(float gainStart, float gainMid, float gainEnd, float panStart, float panMid, float panEnd,
			String soundFileName, boolean segmented, int threshSlider, int noiseSlider, int wavFilter, float trigger,
			float trigVar, float duration, float durVar, boolean randWalk) {
		// The full constructor assigns through setParams, so the full constructor and the full
		// overload share one path.
		this.setParams(gainStart, gainMid, gainEnd, panStart, panMid, panEnd, soundFileName, segmented, threshSlider,
				noiseSlider, wavFilter, trigger, trigVar, duration, durVar, randWalk);
	}

	/**
	 * The defaults keep all three pan points at 0.5 and dip the gain from 0.75 to 0.5 in the
	 * middle and back to 0.75. No sound file is chosen, so soundFileName starts null.
	 */
	public ConfigParams() {
		// sensible defaults.
		this.panStart = 0.5f;
		this.panMid = 0.5f;
		this.panEnd = 0.5f;
		this.gainStart = .75f;
		this.gainMid = .5f;
		this.gainEnd = .75f;
		this.soundFileName = null;
		this.segmented = false;
		this.threshSlider = 25;
		this.noiseSlider = 2;
		this.wavFilter = 10;
		this.duration = 10;
		this.durVar = 0;
		this.trigger = 10;
		this.trigVar = 0;
		this.randWalk = false;
	}

	public void setParams(float gainStart, float gainMid, float gainEnd, float panStart, float panMid, float panEnd,
			String soundFileName, boolean segmented, int threshSlider, int noiseSlider, int wavFilter, float trigger,
			float trigVar, float duration, float durVar, boolean randWalk) {
		this.gainStart = gainStart;
		this.gainMid = gainMid;
		this.gainEnd = gainEnd;
		this.panStart = panStart;
		this.panMid = panMid;
		this.panEnd = panEnd;
		this.soundFileName = soundFileName;
		this.segmented = segmented;
		this.threshSlider = threshSlider;
		this.noiseSlider = noiseSlider;
		this.wavFilter = wavFilter;
		this.trigger = trigger;
		this.trigVar = trigVar;
		this.duration = duration;
		this.durVar = durVar;
		this.randWalk = randWalk;
	}

	/**
	 * This shorter overload changes only the gain, pan, trigger and duration values. The file
	 * name, the segmented flag, threshSlider, noiseSlider, wavFilter and randWalk keep their
	 * current values.
	 */
	public void setParams(float gainStart, float gainMid, float gainEnd, float panStart, float panMid, float panEnd,
			float trigger, float trigVar, float duration, float durVar) {
		this.gainStart = gainStart;
		this.gainMid = gainMid;
		this.gainEnd = gainEnd;
		this.panStart = panStart;
		this.panMid = panMid;
		this.panEnd = panEnd;
		this.trigger = trigger;
		this.trigVar = trigVar;
		this.duration = duration;
		this.durVar = durVar;
	}

	/**
	 * Writes 16 values, one per line, in the same order as the arguments of the full setParams. A
	 * null file name prints as the text null.
	 */
	public void printParams(PrintWriter pw) {
		pw.println(this.gainStart);
		pw.println(this.gainMid);
		pw.println(this.gainEnd);
		pw.println(this.panStart);
		pw.println(this.panMid);
		pw.println(this.panEnd);
		pw.println(this.soundFileName);
		pw.println(this.segmented);
		pw.println(this.threshSlider);
		pw.println(this.noiseSlider);
		pw.println(this.wavFilter);
		pw.println(this.trigger);
		pw.println(this.trigVar);
		pw.println(this.duration);
		pw.println(this.durVar);
		pw.println(this.randWalk);
		// The empty line ends this set, so several sets can follow one another in one writer.
		pw.println("");
	}

}
