/*
 * Shows a transaction's state as an icon in a table cell and, as a color specifier, supplies a
 * background color per cell. Both read the state string from column 4 of the collapsible model,
 * not from the value passed in, and accept either the TransactionStatus constant's text or a fixed
 * English word. One panel with three labels is reused for every cell: child rows show the status
 * icon alone, while parent rows frame it between left and right edge icons. getCellWidth and
 * getCellHeight size a cell from the error and edge icon images.
 */
package com.dratetro.workgroup.tm.ui;

import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator;
import com.dratetro.workgroup.common.ui.swing.BackgroundColorCellRendererDecorator;
import com.dratetro.workgroup.tm.TransactionStatus;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TransactionStatusCellRenderer
           implements BackgroundColorCellRendererDecorator.ColorSpecifier,
                      TableCellRenderer {

   //
   // background colors
   //

   Color mErrorBC = new Color(255, 102, 102);

   /**
    * Running rows get this color, completed rows mDoneBC and error rows mErrorBC; all other states
    * get mDefaultBC.
    */
   Color mProcessBC = new Color(204, 204, 102);

   Color mDoneBC = new Color(102, 153, 153);

   Color mDefaultBC = new Color(192, 192, 192);

   //
   // image icons
   //

   private ImageIcon mIconCancelled;

   private ImageIcon mIconCompleted;

   private ImageIcon mIconNone;

   private ImageIcon mIconPaused;

   private ImageIcon mIconPending;

   private ImageIcon mIconRunning;

   private ImageIcon mIconUnknown;

   private ImageIcon mIconError;

   private ImageIcon mIconEdgeLeft;

   private ImageIcon mIconEdgeRight;

   private JLabel mLeftLabel;

   private JLabel mMidLabel;

   private JLabel mRightLabel;

   /**
    * The single component returned for every cell; each render call resets its labels, so it shows
    * the last cell rendered until the next call.
    */
   private JPanel mIconPanel = new JPanel();

   /**
    * Supplies each row's state text and whether the row is a child, both looked up by row index.
    */
   private CollapsibleTableModelDecorator mCollapsibleModel;

   /**
    * State is read from this model column whatever column is being rendered or colored.
    */
   private static final int STATECOLUMN = 4;

   public TransactionStatusCellRenderer( CollapsibleTableModelDecorator dec ) {

      mCollapsibleModel = dec;

      // The leading slash in each path makes the image lookup start at the classpath root.
      Class c = this.getClass();

      mIconCancelled = new ImageIcon( c.getResource("/images/Canceled.jpg"));

      mIconCompleted = new ImageIcon( c.getResource("/images/Completed.jpg"));

      mIconNone = new ImageIcon( c.getResource("/images/Empty.jpg") );

      mIconPaused = new ImageIcon( c.getResource("/images/Paused.jpg") );

      mIconPending = new ImageIcon( c.getResource("/images/Pending.jpg") );

      mIconRunning = new ImageIcon( c.getResource("/images/Running.jpg") );

      mIconUnknown = new ImageIcon( c.getResource("/images/StateQuest.jpg") );

      mIconError = new ImageIcon( c.getResource("/images/XferError.jpg") );

      mIconEdgeLeft = new ImageIcon( c.getResource("/images/edge_left.jpg") );

      mIconEdgeRight = new ImageIcon( c.getResource("/images/edge_right.jpg") );

      // All three labels show the empty icon until the first render call sets them.
      mMidLabel = new JLabel( mIconNone );

      mLeftLabel = new JLabel ( mIconNone );

      mRightLabel = new JLabel ( mIconNone );

      mIconPanel.setLayout( new BoxLayout ( mIconPanel, BoxLayout.X_AXIS ) );

      // Leading glue pushes the icons to the right edge of the cell.
      mIconPanel.add( Box.createHorizontalGlue() );

      mIconPanel.add( mLeftLabel );

      mIconPanel.add( mMidLabel );

      mIconPanel.add( mRightLabel );

      mIconPanel.setOpaque( true );

      mIconPanel.setBackground( Color.white );
   }

   /**
    * Sums the error icon and both edge icons to match a parent row's three labels, using the error
    * icon as the measure for every status icon.
    */
   public int getCellWidth( ) { return(
            mIconError.getIconWidth() + mIconEdgeLeft.getIconWidth() +
            mIconEdgeRight.getIconWidth() ); }

   /**
    * Height comes from the error icon alone.
    */
   public int getCellHeight( ) { return( mIconError.getIconHeight()); }

   /**
    * Only error, completed and running get their own colors; states that share an icon with them,
    * such as clearing or resuming, still fall through to the default color.
    */
   public Color getColorForCell( int row, int col ) {

      String state =
               (String)mCollapsibleModel.getValueAt( row, STATECOLUMN );

      if( state.equals( TransactionStatus.STATE_ERROR.toString() )
               || state.equals( "Error")) {

         return( mErrorBC );

      } else if( state.equals( TransactionStatus.STATE_COMPLETED.toString() )

               || state.equals( "Completed") ) {

         return( mDoneBC );

      } else if( state.equals ( TransactionStatus.STATE_RUNNING.toString() )

               || state.equals( "Running") ){

         return( mProcessBC );

      } else {

         return( mDefaultBC );
      }
   }

   //
   // implement interface TableCellRenderer
   //

   /**
   *
   * return a panel showing the icon for the row's current state,
   * framed by edge icons on parent rows
   *
   */
   public Component getTableCellRendererComponent(JTable table,
         Object value, boolean isSelected, boolean hasFocus, int row, int col) {

      ImageIcon statusIcon;

      // The model must hold a String in this column, or the cast fails.
      String state = (String)mCollapsibleModel.getValueAt(row, STATECOLUMN );

      // Checks run top to bottom and the first match wins; each accepts the constant's text or a
      // fixed word, so "Clearing..." shows the completed icon.
      if ( (state.equals( TransactionStatus.STATE_ERROR.toString() )) ||

            (state.equals( "Error") ) ) {

         statusIcon = mIconError;

      } else if ( (state.equals(
            TransactionStatus.STATE_COMPLETED.toString() ))
            || (state.equals( "Completed" ) ) || (state.equals (
            TransactionStatus.STATE_CLEARING.toString() ))
            || (state.equals ("Clearing..." ) )) {

         statusIcon = mIconCompleted;

      } else if ( (state.equals (
            TransactionStatus.STATE_RUNNING.toString())) ||

            (state.equals ("Running" ) ) || (state.equals (
            TransactionStatus.STATE_RESUMING.toString() )) ||

            (state.equals ("Resuming..." ) ))  {

         statusIcon = mIconRunning;

      } else if ( (state.equals (
            TransactionStatus.STATE_PENDING.toString() )) ||

            (state.equals ("Pending" ) ) )   {

         statusIcon = mIconPending;

      } else if ( (state.equals (
            TransactionStatus.STATE_PAUSED.toString() )) ||

            (state.equals ("Paused" ) ) || (state.equals (
            TransactionStatus.STATE_PAUSING.toString() )) ||

            (state.equals( "Pausing..." ) ) ) {

         statusIcon = mIconPaused;

      } else if ( (state.equals( TransactionStatus.STATE_CANCELED.toString()
            )) ||

            (state.equals( "Cancelled" ) ) || (state.equals(
            TransactionStatus.STATE_CANCELLING.toString() ) ||

            (state.equals( "Cancelling..." ) ) ) ) {

         statusIcon = mIconCancelled;

      } else if ( (state.equals (
            TransactionStatus.STATE_RETRYING.toString() )) ||

            (state.equals("Retrying...")) ) {

         // Retrying shows the empty icon, which is distinct from mIconUnknown, the icon for any
         // state not matched above.
         statusIcon = mIconNone;

      } else {

         statusIcon = mIconUnknown;
      }

      // Every label is set on each call because they are shared; an edge left unset would carry
      // over from the row rendered before.
      if ( mCollapsibleModel.isChildRow (row) ) {

         // for child rows, there are no edge icons

         mLeftLabel.setIcon (null);

         mMidLabel.setIcon (statusIcon);


         mRightLabel.setIcon (null );

      } else {

         // parent rows have edges

         mLeftLabel.setIcon (mIconEdgeLeft);

         mMidLabel.setIcon (statusIcon);

         mRightLabel.setIcon (mIconEdgeRight);
      }

      return (mIconPanel);
   }
}
