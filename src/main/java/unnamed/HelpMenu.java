package unnamed;

public final class HelpMenu extends NamedEntity{
    public HelpMenu(){
    	sector = Engine.instance.getCamera();
    }

    public final void addTextItem(String s){
        DepthSprite sprite = Engine.instance.createSprite(true, s, 0);
    	sprite.setDepthTest(true);
        sprite.hide(false);

    	sector.addPart(sprite);
    }
}
