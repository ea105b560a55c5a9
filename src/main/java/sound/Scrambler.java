/*
 * Builds a control window holding six SampleControls in a two-column grid, plus a bar with Save,
 * Load, play and stop buttons and a file-name field. Save and Load first point file at the trimmed
 * field text. Saving prints each control's settings block into that text file and serializes each
 * loaded sample's segmentation transitions into an .obj file beside its sound file. Loading parses
 * one block of lines per control, swaps in new SampleControls built from them and rebuilds the
 * panel. main opens the window and can load a preset named by its first argument.
 */
package sound;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Scrambler extends JPanel implements ActionListener {

        JFrame frame;
	/**
	 * The samples array and every loop over it are sized from this value when the panel is built.
	 */
	int numSampleControls = 6;
        SampleControls[] samples = new SampleControls[numSampleControls];
	/**
	 * Target of the next save or load, set by fileInOut.
	 */
	File file;
	JPanel samplesPanel;
        JPanel saveTFpanel;
        JTextField textField;
        String fileName = "untitled";
	JButton savePresetB;
	JButton loadPresetB;
	JButton playAll;
	JButton stopAll;
    FileOutputStream objOut;

        static final boolean DEBUG = false;

	public Scrambler() {
		super();
	samplesPanel = new JPanel();
	samplesPanel.setLayout( new GridLayout(0,2));

                init();
	}

    /**
     * Save and Load both take the file name from the text field at click time.
     */
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
		if (src.equals(savePresetB)) {
			fileInOut(textField.getText().trim());
			writeAllToFile();
		} else if (src.equals(loadPresetB)) {
			fileInOut(textField.getText().trim());
			readFromFile();
		} else if (src.equals(playAll)) {
			// Starts every control in turn.
			for (int i = 0; i < numSampleControls; i++) {
				samples[i].play();
}
		} else if (src.equals(stopAll)) {
			// Stops every control in turn.
			for (int i = 0; i < numSampleControls; i++) {
				samples[i].stop();
			}
		}
	}

        public void init() {

frame = new JFrame("Audio Ecology Resynthesizer - Control Window");
frame.getContentPane().add("Center", this);
frame.pack();
	    // Closing the window exits the whole JVM.
	    frame.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent event) {
	    System.exit(0);
        }
    });



                         // Starts with default controls; loading a preset later replaces these
                         // instances.
                         for (int i = 0; i < numSampleControls; i++) {
                             samples[i] = new SampleControls();
                         }

            saveTFpanel = new JPanel();
            savePresetB = addButton("Save", saveTFpanel, true);
            loadPresetB = addButton("Load", saveTFpanel, true);
            JLabel labelFN = new JLabel("File to load/save:  ");
            saveTFpanel.add(labelFN);
            saveTFpanel.add(textField = new JTextField(fileName));
            textField.setPreferredSize(new Dimension(140, 25));
            saveTFpanel.add(new JLabel("By Alex Sample"));
			playAll = addButton("play", saveTFpanel, true);
			stopAll = addButton("stop", saveTFpanel, true);
            // Puts the controls and the button bar into this panel.
            redisplay();
        }

		/**
		 * Only records the path; nothing is opened until readFromFile or writeAllToFile.
		 */
		public void fileInOut(String s) {
			try {
				file = new File(s);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}

        private JButton addButton(String name, JPanel p, boolean state) {
        JButton b = new JButton(name);
        b.addActionListener(this);
        b.setEnabled(state);
        p.add(b);return b;
        }

    /**
     * Returns null for any text the URL parser rejects, such as a plain file path, which
     * readComponent then keeps as a file name.
     */
    public URL checkIfURL(String fileName) {
	URL url = null;

	try {
	    url = new URL(fileName);
	} catch (MalformedURLException mfe) {
	    System.out.println("soundfile not a url");
	    return null;
	}

	return url;
    }

	/**
	 * Reads one control's 17-line block in this order: six gain and pan floats, the sound URL or
	 * file name, the segmented flag, three integer sliders, four trigger and duration floats, the
	 * random-walk flag and one ignored line. Running out of lines or a bad number becomes an
	 * IOException, so callers see one failure type.
	 */
	public ConfigParams
		readComponent(BufferedReader in) throws IOException {

		URL url = null;
		ConfigParams configs = new ConfigParams();
		String name;
		try {
			name = in.readLine();
			configs.gainStart = new Float(name).floatValue();
			name = in.readLine();
			configs.gainMid = new Float(name).floatValue();
			name = in.readLine();
			configs.gainEnd = new Float(name).floatValue();
			name = in.readLine();
			configs.panStart = new Float(name).floatValue();
			name = in.readLine();
			configs.panMid = new Float(name).floatValue();
			name = in.readLine();
			configs.panEnd = new Float(name).floatValue();
			name = in.readLine(); //url
			url = checkIfURL(name);
	    configs.soundURL = url;
	    if (url == null) configs.soundFileName = name;
			
			// Any text other than exactly "false" counts as true; randWalk follows the same rule.
			configs.segmented = (in.readLine().compareTo("false") == 0 ? false : true); 

			name = in.readLine();
			// Integer.decode also accepts signs and hex such as 0x1F.
			configs.threshSlider = (Integer.decode(name)).intValue();
			name = in.readLine();
			configs.noiseSlider = (Integer.decode(name)).intValue();
			name = in.readLine();
			configs.wavFilter = (Integer.decode(name)).intValue();
			name = in.readLine();
			configs.trigger = new Float(name).floatValue();
			name = in.readLine();
			configs.trigVar = new Float(name).floatValue();
			name = in.readLine();
			configs.duration = new Float(name).floatValue();
			name = in.readLine();
			configs.durVar = new Float(name).floatValue();
			name = in.readLine();
			configs.randWalk = (name.compareTo("false") == 0 ? false : true);
			name = in.readLine(); // skip the scrambler line
		} catch (NullPointerException | NumberFormatException e) {
			throw new IOException();
		}
		return configs;
	}

	/**
	 * Rebuilds the panel from the current samples array, so controls swapped in by readPresets
	 * become visible.
	 */
	private void redisplay() {
		samplesPanel.removeAll();
		removeAll();
		for (int i = 0; i < numSampleControls; i++) {
			samplesPanel.add(samples[i]);
		}
		add(samplesPanel, "Center");
		add(saveTFpanel, "South");
                doLayout();
        validate();
	}

	public void readFromFile() {
		// A missing, unreadable or malformed file only prints a message; the panel is still
		// redisplayed.
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
		    readPresets(in);
		} catch (IOException e) {
		    System.out.println("Error: Preset file not readable");
		}
        redisplay();
	}
    
    /**
     * Works like readFromFile but reads the preset from a URL stream.
     */
    public void readFromURL(URL url) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
		    readPresets(in);
		} catch (IOException e) {
		    System.out.println("Error: Preset file not readable");
		}
        redisplay();
	}

    public void readPresets(BufferedReader in) throws IOException {
    ConfigParams[] configs = new ConfigParams[numSampleControls];
        // All six blocks are read first, so a short or bad file replaces no control.
        for (int i = 0; i < numSampleControls; i++)
                    configs[i] = readComponent(in);
        for (int i = 0; i < numSampleControls; i++) {
					// Each control is stopped and replaced by a new instance.
					samples[i].stop();
					samples[i] = new SampleControls(configs[i]);
					samples[i].resumeSettings();
		}
    }
	public void writeAllToFile() {
		try {
            FileWriter fWriter = new FileWriter(file);
            PrintWriter out = new PrintWriter(fWriter);
            for (int i = 0; i < numSampleControls; i++) {
				// Refreshes each control's configs before its block is printed.
				samples[i].setConfigParams();
				samples[i].configs.printParams(out);
                // store the segmentation transitions next to the sound file
                if(samples[i].capturePlayback != null &&
                   samples[i].capturePlayback.audioSample != null) {
                    String fileName = samples[i].capturePlayback.audioSample.getFileName();
                    // The .obj file sits beside the sound file with the extension swapped:
                    // "birds.wav" becomes "birds.obj"; a name with no dot gets ".obj" added.
                    int dot = fileName.lastIndexOf(".");
                    // With no dot the whole name is kept, so ".obj" is simply appended.
                    String objFileName = (dot < 0) ? fileName : fileName.substring(0, dot);
                    objFileName += ".obj";
                    objOut = new FileOutputStream(objFileName);
                    ObjectOutputStream objOutStream  = new ObjectOutputStream(objOut);
                    // Only the transitions object is serialized, into its own file rather than the
                    // preset.
                    objOutStream.writeObject(samples[i].capturePlayback.separate.transitions);
                    objOutStream.flush();
                    objOutStream.close();
                }
            }
            // Closing the PrintWriter flushes all printed blocks to the preset file.
            out.close();
        } catch (Exception ex) {ex.printStackTrace();}
	}

        public static void main(String[] args) {
                Scrambler panel = new Scrambler();
                // The first argument, if given, is loaded as a preset and shown in the file field,
                // so Save writes back to it.
                if (args.length > 0) {
                        panel.fileInOut(args[0]);
                        panel.textField.setText(args[0]);
                        panel.readFromFile();
                }
                Toolkit t = Toolkit.getDefaultToolkit();
                Dimension d = t.getScreenSize();
                panel.setLocation(d.width / 5, d.height / 5);
                // The window gets a fixed 750 by 520 size, whatever the screen size read above.
                panel.frame.setSize(750, 520);
                panel.frame.show();
        }
}
