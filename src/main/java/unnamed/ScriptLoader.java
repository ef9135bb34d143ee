/*
 * Fills the blocks array from a stream: a block count, then per block a count-prefixed format byte
 * list followed by a node count, with each node's command list read against that block's formats.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class ScriptLoader {
   private Payload[] blocks = null;

   public final void read(DataInputStream inStream) {
      this.blocks = new Payload[Camera.readShort(inStream)];

      for(int idx = 0; idx < this.blocks.length; ++idx) {
         this.blocks[idx] = new Payload();
         Payload current = this.blocks[idx];
         current.formats = new byte[Camera.readShort(inStream)];

         for(int idx2 = 0; idx2 < current.formats.length; ++idx2) {
            current.formats[idx2] = Camera.readByte(inStream);
         }

         short nodeCount = Camera.readShort(inStream);
         current.nodes = new Vector();

         for(int idx3 = 0; idx3 < nodeCount; ++idx3) {
            ScriptNode node = new ScriptNode(current);
            node.commands = new Vector();
            // node.block is current, so formats must already be read; every node in a block shares
            // its formats.
            EventManager.readParams(node.commands, inStream, node.block.formats);
            current.nodes.addElement(node);
         }
      }

   }
}
