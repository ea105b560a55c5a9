/*
 * A Swing panel of playback buttons that turns each click into calls on the CapturePlayback
 * controller, or on the RegionList to stop region playback. Every button reports to the single
 * actionPerformed handler, which finds the clicked button by identity. Several buttons act as
 * toggles: their current label records whether something is playing, and that label is flipped on
 * each click. Only Load starts enabled; configureAfterSegmentation later enables the random and
 * region controls.
 */
package sound;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class TopButtons extends JPanel implements ActionListener {
  /**
   * Controller whose methods and exposed fields (playback line, slider, filter, clip, graph) the
   * handlers use directly.
   */
  CapturePlayback cp;
  RegionList rl;
  
  JButton playRegionB, scrambleRegionB, playB, captB,
    pausB, loadB, separateB, randSecB, oneRegionB;
  
  public TopButtons (CapturePlayback _cp, RegionList _rl) {
    super();
    
    rl = _rl;
    cp = _cp;
    
    playB = addButton("Play", this, false);
    pausB = addButton("Pause", this, false);
    loadB = addButton("Load...", this, true);
    separateB = addButton("Separate", this, false);
    randSecB = addButton("Random Play", this, false);
    playRegionB = addButton("Play Region", this, false);
    scrambleRegionB = addButton("Scramble Region", this, false);
    
    oneRegionB = addButton(">", this, false);
    
  }
  
  /**
   * Registers this panel as the listener and adds the button to p; state is the initial enabled
   * flag.
   */
  private JButton addButton(String name, JPanel p, boolean state) {
    JButton b = new JButton(name);
    b.addActionListener(this);
    b.setEnabled(state);
    p.add(b);
    return b;
  }
  
  /**
   * Called once segmentation exists; it enables Random Play and the three region buttons, but not
   * Play or Pause.
   */
  public void configureAfterSegmentation() {
    randSecB.setEnabled(true);
    playRegionB.setEnabled(true);
  	scrambleRegionB.setEnabled(true);
 	oneRegionB.setEnabled(true);
  }
  
  /**
   * Toggle state lives in label text tested with startsWith, so any relabeling must keep these
   * prefixes consistent. For example, Scramble Region reads "Stop" while playing, and the next
   * click stops playback through rl.
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source.equals(playB)) {
      if (playB.getText().startsWith("Play")) {
        pausB.setEnabled(true);
        playB.setText("Stop");
        cp.regPlay();
      } else {
        pausB.setEnabled(false);
        playB.setText("Play");
        cp.stopSound();
      }
    } else if (source.equals(this.scrambleRegionB)) {
      if (scrambleRegionB.getText().startsWith("Scramble")) {
        scrambleRegionB.setText("Stop");
        playB.setEnabled(false);
        randSecB.setEnabled(false);
        pausB.setEnabled(true);
        playRegionB.setEnabled(false);
        cp.playScrambledRegions();
      } else {
        scrambleRegionB.setText("Scramble Region");
        playB.setEnabled(true);
        randSecB.setEnabled(true);
        playRegionB.setEnabled(true);
        //send rl (RegionList) the goahead to stop
        rl.stopSound();
      }
    } else if (source.equals(this.oneRegionB)){
      if(this.oneRegionB.getText().startsWith(">")) {
      	oneRegionB.setText("stop");
      	playB.setEnabled(false);
        randSecB.setEnabled(false);
        pausB.setEnabled(true);
        playRegionB.setEnabled(false);
        cp.playOneRegion(); 
	}
     else {
      	this.oneRegionB.setText(">");
    	playB.setEnabled(true);
        randSecB.setEnabled(true);
        playRegionB.setEnabled(true);
        //send rl (RegionList) the goahead to stop
        rl.stopSound();  	
      }
    }  else if (source.equals(pausB)) {
      if (pausB.getText().startsWith("Pause")) {
        // The line is paused or resumed only if a playback thread exists, but the label flips
        // either way.
        if (cp.playback.thread != null) {
          cp.playback.line.stop();
        }
        pausB.setText("Resume");
      } else {
        if (cp.playback.thread != null) {
          cp.playback.line.start();
        }
        pausB.setText("Pause");
      }
    } else if (source.equals(loadB)) {
      // When loadFile reports true, the region controls are disabled until the new sample is
      // segmented again.
      if (cp.loadFile(null)) {
        randSecB.setEnabled(false);
        playRegionB.setEnabled(false);
        scrambleRegionB.setEnabled(false);
        oneRegionB.setEnabled(false);
      }
    } else if (source.equals(separateB)) {
      // Disabled for the duration of segmentSample and enabled again once that call returns.
      separateB.setEnabled(false);
      cp.segmentSample(cp.threshSlider.getValue(), cp.wavFilter);
      separateB.setEnabled(true);
    } else if (source.equals(playRegionB)) {
      // The label starts as "Play Region", so a "Stop" prefix means a region clip is playing.
      if (this.playRegionB.getText().startsWith("Stop")) {
        cp.playClip.stop();
        cp.samplingGraph.stop();
        this.playRegionB.setText("Play Region");
      } else {
        pausB.setEnabled(true);
        playRegionB.setText("Stop");
        cp.playRegion();
      }
    } else if (source.equals(randSecB)) {
      pausB.setEnabled(true);
      // Relabels Play as "Stop", so the next Play click calls stopSound instead of regPlay.
      playB.setText("Stop");
      cp.randPlay();
    }
  }
}
