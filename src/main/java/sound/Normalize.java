/*
 * Rescales the amplitude of the WAV file named by the first argument and overwrites that file. Its
 * bytes are read and turned into doubles, normalized by WavRoutines, and written back into the
 * same byte array. The array is then saved as WAVE in the file's own format. With no argument it
 * prints usage and exits with status 1.
 */
package sound;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import utilities.WavRoutines;

/*	Normalize: program for normalizing amplitude of wav files
 */
public class Normalize {
    public static void main(String[] args) {
	 	if (args.length > 0) {
			// load the audio file into an array of doubles
			AudioInputStream ais = 
					WavRoutines.getAudioInputStream(args[0]);
			AudioFormat format = ais.getFormat();
			int bytesPerSample = format.getSampleSizeInBits()/8;
			byte[] data;
			int nBytes = 0;
			try {
				nBytes = ais.available();
			}
			catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
			// The array length is rounded down to whole samples. For example, 2 bytes per sample
			// and 1001 available bytes give 1000.
			data = new byte[(nBytes/bytesPerSample)*bytesPerSample];
			try {
				ais.readNBytes(data,0,data.length);
			}
			catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
			// convert data
			double[] doubs = WavRoutines.getDoubleData(data,format);
			WavRoutines.normalize(doubs);
			// The converted samples are written back into the original byte array, so the output
			// keeps the input's format and length.
			WavRoutines.getByteData(doubs,doubs.length,data, format);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			AudioInputStream outs = 
			    new AudioInputStream(bais,
										   format,
										   data.length/format.getFrameSize());
			AudioFileFormat.Type fileType = AudioFileFormat.Type.WAVE;
			try {
				// The output goes to the input path, replacing the original file.
				AudioSystem.write(outs, fileType,new File(args[0]));
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		else {
			System.out.println("Normalize: usage:");
			System.out.println("\tjava Normalize <soundfile.wav>");
			System.exit(1);
		}
	}
}
