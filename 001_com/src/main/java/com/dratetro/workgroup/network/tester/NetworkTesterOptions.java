package com.dratetro.workgroup.network.tester;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Parses the command line into public fields. Bad input prints a message and exits the process.
 */
public final class NetworkTesterOptions {
    
    /** Milliseconds to wait before timing out during discovery. */
    public long m_timeout = 90 * 1000;
    
    /** Name of the workgroup to connect to externally */
    public String m_workgroup = null;
    
    /** Print the results to the console */
    public boolean m_printToConsole = false;

    /** The list of hosts that should be checked if not going to discover hosts via the locator service */
    public List<String> m_hosts = null;
    
    public boolean m_checkCodebase = false;

    public boolean m_gui = false;

    /** The file to write the text dump of results to if not doing console output. */
    public File m_resultsDumpFile = new File("NetworkTesterDump.txt");

    /** The file to write the html dump of results to if printing the results to a file. */
    public File m_htmlFile = new File("NetworkTesterDump.html");

    /** The file to write the string dump of discovered locator services. */
    public File m_lusDumpFile = new File("NetworkTesterLUS.txt");

    /**
     * Options that take a value read the next argument. When the value is missing, iter.next()
     * throws NoSuchElementException.
     */
    public NetworkTesterOptions(final String[] argv) {
        final List<String> args = new LinkedList<String>(Arrays.asList(argv));
        for (final Iterator<String> iter = args.iterator(); iter.hasNext();) {
            final String arg = iter.next();
            if ("-gui".equals(arg)) {
                m_gui = true;
            } else if ("-workgroup".equals(arg)) {
                m_workgroup = iter.next();
            } else if ("-console".equals(arg)) {
                m_printToConsole = true;
            } else if ("-timeout".equals(arg)) {
                try {
                    // Seconds are converted to milliseconds, so "-timeout 300" gives 300000. The
                    // multiplication is done in int, so values above 2147483 overflow.
                    m_timeout = Integer.parseInt(iter.next()) * 1000;
                } catch (final NumberFormatException ex) {
                    System.out.println("Delay argument must be an integer");
                    System.exit(1);
                }
            } else if ( "-hostlist".equals(arg) ) {
                final File hostsFile = new File(iter.next());
                try
                {
                	// Only IOException is handled here. The IllegalArgumentException raised for an
                	// empty file or an unexpected token propagates out of the constructor.
                	m_hosts = readHostsFile(hostsFile);
                } catch (IOException ioe) {
                	System.out.println("No host input file: " + hostsFile);
                    System.exit(1);
                }
            } else if ( "-outdir".equals(arg) ) {
                final File f = new File(iter.next());
                if ( !f.exists() )  {
                	if (!f.mkdirs())
                	{
                        System.out.println("Can't create output dir: " + f);
                        System.exit(1);
                	}
                }
                if ( !f.isDirectory() ) {
                    System.out.println("Output path is not a folder: " + f);
                    System.exit(1);
                }
                // The current paths are nested under the folder. Giving -outdir a and then -outdir
                // b yields b/a/NetworkTesterDump.html.
                m_htmlFile = new File(f, m_htmlFile.getPath());
                m_lusDumpFile = new File(f, m_lusDumpFile.getPath());
                m_resultsDumpFile = new File(f, m_resultsDumpFile.getPath());
            } else if ("-codebase".equals(arg)) {
                m_checkCodebase = true;
            } else if ("-help".equals(arg)) {
                System.out.println("\n\nUsage:              networktester.bat <options>\n");
                System.out.println("-workgroup <name>   Sets the workgroup to analyze.\n");
                System.out.println("-console            Prints output to the console.\n");
                System.out.println("-codebase           Enable codebase checking.\n");
                System.out.println("-timeout <timeout>  Discovery timeout in seconds.");
                System.out.println("                    Default is 90s.  Use a larger timeout for");
                System.out.println("                    large or slow workgroups.  (e.g. 300 for 5 minutes)");
                System.out.println("-hostlist < file>    list of hosts to query instead of getting the list from the LUS");
                System.exit(0);
            } else {
                // The first unrecognised argument and every argument after it are reported and
                // skipped.
                while (iter.hasNext()) {
                    System.out.println("Ignoring argument " + iter.next());
                }
            }
        }
    }
    
	/**
	 * A file with no hosts left after skipping comments throws IllegalArgumentException.
	 */
	private List<String> readHostsFile(File hostsFile) throws IOException {
		List<String> hostList = new ArrayList<String>();
		
		FileInputStream inStream = new FileInputStream(hostsFile);
		try {
			tokenizeHostsStream(hostList, inStream);
		} finally {
			inStream.close();
		}
		if( hostList.isEmpty() ) {
			throw new IllegalArgumentException("No hosts found in file");
		}
		return hostList;
	}

	private void tokenizeHostsStream(List<String> hostList, InputStream inStream) throws IOException {
		InputStreamReader inputReader = new InputStreamReader(inStream);
		try {
			BufferedReader bufferedReader = new BufferedReader(inputReader);
			try {
				// The default tokenizer settings still apply, except that digits, '.' and '-'
				// are word characters. A quote character starts a quoted token, which is
				// rejected below, and text after '/' is dropped as a comment.
				StreamTokenizer streamTokenizer = new StreamTokenizer(bufferedReader);
				//  Normally the tokenizer breaks words up when it finds certain characters,
				//   but we don't want this behavior.
				//
				//  The following comments indicate the characters we need the tokenizer to treat as words
				//
				streamTokenizer.ordinaryChars( 0x30, 0x39); //0-9
				streamTokenizer.ordinaryChars( 0x2D, 0x2E); //- .
				streamTokenizer.wordChars( 0x30, 0x39); //0-9
				streamTokenizer.wordChars( 0x2D, 0x2E); //- .
				streamTokenizer.wordChars( 0x23, 0x23); //#
				// Letting ':' be a word character keeps text such as host:port in a single token.
				streamTokenizer.wordChars( 0x3A, 0x3A); //:
				streamTokenizer.wordChars( 0x20, 0x20); //' '

				// We need EOL to be ignored
				//
				streamTokenizer.eolIsSignificant(false);

				int tok = streamTokenizer.TT_EOF;
				
				// Read tokens until the end of the input stream
				//
				while ((tok = streamTokenizer.nextToken()) != StreamTokenizer.TT_EOF)
				{
					// Every token is expected to be a word
					//
					if (tok == StreamTokenizer.TT_WORD)
					{
						// Only the token that itself begins with '#' is skipped.
						if (!streamTokenizer.sval.startsWith("#")) {
							String host = streamTokenizer.sval;
							int hash = host.indexOf('#');
							if (hash >= 0) {
								host = host.substring(0, hash);
							}
							hostList.add(host.trim());
						} else {
							continue; //the line was commented out.  It is like a comment line, to be ignored
						}
					}
					else
					{
						throw new IllegalArgumentException("Got an unexpected token type");
					}
				}
			} finally {
				// Closing the outermost reader also closes the wrapped reader and stream. The
				// later close calls repeat that.
				bufferedReader.close();
			}
		} finally {
			inputReader.close();
		}
	}
}
