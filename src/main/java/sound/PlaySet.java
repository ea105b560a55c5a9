/*
 * Runs a listening test over pairs of sound files, an original and a mixed version of each. The
 * constructor reads up to seven pairs of names, plus one extra pair for a trial run, and builds a
 * PlayTwo for each. It then plays the trial pair between two key presses. mixUp builds a shuffled
 * list in which each pair appears three times in each order. playSounds plays every entry and logs
 * the file index and result through the shared Archiver. finish closes everything and exits.
 */
package sound;

import cern.colt.Arrays;
import cern.jet.random.engine.DRand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;

import utilities.SampleWithoutReplacement;

/**
 * A set of sample pairs must be selected for which the user will judge
 * similarity.
 *  
 */

public class PlaySet {

	final static int files = 7;

	/**
	 * The test list therefore has files * reps * 2 entries, 7 * 3 * 2 = 42.
	 */
	final static int reps = 3;//each sample plays this many times

	String[] orig = new String[files];

	String[] mixed = new String[files];

	PlayTwo[] pt = new PlayTwo[files];

	String testFile, testFile_mixed;

	PlayTwo playTest;

	int[] tests;

	/**
	 * Counts the pairs actually read from the name file. finish closes only that many PlayTwo
	 * objects.
	 */
	int ct = 0;

	File sampleNames;

	String filePrefix = "/project/testuser/thesis/testing/samples/";

	Archiver ar;

	DRand drand = new DRand(new Date());

	public PlaySet(String logName, File sampleNames) {

		// set up logging
		ar = new Archiver(logName);
		this.sampleNames = sampleNames;
		for (int i = 0; i < files; i++) {
			orig[i] = new String();
			mixed[i] = new String();
		}
		// read in the sample names
		readTwoStringsPerLine(this.sampleNames);

		for (int i = 0; i < files; i++)
			pt[i] = new PlayTwo(ar, orig[i], mixed[i]);
		playTest = new PlayTwo(ar, testFile, testFile_mixed);

		ar.pauseUntilKeyPress();
		// play the test pair
		playTest.playABit(true);
		ar.pauseUntilKeyPress();
		ar.writeInto("\n");

	}

	public void playPracticePairs() {

	}

	public static void main(String[] args) {

		if (args.length < 1) {
			System.out.println("Usage: PlaySet <Subject name>");
			System.exit(0);
		}
		String logName = args[0] + ".log";
		System.out.println("saving to logname: " + logName);

		String s = "/grads1/testuser/thesis/testing/testfile";
		if (args.length > 1)
			s = args[1];
		File h = new File(s);
		PlaySet ps = new PlaySet(logName, h);
		// The calls must come in this order: mixUp fills tests, which playSounds then walks.
		ps.mixUp();
		System.out.println("order of tests: " + Arrays.toString(ps.tests));
		ps.playSounds();
		ps.finish();
	}

	/* 
	 * randomize the fileNumbers and the order
	 */
	public void mixUp() {
		int total = files * reps * 2;
		int[] test = new int[total];
		int ct = 0;

		for (int i = 0; i < files; i++) {
			for (int repi = 0; repi < reps; repi++) {
				// Each entry packs the file index in the tens and the play order in the units. For
				// example, file 4 with order 1 becomes 41.
				test[ct++] = 10 * i + 0;
				test[ct++] = 10 * i + 1;
			}
		}
		System.out.println("order before mixup: " + Arrays.toString(test));
		tests = SampleWithoutReplacement.getVariation(test, drand);
	}

	public void playSounds() {
		for (int i = 0; i < tests.length; i++) {
			System.out.println(i + " tests[i]/10: " + tests[i] + " "
					+ tests[i] / 10);
			// Decodes an entry: 41 gives file 4 and order 1.
			int file = (int) Math.floor(tests[i] / 10);
			int order = tests[i] % 10;
			System.out.println("Playing sample: " + file + " in order "
					+ order);
			ar.writeInto(file + " ");
			playPair(file, order);
		}
	}

	public void finish() {
		for (int i = 0; i < ct; i++)
			pt[i].finish();
		System.out.println("PlaySet.main(): before ar.finish");
		ar.finish();
		System.out.println("PlaySet.main(): before exit");

		System.exit(0);
	}

	public void playPair(int file, int order) {
		// Order 0 calls playABit(false), which plays the mixed file first. Order 1 plays the
		// original first.
		if (order == 0)
			pt[file].playABit(false);
		else 
			pt[file].playABit(true);
		ar.writeResult();
	}

	public void readTwoStringsPerLine(File fname) {
		BufferedReader br;
		try {
			FileReader fr = new FileReader(fname);
			br = new BufferedReader(fr);
			// Stops after the seventh pair or at the end of the file, whichever comes first.
			while (br != null && ct < files) {
				// goes to end
				String aLine = br.readLine();

				if (aLine == null)
					break;// end of the file
				StringReader str = new StringReader(aLine);
				// Each line holds two names split by one space. Each name gets filePrefix in
				// front.
				orig[ct] = (filePrefix + getUntilSpace(str));
				mixed[ct] = (filePrefix + getUntilSpace(str));
				ar.writeInto(ct + " " + orig[ct] + " " + mixed[ct] + "\n");
				ct++;
			}
			//do one last one for a test
			String aLine = br.readLine();
			if (aLine != null) {
				StringReader str = new StringReader(aLine);
				testFile = (filePrefix + getUntilSpace(str));
				testFile_mixed = (filePrefix + getUntilSpace(str));
			}
			br.close();

		} catch (IOException io) {
			System.out.println("1Error: file not readable");
			System.exit(1);
		}
	}

	public String getUntilSpace(StringReader str) {
		String ret = "";
		int c;
		try {
			// Reads up to the next space or the end of the line. Two spaces in a row give an empty
			// name. For example, "a.wav b.wav" yields "a.wav" and then "b.wav".
			while ((c = str.read()) != ' ' && c != -1)
				ret += (char) (c);
		} catch (IOException io) {
			System.out.println("2Error: file not readable");
			io.printStackTrace();
		}
		return ret;
	}

}
