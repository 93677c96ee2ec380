/**
 * Picks a block by the first argument's integer; other values allocate nothing, and non-numbers
 * throw.
 */
public class NullApp4 {

  public static void main(String[] args) throws Exception {
    switch (Integer.parseInt(args[0])) {
    case 1:
      {
	Object o = null;
	o = new Object();
      }
      break;
    case 2:
      {
	Object o = new Object();
      }
      break;
    }
    Object o1 = null;
  }

}
