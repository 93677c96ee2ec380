/**
 * Builds the string "ab" in a buffer, then discards it.
 */
public class NullApp5 {

  public static void main(String[] args) throws Exception {
    StringBuffer sb = new StringBuffer();
    sb.append("a");
    sb.append("b");
    sb.toString();
  }

}
