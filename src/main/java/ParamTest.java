/**
 * Small methods over ints and fields: blocks counts i from 0 to 30 across two loops, boxing each
 * value, and adderTest prints "Hello3" through invokeAdder, since adder(1, 2) returns 3.
 */
public class ParamTest {

  static int st_var = 0;
  int i_var = 0;
  Object o = null;

  public int adder(int a, int b) { return a + b; }

  public int adder2(int a, int b) { return a + b; }

  public void setStVar(int a) {
    st_var = a;
  }

  public void setIVar(int a) {
    i_var = a;
  }

  public void blocks() {

    int i = 0;

    for (int counter = 0; counter < 10; counter++) {
      Integer foobar = new Integer(i);
      i++;
    }

    for (int counter = 0; counter < 20; counter++) {
      Integer foobar = new Integer(i);
      i++;
    }

  }

  public void invokeAdder(String greeting, int f, int g) {
    int result = adder(f, g);
    System.out.println(greeting + Integer.toString(result));
  }

  public void adderTest() {
    invokeAdder("Hello", 1, 2);
  }

}
