package sound;

import java.awt.Toolkit;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

/*
 * Shifts a float control of a line from a start value via a middle value
 * to an end value over a given time.
 */
public class MyShift {
  private FloatControl m_control;

  private float toPan, midPan, fromPan;

  Toolkit toolkit;

  Timer timer;

  float precision, numUpdate, updatePeriod, chunkTime, soFar;

  int updateSoFar;

  volatile boolean cancelAll = false;

  static boolean DEBUG = false;

  /**
   * If the line lacks this control type, m_control stays null. The getters then return 0,
   * setControl does nothing and shiftControl schedules nothing.
   */
  public MyShift(SourceDataLine line, FloatControl.Type p_type) {

    if (line.isControlSupported(p_type)) {
      m_control = (FloatControl) line.getControl(p_type);

      if (DEBUG) {
        System.out.println("max balance: " + m_control.getMaximum());
        System.out.println("min balance: " + m_control.getMinimum());
        System.out.println("balance precision: " + m_control.getPrecision());
      }

    } else {
      System.out.println(p_type + " is not supported");
    }
    toolkit = Toolkit.getDefaultToolkit();
    timer = new Timer();
  }

  /**
   * Returns the current value of the control (if it exists) or 0.
   */
  public float getControl() {
    if (hasControl())
      return m_control.getValue();
    else
      return 0.0f;
  }

  /**
   * Indicate if the line has the control.
   */
  public boolean hasControl() {
    return (m_control != null);
  }

  public float getPrecision() {
    if (hasControl())
      return m_control.getPrecision();
    else
      return 0.0f;
  }

  public float getMaximum() {
    if (hasControl())
      return m_control.getMaximum();
    else
      return 0.0f;
  }

  public float getMinimum() {
    if (hasControl())
      return m_control.getMinimum();
    else
      return 0.0f;
  }

  /**
   * Set the value of the control (if it exists). If the control doesn't
   * exist, do nothing.
   */
  public void setControl(float f_value) {
    // for now only set control if we're not in the middle of a chunk
    if (hasControl() && (chunkTime == 0.0f))
      m_control.setValue(f_value);
  }

  // this sets up the control for a shift.
  // startControl, midControl, endControl are the values passed through.
  // chunk length is time in sec to complete the shift

  public void shiftControl(float startControl, float midControl, float endControl,
      float chunkLength) {

    if (DEBUG)
      System.out.println("ShiftControl: setting control from " + startControl + " to "
          + midControl + " to " + endControl + " over " + ((int) (chunkLength * 1000)) + " ms ");
    // The Timer period is in milliseconds. For example, 2.5 s becomes 2500.
    chunkLength *= 1000;// make into milliseconds
    fromPan = startControl;
    midPan = midControl;
    toPan = endControl;

    if (hasControl()) {
      // A zero length, or equal start, middle and end values, jumps straight to the end value.
      // The stepping below is still attempted.
      if (chunkLength == 0.0f || (fromPan == midPan && midPan == toPan))
        m_control.setValue(endControl);
      precision = m_control.getPrecision();
      // A negative precision is replaced by a step of 1.
      if (precision < 0.0f)
        precision = 1.0f;
      // number of updates
      numUpdate = Math.abs((fromPan - midPan) / precision) + Math.abs((midPan - toPan) / precision);
      // Example: 0 to 1 to 0 with precision 0.1 gives numUpdate 10 + 10 = 20. Over 2000 ms that is
      // an updatePeriod of 100 ms.
      updatePeriod = chunkLength / numUpdate;
      if (DEBUG) {
        System.out.println("precision: " + precision);
        System.out.println("numUpdate: " + numUpdate);
        System.out.println("updatePeriod " + updatePeriod);
      }

      try {
        // A new shift ends the one still running on this MyShift.
        timer.cancel();
        timer = new Timer();
        // The count is reset before the first tick, which runs at once.
        updateSoFar = 0;
        // The period is truncated to a long; a period under 1 ms is raised to 1 ms, so a short
        // shift on a fine control runs, only longer. A period of 0 (a zero length) makes
        // scheduleAtFixedRate throw IllegalArgumentException, which is swallowed, so no shift runs.
        timer.scheduleAtFixedRate(new PanTask(this), 0,
            (updatePeriod > 0.0f && updatePeriod < 1.0f) ? 1 : (long) updatePeriod);
      } catch (IllegalArgumentException ill) {
      }

    }
  }

  //this is a tricky class with three modes of operation:
  //mode 1: from pan to mid pan
  //mode 2: mid pan just reached, set direction for the second half
  //mode 3: mid to end pan.

  /**
   * Mode 1 steps from fromPan toward midPan by one precision per tick. Mode 2 takes one tick
   * that sets no value, only choosing the direction and resetting the count. Mode 3 steps from
   * midPan toward toPan and then cancels the timer it runs on, never a newer shift's.
   */
  static class PanTask extends TimerTask {
    float u;

    boolean justStart, justPast;

    int dir;

    private final MyShift owner;

    private final Timer timer;

    PanTask(MyShift owner) {
      this.owner = owner;
      timer = owner.timer;
      justStart = true;
      justPast = false;
      dir = 1;
    }

    public void run() {

      if (DEBUG) {
        System.out.println("updates so far: " + owner.updateSoFar);
        System.out.println("numUpdate: " + owner.numUpdate);
        System.out.println("justStart: " + justStart);
        System.out.println("justPast: " + justPast);
      }
      //mode 1
      if (justStart) {
        // dir starts at 1 and flips only when the first half descends.
        if (owner.fromPan > owner.midPan)
          dir = -1;
        // Each half runs while the count is below its own distance in steps of one precision.
        if (owner.updateSoFar < Math.abs(owner.fromPan - owner.midPan) / owner.precision) {
          u = owner.fromPan + dir * owner.updateSoFar * owner.precision;
          owner.m_control.setValue(u);
          owner.updateSoFar++;
        } else {
          justStart = false;
          justPast = true;
        }
      }

      else if (justPast) {//mode 2
        if (owner.midPan > owner.toPan)
          dir = -1;
        else dir = 1;
        // The count restarts so that mode 3 measures its steps from midPan.
        owner.updateSoFar = 0;
        justPast = false;
      } else if (!justPast) {//mode 3
        if (owner.updateSoFar < Math.abs(owner.midPan - owner.toPan) / owner.precision) {
          u = owner.midPan + (dir * owner.updateSoFar * owner.precision);
          owner.m_control.setValue(u);
          owner.updateSoFar++;
        } else {
          timer.cancel();
        }

      }
      // cancelAll stops the timer after any tick, in any mode.
      if (owner.cancelAll)
        timer.cancel();
    }
  }
}
