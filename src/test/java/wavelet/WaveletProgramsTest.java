package wavelet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static utilities.TestSounds.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dataStructures.Hedge;

public class WaveletProgramsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File sound(String name, double seconds) throws Exception {
		return wav(tmp.newFile(name), concat(tone(440, seconds / 2, 0.5), noise(seconds / 2, 0.3)), 1);
	}

	/* The mix has the first sound's transform length */
	@Test
	public void waveletMixesIntoOutWav() throws Exception {
		File a = sound("a.wav", 0.5), b = sound("b.wav", 1); // 11025 samples -> 8192
		run(tmp.getRoot(), "", 60, "wavelet.Wavelet", a.getPath(), b.getPath(), "9");
		File out = new File(tmp.getRoot(), "out.wav");
		assertTrue(out.exists());
		assertEquals(8192, read(out).length);
	}

	/* A shorter second sound is padded with silence (it once made the transform read past its end) */
	@Test
	public void waveletMixesShorterSecondSound() throws Exception {
		File a = sound("a.wav", 1), b = sound("b.wav", 0.5); // 22050 samples -> 16384
		run(tmp.getRoot(), "", 60, "wavelet.Wavelet", a.getPath(), b.getPath(), "9");
		assertEquals(16384, read(new File(tmp.getRoot(), "out.wav")).length);
	}

	/* 8-bit sound goes back to one unsigned byte a sample (two were once written, past the end) */
	@Test
	public void waveletBytesOf8BitSound() {
		byte[] b = new byte[4096];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (128 + 100 * Math.sin(i / 10.0));
		AudioFormat f8 = new AudioFormat(RATE, 8, 1, false, false);
		Wavelet w = new Wavelet(new AudioInputStream(new ByteArrayInputStream(b), f8, b.length));
		assertArrayEquals(b, w.getByteData(w.getDoubleData()));
	}

	/* Mallat tree and its inverse give back 0..15 */
	@Test
	public void otherMainGivesBackItsInput() {
		String out = capture(() -> Wavelet.Othermain(new String[] { "13" }));
		Matcher m = Pattern.compile("arrsIni: \\[(.*)\\]").matcher(out);
		assertTrue(out, m.find());
		String[] v = m.group(1).split(",");
		assertEquals(16, v.length);
		for (int i = 0; i < 16; i++)
			assertEquals(i, Double.parseDouble(v[i]), 1e-9);
	}

	/* Jumble.main up to the play */
	@Test
	public void jumbleRenders() throws Exception {
		AudioInputStream stream = AudioSystem.getAudioInputStream(sound("j.wav", 3));
		Wavelet main = new Wavelet(stream);
		WaveletFilter wf = Wavelet.chooseFilter(9);
		double[] mtree = main.mallatTree(wf);
		Jumble j = new Jumble(mtree, main, wf, stream.getFormat());
		j.wvTree = main;
		double[][] r = new double[1][];
		capture(() -> {
			j.jumbleTree(main.depthT, 0.2f, 1);
			j.buildTree(0, j.vtree);
			r[0] = j.inverseJ(j.vtree[0]);
		});
		assertEquals(65536, r[0].length);
		double energy = 0;
		for (double x : r[0])
			energy += x * x;
		assertTrue(energy > 0);
	}

	/* buildTree also picks the first of a node's candidates (it once did only on a random 0) */
	@Test
	public void jumbleChoosesFirstCandidateToo() throws Exception {
		AudioInputStream stream = AudioSystem.getAudioInputStream(sound("c.wav", 3));
		Wavelet main = new Wavelet(stream);
		WaveletFilter wf = Wavelet.chooseFilter(9);
		Jumble j = new Jumble(main.mallatTree(wf), main, wf, stream.getFormat());
		String out = capture(() -> {
			j.jumbleTree(main.depthT, 0.2f, 1);
			for (int k = 0; k < 20; k++)
				j.buildTree(0, j.vtree);
		});
		// Last-level nodes with two or more candidates, against the left child each build took
		Matcher c = Pattern.compile("lastSetChildren\\[" + j.lastLevel + "\\]\\[(\\d+)\\]: \\[(\\d+), ").matcher(out);
		Matcher s = Pattern.compile("lastLevelSet: \\[(.*)\\]").matcher(out);
		int firsts = 0;
		while (s.find()) {
			String[] set = s.group(1).split(", ");
			for (c.reset(); c.find();)
				if (Integer.parseInt(set[2 * Integer.parseInt(c.group(1))]) == 2 * Integer.parseInt(c.group(2)) + 1)
					firsts++;
		}
		assertTrue(firsts > 0);
	}

	/* Blocks of a hedge, from "level L content C" lines or a Hedge, must tile a row of n */
	static void assertTiles(int n, int[] levels, int[] contents, int blocks) {
		int sum = 0;
		for (int i = 0; i < blocks; i++) {
			assertEquals("block " + i, levels[i] * n + sum, contents[i]);
			sum += n >> levels[i];
		}
		assertEquals(n, sum);
	}

	/* Packet.main (it once passed a null format, and its hedge overflowed on noise) prints a
	 * hedge tiling the sound */
	@Test
	public void packetPrintsHedgeCoveringTheSound() throws Exception {
		File f = wav(tmp.newFile("p.wav"), noise(0.2, 0.3), 1); // 4410 samples -> 4096
		String out = capture(() -> Packet.main(new String[] { f.getPath(), "7" }));
		Matcher m = Pattern.compile("(?m)^level (\\d+) content (\\d+)$").matcher(out);
		int[] levels = new int[4096], contents = new int[4096];
		int n = 0;
		for (; m.find(); n++) {
			levels[n] = Integer.parseInt(m.group(1));
			contents[n] = Integer.parseInt(m.group(2));
		}
		assertTiles(4096, levels, contents, n);
	}

	/* shake(): one hedge per window (it once read past the end from window 2 on) */
	@Test
	public void jumblePacketHedgePerWindow() throws Exception {
		File f = sound("jp.wav", 0.5); // 8192 samples: 8 windows, depthEach 3
		JumblePacket jp = new JumblePacket(1024, f, 7);
		Hedge[] hedges = new Hedge[jp.numWindows];
		capture(() -> jp.packetsToHedges(new Packet[jp.numWindows], hedges));
		assertEquals(8, hedges.length);
		for (Hedge h : hedges)
			assertTiles(1024, h.levels, h.contents, h.blocks);
	}

	/* Eleven renderings, then it ends (its refill thread once kept it alive) */
	@Test
	public void jumbleStreamPlaysElevenAndEnds() throws Exception {
		File f = sound("s.wav", 1.5);
		String out = run(tmp.getRoot(), "", 60, "wavelet.JumbleStream", f.getPath(), "0.2");
		assertEquals(out, 11, out.split("wrote ", -1).length - 1);
	}

	/* Buffer 1 filled while buffer 0 waits to play leaves neither empty (it once said buffer 0 was) */
	@Test
	public void fillingBuffer1LeavesNeitherEmpty() {
		BufferManagement bfm = new BufferManagement();
		capture(() -> {
			bfm.setBufEmpty(1);
			bfm.setBufFull(1);
		});
		assertEquals(-1, bfm.bufEmpty());
	}
}
