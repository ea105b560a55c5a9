package sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utilities.TestSounds;

public class ListeningToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String read(String name) throws Exception {
		return Files.readString(new File(tmp.getRoot(), name).toPath());
	}

	/* Normalize rewrites the file scaled to full scale, same length */
	@Test
	public void normalizeBringsPeakToFullScale() throws Exception {
		File f = TestSounds.wav(tmp.newFile("quiet.wav"), TestSounds.tone(440, 1, 0.25), 1);
		double[] in = TestSounds.read(f);
		TestSounds.run(tmp.getRoot(), "", 30, "sound.Normalize", f.getPath());
		double[] out = TestSounds.read(f);
		assertEquals(in.length, out.length);
		double peakIn = 0, peak = 0;
		for (int i = 0; i < in.length; i++) {
			peakIn = Math.max(peakIn, Math.abs(in[i]));
			peak = Math.max(peak, Math.abs(out[i]));
		}
		assertEquals(1.0, peak, 1.0 / 32768);
		// every sample keeps its sign, the peaks too (1.0 once wrapped to -32768)
		for (int i = 0; i < in.length; i++)
			assertEquals(in[i] / peakIn, out[i], 1e-3);
	}

	/* PlayTwo's log holds the order and the answer typed (main must finish its Archiver); a stereo
	   second sound is timed and played by its own format */
	@Test
	public void playTwoLogsOrderAndAnswer() throws Exception {
		File a = TestSounds.wav(tmp.newFile("a.wav"), TestSounds.tone(440, 5, 0.5), 1);
		File b = TestSounds.wav(tmp.newFile("b.wav"), TestSounds.noise(10, 0.5), 2);
		String out = TestSounds.run(tmp.getRoot(), "2\n", 40, "sound.PlayTwo", "two.log", a.getPath(), b.getPath());
		assertTrue(out, out.contains("(bytes): 176400"));
		String log = read("two.log");
		assertTrue(log, log.contains("duration of total sample: 5.0 and 5.0\nTesting\n a b 2\n"));
	}

	/* PlaySet plays the test pair, then 42 trials: each pair 3 times in each order, each answer logged */
	@Test
	public void playSetLogsEveryTrial() throws Exception {
		String prefix = "/project/testuser/thesis/testing/samples/";
		List<File> made = new ArrayList<File>();
		for (File d = new File(prefix); !d.exists(); d = d.getParentFile())
			made.add(0, d);
		InputStream stdin = System.in;
		try {
			new File(prefix).mkdirs();
			String names = "", keys = "k\nk\n";
			for (int i = 0; i < 8; i++) {
				made.add(TestSounds.wav(new File(prefix + "o" + i + ".wav"), TestSounds.tone(300 + 50 * i, 5, 0.5), 1));
				made.add(TestSounds.wav(new File(prefix + "m" + i + ".wav"), TestSounds.noise(5, 0.5), 1));
				names += "o" + i + ".wav m" + i + ".wav\n";
			}
			for (int i = 0; i < 42; i++)
				keys += (i % 2 + 1) + "\n";
			File namesFile = tmp.newFile("names");
			Files.writeString(namesFile.toPath(), names);
			String log = new File(tmp.getRoot(), "subject.log").getPath();
			System.setIn(new ByteArrayInputStream(keys.getBytes()));
			PlaySet ps = new PlaySet(log, namesFile);
			for (PlayTwo p : ps.pt)
				p.m_waitTime = 0;
			ps.mixUp();
			ps.playSounds();
			ps.ar.finish(); // finish() would exit the JVM
			List<String> lines = Files.readAllLines(new File(log).toPath());
			for (int i = 0; i < 7; i++)
				assertEquals(i + " " + prefix + "o" + i + ".wav " + prefix + "m" + i + ".wav", lines.get(i));
			// eight sample durations, then the test pair's order
			assertEquals(" a b ", lines.get(15));
			assertEquals(58, lines.size());
			Map<String, Integer> count = new HashMap<String, Integer>();
			for (int i = 0; i < 42; i++) {
				String t = lines.get(16 + i);
				assertTrue(t, t.matches("[0-6]  (a b|b a) " + (i % 2 + 1)));
				count.merge(t.substring(0, 6), 1, Integer::sum);
			}
			assertEquals(count.toString(), 14, count.size());
			for (int c : count.values())
				assertEquals(count.toString(), 3, c);
		} finally {
			System.setIn(stdin);
			for (int i = made.size() - 1; i >= 0; i--)
				made.get(i).delete();
		}
	}

	/* Archiver records five answers; q ends it, keeping what was written */
	@Test
	public void archiverRecordsAnswersUntilQ() throws Exception {
		TestSounds.run(tmp.getRoot(), "1\n2\n2\n1\n2\n", 20, "sound.Archiver");
		assertEquals("1\n2\n2\n1\n2\n", read("results.txt"));
		TestSounds.run(tmp.getRoot(), "2\nq\n1\n", 20, "sound.Archiver");
		assertEquals("2\n", read("results.txt"));
	}

	/* each pan step stays within -1..1, also when long steps push past the bounds */
	@Test
	public void randomWalkStaysInPanRange() {
		RandomWalk w = new RandomWalk();
		for (int i = 0; i < 400; i++) {
			float p = w.next(i % 2 == 0 ? 0.1 : 7.5);
			assertTrue("" + p, p >= -1 && p <= 1);
		}
	}
}
