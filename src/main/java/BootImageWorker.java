/*
 * Worker threads share one static enumeration of types, which startup stores and which must be set
 * before any worker runs. Each run loop takes one type at a time and instantiates it, returning
 * once the enumeration is exhausted.
 */
import com.ibm.JikesRVM.classloader.VM_Type;

import java.util.Enumeration;

public class BootImageWorker extends Thread {

  public static int verbose = 1;

  static Enumeration enum_;
  int id;

  // For spawning of worker threads
  //
  public static void
  startup (Enumeration e) {
    enum_ = e;
  }

  public void
  run() {
    int count = 0;

    while (true) {

      // get the work item 
      //
      VM_Type type = null;
      // Holding the enumeration's lock makes the hasMoreElements check and nextElement call one
      // step, so two workers never take the same item.
      synchronized (enum_) {
	if (enum_.hasMoreElements()) {
	  type = (VM_Type) enum_.nextElement();
	  // The count is per thread, so it numbers only this worker's items.
	  count++;
	}
      }
      if (type == null) return;
      
      // do the work item
      //
      if (verbose >= 1) BootImageWriterMessages.say("Thread "+id+" instantiating type "+ count +" "+type);
      type.instantiate();
      
    }
  }
}
