/*
 * Builds a dialog that shows property groups as name/value rows, one titled panel per group,
 * stacked in a single bordered panel inside a scroll pane with a Close button below. The
 * constructor hands the groups to populateGroups, which lays out every component, packs, and
 * limits the size to a share of the screen. Only after that does the constructor center the dialog
 * on the parent. Each group supplies parallel Vectors of keys and values, read by index. If any
 * value in a group contains "STP Encode", that group's "Name" value is rewritten through JobName.
 */
package com.dratetro.dms.admin_ui.ui;

import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class DetailsDialog extends JDialog
{
    /** Creates new form DetailsDialog */
    public DetailsDialog(JFrame parentFrame, boolean
            modal, String title, boolean bHTML, Vector groups)
    {
        // populateGroups must run before setLocationRelativeTo, because centering uses the size
        // that pack and the screen cap have already set.
        super(parentFrame, modal);

        populateGroups(parentFrame,groups, bHTML);
        setLocationRelativeTo(parentFrame);
        this.setTitle(title);
    }

    private void populateGroups(JFrame parentFrame,Vector groups,
            boolean bHTML)
    {
        // Fallback size used if the toolkit query throws, so the later size cap still has numbers
        // to work with.
        Dimension screeSize= new Dimension (1024,768);
        try
        {
            screeSize=Toolkit.getDefaultToolkit().getScreenSize();
        }
        catch (Exception ex)
        {}

        // This label exists only to read the default font and derive its bold form. The same
        // variable is then reused for each key label.
        JLabel label = new JLabel();
        Font boldFont = label.getFont().deriveFont(Font.BOLD);

        GridBagConstraints groupsPanelGridConstraints = null;
        GridBagConstraints groupNameLabelConstraints = null;
        TitledBorder groupBorder=null;

        getContentPane().setLayout(new GridBagLayout());

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // create a scroll pane
        scrollPane = new JScrollPane();
        scrollPane.setBorder(null);

        // create a panel to hold the sets
        propertiesPanel = new JPanel();
        propertiesPanel.setLayout(new GridBagLayout());
        propertiesPanel.setBorder(new LineBorder(new Color(0, 0, 0)));

        int i=0;
        Vector propertyValues=null;
        Vector propertykeys=null;

        // Each element is cast to PropertyGroup, so any other type throws ClassCastException. The
        // counter i advances only for groups that get a panel, so the panel rows stay contiguous.
        for (Iterator it=groups.iterator();it.hasNext();)
        {
            // Reset for each group, so one group's marker does not rewrite another group's Name
            // value.
            boolean postEncodeJob=false;
            PropertyGroup currentGroup = (PropertyGroup) it.next();

            String groupName = currentGroup.getGroupName();

            JPanel savedPanel = new JPanel();
            savedPanel.setLayout(new GridBagLayout());
            groupBorder=new TitledBorder(groupName);
            savedPanel.setBorder(groupBorder);
            savedPanel.setPreferredSize(null);

            propertyValues = currentGroup.getProperties();
            propertykeys = currentGroup.getPropertyNames();

            // A group whose keys or values Vector is null gets no panel and takes no row.
            if ( (propertyValues != null) && (propertykeys != null))
            {
                // An empty values Vector shows "No <group> available." in row 0. An empty label
                // with weightx 1 fills the second column so the group panel still stretches.
                if(propertyValues.size() <= 0)
                {
                    JLabel noneLabel = new JLabel(LocalizationHelper.formatMessage("No {0} available.",currentGroup.getGroupName()));
                    noneLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
                    noneLabel.setFont(boldFont);
                    groupNameLabelConstraints = new GridBagConstraints();
                    groupNameLabelConstraints.gridx = 0;
                    groupNameLabelConstraints.gridy = 0;
                    groupNameLabelConstraints.fill = GridBagConstraints.NONE;
                    groupNameLabelConstraints.anchor = GridBagConstraints.EAST;
                    groupNameLabelConstraints.insets = new Insets(5,20,5,0);
                    savedPanel.add(noneLabel,groupNameLabelConstraints);
                    noneLabel = new JLabel("");
                    groupNameLabelConstraints = new GridBagConstraints();
                    groupNameLabelConstraints.gridx = 1;
                    groupNameLabelConstraints.gridy = 0;
                    groupNameLabelConstraints.weightx = 1.0;
                    groupNameLabelConstraints.fill = GridBagConstraints.BOTH;
                    groupNameLabelConstraints.anchor = GridBagConstraints.WEST;
                    groupNameLabelConstraints.insets = new Insets(5,20,5,0);
                    savedPanel.add(noneLabel,groupNameLabelConstraints);
                }

                String name =null;
                String val=null;
                String STPMarker="STP Encode";
                // a value containing the STP marker means the Name holds a job name and tape ID
                for (int z=0;z<propertykeys.size() ; z++)
                {
                    Object o=propertyValues.get(z);
                    val = o != null ? o.toString():"";
                    int stplength=STPMarker.length();
                    int loc =-1;
                    if(stplength > 0)
                        loc=val.indexOf(STPMarker);

                    if(loc != -1)
                    {
                        postEncodeJob=true;
                        break;
                    }
                    else
                    {
                        postEncodeJob=false;
                    }
                }

                int j=0;
                // j tracks ikeyval and gives the grid row. The first row gets 20 pixels of top
                // padding and the last row 20 pixels of bottom padding; all other rows get 5. With
                // 3 keys, row 0 is (20,5), row 1 is (5,5) and row 2 is (5,20). A single key gets
                // (20,20).
                for (int ikeyval=0;ikeyval < propertykeys.size(); ikeyval++, j++)
                {
                    int top=5;
                    int bottom=5;
                    if(j==0)
                    {
                        top=20;
                    }

                    if(j==(propertykeys.size()-1))
                    {
                        bottom=20;
                    }

                    Object propertyValue = null;

                    name = propertykeys.get(ikeyval).toString();
                    // Matches a key of "Name" in any letter case. It takes effect only together
                    // with postEncodeJob.
                    boolean isname =propertykeys.get(ikeyval).toString().equalsIgnoreCase("Name");

                    if(bHTML)
                    {
                        // In HTML mode the key is wrapped in HTML tags and given a trailing colon.
                        // Plain mode shows the bare key.
                        label = new JLabel ("<HTML>"+name + ":"+"</HTML>");
                    }
                    else
                    {
                        label = new JLabel (name);
                    }

                    label.setFont(boldFont);
                    label.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
                    groupNameLabelConstraints = new GridBagConstraints();
                    groupNameLabelConstraints.gridx = 0;
                    groupNameLabelConstraints.gridy = j;
                    groupNameLabelConstraints.fill = GridBagConstraints.NONE;
                    groupNameLabelConstraints.anchor = GridBagConstraints.EAST;
                    groupNameLabelConstraints.insets = new Insets(top,20,bottom,0);
                    savedPanel.add(label, groupNameLabelConstraints);
                    propertyValue = propertyValues.get(ikeyval);


                    String value = null;
                    value=propertyValue == null ? "" : propertyValue.toString();
                    // For example, "Job1@@T05" becomes "Job Name: Job1 , TapeID: T05". A value
                    // without "@@" gives an empty TapeID.
                    if (isname && postEncodeJob)
                        value=new JobName(value).getJobName();

                    JLabel valueLabel;
                    // A null or empty value shows the localized "None" instead of a blank cell.
                    if (value.length() == 0)
                    {
                        valueLabel = new JLabel(LocalizationHelper.getString("None"));
                    }
                    else
                    {
                        if(bHTML)
                        {
                            valueLabel = new JLabel ("<HTML><body>"+value+"</body></HTML>");
                        }
                        else
                        {
                            valueLabel = new JLabel (value);
                        }
                    }

                    groupNameLabelConstraints = new GridBagConstraints();
                    groupNameLabelConstraints.gridx = 1;
                    groupNameLabelConstraints.gridy = j;
                    // weightx 1 gives the value column all the extra width, so the key column
                    // stays as narrow as its widest key.
                    groupNameLabelConstraints.weightx = 1.0;
                    groupNameLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
                    groupNameLabelConstraints.anchor = GridBagConstraints.WEST;
                    groupNameLabelConstraints.insets = new Insets(top,10,bottom,20);
                    savedPanel.add(valueLabel,groupNameLabelConstraints);
                }//end for
              // Each group panel fills its cell in column 0 at row i of the properties panel, with
              // a 10-pixel margin all round.
              groupsPanelGridConstraints = new GridBagConstraints();
              groupsPanelGridConstraints.gridx = 0;
              groupsPanelGridConstraints.gridy = i;
              groupsPanelGridConstraints.fill = GridBagConstraints.BOTH;
              groupsPanelGridConstraints.anchor = GridBagConstraints.NORTHWEST;
              groupsPanelGridConstraints.insets = new Insets(10, 10, 10, 10);
              propertiesPanel.add(savedPanel,groupsPanelGridConstraints);
              i++;

            }
        }// end for


        scrollPane.setViewportView(propertiesPanel);
        groupsPanelGridConstraints = new GridBagConstraints();
        groupsPanelGridConstraints.fill =GridBagConstraints.BOTH;
        // Both weights are 1, so the scroll pane takes all the extra space when the dialog is
        // resized. The Close button at gridy 1 keeps its preferred size.
        groupsPanelGridConstraints.weightx=1;
        groupsPanelGridConstraints.weighty=1;
        groupsPanelGridConstraints.insets = new Insets(10, 10, 10, 20);
        getContentPane().add(scrollPane,groupsPanelGridConstraints);

        // add the close button
        btnClose = new JButton();
		btnClose.setName("btnClose");
        btnClose.setText(LocalizationHelper.getString("Close"));
        btnClose.addActionListener(new java.awt.event.ActionListener()
                                   {
                                       public void actionPerformed(java.awt.event.ActionEvent evt)
                                       {
                                           btnCloseActionPerformed(evt);
                                       }
                                   });

        groupsPanelGridConstraints = new GridBagConstraints();
        groupsPanelGridConstraints.gridx = 0;
        groupsPanelGridConstraints.gridy = 1;
        groupsPanelGridConstraints.insets = new java.awt.Insets(10, 0, 15, 0);
        getContentPane().add(btnClose,groupsPanelGridConstraints);

        // Pressing Enter anywhere in the dialog triggers Close.
        getRootPane().setDefaultButton(btnClose);
        pack();

        // The packed size is capped at 40% of the screen width and 80% of the screen height. On a
        // 1920x1080 screen the limits are 768x864, so a packed 900x500 dialog becomes 768x500 and
        // the scroll pane handles the overflow.
        Dimension dim=getSize();
        int x= (int) (screeSize.getWidth()*0.4);
        int y= (int) (screeSize.getHeight()*0.8);

        dim.width=dim.width<=x?dim.width:x;
        dim.height=dim.height<=y?dim.height:y;
        setSize(dim);
    }

    /**
     * Disposes the dialog, which is the same effect as closing the window under DISPOSE_ON_CLOSE.
     */
    public void btnCloseActionPerformed(java.awt.event.ActionEvent evt)
    {
        dispose();
    }

    private void initComponents()
    {
        scrollPane = new JScrollPane();
        propertiesPanel = new JPanel();

        getContentPane().setLayout(new GridBagLayout());

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        scrollPane.setBorder(null);
        scrollPane.setMinimumSize(new Dimension(400, 600));
        propertiesPanel.setLayout(new GridBagLayout());
        propertiesPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
        propertiesPanel.setMinimumSize(new Dimension(400, 600));
        scrollPane.setViewportView(propertiesPanel);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(scrollPane, gridBagConstraints);


    }

    /**
     * Both are created and filled in populateGroups; the scroll pane's viewport shows
     * propertiesPanel.
     */
    private JScrollPane scrollPane;
    private JPanel propertiesPanel;
    private JButton btnClose;
    private java.util.Vector propertyRows = new java.util.Vector();
    private java.util.Vector propertyValues = new java.util.Vector();
}
