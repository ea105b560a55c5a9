/*
 * Loads an audio file or URL, splits it into segments with a WindowedSegmentation, and plays
 * segments, selected regions or randomized streams built from them. Loading goes through
 * createAudioSample, which builds the AudioSample and Playback, enables the buttons and redraws
 * the waveform. Segmentation either applies a serialized Transitions object stored beside the
 * audio, or runs segmentSample on a worker with a progress window; both paths end in segRest.
 * Region clips play on the PlayClip thread, while the other play modes use a ByteChannel that is
 * rebuilt only after sectionsCurrent has been cleared by a new segmentation or a slider change.
 */
package sound;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import wavelet.Transitions;
import wavelet.WaveletFilter;
import wavelet.WindowedSegmentation;

/**
 * Panel that holds the segmentation window's controls and the state shared by the loading,
 * segmentation and playback paths below.
 */
public class
  CapturePlayback extends JPanel implements ActionListener, KeyListener {
  JFrame frame;
  /**
   * Line buffer size in bytes, passed to SourceDataLine.open in PlayClip.run.
   */
  final int bufSize = 16384;
  private static final boolean DEBUG = false;
  AudioSample audioSample;
  Playback playback;
  PlayClip playClip = new PlayClip();
  SamplingGraph samplingGraph;
  JButton waveB;
  JTextField textField;
  JTextField segmentField;
  String fileName = "untitled";
  JSlider threshSlider;
  JSlider noiseSlider;
  static final int THRESH_INIT = 25;
  /**
   * Combo box selection index, starting at 10, so WaveletFilter.WaveletFilterList needs at least
   * 11 entries for the constructor's setSelectedIndex to succeed.
   */
  int wavFilter = 10;
  ByteChannel byteChannel;
  float xFadeWins = 0.25f;
  /**
   * With xFadeWins at 0.25 this passes (int)(0.25 * 4.0) = 1 to the segmentation.
   */
  WindowedSegmentation separate =
    new WindowedSegmentation((int)(xFadeWins * 4.0f) );
  RegionList regionList = new RegionList(10);
  /**
   * False means getReadyToPlay must build a new ByteChannel and reinitialize the region list
   * before the next play; segRest and both slider listeners clear it.
   */
  boolean sectionsCurrent = false;
  TopButtons topB;
  DefaultBoundedRangeModel rangeModel;
  JProgressBar progressBar;
  /**
   * One progress window reused by every segmentSample call; each call adds another panel with a
   * new progress bar to its content pane.
   */
  JFrame frameP = new JFrame("Analyzing Sample");
  public void show() {
    if (frame != null)
      frame.show();
  }
  /**
   * The modal message is shown from a new thread, so the caller returns without waiting for the
   * dialog to close.
   */
  public static void showInfoDialog(){

    new Thread(new Runnable() {
      public void run() {
      JOptionPane.showMessageDialog(null,
        "When running Natural Grains as an applet these permissions\n" +
        "are necessary in order to load/save files and record audio :  \n\n" +
        "grant { \n" +
        "  permission java.io.FilePermission \"<<ALL FILES>>\", \"read, write\";\n" +
        "  permission javax.sound.sampled.AudioPermission \"record\"; \n" +
        "  permission java.util.PropertyPermission \"user.dir\", \"read\";\n};" +
        " \n\nThe permissions need to be added to the .java.policy file.",
        "Applet Info", JOptionPane.INFORMATION_MESSAGE);
      }
    }).start();
  }
  /**
   * Each call builds a new frame, so loadUp and loadURL replace any earlier one; the 850x400
   * window is centred, e.g. a 1920x1080 screen gives location (535, 340).
   */
  public
    void init() {
    frame = new JFrame("Segmentation Window");
    frame.getContentPane().add("Center", this);
    frame.pack();
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    int w = 850; int h = 400;
    frame.setLocation((d.width / 2 - w / 2),
      (d.height / 2 - h / 2));
    frame.setSize(w, h);
  }
  /**
   * Key events from the graph panel are only printed.
   */
  public void keyTyped( KeyEvent e) {
    System.out.println("Key typed: "+e);
  }
  public void keyPressed( KeyEvent e) {
    System.out.println("KeyPressed: "+e);
  }
  public void keyReleased( KeyEvent e) {
    System.out.println("KeyReleased: "+e);
  }
  /**
   * Lays out, top to bottom: the top buttons, a spacer, the sampling graph, a two-column grid of
   * controls and the region list; Save WAVE stays disabled until a sample loads.
   */
  public
    CapturePlayback() {
    this.setLayout(new BorderLayout());
    SoftBevelBorder sbb = new SoftBevelBorder(BevelBorder.LOWERED);
    setBorder(new EmptyBorder(5,5,5,5));
    JPanel p4 = new JPanel();
    p4.setBorder(sbb);
    p4.setLayout(new BoxLayout(p4, BoxLayout.Y_AXIS));
    JPanel jp = new JPanel();
    jp.setBorder(new EmptyBorder(10,0,5,0));
    topB = new TopButtons(this, regionList);
    p4.add(topB);
    p4.add( jp);
    JPanel p44 = new JPanel(new BorderLayout());
    EmptyBorder eb1 = new EmptyBorder(10,20,20,20);
    p44.setBorder( new CompoundBorder(eb1,sbb));
    samplingGraph = new SamplingGraph( this.regionList);
    p44.add( samplingGraph);
    p44.addKeyListener(this); //for plot
    p4.add( p44);
    JPanel p45 = new JPanel();
    p45.setLayout(new GridLayout(0,2));
    JPanel p4L = new JPanel();
    JLabel wL = new JLabel("Wavelet Filter: ", SwingConstants.CENTER);
    wL.setVerticalAlignment(SwingConstants.BOTTOM);
    p4L.add( wL);
    JComboBox jc = new JComboBox(WaveletFilter.WaveletFilterList);
    jc.setSelectedIndex(wavFilter);
    p4L.add( jc);
    jc.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e) {
        JComboBox jc2 = (JComboBox)e.getSource();
        wavFilter = jc2.getSelectedIndex();
      }
    });
    p45.add( p4L);

    JPanel pS = new JPanel();
    JLabel threshL = new JLabel("Segment Threshold: ", SwingConstants.CENTER);
    pS.add( threshL);
    // Threshold in percent, 0 to 100, starting at THRESH_INIT.
    threshSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, THRESH_INIT);
    threshSlider.addChangeListener(new SliderListener());
    threshSlider.setMajorTickSpacing(100);
    threshSlider.setMinorTickSpacing(10);
    threshSlider.setPaintTicks(true);
    threshSlider.setBorder(
      BorderFactory.createEmptyBorder(0,0,10,0));
    pS.add(threshSlider);
    p45.add(pS);

    JPanel pS2 = new JPanel();
    waveB = addButton("Save WAVE", pS2, false);
    JLabel fileL = new JLabel("File to save:  ");
    pS2.add(fileL);
    textField = new JTextField(fileName);
    textField.setPreferredSize(new Dimension(140, 25));
    pS2.add(textField);
    p45.add(pS2);
    JPanel pS3 = new JPanel();
    pS3.add( new JLabel("segs:") );
    segmentField = new JTextField("0");
    segmentField.setPreferredSize(new Dimension(60, 25));
    pS3.add(segmentField);
    pS3.add( new JLabel(" Noise: ", SwingConstants.CENTER) );
    // Noise steps 0 to 10, later divided by 10 into a 0.0 to 1.0 fraction; the default 2 gives
    // 0.2.
    noiseSlider = new JSlider(JSlider.HORIZONTAL, 0, 10, 2);
    noiseSlider.addChangeListener(new noiseListener());
    noiseSlider.setMajorTickSpacing(10);
    noiseSlider.setMinorTickSpacing(1);
    noiseSlider.setPaintTicks(true);
    noiseSlider.setBorder(
      BorderFactory.createEmptyBorder(0,0,10,0));
    pS3.add( noiseSlider );
    p45.add(pS3);
    p4.add(p45);
    p4.add(regionList);
    add(p4);
  }
  private JButton addButton(String name, JPanel p,
    boolean state) {
    JButton b = new JButton(name);
    b.addActionListener(this);
    b.setEnabled(state);
    p.add(b);
    return b;
  }
  /**
   * Needs a loaded sample, because playback is only created by createAudioSample or segRest.
   */
  public void regPlay(){
    playback.start();
    samplingGraph.start();

  }
  /**
   * Region bounds are in analysis windows; each is scaled by winIncrement * getSizeInBytes() into
   * byte offsets. For example, a product of 3072 with region 2 to 5 gives from = 6144 and
   * clipLength = 9216.
   */
  public void playRegion(){
    int i = regionList.getCurrentlySelectedRegionStart();
    //create region
    int framesize = audioSample.winIncrement * audioSample.getSizeInBytes();
    playClip.from = framesize * i;
    playClip.clipLength = regionList.getCurrentlySelectedRegionEnd() * framesize - playClip.from;
    playClip.start();
    samplingGraph.start();
  }
  /**
   * Only Save WAVE is handled: it opens the named file on the current ByteChannel and routes its
   * output there, and does nothing before a ByteChannel exists.
   */
  public void actionPerformed(ActionEvent e) {
    Object obj = e.getSource();
    if (obj.equals(waveB)) {
      if (null != byteChannel){
        String fname = textField.getText().trim();
        byteChannel.initializeFile(fname);
        byteChannel.outToFile = true;
      }
    }
  }
  /**
   * If no ByteChannel is running, the plain Playback and the graph cursor are stopped; otherwise
   * the ByteChannel stops its own sound.
   */
  public void stopSound(){
    if ((byteChannel == null) ||
        (byteChannel.keepGoing == false)){
      playback.stop();
      samplingGraph.stop();
    } else {
      byteChannel.stopSound();
    }
  }
  /**
   * A null path opens a chooser in user.dir that lists only .au, .wav, .aiff and .aif files. The
   * method returns true once that dialog closes, even when the user cancels. It returns false
   * after an exception or when a path is given, whether or not that load succeeded.
   */
  public boolean loadFile( String filePath) {
    if (null == filePath) {
      try {
        File f = new File(System.getProperty("user.dir"));
        JFileChooser fc = new JFileChooser(f);
        fc.setFileFilter( new javax.swing.filechooser.FileFilter() {
          public boolean accept(File f ){
            if (f.isDirectory() )
              return true;
            String name = f.getName();
            if (name.endsWith(".au") ||
                name.endsWith(".wav") ||
                name.endsWith(".aiff") ||
                name.endsWith(".aif") ){
              return true;
            }
            return false;
          }
          public String getDescription(){
            return ".au, .wav, .aif";
          }
        } );
        // The old segmentation is cleared before the dialog, so it is gone even if the user
        // cancels.
        separate.blank();
        int retVal = fc.showOpenDialog(null);
        if (retVal == JFileChooser.APPROVE_OPTION){
          File f2 = fc.getSelectedFile();
          createAudioSample(f2, true);
        }
        return true;
      } catch ( SecurityException se) {
        // A SecurityException here means missing applet permissions, so the dialog listing the
        // needed policy grants is shown.
        this.showInfoDialog();
        se.printStackTrace();
      } catch ( Exception ee) {
        ee.printStackTrace();
      }
    } else {
      createAudioSample( new File(filePath), true);
    }
    return false;
  }
  /**
   * Builds the ByteChannel and region list only when sectionsCurrent is false, so repeated plays
   * reuse the same sections until a segmentation or slider change invalidates them.
   */
  private void getReadyToPlay(){
    if (sectionsCurrent == false) {
      byteChannel = new ByteChannel(separate, audioSample, xFadeWins);
      samplingGraph.updateByteChannel(byteChannel);
      byteChannel.noise = noiseSlider.getValue() / 10.0; //noisyPercent
      regionList.initialize(byteChannel.noise, separate, topB);
      sectionsCurrent = true;
    }
  }
  /**
   * Always builds a fresh ByteChannel from the trigger and duration settings, without touching
   * sectionsCurrent, and also sets the pause and play buttons for the running stream.
   */
  public void randPlay( ConfigParams cp){
    topB.pausB.setEnabled(true); //enable pause button
    topB.playB.setText("Stop");
    byteChannel = new ByteChannel(separate, audioSample, xFadeWins,
      cp.trigger, cp.trigVar, cp.duration, cp.durVar);
    samplingGraph.updateByteChannel(byteChannel);
    byteChannel.noise = noiseSlider.getValue() / 10.0; //noisyPercent
    // setGain and setPan must run first, because the next two lines read the start, mid and end
    // values they store and spread them over chunkTime.
    byteChannel.setGain(cp.gainStart, cp.gainMid, cp.gainEnd);
    byteChannel.setPan(cp.panStart, cp.panMid, cp.panEnd);
    byteChannel.panShift.shiftControl(byteChannel.panS, byteChannel.panM, byteChannel.panE, (float)byteChannel.chunkTime);
    byteChannel.gainShift.shiftControl(byteChannel.gainS, byteChannel.gainM, byteChannel.gainE, (float)byteChannel.chunkTime);
    if (byteChannel.outToFile){
      String fname = textField.getText().trim();
      byteChannel.initializeFile(fname);
    }
    byteChannel.doWalk = cp.randWalk;
    byteChannel.startSound();
  }
  public void playScrambledRegions() {
    getReadyToPlay();
    regionList.play( byteChannel);
  }
  public void playOneRegion(){
    getReadyToPlay();
    regionList.playOne( byteChannel);
  }
  /**
   * Reuses the ByteChannel from getReadyToPlay when sections are current, and reopens the output
   * file if file output was switched on earlier.
   */
  public void randPlay(){
    getReadyToPlay();
    if (byteChannel.outToFile){
      String fname = textField.getText().trim();
      byteChannel.initializeFile(fname);
    }
    byteChannel.startSound();
  }
  /**
   * Only an existing regular file is loaded; anything else only reports a status message. The
   * signal cutoff is fixed at 768 and a new Playback replaces the old one. When setLoopSelection
   * is false the waveform is not redrawn. Load errors go to the graph's status text.
   */
  public void createAudioSample(File f, boolean setLoopSelection) {
   if ((null != f) && f.isFile()){
    try {
      samplingGraph.errStr = null;
      audioSample = new AudioSample(f);
      audioSample.setSignalCutoff(768); //threshold signal cut-off level
      playback = new Playback(this, audioSample, topB);//allow stop of playback
      topB.playB.setEnabled(true);
      topB.separateB.setEnabled(true);
      waveB.setEnabled(true);
      if (setLoopSelection == true)
        samplingGraph.createWaveForm(audioSample, separate, playback);
    } catch (Exception ex) {
      samplingGraph.reportStatus(ex.toString());
      ex.printStackTrace();
    }
   } else {
     samplingGraph.reportStatus("Audio file required.");
   }
  }
  /**
   * Same steps as the File version, except that the waveform is always redrawn.
   */
  public void createAudioSample(URL u) {
    try {
      samplingGraph.errStr = null;
      audioSample = new AudioSample(u);
      audioSample.setSignalCutoff(768); //threshold signal cut-off level
      playback = new Playback(this, audioSample, topB);//allow stop of playback
      topB.playB.setEnabled(true);
      topB.separateB.setEnabled(true);
      waveB.setEnabled(true);
      samplingGraph.createWaveForm(audioSample, separate, playback);
    } catch (Exception ex) {
      samplingGraph.reportStatus(ex.toString());
      ex.printStackTrace();
    }
  }
  /**
   * The stream is reset to its start before AudioSystem.write, which reads it to the end; a -1
   * result is treated as a write failure. The graph repaints whether or not the write worked.
   */
  public void saveToFile(String name,
      AudioFileFormat.Type fileType) {
    if (null == audioSample.inputStream) {
      samplingGraph.reportStatus("No loaded audio to save");
      return;
    }
    try{
      audioSample.inputStream.reset();
    } catch ( Exception e) {
      samplingGraph.reportStatus("Unable to reset stream " + e );
      e.printStackTrace();
      return;
    }
    fileName = name;
    File file = new File(fileName);
    try {
      if (AudioSystem.write(audioSample.inputStream,
          fileType, file) == -1) {
        throw new IOException("Problems writing to file");
      }
    } catch (Exception ex) {
      samplingGraph.reportStatus(ex.toString());
      ex.printStackTrace();
    }
    samplingGraph.repaint();
  }
  /**
   * Applies a precomputed Transitions synchronously, unlike segmentSample, and then updates the
   * count and views through segRest.
   */
  public void useTransition( int thresh, int filter,
    Transitions trans ){
    separate.initialize( audioSample);
    separate.thresholdPercent = thresh;
    separate.separateWithTransitions( filter, trans);
    segmentField.setText(new Long(separate.segments.size()).toString());
    segRest();
  }
  /**
   * Shows a centred 220x50 progress window; a new DefaultBoundedRangeModel starts at 0, so the
   * initial label reads "0%".
   */
  public void segmentSample(int thresh, int filter) {
    //show progress dialog
    rangeModel = new DefaultBoundedRangeModel();
    progressBar = new JProgressBar(rangeModel);
    progressBar.setStringPainted(true);
    progressBar.setString((int)( progressBar.getPercentComplete() * 100.0) + "%");
    JPanel p = new JPanel();
    frameP.getContentPane().add(p);
    p.add(progressBar);
    frameP.pack();
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    int w = 220; int h = 50;
    frameP.setLocation((d.width / 2 - w / 2),
      (d.height / 2 - h / 2));
    frameP.setSize(w, h);
    frameP.show();

    //start thread, enter values when done
    separate.initialize( audioSample);
    separate.thresholdPercent = thresh;

    final int filVal = filter; //for doing work
    SwingWorker worker = new SwingWorker() {
      public Object construct() {
        // The long analysis runs in construct and reports its progress through rangeModel and
        // progressBar.
        separate.separate( filVal, rangeModel, progressBar);
        return separate;
      }
      public void finished() {
        // on the event thread, as the window's fields and buttons are set here
        segmentField.setText(new Long(separate.segments.size()).toString());
        segRest();
        frameP.removeNotify(); //closes window
      }
    };
    worker.start();

  }
  /**
   * Does nothing when there are no segments. Otherwise it sizes the PlayClip from the entry at
   * index 1, or index 0 when that is the only one: (value + 2) * frame size * 768. For example,
   * value 10 with 4-byte frames gives 36864 bytes. It then rebuilds Playback, invalidates the play
   * sections, redraws the waveform and reconfigures the buttons.
   */
  public void segRest(){
    if( separate.segments.size() > 0){
      int bytesInSeg;
      if ( separate.segments.size() > 1) //set up the PlayClip clipLength
        bytesInSeg = (((Integer)separate.segments.get(1)).intValue() + 2) * //take neighboring segment size
          audioSample.format.getFrameSize() * 768;
      else //just get size of first segment
        bytesInSeg = (((Integer)separate.segments.get(0)).intValue() + 2) *
          audioSample.format.getFrameSize() * 768;
      playClip.clipLength = bytesInSeg;
      playback = new Playback(this, audioSample, topB);//to recreate if nec.
      sectionsCurrent = false; //reaquire loop sections of the new segmentation
      samplingGraph.createWaveForm(audioSample, separate, playback);
      topB.configureAfterSegmentation();
    }
  }
  /**
   * A null path or the text "null" skips loading entirely. With seg set, the .obj beside the audio
   * is tried first, and segmentSample runs if it is missing or unreadable.
   */
  public void loadUp( String filePath, boolean seg,
    int thresh, int noiseLevel, int filter,
    float gStart, float gMid, float gEnd,
    float pStart, float pMid, float pEnd,
    float trig, float trigVar, float dur, float durVar ){
    init(); //create the player
    if ((null != filePath) && (filePath.compareTo("null") != 0)){
      try {
        File audioFile = new File( filePath);
        createAudioSample( audioFile, true);
        if (seg == true) {
          // SliderListener reanalyzes transitions only while occupied is set.
          separate.occupied = true;//will prevent reanalysis
          try{
            int base = filePath.lastIndexOf(".");
            // "dir/a.wav" gives "dir/a" and then "dir/a.obj"; a path with no dot keeps the whole
            // path as the base.
            String fBase = (base < 0) ? filePath : filePath.substring( 0, base);
            FileInputStream fis = new FileInputStream( fBase + ".obj");
            Transitions trans;
            try {
              ObjectInputStream ois =
                new ObjectInputStream( fis );
              trans =
                  (Transitions)ois.readObject();
            } finally {
              fis.close();
            }
            useTransition( thresh, filter, trans);
          } catch ( Exception e){
            e.printStackTrace();
            System.out.println("no presaved object for "+filePath);
            segmentSample(thresh, filter);
          }
        }
      } catch ( Exception e){
        samplingGraph.reportStatus(e.toString());
      }
      // Setting the sliders fires their listeners, so the threshold listener reanalyzes with this
      // threshold.
      threshSlider.setValue( thresh);
      noiseSlider.setValue( noiseLevel);
      // When segmentation went to the worker, finished() later overwrites this count.
      segmentField.setText(new Long(separate.segments.size()).toString());
    }
  }
  /**
   * Same flow as loadUp, but the .obj URL is formed from the URL text; a URL without a dot makes
   * substring throw, which is caught and falls back to segmentSample.
   */
  public void loadURL( URL fileURL, boolean seg,
    int thresh, int noiseLevel, int filter,
    float gStart, float gMid, float gEnd,
    float pStart, float pMid, float pEnd,
    float trig, float trigVar, float dur, float durVar ){

    init(); //create the player
    createAudioSample( fileURL);
    if (seg == true) {
      separate.occupied = true;//will prevent reanalysis
      try{
        String fBase = fileURL.toString();
        int base = fBase.lastIndexOf(".");
        fBase = fBase.substring( 0, base);
        URL objURL = new URL(fBase+".obj");
        InputStream is = objURL.openStream();
        Transitions trans;
        try {
          ObjectInputStream ois = new ObjectInputStream( is );
          trans = (Transitions)ois.readObject();
        } finally {
          is.close();
        }
        System.out.println("loaded object "+ fBase+ ".obj");
        useTransition( thresh, filter, trans);
      } catch ( Exception e){
        e.printStackTrace();
        segmentSample(thresh, filter);
      }
    }

    threshSlider.setValue( thresh);
    noiseSlider.setValue( noiseLevel);
    segmentField.setText(new Long(separate.segments.size()).toString());
  }
  /**
   * With no argument only the empty window opens; otherwise the first argument is loaded as an
   * audio file.
   */
  public static void main(String s[]) {
    boolean applet =
      s.length < 1; //must be running as applet
    CapturePlayback c = new CapturePlayback();
    c.init();
    c.frame.show();
    if (!applet)
      c.createAudioSample(new File(s[0]), true);
  }
  /**
   * Plays clipLength bytes of audioSample.audioBytes starting at from, on its own thread, through
   * a new SourceDataLine for each run.
   */
  public class PlayClip implements Runnable {
    Thread thread;
    SourceDataLine line;
    public int from = 0;
    public int clipLength = 0;
    public void start( int f, int c) {
      from = f; clipLength = c;
      samplingGraph.errStr = null;
      thread = new Thread(this);
      thread.setName("PlayClip");
      thread.start();
    }
    public void start() {
      samplingGraph.errStr = null;
      thread = new Thread(this);
      thread.setName("PlayClip");
      thread.start();
    }
    /**
     * Only clears the thread reference, so a write already in progress finishes, but run then
     * skips drain.
     */
    public void stop() {
      thread = null;
    }
    /**
     * The message, if any, goes to the graph status. The UI reset runs only while thread is set,
     * and clearing thread keeps it from running twice.
     */
    private void shutDown(String message) {
      if (message != null) {
        samplingGraph.errStr = message;
        System.err.println(samplingGraph.errStr);
        samplingGraph.repaint();
      }
      if (thread != null) {
        thread = null;
        samplingGraph.stop();
        topB.pausB.setEnabled(false); //disable pause button
        if ( topB.playRegionB.getText().startsWith("Stop"))
          topB.playRegionB.setText("Play Region");
      }
    }
    public void run() {
      if (null == audioSample.audioBytes) {
        shutDown("No loaded audio to play clip back");
        return;
      }
      DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioSample.format);
      if (!AudioSystem.isLineSupported(info)) {
        shutDown("Line matching " + info + " not supported.");
        return;
      }
      try {
        line = (SourceDataLine) AudioSystem.getLine(info) ;
        line.open(audioSample.format, bufSize);
      } catch (LineUnavailableException ex) {
        shutDown("Unable to open the line: " + ex);
        ex.printStackTrace();
        return;
      }
      line.start();
      try {
        // write blocks until every byte of the range has been queued to the line.
        line.write(audioSample.audioBytes, from, clipLength);
      } catch (Exception e) {
        shutDown("Error during playback: " + e);
        e.printStackTrace();
      }
      // Drain only when not stopped, so a stopped clip closes without waiting for the buffered
      // audio.
      if (thread != null)
        line.drain();
      line.stop();
      line.close();
      line = null;
      shutDown(null);
    }
  }
  /**
   * Acts only when the slider is released and a ByteChannel exists: it stores value / 10 as the
   * noise fraction and flags the channel and sections for rebuilding.
   */
  class noiseListener implements ChangeListener {
      public void stateChanged(ChangeEvent e) {
        JSlider source = (JSlider)e.getSource();
        if (!source.getValueIsAdjusting()) {
          if (byteChannel != null){
            byteChannel.noise = source.getValue()/10.0; //noisyPercent
            byteChannel.invNeedsUpdate = true;
            sectionsCurrent = false; //reaquire loop sections
          }
        }
    }
  }
  /**
   * While occupied, transitions are reanalyzed on every slider step, and the channel, count and
   * graph refresh only on release. sectionsCurrent is cleared even when nothing was reanalyzed.
   */
  class SliderListener implements ChangeListener {
      public void stateChanged(ChangeEvent e) {
        JSlider source = (JSlider)e.getSource();
        if (separate.occupied){
          separate.thresholdPercent = source.getValue();
          separate.analyzeTransitions();
          if (!source.getValueIsAdjusting()) {
            if (byteChannel != null)
              if (byteChannel.keepGoing)
                 byteChannel.updateTransList();
            segmentField.setText(new Long(separate.segments.size()).toString());
            samplingGraph.updateSeps(separate);
          }
        }
        sectionsCurrent = false; //reaquire loop sections
    }
  }
} // End class
