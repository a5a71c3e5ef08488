package com.dratetro.dms.admin_ui.ui;

import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator;
import com.dratetro.workgroup.common.ui.swing.BackgroundColorCellRendererDecorator;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws the status column as an icon panel. It also supplies the background colour for each cell
 * to BackgroundColorCellRendererDecorator. Both are chosen from the status text in model column 2.
 */
public class JobStatusCellRenderer implements BackgroundColorCellRendererDecorator.ColorSpecifier, TableCellRenderer
{
    private CollapsibleTableModelDecorator model = null;

    /**
     * Create the render for a main table cell. The decorator is required to decide whether we
     * render the cell as a group row or a child row.
     * @param model The decorator for CollapsibleTable
     */
    public JobStatusCellRenderer(CollapsibleTableModelDecorator model)
    {
        super();
        this.model = model;

        //Create the icons to use
        //Icon images are loaded relative to this class's package.
        Class thisClass = getClass();

        // Images are looked up under images/ next to this class. If one is missing, getResource
        // returns null and building the ImageIcon throws, so construction fails.
        plainIcon = new ImageIcon(thisClass.getResource("images/Plain.jpg"));

        completedIcon = new ImageIcon(thisClass.getResource("images/Completed.jpg"));
        pausedIcon = new ImageIcon(thisClass.getResource("images/Paused.jpg"));
        cancelledIcon = new ImageIcon(thisClass.getResource("images/Cancelled.jpg"));
        warnIcon = new ImageIcon(thisClass.getResource("images/Warn.jpg"));
        edgeLeftIcon = new ImageIcon(thisClass.getResource("images/edge_left.jpg"));
        edgeRightIcon = new ImageIcon(thisClass.getResource("images/edge_right.jpg"));
        emptyIcon = new ImageIcon(thisClass.getResource("images/Empty.jpg"));
        unknownIcon = new ImageIcon(thisClass.getResource("images/Unknown.jpg"));

        statusLabel = new JLabel(emptyIcon);
        leftEdgeLabel = new JLabel(emptyIcon);
        rightEdgeLabel = new JLabel(emptyIcon);

        // layout the icons in a panel
        cellPanel.setLayout(new BoxLayout(cellPanel, BoxLayout.X_AXIS));
        // The glue sits only on the left, so the edge and status icons are pushed to the right end
        // of the cell.
        cellPanel.add(Box.createHorizontalGlue());
        cellPanel.add(leftEdgeLabel);
        cellPanel.add(statusLabel);
        cellPanel.add(rightEdgeLabel);
        cellPanel.setOpaque(true);
        cellPanel.setBackground(Color.white);

        //create a label showing the plain icon
        iconLabel = new JLabel(plainIcon);
        iconLabel.setOpaque(true);

    }

    /**
     * Returns the width (in pixels) of the cell
     * @return The cell width in pixels
     */
        public int getCellWidth()
        {
            // Sized for the widest case, a group row with both edge icons. warnIcon stands in for
            // every status icon, which assumes they share one size.
            return warnIcon.getIconWidth()+
                edgeLeftIcon.getIconWidth()+
                edgeRightIcon.getIconWidth();
        }

    /**
     * Returns the height in pixels of the cell
     * @return The cell height in pixels
     */
    public int getCellHeight()
    {
        return warnIcon.getIconHeight();    
    }
   /**
     * Specifies the color of any row of a cell in a row in a table
     * @param row The row in which the cell appears
     * @param column The column of the cell
     * @return The color that the cell should be
     */
    public Color getColorForCell(int row, int column)
    {
        // row is passed straight to the decorator model, so it must be a model row index. The
        // status must be a non-null String, or the cast or equals throws. Paused, Cancelled,
        // Pending and unknown statuses get the grey default.
        String status = (String) model.getValueAt(row, STATUS_COLUMN);

        if (status.equals("Error"))
        {
            return errorColor;
        }
        else if (status.equals("Completed"))
        {
            return completedColor;
        }
        else if (status.equals("Processing"))
        {
            return processingColor;
        }
        else if (status.equals("Warning"))
        {
             return warningColor;
        }
        else
        {
            return defaultColor;
        }

    }
    
    /**
     * Get the component for the cell
     * @param table The table
     * @param value The value in the cell
     * @param isSelected Is the row selected
     * @param hasFocus Does the cell have the focus
     * @param row The row the cell is in
     * @param column The column the cell is in
     * @return The component that represents the value in the cell
     */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Warning and any unrecognised status share unknownIcon.
		String status = (String) model.getValueAt(row, STATUS_COLUMN); 

        ImageIcon icon;
        if (status.equals("Completed"))
        {
            icon = completedIcon;
        }
        else if (status.equals("Warning"))
        {
            icon = unknownIcon;
        }
        else if(status.equals("Paused"))
        {
            icon=pausedIcon;
        }
        else if(status.equals("Cancelled"))
        {
            icon=cancelledIcon;
        }
        else if(status.equals("Error"))
        {
            icon=warnIcon;
        }
        else if(status.equals("Processing")||status.equals("Pending"))
        {
            icon = plainIcon;
        }
        //default for any other status
        else
        {
            icon = unknownIcon;
        }
        
        // Child rows show only the status icon. Group rows are framed by the left and right edge
        // icons.
        if(model.isChildRow(row))
        {
            leftEdgeLabel.setIcon(null);
            statusLabel.setIcon(icon);
            rightEdgeLabel.setIcon(null);
        }
        else
        {
            leftEdgeLabel.setIcon(edgeLeftIcon);
            statusLabel.setIcon(icon);
            rightEdgeLabel.setIcon(edgeRightIcon);
        }
        
        // One panel is reconfigured and returned for every cell. Callers must not keep it after
        // painting.
        return cellPanel;
	}

    // Constants for setting color based on the status value
    Color errorColor = new Color( 255, 102, 102);
    Color processingColor = new Color( 204, 204, 102);
    Color completedColor = new Color( 102, 153, 153);
    Color defaultColor = new Color(192,192,192); // Default = grey
    Color warningColor = new Color( 132, 183, 183);

    private JLabel iconLabel=null;
    private JPanel cellPanel=new JPanel();
    private JLabel statusLabel=null;
    private JLabel leftEdgeLabel=null;
    private JLabel rightEdgeLabel=null;

    private ImageIcon plainIcon = null;
    private ImageIcon completedIcon = null;
    private ImageIcon pausedIcon = null;
    private ImageIcon cancelledIcon = null;
    private ImageIcon warnIcon = null;
    private ImageIcon edgeLeftIcon = null;
    private ImageIcon edgeRightIcon = null;
    private ImageIcon emptyIcon = null;
    private ImageIcon unknownIcon = null;
    private static final int STATUS_COLUMN = 2;
    

}
