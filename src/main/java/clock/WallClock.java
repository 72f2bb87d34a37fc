/*
 * Gives wall-clock milliseconds through an instance, which BatchUploader reads via ServiceLocator.
 */
package clock;

public final class WallClock {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
