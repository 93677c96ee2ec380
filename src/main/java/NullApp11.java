/**
 * Nodes chained through left: getLow follows left links to the last node, and iterate walks from a
 * node until null; main uses one node.
 */
public class NullApp11 {

  NullApp11 left = null;

  NullApp11 getLeft() {
    return left;
  }

  NullApp11 getLow() {
    NullApp11 lo = this;
    NullApp11 left;
    while ((left = lo.getLeft()) != null)
      lo = left;
    return lo;
  }

  public void iterate(NullApp11 node) {
    while (node != null)
      node = node.left;
  }

  public static void main(String[] args) {
    NullApp11 root = new NullApp11();
    root.getLow().iterate(root);
  }

}
