/*
 * Holds a command list and the Payload block whose formats were used to read it.
 */
package unnamed;

import java.util.Vector;

public final class ScriptNode {
   Payload block = null;
   Vector commands;

   public ScriptNode(Payload block) {
      this.block = block;
   }
}
