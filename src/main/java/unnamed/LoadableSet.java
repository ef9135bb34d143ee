/*
 * Declares an empty interface whose implementers need only satisfy GameKeyListener.
 */
package unnamed;

public interface LoadableSet extends GameKeyListener
{
}
