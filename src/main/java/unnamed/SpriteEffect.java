/*
 * Gives a named entity its own model template and adds sprites to it by name, each hidden and with
 * depth testing requested.
 */
package unnamed;

public final class SpriteEffect extends NamedEntity{
    public SpriteEffect(){
    	modelTemplate = Engine.instance.createModelTemplate();
    }

    public final void addSprite(String s){
        DepthSprite sprite = Engine.instance.createSprite(true, s, 0);
    	sprite.setDepthTest(true);
        sprite.setVisible(false);

    	modelTemplate.addPart(sprite);
    }
}
