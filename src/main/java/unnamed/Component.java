/*
 * Abstract base that subclasses fill in to draw onto an LCDUI Graphics and to advance, with a
 * shared public integer state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Component {

	public int state = 0;

	public abstract void paint(Graphics g);

	public abstract void update();

}
