// Stand-in for the Jikes RVM's BootImageWriter: only the part that starts BootImageWorker threads.
import com.ibm.JikesRVM.classloader.VM_Type;

import java.util.Vector;

public class BootImageWriter {

  // Usage: java BootImageWriter <type name>...
  public static void main(String[] args) throws InterruptedException {
    Vector types = new Vector();
    for (int i = 0; i < args.length; i++)
      types.addElement(new VM_Type(args[i]));
    BootImageWorker.startup(types.elements());
    BootImageWorker[] workers = new BootImageWorker[2];
    for (int i = 0; i < workers.length; i++) {
      workers[i] = new BootImageWorker();
      workers[i].id = i;
      workers[i].start();
    }
    for (int i = 0; i < workers.length; i++)
      workers[i].join();
  }
}
