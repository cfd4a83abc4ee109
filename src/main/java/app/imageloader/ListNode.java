/*
 * List node holding a value plus its cache key, so eviction can also remove the table entry.
 */
package app.imageloader;

public class ListNode<T> {

    public ListNode<T> next = null;
    public ListNode<T> prev = null;
    public T value;
    public String key;

    public ListNode(String key, T value){
        this.key = key;
        this.value = value;
    }
}
