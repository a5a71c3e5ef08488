package com.dratetro.dmfengine.util;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.natives.IVideoAnalyzer;
import com.dratetro.dmfengine.natives.VideoAnalyzer;
import com.dratetro.dmfservice.IServiceProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

public class STPUtil
{
	final protected static Logger s_logger = Logger.getLogger(STPUtil.class.getPackage().getName());

	final protected static HashMap<String, String> GlobaleResolutions = new HashMap<String, String>();

	private STPUtil()
	{
	}

	/**
	 * Writes one temporary XML file next to the first input, placing each input's locator XML from
	 * the analyzer under a single mobs root, in list order. An empty list throws at get(0). The
	 * caller owns the returned file.
	 */
	public static File toDeliverMonikerFile(List<File> inputMonikerFiles, IVideoAnalyzer va) throws Exception
	{
		File f = inputMonikerFiles.get(0);
		File deliverMonikerFile = File.createTempFile("RNC-Deliver-", ".xml", f.getParentFile());
		PrintWriter pw = new PrintWriter(deliverMonikerFile, "UTF-8");
		try
		{
			pw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><mobs>");
			// convert RNC generated MOB IDs to URL location string
			for (File inputMonikerFile : inputMonikerFiles)
			{
				String xmlOutput = va.getNetLcoators(inputMonikerFile.getAbsolutePath());
				pw.write(xmlOutput);
			}
			pw.write("</mobs>");
		}
		finally
		{
			if (pw != null)
			{
				pw.close();
			}
		}
		return deliverMonikerFile;
	}

	/**
	 * Returns the text of every mxf element as a File, in document order. Any read or parse
	 * failure is rethrown as IllegalArgumentException; the reader is always closed and errors on
	 * close are ignored.
	 */
	public static List<File> parseDeliverMonikerFile(File inputXMLFile)
	{
		FileReader fr = null;
		ArrayList<File> result = new ArrayList<File>();
		try
		{
			fr = new FileReader(inputXMLFile, StandardCharsets.UTF_8);
			XMLHelper root = XMLHelper.getDocumentRoot(fr);
			XMLHelper[] ch = root.getElementsByTagName("mxf");
			for (XMLHelper item : ch)
			{
				String mxfFilePath = item.getContent();
				result.add(new File(mxfFilePath));
			}
			return result;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(e);
		}
		finally
		{
			try
			{
				if (fr != null)
				{
					fr.close();
				}
			}
			catch (IOException ioe)
			{
			}
		}
	}

	/**
	 * Returns the resolutions reported by the video analyzer, keyed by VCID.
	 *
	 * @return unmodifiable map of VCID to resolution format
	 */
	public static final Map<String, String> getResolutionMap()
	{
		// The map is filled from the analyzer on first use and reused after that; while it stays
		// empty, later calls query the analyzer again.
		synchronized (GlobaleResolutions)
		{
			if (GlobaleResolutions.isEmpty())
			{
				IVideoAnalyzer va = VideoAnalyzer.getInstance();
				String resXML = va.getResolutionList();
				try
				{
					XMLHelper root = XMLHelper.getDocumentRoot(new StringReader(resXML));
					XMLHelper[] ch = root.getElementsByTagName("RES");
					for (XMLHelper item : ch)
					{
						String vcid = item.getAttribute("VCID", "");
						String format = item.getContent();
						// Entries without a VCID attribute are skipped.
						if (vcid.length() > 0)
						{
							GlobaleResolutions.put(vcid, format);
						}
					}
				}
				catch (Exception e)
				{
					throw new IllegalArgumentException(e);
				}
			}
		}
		// Callers get a read-only view of the cache.
		return Collections.unmodifiableMap(GlobaleResolutions);
	}

	public static void checkNotNullOrEmpty(String inString, String name) throws IllegalArgumentException
	{
		if (inString == null || inString.length() == 0)
		{
			throw new IllegalArgumentException("input '" + name + "' is null or empty");
		}
	}

	public static void checkNotNull(Object inObject, String name) throws IllegalArgumentException
	{
		if (inObject == null)
		{
			throw new IllegalArgumentException("input '" + name + "' is null or empty");
		}
	}

	public static boolean isNullOrEmpty(String inString)
	{
		return (inString == null || inString.length() == 0);
	}

	/**
	 * Reads the message two causes below the invocation target; any null along that chain yields
	 * an empty string instead of an exception.
	 */
	private static String getMessageFromITE(InvocationTargetException ite)
	{
		try
		{
			return ite.getTargetException().getCause().getMessage();
		}
		catch (Exception e)
		{
		}
		return "";
	}

	/**
	 * Unwraps an UndeclaredThrowableException so the message of the underlying failure is
	 * reported. Both resource keys receive the message, the job state and the root cause as
	 * arguments 0, 1 and 2.
	 */
	public static String formatErrorMessage(Throwable ex, IJob.State currentState, IResourceManager resource)
	{
		String rootCause = "";
		String errorMessage = ex.getMessage();
		if (ex instanceof UndeclaredThrowableException)
		{
			UndeclaredThrowableException ute = (UndeclaredThrowableException) ex;
			if (ute.getCause() instanceof InvocationTargetException)
			{
				InvocationTargetException ite = (InvocationTargetException) ute.getCause();
				errorMessage = ite.getCause().getMessage();
				rootCause = getMessageFromITE(ite);
			}
			else
			{
				errorMessage = ute.getCause().getMessage();
			}
		}
		final String formatString;
		if (rootCause.isEmpty())
		{
			formatString = "ERROR_PROCESSING_JOB";
		}
		else
		{
			formatString = "ERROR_PROCESSING_JOB_WITH_ROOT_CAUSE";
		}
		String formattedErrorMessage = resource.formatMessage(formatString, new Object[]
		{
			errorMessage, currentState.toString(), rootCause
		});
		return formattedErrorMessage;
	}

	/**
	 * WorkingFile is used for temporary files needed for the creation of the
	 * output file. A temporary file can either be a single file or a list of
	 * files.
	 */
	public static class WorkingFile
	{

		/**
		 * Each set call inserts a list at the front, so getFile and getFiles see the most recent
		 * one. Older lists stay and are still handled by cleanUp.
		 */
		ArrayList<List<File>> files = new ArrayList<List<File>>();

		/**
		 * Returns the temporary file. This works only if a single file is used
		 * for temporary file. If a list of files is used, it returns the first
		 * file of the list.
		 *
		 * @return File
		 */
		public File getFile()
		{

			// If the front list is empty, get(0) throws IndexOutOfBoundsException.
			return files.isEmpty() ? null : files.get(0).get(0);

		}

		/**
		 * This can be used if a list of files is used to store the temporary
		 * files.
		 *
		 * @return List<File>
		 */
		public List<File> getFiles()
		{
			return files.isEmpty() ? null : files.get(0);
		}

		/**
		 * Sets the first temporary file
		 *
		 * @param temporaryFile File
		 * @return WorkingFile
		 */
		public WorkingFile setFile(File temporaryFile)
		{

			ArrayList<File> fileList = new ArrayList<File>();
			fileList.add(temporaryFile);
			files.add(0, fileList);
			return this;
		}

		/**
		 * Sets a list of temporary files
		 *
		 * @param temporaryFiles List<File>
		 * @return WorkingFile
		 */
		public WorkingFile setFiles(List<File> temporaryFiles)
		{

			// The caller's list is stored as given, so cleanUp empties that same list.
			files.add(0, temporaryFiles);
			return this;
		}

		public void cleanUp(IServiceProperties properties)
		{

			// With jobImplKeepTemp set to true, files stay on disk and are only logged. Without
			// properties they are deleted. Either way the records are dropped.
			boolean keepTemp = properties != null ? Boolean.parseBoolean(properties.getProperty("jobImplKeepTemp", "false")) : false;
			if (keepTemp)
			{
				//for debugging temp files
				s_logger.info(toString());
			}
			else
			{
				for (List<File> fileList : files)
				{
					for (File file : fileList)
					{
						// The result of delete is ignored; a file that cannot be deleted stays on
						// disk without notice.
						file.delete();
					}
					fileList.clear();
				}
			}
			files.clear();

		}

		@Override
		public String toString()
		{
			return "WorkingFile{"
					+ "temp files=" + files
					+ '}';
		}
	}

	/**
	 * Copies the file at src to dst.
	 *
	 * @param dst File
	 * @param src String
	 * @return File
	 * @throws java.io.IOException
	 */
	public static File copyFile(File dst, String src) throws IOException
	{

		// The destination comes first and the source second.
		final InputStream in = new FileInputStream(src);
		final OutputStream out;
		try
		{
			out = new FileOutputStream(dst);
		}
		catch (IOException e)
		{
			in.close();
			throw e;
		}
		copyFile(in, out);
		return dst;
	}

	public static void copyFile(InputStream in, OutputStream out) throws IOException
	{
		// Uses an 8 MiB buffer per call. Both streams are closed after the copy, so callers must
		// not reuse them.
		byte[] b = new byte[8 * 1024 * 1024];
		int len;
		try
		{
			while ((len = in.read(b)) > 0)
			{
				out.write(b, 0, len);
			}
		}
		finally
		{
			try
			{
				in.close();
			}
			finally
			{
				out.close();
			}
		}
	}

	public static File copyFile(String dst, String src) throws IOException
	{
		return copyFile(new File(dst), src);
	}

	/**
	 * Creates a new directory in the system temp directory.
	 *
	 * @param prefix prefix of the directory name
	 * @return the directory
	 */
	public static File createTmpDir(String prefix)
	{
		// The name is the prefix followed by System.nanoTime(), e.g. "job" plus "123456789" gives
		// "job123456789". The result of mkdir is ignored, so the returned directory may not exist.
		File tempDir = new File(System.getProperty("java.io.tmpdir"), prefix + Long.toString(System.nanoTime()));
		tempDir.mkdir();
		return tempDir;
	}

	/**
	 * Returns system and runtime memory Information for debugging
	 *
	 * @return String
	 */
	public static String getSysInfo()
	{
		// The report lists the working directory, then every system property with its name padded
		// to 40 columns, then total and maximum heap in bytes.
		final StringBuffer sb = new StringBuffer();
		final String crlf = System.getProperty("line.separator");
		String empty = "    ";
		sb.append(crlf).append(crlf);
		sb.append("______ Working Directory ______________________");
		sb.append(crlf).append(crlf);
		String directory = System.getProperty("user.dir");
		String wd = String.format("%-40s", "working directory");
		sb.append(empty).append(wd).append(": ").append(directory);
		sb.append(crlf);

		sb.append("______ Java System Properties _________________");
		sb.append(crlf);
		sb.append(crlf);
		Properties props = System.getProperties();
		Set<Object> propSet = props.keySet();
		for (Object o : propSet)
		{
			String name = String.format("%-40s", o.toString());// Left padded
			sb.append(empty).append(name).append(": ").append(props.getProperty((String) o));
			sb.append(crlf);
		}
		Runtime runtime = Runtime.getRuntime();
		sb.append("VM memory:" + runtime.totalMemory() + " max memory:" + runtime.maxMemory());
		return sb.toString();
	}
}
