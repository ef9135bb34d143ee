package unnamed;

import java.io.DataInputStream;

public final class TaskSequence implements GameListener {
   private FrameBlock[] firstSteps = null;
   private FrameBlock[] secondSteps = null;
   private short resumeIndex = -1;

   public final void read(DataInputStream in) {
      int size = 0;
      this.firstSteps = new FrameBlock[Camera.readShort(in)];

      int i;
      for(i = 0; i < this.firstSteps.length; ++i) {
         this.firstSteps[i] = new FrameBlock((byte) 1);
         this.firstSteps[i].readEntries(in);
      }

      this.secondSteps = new FrameBlock[Camera.readShort(in)];

      for(i = 0; i < this.secondSteps.length; ++i) {
         this.secondSteps[i] = new FrameBlock((byte) 2);
         this.secondSteps[i].readEntries(in);
      }

   }

   /**
    * Returns false whenever isRedrawNeeded() is false, on entry or after an action. Returns true
    * when a condition fails or every action has run.
    */
   public final boolean execute(GameMain game) {
      FrameBlock step;
      if(!game.isRedrawNeeded()) {
         return false;
      } else {
         // resumeIndex < 0 means the conditions have not been checked yet;
         // otherwise it is the next action to run after an interruption
         if(this.resumeIndex < 0) {
            for(short i = 0; i < this.firstSteps.length; ++i) {
               step = this.firstSteps[i];
               // Cleared before every condition check, not once per call.
               GameMain.levelLoadRequested = false;
               if(!game.checkCondition(step.count, step.entries)) {
                  // resumeIndex stays -1 here, so every condition is checked again on the next
                  // call.
                  return true;
               }
            }

            // With no conditions, the actions start at once.
            this.resumeIndex = 0;
         }

         for(short idx = this.resumeIndex; idx < this.secondSteps.length; ++idx) {
            step = this.secondSteps[idx];
            game.runAction(step.count, step.entries);
            // Advanced before the check below, so an interrupted call resumes at the following
            // action instead of repeating this one.
            ++this.resumeIndex;
            if(!game.isRedrawNeeded()) {
               return false;
            }
         }

         this.resumeIndex = -1;
         return true;
      }
   }
}
