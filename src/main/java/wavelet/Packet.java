package wavelet;

import dataStructures.BinaryTreeNode;
import dataStructures.Hedge;

import javax.sound.sampled.AudioInputStream;

import utilities.WavRoutines;

public class Packet {

	double[] data;
	double[] out;
	WaveletFilter wf;

	public Packet(WaveletFilter wf) {
		this.wf = wf;
	}

	/**
	 * Starting index of block i at the given level of the array-based tree.
	 */
	public static int abtblock(int length, int level, int i) {
		// Each level is one row of length entries, and level d holds 2^d blocks of length >> d.
		// Example: length 8, level 2, block 1 starts at 16 + 1 * 2 = 18.
		return level * length + i * (length >> level);
	}

	public static int abtblength(int length, int level) {
		return length >> level;
	}

	/**
	 * dwp2abt0 -- discrete wavelet packet to array-based tree.
	 * @param length size of whole input array
	 * @param l depth of transform
	 */
	private void dwpap2abt0(int length, int l) {
		for (int d = 0; d < l; d++) { // each depth
			int bl = abtblength(length, d);
			for (int b = 0; b < (1 << d); b++) { // each block at current depth
				int bs0 = abtblock(length, d, b);
				int bs1 = abtblock(length, d + 1, 2 * b);
				// The bl coefficients written from bs1 span both child blocks 2b and 2b+1 of the
				// next row. Depth d is finished before depth d+1 reads those rows.
				Wavelet.fa1d(data, bs0, bl, true, wf, data, bs1);
			}
		}

	}

	/**
	 * Translates a discrete wavelet packet representation of an interleaved block into an
	 * array-based tree. All this does is reproduce the interleaved block and pack it into
	 * an array of dimension (l + 1) * length
	 * @param InterleavedBlock  data in array
	 * @param k offset
	 * @param length size of whole input array
	 * @param l number of levels in wavelet Packet transform
	 */
	public void dwpap2abt(double [] InterleavedBlock, int k, int length, int l) {
		// Length must be a multiple of 2^l so the deepest blocks have whole lengths. Otherwise
		// this only prints a message and carries on.
		if ( (((length) >> l) << l) != length) {
			System.out.println("dwpap2abt: Somethings wrong!");
		}

		// Row 0 holds the input and rows 1..l hold the levels, so the tree needs (l + 1) * length
		// entries.
		data = new double[length * (l + 1)];
		System.out.println("Length of original array " + length);
		System.out.println("maxlevel " + l);

		for (int i = 0; i < length; i++) {
			// Reads InterleavedBlock[k .. k + length - 1], so the caller's array must reach that
			// far.
			data[i] = InterleavedBlock[i + k];
		}

		dwpap2abt0(length, l);
	}

	/**  abt2dwpsp -- array-based tree to discrete wavelet packet synthesis.
	 * The 2 arguments are the length of the array and the number of levels
	 * of the transform.
	 * Assume that data[shift] could be a 1x2 matrix: [shift+0] then, [shift+1]
	 (Assume L a power of 2) */
	public void abt2dwpsp(int length, int l) {
		System.out.println("Abt2dwpsp");
		System.out.println("Inverse Wavelet Packet Transform ");
			
		int d = l;
		while (d>0) { /* each depth */
			// bl is the parent block length. It uses d - 1 before the decrement, which equals
			// length >> d afterwards.
			int bl = abtblength(length, d-1);
			d--;
			// The deepest rows are combined first, so each parent row is rebuilt from child rows
			// that were already synthesized.
			for (int b = 0; b < (1<<d); b++) { /* each block at current depth */
				int bs0 = abtblock(length, d, b);
				int bs1 = abtblock(length, d+1, 2*b);
				System.out.println("2 Convolving " + bs1 +
						" to " + (bs1+bl) + 
						" and putting it at " + bs0);
				Wavelet.fa1d(data, bs1, bl, false, wf, data, bs0);
			}
		}
	}

	/**  hedge2dwpspr -- hedge to discrete wavelet packet synthesis.
	// ALSO inverse (recursive) transform
	// this isn't incredibly efficient, since we make a zillion shallow subcalls
	Calling Direction. Suppose we start out with X={0,1,2,3
	if we split it, we get
	e[0]: left =0, right = 2
                 0           1               2           3
	left: 0 && right: 1   nothing       left: 3 && right: 4  nothing
                                                 --> new 0 1 2 3
	if we split it now, we get
	e[1]: left = 1, right = 2
	left: 1                  right: 2
	so X2={1,2}, and we perform the transformation on that //
  **/
	int hedge2dwpspr(Hedge h, int e, int blocklength, int level) {
		int r, l;

		if (level < h.levels[e]) { // only do the transform if we are deeper in the tree than the hedge, otherwise, do nothing
			l = h.contents[e];
			System.out.println("left[" + e + "]: " + l);
			// Each recursive call returns the hedge index just past the subtree it consumed, so
			// the right half starts where the left half stopped.
			r = hedge2dwpspr(h, e, blocklength / 2, level + 1);
			int rightStart = h.contents[r];
			System.out.println("right[" + r +"]: "+ l);
			e = hedge2dwpspr(h, r, blocklength / 2, level + 1);

			System.out.println("transforming " + l + " to " + (l + blocklength));
			// The block is inverted in place only after both halves below it have been processed.
			Wavelet.fa1d(data, l, blocklength, false, wf, data, l);
		}
		else
			// in this case we've already hit the maximum decomposition depth and can just return the node number one
			//past the input (because we are assuming that there is only ONE child, no parent
			e++;
		// A leaf consumes exactly one hedge entry. Callers continue from the returned index.
		return e;
	}

	/**
	 * Builds the array-based wavelet packet tree, computes its costs and
	 * returns the best basis as a hedge.
	 */
	public Hedge getBestBasis(double[] Data, int k, int length, int l) {
		dwpap2abt(Data, k, length, l);
		// Costs are taken over the whole tree built above, then reduced to a best-basis hedge
		// starting from node 0.
		BinaryTreeNode D = BestBasis.abt2costs(data, 0, length, l);
		Hedge h = new Hedge(1 << l);
		BestBasis.costs2bbasis(h, D, 0);
		return h;
	}

	public static void main(String[] args) {
		// get correct usage
		if (args.length != 2) {
			System.out.println("Packet: usage:");
			System.out.println("\tjava Packet <soundfile> <wavletFilter #>");
			System.exit(1);
		}

		// reads soundfile
		AudioInputStream in = WavRoutines.getAudioInputStream(args[0]);
		// chooses filter for use in transform
		WaveletFilter wf = Wavelet.chooseFilter(new Integer(args[1]));
		double[] doub = WavRoutines.getPowerOfTwoDoubleData(in, in.getFormat());
		Packet p = new Packet(wf);
		// Depth is log2 of the sample count. For example, 1024 samples give l = 10, so the deepest
		// blocks have length 1.
		int l = (int) (Math.log(doub.length) / Math.log(2));
		Hedge h = p.getBestBasis(doub, 0, doub.length, l);
		h.printHedge();
	}



}
