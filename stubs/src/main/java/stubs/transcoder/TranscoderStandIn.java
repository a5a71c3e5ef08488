/*
 * Stand-in for the out-of-process transcoder (the native transcode application that cannot be had here) that
 * com.dratetro.dms.transcodeservice.TranscodeEngineWorkerJavaImpl talks to through two files in the directory
 * named by -Dcom.dratetro.dms.TranscodeService.OutProcDir. The worker writes its requests to input.txt as
 * key=value lines (Operation=Start with WhichMode, Workgroup, JobID and the job's parameters, or
 * Operation=Cancel); this program answers in output.txt with JobID, Percent, State (1 running, 2 done at
 * Percent 100, -1 failed, 6 cancelled), LastError and LastErrorString.
 * Its work on a Start: copy the source media file (the job's Moniker/moniker parameter, else its MetadataFile)
 * to the destination the job names (OutputMoniker). A job without a MetadataFile, without a source or
 * destination, or whose source cannot be read fails with the reason.
 * Start: ./run stubs.transcoder.TranscoderStandIn <OutProcDir>
 */
package stubs.transcoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TranscoderStandIn implements Runnable {

    private static final long POLL_MS = 100;

    private final File input;
    private final File output;
    private volatile boolean running = true;
    /** The request last acted on; a request is new once input.txt has held something else. */
    private String handled = null;

    public TranscoderStandIn(File outProcDir) {
        outProcDir.mkdirs();
        input = new File(outProcDir, "input.txt");
        output = new File(outProcDir, "output.txt");
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: TranscoderStandIn <OutProcDir>");
            System.exit(2);
        }
        TranscoderStandIn standIn = new TranscoderStandIn(new File(args[0]));
        System.out.println("Transcoder stand-in watching " + standIn.input.getAbsolutePath());
        standIn.run();
    }

    /** Starts watching on a daemon thread. */
    public Thread start() {
        Thread t = new Thread(this, "transcoder stand-in");
        t.setDaemon(true);
        t.start();
        return t;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        String previous = null;
        while (running && !Thread.currentThread().isInterrupted()) {
            String text = readText(input);
            // Acted on once two polls read the same text, so a file caught half written is not taken.
            if (text.equals(previous) && !text.equals(handled)) {
                Map<String, String> request = parse(text);
                if ("Start".equals(request.get("Operation")) && request.get("JobID") != null) {
                    handled = text;
                    transcode(request);
                } else if (!"Start".equals(request.get("Operation"))) {
                    handled = null;
                }
            }
            previous = text;
            sleep(POLL_MS);
        }
    }

    private void transcode(Map<String, String> job) {
        String jobId = job.get("JobID");
        String source = job.get("Moniker") != null ? job.get("Moniker") : job.get("moniker");
        if (source == null) {
            source = job.get("MetadataFile");
        }
        String destination = job.get("OutputMoniker");
        if (job.get("MetadataFile") == null) {
            fail(jobId, 21, "No MetadataFile given");
            return;
        }
        if (source == null || destination == null) {
            fail(jobId, 21, "No " + (source == null ? "source media file" : "OutputMoniker") + " given");
            return;
        }
        File from = new File(source);
        File to = new File(destination);
        if (!from.isFile()) {
            fail(jobId, 22, "Source media file not found: " + from.getPath());
            return;
        }
        status(jobId, 1, 1, 0, "");
        long size = from.length();
        long done = 0;
        int percent = 1;
        byte[] buffer = new byte[64 * 1024];
        try {
            if (to.getParentFile() != null) {
                to.getParentFile().mkdirs();
            }
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if ("Cancel".equals(parse(readText(input)).get("Operation"))) {
                        out.close();
                        to.delete();
                        status(jobId, 6, percent, 4, "Transcode cancelled");
                        return;
                    }
                    int now = (int) Math.max(1, Math.min(99, done * 100 / Math.max(1, size)));
                    if (now != percent) {
                        percent = now;
                        status(jobId, 1, percent, 0, "");
                    }
                }
            }
        } catch (IOException ex) {
            fail(jobId, 23, "Cannot write " + to.getPath() + ": " + ex.getMessage());
            return;
        }
        status(jobId, 2, 100, 0, "");
    }

    private void fail(String jobId, int error, String message) {
        status(jobId, -1, 0, error, message);
    }

    /** Replaces output.txt as a whole, so the worker never reads half an answer. */
    private void status(String jobId, int state, int percent, int error, String message) {
        String text = "JobID=" + jobId + "\nPercent=" + percent + "\nState=" + state + "\nLastError=" + error
            + "\nLastErrorString=" + message.replace('=', ':').replace('\n', ' ') + "\n";
        File tmp = new File(output.getPath() + ".tmp");
        try {
            Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ex) {
            System.err.println("Transcoder stand-in cannot write " + output + ": " + ex);
        }
    }

    private static String readText(File file) {
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException ex) {
            return "";
        }
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        List<String> lines = text.lines().toList();
        for (String line : lines) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return map;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
