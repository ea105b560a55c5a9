package utilities;

import cern.colt.Arrays;
import cern.jet.random.engine.DRand;

import java.util.Date;

/** Not suitable for millions or billions selected out of trillions. */
public class SampleWithoutReplacement
{
	public static void main(String[] args) {
		DRand rand = new DRand(new Date());
		int[] _small = new int[5];
		for (int i=0; i<_small.length; i++)
			_small[i] = i;

		for (int k=0; k<10; k++) {
			int[] vari = getVariation(_small, rand);
			System.out.println(Arrays.toString(vari));
		}	
	}

	/**
	 * Returns a random permutation of _small; the input is left as is, since the draws work on the
	 * copy sm.
	 */
	public static int[] getVariation(int[] _small, DRand rand) {
		int[] sm = new int[_small.length];
		int[] variation = new int[_small.length];
		System.arraycopy(_small, 0, sm, 0, _small.length);

		int howMany = _small.length;
		for (int i=0; i<_small.length; i++) {
			// Picks one of the howMany values in sm that have not been drawn yet.
			int drawIndex = (int)Math.floor(rand.nextFloat() * howMany);
			variation[i] = sm[drawIndex];

			// Closing the gap keeps the undrawn values packed at the front of sm for the next
			// draw.
			compactArray(sm, drawIndex, howMany);
			howMany--;
		}	
		return variation;
	}

	/** Remove the entry at index by shifting the entries
	 * index+1 .. howMany-1 one place down.
	 * If howMany > toCompact.length, it is clamped to the length.
	 */
	public static void compactArray(int[] toCompact, int index, int howMany) {
		if (howMany > toCompact.length)
			howMany = toCompact.length;
		for (int k=index+1; k<howMany; k++) {
			toCompact[k-1] = toCompact[k];
		}
	}

}
