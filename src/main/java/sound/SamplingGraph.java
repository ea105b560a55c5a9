/*
 * Draws an audio sample as a min/max waveform with red separation markers, lets the user drag a
 * selection that snaps to those markers, and moves a playback cursor. createWaveForm stores the
 * sample, segmentation and Playback, then calls sketchWaveForm, which turns samples and segment
 * positions into cached Line2D lists in pixel coordinates. paint only replays those lists, and
 * setBounds rebuilds them on resize. Press, drag and release record marker indices in
 * regionSegNumber and pass them to the RegionList lowest first. A thread started by start polls
 * the audio line every 100 ms into seconds, which paint turns into the cursor position.
 */
package sound;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Vector;

import javax.swing.JPanel;

import wavelet.WindowedSegmentation;

class SamplingGraph extends JPanel
    implements Runnable, MouseListener, MouseMotionListener {

    /**
     * The polling loop in run keeps going while this is non-null; stop clears it and interrupts
     * the thread.
     */
    private Thread thread;
    private Font font10 = new Font("serif", Font.PLAIN, 10);
    private Font font12 = new Font("serif", Font.PLAIN, 12);
    Color jfcBlue = new Color(204, 204, 255);
    Color pink = new Color(255, 175, 175);

    /**
     * One vertical Line2D per pixel column, spanning that column's high and low sample, rebuilt by
     * sketchWaveForm.
     */
    Vector lines = new Vector();
    AudioSample audioSample;
    /**
     * Selection bounds in pixels, set from marker positions by closeTo or showRegion; first_x ends
     * up greater than last_x after a leftward drag.
     */
    public int first_x;
    public int last_x;
    /**
     * When true, paint fills the yellow selection rectangle; a press clears it, and a drag or
     * showRegion sets it.
     */
    public boolean selecting = false;
    /**
     * Red marker lines, one per segment value; closeTo treats them as ordered left to right.
     */
    Vector seps = new Vector();
    /**
     * A non-null message replaces the whole graph in paint with an ERROR heading and wrapped text.
     */
    public String errStr;
    static boolean DEBUG = false;
    Playback playback;
    ByteChannel byteChannel;
    /**
     * Playback position in seconds, written by the polling thread and read by paint; 0 hides the
     * cursor.
     */
    double seconds;
    RegionList regions;
    /**
     * Marker indices of the selection: [0] from the press, [1] from the drag.
     */
    int[] regionSegNumber = new int[2];

    WindowedSegmentation separate;

    /**
        Redraws the waveform when the panel is resized.
    */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        if(DEBUG) System.out.println("resized!");
	    // Lines are cached in pixel coordinates, so a new size needs them rebuilt; before
	    // createWaveForm there is nothing to rebuild.
	    if(audioSample != null) {
            sketchWaveForm();
            repaint();
        }
    }

    public SamplingGraph(RegionList _regions) {
        setBackground(new Color(20, 20, 20));
        addMouseMotionListener(this);
        addMouseListener(this);
        regions = _regions;
        regions.setSg(this);
    }

    public void mousePressed(MouseEvent e) {
        // Snaps the press to the nearest marker at or left of the pointer and stores its index in
        // regionSegNumber[0].
        first_x = closeTo(e.getX(), false, 0);

        // Starts a zero-width selection, so releasing without a drag sends the same index twice.
        last_x = first_x;
        regionSegNumber[1] = regionSegNumber[0];

        // The highlight and the new-region button stay off until a drag.
        selecting = false;
        regions.deactivateNewRegionButton();
        repaint();
    }

    public void updateByteChannel(ByteChannel bb) {
        byteChannel = bb;
    } // updateByteChannel

    /**
     * Scans markers left to right for the first whose x exceeds tx. With next_greater it returns
     * that marker, otherwise the one before it (0 when none precedes), and stores the chosen index
     * in regionSegNumber[whichRegion]. With markers at 10, 50, 90, 130 and tx 60 it returns 90
     * with index 2, or 50 with index 1. The loop skips the last marker, so tx 95 falls through to
     * the tail: 130 with index 3, or 90 with index 2. With no markers and next_greater false it
     * returns 0, index 0.
     */
    private int closeTo(int tx, boolean next_greater, int whichRegion) {
        double prevV = 0.0;
        for(int i=0; i<seps.size()-1; i++) {
            double v = ((Line2D.Double)seps.get(i)).getX1();
            if(v > tx) {
                if(next_greater) {
                    regionSegNumber[whichRegion] = i;
                    return((int)v);
                } else {
                    if(i>0) regionSegNumber[whichRegion] = i-1;
                    else regionSegNumber[whichRegion] = 0;
                    return((int)prevV);
                }
            } // if
            prevV = v;
        } // for
        // No checked marker lies right of tx: snap to the last marker, or for a left edge to the
        // second-to-last.
        if(next_greater) {
            regionSegNumber[whichRegion] = seps.size()-1;
            return((int)((Line2D.Double)seps.lastElement()).getX1());
        } else {
            if(seps.size()-1 > 0) regionSegNumber[whichRegion] = seps.size()-2;
            else regionSegNumber[whichRegion] = 0;
            return((int)prevV);
        }
    } // closeTo

    public void mouseDragged(MouseEvent e) {
        // closeTo with next_greater reads lastElement, so an empty marker list has to stop here.
        if(seps == null || seps.size() <= 0) return;
        regions.activateNewRegionButton();
        selecting = true;
        // The drag end snaps to the first marker right of the pointer and stores its index in
        // regionSegNumber[1].
        last_x = closeTo(e.getX(), true, 1);
        repaint();
    }

    public void mouseReleased(MouseEvent e) {
        if(DEBUG) {
            System.out.println("mouse released at "
                           + e.getX() + ","
                           + e.getY());
        }
        // Indices go to the RegionList lowest first, whichever way the drag went.
        if(regionSegNumber[0] < regionSegNumber[1])
            regions.setRegionBoundary(regionSegNumber[0], regionSegNumber[1]);
        else
            regions.setRegionBoundary(regionSegNumber[1], regionSegNumber[0]);
    }
    public void mouseMoved(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}

    /**
     * A null message clears the stored error without repainting.
     */
    public void reportStatus(String msg) {
        errStr = msg;
        if (errStr != null) {
            System.out.println(errStr);
            repaint();
        }
    }

    public void showRegion(int from, int to) {
        int w = getSize().width;
        // Uses the same segment-to-pixel mapping as the markers, but with integer division, so
        // edges match the marker lines up to truncation.
        int frames_per_pixel = audioSample.signalCutoff / w;
        selecting = true;

        // Unlike updateSeps, this reads the separate field, so it follows the segmentation given
        // to createWaveForm.
        first_x = 768*(((Integer)separate.segments.get(from)).intValue()+2)/frames_per_pixel;
        last_x = 768*(((Integer)separate.segments.get(to)).intValue()+2)/frames_per_pixel;
        repaint();
    } // showRegion

    /** Builds the waveform lines and separation markers from the audio sample. */
    private void sketchWaveForm() {
        seps.removeAllElements();
        lines.removeAllElements();
        Dimension size = getSize();
        int w = size.width;
        int h = size.height - 15;
        if(DEBUG) System.out.println("w: " + w + " h " + h);
        int[] audioData = audioSample.getDisplayFormat();
        audioSample.displayData = null;

        // Samples per pixel column, by integer division. With signalCutoff 48000 and width 600,
        // this is 80 samples, so column x reads audioData[80x] to audioData[80x+79].
        int frames_per_pixel = audioSample.signalCutoff / w;
        int sampleInc = frames_per_pixel;
        int vidx = 0;
        byte b2;
        byte b;

        if(DEBUG) {
            System.out.println("SamplingGraph");
            System.out.println("audio Data.length: "+audioData.length);
            System.out.println("frames_per_pixel = " + frames_per_pixel);
            System.out.println("sampleInc = " + sampleInc);
        }
        // render all the pixels into the array
        for(int x = 0; x < w && audioData != null; x++) {
			// Column x reads samples x*sampleInc up to x*sampleInc+sampleInc-1; samples past
			// w*sampleInc are not drawn.
			vidx = x*sampleInc;
            // get the maximum and minimum values for the audio data.
            int maxValIdx = vidx;
		    // Both extremes start at 0 and both indices at the column's first sample, so in a
		    // column with no negative sample the low end is that first sample.
		    int maxVal = 0;
		    int minValIdx = vidx;
		    int minVal = 0;
		    for(int j=vidx; j<vidx+sampleInc; j++) {
				if(audioData[j] > maxVal) { maxValIdx = j; maxVal = audioData[j];}
				else if(audioData[j] < minVal) {minValIdx = j; minVal = audioData[j];}
			} // for
			// Both formats end as a signed byte: 8-bit values are cast directly, 16-bit values
			// scaled by 128/32768, so 16384 becomes 64.
			if(audioSample.format.getSampleSizeInBits() == 8) {
                b = (byte) audioData[maxValIdx];
                b2 = (byte) (audioData[minValIdx]);
		    } else{
				b = (byte)(128*audioData[maxValIdx]/32768);
				b2 = (byte)(128*audioData[minValIdx]/32768);
			} // if
		    // Maps the byte range onto 0..h with positive values upward: with h 256, byte 64 gives
		    // y 64 and 0 gives 128. The arithmetic is integer, so fractions are dropped before the
		    // double is stored.
		    double v1 = h*(128 - b)/256;
		    double v2 = h*(128 - b2)/256;
		    lines.add(new Line2D.Double(x, v1, x, v2));

	    } // for x

        // add the separation markers
        if(separate != null) {
            if(DEBUG) System.out.println("organizing separations: " + separate.segments.size());

            for(int i=0; i<separate.segments.size(); i++) {
                // Segment value s maps to x = 768*(s+2)/sampleInc; with sampleInc 80, value 10
                // lands at 115.2.
                double vt = 768.0*(((Integer)separate.segments.get(i)).intValue()+2)/sampleInc;
                seps.add(new Line2D.Double(vt, 0.0, vt, h-1));
            } // for
        } // if
        // Update graph
        repaint();
    }

    /**
     * updateSeps and showRegion read audioSample, so this has to run before them.
     */
    public void createWaveForm(AudioSample as, WindowedSegmentation separate,
                               Playback p) {
        audioSample = as;
        playback = p;
        this.separate = separate;
        sketchWaveForm();
    }

    /**
     * Rebuilds only the markers, keeping the waveform lines and the stored separate field; these
     * markers end at h-17 rather than h-1.
     */
    public void updateSeps(WindowedSegmentation separate) {
        seps.removeAllElements();
        Dimension size = getSize();
        int w = size.width;
        int h = size.height - 15;

        int frames_per_pixel = audioSample.signalCutoff / w;
        int sampleInc = frames_per_pixel;
        if(separate != null) {
            if(DEBUG) System.out.println("organizing separations: " + separate.segments.size());

            for(int i=0; i<separate.segments.size(); i++) {
                double vt = 768.0*(((Integer)separate.segments.get(i)).intValue()+2)/sampleInc;
                seps.add(new Line2D.Double(vt, 0.0, vt, h-17));
            } // for
        } // if
        repaint();
    } // updateSeps

    public void paint(Graphics g) {
        Dimension size = getSize();
        int w = size.width;
        int h = size.height;
        int totalLabelHeight = 15;
        Graphics2D g2 = (Graphics2D) g;
        g2.setBackground(getBackground());
        // Clears the panel and fills the 15-pixel white strip at the bottom that holds the status
        // text.
        g2.clearRect(0, 0, w, h);
        g2.setColor(Color.white);
        g2.fillRect(0, h - totalLabelHeight, w, totalLabelHeight);
        if(errStr != null) {
            g2.setColor(jfcBlue);
            g2.setFont(new Font("serif", Font.BOLD, 18));
            g2.drawString("ERROR", 5, 20);
            AttributedString as = new AttributedString(errStr);
            as.addAttribute(TextAttribute.FONT, font12, 0, errStr.length());
            AttributedCharacterIterator aci = as.getIterator();
            FontRenderContext frc = g2.getFontRenderContext();
            LineBreakMeasurer lbm = new LineBreakMeasurer(aci, frc);
            // Wraps the message to the panel width less 5-pixel margins; a right-to-left line is
            // pushed against the right edge.
            float x = 5, y = 25;
            lbm.setPosition(0);
            while(lbm.getPosition() < errStr.length()) {
                TextLayout tl = lbm.nextLayout(w - x - 5);
                if(!tl.isLeftToRight()) { x = w - tl.getAdvance(); }
                tl.draw(g2, x, y += tl.getAscent());
                y += tl.getDescent() + tl.getLeading();
            }
        } else if (audioSample != null) {
            g2.setColor(Color.black);
            g2.setFont(font12);
            g2.drawString("File: " +
                          audioSample.getFileName() +
                          "  Length: " +
                          String.valueOf(audioSample.audioBytes.length/audioSample.getBytesPerSecond()) +
                          "  Position: " + String.valueOf(seconds),
                          3, h-4);
            if(selecting) {
                g2.setPaint(Color.yellow);
                // The rectangle starts at the smaller x, since a leftward drag leaves last_x below
                // first_x.
                if(first_x < last_x)
                    g2.fill(new Rectangle(first_x, 0, last_x-first_x, h-totalLabelHeight-2));
                else
                    g2.fill(new Rectangle(last_x, 0, first_x-last_x, h-totalLabelHeight-2));
            }
            // draw the wave form
            g2.setColor(jfcBlue);
            for(int i=0; i<lines.size(); i++) {
                g2.draw((Line2D)lines.get(i));
            } // for

            // draw the separation markers
            g2.setColor(Color.red);
            for(int i=0; i<seps.size(); i++) {
                g2.draw((Line2D)seps.get(i));
            } // for

            // Cursor x is the played fraction of the total length across the width: 2.5 s of a 10
            // s sample on a 600-pixel panel gives x 150.
            if (seconds != 0.0) {
                double x = seconds / (audioSample.audioBytes.length/audioSample.getBytesPerSecond()) * w;
                g2.setColor(pink);
                g2.setStroke(new BasicStroke(3.0f));
                g2.draw(new Line2D.Double(x, 0, x, h-totalLabelHeight-2));
            }
        }
        // Repaints the RegionList together with the graph.
        regions.repaint();
    }

    public void start() {
        thread = new Thread(this);
        thread.setName("SamplingGraph");
        thread.start();
        seconds = 0;
    }

    public void stop() {
        // Interrupting wakes the thread from sleep, and the caught exception ends its loop.
        if(thread != null) thread.interrupt();
        thread = null;
    }

    public void run() {
        seconds = 0;
        while (thread != null) {
            // An open Playback line takes precedence over the ByteChannel line. The first division
            // is on a long, so the position is cut to whole milliseconds: 2,345,678 µs gives 2.345
            // s.
            if ((playback.line != null) && (playback.line.isOpen()))
                seconds = playback.line.getMicrosecondPosition() / 1000 / 1000.0;
            else if (byteChannel != null && byteChannel.keepGoing)
                seconds = byteChannel.m_line.getMicrosecondPosition() / 1000 / 1000.0;
            try { Thread.sleep(100); } catch (Exception e) { break; }
            repaint();
            // While a Playback line exists but is closed, waits in 10 ms steps instead of
            // repainting.
            while (playback.line != null && !playback.line.isOpen()) {
                try { Thread.sleep(10); } catch (Exception e) { break; }
            }
        }
        // Reset to 0 so the cursor disappears on the final repaint.
        seconds = 0;
        repaint();
    }

};
