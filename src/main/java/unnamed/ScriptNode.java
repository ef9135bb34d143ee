package unnamed;

import java.util.Vector;

public final class ScriptNode {
   /**
    * The stage whose formats were used to read commands.
    */
   Stage block = null;
   Vector commands;

   public ScriptNode(Stage block) {
      this.block = block;
   }
}
