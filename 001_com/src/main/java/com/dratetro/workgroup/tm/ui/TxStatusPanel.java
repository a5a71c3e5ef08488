/*
 * Renders one transaction status as a row of a JList, reusing this single panel for every row. The
 * constructor builds the layout once, with a name line, a source/destination line, a status line
 * with progress bar, then tape and priority lines. For each row, getListCellRendererComponent
 * overwrites every color, text and visibility flag on the same child components and returns the
 * panel itself. paintComponent then draws a white separator line along the bottom edge.
 */
package com.dratetro.workgroup.tm.ui;

import com.dratetro.workgroup.tm.TransactionStatus;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * This class is designed to display the current status of a transfer manager
 * transaction.
 */
public class TxStatusPanel extends JPanel implements ListCellRenderer
{
    /**
     * The full component tree is created here, so every field the renderer later updates is
     * non-null by the time JList asks for a cell.
     */
    public TxStatusPanel()
    {
        initComponents();
    }

    private void initComponents()
    {
        mSourceDestInfo = new JLabel();
        mTapeID = new JLabel();
        mPriority = new JLabel();
        namePanel = new JPanel();
        mClipName = new JLabel();
        mStartTime = new JLabel();
        statusPanel = new JPanel();
        mProgress = new JProgressBar();
        mStatus = new JLabel();

        setLayout(new GridBagLayout());

        // Pads each cell by 5 pixels top and bottom and 10 pixels left and right.
        setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));
        mSourceDestInfo.setText("sourcedestinfo");
        // Rows on the outer grid are source/destination at gridy 1, status at 2, tape at 3 and
        // priority at 4, and all of them stretch horizontally with a 5-pixel bottom gap.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(mSourceDestInfo, gridBagConstraints);

        mTapeID.setText("tapeid");
        // A fresh constraints object is made for each child so that fill, insets, anchor and
        // weights set for the previous child do not carry over.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(mTapeID, gridBagConstraints);

        mPriority.setText("priority");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(mPriority, gridBagConstraints);

        namePanel.setLayout(new GridBagLayout());

        mClipName.setFont(new Font("MS Sans Serif", Font.BOLD, 13));
        mClipName.setText("clipname");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Only the clip name gets horizontal weight, so it absorbs spare width and pushes the
        // start time to the right edge.
        gridBagConstraints.weightx = 1.0;
        namePanel.add(mClipName, gridBagConstraints);

        mStartTime.setText("startTime");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        namePanel.add(mStartTime, gridBagConstraints);

        // Unlike its siblings, namePanel is added with relative gridx and gridy and no anchor or
        // weight.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        add(namePanel, gridBagConstraints);

        statusPanel.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // The 0.9 and 0.1 weights split spare width nine to one between the progress bar and the
        // status text.
        gridBagConstraints.weightx = 0.9;
        statusPanel.add(mProgress, gridBagConstraints);

        mStatus.setText("status");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        statusPanel.add(mStatus, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        add(statusPanel, gridBagConstraints);
    } // private void initComponents

    /**
     * called by JList to allow us to return a sub-component.
     */
    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index, boolean isSelected,
            boolean cellHasFocus)
    {
        // The list model must hold only TransactionStatus objects; any other type throws
        // ClassCastException, and a null value fails later when its fields are read.
        TransactionStatus ts = (TransactionStatus) value;

        Color bgColor;
        Color fgColor;

        // Selection overrides the striping; unselected rows alternate, so index 0 and 2 get light
        // blue and index 1 and 3 get white.
        if (isSelected)
        {
            bgColor = mDarkBlue;
            fgColor = Color.white;
        }
        else
        {
            fgColor = Color.black;
            if (index % 2 == 0)
            {
                bgColor = mBlue;
            }
            else
            {
                bgColor = Color.white;
            }
        }

        // The inner panels need the same background, otherwise their own default background would
        // show through the stripe.
        setBackground(bgColor);
        namePanel.setBackground(bgColor);
        statusPanel.setBackground(bgColor);

        // Every label's color is reset on each call because the panel is shared, so a row drawn
        // after a selected one would otherwise keep white text.
        mClipName.setForeground(fgColor);
        mSourceDestInfo.setForeground(fgColor);
        mStatus.setForeground(fgColor);
        mPriority.setForeground(fgColor);
        mStartTime.setForeground(fgColor);
        mTapeID.setForeground(fgColor);

        mClipName.setText(ts.getMediaName());
        mSourceDestInfo.setText(ts.getTransactionType().toString()
                + " : "
                + ts.getSource()
                + " to "
                + ts.getDestination());

        String tape = ts.getTapeID();
        // A null or empty tape ID hides the label, but the text is still assigned below whether or
        // not the label is shown.
        if (tape != null && !tape.equals(""))
        {
            mTapeID.setVisible(true);
        }
        else
        {
            mTapeID.setVisible(false);
        }
        mTapeID.setText("Tape: " + ts.getTapeID());

        // hide the priority when none is assigned
        if (!ts.getTransactionPriority().equals(TransactionStatus.PRIORITY_UNASSIGNED))
        {
            // Priority is compared with equals on the returned value, so getTransactionPriority
            // must not return null.
            mPriority.setText("Priority: " + ts.getTransactionPriority().toString());
            mPriority.setVisible(true);
        }
        else
        {
            mPriority.setVisible(false);
        }

        // A start time of zero or less counts as not started and clears the label. Otherwise the
        // value is taken as seconds, so 1000 becomes a Date of 1,000,000 milliseconds.
        long starttime = ts.getStartTime();
        if (starttime > 0)
        {
            // the start time is in seconds; formatted in the default timezone
            mStartTime.setText("Started: " + mDateFormatter.format(new Date(ts.getStartTime() * 1000L)));
        }
        else
        {
            mStartTime.setText("");
        }

        // The percentage goes straight into the bar, whose default range is 0 to 100; for example,
        // 42 sets the bar to 42 and the label to "42%".
        if (ts.getState().equals(TransactionStatus.STATE_RUNNING))
        {
            mProgress.setVisible(true);
            mProgress.setValue(ts.getPercentComplete());
            mStatus.setText(ts.getPercentComplete() + "%");
        }
        else
        {
            // For any state other than running, the bar is hidden and the state's own text is
            // shown. Paused appends the percentage, as in " ( 42% )", and error appends " : " and
            // the error string.
            mProgress.setVisible(false);
            String statusString = ts.getState().toString();
            if (ts.getState().equals(TransactionStatus.STATE_PAUSED))
            {
                statusString = statusString + " ( " + ts.getPercentComplete() + "% )";
            }
            else if (ts.getState().equals(TransactionStatus.STATE_ERROR))
            {
                statusString = statusString + " : " + ts.getErrorString();
            }
            mStatus.setText(statusString);
        }

        // The same instance is returned for every row; JList paints it at each cell's position, so
        // nothing from a previous row may be left unset.
        return this;
    } // getListCellRendererComponent

    /**
     * override paintComponent so we can draw the underline ourself.
     * @param g the graphics context
     */
    @Override
    public void paintComponent(Graphics g)
    {
        // The superclass paints the background first, so the separator line is drawn on top of it.
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;

        // draw the line ourself
        int height = getHeight() - 1;
        // The previous color is restored so later painting with this Graphics is not left white;
        // getHeight() - 1 is the last visible pixel row.
        Color oldColor = g.getColor();
        g.setColor(Color.white);
        g.drawLine(0, height, getWidth(), height);
        g.setColor(oldColor);

    }


    //----------------------------------------------------------------
    //  MEMBERS
    //----------------------------------------------------------------

    // colors used for the alternating rows and the selection
    private Color mBlue = new Color(208, 224, 253);
    /**
     * Used as the selection background, with white text drawn on it.
     */
    private Color mDarkBlue = new Color(56, 117, 215);
    /**
     * Formats start times with a four-digit year and a 24-hour clock in the default time zone;
     * this one instance serves every row.
     */
    private SimpleDateFormat mDateFormatter = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss");
    /**
     * Child components are created once in initComponents and rewritten on every render call.
     */
    private JLabel mClipName;
    private JLabel mPriority;
    private JProgressBar mProgress;
    private JLabel mSourceDestInfo;
    private JLabel mStartTime;
    private JLabel mStatus;
    private JLabel mTapeID;
    /**
     * namePanel holds the clip name and start time on one line, and statusPanel holds the progress
     * bar and status text.
     */
    private JPanel namePanel;
    private JPanel statusPanel;
}
