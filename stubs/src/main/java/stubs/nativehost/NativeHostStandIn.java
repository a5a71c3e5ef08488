/*
 * Stand-in for the out-of-process native code service of the DMF engine (the media host that links media
 * files and prepares AAF files; it cannot be had). It answers the ten commands that
 * com.dratetro.dmfengine.natives.oop.SocketClient sends on localhost:58886: a command name followed by the
 * request's XML (over several lines), answered with one line of XML, except START_HOST and STOP_HOST,
 * which get no answer. Linking and preparing write placeholder .aaf files (no real AAF content) into the
 * folders the requests name. The licence question is always answered false. Listens on loopback only.
 * Start: ./run stubs.nativehost.NativeHostStandIn [port]   (default 58886)
 */
package stubs.nativehost;

import com.dratetro.dmfengine.natives.appdata.CanGetExclusiveLockRequest;
import com.dratetro.dmfengine.natives.appdata.CanGetExclusiveLockResponse;
import com.dratetro.dmfengine.natives.appdata.ExtractAAFFromFileRequest;
import com.dratetro.dmfengine.natives.appdata.ExtractAAFFromFileResponse;
import com.dratetro.dmfengine.natives.appdata.ExtractAAFFromVolumeRequest;
import com.dratetro.dmfengine.natives.appdata.ExtractAAFFromVolumeResponse;
import com.dratetro.dmfengine.natives.appdata.IsHostRunningResponse;
import com.dratetro.dmfengine.natives.appdata.IsValidAvidLicenseResponse;
import com.dratetro.dmfengine.natives.appdata.IsVolumeSupportedRequest;
import com.dratetro.dmfengine.natives.appdata.IsVolumeSupportedResponse;
import com.dratetro.dmfengine.natives.appdata.PrepConsolidateRequest;
import com.dratetro.dmfengine.natives.appdata.PrepConsolidateResponse;
import com.dratetro.dmfengine.natives.appdata.PrepTranscodeRequest;
import com.dratetro.dmfengine.natives.appdata.PrepTranscodeResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.stream.XMLInputFactory;

public class NativeHostStandIn {

    private static final Pattern ROOT = Pattern.compile("<([A-Za-z][A-Za-z0-9]*)[\\s/>]");

    private final ServerSocket server;
    private volatile boolean hostRunning = false;

    /**
     * @param port the port, 0 for a free one
     */
    public NativeHostStandIn(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "native host stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "native host connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException ex) {
                // closed
            }
        }
    }

    /** The client keeps its connection open and may send several commands on it. */
    private void serve(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true)) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                int xmlStart = line.indexOf('<');
                String command = (xmlStart < 0 ? line : line.substring(0, xmlStart)).trim();
                StringBuilder xml = new StringBuilder(xmlStart < 0 ? "" : line.substring(xmlStart));
                if (hasRequest(command)) {
                    readRequest(in, xml);
                }
                String reply = answer(command, xml.toString());
                if (reply != null) {
                    out.println(reply);
                }
            }
        } catch (IOException ex) {
            // connection ended
        }
    }

    private static boolean hasRequest(String command) {
        switch (command) {
            case "EXTRACT_AAF_FROM_FILE":
            case "EXTRACT_AAF_FROM_VOLUME":
            case "IS_VOLUME_SUPPORTED":
            case "PREP_CONSOLIDATE":
            case "PREP_TRANSCODE":
            case "CAN_GET_EXCLUSIVE_LOCK":
                return true;
            default:
                return false;
        }
    }

    /** Reads lines until the request's root element is closed. */
    private static void readRequest(BufferedReader in, StringBuilder xml) throws IOException {
        while (true) {
            String text = xml.toString().replaceFirst("^<\\?xml[^>]*\\?>", "");
            Matcher m = ROOT.matcher(text);
            if (m.find()) {
                String root = m.group(1);
                if (text.contains("</" + root + ">") || text.matches("(?s)\\s*<" + root + "[^>]*/>\\s*")) {
                    return;
                }
            }
            String line = in.readLine();
            if (line == null) {
                return;
            }
            xml.append('\n').append(line);
        }
    }

    private String answer(String command, String xml) {
        try {
            switch (command) {
                case "START_HOST":
                    hostRunning = true;
                    return null;
                case "STOP_HOST":
                    hostRunning = false;
                    return null;
                case "IS_HOST_RUNNING":
                    return toLine(new IsHostRunningResponse(hostRunning, hostRunning ? null : "host not started"));
                case "IS_VALID_AVID_LICENSE":
                    // No licence can be had here: always refused.
                    return toLine(new IsValidAvidLicenseResponse(false, "no licence available"));
                case "EXTRACT_AAF_FROM_FILE":
                    return toLine(extractFromFile(read(xml, ExtractAAFFromFileRequest.class)));
                case "EXTRACT_AAF_FROM_VOLUME":
                    return toLine(extractFromVolume(read(xml, ExtractAAFFromVolumeRequest.class)));
                case "IS_VOLUME_SUPPORTED":
                    return toLine(isVolumeSupported(read(xml, IsVolumeSupportedRequest.class)));
                case "PREP_CONSOLIDATE": {
                    PrepConsolidateRequest r = read(xml, PrepConsolidateRequest.class);
                    String[] res = prep(r.getPathAMAContentFile(), r.getOutputFolder());
                    return toLine(new PrepConsolidateResponse(res[0], res[1]));
                }
                case "PREP_TRANSCODE": {
                    PrepTranscodeRequest r = read(xml, PrepTranscodeRequest.class);
                    String[] res = prep(r.getPathAMAContentFile(), r.getOutputFolder());
                    return toLine(new PrepTranscodeResponse(res[0], res[1]));
                }
                case "CAN_GET_EXCLUSIVE_LOCK":
                    return toLine(new CanGetExclusiveLockResponse(lockStatus(read(xml, CanGetExclusiveLockRequest.class).getPath()), ""));
                default:
                    return "<error>unknown command " + command + "</error>";
            }
        } catch (Exception ex) {
            return "<error>" + ex + "</error>";
        }
    }

    private static ExtractAAFFromFileResponse extractFromFile(ExtractAAFFromFileRequest r) {
        File media = new File(r.getPathAMAContentFile());
        if (!media.isFile()) {
            return new ExtractAAFFromFileResponse("", "no such media file: " + media);
        }
        try {
            return new ExtractAAFFromFileResponse(writePlaceholderAAF(media, new File(r.getOutputFolder())), "");
        } catch (IOException ex) {
            return new ExtractAAFFromFileResponse("", ex.toString());
        }
    }

    private static ExtractAAFFromVolumeResponse extractFromVolume(ExtractAAFFromVolumeRequest r) {
        List<File> media = mediaFiles(new File(r.getPathToAMAContentVolume()));
        if (media.isEmpty()) {
            return new ExtractAAFFromVolumeResponse(new ArrayList<String>(), "no media files in " + r.getPathToAMAContentVolume());
        }
        List<String> results = new ArrayList<String>();
        try {
            for (File f : media) {
                results.add(writePlaceholderAAF(f, new File(r.getOutputFolder())));
            }
        } catch (IOException ex) {
            return new ExtractAAFFromVolumeResponse(results, ex.toString());
        }
        return new ExtractAAFFromVolumeResponse(results, "");
    }

    /** A volume is a folder that directly holds media files. */
    private static IsVolumeSupportedResponse isVolumeSupported(IsVolumeSupportedRequest r) {
        File folder = new File(r.getAmaInputVolume());
        if (mediaFiles(folder).isEmpty()) {
            return new IsVolumeSupportedResponse(false, "", "not a media volume: " + folder);
        }
        return new IsVolumeSupportedResponse(true, folder.getName(), "");
    }

    /** The prepared AAF is a copy of the input AAF in the output folder. */
    private static String[] prep(String aafPath, String outputFolder) {
        File aaf = new File(aafPath);
        if (!aaf.isFile()) {
            return new String[] {"", "no such AAF file: " + aafPath};
        }
        try {
            File dir = new File(outputFolder);
            dir.mkdirs();
            File out = new File(dir, aaf.getName());
            Files.copy(aaf.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new String[] {out.getAbsolutePath(), ""};
        } catch (IOException ex) {
            return new String[] {"", ex.toString()};
        }
    }

    private static String lockStatus(String path) {
        File f = new File(path);
        if (!f.isFile()) {
            return "access denied";
        }
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            FileLock lock = raf.getChannel().tryLock();
            if (lock == null) {
                return "in use";
            }
            lock.release();
            return "access granted";
        } catch (IOException ex) {
            return "access denied";
        }
    }

    private static List<File> mediaFiles(File folder) {
        List<File> result = new ArrayList<File>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && !f.isHidden() && !f.getName().toLowerCase().endsWith(".aaf")) {
                    result.add(f);
                }
            }
        }
        return result;
    }

    /**
     * The file written here holds one UTF-8 text line naming the media file, not an AAF file: AAF
     * is a binary container format, so a program that parses AAF cannot read what this returns,
     * though the path and the .aaf name follow the media file's base name.
     */
    private static String writePlaceholderAAF(File media, File outputFolder) throws IOException {
        outputFolder.mkdirs();
        String name = media.getName();
        int dot = name.lastIndexOf('.');
        File aaf = new File(outputFolder, (dot > 0 ? name.substring(0, dot) : name) + ".aaf");
        Files.write(aaf.toPath(), ("placeholder AAF linking " + media.getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        return aaf.getAbsolutePath();
    }

    private static <T> T read(String xml, Class<T> type) throws JAXBException, javax.xml.stream.XMLStreamException {
        XMLInputFactory xif = XMLInputFactory.newFactory();
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        return type.cast(JAXBContext.newInstance(type).createUnmarshaller()
                .unmarshal(xif.createXMLStreamReader(new StringReader(xml))));
    }

    /** One line: the client reads exactly one line per answer. */
    private static String toLine(Object response) throws JAXBException {
        Marshaller m = JAXBContext.newInstance(response.getClass()).createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
        StringWriter sw = new StringWriter();
        m.marshal(response, sw);
        return sw.toString().replace("\r", "&#13;").replace("\n", "&#10;");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 58886;
        NativeHostStandIn host = new NativeHostStandIn(port);
        System.out.println("native host stand-in on 127.0.0.1:" + host.getPort());
        Thread.currentThread().join();
    }
}
