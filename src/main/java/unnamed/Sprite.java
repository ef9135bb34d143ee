package unnamed;

public final class Sprite extends SpriteBase {

	public Sprite(Animation anim, int trans_flag, boolean hidden) {
		// SpriteBase always gets true as its third argument here.
		super(anim, trans_flag, true);
	}

}
