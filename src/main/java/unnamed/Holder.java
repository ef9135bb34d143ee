/*
 * Holds a Payload given at construction beside an uninitialized Vector.
 */
package unnamed;

import java.util.Vector;

public final class Holder
{

	Payload owner = null;
	/**
	 * Stays null after construction, because the constructor never creates it.
	 */
	Vector items;

	public Holder(Payload owner)
	{
		this.owner = owner;
	}
}
