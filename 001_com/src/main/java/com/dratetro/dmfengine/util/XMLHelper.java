package com.dratetro.dmfengine.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * 提供简洁的XML DOM操作
 */
public class XMLHelper {
	private final Element element;
	/**
	 * Slot 0 caches the non-validating factory and slot 1 the validating one. The fixed-size list
	 * from Arrays.asList allows set but not add, so only these two slots exist. Soft references
	 * let a factory be reclaimed under memory pressure; it is rebuilt on next use.
	 */
	private static final List<Reference<DocumentBuilderFactory>> docBuilderFactoryRef = 
		Arrays.<Reference<DocumentBuilderFactory>>asList(null,null);

	public XMLHelper(Element element) {
		if (element == null)
			throw new NullPointerException("element");
		this.element = element;
	}
	
	public String getTagName() {
		return element.getTagName();
	}

	/*
	 * getAttribute block
	 */

	/**
	 * 判断对象是否有该属性
	 * @param name attribute name
	 * @return false if no such attribute
	 */
	public boolean hasAttribute(String name) {
		// Checks the attribute node rather than getAttribute(String), because the DOM method
		// returns "" both for a missing attribute and for an empty one.
		return element.getAttributeNode(name) != null;
	}

	/**
	 * 获取属性值，如果获取不到则抛出异常
	 * @param name attribute name
	 * @return value of the attribute
	 * @throws SAXException if there is no such attribute
	 */
	public String getAttribute(String name) throws SAXException {
		// A null node means the attribute is absent. A present but empty attribute still returns
		// "".
		Attr attrNode = element.getAttributeNode(name);
		if (attrNode == null)
			throw new SAXException(name);
		return attrNode.getValue();
	}

	/**
	 * 获取属性值，如果获取不到则返回默认值
	 * @param name attribute name
	 * @param defaultValue default value if no such attribute
	 * @return value of attribute or default value
	 */
	public String getAttribute(String name, String defaultValue) {
		try {
			return getAttribute(name);
		} catch (SAXException ex) {
			return defaultValue;
		}
	}

	/**
	 * 获取int类型属性值
	 * @param name attribute name
	 * @return value of attribute
	 * @throws SAXException if there is no such attribute
	 * @see #getAttribute(String, String)
	 */
	public int getAttributeInt(String name) throws SAXException {
		// A present but non-numeric value throws NumberFormatException, not SAXException.
		return Integer.parseInt(getAttribute(name));
	}

	/**
	 * Falls back only when the attribute is absent. A malformed number still propagates, because
	 * the catch below handles only SAXException.
	 */
	public int getAttributeInt(String name, int defaultValue) {
		try {
			return getAttributeInt(name);
		} catch (SAXException ex) {
			return defaultValue;
		}
	}

	/**
	 * Only exact, case-sensitive "true" and "false" are matched. After that, "0" is false and any
	 * other value, including "" or "no", is true.
	 */
	public boolean getAttributeBoolean(String name) throws SAXException {
		String value = getAttribute(name);
		if (value.equals("true"))    //$NON-NLS-1$
			return true;
		if (value.equals("false"))    //$NON-NLS-1$
			return false;
		return !value.equals("0");    //$NON-NLS-1$
	}

	public boolean getAttributeBoolean(String name, boolean defaultValue) {
		try {
			return getAttributeBoolean(name);
		} catch (SAXException ex) {
			return defaultValue;
		}
	}


	/**
	 * 获取节点值（CDATA即可）。如果是空节点则返回空串
	 * @return string
	 * @throws SAXException if child is not present
	 */
	public String getContent() throws SAXException {
		// A CDATA section wins over text even when text comes first: for "a<![CDATA[b]]>" the
		// result is "b". Only the first matching child is returned and nothing is concatenated. An
		// element holding only child elements or comments throws.
		NodeList children = getElement().getChildNodes();
		if (children == null || children.getLength() == 0)
			return ""; //$NON-NLS-1$

		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.CDATA_SECTION_NODE)
				return child.getNodeValue();
		}

		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE)
				return child.getNodeValue();
		}

		throw new SAXException("#text");    //$NON-NLS-1$
	}
	
	public int getContentInt() throws SAXException {
		return Integer.parseInt(getContent());
	}

	/*
	 * getChild block
	 */

	/**
	 * Check if contains such a child
	 * @param tagName child tag name
	 * @return false if no such child
	 */
	public boolean hasChild(String tagName) {
		try {
			getChildByTagName(tagName);
			return true;
		} catch (SAXException ex) {
			return false;
		}
	}

	/**
	 * Return first child with specified tag name
	 * @param tagName child tag name
	 * @return first child if exists
	 * @throws SAXException if there is no such a child
	 */
	public XMLHelper getChildByTagName(String tagName) throws SAXException {
		NodeList children = getElement().getChildNodes();
		for (int i = 0, length = children.getLength(); i < length; i++) {
			Node child = children.item(i);
			// Searches direct children only, unlike getElementByTagName, which searches all
			// descendants.
			if (child.getNodeType() == Node.ELEMENT_NODE &&
				child.getNodeName().equals(tagName))
				return new XMLHelper((Element) child);
		}
		throw new SAXException(tagName);
	}

	public XMLHelper[] getChildrenByTagName(String tagName) {
		NodeList children = getElement().getChildNodes();
		List<XMLHelper> matches = new ArrayList<XMLHelper>(children.getLength());
		for (int i = 0, length = children.getLength(); i < length; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE &&
				child.getNodeName().equals(tagName))
				matches.add(new XMLHelper((Element) child));
		}
		return createArray(matches, XMLHelper.class);
	}

	@SuppressWarnings("unchecked")
	public static <E> E[] createArray(
		Collection<? extends E> v, Class<E> cls)
	{
		// The array is created with the runtime class, so callers may cast it to the element type.
		// It is sized exactly, so toArray fills it rather than allocating a new one.
		E[] array = (E[]) Array.newInstance(cls, v.size());
		return v.toArray(array);
	}

	/**
	 * Returns all children
	 * @return array
	 */
	public XMLHelper[] getChildren() {
		NodeList children = getElement().getChildNodes();
		List<XMLHelper> helpers = new ArrayList<XMLHelper>(children.getLength());
		for (int i = 0, length = children.getLength(); i < length; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
				helpers.add(new XMLHelper((Element) child));
		}
		return createArray(helpers, XMLHelper.class);
	}

	/**
	 * Locate first element with specified tagName
	 * 
	 * @param tagName element tag name
	 */
	public XMLHelper getElementByTagName(String tagName) throws SAXException {
		// Searches descendants in document order, excluding this element. item(0) is null when
		// nothing matches.
		Element result = (Element) getElement().getElementsByTagName(tagName).item(0);
		if (result == null)
			throw new SAXException(tagName);
		return new XMLHelper(result);
	}

	/**
	 * Locate all elements with specified tag name.
	 * @param tagName element tag name
	 */
	public XMLHelper[] getElementsByTagName(String tagName) {
		return convert(getElement().getElementsByTagName(tagName));
	}

	/**
	 * Locate single element using specified path
	 * 
	 * @param path with slash ('/') delimiter
	 * @throws SAXException if no such element
	 */
	public XMLHelper getElementByPath(String path) throws SAXException {
		// StringTokenizer skips empty segments, so "/a//b" behaves like "a/b". An empty path
		// returns this helper.
		StringTokenizer tokens = new StringTokenizer(path, "/");    //$NON-NLS-1$
		XMLHelper result = this;
		while (tokens.hasMoreTokens())
			result = result.getChildByTagName(tokens.nextToken());
		return result;
	}

	/**
	 * Perform XPath query over XML document
	 * 
	 * @param xPathQuery XPath expression evaluated against this element
	 */
	public XMLHelper[] getChildrenByQuery(String xPathQuery) {
		try {
			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();
			XPathExpression expr = xpath.compile(xPathQuery);

			Object result = expr.evaluate(getElement(), XPathConstants.NODESET);	
			// convert casts every node to Element, so the query must select elements only.
			// Attribute or text results throw ClassCastException.
			return convert((NodeList) result);
		} catch (XPathExpressionException e) {
			// An invalid expression surfaces as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	/*
	 * Helper functions
	 */



	/**
	 * Parse and return root element of document
	 * @param documentData input stream
	 * @throws SAXException if parsing fails
	 */
	public static XMLHelper getDocumentRoot(InputStream documentData)
			throws SAXException, IOException {
		if (documentData == null)
			throw new IllegalArgumentException("documentData == null");    //$NON-NLS-1$
		return getDocumentRoot(new InputSource(documentData));
	}

	public static XMLHelper getDocumentRoot(InputStream documentData, URL dtd)
			throws SAXException, IOException {
		try {
			DocumentBuilderFactory builderFactory = getDocumentBuilderFactory(true);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			// Warnings are rethrown as well, so any validation message aborts the parse.
			builder.setErrorHandler(new ErrorHandler() {
				public void error(SAXParseException exception)
						throws SAXException {
					throw exception;
				}
				public void fatalError(SAXParseException exception)
						throws SAXException {
					throw exception;
				}
				public void warning(SAXParseException exception)
						throws SAXException {
					throw exception;
				}
			});
			// Every external entity is read from dtd, whatever its public or system id.
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId)
						throws IOException {
					return new InputSource(dtd.openStream());
				}
			});
			InputSource source = new InputSource(documentData);
			// The dtd location becomes the system id, so relative references resolve against it.
			source.setSystemId(dtd.toString());
			Document document = builder.parse(source);
			return new XMLHelper(document.getDocumentElement());
		} catch (ParserConfigurationException parserConfigException) {
			// Simply won't happen
			throw new java.lang.AssertionError(parserConfigException);
		}
	}

	/**
	 * Parse and return root element of document
	 * @param documentData reader
	 * @throws SAXException if parsing fails
	 */
	public static XMLHelper getDocumentRoot(Reader documentData)
		throws SAXException, IOException
	{
		if (documentData == null)
			throw new IllegalArgumentException("documentData == null");    //$NON-NLS-1$
		return getDocumentRoot(new InputSource(documentData));
	}

	/**
	 * Parse and return root element of document
	 * @param documentData string
	 * @throws SAXException if parsing fails
	 */
	public static XMLHelper getDocumentRoot(String documentData)
		throws SAXException, IOException
	{
		if (documentData == null)
			throw new IllegalArgumentException("documentData == null");    //$NON-NLS-1$
		return getDocumentRoot(new InputSource(new StringReader(documentData)));
	}
	
	private static DocumentBuilderFactory getDocumentBuilderFactory(boolean validating)
	throws ParserConfigurationException {
		/*
		 * Take advantage of singleton-pooling for document builder factory
		 */
		int index = validating? 1 : 0;
		DocumentBuilderFactory factory =
			docBuilderFactoryRef.get(index) != null ?
					docBuilderFactoryRef.get(index).get() :
					null;
		if (factory == null) {
			factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(validating);
			// Only the non-validating factory turns off external entities. The validating one
			// keeps them so the DTD supplied by the entity resolver can be loaded.
			if (!validating) {
				/* do not resolve external entities in plain parsing */
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			// The factory is cached only after it has been configured, so a cached entry always
			// carries its validating setting.
			docBuilderFactoryRef.set(index, new SoftReference<DocumentBuilderFactory>(factory));
		}
		return factory;
	}

	/**
	 * Parse and return root element of document
	 * @param source input source
	 * @throws SAXException if parsing fails
	 */
	protected static XMLHelper getDocumentRoot(InputSource source)
	throws SAXException, IOException {
		// Shared by the stream, reader and string overloads, which reject null before calling it.
		try {
			DocumentBuilderFactory docBuilderFactory = getDocumentBuilderFactory(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document document = docBuilder.parse(source);
			return new XMLHelper(document.getDocumentElement());
		}
		catch (ParserConfigurationException parserConfigException) {
			/*
			 * Simply won't happen
			 */
			throw new AssertionError(parserConfigException);
		}
	}

	/**
	 * Parse and return root element of document
	 * @param documentData file
	 * @throws SAXException if parsing fails
	 */
	public static XMLHelper getDocumentRoot(File documentData)
	throws SAXException, IOException {
		if (documentData == null)
			throw new IllegalArgumentException("documentData == null");    //$NON-NLS-1$
		try {
			DocumentBuilderFactory docBuilderFactory = getDocumentBuilderFactory(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			// Parsing the File directly lets relative references resolve against the file's
			// location.
			Document document = docBuilder.parse(documentData);
			return new XMLHelper(document.getDocumentElement());
		}
		catch (ParserConfigurationException parserConfigException) {
			/*
			 * Simply won't happen
			 */
			throw new AssertionError(parserConfigException);
		}
	}

	/**
	 * Characters outside the XML character range become numeric references, and each half of a
	 * surrogate pair counts as outside it. For example, U+1F600 is written as "&#55357;&#56832;"
	 * and 0x1 as "&#1;". Markup characters such as & and < are left unchanged. When nothing needed
	 * escaping, the same string instance is returned.
	 */
	public static String escapeXMLString(String xmlData) {
		StringBuilder escapedData =
			new StringBuilder(xmlData.length());
		boolean modified = false;
		for (int i = 0; i < xmlData.length(); i++) {
			char c = xmlData.charAt(i);
			/*
			 * Characters outside the XML character range are written as
			 * numeric character references
			 */
			if ((c == 0x9) || (c == 0xa) || (c == 0xd) ||
					((c >= 0x20) && (c <= 0xd7ff)) ||
					((c >= 0xe000) && (c <= 0xfffd)))
					escapedData.append(c);
				else {
					escapedData.append("&#").  //$NON-NLS-1$
					append((int) c).append(";");    //$NON-NLS-1$
					modified = true;
				}
		}
		if (modified)
			return escapedData.toString();
		return xmlData;
	}

	public static void writeDocument(Document doc, OutputStream out) throws IOException {
		// The PrintWriter encodes with the platform default charset.
		DocWriter.writeDocToStream(doc, new PrintWriter(out));
	}

	public static void writeDocument(Document doc, Writer writer) throws IOException {
		DocWriter.writeDocToStream(doc, writer);
	}

	private static XMLHelper[] convert(NodeList list) {
		int length = list.getLength();
		XMLHelper[] array = new XMLHelper[length];
		for (int i = 0; i < length; i++)
			array[i] = new XMLHelper((Element) list.item(i));
		return array;
	}

	/**
	 * Element getter
	 * @return the underlying element handled by this helper
	 */
	public Element getElement() {
		return element;
	}

}
