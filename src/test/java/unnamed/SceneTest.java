package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;

import org.junit.BeforeClass;
import org.junit.Test;

public class SceneTest {

   // the MIDlet started headless: canvas, renderer and shared matrices as the game boots them
   @BeforeClass
   public static void boot() throws Exception {
      TestGame.boot();
   }

   // a strip of two squares, each cut into two triangles: 0 1 | 2 3 along x
   private static NavMesh stripMesh() throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.write(new byte[7]);
      out.writeInt(0);
      // Vertices as x, z pairs: (0,0) (0,100) (100,0) (100,100) (200,0) (200,100).
      int[] vertices = { 0, 0, 0, 100, 100, 0, 100, 100, 200, 0, 200, 100 };
      out.writeShort(6);
      for (int i = 0; i < 12; i += 2) {
         out.writeInt(i / 2);
         out.writeShort(vertices[i]);
         out.writeShort(vertices[i + 1]);
      }
      // Each link names the triangles on its two sides, -1 for none: links 1, 4 and 6 join
      // triangles 0-1, 1-2 and 2-3.
      int[] links = { 0, -1, 0, 1, 0, -1, 1, -1, 1, 2, 2, -1, 2, 3, 3, -1, 3, -1 };
      out.writeShort(9);
      for (int i = 0; i < 18; i += 2) {
         out.writeInt(i / 2);
         out.writeShort(0);
         out.writeShort(0);
         out.writeShort(links[i]);
         out.writeShort(links[i + 1]);
      }
      // links, then vertices (clockwise seen with x right and z up)
      int[] triangles = { 0, 1, 2, 0, 1, 2, 3, 4, 1, 1, 3, 2, 4, 6, 5, 2, 3, 4, 7, 8, 6, 3, 5, 4 };
      out.writeShort(4);
      for (int t = 0; t < 4; t++) {
         out.writeInt(t);
         for (int k = 0; k < 6; k++) {
            out.writeShort(triangles[t * 6 + k]);
         }
         out.writeShort(0);
      }
      out.writeInt(0);
      File dir = new File(SceneTest.class.getResource("SceneTest.class").toURI()).getParentFile();
      // Written next to this class so loadFromResource finds it on the class path as
      // /unnamed/strip_nav.sia.
      FileOutputStream file = new FileOutputStream(new File(dir, "strip_nav.sia"));
      file.write(bytes.toByteArray());
      file.close();

      NavMesh mesh = new NavMesh();
      mesh.loadFromResource("/unnamed/strip_nav.sia");
      return mesh;
   }

   @Test
   public void navMeshPicksTrianglesAndFindsPaths() throws Exception {
      NavMesh mesh = stripMesh();
      assertEquals(0, mesh.pickTriangle(20, 20).id);
      // Triangles 2 and 3 split the second square along x + z = 200: (150, 20) sums to 170 and
      // lies in 2, (180, 80) sums to 260 and lies in 3.
      assertEquals(2, mesh.pickTriangle(150, 20).id);
      assertEquals(3, mesh.pickTriangle(180, 80).id);
      // x 300 is past the strip's end at 200, so no triangle holds it.
      assertNull(mesh.pickTriangle(300, 50));

      // the start lies off the mesh: the path begins at the nearest triangle
      Vector path = mesh.findPath(new Vector(), -50, 10, 180, 80);
      assertEquals(4, path.size());
      for (int i = 0; i < 4; i++) {
         assertEquals(i, ((NavNode) path.elementAt(i)).id);
      }

      // the buffer, reused, holds only the new path: here one triangle
      assertEquals(1, mesh.findPath(path, 20, 20, 30, 25).size());
      // another mesh released (as a level change does) leaves this one picking
      stripMesh().release();
      assertEquals(0, mesh.pickTriangle(20, 20).id);
   }

   @Test
   public void projectsPointsInFrontOfTheCameraOnly() {
      // a camera of an entity, and one made with no entity
      EntityCamera[] cameras = { new EntityCamera(null), new EntityCamera() };
      for (int i = 0; i < cameras.length; i++) {
         EntityCamera camera = cameras[i];
         camera.setPosition(5, 0, 0);
         // Turned 90 degrees about y, the camera at x 5 looks toward -x: (-5, 0, 0) is straight
         // ahead and projects to the screen's centre, while (15, 0, 10) lies behind it.
         camera.setOrientation(90, 0, 1, 0);
         camera.updateTransform();

         float[] front = { -5, 0, 0, 1 };
         camera.projectPoint(front);
         assertEquals(camera.screenWidth / 2, front[0], 0.01f);
         assertEquals(camera.screenOffsetY + camera.screenHeight / 2, front[1], 0.01f);

         float[] behind = { 15, 0, 10, 1 };
         camera.projectPoint(behind);
         assertTrue(behind[0] < 0 || behind[0] > camera.screenWidth);
      }
   }

   @Test
   public void xzCosineLeavesItsVectorsAsTheyAre() {
      float[] a = { 3, 7, 4, 0 };
      float[] b = { 2, 0, 0, 0 };
      // Only x and z count: (3, 4) has length 5 against (2, 0), so the cosine is 3 / 5; the 7 in y
      // is ignored.
      assertEquals(0.6f, MathUtil.cosAngleXZ(a, b), 0.0001f);
      assertEquals(3f, a[0], 0f);
      assertEquals(4f, a[2], 0f);
      assertEquals(2f, b[0], 0f);
   }

   @Test
   public void placedOrbitCameraEasesEachAxisByItsOwnDistance() {
      OrbitCamera camera = new OrbitCamera(PlayerController.instance);
      camera.setPosition(0, 0, 0);
      camera.place(0, 0, 0.5f, 100, 60);   // near the target on x only
      camera.update(GameCore.instance, 40);
      // After one 40 ms step, y and z stand at half of 100 and 60, while x, only 0.5 off, reaches
      // its target.
      assertEquals(0.5f, camera.positionVector[0], 0.001f);
      assertEquals(50f, camera.positionVector[1], 0.001f);
      assertEquals(30f, camera.positionVector[2], 0.001f);
   }

   @Test
   public void modelGroupTakesBlankSpriteEmptyPartAndModelThatHidesAndShows() throws Exception {
      SpriteEffect menu = new SpriteEffect();
      menu.addSprite("/textures/missing.png");   // no such image: a blank sprite, depth test set
      menu.modelTemplate.addPart(new NullRenderable());
      SceneModel model = new SceneModel("/models/door.m3g", "", 4);
      menu.modelTemplate.addPart(model);
      assertEquals(3, menu.modelTemplate.size());
      menu.modelTemplate.setPartsDepthTest(false);

      java.lang.reflect.Field shown = Node.class.getDeclaredField("renderingEnabled");
      shown.setAccessible(true);
      // Child 2 is the third part added: the door model, after the sprite and the empty part.
      Node door = ((SceneGroup) menu.modelTemplate).group.getChild(2);
      model.setVisible(false);
      assertFalse(shown.getBoolean(door));
      model.setVisible(true);
      assertTrue(shown.getBoolean(door));
   }

   @Test
   public void animationStateEndsAfterItsKeyframeDuration() throws Exception {
      // animation .sia body: one state playing /anims/short.m3g once
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(0);
      out.writeInt(1);
      out.writeByte(0);
      out.writeInt(1);
      out.writeInt(0);
      out.writeInt(0);
      out.writeByte(0);
      out.writeByte(0);
      out.writeUTF("/anims/short.m3g");
      AnimationSet track = new AnimationSet();
      track.readTrack(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
      ModelTemplate model = Engine.instance.createModelTemplate();
      model.stateGroups.addElement(track);
      track.attachTo(model);

      GameObject object = new GameObject();
      object.modelTemplate = model;
      object.flags = 0x10000000L;
      object.pendingGroupId = 1;
      object.setPendingState(0);
      object.updateState(null, 40);

      int duration = ((KeyframeSequence) Loader.load("/anims/short.m3g")[0]).getDuration();
      assertTrue(duration > 0);
      int time = 0;
      // The loop ends once actionCode leaves 0, or two 40 ms frames past the duration, so a state
      // that never ends fails instead of hanging.
      while (object.actionCode == 0 && time <= duration + 80) {
         object.updateState(null, 40);
         object.applyState();
         time += 40;
      }
      assertEquals(2, object.actionCode);
      assertTrue(time > duration);
   }
}
