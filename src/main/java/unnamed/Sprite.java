package unnamed;

public final class Sprite extends Actor {

	public Sprite(Animation anim, int id, boolean hidden) {
		// Actor always gets true as its third argument here.
		super(anim, id, true);
	}

}
