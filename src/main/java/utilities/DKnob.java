package utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

/**
 * A round knob with a value from 0 to 1. Dragging the mouse up on it turns it up, dragging down
 * turns it down; the pointer runs from lower left (0) round to lower right (1).
 */
public class DKnob extends JComponent {
	private float val = 0;
	private int lastY;

	public DKnob() {
		setPreferredSize(new Dimension(40, 40));
		MouseInputAdapter turner = new MouseInputAdapter() {
			public void mousePressed(MouseEvent e) {
				lastY = e.getY();
			}
			public void mouseDragged(MouseEvent e) {
				// 100 pixels of drag turn the knob through its whole range
				float v = val + (lastY - e.getY()) / 100.0f;
				lastY = e.getY();
				setVal(Math.max(0.0f, Math.min(1.0f, v)));
				ChangeEvent ce = new ChangeEvent(DKnob.this);
				ChangeListener[] ls = listenerList.getListeners(ChangeListener.class);
				for (int i = 0; i < ls.length; i++)
					ls[i].stateChanged(ce);
			}
		};
		addMouseListener(turner);
		addMouseMotionListener(turner);
	}

	/** Sets the value and repaints, without telling the listeners. */
	public void setVal(float v) {
		val = v;
		repaint();
	}

	public float getValue() {
		return val;
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int d = Math.min(getWidth(), getHeight()) - 4;
		int x = (getWidth() - d) / 2;
		int y = (getHeight() - d) / 2;
		g2.setColor(Color.lightGray);
		g2.fillOval(x, y, d, d);
		g2.setColor(Color.darkGray);
		g2.drawOval(x, y, d, d);
		double angle = Math.toRadians(225 - 270 * val);
		int cx = x + d / 2;
		int cy = y + d / 2;
		g2.drawLine(cx, cy, cx + (int) (Math.cos(angle) * d / 2), cy - (int) (Math.sin(angle) * d / 2));
	}
}
