package com.dratetro.workgroup.mm.parsing;

import java.util.List;

/**
 * Reads the XML dragged out of a media manager's clip view: the media manager and transfer
 * manager the clips come from, and the clips' unique IDs.
 */
public interface XMLDragParser {

    void setXMLString(String xml) throws Exception;

    String getMediaManagerName();

    String getTransferManagerName();

    /**
     * @return the clip IDs in document order
     */
    List<String> getUIDList();
}
