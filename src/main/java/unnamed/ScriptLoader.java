package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class ScriptLoader {
   private Payload[] blocks = null;

   /**
    * Stream layout: stage count, then for each stage a format count, the format bytes, a node
    * count and each node's parameters.
    */
   public final void read(DataInputStream inStream) {
      int size = 0;
      this.blocks = new Payload[Camera.readShort(inStream)];

      for(int idx = 0; idx < this.blocks.length; ++idx) {
         this.blocks[idx] = new Payload();
         Payload stage = this.blocks[idx];
         DataInputStream source = inStream;
         Payload current = stage;
         int formatCount = 0;
         // Formats must be read before the nodes, because each node's commands are parsed with
         // this stage's format array.
         current.data = new byte[Camera.readShort(source)];

         for(int idx2 = 0; idx2 < current.data.length; ++idx2) {
            current.data[idx2] = Camera.readByte(source);
         }

         short nodeCount = Camera.readShort(source);
         current.items = new Vector();

         for(int idx3 = 0; idx3 < nodeCount; ++idx3) {
            ScriptNode node = new ScriptNode(current);
            ScriptNode added = node;
            DataInputStream nodeSource = source;
            ScriptNode target = node;
            node.commands = new Vector();
            EventManager.readParams(target.commands, nodeSource, target.block.data);
            current.items.addElement(added);
         }
      }

   }
}
