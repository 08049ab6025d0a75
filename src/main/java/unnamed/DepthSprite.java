package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

public final class DepthSprite extends Sprite3D implements Layer
{
	public DepthSprite(boolean scaled)
	{
		// a blank image stands in for one that could not be loaded
		super(scaled, new Image2D(Image2D.RGBA, Image.createRGBImage(new int[1], 1, 1, true)), new Appearance());
	}
	
	public DepthSprite(boolean scaled, Image2D sourceImage, Appearance original)
	{
		super(scaled, sourceImage, original);
	}

	/**
	 * Whatever is passed, afterwards the appearance has a compositing mode with depth testing off.
	 */
	public final void setDepthTest(boolean foreground)
	{
		final Appearance ap = super.getAppearance();

		// set custom compositing mode
		CompositingMode compositingMode = ap.getCompositingMode();
		if(compositingMode == null)
		{
			compositingMode = new CompositingMode();
			ap.setCompositingMode(compositingMode);
		}

		// depth testing is always turned off, whatever is passed
		compositingMode.setDepthTestEnable(false);
	}
	
	/**
	 * Does nothing, whatever state is passed.
	 */
	public final void applyRenderState(long previousRenderState, int cullFace){}
	
	public final void setVisible(boolean cancel)
	{
		// cancel goes straight through, so true makes the sprite render.
		super.setRenderingEnable(cancel);
	}
}
