package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.KeyframeSequence;

/**
 * Animation bindings read from a stream. Format 0 gives each binding its own tracks. Format 1
 * shares one set of keyframes loaded by name.
 */
public final class AnimationSet
  extends StateGroup
{
  public int keyframeDuration;
  public Vector keyframes;
  public Vector frames;
  public AnimationController controller;
  
  public AnimationSet()
  {
    this.controller = new AnimationController();
    this.keyframeDuration = 0;
  }
  
  public final void readTrack(final DataInputStream stream) {
    try {
      // The leading int is read and discarded.
      stream.readInt();
      this.id = stream.readInt();
      final byte format;
      if ((format = stream.readByte()) == 1) {
          final String name = stream.readUTF();
          this.keyframes = new Vector();
          this.keyframeDuration = AnimationBinding.loadKeyframes(this.keyframes, name);
          this.frames = new Vector();
      }
      final int count = stream.readInt();
      int n = 0;
      // bindings is sized to count before filling, so every index up to count is written.
      this.bindings.setSize(count);
      if (format == 0) {
          for (n = 0; n < count; ++n) {
              final AnimationBinding binding;
              (binding = new AnimationBinding()).readState(stream);
              this.bindings.setElementAt(binding, n);
          }
      }
      else {
          // The range table comes from the user object of the first keyframe sequence. rangeIndex
          // 2 reads the little-endian ints at offsets 16 and 20, and the length is end minus
          // start.
          final byte[] array = (this.keyframes.size() > 0) ? (byte[]) ((Hashtable) ((KeyframeSequence) this.keyframes.elementAt(0)).getUserObject()).get(SceneModel.KEY_NAME) : null;
          // Each 8-byte entry holds a start and an end value.
          int rangeCount = 1;
          if (array != null) {
              rangeCount = array.length / 8;
          }
          for (n = 0; n < count; ++n) {
              final AnimationBinding binding;
              (binding = new AnimationBinding(this)).readState(stream);
              // Without a table only rangeIndex 0 passes and spans the whole keyframeDuration.
              // Bindings with a larger index keep their own values.
              if (binding.rangeIndex < rangeCount) {
                  if (array == null) {
                      binding.position = 0;
                      binding.endPosition = binding.owner.keyframeDuration;
                      binding.animationLength = binding.owner.keyframeDuration;
                  }
                  else {
                      final int offset = (binding.rangeIndex << 3);
                      binding.position = BinaryUtils.readIntLE(array, offset);
                      binding.endPosition = BinaryUtils.readIntLE(array, offset + 4);
                      binding.animationLength = binding.endPosition - binding.position;
                  }
              }
              this.bindings.setElementAt(binding, n);
          }
      }
    } catch (Throwable thrown) {
      // Stream errors leave as unchecked throwables, so callers need no throws clause.
      throw rethrow(thrown);
    }
  }
  
  public final void attachTo(final ModelTemplate template) {
      final SceneGroup sceneGroup = (SceneGroup)template;
      final int size = this.bindings.size();
      int i = 0;
      // The template must be a SceneGroup. Shared keyframes are bound once, and only if there is
      // at least one binding.
      if (this.keyframes == null) {
          for (i = 0; i < size; ++i) {
              final AnimationBinding binding = (AnimationBinding)this.bindings.elementAt(i);
              AnimationBinding.bindTracks(binding.tracks, binding.keyframes, sceneGroup.group, this.controller);
          }
      }
      else if (size > 0) {
          AnimationBinding.bindTracks(this.frames, this.keyframes, sceneGroup.group, this.controller);
      }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
  }
}
