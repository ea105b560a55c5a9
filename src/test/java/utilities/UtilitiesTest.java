package utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import org.junit.Test;

import cern.jet.random.engine.DRand;

public class UtilitiesTest {

	/* main prints ten permutations of 0..4; getVariation leaves its input alone */
	@Test
	public void sampleWithoutReplacementPermutes() {
		String[] lines = TestSounds.capture(() -> SampleWithoutReplacement.main(new String[0])).trim().split("\n");
		assertEquals(10, lines.length);
		for (String l : lines) {
			int[] p = Arrays.stream(l.replaceAll("[\\[\\] ]", "").split(","))
					.mapToInt(Integer::parseInt).sorted().toArray();
			assertArrayEquals(l, new int[] { 0, 1, 2, 3, 4 }, p);
		}
		int[] in = { 5, 6, 7, 8 };
		SampleWithoutReplacement.getVariation(in, new DRand(3));
		assertArrayEquals(new int[] { 5, 6, 7, 8 }, in);
	}

	/* costs over x[l..h], both ends included */
	@Test
	public void infoCosts() {
		double[] x = { 9, 0.5, 0, -2, 9 };
		assertEquals(2, InfoCost.thresh(x, 1, 3, 0.4));
		assertEquals(1, InfoCost.thresh(x, 1, 3, 0.5)); // strictly above
		assertEquals(0, InfoCost.thresh(x, 1, 3, -1));
		assertEquals(2.5, InfoCost.l1norm(x, 1, 3), 1e-12);
		assertEquals(8.125, InfoCost.lpnormp(x, 1, 3, 3), 1e-12);
		// -(0.25 ln 0.25 + 4 ln 4), the zero skipped
		assertEquals(-7.5 * Math.log(2), InfoCost.ml2logl2(x, 1, 3), 1e-12);
		assertEquals(2, InfoCost.tdim(new double[] { 0.5, 0, 0.5 }, 0, 2), 1e-12);
		assertEquals(0, InfoCost.tdim(new double[] { 0, 0 }, 0, 1), 0);
	}

	/* on a cdf, the index of the first entry at or above the draw (Segment.getIndex) */
	@Test
	public void binarySearchOnCdf() {
		double[] cdf = { 0.2, 0.4, 0.6, 0.8, 1.0, 7 }; // only 5 entries searched
		assertEquals(1, Search.binarySearch(cdf, 5, 0.4));
		assertEquals(0, Search.binarySearch(cdf, 5, -0.1));
		assertEquals(4, Search.binarySearch(cdf, 5, 1.5));
		for (int i = 0; i < 5; i++)
			assertEquals("key " + (0.2 * i + 0.1), i, Search.binarySearch(cdf, 5, 0.2 * i + 0.1));
	}

	@Test
	public void wrapModAndMaxElement() {
		assertEquals(3, Utils.wrapMod(-7, 5));
		assertEquals(0, Utils.wrapMod(-5, 5));
		assertEquals(2, Utils.wrapMod(7, 5));
		assertEquals(9999999999L, Utils.wrapMod(-10000000001L, 10000000000L));
		assertEquals(2L, Utils.wrapMod(12000000002L, 10L));
		assertEquals(-4, Utils.maxElement(new int[] { -4 }));
		assertEquals(9, Utils.maxElement(new int[] { 9, 1, 3 }));
		assertEquals(8, Utils.maxElement(new int[] { -2, -5, 8, 1 }));
	}

	/* low byte first, read back as written, also from a stream that gives one byte a read */
	@Test
	public void littleEndianRoundTrip() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		LittleEndianWriter w = new LittleEndianWriter(bytes);
		w.writeInt(0xCAFEBABE);
		w.writeShort((short) 0x12F0);
		w.writeString("RIFF");
		byte[] b = bytes.toByteArray();
		assertArrayEquals(new byte[] { (byte) 0xBE, (byte) 0xBA, (byte) 0xFE, (byte) 0xCA, (byte) 0xF0, 0x12,
				'R', 'I', 'F', 'F' }, b);
		LittleEndianReader r = new LittleEndianReader(new FilterInputStream(new ByteArrayInputStream(b)) {
			public int read(byte[] buf, int off, int len) throws IOException {
				return super.read(buf, off, Math.min(len, 1));
			}
		});
		assertEquals(0xCAFEBABE, r.readInt());
		assertEquals(0x12F0, r.readShort());
		assertEquals("RIFF", r.readString(4));
	}

	static final AudioFormat F16 = new AudioFormat(TestSounds.RATE, 16, 1, true, false);

	/* 16-bit little-endian samples both ways, also from an offset */
	@Test
	public void wavConversions() {
		double[] d = { 0x4001 / 32768.0, -0x1FFE / 32768.0, -1, 3 / 32768.0 };
		byte[] b = new byte[8];
		assertEquals(8, WavRoutines.getByteData(d, 4, b, F16));
		assertArrayEquals(new byte[] { 1, 0x40, 2, (byte) 0xE0, 0, (byte) 0x80, 3, 0 }, b);
		assertArrayEquals(d, WavRoutines.getDoubleData(b, F16), 0);
		double[] part = new double[3];
		assertEquals(2, WavRoutines.getDoubleData(b, 2, 6, part, F16));
		assertArrayEquals(new double[] { d[1], d[2], 0 }, part, 0);
		assertEquals(0, WavRoutines.getDoubleData(b, 0, 8, part, F16)); // dData too small
		// 8-bit samples take one unsigned byte each, 128 being zero
		byte[] b8 = new byte[2];
		assertEquals(2, WavRoutines.getByteData(new double[] { 0.5, -1 }, 2, b8, new AudioFormat(TestSounds.RATE, 8, 1, false, false)));
		assertArrayEquals(new byte[] { (byte) 192, 0 }, b8);
	}

	/* normalize scales the peak to 1; normalizeTo limits a gain above 1 to the peak over stuffLen */
	@Test
	public void normalizing() {
		double[] n = { 0.1, -0.4, 0.2 };
		WavRoutines.normalize(n);
		assertArrayEquals(new double[] { 0.25, -1, 0.5 }, n, 1e-12);
		double[] g = { 0.25, -0.125, 0.5 };
		WavRoutines.normalizeTo(g, 2, 8f);
		assertArrayEquals(new double[] { 1, -0.5, 0.5 }, g, 1e-6);
		WavRoutines.normalizeTo(g, 3, 0.5f);
		assertArrayEquals(new double[] { 0.5, -0.25, 0.25 }, g, 1e-6);
	}

	/* playDoubles plays into the null device without an error and closes its line */
	@Test
	public void playDoublesPlays() {
		Mixer mixer = AudioSystem.getMixer(null);
		int open = mixer.getSourceLines().length;
		assertEquals("", TestSounds.capture(() -> WavRoutines.playDoubles(TestSounds.tone(440, 0.2, 0.5), F16)));
		assertEquals(open, mixer.getSourceLines().length);
	}
}
