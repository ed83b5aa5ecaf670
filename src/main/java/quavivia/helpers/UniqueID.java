/*
 * Issues increasing long ids starting from load-time milliseconds; synchronized, so concurrent
 * calls get distinct values.
 */
package quavivia.helpers;

public class UniqueID {
    static long current = System.currentTimeMillis();

    public synchronized static long get()  {
        return current++;
    }
}
