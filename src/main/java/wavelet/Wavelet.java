package wavelet;

import cern.colt.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import utilities.InfoCost;
import utilities.WavRoutines;

/**
 * <p>This is a class of routines which operates on a wavetree.</p>
 * 
 */
public class Wavelet {

	static final int MIN_ORDER = 2;

	public double wavTree[][];

	private double inDataArray[];
	public int depthT;//depth of the tree
	public int inSignalCutoff;
	public AudioFormat audioFormat;

	/**
	 * Constructs Wavelet from the given data array.
	 * @param DataArray
	 */
	public Wavelet(double[] DataArray) {
		inDataArray = DataArray;
		initialize(inDataArray.length);
	}

	public Wavelet(double[] DataArray, int k) {
		inDataArray = DataArray;
		initialize(k);
	}

	/**
	 * Constructs Wavelet by setting inDataArray from a powerOfTwo doubleData
	 * 
	 * @param is
	 */
	public Wavelet(AudioInputStream is) {
		audioFormat = is.getFormat();
		inDataArray = getDoubleData(is);
		initialize(inDataArray.length);
	}

	public Wavelet(AudioInputStream is, int k) {
		audioFormat = is.getFormat();
		inDataArray = getDoubleData(is);
		// k fixes the transform length whatever the stream length is. A shorter stream is padded
		// with silence up to k samples.
		if (inDataArray.length < k)
			inDataArray = java.util.Arrays.copyOf(inDataArray, k);
		initialize(k);
	}

	/**
	 * Gets the double array of inData
	 */
	public double[] getDoubleData() {
		double[] ret = new double[inDataArray.length];
		System.arraycopy(inDataArray, 0, ret, 0, inDataArray.length);
		return ret;
	}

	/**
	 * Gets the double array of inData after a power of two data was made
	 */
	public double[] getDoubleData(AudioInputStream is) {
		double[] data = WavRoutines.getPowerOfTwoDoubleData(is, this.audioFormat);
		// The depthT set here is replaced by initialize, which the constructors call afterwards.
		depthT = (int) (Math.log(data.length) / Math.log(2));
		return data;
	}

	/**
	 * Get byte data from signedInt array.
	 * audioFormat needed because of bit size.
	 */
	public void getByteData(double[] sD, byte[] newData) {
		int sizeInBytes = audioFormat.getSampleSizeInBits() / 8;
		int length = sD.length * sizeInBytes;
		for (int twoT = 0; twoT < sD.length; twoT++) {
			// Writes sizeInBytes bytes per sample, low byte first: 8-bit samples unsigned with 128
			// as zero, wider ones with the 16-bit value in their top two bytes. newData must hold
			// sizeInBytes * sD.length bytes. 0.5 becomes 16384, and 1.0 is kept at 32767.
			short shorty = (short) Math.min(sD[twoT] * 32768.0, 32767.0);
			if (sizeInBytes == 1) {
				newData[twoT] = (byte) ((shorty >> 8) + 128);
				continue;
			}
			/* quick gamble on endianness */
			newData[twoT * sizeInBytes + sizeInBytes - 2] = (byte) (shorty & 0xFF);
			newData[twoT * sizeInBytes + sizeInBytes - 1] = (byte) ((shorty >> 8) & 0xFF);
		}

	}

	/**
	 * Get byte data from signedInt array.
	 * audioFormat needed because of bit size.
	 */
	public byte[] getByteData(double[] sD) {
		int sizeInBytes = audioFormat.getSampleSizeInBits() / 8;
		byte[] newData = new byte[sD.length * sizeInBytes];
		getByteData(sD, newData);
		return newData;
	}

	/**
	 * Makes the shape of the wavelet tree: the detail coefficients of
	 * every level, from the coarsest to the finest.
	 * @param wfltr
	 */
	public double[] mallatTree(WaveletFilter wfltr) {
		int TheLength = 0;
		for (int i = 1; i <= depthT; i++) {
			// The sum of 2^(depthT - i) is 2^depthT - 1. depthT 4 gives 8 + 4 + 2 + 1 = 15.
			TheLength += Math.pow(2, (depthT - i));
		}

		forwardTransform(depthT, 0, wfltr);
		double[] MallatTreeArray = new double[TheLength];
		int k = 1;
		int F = 0;
		// Walks from the coarsest row down, copying the detail half of each row: 1 entry from row
		// depthT - 1, then 2, then 4, up to half of row 0.
		for (int j = depthT - 1; j >= 0; j--) {
			int n = wavTree[j].length / 2;
			for (int l = n; l < n + k; l++) {
				MallatTreeArray[F] = wavTree[j][l];
				F++;
			}
			k = 2 * k;
		}
		return MallatTreeArray;
	}

	/**
	 * The inverse transform for mallat tree, used to invert mallatTree's array
	 * WaveletFilters may vary.
	 * @param wfltr
	 * @param MallatTreeArray 
	 * @return the reconstructed signal
	 */
	public double[] inverseMallatTree(WaveletFilter wfltr, double[] MallatTreeArray) {

		/*
		 * A = (1,1024) data in --> take* last one and first one
		 * B = (1,512) data in --> take next two
		 * C = (1,256) data in --> take next four
		 * D = (1,128) data in --> take next eight
		 */
		double[] signal = new double[inSignalCutoff];
		int arrLength = 1;
		int addLength = 1;
		// The coarsest approximation comes from this instance's wavTree, not from MallatTreeArray,
		// so mallatTree must have run on this object first.
		signal[0] = wavTree[depthT - 1][0];
		signal[1] = MallatTreeArray[0];

		for (int i = 1; i < depthT; i++) {
			arrLength = (int) Math.pow(2, i);

			// destination is treeArray in signaltree
			System.arraycopy(MallatTreeArray, addLength, signal,
					arrLength, arrLength);

			fa1d(signal, 0, arrLength, false, wfltr, signal, 0);
			// addLength is the read position in MallatTreeArray: 1, 3, 7, and so on.
			addLength = addLength + arrLength;
		}

		fa1d(signal, 0, signal.length, false, wfltr, signal,
				0);
		return signal;
	}

	/* Initializes what the cutoff is, and how many moves */
	private void initialize(int l) { /* The length of magic data array */
		// Only the largest power-of-two prefix is transformed. For example, l = 1000 gives depthT
		// 9 and inSignalCutoff 512.
		depthT = (int) Math.floor(Math.log(l) / Math.log(2));
		inSignalCutoff = (int) Math.pow(2, depthT);// 1 << deptH;
		// One row per level plus one. forwardTransform fills rows 0..d-1.
		wavTree = new double[depthT + 1][];
	}

	/* the great logic, loop through, do a layer at a time */
	public void forwardTransform(int d, int l, WaveletFilter wfltr) {
		// Row i holds inSignalCutoff >> i values, each transformed from the first half of the row
		// above. d must not exceed depthT.
		wavTree[0] = new double[inSignalCutoff];
		fa1d(inDataArray, l, inSignalCutoff, true, wfltr, wavTree[0], 0);
		for (int i = 1; i < d; i++) {
			wavTree[i] = new double[wavTree[i - 1].length / 2];
			fa1d(wavTree[i - 1], 0, wavTree[i].length, true, wfltr,
					wavTree[i], 0);
		}
	}

	/*returns a double array for 2 ( inverse/reconstruction/synthesis)*/
	private double[] inverseTransform(int d, WaveletFilter wf) {
		double[] data = new double[wavTree[d].length];
		fa1d(wavTree[d], 0, wavTree[d].length, false, wf, data, 0);
		return data;
	}

	/* Just prints it */
	public void printTree(int l) {
		System.out.println("Wavelet - printtree: " + l);
		for (int i = 0; i < wavTree[l].length; i++) {
			System.out.println(wavTree[l][i]);
		}
	}


	/* returns the approximation coefficients */
	public double[] smoothCoefs(int l) {
		// Rows keep the low-pass half first and the detail half second, as convolve writes them.
		double[] Approx = new double[wavTree[l].length / 2];
		System.arraycopy(wavTree[l], 0, Approx, 0, Approx.length);
		return Approx;
	}

	/* returns the detail coefficients */
	public double[] detCoefs(int l) {
		double[] Detail = new double[wavTree[l].length / 2];
		System.arraycopy(wavTree[l], Detail.length, Detail, 0, Detail.length);
		return Detail;
	}

	public double detCoefCost(int maxLevel) {
		int offset = wavTree[maxLevel].length / 2;
		return InfoCost.l1norm(wavTree[maxLevel], offset, offset);
	}

	public double smoothCoefCost(int level) {
		int offset = wavTree[level].length / 2;
		return InfoCost.l1norm(wavTree[level], 0, offset);
	}
	/** @return the average of the amplitude of the wavelet
	 */
	public double avgAmplitude(){
		double avg =0;
		for( int i =0; i< wavTree[0].length; i++)
			avg += Math.abs(wavTree[0][i]);
		// Requires forwardTransform to have filled row 0.
		return avg / wavTree[0].length;
	}


	// **************   
	// ond_varstep() -- apply a wavelet transform to a (sub)array of data
	//    which is known to be part of a larger array.  The step must be
	//    at least 1, but otherwise it is arbitrary.
	//
	//    Let F = the forward wavelet transform operator, f = how the data would
	//    have to be sampled in order to be passed to the 1D forward transform routine,
	//    S = step,  and LLB = low-low-band.
	//  
	//    Before this routine is called, f looks like:
	//        f = 
	//            [        LLB                   ]
	//            [                              ]
	//            [         0                    ]
	// 
	//    After this routine is called, f looks like:
	//        F(f) = 
	//            [         f'                   ]
	//            [                              ]
	//            [         0                    ]
	//   
	//    Where the elternating low pass and band pass contributions are located at:
	//              f' = [   f    ==  f'   ==    f   ==  f'   == ...========]
	//                    0   S     n'     S    2n'     S     3n'     S


	static void oneD_Varstep(double[] inData, int start,
			int stride, int len, boolean forward,
			WaveletFilter wf, double[] outData, int find) {

		// Shorter blocks leave outData untouched and only print a message.
		if (len < MIN_ORDER) {
			System.out.println("ERROR: Wavelet.java: na < MIN_ORDER");
			return;
		}

		if (forward) {
			WaveletConvolve.convolve(wf, forward, inData, start, stride, len,
					outData, find);

			int pl = len / 2;

			// Forward pyramid: len 8 transforms all 8, then the leading low-pass 4, then 2.
			while (pl >= 2) {
				WaveletConvolve.convolve(wf, forward, outData, find, stride, pl,
						outData, find);
				pl = pl / 2;
			}
		} /* end if forward */
		else {
			// Copies only when output and input differ. The synthesis steps below then work in
			// place on outData.
			if (outData != inData || start != find) {
				for (int i = 0; i < len; i++) {
					outData[i * stride + find] = inData[i * stride + start];
				}
			}

			// Synthesis runs from the smallest size up, so each step's low half is already
			// rebuilt. len must be a power of two for the last step to cover exactly len.
			for (int powerOfTwo = 2; powerOfTwo <= len; powerOfTwo *= 2) {
				WaveletConvolve.convolve(wf, forward, outData, find,
						stride, powerOfTwo, outData,
						find);
			}
		} /* end if inverse */
	}//end 1D_varStep

	/* (stride is a constant == 1)
	 * 
	 * inOffSet   -   Offset of whole row/col == start (if outData is the wholeTransform[level)].
	 * n - length of single row/col == len
	 * boolean direction (true is foward)
	 * WaveletFilter
	 * outData[]
	 * outOffSet
	 * 
	 * */
	/* Simply calls oned_varstep */
	public static void fa1d(double[] inData, int inOffSet, int n, boolean direction,
			WaveletFilter wf, double[] outData, int outOffSet) {
		oneD_Varstep(inData, inOffSet, 1, n, direction, wf, outData, outOffSet);
	}


	public double[] mix(Wavelet wavelet, WaveletFilter wfltr) {
		//do wavelet transform on the original file
		double[] tree0 = mallatTree(wfltr);
		double[] tree1 = wavelet.mallatTree(wfltr);
		//mix the values of the wavelet w with the wavelet mallat tree
		mixDoub(tree0, tree1, tree0);
		//make the inverse tree
		System.out.println("do wavelet inverse transform");
		tree1 = inverseMallatTree(wfltr, tree0);
		return tree1;
	}
	public void mixDoub(
		    double[] inD0,
		    double[] inD1,
		    double[] outD)
		{
		    // Linear crossfade: the weight of inD1 rises from 0 to (n - 1) / n, so n = 4 gives 0,
		    // 0.25, 0.5, 0.75. outD may be inD0, because each index is read before it is written.
		    double alpha = 1.0 / outD.length,
		           invAlpha = 0.0;
		  for (int i = 0 ; i < outD.length; i++)
		  {
		    outD[i] = (1.0 - invAlpha) * inD0[i] + invAlpha * inD1[i];
		    invAlpha += alpha;
		  }
		}
	public static WaveletFilter chooseFilter(int filter){
		// Any number outside 0..18 selects wfltrSpline_3_7.
		if( filter == 0)
			return WaveletFilter.wfltrAdelsonSimoncelliHingorani;
		if( filter == 1)
			return WaveletFilter.wfltrAntoniniBarlaudMatheiuDaubechies_4_4;
		if( filter == 2)
			return WaveletFilter.wfltrBattleLemarie;
		if( filter == 3)
			return WaveletFilter.wfltrBurtAdelson;
		if( filter == 4)
			return WaveletFilter.wfltrCoiflet_2;

		if( filter == 5)
			return WaveletFilter.wfltrCoiflet_4;
		if( filter == 6)
			return WaveletFilter.wfltrCoiflet_6;
		if( filter == 7)
			return WaveletFilter.wfltrDaubechies_4;
		if( filter == 8)
			return WaveletFilter.wfltrDaubechies_6;
		if( filter == 9)
			return WaveletFilter.wfltrDaubechies_8;

		if( filter == 10)
			return WaveletFilter.wfltrDaubechies_10;
		if( filter == 11)
			return WaveletFilter.wfltrDaubechies_12;
		if( filter == 12)
			return WaveletFilter.wfltrDaubechies_20;
		if( filter == 13)
			return WaveletFilter.wfltrHaar;
		if( filter == 14)
			return WaveletFilter.wfltrPseudocoiflet_4_4;

		if( filter == 15)
			return WaveletFilter.wfltrSpline_2_2;
		if( filter == 16)
			return WaveletFilter.wfltrSpline_2_4;
		if( filter == 17)
			return WaveletFilter.wfltrSpline_3_3;
		if( filter == 18)
			return WaveletFilter.wfltrSpline_3_5;
		return WaveletFilter.wfltrSpline_3_7;
		
			
	}
	/* Test entry point on small generated arrays */
		public static void Othermain(String[] args) {
		double[] s = new double[16];
		for (int i = 0; i < 16; i++) {
			s[i] = i;
		}
		double[] arrs2 = new double[16];
		for (int i = 0; i < 16; i++) {
			arrs2[16 - 1 - i] = i;
		}
		System.out.println("arrs1: " + Arrays.toString(s));
		System.out.println("arrs2: " + Arrays.toString(arrs2));
		Wavelet wavTree = new Wavelet( s );
		Wavelet newTree1 = new Wavelet( arrs2);
		WaveletFilter wfltr = chooseFilter(new Integer(args[0]));
		
		//forward transform
		System.out.println("do wavelet transform");
		wavTree.forwardTransform(wavTree.depthT, 0, wfltr);
		newTree1.forwardTransform(newTree1.depthT, 0,  wfltr);
		double[] theTree = wavTree.mallatTree(wfltr);

		double[] Other = wavTree.inverseMallatTree(wfltr, theTree);

		System.out.println("arrsIni: " + Arrays.toString(Other)); 
		double[] theTree1 = wavTree.mix(newTree1, wfltr);
		System.out.println("arrsMix: " + Arrays.toString(theTree1)); 
	}


	/* Mixes two sound files in the wavelet domain and files the result */
	public static void main(String[] args) {
		
		WaveletFilter wfltr;
		Wavelet wavTree;
		Wavelet newTree;
		// get correct usage
		if (args.length < 3) {
			System.out.println("Wavelet: usage:");
			System.out.println("\tjava Wavelet <soundfile1> <soundfile2> <WaveletFilter");
			System.exit(1);
		}
		
		Integer filter = new Integer(args[2]);
		// reads soundfile
		AudioInputStream ais = WavRoutines.getAudioInputStream(args[0]);
		AudioInputStream ais1 = WavRoutines.getAudioInputStream(args[1]);

		wavTree = new Wavelet(ais);
		// The second file is cut or padded to the first file's transform length, so both Mallat
		// trees have the same size for mixDoub.
		newTree = new Wavelet(ais1, wavTree.inSignalCutoff);
	
		wfltr = chooseFilter(filter);
		
		//forward transform
		System.out.println("do wavelet transform");
		wavTree.forwardTransform(wavTree.depthT, 0, wfltr);
		newTree.forwardTransform(newTree.depthT, 0,  wfltr);

		double[] theTree1 = wavTree.mix(newTree, wfltr);
		WavRoutines.fileDoubles(theTree1, wavTree.audioFormat);
	}
}
