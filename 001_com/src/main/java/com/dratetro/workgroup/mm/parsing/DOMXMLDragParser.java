/*
 * Parses the whole drag string into a DOM tree, checks the root element's name, then copies the
 * two manager attributes and every clip's uid into fields that the getters return. Each successful
 * setXMLString replaces all three results. Before the first parse the names are null and the list
 * is empty.
 */
package com.dratetro.workgroup.mm.parsing;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the drag XML with DOM. The format:
 * <pre>
 * &lt;WorkgroupTransfer mediaManager="mmhost" transferManager="tmhost"&gt;
 *     &lt;clip uid="..."/&gt;
 *     ...
 * &lt;/WorkgroupTransfer&gt;
 * </pre>
 * A missing attribute reads as "".
 */
public class DOMXMLDragParser implements XMLDragParser {

    private String mMediaManagerName;
    private String mTransferManagerName;
    private List<String> mUIDList = new ArrayList<>();

    public DOMXMLDragParser() {
    }

    public void setXMLString(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // With this feature set, an input containing a DOCTYPE makes parse throw; a parser that
        // does not know the feature makes setFeature throw instead.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        if (!"WorkgroupTransfer".equals(root.getTagName())) {
            throw new IllegalArgumentException("Not a workgroup transfer: " + root.getTagName());
        }
        mMediaManagerName = root.getAttribute("mediaManager");
        mTransferManagerName = root.getAttribute("transferManager");
        List<String> uids = new ArrayList<>();
        // getElementsByTagName searches all descendants, so clip elements nested below other
        // elements count too, in document order.
        NodeList clips = root.getElementsByTagName("clip");
        for (int i = 0; i < clips.getLength(); i++) {
            // A clip without a uid adds "" rather than being skipped.
            uids.add(((Element) clips.item(i)).getAttribute("uid"));
        }
        // The list is replaced, not cleared, so a list returned by an earlier getUIDList keeps its
        // old contents.
        mUIDList = uids;
    }

    public String getMediaManagerName() {
        return mMediaManagerName;
    }

    public String getTransferManagerName() {
        return mTransferManagerName;
    }

    public List<String> getUIDList() {
        return mUIDList;
    }
}
