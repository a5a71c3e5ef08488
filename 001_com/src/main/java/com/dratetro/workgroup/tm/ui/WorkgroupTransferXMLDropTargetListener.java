package com.dratetro.workgroup.tm.ui;

import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.common.ui.swing.ExceptionDialog;
import com.dratetro.workgroup.mm.parsing.DOMXMLDragParser;
import com.dratetro.workgroup.mm.parsing.XMLDragParser;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.util.List;

/**
 * this class serves as a drop target for drag over XML. Given a drop target 
 * component and a  {@link com.dratetro.workgroup.tm.ui.ClipTransferWorker}, 
 * this adapter will parse out the XML and extract the TM and MM information.
 * It will later on request a transfer from source -&gt; destination
 */
public class WorkgroupTransferXMLDropTargetListener
        extends DropTargetAdapter
{
    /**
     * Creating the DropTarget registers this listener on the component, so drops on it arrive at
     * drop().
     */
    public WorkgroupTransferXMLDropTargetListener(ClipTransferWorker worker,
                                                  Component dropTargetComponent)
    {
        // save off the worker for later
        mWorker = worker;

        // create our own drop target on the passed in component
        new DropTarget(dropTargetComponent, this);

    }


    public void drop(DropTargetDropEvent dtde)
    {
        Transferable transferable = dtde.getTransferable();
        int i = 0;
        DataFlavor flavors[] = transferable.getTransferDataFlavors();
        DataFlavor selectedFlavor = null;

        // loop through the flavors and see if something is acceptable
        for (i = 0; i < flavors.length; i++)
        {
            if (flavors[i].isFlavorSerializedObjectType())
            {
                selectedFlavor = flavors[i];
                break;
            }
        }

        // did we fail to find a flavor that we like?
        if (selectedFlavor == null)
        {
            dtde.rejectDrop();
            return;
        }

        // accept the drop
        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

        List uidList = null;
        String mmHost = null;
        String tmHost = null;
        // attempt to get the data from the drop
        XMLDragParser parser;
        try
        {            
            // The data is cast to String, so any other serialized object throws here and is
            // reported as a failed drop.
            String xmlString = (String) transferable.getTransferData(selectedFlavor);

            // parse the XML now
            parser = new DOMXMLDragParser();
            parser.setXMLString(xmlString);

            mmHost = parser.getMediaManagerName();
            tmHost = parser.getTransferManagerName();
            uidList = parser.getUIDList();

            // Both host names must be non-empty; the UID list is passed on without any check.
            if ((tmHost == null || tmHost.equals("")) ||
                (mmHost == null || mmHost.equals("")))
            {
                throw new Exception(LocalizationHelper.formatMessage(
                        "Unable to initiate transfer from: MediaManager[{0}], TM[{1}]", mmHost, tmHost));
            }
        }
        catch (Exception e)
        {
            // we just couldnt do the transfer for some reason
            dtde.dropComplete(false);

            // pop up an error dialog
            ExceptionDialog exd = new ExceptionDialog(null);
            exd.show(e, e.getLocalizedMessage());
            
            return;
        }

        // finally do the xfer!
        mWorker.doTransfer(tmHost, mmHost, uidList);

        // tell the source we're all done
        dtde.dropComplete(true);

    } // drop


    private ClipTransferWorker mWorker;
}
