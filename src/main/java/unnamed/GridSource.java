/*
 * Marker type that adds no members to GameListener; CollisionGrid implements it.
 */
package unnamed;

public interface GridSource extends GameListener
{
}
