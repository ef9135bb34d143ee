package unnamed;

import java.io.DataInputStream;

public final class TaskSequence implements GameListener {
   private FrameBlock[] conditionSteps = null;
   private FrameBlock[] actionSteps = null;
   private short resumeIndex = -1;

   public final void read(DataInputStream in) {
      this.conditionSteps = new FrameBlock[Camera.readShort(in)];

      int i;
      for(i = 0; i < this.conditionSteps.length; ++i) {
         this.conditionSteps[i] = new FrameBlock((byte) 1);
         this.conditionSteps[i].readEntries(in);
      }

      this.actionSteps = new FrameBlock[Camera.readShort(in)];

      for(i = 0; i < this.actionSteps.length; ++i) {
         this.actionSteps[i] = new FrameBlock((byte) 2);
         this.actionSteps[i].readEntries(in);
      }

   }

   /**
    * Returns false whenever isActionDone() is false, on entry or after an action. Returns true
    * when a condition fails or every action has run.
    */
   public final boolean execute(GameMain game) {
      FrameBlock step;
      if(!game.isActionDone()) {
         return false;
      } else {
         // resumeIndex < 0 means the conditions have not been checked yet;
         // otherwise it is the next action to run after an interruption
         if(this.resumeIndex < 0) {
            for(short i = 0; i < this.conditionSteps.length; ++i) {
               step = this.conditionSteps[i];
               // Cleared before every condition check, not once per call.
               GameMain.levelLoadRequested = false;
               if(!game.checkCondition(step.opcode, step.entries)) {
                  // resumeIndex stays -1 here, so every condition is checked again on the next
                  // call.
                  return true;
               }
            }

            // With no conditions, the actions start at once.
            this.resumeIndex = 0;
         }

         for(short idx = this.resumeIndex; idx < this.actionSteps.length; ++idx) {
            step = this.actionSteps[idx];
            game.runAction(step.opcode, step.entries);
            // Advanced before the check below, so an interrupted call resumes at the following
            // action instead of repeating this one.
            ++this.resumeIndex;
            if(!game.isActionDone()) {
               return false;
            }
         }

         this.resumeIndex = -1;
         return true;
      }
   }
}
