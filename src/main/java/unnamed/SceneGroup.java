/*
 * Pairs an M3G Group with a list of Renderable parts: addPart records each part and, by type, adds
 * an empty Group, lets a SceneModel attach itself, or adds a DepthSprite as a node.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;

public final class SceneGroup extends ModelTemplate {
    private Vector parts;
    public Group group;

    public SceneGroup() {
        this.group = new Group();
        this.group.setUserObject(this);
        this.parts = new Vector();
    }

    public final void addPart(Renderable part) {
        this.parts.addElement(part);
        if (part instanceof NullRenderable) {
            this.group.addChild(new Group());
        } else if (part instanceof SceneModel) {
            SceneModel model = (SceneModel) part;
            model.attachTo(this);
        } else if (part instanceof DepthSprite) {
            this.group.addChild((Node) part);
        }

    }

    public final Renderable partAt(int index) {
        return (Renderable) this.parts.elementAt(index);
    }

    /**
     * Counts the group's children, not the parts list.
     */
    public final int size() {
        return this.group.getChildCount();
    }
}
