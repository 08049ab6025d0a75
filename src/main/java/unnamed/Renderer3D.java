/*
 * Implements the engine's rendering calls on M3G: the constructor registers itself as
 * Engine.instance, takes the Graphics3D singleton, and builds a black background plus a
 * one-keyframe orientation animation used only by quaternionToAxisAngle. A frame runs paint, which
 * binds the LCDUI Graphics and clears it, then applyCamera and render for each model, then finish,
 * which releases the target; Graphics3D needs that bind and release pairing. The factory methods
 * return M3G-backed models, matrices, sprites and projectors. applyCamera and render cast the
 * engine types back to M3G classes, so their arguments must have those runtime types.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexArray;

public final class Renderer3D extends Engine {

	private Graphics3D graphics3D;
	private Background background;

	/**
	 * These statics are shared by all instances and are only set by the constructor, so
	 * quaternionToAxisAngle fails on null until a Renderer3D exists.
	 */
	private static Group sceneRoot;
	private static KeyframeSequence keyframes;
	private static AnimationController controller;
	private static AnimationTrack track;
	private static float[] orientation;

	public Renderer3D() {
		Engine.instance = this;
		this.graphics3D = Graphics3D.getInstance();

		sceneRoot = new Group();
		orientation = new float[4];
		// One keyframe with four components feeds the ORIENTATION track, which M3G reads as a
		// quaternion; STEP interpolation makes a sample return the stored value unchanged.
		keyframes = new KeyframeSequence(1, 4, KeyframeSequence.STEP);
		controller = new AnimationController();
		track = new AnimationTrack(keyframes, AnimationTrack.ORIENTATION);
		sceneRoot.addAnimationTrack(track);
		track.setController(controller);
		keyframes.setDuration(40);

		this.background = new Background();
		this.background.setColor(0xFF000000);
	}

	public final void paint(Graphics g) {
		// The target stays bound until finish calls releaseTarget; binding again before that is an
		// error in Graphics3D.
		this.graphics3D.bindTarget(g);
		this.graphics3D.clear(this.background);
	}

	public final void applyCamera(GameEntity entity) {
		EntityCamera renderState = entity.camera;
		// The camera's orientation must be an M3G Transform and its projection an M3G Camera at
		// runtime, or these casts throw.
		Transform orientationTransform = (Transform) renderState.orientation;
		this.graphics3D.setCamera((Camera) renderState.projection, orientationTransform);
		this.graphics3D.setViewport(renderState.viewX, renderState.viewY, renderState.viewWidth, renderState.viewHeight);
	}

	public final void finish() {
		this.graphics3D.releaseTarget();
	}

	public final void render(ModelTemplate template, Matrix4 matrix) {
		Node node = ((SceneGroup) template).group;
		Transform param = null;
		if (matrix != null) {
			param = (Transform) matrix;
		}
		// A null matrix is passed straight to Graphics3D, which then renders the group with an
		// identity transform.
		this.graphics3D.render(node, param);
	}

	public final Renderable createMesh(String resourcePath, String textureName, int renderType) {
		return new SceneModel(resourcePath, textureName, renderType);
	}

	public final StateGroup loadAnimation(String resourcePath) {
		AnimationSet animTrack = new AnimationSet();
		InputStream is = animTrack.getClass().getResourceAsStream(resourcePath);
		// A missing resource gives back an empty AnimationSet; a read error is printed and the set
		// is returned with whatever was read before it.
		if (is != null) {
			DataInputStream dis = new DataInputStream(is);
			try {
				BinaryUtils.skipHeader(dis);
				animTrack.readTrack(dis);
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return animTrack;
	}

	public final Transformable3D createTransformable() {
		return new RotatableGroup();
	}

	public final Matrix4 createMatrix() {
		return new Matrix4Impl();
	}

	public final void applyVertexColors(SceneWorld world, SceneLoader loader, String resourcePath) {
		try {
			// Every root object in the file is cast to VertexArray, and its user ID names the game
			// object whose model it colours.
			Object3D[] objects = Loader.load(resourcePath);
			for (int i = 0; i < objects.length; i++) {
				VertexArray vertexArray = (VertexArray) objects[i];
				int typeId = vertexArray.getUserID();
				GameObject gameObj = null;
				// While the loader still holds its object list, the first entry with a matching
				// typeId wins; otherwise the world's id lookup is used. Arrays with no match or no
				// model are skipped.
				if (loader.sceneObjects != null) {
					for (int j = 0; j < loader.sceneObjects.size(); j++) {
						GameObject found = (GameObject) loader.sceneObjects.elementAt(j);
						if (found.typeId == typeId) {
							gameObj = found;
							break;
						}
					}
				} else {
					gameObj = world.findById(typeId);
				}
				if (gameObj != null && gameObj.modelTemplate != null) {
					Node groupNode = ((SceneGroup) gameObj.modelTemplate).group;
					this.applyColors(groupNode, vertexArray);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the node tree depth first: each Mesh gets the same colour array, and Groups pass it on
	 * to every child; other node types are ignored.
	 */
	private void applyColors(Node node, VertexArray vertexArray) {
		if (node instanceof Mesh) {
			((Mesh) node).getVertexBuffer().setColors(vertexArray);
			Mesh mesh = (Mesh) node;
			for (int i = 0, count = mesh.getSubmeshCount(); i < count; i++) {
				Texture2D texture = mesh.getAppearance(i).getTexture(0);
				if (texture != null) {
					// Modulate multiplies texture unit 0 by the new vertex colours, so the colours
					// tint the texture instead of being hidden by it.
					texture.setBlending(Texture2D.FUNC_MODULATE);
				}
			}
		} else if (node instanceof Group) {
			Group group = (Group) node;
			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				this.applyColors(group.getChild(i), vertexArray);
			}
		}
	}

	public final ModelTemplate createModelTemplate() {
		return new SceneGroup();
	}

	public final DepthSprite createSprite(boolean flag, String resourcePath, int screenSize) {
		try {
			Image img = Image.createImage(resourcePath);
			Image2D image2d = new Image2D(Image2D.RGBA, img);
			Appearance appearance = new Appearance();
			CompositingMode compositingMode = new CompositingMode();
			// Alpha blending lets the RGBA image's transparent pixels show what is behind the
			// sprite.
			compositingMode.setBlending(CompositingMode.ALPHA);
			appearance.setCompositingMode(compositingMode);
			return new DepthSprite(true, image2d, appearance);
		} catch (IOException e) {
			e.printStackTrace();
			// If the image can't be loaded, a sprite without image or appearance is returned
			// instead of null.
			return new DepthSprite(true);
		}
	}

	/**
	 * Writes the four values as the single keyframe, samples the track on sceneRoot, and reads the
	 * group's orientation back as angle then axis. The same static array is filled and returned on
	 * every call, so a caller must copy the result before the next call.
	 */
	public static float[] quaternionToAxisAngle(float angle, float axisX, float axisY, float axisZ) {
		orientation[0] = angle;
		orientation[1] = axisX;
		orientation[2] = axisY;
		orientation[3] = axisZ;
		float[] orient = orientation;
		keyframes.setKeyframe(0, 0, orient);
		sceneRoot.animate(40);
		sceneRoot.getOrientation(orient);
		return orientation;
	}

	public final Projector createProjector() {
		return new ProjectedCamera();
	}
}
