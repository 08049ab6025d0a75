package unnamed;

public interface Renderable {
	/**
	 * renderState is a bit set; state picks the culling mode.
	 */
	public void applyRenderState(long renderState, int state);

	public void setDepthTest(boolean depth);
	
	public void setVisible(boolean shown);
}
