package wavelet;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JProgressBar;

import sound.AudioSample;
import utilities.InfoCost;
import utilities.WavRoutines;

/**
 * Cuts a sample into segments. Each window of 1024 samples gets the energies of its ten wavelet
 * subbands; the sample is cut where consecutive windows differ least, so grains splice smoothly.
 */
public class WindowedSegmentation {

	public static final int WINDOW = 1024;
	static final int SUBBANDS = 10;

	public AudioSample audioSample;
	public Transitions transitions;
	/** Integer window indices of the segment boundaries: first 0, last the number of windows */
	public List segments = new Vector();
	public int thresholdPercent;
	public boolean occupied = false;
	int winIncrement;

	/**
	 * @param overlap the overlap of consecutive windows in quarters of a window: 1 gives an
	 * increment of 768 samples
	 */
	public WindowedSegmentation(int overlap) {
		winIncrement = WINDOW - overlap * WINDOW / 4;
	}

	public void initialize(AudioSample a) {
		audioSample = a;
		a.setWindowSize(WINDOW);
		a.setWindowIncrement(winIncrement);
		a.getDisplayFormat(); // reads the samples
	}

	/** The samples of window w as doubles, zero-padded past the end of the sample. */
	void windowData(int w, double[] data) {
		byte[] bytes = audioSample.getAudioBytes();
		int bps = audioSample.getSizeInBytes();
		int start = w * winIncrement * bps;
		int end = Math.min(start + WINDOW * bps, bytes.length);
		java.util.Arrays.fill(data, 0.0);
		WavRoutines.getDoubleData(bytes, start, end, data, audioSample.format);
	}

	public void separate(int filter, DefaultBoundedRangeModel model, JProgressBar bar) {
		int windows = audioSample.getSignalSizeInSamples() / winIncrement;
		WaveletFilter wf = Wavelet.chooseFilter(filter);
		Transitions t = new Transitions(windows, SUBBANDS);
		model.setRangeProperties(0, 0, 0, windows, false);
		double[] data = new double[WINDOW];
		double[] coefs = new double[WINDOW];
		for (int w = 0; w < windows; w++) {
			windowData(w, data);
			Wavelet.fa1d(data, 0, WINDOW, true, wf, coefs, 0);
			double sum = 0;
			// Mallat order: detail level l fills WINDOW>>l .. (WINDOW>>(l-1))-1
			for (int l = 1; l <= SUBBANDS; l++) {
				t.energies[w][l - 1] = InfoCost.lpnormp(coefs, WINDOW >> l, (WINDOW >> (l - 1)) - 1, 2);
				sum += t.energies[w][l - 1];
			}
			t.avgEnergies[w] = sum / SUBBANDS;
			model.setValue(w + 1);
			bar.setString((int) (bar.getPercentComplete() * 100.0) + "%");
		}
		for (int k = 0; k < t.trans.length; k++) {
			t.trans[k] = distance(t, k, k + 1);
			t.min = Math.min(t.min, t.trans[k]);
			t.max = Math.max(t.max, t.trans[k]);
		}
		transitions = t;
		analyzeTransitions();
		occupied = true;
	}

	public void separateWithTransitions(int filter, Transitions trans) {
		transitions = trans;
		analyzeTransitions();
		occupied = true;
	}

	/**
	 * A boundary at window k+1 wherever trans[k] is a local minimum no larger than
	 * min + thresholdPercent% of (max - min). A minimum needs both neighbours and must lie below
	 * the one before it, so every segment holds at least two windows.
	 */
	public void analyzeTransitions() {
		if (transitions == null)
			return;
		double[] t = transitions.trans;
		double limit = transitions.min + thresholdPercent / 100.0 * (transitions.max - transitions.min);
		Vector s = new Vector();
		s.add(new Integer(0));
		for (int k = 1; k < t.length - 1; k++) {
			if (t[k] < t[k - 1] && t[k] <= t[k + 1] && t[k] <= limit)
				s.add(new Integer(k + 1));
		}
		s.add(new Integer(t.length + 1));
		segments = s;
	}

	public void blank() {
		segments = new Vector();
		occupied = false;
	}

	/** One row per segment: {start byte, length in bytes} within audioSample.getAudioBytes() */
	public int[][] createTransList() {
		int bytesPerWin = winIncrement * audioSample.getSizeInBytes();
		int[][] list = new int[Math.max(segments.size() - 1, 0)][2];
		for (int i = 0; i < list.length; i++) {
			list[i][0] = first(i) * bytesPerWin;
			list[i][1] = (first(i + 1) - first(i)) * bytesPerWin;
		}
		return list;
	}

	public void calcAmplitudes() {
		double[] data = new double[WINDOW];
		for (int w = 0; w < transitions.avgAmp.length; w++) {
			windowData(w, data);
			transitions.avgAmp[w] = InfoCost.l1norm(data, 0, WINDOW - 1) / WINDOW;
		}
	}

	int first(int i) {
		return ((Integer) segments.get(i)).intValue();
	}

	int last(int i) {
		return first(i + 1) - 1;
	}

	/** Euclidean distance between the subband energies of windows a and b */
	static double distance(Transitions t, int a, int b) {
		double sum = 0;
		for (int l = 0; l < t.energies[a].length; l++)
			sum += (t.energies[a][l] - t.energies[b][l]) * (t.energies[a][l] - t.energies[b][l]);
		return Math.sqrt(sum);
	}

	/** How well each segment j fits where segment i starts. */
	public double[] doCompatAtStart(int i) {
		int before = Math.max(first(i) - 1, 0);
		double[] d = new double[segments.size() - 1];
		for (int j = 0; j < d.length; j++)
			d[j] = distance(transitions, before, first(j));
		return d;
	}

	public double[] doCompatAtMiddle(int i) {
		double[] d = new double[segments.size() - 1];
		for (int j = 0; j < d.length; j++)
			d[j] = distance(transitions, (first(i) + last(i)) / 2, (first(j) + last(j)) / 2);
		return d;
	}

	/** How well each segment j fits where segment i ends. */
	public double[] doCompatAtEnd(int i) {
		int after = Math.min(first(i + 1), transitions.length());
		double[] d = new double[segments.size() - 1];
		for (int j = 0; j < d.length; j++)
			d[j] = distance(transitions, last(j), after);
		return d;
	}

	/** How well each segment j follows segment i. */
	public double[] doCompatAtJoints(int i) {
		double[] d = new double[segments.size() - 1];
		for (int j = 0; j < d.length; j++)
			d[j] = distance(transitions, last(i), first(j));
		return d;
	}
}
