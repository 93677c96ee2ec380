/**
 * Singly linked list cell holding one object; a null next marks the tail.
 */
class ListNode {
  
  ListNode(Object o) {
    object = o;
    next = null;
  }

  public Object   object;
  public ListNode next;
  
}
