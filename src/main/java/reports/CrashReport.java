/*
 * Holds a report's identifier, fixed at construction and never changed.
 */
package reports;

/**
 * A crash report waiting to be sent.
 */
public final class CrashReport {
    public final String identifier;

    public CrashReport(String identifier) {
        this.identifier = identifier;
    }
}
