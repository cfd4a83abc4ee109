/*
 * Keeps byte arrays by key in a fixed-size table, with a linked list ordering entries from most to
 * least recently used. Both put and get are synchronized, and each moves a found entry to the
 * front of the list. A put of a new key when the table is full drops the tail entry first.
 */
package app.imageloader;

import java.nio.ByteBuffer;
import java.util.Hashtable;

public class ByteLruCache {

    private Hashtable<String, ListNode<ByteBuffer>> entries;
    private int capacity;
    private DoublyLinkedList<ByteBuffer> lruList;

    public ByteLruCache(int capacity) {
        entries = new Hashtable<>();
        this.capacity = capacity;
        this.lruList = new DoublyLinkedList<>();
    }

    public synchronized void put(String key, byte[] value) {
        ListNode<ByteBuffer> node = entries.get(key);
        if (node != null) {
            node.value = ByteBuffer.wrap(value);
            this.lruList.remove(node);
        } else {
            // cache evicting
            if (entries.size() == capacity) {
                // With capacity 2 holding A and B, reading A and then putting C evicts B, which is
                // at the tail.
                ListNode<ByteBuffer> last = this.lruList.tail;
                this.lruList.remove(last);
                entries.remove(last.key);
            }
            node = new ListNode<>(key, ByteBuffer.wrap(value));
            entries.put(key, node);
        }
        this.lruList.addFirst(node);
    }

    public synchronized byte[] get(String key) {
        ListNode<ByteBuffer> node = this.entries.get(key);
        if (node == null) {
            return null;
        } else {
            this.lruList.remove(node);
            this.lruList.addFirst(node);
            return node.value.array();
        }
    }
}
