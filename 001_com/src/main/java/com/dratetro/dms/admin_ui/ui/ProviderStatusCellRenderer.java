/*
 * Draws a table cell showing whether the provider in a row is connected, and supplies that row's
 * background colour. One panel holding glue, a left edge image, a status image and a right edge
 * image is built once and returned for every cell. getTableCellRendererComponent only swaps the
 * middle image for each row, so the panel always reflects the row painted last. Both the renderer
 * method and getColorForCell fetch the row's ProviderInfo from the model given at construction,
 * and both treat the table row index as the model row.
 */
package com.dratetro.dms.admin_ui.ui;

import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.workgroup.common.ui.datamodel.ListBackedTableModel;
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
 * Renders the connection status of a provider as an icon.
 */

public class ProviderStatusCellRenderer implements BackgroundColorCellRendererDecorator.ColorSpecifier, TableCellRenderer {


    /**
     * constructor
     */
    public ProviderStatusCellRenderer(ListBackedTableModel model) {
        
        tableModel = model;
        
        // Images are loaded relative to this class's package on the classpath, so they must sit in
        // an images folder beside it.
        completedIcon = new ImageIcon( getClass().getResource( "images/Completed.jpg" ) );
        cancelledIcon = new ImageIcon( getClass().getResource( "images/Cancelled.jpg" ) );
        
        leftEdgeIcon = new ImageIcon( getClass().getResource( "images/edge_left.jpg" ) );
        rightEdgeIcon = new ImageIcon( getClass().getResource( "images/edge_right.jpg" ) );
        
        // The status label starts with the cancelled image, which is also the image getCellWidth
        // and getCellHeight measure.
        statusLabel = new JLabel(cancelledIcon);
        leftEdgeLabel = new JLabel(leftEdgeIcon);
        rightEdgeLabel = new JLabel(rightEdgeIcon);
        
        
        // Opaque labels paint their own background instead of letting the panel behind them show
        // through.
        statusLabel.setOpaque(true);
        leftEdgeLabel.setOpaque(true);
        rightEdgeLabel.setOpaque(true);
        
        
        panel.setLayout( new BoxLayout(panel, BoxLayout.X_AXIS));
        // Leading glue takes up any spare width, which pushes the three images to the right edge
        // of the cell.
        panel.add(Box.createHorizontalGlue());
        panel.add(leftEdgeLabel);
        panel.add(statusLabel);
        panel.add(rightEdgeLabel);
        
        panel.setOpaque(true);
        panel.setBackground(Color.white);
    }
    
    
    /**
     * Width of the three images side by side, using the cancelled image for the middle; for
     * example 16 + 4 + 4 gives 24 pixels.
     */
    public int getCellWidth() {
        return cancelledIcon.getIconWidth() + leftEdgeIcon.getIconWidth() + rightEdgeIcon.getIconWidth();
    }
    
    
    public int getCellHeight() {
        // Height is taken from the status image only; the edge images are not measured.
        return cancelledIcon.getIconHeight();
    }
    
    
    /* (non-Javadoc)
     * @see com.dratetro.workgroup.common.ui.swing.BackgroundColorCellRendererDecorator.ColorSpecifier#getColorForCell(int, int)
     */
    public Color getColorForCell( int row, int column )
    {
        // The cast requires the model to hold a ProviderInfo at every row.
        ProviderInfo info = (ProviderInfo)tableModel.getObjectAtRow(row);
        if ( info.getConnected() )
            return connectedColor;
        else
            return disconnectedColor;
    }
    
    
    /* (non-Javadoc)
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
        // The value argument is ignored; the connection state is read from the model row instead.
        ProviderInfo info = (ProviderInfo)tableModel.getObjectAtRow(row);
        
        if ( info.getConnected() )
        {
        	statusLabel.setIcon(completedIcon);
        }
        else
        {
        	statusLabel.setIcon(cancelledIcon);
        }
        // The same panel instance is returned for every cell, which works because JTable only
        // paints a renderer component and does not keep it.
        return panel;
    }
    

    
    private JLabel statusLabel;
    
    private JLabel leftEdgeLabel;
    
    private JLabel rightEdgeLabel;
    
    private JPanel panel = new JPanel();
    
    private ListBackedTableModel tableModel;
    
    private ImageIcon completedIcon;
    
    private ImageIcon cancelledIcon;
    
    private ImageIcon leftEdgeIcon;
    
    private ImageIcon rightEdgeIcon;
    
    /**
     * Packed RGB values returned by getColorForCell, the first for connected rows and the second
     * for disconnected ones.
     */
    Color connectedColor = new Color(0x669999);
    
    Color disconnectedColor = new Color( 0xc0c0c0 );
    
}
