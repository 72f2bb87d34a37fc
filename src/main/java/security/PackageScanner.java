/*
 * Runs submitted tasks one at a time on its own thread, and keeps the package names from the
 * latest recorded listing.
 */
package security;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Scans the installed packages on a thread of its own.
 */
public final class PackageScanner implements Executor {
    public final List<String> packages = new ArrayList<>();
    private final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }

    public synchronized void record(List<PackageInfo> installed) {
        // Clearing first makes each record a full replacement; synchronized, so concurrent records
        // cannot interleave.
        packages.clear();
        for (PackageInfo info : installed) {
            packages.add(info.packageName);
        }
    }
}
