package com.dratetro.inews.nsml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The root ("nsml") element of an NSML document: a story (head, then story with fields, body,
 * anchored elements and attachments) or a form. Parsing checks well-formedness only.
 */
public class NSML extends AbstractNSMLElement {
	static final String NSML_ELEMENT = "nsml";
	static final String STORY_ELEMENT = "story";

	/**
	 * Elements whose whitespace-only text is content; elsewhere it is layout and is dropped on
	 * parsing, so Head's ordering of its children sees elements only.
	 */
	private static final java.util.Set<String> TEXT_ELEMENTS = new java.util.HashSet<String>(
		java.util.Arrays.asList("p", "b", "i", "u", "rtl", "bg", "cc", "ap", "a", "link", "show", "url"));

	/**
	 * Creates a blank story document: an nsml element with an empty head and story.
	 */
	public NSML() throws ParserException, InvalidSchemaException {
		Document document = newDocumentBuilder().newDocument();
		document.appendChild(document.createElement(NSML_ELEMENT));
		constructorBody(document.getDocumentElement());
		getHead();
		getStory();
	}

	/**
	 * Parses the given NSML text.
	 * @param aNSML the document text; its root must be an nsml element
	 */
	public NSML(String aNSML) throws ParserException, InvalidSchemaException {
		if (aNSML == null) {
			throw new IllegalArgumentException("Cannot pass null NSML text into NSML.");
		}
		Document document;
		try {
			document = newDocumentBuilder().parse(new InputSource(new StringReader(aNSML)));
		} catch (SAXException ex) {
			throw new ParserException("Unable to parse NSML.", ex);
		} catch (IOException ex) {
			throw new ParserException("Unable to read NSML.", ex);
		}
		removeLayoutWhitespace(document.getDocumentElement());
		try {
			constructorBody(document.getDocumentElement());
		} catch (IllegalArgumentException ex) {
			throw new ParserException("The document's root is not an nsml element.", ex);
		}
	}

	private static DocumentBuilder newDocumentBuilder() throws ParserException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			// NSML may name a DTD; it is neither fetched nor used.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Failures reach the caller as exceptions only, not as printed messages.
			builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
			return builder;
		} catch (ParserConfigurationException ex) {
			throw new ParserException("Unable to create an NSML parser.", ex);
		}
	}

	private static void removeLayoutWhitespace(Node aNode) {
		NodeList children = aNode.getChildNodes();
		boolean keepText = TEXT_ELEMENTS.contains(aNode.getNodeName());
		boolean hasElementChild = false;
		for (int i = 0; i < children.getLength(); i++) {
			hasElementChild |= children.item(i).getNodeType() == Node.ELEMENT_NODE;
		}
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				removeLayoutWhitespace(child);
			} else if (!keepText && child.getNodeType() == Node.TEXT_NODE
					&& child.getNodeValue().trim().length() == 0 && (hasElementChild || children.getLength() > 1)) {
				aNode.removeChild(child);
			}
		}
	}

	@Override
	public String getNodeName() {
		return NSML_ELEMENT;
	}

	/**
	 * Returns the head of the document; one is inserted as the first child when missing.
	 */
	public Head getHead() {
		Node headNode = getFirstChildNodeByName(Head.HEAD_ELEMENT);
		if (headNode == null) {
			headNode = mNode.getOwnerDocument().createElement(Head.HEAD_ELEMENT);
			mNode.insertBefore(headNode, mNode.getFirstChild());
		}
		return new Head(headNode);
	}

	/**
	 * Returns the document's form, or null when it has none.
	 */
	public Form getForm() {
		Node formNode = findElement(Form.FORM_ELEMENT);
		return formNode == null ? null : new Form(formNode);
	}

	/**
	 * Returns the story's fields; appended to the story when missing.
	 */
	public Fields getFields() {
		return new Fields(getOrAppendStoryPart(Fields.FIELDS_ELEMENT));
	}

	/**
	 * Returns the story's body; appended to the story when missing.
	 */
	public Body getBody() {
		return new Body(getOrAppendStoryPart(Body.BODY_ELEMENT));
	}

	/**
	 * Returns the story's anchored element set; appended to the story when missing.
	 */
	public AnchoredElementSet getAnchoredElementSet() {
		return new AnchoredElementSet(getOrAppendStoryPart(AnchoredElementSet.AESET_ELEMENT));
	}

	/**
	 * Returns the story's field attachments; appended to the story when missing.
	 */
	public FieldAttachments getFieldAttachments() {
		return new FieldAttachments(getOrAppendStoryPart(FieldAttachments.FIELDATTACHMENT_ELEMENT));
	}

	/**
	 * Returns the story's anchored element set attachments; appended to the story when missing.
	 */
	public AnchoredElementSetAttachments getAnchoredElementSetAttachments() {
		return new AnchoredElementSetAttachments(
			getOrAppendStoryPart(AnchoredElementSetAttachments.AESETATTACHMENT_ELEMENT));
	}

	private Node getStory() {
		return getOrAppendFirstChildNodeByName(STORY_ELEMENT);
	}

	private Node getOrAppendStoryPart(String aName) {
		Node retval = findElement(aName);
		if (retval == null) {
			Node story = getStory();
			retval = story.getOwnerDocument().createElement(aName);
			story.appendChild(retval);
		}
		return retval;
	}

	private Node findElement(String aName) {
		NodeList nodes = mNode.getOwnerDocument().getElementsByTagName(aName);
		return nodes.getLength() == 0 ? null : nodes.item(0);
	}

	/**
	 * Returns the whole document as text, without an XML declaration: the text is sent to the
	 * server in another encoding than a declaration would name.
	 */
	@Override
	public String toString() {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(mNode.getOwnerDocument()), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
