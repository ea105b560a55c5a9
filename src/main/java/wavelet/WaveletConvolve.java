package wavelet;

import utilities.Utils;

public class WaveletConvolve {
	/* This is the actual convolution matrix
	 *
	 * start < start of data
	 * v < start of output */

	/* Scratch buffer for the coefficients of the current step */
	private static double[] aTmp;

	public static void convolve(WaveletFilter wf, boolean forward,
			double[] inData, int start, int stride, int n,
			double[] outData, int v) {

		int m = n / 2;
		// Results go to a scratch buffer because callers pass outData equal to inData. Writing
		// directly would overwrite inputs still being read. The buffer is static, so concurrent
		// calls interfere with each other.
		aTmp = new double[n];

		int ntilH = wf.nHtilde;

		/* For up-transform */
		if (forward) {
			for (int k = 0; k < m; k++) { /* kth coefficient */
				/* Calculate a[k] */
				double a = 0.0; /* Use double for output */

				for (int i = 0; i < wf.nH; i++) {
					// Indices wrap modulo n, treating the block as periodic.
					int ii = Utils.wrapMod(2 * k + i - wf.offH, n);
					a += wf.cH[i] * inData[stride * ii + start];
				}
				aTmp[k] = a;
				/* Calculate w[k] */
				double d = 0;
				/* FLIP! */
				boolean sign = wf.imsG <= 0;
				for (int i = 0; i < ntilH; i++) {
					int ii = Utils.wrapMod(2 * k + i - wf.offG, n);
					if (sign) {
						d -= wf.cHtilde[ntilH - 1 - i] * inData[stride * ii + start];
					} else {
						d += wf.cHtilde[ntilH - 1 - i] * inData[stride * ii + start];
					}
					sign = !sign; /* Go from low to high frequencies */
				}

				// Low-pass outputs fill [0, m) and high-pass outputs fill [m, n).
				aTmp[m + k] = d;
			}
		}
		/* For down-transform */
		else {
			for (int i = 0; i < n; i++) {
				// Zeroed because the synthesis loops below accumulate with += and -=.
				aTmp[i] = 0.0;
			}
			 
			for (int k = 0; k < m; k++) { /* kth coefficient */
				double a = inData[stride * k + start]; /* Use double for output */
				for (int i = 0; i < wf.nHtilde; i++) { /* ii is a summation index */
					int ii = Utils.wrapMod(2 * k + i - wf.offHtilde, n);
					aTmp[ii] += wf.cHtilde[i] * a;
				}
				boolean sign = wf.imsGtilde <= 0;
				double d = inData[stride * (k + m) + start];
				for (int i = 0; i < wf.nH; i++) {
					int ii = Utils.wrapMod(2 * k + i - wf.offGtilde, n);
					if (sign) {
						aTmp[ii] -= wf.cH[wf.nH - 1 - i] * d;
					} else {
						aTmp[ii] += wf.cH[wf.nH - 1 - i] * d;
					}
					sign = !sign; /* Go from low to high frequencies */
				}
			}
		}

		for (int i = 0; i < n; i++) {
			outData[stride * i + v] = aTmp[i];
		}
	}


}
