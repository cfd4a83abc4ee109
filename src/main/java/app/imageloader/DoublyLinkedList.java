/*
 * Doubly linked list of caller-owned nodes, used as the recency order. addFirst pushes a node at
 * the head, and remove unlinks a node by identity: it checks head and tail directly and otherwise
 * walks forward from the head.
 */
package app.imageloader;

public class DoublyLinkedList<T> {

    public ListNode<T> head = null;
    public ListNode<T> tail = null;
    private int size = 0;

    public DoublyLinkedList(){
    }

    public void addFirst(ListNode<T> node) {
        if (head != null) {
            head.prev = node;
            node.next = head;
            node.prev = null;
            head = node;
        } else {
            head = tail = node;
        }
        size++;
    }

    /**
     * Returns false only when the middle search finds no match. The head and tail branches assume
     * the node belongs to this list and is counted in size.
     */
    public boolean remove(ListNode node) {
        ListNode item = head;
        if (node == item) {
            if (size == 1) {
                head = tail = null;
            } else {
                head = head.next;
                head.prev = null;
            }
        } else if (node == tail) {
            tail = tail.prev;
            tail.next = null;
        } else {
            while (item != null) {
                if (item == node) {
                    ListNode prev = item.prev;
                    prev.next = item.next;
                    item.next.prev = prev;
                    size--;
                    return true;
                } else {
                    item = item.next;
                }
            }
            return false;
        }
        size--;
        return true;
    }
}
