/*
 * Keeps a static list of Flags tasks, and each runTasks call polls them and removes those
 * reporting completion. Only tasks with mode 1 and the low bit of level set are polled. A getMode
 * result of 1 removes the task, and 2 stops the scan.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueue {
   private static Vector currentTasks = new Vector();
   private static Vector nextTasks = new Vector();
   
   public static boolean running;
   private static boolean initialized = false;
   
   public TaskQueue() {
      currentTasks = new Vector();
      nextTasks = new Vector();
      
      running = true;
   }
   
   public static void runTasks() {
      boolean swap = false;

      int size1 = currentTasks.size();
      for (int i = 0; i < size1; i++) {
         Flags step = (Flags) currentTasks.elementAt(i);
         
         if (step.mode == 1) {
            if ((step.level & 1) != 0) {
               int ret = step.getMode();
               if (ret == 1) {
                  nextTasks.addElement(step);
               } else if (ret == 2) {
                  swap = true;
                  break;
               }
            }
         }
      }
      
      // swap the two lists
      if (swap) {
         Vector tempStack = currentTasks;
         currentTasks = nextTasks;
         nextTasks = tempStack;

         // With this clear and the one at the end, a return of 2 leaves both lists empty.
         currentTasks.removeAllElements();
      } else {
         // Tasks that returned 1 are removed from currentTasks, and every other task stays for the
         // next call.
         int nextTaskCount = nextTasks.size();
         for (int j = 0; j < nextTaskCount; ++j) {
            Flags step = (Flags) nextTasks.elementAt(j);
            currentTasks.removeElement(step);
         }
      }
      
      int size2 = nextTasks.size();
      for (int i = 0; i < size2; i++) {
         Flags step = (Flags) nextTasks.elementAt(i);
      }
      nextTasks.removeAllElements();
   }
}
