/*
 * Builds a package-scan task; context is ignored and kind is passed through as given, so only kind
 * 7 scans.
 */
package work;

import android.content.Context;
import android.content.pm.PackageManager;

import runnables.ContextTask;
import security.PackageScanner;

/**
 * Kind 7 has the scanner record the packages that the package manager lists.
 */
public final class PackageTask extends ContextTask {
    public PackageTask(PackageScanner scanner, Context context, PackageManager packageManager, int kind) {
        super(kind, scanner, packageManager);
    }
}
