package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class ScriptLoader {
   private Stage[] blocks = null;

   /**
    * Stream layout: stage count, then for each stage a format count, the format bytes, a node
    * count and each node's parameters.
    */
   public final void read(DataInputStream inStream) {
      int size = 0;
      this.blocks = new Stage[ScreenInfo.readShort(inStream)];

      for(int idx = 0; idx < this.blocks.length; ++idx) {
         this.blocks[idx] = new Stage();
         Stage stage = this.blocks[idx];
         DataInputStream source = inStream;
         Stage current = stage;
         int formatCount = 0;
         // Formats must be read before the nodes, because each node's commands are parsed with
         // this stage's format array.
         current.formats = new byte[ScreenInfo.readShort(source)];

         for(int idx2 = 0; idx2 < current.formats.length; ++idx2) {
            current.formats[idx2] = ScreenInfo.readByte(source);
         }

         short nodeCount = ScreenInfo.readShort(source);
         current.nodes = new Vector();

         for(int idx3 = 0; idx3 < nodeCount; ++idx3) {
            ScriptNode node = new ScriptNode(current);
            ScriptNode added = node;
            DataInputStream nodeSource = source;
            ScriptNode target = node;
            node.commands = new Vector();
            EventManager.readParams(target.commands, nodeSource, target.block.formats);
            current.nodes.addElement(added);
         }
      }

   }
}
