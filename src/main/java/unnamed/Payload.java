/*
 * Pairs a byte array with a Vector, both starting as null.
 */
package unnamed;

import java.util.Vector;

final class Payload {
    public byte[] formats = null;
    public Vector nodes = null;
    
    public Payload() {
    	
    }
}
