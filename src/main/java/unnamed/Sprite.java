package unnamed;

public final class Sprite extends Actor {

	public Sprite(Animation anim, int trans_flag, boolean hidden) {
		// Actor always gets true as its third argument here.
		super(anim, trans_flag, true);
	}

}
