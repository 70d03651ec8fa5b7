package com.renvanor.utils.helper;

import android.util.LruCache;

import java.util.NavigableMap;
import java.util.TreeMap;

public class ByteArrayPool {

    /**
     * The default maximum size of a {@link ByteArrayPool}.
     */
    public static final int ARRAY_POOL_SIZE_BYTES = 4 * 1024 * 1024;

    /**
     * Use a sorted map to build buckets for different ranges of array size. The key is the size and
     * the value is the number of arrays available for that size.
     */
    private final NavigableMap<Integer, Integer> sortedSizes = new TreeMap<>();

    /**
     * Holds at most one array per length, while sortedSizes counts every put. Counts can therefore
     * exceed the arrays actually held.
     */
    private LruCache<Integer, byte[]> cache;

    private int maxSize;

    /**
     * @param maxSize The maximum total size in bytes of the pooled arrays.
     */
    public ByteArrayPool(int maxSize) {
        this.maxSize = maxSize;
        // Capacity is counted in bytes. Least recently used arrays are evicted once the total
        // passes maxSize.
        cache = new LruCache<Integer, byte[]>(maxSize) {
            @Override
            protected int sizeOf(Integer key, byte[] bytes) {
                return bytes.length;
            }
        };
    }

    public ByteArrayPool() {
        this(ARRAY_POOL_SIZE_BYTES);
    }

    /**
     * Returns a byte array from pool if one of at least the requested size is available, otherwise
     * returns a newly allocated array.
     *
     * @param len the minimum length of the array needed
     */
    public synchronized byte[] get(int len) {
        // Takes the smallest pooled size at least len, so the result may be longer. For example,
        // get(100) with a 128-byte array pooled returns 128 bytes.
        Integer key = sortedSizes.ceilingKey(len);
        if (key != null) {
            byte[] result = cache.remove(key);
            // The count drops even when the cached array was already evicted.
            int currentSize = sortedSizes.get(key);
            if (currentSize == 1) {
                sortedSizes.remove(key);
            } else {
                sortedSizes.put(key, currentSize - 1);
            }
            // the cache holds one array per size and may have evicted it
            return result != null ? result : new byte[len];
        }
        return new byte[len];
    }

    /**
     * Returns a byte[] to the pool. This may be ignored and the object may be allowed to get garbage
     * collected if the pool is full.
     *
     * @param array the array to keep for reuse
     */
    public synchronized void put(byte[] array) {
        // Empty arrays and arrays larger than the whole pool are not kept.
        if (array != null && array.length != 0 && array.length <= maxSize) {
            final int size = array.length;
            Integer sizeRef = sortedSizes.get(size);
            sortedSizes.put(size, sizeRef != null ? sizeRef + 1 : 1);
            // A second array of the same length replaces the first in the cache.
            cache.put(size, array);
        }
    }
}
