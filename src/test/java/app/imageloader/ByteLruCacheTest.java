/*
 * Checks ByteLruCache eviction order at capacities two and four, and checks that eight threads
 * putting and getting at once leave its count and order consistent. It also checks that
 * DoublyLinkedList keeps head, tail and both link directions in step when nodes are removed from
 * any position.
 */
package app.imageloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ByteLruCacheTest {

    @Test
    public void leastRecentlyUsedGoesFirst() {
        ByteLruCache cache = new ByteLruCache(2);
        cache.put("a", new byte[] {1});
        cache.put("b", new byte[] {2});
        // Reading a marks it as recent, so with capacity 2 the next put evicts b, not a.
        cache.get("a");
        cache.put("c", new byte[] {3});
        assertNull(cache.get("b"));

        // Putting an existing key replaces its bytes and makes it newest, so the order is a, then
        // c, and putting d evicts c.
        cache.put("a", new byte[] {4});
        cache.put("d", new byte[] {5});
        assertNull(cache.get("c"));
        assertArrayEquals(new byte[] {4}, cache.get("a"));
        assertArrayEquals(new byte[] {5}, cache.get("d"));
    }

    @Test
    public void loaderThreadsSharingTheCacheKeepItWhole() throws Exception {
        ByteLruCache cache = new ByteLruCache(4);
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<?>> runs = new ArrayList<>();
        for (int thread = 0; thread < 8; thread++) {
            runs.add(pool.submit(() -> {
                // The keys cycle over six values against a capacity of four, so puts keep evicting
                // while the other threads reorder the list.
                for (int i = 0; i < 20000; i++) {
                    cache.put(String.valueOf(i % 6), new byte[] {(byte) i});
                    cache.get(String.valueOf((i + 3) % 6));
                }
            }));
        }
        for (Future<?> run : runs) {
            // get rethrows any exception a worker threw, and the timeout fails the test if a
            // worker hangs.
            run.get(30, TimeUnit.SECONDS);
        }
        pool.shutdown();
        // still four entries, evicted in order
        for (String key : new String[] {"v", "w", "x", "y", "z"}) {
            // Five new keys go into a cache of four. If count and order survived the threads, the
            // four old keys and then v are evicted, and w is left.
            cache.put(key, new byte[] {1});
        }
        assertNull(cache.get("v"));
        assertArrayEquals(new byte[] {1}, cache.get("w"));
    }

    /**
     * Reads the keys from head along next and from tail along prev, asserts that both give the
     * same order, and returns them joined, so a stale link in either direction fails the test.
     */
    private static String keys(DoublyLinkedList<String> list) {
        List<String> forward = new ArrayList<>();
        for (ListNode<String> node = list.head; node != null; node = node.next) {
            forward.add(node.key);
        }
        List<String> backward = new ArrayList<>();
        for (ListNode<String> node = list.tail; node != null; node = node.prev) {
            backward.add(0, node.key);
        }
        assertEquals(forward, backward);
        return String.join("", forward);
    }

    @Test
    public void removingHeadTailMiddleAndOnlyNodeKeepsTheListWhole() {
        DoublyLinkedList<String> list = new DoublyLinkedList<>();
        List<ListNode<String>> nodes = new ArrayList<>();
        for (String key : new String[] {"e", "d", "c", "b", "a"}) {
            ListNode<String> node = new ListNode<>(key, key);
            nodes.add(node);
            // Adding e, d, c, b and a each at the front leaves the list in the order a to e.
            list.addFirst(node);
        }
        assertEquals("abcde", keys(list));
        // nodes holds e, d, c, b, a by index, so index 4 is the head a, index 0 is the tail e and
        // index 2 is the middle c.
        list.remove(nodes.get(4));
        assertEquals("bcde", keys(list));
        list.remove(nodes.get(0));
        assertEquals("bcd", keys(list));
        list.remove(nodes.get(2));
        assertEquals("bd", keys(list));
        // Removing b and then d empties the list, and the next addFirst must set both head and
        // tail again.
        list.remove(nodes.get(3));
        list.remove(nodes.get(1));
        assertEquals("", keys(list));
        list.addFirst(new ListNode<>("f", "f"));
        assertEquals("f", keys(list));
    }
}
