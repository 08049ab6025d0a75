package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * A representation of a 3D model in the scene.
 *  This class loads a 3D model from a file and applies textures, materials, and other properties to it.
 * It also provides methods for hiding the model, setting its render state, and attaching it to a group.
 */
public final class SceneModel implements Renderable {

	/** Constant key used for identifying the texture name property in a model's metadata */
	public static Integer KEY_NAME = new Integer(0);

	/** Constant key used for identifying the X scale property in a model's metadata */
	private static Integer KEY_SCALE_X = new Integer(1);

	/** Constant key used for identifying the Y scale property in a model's metadata */
	private static Integer KEY_SCALE_Y = new Integer(2);

	/** Array of models in the 3D scene */
	private Object3D[] models;

	/**
	 * Creates a new 3D model in the scene from a file
	 * 
	 * @param filePath
	 *            The file path to the 3D model file
	 * @param textureResource
	 *            The texture image used for every submesh, or null or empty to use
	 *            the texture named in each appearance's metadata
	 * @param modelType
	 *            The type of 3D model file
	 */
	public SceneModel(String filePath, String textureResource, int modelType) {
		
		// Load model with textures
		if (modelType == 1) {
			// Only types 1 and 4 load anything. Any other type, or a load error, leaves models
			// null, and every later method then throws NullPointerException.
			try {
				loadModel(filePath, textureResource);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		// Load single model
		} else if (modelType == 4) { 
			try {
				loadSingle(filePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies the appropriate blending mode to a 3D object
	 * 
	 * @param object
	 *            The 3D object to apply blending to
	 */
	private void applyBlending(Object3D object) {
		// If the object is a group, apply blending to all children
		if (object instanceof Group) {
			Group group = (Group) object;
			int numChildren = group.getChildCount();
			for (int i = 0; i < numChildren; i++) {
				applyBlending(group.getChild(i));
			}
		} else if (object instanceof Mesh) {
			Mesh mesh = (Mesh) object;
			VertexBuffer vb = mesh.getVertexBuffer();
			// Only appearance 0 and its texture unit 0 are adjusted.
			if (mesh.getAppearance(0) == null) {
				return;
			}
			// Check if vertex colors are present
			VertexArray colors = vb.getColors();
			// With vertex colours, modulate lets them tint the texture; without them, replace
			// shows the texture colour alone.
			if (colors != null) {
				// Set blending mode for vertex color
				Appearance appearance = mesh.getAppearance(0);
				Texture2D texture = appearance.getTexture(0);
				if (texture != null) {
					texture.setBlending(Texture2D.FUNC_MODULATE);
				}
			} else {
				// Set blending mode for no vertex color
				Appearance appearance = mesh.getAppearance(0);
				Texture2D texture = appearance.getTexture(0);
				if (texture != null) {
					texture.setBlending(Texture2D.FUNC_REPLACE);
				}
			}
		}
	}

	/**
	 * Applies textures to a 3D object and its children
	 * 
	 * @param obj
	 *            The object to apply textures to
	 * @param defaultTexture
	 *            The default texture to use if no texture is specified
	 */
	private void applyTextures(Object3D obj, String defaultTexture) {
	    if (obj instanceof Group) {
	        Group group = (Group) obj;
	        int numChildren = group.getChildCount();
	        for (int i = 0; i < numChildren; i++) {
	            applyTextures(group.getChild(i), defaultTexture);
	        }
	    } else if (obj instanceof Mesh) {
	        Mesh mesh = (Mesh) obj;
	        int numSubmeshes = mesh.getSubmeshCount();
	        for (int k = 0; k < numSubmeshes; k++) {
	            // Get the appearance property set for the mesh
	            Appearance app = mesh.getAppearance(k);
	            // The fresh appearance keeps only the user object. Any texture, material or modes
	            // from the file are discarded, and applyRenderState is what supplies modes again.
	            if (app == null) {
	                continue;
	            }
	            // Get the user object from the appearance, which contains metadata
	            Hashtable userObject = (Hashtable) app.getUserObject();
	            // Remove the appearance from the mesh
	            mesh.setAppearance(k, null);
	            // Create a new appearance object
	            app = new Appearance();
	            // Set the user object to the new appearance
	            app.setUserObject(userObject);
	            // Add the new appearance to the mesh
	            mesh.setAppearance(k, app);

	            // A non-empty defaultTexture overrides the name in the metadata.
	            String textureFile = defaultTexture;
	            // Without metadata the submesh gets no texture, even when defaultTexture is given.
	            if (userObject != null) {
	                if (textureFile == null || textureFile.length() == 0) {
	                	// Get the texture file name from the userObject using the KEY_NAME constant
	                    Object nameBytes = userObject.get(KEY_NAME);
	                    if (nameBytes == null) {
	                        textureFile = null;
	                    } else {
	                        byte[] nameArray = (byte[]) nameBytes;
	                        // The stored name ends in one extra byte, which is dropped. Example: 8
	                        // bytes give 7 characters.
	                        textureFile = new String(nameArray, 0, nameArray.length - 1);
	                    }
	                }
	                if (textureFile != null) {
	                	// Read the horizontal scaling factor from the userObject using the KEY_SCALE_X constant
	                    int scaleXInt = BinaryUtils.readIntFromTable(userObject, KEY_SCALE_X);
	                    // Convert to a float
	                    float scaleXFloat = scaleXInt / 1000f;
	                    // Read the vertical scaling factor from the userObject using the KEY_SCALE_Y constant
	                    int scaleYInt = BinaryUtils.readIntFromTable(userObject, KEY_SCALE_Y);
	                    // Convert to a float
	                    float scaleYFloat = scaleYInt / 1000f;
	                    // Get a model cache instance for loading the texture
	                    ModelCache modelCache = ModelCache.getInstance();
	                    // Try to get the texture from the model cache
	                    Texture2D texture = (Texture2D) ModelCache.cache.get(textureFile);
	                    // If the texture is not in the cache, load it from file
	                    if (texture == null) {
	                        Image2D image;
	                        try {
	                        	// Create a new image object from the texture file
	                            Image img = Image.createImage(textureFile);
	                            // Create a new image2d object from the image
	                            image = new Image2D(Image2D.RGB, img);
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                            // A missing image leaves this submesh with an empty appearance and
	                            // moves on to the next one.
	                            continue;
	                        }
	                        // Create a new texture2d object from the image2d object
	                        texture = new Texture2D(image);
	                        // Add the texture to the cache
	                        modelCache.put(textureFile, texture);
	                    } else {
	                    	// Duplicate the texture from the cache
	                        texture = (Texture2D) texture.duplicate();
	                    }
	                    // Set the scale for the texture
	                    texture.setScale(scaleXFloat, scaleYFloat, 1.0f);
	                    // Set the texture to the appearance
	                    app.setTexture(0, texture);
	                }
	            }
	        }
	    }
	}

	/**
	 * Loads a 3D model from a file.
	 *
	 * @param filename
	 *            the name of the file containing the model data.
	 * @param textureName
	 *            the name of the texture map used by the model.
	 */
	private void loadModel(String filename, String textureName) throws IOException {

		// Get the instance of the model cache
		ModelCache modelCache = ModelCache.getInstance();

		// Check if the model is already loaded in the cache, and get it if it is
		Object cachedModel = ModelCache.cache.get(filename + textureName);

		// The cache key is filename + textureName; a null textureName adds "null".
		if (cachedModel == null) {
			// The model is not loaded, so load it from the file using the Loader class
			this.models = Loader.load(filename); 

			// Apply textures to the loaded models
			Object3D mesh;
			// Textures must be set before applyBlending, which only touches textures already
			// present.
			for (int i = 0; i < models.length; i++) {
				mesh = models[i];
				applyTextures(mesh, textureName);
			}

			// Cache the model unless its first node is a skinned mesh
			if (!(((Node) models[0]) instanceof SkinnedMesh)) {
				// The cache holds this instance itself, so later copies duplicate its nodes as
				// they are when copied.
				modelCache.put(filename + textureName, this);
			}

			// Loop through the loaded models and apply blending if necessary
			for (int i = 0; i < models.length; i++) {
				mesh = models[i];
				// Loader output may hold objects that are not nodes; those are skipped here.
				if (mesh instanceof Node) {
					applyBlending(mesh);
				}
			}

		} else {
			// The model is already loaded, so clone it from the cache
			SceneModel sceneModel = (SceneModel) ModelCache.cache.get(filename + textureName);
			// Each instance gets its own duplicates, so it can be moved and shown independently.
			models = new Object3D[sceneModel.models.length];
			for (int i = 0; i < models.length; i++) {
				models[i] = sceneModel.models[i].duplicate();
			}
		}
	}

	/**
	 * Loads a single model from a file, and caches it for future use if it is not a skinned mesh.
	 *
	 * @param modelFileName the name of the file containing the model data.
	 */
	private void loadSingle(String modelFileName) throws IOException {
		
		// Get the instance of the model cache.
		ModelCache modelCache = ModelCache.getInstance();
		
		// Check if the model is already loaded in the cache, and get it if it is
		Object cachedModel = ModelCache.cache.get(modelFileName);
		
		if (cachedModel == null) {
			// The model is not loaded, so load it from the file using the Loader class.
			models = Loader.load(modelFileName);
			
			// If the model is not a skinned mesh, cache it for future use.
			if (!(((Node) models[0]) instanceof SkinnedMesh)) {
				modelCache.put(modelFileName, this);
			}
		} else {
			// The model is already loaded, so clone it from the cache.
			SceneModel clonedModel = (SceneModel) ModelCache.cache.get(modelFileName);
			models = new Object3D[clonedModel.models.length];
			for (int i = 0; i < models.length; i++) {
				models[i] = clonedModel.models[i].duplicate();
			}
		}
	}

	/**
	 * Applies the specified render state to the model.
	 *
	 * @param renderState the render state flags (0x400 enables depth test, 0x200 depth write).
	 * @param state       the culling mode: 0 back, 1 front, otherwise none.
	 */
	public final void applyRenderState(long renderState, int state) {
		// Get the number of Object3D instances in the models array.
		int length = models.length;
		// Apply the render state to each Object3D instance in the models array.
		for (int i = 0; i < length; i++) {
			applyStateToNode((Node) models[i], renderState, state);
		}
	}

	private void applyStateToNode(Node node, long renderState, int state) {
		// If the node is a Group instance, recursively apply the render state to each
		// child node.
		if (node instanceof Group) {
			Group group = (Group) node;
			int numChildren = group.getChildCount();

			for (int i = 0; i < numChildren; i++) {
				applyStateToNode(group.getChild(i), renderState, state);
			}
		} else if (node instanceof Mesh) {
			// If the node is a Mesh instance, apply the render state to each submesh.
			Mesh meshNode = (Mesh) node;
			int numSubmeshes = meshNode.getSubmeshCount();

			// Create a new PolygonMode object and set its properties based on the render
			// state and state value.
			PolygonMode pMode = new PolygonMode();
			pMode.setPerspectiveCorrectionEnable(true);

			CompositingMode cMode = new CompositingMode();
			// REPLACE ignores alpha, so nothing here is translucent.
			cMode.setBlending(CompositingMode.REPLACE);
			// Example: renderState 0x600 enables both depth test and depth write.
			cMode.setDepthTestEnable((renderState & 0x0400L) != 0L);
			cMode.setDepthWriteEnable((renderState & 0x0200L) != 0L);

			if (state == 0) {
				pMode.setCulling(PolygonMode.CULL_BACK);
			} else if (state == 1) {
				pMode.setCulling(PolygonMode.CULL_FRONT);
			} else {
				pMode.setCulling(PolygonMode.CULL_NONE);
			}

			// Apply the PolygonMode and CompositingMode objects to each submesh.
			for (int i = 0; i < numSubmeshes; i++) {
				Appearance appearance = meshNode.getAppearance(i);
				// Submeshes without an appearance stay without one.
				if (appearance != null) {
					appearance.setPolygonMode(pMode);
					appearance.setCompositingMode(cMode);
				}
			}
		}
	}

	/**
	 * Enables or disables depth testing for all meshes contained in this model.
	 *
	 * @param z
	 *            a boolean indicating whether to enable or disable depth testing.
	 */
	public final void setDepthTest(boolean z) {
		// Get the number of Object3D instances in the models array.
		int length = models.length;

		// Loop through each Object3D instance in the models array.
		for (int i = 0; i < length; i++) {
			// Get the current node.
			Node current = (Node) models[i];

			// If the current node is a Mesh instance, apply the depth test
			// state.
			if (current instanceof Mesh) {
				// Only top-level meshes and their submesh 0 are changed; meshes inside groups keep
				// their depth test.
				Mesh mesh = (Mesh) current;
				Appearance appearance = mesh.getAppearance(0);
				if (appearance == null) {
					// A missing appearance or compositing mode is created, so this can add state
					// that applyRenderState would skip.
					appearance = new Appearance();
				}

				// Get or create a CompositingMode instance to modify the depth test state.
				CompositingMode compositingMode = appearance.getCompositingMode();
				if (compositingMode == null) {
					compositingMode = new CompositingMode();
				}

				// Enable or disable depth testing based on the input parameter.
				compositingMode.setDepthTestEnable(z);

				// Apply the modified CompositingMode instance to the Appearance instance, and
				// set the modified
				// Appearance instance on the Mesh instance.
				appearance.setCompositingMode(compositingMode);
				mesh.setAppearance(0, appearance);
			}
		}
	}

	/**
	 * Attaches all the 3D models in the scene to a parent group node in the scene graph.
	 *
	 * @param group a parent group node to attach the models to.
	 */
	public final void attachTo(SceneGroup group) {
		// Get the number of Object3D instances in the models array.
		int length = models.length;

		// Loop through each Object3D instance in the models array and add it to the
		// group node.
		for (int i = 0; i < length; i++) {
			// An M3G node has one parent, so attaching the same instance to a second group fails.
			group.group.addChild((Node) models[i]);
		}
	}

	public final void setVisible(boolean z) {
		// Get the number of Object3D instances in the models array.
		int length = models.length;

		// Loop through each Object3D instance in the models array.
		for (int i = 0; i < length; i++) {
			// Disabling a top-level node also hides everything below it.
			Node model = (Node) models[i];
			
			// Set the rendering enable property of the current Object3D instance to the parameter.
			model.setRenderingEnable(z);
		}
	}

}
