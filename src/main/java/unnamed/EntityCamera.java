package unnamed;

/**
 * projectPoint maps to a fixed 240 x 220 screen shifted down 50, no matter what viewport is set.
 */
public class EntityCamera extends Entity {

	public int viewX;
	public int viewY;
	public int viewWidth ;
	public int viewHeight;
    public float rotateStep;
    public float pitchEaseStep;
    public float yawEaseStep;
    public float pitchY;
    public float pitch;
    public float pitchX;
    public float fovApplied;
    public float fovGoal;
	public float nearPlane;
	public float farPlane;
	public float fov;
	public float aspect;
	public float horizontalExtent;
	public float targetX;
	public float zoomAspect;
	public float goalX;
	public float yawTarget;
	public float goalY;
	public float goalZ;
	public float defaultFov = 60.0f;
	public byte motionMode;
	public byte cullMode;
	public float[] angleAxis;
	public int screenOffsetX = 0;
	public int screenOffsetY = 50;
	public int screenWidth = 240;
	public int screenHeight = 220;
	public float yaw;
	private float yawStep;
	private float pitchStep;
	private float turnStep;
	public Projector projection;
	public float stepX;
	public float stepY;
	public float stepZ;

	public float[] viewDirection; 

	private Matrix4 inverseMatrix;
	private Matrix4 projectionMatrix;
	private Matrix4 screenMatrix;

	public EntityCamera(GameEntity entity) {
		this.angleAxis =  new float[4];
		this.yaw = 0.0F;
		this.yawStep = 0.5F;
		this.pitchStep = 0.5F;
		this.turnStep = 2.0F;
		this.rotateStep = 3.0F;
		this.pitchEaseStep = 1.1F;
		this.yawEaseStep = 0.3F;
		this.pitchX = -40.0F;
		this.pitch = -40.0F;
		this.pitchY = -40.0F;
		Engine engine;
		this.inverseMatrix = (engine = Engine.instance).createMatrix();
		this.projectionMatrix = engine.createMatrix();
		this.screenMatrix = engine.createMatrix();
		this.projection = engine.createProjector();
		this.initDefaults();
	}

	public EntityCamera() {
		this.angleAxis =  new float[4];
		this.yaw = 0.0F;
		this.yawStep = 0.5F;
		this.pitchStep = 0.5F;
		this.turnStep = 2.0F;
		this.rotateStep = 3.0F;
		this.pitchEaseStep = 1.1F;
		this.yawEaseStep = 0.3F;
		this.pitchX = -40.0F;
		this.pitch = -40.0F;
		this.pitchY = -40.0F;
		Engine engine;
		this.inverseMatrix = (engine = Engine.instance).createMatrix();
		this.projectionMatrix = engine.createMatrix();
		this.screenMatrix = engine.createMatrix();
		this.projection = engine.createProjector();
		
		this.initDefaults();
	}

	private void initDefaults() {
		this.viewX = 0;
		this.viewY = 0;
		this.viewWidth = Game.canvas.getWidth();
		this.viewHeight = Game.canvas.getHeight();
		this.nearPlane = 0.1F; 
		this.farPlane = 100.0F;
		this.fov = 60.0F;

		this.cullMode = 1;
		// The projection is set only here; setViewport leaves it unchanged.
		this.projection.setPerspective(this.fov, (float)this.viewWidth / (float)this.viewHeight, this.nearPlane, this.farPlane);

		this.fovApplied = this.fovGoal = this.fov;
		this.viewDirection = new float[4];
	}

	public void setFov(float fovValue, boolean stepped) {
		
    }
	
	public void applyAngles() {
		
	}
	
	public void turnLeft(float a, float b, float c) {
		this.yaw += this.turnStep;
	}
	
	public void turnRight(float a, float b, float c) {
		this.yaw -= this.turnStep;
	}
	
	public void rotateUp() {
		// Only pitch is checked. At the limit pitchX and pitchY are snapped to it too, which drops
		// any offset added to pitchX alone, such as weapon recoil.
		if (pitch + rotateStep > 90) {
			pitchX = 90;
			pitchY = 90;
			pitch = 90;
		} else {
			pitchX += rotateStep;
			pitchY += rotateStep;
			pitch += rotateStep;
		}
	}
	
	public void rotateDown() {
		System.out.println("rotate down -----------------");
		if (pitch - rotateStep < -90) {
			pitchX = -90;
			pitchY = -90;
			pitch = -90;
		} else {
			pitchX -= rotateStep;
			pitchY -= rotateStep;
			pitch -= rotateStep;
		}
	}
	
	public final void turnLeftSlow() {
		// yawTarget moves with yaw by the same step.
		this.yaw += this.yawStep;
		this.yawTarget += this.yawStep;
    }

	public final void turnRightSlow() {
		this.yaw -= this.yawStep;
		this.yawTarget -= this.yawStep;
    }

	public final void pitchUpSlow() {
		if (pitch + pitchStep > 90) {
			pitchX = 90;
			pitchY = 90;
			pitch = 90;
		} else {
			pitchX += pitchStep;
			pitchY += pitchStep;
			pitch += pitchStep;
		}
	}

	public final void pitchDownSlow() {
		if (pitch - pitchStep < -90) {
			pitchX = -90;
			pitchY = -90;
			pitch = -90;
		} else {
			pitchX -= pitchStep;
			pitchY -= pitchStep;
			pitch -= pitchStep;
		}
	}

	public final void setViewport(int x, int y, int width, int height) {
		this.viewX = x;
		this.viewY = y;
		this.viewWidth = width;
		this.viewHeight = height;
	}

	public final void updateTransform() {
		// Must follow super.updateTransform so the inverse uses the current orientation.
		// screenMatrix maps world to clip space and is what projectPoint uses until the next call.
		super.updateTransform();
		this.projection.copyProjection(this.projectionMatrix);
		this.inverseMatrix.copyFrom(this.orientation);
		this.inverseMatrix.invert();
		this.screenMatrix.copyFrom(this.projectionMatrix);
		this.screenMatrix.multiplyBy(this.inverseMatrix);
	}
	
	public final void projectPoint(float[] point) {
		// Works in place on a 4-element array: it sets w to 1, divides by the transformed w, and
		// flips y. Clip (0, 0) lands at (120, 160).
		point[3] = 1.0F;
		this.screenMatrix.transform(point);
		point[0] /= point[3];
		point[1] /= point[3];
		point[0] = (point[0] + 1.0F) * (float)screenWidth / 2.0F;
		point[1] = (-point[1] + 1.0F) * (float)screenHeight / 2.0F + (float)screenOffsetY;
	}
}
