/*
 * Builds a Swing panel that edits the playback settings of one sound sample and sends them to a
 * CapturePlayback and its byteChannel. The pan and gain knobs and the timing fields push changes
 * live, but only once a byteChannel exists; until then the values wait in the widgets.
 * setConfigParams copies the widget values into the ConfigParams, and play calls it first so
 * playback uses current settings. The CapturePlayback is created lazily, either by resumeSettings
 * from stored configs or on the first Segment press. The Play button's label holds the play/stop
 * state.
 */
package sound;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import utilities.DKnob;

/**
 * Control gain, pan, duration, chunk frequency and randomness for one CB sound
 */
public class SampleControls extends JPanel implements ActionListener {
  private static final boolean DEBUG = false;

  //does segmenting of file
  CapturePlayback capturePlayback;

  /**
   * Its label is replaced by the shortened sample name once a sample loads; actionPerformed
   * identifies it by event source.
   */
  JButton segB = new JButton("Segment");
  /**
   * The label doubles as state: actionPerformed plays when it starts with "Play" and stops
   * otherwise.
   */
  JButton playB = new JButton("Play");
  /**
   * Drives byteChannel.doWalk through CheckBoxListener, and its state is saved into configs by
   * setConfigParams.
   */
  JCheckBox randWalkB = new JCheckBox("Walk");

  //start, middle and end values for gain and pan
  DKnob gainStart, gainMid, gainEnd, panStart, panMid, panEnd;

  //controls playback fine timing
  JTextField trigField, durField, randTrig, randDur;

  /**
   * Seeds every knob and field in init, is read by resumeSettings and is written by
   * setConfigParams.
   */
  ConfigParams configs;
  Border loweredbevel, etched;

  /**
   * After getSoundFileName this holds at most ten characters of the base file name.
   */
  String soundFileName;


  public SampleControls() {
    configs = new ConfigParams();
    init();
  }

  /**
   * Keeps the caller's object itself, so the caller and this panel work on the same ConfigParams
   * instance.
   */
  public SampleControls(ConfigParams myConfigs) {
    configs = myConfigs;
    init();
  }


  /**
   * Discards any existing CapturePlayback and rebuilds it from configs, loading by URL when
   * soundURL is set and by file name otherwise. The knobs and fields are not touched here because
   * init already seeded them from configs.
   */
  public void resumeSettings(){
    capturePlayback = new CapturePlayback();
    if(configs.soundURL == null){
      capturePlayback.loadUp(
        configs.soundFileName,
        configs.segmented,
        configs.threshSlider,
        configs.noiseSlider,
        configs.wavFilter,
        configs.duration,
        configs.durVar,
        configs.trigger,
        configs.trigVar,
        configs.gainStart,
        configs.gainMid,
        configs.gainEnd,
        configs.panStart,
        configs.panMid,
        configs.panEnd
      );
    }
    else {
      capturePlayback.loadURL(
        configs.soundURL,
        configs.segmented,
        configs.threshSlider,
        configs.noiseSlider,
        configs.wavFilter,
        configs.duration,
        configs.durVar,
        configs.trigger,
        configs.trigVar,
        configs.gainStart,
        configs.gainMid,
        configs.gainEnd,
        configs.panStart,
        configs.panMid,
        configs.panEnd
      );
    }
    // Renames the Segment button only when loading produced a sample; otherwise it keeps its
    // label.
    if(capturePlayback.audioSample != null){
      getSoundFileName();
      segB.setText(soundFileName);
    }
    // setSelected fires the item listener only if the state actually changes, and that listener
    // updates doWalk on an existing byteChannel.
    randWalkB.setSelected(configs.randWalk);
  }

  /**
   * Must run after configs is assigned, because every knob and field takes its starting value from
   * it.
   */
  private void init() {
    loweredbevel = BorderFactory.createLoweredBevelBorder();
    Border blue = BorderFactory.createLineBorder(Color.blue);
    this.setBorder(BorderFactory.createCompoundBorder(blue, loweredbevel));
    etched = BorderFactory.createEtchedBorder();

    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    this.setLayout(gridbag);
    c.fill = GridBagConstraints.HORIZONTAL;

    //start panel

    JPanel carrier1 = new JPanel();
    // Zero rows with two columns puts pan and gain side by side, adding rows as needed.
    carrier1.setLayout(new GridLayout(0, 2));

    JLabel panL = new JLabel("Pan", JLabel.CENTER);
    panStart = new DKnob();
    // Any one of the three knobs resends the whole start/mid/end triple, so the channel always
    // gets a consistent set.
    panStart.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        changePan();
      }
    });
    // The listener may fire here, but capturePlayback is still null during init, so changePan does
    // nothing.
    panStart.setVal(configs.panStart);
    panMid = new DKnob();
    panMid.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        changePan();
      }
    });
    panMid.setVal(configs.panMid);
    panEnd = new DKnob();
    panEnd.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        changePan();
      }
    });
    panEnd.setVal(configs.panEnd);

    JPanel allPan = new JPanel();
    allPan.setBorder(etched);
    allPan.setLayout(new BorderLayout());
    allPan.add(panL, BorderLayout.NORTH);
    allPan.add(panStart, BorderLayout.WEST);
    allPan.add(panMid, BorderLayout.CENTER);
    allPan.add(panEnd, BorderLayout.EAST);
    carrier1.add(allPan);

    JLabel gainL = new JLabel("Gain", JLabel.CENTER);
    gainStart = new DKnob();
    gainStart.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        changeGain();
      }
    });
    gainStart.setVal(configs.gainStart);
    gainMid = new DKnob();
    gainMid.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        changeGain();
      }
    });
    gainMid.setVal(configs.gainMid);
    gainEnd = new DKnob();
    gainEnd.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        changeGain();
      }
    });
    gainEnd.setVal(configs.gainEnd);

    JPanel allGain = new JPanel();
    allGain.setBorder(etched);
    allGain.setLayout(new BorderLayout());
    allGain.add(gainL, BorderLayout.NORTH);
    allGain.add(gainStart, BorderLayout.WEST);
    allGain.add(gainMid, BorderLayout.CENTER);
    allGain.add(gainEnd, BorderLayout.EAST);
    carrier1.add(allGain);
    add(carrier1);

    segB.addActionListener(this);
    playB.addActionListener(this);
    CheckBoxListener myListener = new CheckBoxListener();
    randWalkB.addItemListener(myListener);
    JPanel segment = new JPanel();
    segment.setLayout(new GridLayout(0, 3));
    segment.add(segB);
    segment.add(playB);
    randWalkB.setSelected(configs.randWalk);
    segment.add(randWalkB);
    // Row 1 sits below the knob row; carrier2 takes row 2.
    c.gridy = 1;
    gridbag.setConstraints(segment, c);
    this.add(segment);
    //end panel

    JPanel carrier2 = new JPanel();
    carrier2.setLayout(new GridLayout(0, 2));

    //start timing panel

    JPanel durP = new JPanel();
    JLabel durL = new JLabel("Duration");
    // Shows the stored number; it is parsed as a float only when Enter fires actionPerformed or
    // setConfigParams runs.
    durField = new JTextField(String.valueOf(configs.duration));
    durField.setPreferredSize(new Dimension(40,25));
    durField.addActionListener(this);
    durP.add(durL);
    durP.add(durField);
    randDur = new JTextField(String.valueOf(configs.durVar));
    randDur.setPreferredSize(new Dimension(40,25));
    randDur.addActionListener(this);
    durP.add(randDur);
    carrier2.add(durP);

    JPanel trigP = new JPanel();
    JLabel trigL = new JLabel("Trigger");
    trigField = new JTextField(String.valueOf(configs.trigger));
    trigField.setPreferredSize(new Dimension(40,25));
    trigField.addActionListener(this);
    trigP.add(trigL);
    trigP.add(trigField);
    randTrig = new JTextField(String.valueOf(configs.trigVar));
    randTrig.setPreferredSize(new Dimension(40,25));
    randTrig.addActionListener(this);
    trigP.add(randTrig);
    carrier2.add(trigP);

    c.gridy = 2;
    gridbag.setConstraints(carrier2, c);
    this.add(carrier2);

    //end timing panel

  }

  public void actionPerformed(ActionEvent e) {
    //the segment button opens the CapturePlayback window, where the sample can be screened
    Object source = e.getSource();
    if (source.equals(segB)) {
      // The first press creates, initialises and shows the window, then opens a file choice
      // through loadFile(null). Later presses only re-show the existing window.
      if (capturePlayback == null) {
        capturePlayback = new CapturePlayback();
        capturePlayback.init();
        capturePlayback.frame.show();
        capturePlayback.loadFile(null);
        if (capturePlayback.audioSample != null) {
          getSoundFileName();
          segB.setText(soundFileName);
        }
      }
      else {
        capturePlayback.frame.setVisible(true);
        if (capturePlayback.audioSample != null) {
          getSoundFileName();
          segB.setText(soundFileName);
        }
      }
    }
    else if (source.equals(playB)) {
      //toggles between play and stop
      if (playB.getText().startsWith("Play")) {
        play();
      }
      else {
        stop();
      }
    }
    else {
      //these parameters have changed
      if (capturePlayback != null && capturePlayback.byteChannel != null) {
        if (source.equals(trigField) || source.equals(randTrig)) {
          // Both fields of the pair are read whichever one fired, because setPeriod and
          // setChunkTime take value and variation together.
          float trig = new Float(trigField.getText().trim()).floatValue();
          float rTrig = new Float(randTrig.getText().trim()).floatValue();
          capturePlayback.byteChannel.setPeriod(trig, rTrig);
        } else if (source.equals(durField) || source.equals(randDur)) {
          float dur = new Float(durField.getText().trim()).floatValue();
          float rDur = new Float(randDur.getText().trim()).floatValue();
          capturePlayback.byteChannel.setChunkTime(dur, rDur);
        }
      }
    }
  }

  //parse the file name
  private void getSoundFileName() {
    // Example: "/data/clips/birdsong_long.wav" has its last slash at index 11, so start becomes
    // 12. The dot is at 25, giving 13 characters, which is cut to ten and yields "birdsong_l".
    soundFileName = capturePlayback.audioSample.getFileName();
    // With no slash, lastIndexOf gives -1 and the increment makes start 0.
    int start = soundFileName.lastIndexOf("/");
    int end = soundFileName.lastIndexOf(".");
    start++;
    //no extension after the last slash
    if (end < start) {
      // Covers a name with no dot, or whose last dot lies inside a directory name.
      end = soundFileName.length();
    }
    if (end - start > 10) {
      end = start + 10;
    }
    soundFileName = soundFileName.substring(start, end);
  }

  //launches a single playback
  public void play() {
    // Without a loaded sample, the call does nothing and the label stays "Play".
    if (capturePlayback != null && capturePlayback.audioSample != null) {
      // Copies the widget values into configs before playing, so randPlay sees current settings; a
      // bad number in a field throws before any sound starts.
      setConfigParams();
      // select between taking whole file or "separated" file.
      // "separated" playback relies on configs,
      // whole file does not rely on configs
      if (capturePlayback.separate.occupied) {
        capturePlayback.randPlay(configs);
      }
      else {
        capturePlayback.regPlay();
      }
      playB.setText("Stop");
    }
  }

  //stop this control's playback
  public void stop() {
    if (capturePlayback != null && capturePlayback.audioSample != null) {
      // A running byteChannel is stopped directly. In every other case the plain playback and its
      // graph are stopped instead.
      if (capturePlayback.byteChannel != null && capturePlayback.byteChannel.keepGoing) {
        capturePlayback.byteChannel.stopSound();
      }
      else {
        capturePlayback.playback.stop();
        capturePlayback.samplingGraph.stop();
      }
      playB.setText("Play");
    }
  }

  /**
   * Reads all three gain knobs at once; before a byteChannel exists the values just stay on the
   * knobs.
   */
  private void changeGain() {
    if (capturePlayback != null && capturePlayback.byteChannel != null) {
      capturePlayback.byteChannel.setGain(gainStart.getValue(), gainMid.getValue(), gainEnd.getValue());
    }
  }

  private void changePan() {
    float pS, pM, pE;

    // The pan values are passed unscaled; the 0.01 factor appears only in the printout in
    // setConfigParams.
    pS = panStart.getValue();
    pM = panMid.getValue();
    pE = panEnd.getValue();
    if (capturePlayback != null && capturePlayback.byteChannel != null) {
      capturePlayback.byteChannel.setPan(pS, pM, pE);
    }
  }

  //accessed by parent
  //pass parameters for CB and segmentation
  public void setConfigParams() {
    // Two overloads of setParams are used. With a sample, configs also gets the file name,
    // segmentation state, slider values, filter and walk choice; without one, only the knob and
    // timing values are set.
    if (capturePlayback != null && capturePlayback.audioSample != null) {
      // These lines print to standard output on every call with a sample loaded, whatever DEBUG
      // holds.
      System.out.println("setting full configs " + capturePlayback.audioSample.getFileName());
      System.out.println("gS: " + gainStart.getValue());
      System.out.println("gM: " + gainMid.getValue());
      System.out.println("gE: " + gainEnd.getValue());
      System.out.println("pS: " + panStart.getValue()*0.01f);
      System.out.println("pM: " + panMid.getValue()*0.01f);
      System.out.println("pE: " + panEnd.getValue()*0.01f);
      System.out.println("f : " + capturePlayback.audioSample.getFileName());
      System.out.println("sep.occ: " + capturePlayback.separate.occupied);
      System.out.println("threshS: " + capturePlayback.threshSlider.getValue());
      System.out.println("noiseS: " + capturePlayback.noiseSlider.getValue());
      System.out.println("capturePlayback.wavFilter " + capturePlayback.wavFilter);

      // The timing arguments go trigger, trigVar, duration, durVar, an order unlike loadUp's,
      // which takes duration first. Keep them matched to setParams' parameter order.
      configs.setParams(
        gainStart.getValue(),
        gainMid.getValue(),
        gainEnd.getValue(),
        panStart.getValue(),
        panMid.getValue(),
        panEnd.getValue(),
        capturePlayback.audioSample.getFileName(),
        capturePlayback.separate.occupied,
        capturePlayback.threshSlider.getValue(),
        capturePlayback.noiseSlider.getValue(),
        capturePlayback.wavFilter,
        new Float(trigField.getText().trim()).floatValue(),
        new Float(randTrig.getText().trim()).floatValue(),
        new Float(durField.getText().trim()).floatValue(),
        new Float(randDur.getText().trim()).floatValue(),
        randWalkB.isSelected() //get CB walk choice when saving
        );
    }
    else {
      //no sample loaded: only the knob and timing values
      configs.setParams(
        gainStart.getValue(),
        gainMid.getValue(),
        gainEnd.getValue(),
        panStart.getValue(),
        panMid.getValue(),
        panEnd.getValue(),
        new Float(trigField.getText().trim()).floatValue(),
        new Float(randTrig.getText().trim()).floatValue(),
        new Float(durField.getText().trim()).floatValue(),
        new Float(randDur.getText().trim()).floatValue());

    }
  }

  /**
   * Runs the panel on its own with default configs; Play does nothing until Segment loads a
   * sample.
   */
  public static void main(String[] s) {
    SampleControls sc = new SampleControls();
    JFrame f = new JFrame("Segment Controls");
    f.getContentPane().add("Center", sc);
    f.pack();
    f.show();
  }

  /**
   * The first branch sets doWalk to true for any event from randWalkB, including a deselect. The
   * second branch then resets it on deselect, so the order leaves doWalk matching the checkbox.
   */
  class CheckBoxListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      if (e.getItemSelectable() == randWalkB) {
        if (capturePlayback != null && capturePlayback.byteChannel != null) {
          capturePlayback.byteChannel.doWalk = true;
        }
      }
      if (e.getStateChange() == ItemEvent.DESELECTED) {
        if (capturePlayback != null && capturePlayback.byteChannel != null) {
          capturePlayback.byteChannel.doWalk = false;
        }
      }
    }
  }
}
