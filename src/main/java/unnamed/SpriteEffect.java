package unnamed;

public final class SpriteEffect extends NamedEntity{
    public SpriteEffect(){
    	sector = Engine.instance.getCamera();
    }

    public final void addTextItem(String s){
        DepthSprite sprite = Engine.instance.createSprite(true, s, 0);
    	sprite.setDepthTest(true);
        sprite.hide(false);

    	sector.addPart(sprite);
    }
}
