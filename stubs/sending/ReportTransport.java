package sending;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import reports.CrashReport;

/**
 * Stand-in for the crash-report transport: appends each sent report's identifier to a file.
 */
public final class ReportTransport {
    public final File file;

    public ReportTransport(File file) {
        this.file = file;
    }

    public void send(CrashReport report) throws IOException {
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(report.identifier + "\n");
        }
    }
}
