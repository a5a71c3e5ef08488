/*
 * Serializes a DOM document into a Writer through a default JAXP identity transformer with
 * indenting on. The writer is flushed afterwards, and a transform failure is reported as an
 * IOException.
 */
package com.dratetro.dmfengine.util;

import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes a DOM document as indented XML text.
 */
public class DocWriter
{
	public static void writeDocToStream(Document doc, Writer writer) throws IOException
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(writer));
			writer.flush();
		}
		catch (TransformerException e)
		{
			// Wrapping gives callers a single checked exception type, and the TransformerException
			// stays available as the cause.
			throw new IOException(e);
		}
	}
}
