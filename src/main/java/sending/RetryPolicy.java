/*
 * Holds the rate, base and queue used for sending crash reports. sendReport removes a report,
 * sends it through the transport and settles its completion source, and backoffExponent is the
 * current queue length.
 */
package sending;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import reports.CrashReport;

/**
 * Sends queued crash reports at a limited rate, slower the fuller the queue is.
 */
public final class RetryPolicy {
    public static final class Counter {
        public final AtomicInteger value = new AtomicInteger();
    }

    public final double ratePerMinute;
    public final double base;
    public final Counter counter = new Counter();
    public final BlockingQueue<CrashReport> queue;
    public final ReportTransport transport;

    public RetryPolicy(double ratePerMinute, double base, BlockingQueue<CrashReport> queue, ReportTransport transport) {
        this.ratePerMinute = ratePerMinute;
        this.base = base;
        this.queue = queue;
        this.transport = transport;
    }

    // The report leaves the queue; the source gets it once sent, or the transport's failure.
    public void sendReport(CrashReport report, TaskCompletionSource<CrashReport> source) {
        // Removed before sending, so a failed send does not stay queued; the trySet calls leave a
        // source that is already settled unchanged.
        queue.remove(report);
        try {
            transport.send(report);
            source.trySetResult(report);
        } catch (Exception e) {
            source.trySetException(e);
        }
    }

    // Each report still waiting doubles (by base) the delay before the next send.
    public double backoffExponent() {
        // Three waiting reports give 3, a factor of base cubed, which is 8 when base is 2.
        return queue.size();
    }
}
