/*
 * Shows the transfer transactions of every TM in a workgroup in a filterable, sortable,
 * collapsible table, and lets the user cancel, retry, pause, resume or clear them. Data flows from
 * MultiCacheClient.getConsolidatedStatusList into a raw list model, then through a history filter,
 * a user filter, a table adapter, a sorter and a collapsible decorator, and the JTable shows that
 * last model. A thread started at the end of the constructor calls updateList every refresh
 * interval. updateList fetches off the event thread and posts a listUpdater, which refreshes the
 * TM status and merges the transactions while keeping the selection. Command actions run on their
 * own threads and report errors through handleException, and named filter sets are saved to an XML
 * file in the user's home directory.
 */
package com.dratetro.workgroup.tm.ui;

import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator;
import com.dratetro.workgroup.common.ui.swing.BackgroundColorCellRendererDecorator;
import com.dratetro.workgroup.common.ui.swing.CheckListChooser;
import com.dratetro.workgroup.common.ui.swing.ChecklistComboBox;
import com.dratetro.workgroup.common.ui.swing.CollapsiblePanel;
import com.dratetro.workgroup.common.ui.swing.CollapsibleRowWidgetCellEditor;
import com.dratetro.workgroup.common.ui.swing.ExceptionDialog;
import com.dratetro.workgroup.common.ui.swing.HidableColumnModel;
import com.dratetro.workgroup.common.ui.swing.ProgressBarCellRenderer;
import com.dratetro.workgroup.common.ui.swing.TableColumnPersister;
import com.dratetro.workgroup.common.ui.swing.TableSorter;
import com.dratetro.workgroup.common.util.HTMLHelpSpawner;
import com.dratetro.workgroup.mm.net.Client;
import com.dratetro.workgroup.mm.net.HTTPClient;
import com.dratetro.workgroup.tm.MultiCacheClient;
import com.dratetro.workgroup.tm.SocketClient;
import com.dratetro.workgroup.tm.TMServerStatus;
import com.dratetro.workgroup.tm.TransactionStatus;
import com.dratetro.workgroup.tm.datamodel.DefaultTMServerStatusListDataModel;
import com.dratetro.workgroup.tm.datamodel.DefaultTransactionListDataModel;
import com.dratetro.workgroup.tm.datamodel.DerivedTransactionCalculator;
import com.dratetro.workgroup.tm.datamodel.FilterComboBoxModel;
import com.dratetro.workgroup.tm.datamodel.FilterableTransactionListDataModel;
import com.dratetro.workgroup.tm.datamodel.TMServerStatusComboBoxModel;
import com.dratetro.workgroup.tm.datamodel.TransactionRowGrouper;
import com.dratetro.workgroup.tm.datamodel.TransactionTableModelAdapter;
import com.dratetro.workgroup.tm.datamodel.WGInfo;
import com.dratetro.workgroup.tm.net.Response;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Panel that shows the transfer list */
public class StatusPanel
extends javax.swing.JPanel
implements ClipTransferWorker.ClipTransferWorkerListener, javax.swing.event.ChangeListener{

    /**
     * Help page roots: showHelp puts the server root in front of a page name when a host was
     * parsed from the user name, and the local root otherwise.
     */
    private static final String HELP_SERVER_ROOT = "Documentation/InterplayBrowserHelp/";
    private static final String HELP_LOCAL_ROOT = "Help/TMHelp/"; 
    static final String TM_HELP_HTML = "IDH_transfer_status.html";
    
    /**
     * Set only when the user name has the "<host>;<user>" form with at least one character after
     * the last ";". While it stays null, showHelp opens local help.
     */
    private String mHostname = null;
    private List mOfflineTMs = new LinkedList();
    /**
     * Names of every TM in the workgroup as returned by MultiCacheClient. The constructor turns
     * each name into a TMServerStatus that starts online.
     */
    private List mAllTMs = new LinkedList();
    /**
     * Serves both the consolidated status fetch and the per-host clients that the command actions
     * look up with getClientForHost.
     */
    private MultiCacheClient mClient;
    private boolean mIsViewerMode = false;
    private ExceptionDialog mExceptionDialog = null;
    /**
     * Read by the background update thread on each pass. When it is false, that thread keeps
     * waking and sleeping but skips updateList; setShouldUpdate changes it.
     */
    private boolean mShouldUpdate = true;
    /**
     * Static, so all StatusPanel instances share it, and the parent passed to the most recent
     * constructor is the one the column chooser and save-filter dialogs use.
     */
    private static Frame mParentFrame = null;
    /**
     * Milliseconds the update thread sleeps between passes.
     */
    private int refreshInterval;
    private String tmhost;
    /**
     * The transaction list from the latest fetch. refreshTransactionLists replaces it after each
     * merge, and resetFilters merges it again to rebuild the view.
     */
    private List mRawTxList;
    /**
     * First link of the model chain raw list → mHistoryFilter → mUserFilters → mTableModelAdapter
     * → mSorter → mCollapsibleModel. Each link wraps the one before it, so a filter change in the
     * middle is seen by every model after it.
     */
    private DefaultTransactionListDataModel mRawTransactions;
    private FilterableTransactionListDataModel mHistoryFilter;
    private FilterableTransactionListDataModel mUserFilters;
    private TransactionTableModelAdapter mTableModelAdapter;
    /**
     * TM status list behind the TM checklist combo. Each fetch's offline list is applied to it
     * through updateTMServerOfflineList.
     */
    private DefaultTMServerStatusListDataModel mTMServerStatus;
    /**
     * Installed on the table in initComponents and read directly by the selection helpers, so its
     * indices are rows of mCollapsibleModel, not of the inner models.
     */
    private ListSelectionModel mTransactionSelectionModel =
        new DefaultListSelectionModel();
    /**
     * Saved FilterSet entries. The listener added in initFilters writes the whole list to the
     * filter file on every add, remove or change.
     */
    private DefaultListModel mFilterModel;
    /**
     * Sent with every command. After the constructor parses it, it holds either "administrator" or
     * the string exactly as passed in.
     */
    private String mUsername;
    private ComboBoxModel mComboTypeData;
    private ComboBoxModel mComboSourceData;
    private ComboBoxModel mComboDestData;
    private ComboBoxModel mComboStatusData;
    private ComboBoxModel mComboTmServerData;
    private TMServerStatusComboBoxModel mComboTMServers;

    /**
     * Column model that can hide columns. Its column identifiers are the adapter's column names,
     * which the visibility calls, the export and the persister all use.
     */
    private HidableColumnModel mColumnModel = new HidableColumnModel();
    /**
     * Built in initTable from the user Preferences node of this package, with the seven default
     * column names as its default set.
     */
    TableColumnPersister mTableColumnPersister;
    CollapsibleTableModelDecorator mCollapsibleModel;
    TableSorter mSorter;
    /**
     * Shared by the popup menu and, for the five transfer commands, by the buttons, so both run
     * the same handler.
     */
    AbstractAction mCustomizeAction;
    AbstractAction mExportAction;
    AbstractAction mCancelAction;
    AbstractAction mRetryAction;
    AbstractAction mPauseAction;
    AbstractAction mResumeAction;
    AbstractAction mClearAction;
    
    JMenuItem mHelpMenuItem;
    
    /**
     * Popups are checked on both press and release because platforms differ on which of the two is
     * the popup trigger. isPopupTrigger filters out all other clicks.
     */
    private class ContextMenuListener extends MouseAdapter{
        JPopupMenu popup;

        ContextMenuListener(JPopupMenu popup){
            this.popup = popup;
        }

        public void mousePressed(MouseEvent e){
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e){
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e){
            if(e.isPopupTrigger()){
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    };
    
    /**
     * Shows Date cells as 12-hour time with an AM/PM marker, for example 14:05 as "02:05 PM" in an
     * English locale. A null date or time 0 shows as blank, so an unset time appears as an empty
     * cell and not as the epoch.
     */
    static class TransactionTimeRenderer
    extends DefaultTableCellRenderer{
        
        private SimpleDateFormat m_DateFormatter = new SimpleDateFormat("hh:mm aa");
        
        public TransactionTimeRenderer(){
            super();
        }
        
        public void setValue(Object value){
            // The cell value must be a Date or null; any other type throws ClassCastException
            // here.
            Date dateval = (Date)value;
            
            if(dateval == null || dateval.getTime() == 0){
                setText("");
            }
            else{
                setText(m_DateFormatter.format(value));
            }
        }
    }
    
    /**
     * Creates new form StatusPanel for the specified workgroup,
     * and sets the interval that the list is refreshed.
     *
     * @param parent Parent frame used for dialogs
     * @param exDialog Dialog used to report errors
     * @param wgi Workgroup information
     * @param refreshInterval Refresh rate, in milliseconds
     * @param username User name, optionally prefixed by a host and ";"
     * @param isViewerMode If true, the transfer controls are hidden
     */
    public StatusPanel(java.awt.Frame parent,
            ExceptionDialog exDialog,
            WGInfo wgi,
            int refreshInterval,
            String username,
            boolean isViewerMode)
    throws Exception{
        mExceptionDialog = exDialog;
        mParentFrame = parent;

        // first, get the list of TMs in the WG
        MultiCacheClient mcc = new MultiCacheClient(wgi);
        // Filled before the status models because tmList below is built from these names.
        mAllTMs = mcc.getTMNameList();
        mClient = mcc;
        
        this.refreshInterval = refreshInterval;
        mUsername = username;
        mIsViewerMode = isViewerMode;
        
        // Receivers for dropped transfers. When the workgroup lists none, the primary TM is added
        // to the same list. If there is no primary either, the list stays empty and goes to the
        // worker as it is.
        List transferReceivers = wgi.getWGTransferReceiverTMList();
        if(transferReceivers.size() == 0){
            // Send to the primary TM instead
            String primaryHost = wgi.getPrimaryTM();
            if(primaryHost != null && primaryHost.length() > 0){
                transferReceivers.add(primaryHost);
            }
        }
        
        List offlineList = new ArrayList();
        // offlineList starts empty, is passed into this fetch, and is later applied through
        // updateTMServerOfflineList, so any name the call puts in it marks that TM offline.
        mRawTxList = mClient.getConsolidatedStatusList(offlineList);
        
        
        // converting the list of all TM names to a TMServerStatus list
        // so that we can check the TM's status later
    	    	
    	List tmList = new ArrayList();
    	// Every TM starts online. The offline list applied further down updates that.
    	Iterator it = mAllTMs.iterator();   
    	while(it.hasNext()) {
    		String svr = (String) it.next();
    		tmList.add(new TMServerStatus(svr, TMServerStatus.TM_ONLINE));
    	}
    	            
        // Built from inner to outer, since each constructor takes the model it wraps.
        mRawTransactions = new DefaultTransactionListDataModel(mRawTxList);
        mHistoryFilter = new FilterableTransactionListDataModel(mRawTransactions);
        mUserFilters = new FilterableTransactionListDataModel(mHistoryFilter);
        mTableModelAdapter = new TransactionTableModelAdapter(mUserFilters);
        mTMServerStatus = new DefaultTMServerStatusListDataModel(tmList);
        // Matches the initial checked state of the "Hide cleared transactions" box, whose handler
        // applies this same filter when it is checked.
        mHistoryFilter.setAttributeFilter("[HISTORY]", false);
        
        // The user name may be given as "<host>;<user>"
        int delimLoc = mUsername.lastIndexOf(";");
        // Example: "ws1;Administrator" gives mHostname "ws1" and mUsername "administrator".
        // "ws1;jdoe" sets mHostname "ws1" but leaves mUsername "ws1;jdoe". "ws1;" fails the length
        // test, so mHostname stays null. lastIndexOf splits at the last ";", so "a;b;c" gives host
        // "a;b".
        if (delimLoc!=-1 && delimLoc+1<mUsername.length())
        {
            String strUser = mUsername.substring(delimLoc+1);
            mHostname = mUsername.substring(0, delimLoc);
            
            // If user is Administrator we need to cut off the domain name
            if (strUser.equalsIgnoreCase("administrator"))
            	mUsername = "administrator";
        }
        
        // If not the Administrator, we just show the transactions of the current user
        if (!mUsername.equalsIgnoreCase("administrator"))
        	mUserFilters.addUsernameFilter(mUsername);
        
        // The collapsible decorator groups the rows the sorter produces, using
        // TransactionRowGrouper and DerivedTransactionCalculator. The table and all selection code
        // index into this outermost model.
        mSorter = new TableSorter(mTableModelAdapter);
        mCollapsibleModel = new CollapsibleTableModelDecorator(mSorter, new TransactionRowGrouper(), new DerivedTransactionCalculator());
        // These choice models are built on mHistoryFilter, not mUserFilters, so the user's own
        // combo selections are not applied to the lists they draw from.
        mComboSourceData = new FilterComboBoxModel(mHistoryFilter, "source");
        mComboDestData = new FilterComboBoxModel(mHistoryFilter, "destination");
        mComboTmServerData = new FilterComboBoxModel(mHistoryFilter, "tmServerName");
        mComboTMServers = new TMServerStatusComboBoxModel(mTMServerStatus);
        
        // Applies the offline list filled by the first fetch to mTMServerStatus, where every TM
        // started online.
        mTMServerStatus.updateTMServerOfflineList(offlineList);
        
        DefaultComboBoxModel ttypeModel  = new DefaultComboBoxModel();
        
        // The type and status choices are fixed lists built from TransactionStatus constants. The
        // source, destination and TM choices come from the transaction data instead.
        ttypeModel.addElement(TransactionStatus.TYPE_FROM_WORKGROUP.toString());
        ttypeModel.addElement(TransactionStatus.TYPE_TO_WORKGROUP.toString());
        ttypeModel.addElement(TransactionStatus.TYPE_INGEST.toString());
        ttypeModel.addElement(TransactionStatus.TYPE_PLAYBACK.toString());
        mComboTypeData = ttypeModel;
        
        DefaultComboBoxModel statusModel = new DefaultComboBoxModel();
        statusModel.addElement(TransactionStatus.STATE_CANCELED.toString());
        statusModel.addElement(TransactionStatus.STATE_COMPLETED.toString());
        statusModel.addElement(TransactionStatus.STATE_ERROR.toString());
        statusModel.addElement(TransactionStatus.STATE_PAUSED.toString());
        statusModel.addElement(TransactionStatus.STATE_PENDING.toString());
        statusModel.addElement(TransactionStatus.STATE_RUNNING.toString());
        mComboStatusData = statusModel;
        
        mShouldUpdate = true;

        // Loops for the life of the process: it fetches when mShouldUpdate is set, then sleeps
        // refreshInterval ms. An interrupt only cuts one sleep short.
        Runnable updateThread = new Runnable(){
            public void run(){
                while(true){
                    if(mShouldUpdate){
                        updateList();
                    }
                    try{
                        Thread.currentThread().sleep(refreshInterval);
                    }
                    catch(InterruptedException ie){}
                }
            }
        };

        // Order matters: the actions must exist before initComponents and initContextMenu attach
        // them, and initFilters registers listeners on combos that initComponents creates.
        initActions();
        initComponents();
        initContextMenu();
        initHeaderMenu();
        initFilters();
        
        // Runs after initFilters has registered this panel as a change listener on the TM combo.
        clcomboTransferManager.selectAllItems();
        
        // Viewer mode hides the command buttons here, leaves the commands out of the popup and
        // sets up no drop target.
        if(mIsViewerMode) //if viewer mode hide the buttons as well
        	this.mButtonPanel.setVisible(false);

        if (!mIsViewerMode){
	        // Set up the drag target, etc
	        Client mmclient = new HTTPClient();
	        // Drops on either the table or its scroll pane go to one shared worker. It sends the
	        // requests to transferReceivers and reports progress back through transferStarted and
	        // transferItemCompleted on this panel.
	        com.dratetro.workgroup.tm.Client workerClient = new SocketClient();
	        ClipTransferWorker worker =
	            new BackgroundClipTransferWorker(mmclient,
	                    workerClient,
	                    username,
	                    transferReceivers,
	                    mExceptionDialog);
	        worker.addListener(this);
	
	        new WorkgroupTransferXMLDropTargetListener(worker, transactionTable);
	        new WorkgroupTransferXMLDropTargetListener(worker, jScrollPane4);
        }

        // Clicks on the table header reach the sorter through this header.
        mSorter.setTableHeader(transactionTable.getTableHeader());
        mSorter.setColumnOffset(-1);

        // Hides the progress label and bar until a transfer reports progress.
        clearBackgroundTaskStatus();
        initTable();
        // Started last, so the first updateList finds the models, table and filters in place.
        new Thread(updateThread).start();
    }
    
    /**
     * Builds the seven actions. Their names are the popup labels, and initComponents sets
     * localized button text over them for the five that have buttons.
     */
    private void initActions(){
        mCustomizeAction = new AbstractAction("Customize..."){
        	public void actionPerformed(ActionEvent e){
        		customizeColumns();
        	}
        };
        mExportAction = new AbstractAction("Export..."){
        	public void actionPerformed(ActionEvent e){
        		exportTransactions();
        	}
        };
        mCancelAction = new AbstractAction("Cancel"){
            public void actionPerformed(java.awt.event.ActionEvent evt){
                cancelTx();
            }
        };
        mRetryAction = new AbstractAction("Retry"){
            public void actionPerformed(java.awt.event.ActionEvent evt){
                retryTx();
            }
        };    
        mPauseAction = new AbstractAction("Pause"){
            public void actionPerformed(java.awt.event.ActionEvent evt){
                pauseTx();
            }
        };        
        mResumeAction = new AbstractAction("Resume"){
            public void actionPerformed(java.awt.event.ActionEvent evt){
                resumeTx();
            }
        };                
        mClearAction = new AbstractAction("Clear"){
            public void actionPerformed(java.awt.event.ActionEvent evt){
                historyTx();
            }
        };  
    }
    
    private void initTable(){
    	// The hidable model is installed before the columns are created, so
    	// createDefaultColumnsFromModel fills it with one column per model column, identified by
    	// the model's column names.
    	transactionTable.setColumnModel(mColumnModel);
        transactionTable.createDefaultColumnsFromModel();
        // Columns are looked up by localized header names, so these strings must match the names
        // the table model reports, or getColumn throws IllegalArgumentException.
        transactionTable.getColumn(LocalizationHelper.getString("% complete")).setCellRenderer(new ProgressBarCellRenderer());
        transactionTable.getColumn(LocalizationHelper.getString("Start time")).setCellRenderer(new TransactionTimeRenderer());
        transactionTable.getColumn(LocalizationHelper.getString("Finish time")).setCellRenderer(new TransactionTimeRenderer());
        TransactionStatusCellRenderer statusRenderer = new TransactionStatusCellRenderer(mCollapsibleModel);
        TableColumn statusColumn =
            transactionTable.getColumn(LocalizationHelper.getString("Status"));
  
        // The row height follows the status renderer's cell height, and the status column is fixed
        // to its width (minimum = maximum, not resizable), so status cells are neither clipped nor
        // stretched.
        int statusWidth = statusRenderer.getCellWidth();
        int statusHeight = statusRenderer.getCellHeight();
        transactionTable.setRowHeight(statusHeight);
        statusColumn.setResizable(false);
        transactionTable.getColumn(LocalizationHelper.getString("Status")).setMaxWidth(statusWidth);
        transactionTable.getColumn(LocalizationHelper.getString("Status")).setMinWidth(statusWidth);
        // Puts Status at view position 1. The tree column is moved to position 0 at the end of
        // this method.
        transactionTable.moveColumn(transactionTable.getColumnModel().getColumnIndex(LocalizationHelper.getString("Status")), 1);
        BackgroundColorCellRendererDecorator.adaptToTable(transactionTable, statusRenderer);
        statusColumn.setCellRenderer(statusRenderer);

        // Hide the grid by giving it the table's background color
        transactionTable.setGridColor(transactionTable.getBackground());

        // Default shown columns
        ArrayList colList = new ArrayList(7);
        // The seven columns passed to the persister as the default shown set.
        colList.add(LocalizationHelper.getString("Status"));
        colList.add(LocalizationHelper.getString("Name"));
        colList.add(LocalizationHelper.getString("% complete"));
        colList.add(LocalizationHelper.getString("Tape ID"));
        colList.add(LocalizationHelper.getString("Start time"));
        colList.add(LocalizationHelper.getString("Destination"));
        colList.add(LocalizationHelper.getString("Type"));

        mTableColumnPersister =
            new TableColumnPersister(Preferences.userNodeForPackage(getClass()),
                    transactionTable,
                    mColumnModel,
                    colList);
        // Restoring comes before the two visibility calls below, so OBJREF always ends up hidden
        // and the tree column "" always ends up shown and first, whatever settings were saved.
        mTableColumnPersister.restore();
        mColumnModel.setColumnVisible("OBJREF", false);
        
        // Add the tree widget column
        mColumnModel.setColumnVisible("", true);
        transactionTable.moveColumn(transactionTable.getColumnModel().getColumnIndex(""), 0);
        // One object serves as both renderer and editor for the tree column. As the editor it
        // receives clicks in that cell and works on mCollapsibleModel.
        CollapsibleRowWidgetCellEditor rend =
            new CollapsibleRowWidgetCellEditor(mCollapsibleModel);
        transactionTable.getColumn("").setCellRenderer(rend);
        transactionTable.getColumn("").setCellEditor(rend);
    }
    
    /**
     * The evt argument is not read. The page name is appended to whichever help root applies.
     */
    private void showHelp(java.awt.event.ActionEvent evt, String url){
        if(mHostname != null){
        	HTMLHelpSpawner.openWebsite(this, mHostname,
                        StatusPanel.HELP_SERVER_ROOT + url);
        }
        else{
        	HTMLHelpSpawner.finallyOpen(this, StatusPanel.HELP_LOCAL_ROOT + url);
        }
    }
    
    /**
     * Customize and Export are always present, and the five transfer commands appear only outside
     * viewer mode. The listener goes on the table body; the header gets its own menu in
     * initHeaderMenu.
     */
    public void initContextMenu(){
        JPopupMenu popup = new JPopupMenu();

        popup.add(mCustomizeAction);
        popup.add(mExportAction);
        if(!mIsViewerMode){
	        popup.addSeparator();
	        popup.add(mCancelAction);
	        popup.add(mRetryAction);
	        popup.add(mPauseAction);
	        popup.add(mResumeAction);
	        popup.add(mClearAction);
        }
        popup.addSeparator();
        mHelpMenuItem = new JMenuItem(LocalizationHelper.getString("Help"));
        popup.add(mHelpMenuItem);
        MouseListener popupListener = new ContextMenuListener(popup);
        transactionTable.addMouseListener(popupListener);
    }

    /**
     * The header menu holds only the column chooser, so right-clicking a header never offers
     * transfer commands.
     */
    public void initHeaderMenu(){
        JPopupMenu tableheadermenu = new JPopupMenu();
        JMenuItem menuitemCustomize =
            new JMenuItem(LocalizationHelper.getString("Customize columns")+ "...");
        menuitemCustomize.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                customizeColumns();
            }
        });
        tableheadermenu.add(menuitemCustomize);

        MouseListener popupListener = new ContextMenuListener(tableheadermenu);
        JTableHeader header = transactionTable.getTableHeader();
        header.addMouseListener(popupListener);
    }
    
    /**
     * Every adapter column except OBJREF is listed, checked if it is now in mColumnModel. Only
     * when the chooser returns true is each column's visibility set from the checked flags, which
     * are read back from the same CheckInfo list after the dialog closes.
     */
    private void customizeColumns(){
        Set visibleColumns = new HashSet();
        int numCols = mColumnModel.getColumnCount();

        for(int i = 0; i < numCols; i++){
            String colname = (mColumnModel.getColumn(i).getIdentifier()).toString();
            visibleColumns.add(colname);
        }
        
        List totalList = new LinkedList();
        for(int i = 0; i < mTableModelAdapter.getColumnCount(); i++){
            String colname = mTableModelAdapter.getColumnName(i);
            if(!(colname.equals("OBJREF"))){
                boolean visible = visibleColumns.contains(colname);
                totalList.add(new CheckListChooser.CheckInfo(colname, colname, visible));
            }
        }

        // A cancelled chooser returns false and leaves every column as it was.
        boolean wasChosen = CheckListChooser.showChooser(mParentFrame, LocalizationHelper.getString("Choose columns"), totalList);

        if(wasChosen){
            Set newCols = new HashSet();
            for(Iterator i = totalList.iterator(); i.hasNext();){
                CheckListChooser.CheckInfo ci = (CheckListChooser.CheckInfo)(i.next());
                if(ci.checked){
                    mColumnModel.setColumnVisible(ci.label, true);
                }
                else{
                    mColumnModel.setColumnVisible(ci.label, false);
                }
            }
        }     
    }
    
    /**
     * Writes mCollapsibleModel, the model the table shows, as tab-delimited text, passing the
     * names of the visible columns. A cancelled dialog writes nothing, and an IOException is
     * reported without exiting.
     */
    private void exportTransactions(){
        // ask for a file, then export...
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new java.io.File(LocalizationHelper.getString("transactionlist.txt")));

        Set visibleColumns = new HashSet();
        int numCols = mColumnModel.getColumnCount();

        // Start at 1 since the first column is the tree indicator
        // (not real data)
        for(int i = 1; i < numCols; i++){
            String colname = (mColumnModel.getColumn(i).getIdentifier()).toString();
            if(!(colname.equals(""))){
                visibleColumns.add(colname);
            }
        }
        
        if(chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION){
            try{
                com.dratetro.workgroup.common.ui.swing.TableUtils.exportTableModelTabDelimited(mCollapsibleModel, visibleColumns,
                        chooser.getSelectedFile());
            }
            catch(IOException ioe){
                handleException(ioe, LocalizationHelper.getString("An error was encountered while trying to write the transaction list to the file"), false);
            }
        }
    }

    /**
     * The selection is read on the event thread; the server calls then run on a new thread so the
     * UI stays responsive. Only paused transactions are resumed. The first missing client handle
     * throws, which stops the loop, skips updateList and reports the error.
     */
    private void resumeTx(){
        final List txList = getSelectedTransactions();
        (new Thread(new Runnable(){
            public void run(){
                try{
                    Iterator i = txList.iterator();
                    while(i.hasNext()){
                        TransactionStatus t = (TransactionStatus)(i.next());
                        // The state is compared both to the constant and to its display text, so
                        // either form of state value matches.
                        if(t.getState().equals(TransactionStatus.STATE_PAUSED) || t.getState().toString().equals("Paused")){
                            com.dratetro.workgroup.tm.Client c = mClient.getClientForHost(t.getTmAddress());
                            if(c != null){
                                c.resumeTransaction(t.getTmAddress(),  mUsername, t.getTransactionID());
                            }
                            else{
                                throw new Exception(LocalizationHelper.formatMessage("Could not retreive client handle for host: {0}", t.getTmAddress()));
                            }
                        }
                    }

                    updateList();
                }
                catch(Exception e){
                    StatusPanel.this.handleException(e, LocalizationHelper.getString("An error occurred when trying to resume a transaction"), false);
                }
            }
        })).start();
    }
    
    /**
     * Only running transactions are paused. A PWT-priority transaction shows a message and the
     * loop moves on to the next one. As in resumeTx, a missing client ends the loop.
     */
    private void pauseTx(){
        final List txList = getSelectedTransactions();
        (new Thread(new Runnable(){
            public void run(){
                try{
                    Iterator i = txList.iterator();
                    while(i.hasNext()){
                        TransactionStatus t = (TransactionStatus)(i.next());
                        if (t.getTransactionPriority().equals(TransactionStatus.PRIORITY_PWT)){
                        	JOptionPane.showMessageDialog(StatusPanel.this, "PWT transfers cannot be paused", "Message", JOptionPane.INFORMATION_MESSAGE);
                        	continue;
                        }
                        if(t.getState().equals(TransactionStatus.STATE_RUNNING) || t.getState().toString().equals("Running")){
                            com.dratetro.workgroup.tm.Client c = mClient.getClientForHost(t.getTmAddress());
                            if(c != null){
                                c.pauseTransaction(t.getTmAddress(),  mUsername, t.getTransactionID());
                            }
                            else{
                                throw new Exception(LocalizationHelper.formatMessage("Could not retreive client handle for host: {0}", t.getTmAddress()));
                            }
                        }
                    }

                    updateList();
                }
                catch(com.dratetro.workgroup.tm.Client.ServerException se){
                     // if the server returns not implemented, the user is trying to pause a transaction on a receiving client, so give them a sane message.
                    int statuscode = se.getServerResponse().getStatus();
                    if(statuscode == Response.STATUS_DENIED_FOR_INCOMING){
                         StatusPanel.this.handleException(se, LocalizationHelper.getString("Transactions cannot be paused on the receiving TransferManager server"), false);
                    }
                    else{
                         StatusPanel.this.handleException(se, LocalizationHelper.formatMessage("Server error: {0}", Integer.toString(statuscode)), false);
                    }
                }
                catch(Exception e){
                    StatusPanel.this.handleException(e, LocalizationHelper.getString("An error occurred when trying to pause a transaction"), false);
                }
            }
        })).start();
    }

   
    /**
     * Cancels transactions that are running, paused or pending. Transactions in any other state
     * are skipped with no message.
     */
    private void cancelTx(){
        final List txList = getSelectedTransactions();
        (new Thread(new Runnable(){
            public void run(){
                try{
                    Iterator i = txList.iterator();
                    while(i.hasNext()){
                        TransactionStatus t = (TransactionStatus)(i.next());           	
                        if(t.getState().equals(TransactionStatus.STATE_RUNNING) || t.getState().toString().equals("Running")
                           || t.getState().equals(TransactionStatus.STATE_PAUSED) || t.getState().toString().equals("Paused") 
                           || t.getState().equals(TransactionStatus.STATE_PENDING) || t.getState().toString().equals("Pending")){
                            com.dratetro.workgroup.tm.Client c = mClient.getClientForHost(t.getTmAddress());
                            if(c != null){
                                c.cancelTransaction(t.getTmAddress(), mUsername, t.getTransactionID());
                            }
                            else{
                                throw new Exception(LocalizationHelper.formatMessage("Could not retreive client handle for host: {0}", t.getTmAddress()));
                            }
                        }
                    }

                    updateList();
                }
                catch(Exception e){
                    StatusPanel.this.handleException(e, LocalizationHelper.getString("An error occurred when trying to cancel a transaction"), false);
                }
            }
        })).start();
    }
    
    /**
     * Retries every selected transaction that is not running, whatever its other state. Its error
     * text is the same as resumeTx's.
     */
    private void retryTx(){
        final List txList = getSelectedTransactions();
        (new Thread(new Runnable(){
            public void run(){
                try{
                    Iterator i = txList.iterator();
                    while(i.hasNext()){
                        TransactionStatus t = (TransactionStatus)(i.next());
                        if(t.getState().equals(TransactionStatus.STATE_RUNNING) || t.getState().toString().equals("Running")){
                            // do nothing
                        }
                        else{
                            com.dratetro.workgroup.tm.Client c = mClient.getClientForHost(t.getTmAddress());
                            if(c != null){
                                c.retryTransaction(t.getTmAddress(),  mUsername, t.getTransactionID());
                            }
                            else{
                                throw new Exception(LocalizationHelper.formatMessage("Could not retreive client handle for host: {0}", t.getTmAddress()));
                            }
                        }
                    }

                    updateList();
                }
                catch(Exception e){
                    StatusPanel.this.handleException(e, LocalizationHelper.getString("An error occurred when trying to resume a transaction"), false);
                }
            }
        })).start();
    }

    /**
     * Backs the Clear action: every selected transaction that is not running is sent to the
     * history list on its own TM.
     */
    private void historyTx(){
        final List txList = getSelectedTransactions();
        (new Thread(new Runnable(){
            public void run(){
                try{
                    Iterator i = txList.iterator();
                    while(i.hasNext()){
                        TransactionStatus t = (TransactionStatus)(i.next());
                        if(t.getState().equals(TransactionStatus.STATE_RUNNING) || t.getState().toString().equals("Running")){
                            // do nothing
                        }
                        else{
                            com.dratetro.workgroup.tm.Client c = mClient.getClientForHost(t.getTmAddress());
                            if(c != null){
                                c.sendTransactionToHistory(t.getTmAddress(),  mUsername, t.getTransactionID());
                            }
                            else{
                                throw new Exception(LocalizationHelper.formatMessage("Could not retreive client handle for host: {0}", t.getTmAddress()));
                            }
                        }
                    }

                    updateList();
                }
                catch(Exception e){
                    StatusPanel.this.handleException(e, LocalizationHelper.getString("An error occurred when trying to send a transaction to the history list"), false);
                }
            }
        })).start();
    }
    
    /**
     * Prints the stack trace, shows the dialog, and ends the JVM with status 1 only when exit is
     * true. Only updateList's connection failure passes true.
     */
    private void handleException(Exception e, String usermessage, boolean exit){
        e.printStackTrace();
        this.mExceptionDialog.show(e, usermessage);
        if (exit)
        	Runtime.getRuntime().exit(1);
    }

    /**
     * Posted to the event thread because callers include worker threads, as well as
     * setBackgroundTaskStatus after its pause.
     */
    public void clearBackgroundTaskStatus(){
        Runnable updateStatus = new Runnable(){
            public void run(){
                statusLabel.setVisible(false);
                statusProgress.setVisible(false);
            }
        };
        SwingUtilities.invokeLater(updateStatus);
    }

    /**
     * The label and bar update is posted. At 100 percent or more, the calling thread then sleeps
     * five seconds before hiding them, so the final message stays visible that long while the
     * caller waits.
     */
    public void setBackgroundTaskStatus(final String message, final int percentcomplete){
        Runnable updateStatus = new Runnable(){
            public void run(){
                statusLabel.setVisible(true);
                statusProgress.setVisible(true);
                statusLabel.setText(message);
                statusProgress.setValue(percentcomplete);
            }
        };
        SwingUtilities.invokeLater(updateStatus);
        if(percentcomplete >= 100){
            try{
                Thread.currentThread().sleep(5000);
            }
            catch(InterruptedException e){}
            clearBackgroundTaskStatus();
        }
    }
    
    /**
     * Applies one fetch on the event thread, updating server status before merging transactions.
     * Inside run, its mOfflineTMs field hides the panel field of the same name.
     */
    private class listUpdater implements Runnable{
        List mNewList;
        List mOfflineTMs;
        public listUpdater(List newTxList, List offlineTMs){
            mNewList = newTxList;
            mOfflineTMs = offlineTMs;
        }
               
        public void run(){
            refreshServerStatus(mOfflineTMs);
            refreshTransactionLists(mNewList);            
        }
    }

    /**
     * Layout: the split pane (filters on the left, table on the right) fills row 0 across both
     * columns, the progress row sits at row 1 column 1, and Help and the command buttons share row
     * 2.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        mButtonPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        retryButton = new javax.swing.JButton();
        pauseButton = new javax.swing.JButton();
        resumeButton = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jPanel5 = new javax.swing.JPanel();
        statusLabel = new javax.swing.JLabel();
        statusProgress = new javax.swing.JProgressBar();
        jSplitPane1 = new javax.swing.JSplitPane();
        filterPanel = new javax.swing.JPanel();
        hideClearedCheck = new javax.swing.JCheckBox();
        jScrollPane1 = new javax.swing.JScrollPane();
        jPanel1 = new javax.swing.JPanel();
        clcomboTransferManager = new ChecklistComboBox();
        clcomboSource = new ChecklistComboBox();
        clcomboStatus = new ChecklistComboBox();
        clcomboTransferType = new ChecklistComboBox();
        clcomboDestination = new ChecklistComboBox();
        jPanel2 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        buttonSaveFilter = new javax.swing.JButton();
        buttonClearFilters = new javax.swing.JButton();
        cpSavedFilters = new CollapsiblePanel();
        jScrollPane4 = new javax.swing.JScrollPane();
        transactionTable = new javax.swing.JTable();
        helpButton = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        mButtonPanel.setLayout(new java.awt.GridLayout(1, 0, 5, 0));

        // setAction first takes the action's name as the label, so the setText that follows
        // replaces it with localized text while the button keeps running the action.
        cancelButton.setAction(mCancelAction);
        cancelButton.setText(LocalizationHelper.getString("Cancel"));
        cancelButton.setName("buttonStatusCancel");
        mButtonPanel.add(cancelButton);

        retryButton.setAction(mRetryAction);
        retryButton.setText(LocalizationHelper.getString("Retry"));
        retryButton.setName("buttonStatusRetry");
        mButtonPanel.add(retryButton);

        pauseButton.setAction(mPauseAction );
        pauseButton.setText(LocalizationHelper.getString("Pause"));
        pauseButton.setName("buttonStatusPause");
        mButtonPanel.add(pauseButton);

        resumeButton.setAction(mResumeAction);
        resumeButton.setText(LocalizationHelper.getString("Resume"));
        resumeButton.setName("buttonStatusResume");
        mButtonPanel.add(resumeButton);

        jButton2.setAction(mClearAction);
        jButton2.setText(LocalizationHelper.getString("Clear"));
        jButton2.setName("buttonStatusClear");
        mButtonPanel.add(jButton2);

        java.awt.GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.ipadx = 20;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 15, 0);
        add(mButtonPanel, gridBagConstraints1);

        statusLabel.setText(LocalizationHelper.getString("Status"));
        jPanel5.add(statusLabel);

        statusProgress.setName("statusProgress");
        statusProgress.setPreferredSize(new java.awt.Dimension(200, 18));
        jPanel5.add(statusProgress);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(0, 15, 10, 15);
        add(jPanel5, gridBagConstraints1);

        filterPanel.setLayout(new java.awt.GridBagLayout());

        filterPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, LocalizationHelper.getString("Filters"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.TOP, new java.awt.Font("MS Sans Serif", 1, 13)));
        // Starts checked to match the history filter the constructor already applied.
        hideClearedCheck.setSelected(true);
        hideClearedCheck.setText(LocalizationHelper.getString("Hide cleared transactions"));
        hideClearedCheck.setName("hideClearedCheck");
        hideClearedCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkHideClearedTx(evt);
            }
        }
        );
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.insets = new java.awt.Insets(10, 5, 0, 7);
        filterPanel.add(hideClearedCheck, gridBagConstraints1);

        jScrollPane1.setBorder(null);
        jPanel1.setLayout(new java.awt.GridBagLayout());

        // The combos stack from top to bottom as status, source, destination, type and TM. jPanel2
        // at row 5 takes all spare height, which keeps them at the top.
        clcomboTransferManager.setModel(mComboTMServers);
        clcomboTransferManager.setTitle(LocalizationHelper.getString("Transfer Manager"));
        clcomboTransferManager.setName("clcomboTransferManager");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 3);
        jPanel1.add(clcomboTransferManager, gridBagConstraints1);

        clcomboSource.setModel(mComboSourceData);
        clcomboSource.setTitle(LocalizationHelper.getString("Source"));
        clcomboSource.setName("clcomboSource");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 3);
        jPanel1.add(clcomboSource, gridBagConstraints1);

        clcomboStatus.setModel(mComboStatusData);
        clcomboStatus.setTitle(LocalizationHelper.getString("Status"));
        clcomboStatus.setName("clcomboStatus");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 3);
        jPanel1.add(clcomboStatus, gridBagConstraints1);

        clcomboTransferType.setModel(mComboTypeData);
        clcomboTransferType.setTitle(LocalizationHelper.getString("Transfer Type"));
        clcomboTransferType.setName("clcomboTransferType");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 3);
        jPanel1.add(clcomboTransferType, gridBagConstraints1);

        clcomboDestination.setModel(mComboDestData);
        clcomboDestination.setTitle(LocalizationHelper.getString("Destination"));
        clcomboDestination.setName("clcomboDestination");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 3);
        jPanel1.add(clcomboDestination, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 3);
        jPanel1.add(jPanel2, gridBagConstraints1);

        jScrollPane1.setViewportView(jPanel1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        filterPanel.add(jScrollPane1, gridBagConstraints1);

        jPanel3.setLayout(new java.awt.GridLayout(0, 1, 0, 5));

        buttonSaveFilter.setText(LocalizationHelper.getString("Save Current Filter"));
        buttonSaveFilter.setName("buttonSaveFilter");
        buttonSaveFilter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonSaveFilterActionPerformed(evt);
            }
        }
        );

        jPanel3.add(buttonSaveFilter);

        buttonSaveFilter.getAccessibleContext().setAccessibleName(LocalizationHelper.getString("Save Current Filter"));
        buttonClearFilters.setText(LocalizationHelper.getString("Clear Filters"));
        buttonClearFilters.setName("buttonClearFilters");
        buttonClearFilters.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearFilters(evt);
            }
        }
        );

        jPanel3.add(buttonClearFilters);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        filterPanel.add(jPanel3, gridBagConstraints1);

        cpSavedFilters.setTitle(LocalizationHelper.getString("Saved filters"));
        cpSavedFilters.setName("cpSavedFilters");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(10, 3, 10, 3);
        filterPanel.add(cpSavedFilters, gridBagConstraints1);

        jSplitPane1.setLeftComponent(filterPanel);

        // The table shows the outermost model and shares mTransactionSelectionModel, so selection
        // indices are rows of mCollapsibleModel.
        transactionTable.setModel(mCollapsibleModel);
        transactionTable.setSelectionModel(mTransactionSelectionModel);

        transactionTable.setName("transactionTable");
        jScrollPane4.setViewportView(transactionTable);

        jSplitPane1.setRightComponent(jScrollPane4);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(15, 15, 10, 15);
        add(jSplitPane1, gridBagConstraints1);

        helpButton.setText(LocalizationHelper.getString("Help"));
        helpButton.setName("buttonStatusHelp");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.insets = new java.awt.Insets(0, 15, 15, 0);
        add(helpButton, gridBagConstraints1);
        helpButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                    showHelp(evt, TM_HELP_HTML);
              }
        }
        );
    }//GEN-END:initComponents

    /**
     * Prompts until a name is settled. Empty or cancelled input returns with nothing saved. A name
     * that matches an existing filter asks about overwriting: Yes removes the old entry, No asks
     * for another name, and Cancel returns.
     */
    private void buttonSaveFilterActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonSaveFilterActionPerformed
        FilterSet f = new FilterSet();
        boolean done = false;
        while(!done){
            String s = (String)JOptionPane.showInputDialog(mParentFrame, LocalizationHelper.getString("Please enter a name for this saved filter"), LocalizationHelper.getString("Enter filter name"), JOptionPane.PLAIN_MESSAGE, null, null, LocalizationHelper.getString("Untitled"));
            if(s == null || s.length() == 0){
                return;
            }
            f.name = s;

            // indexOf relies on FilterSet.equals, which compares names only, so the new empty set
            // finds a saved set of the same name.
            int index = mFilterModel.indexOf(f);
            if(index != -1){
                // existing filter with the same name...ask if they want to overwrite
                int opt = JOptionPane.showConfirmDialog(mParentFrame, LocalizationHelper.formatMessage("Overwrite existing saved filter \"{0}\"?", s), LocalizationHelper.getString("Overwrite?"), JOptionPane.YES_NO_CANCEL_OPTION);
                if(opt == JOptionPane.YES_OPTION){
                    done = true;
                    mFilterModel.remove(index);
                }
                else if(opt == JOptionPane.CANCEL_OPTION){
                    return;
                }
            }
            else{
                done = true;
            }
        }

        List selectedItems = null;

        // Each combo's current selection is stored under a fixed category key. loadFilter and the
        // XML file use the same keys.
        selectedItems = clcomboDestination.getSelectedItems();
        f.entries.put("destination", selectedItems);

        selectedItems = clcomboSource.getSelectedItems();
        f.entries.put("source", selectedItems);

        selectedItems = clcomboStatus.getSelectedItems();
        f.entries.put("status", selectedItems);

        // TM selections are TMServerStatus objects, and only their names are stored so the set can
        // be written as text and rebuilt by loadFilter.
        selectedItems = clcomboTransferManager.getSelectedItems();
        List svrNames = new ArrayList();
        Iterator it = selectedItems.iterator();
        while(it.hasNext()){
        	TMServerStatus status = (TMServerStatus)it.next();
        	svrNames.add(status.getTmServerName());
        }
        
        f.entries.put("tm", svrNames);

        selectedItems = clcomboTransferType.getSelectedItems();
        f.entries.put("transfertype", selectedItems);

        // Appending fires the list listener, which writes the file. After an overwrite, the
        // earlier remove has already written it once.
        mFilterModel.addElement(f);

    }//GEN-LAST:event_buttonSaveFilterActionPerformed
    
    /**
     * Rebuilds the TM filter from the combo selection. An empty selection returns right after
     * clearing, so the TM filter is left with no entries and the table selection is not cleared.
     */
    private void filterTMChanged(){
        List items = clcomboTransferManager.getSelectedItems();
        // Clearing before adding keeps the filter equal to the current selection rather than
        // accumulating earlier choices.
        mUserFilters.clearTmServerFilter();
        if(items.size() == 0){
            return;
        }
        Iterator i = items.iterator();
        while(i.hasNext()){
        	TMServerStatus tms = (TMServerStatus)i.next();
            mUserFilters.addTmServerFilter(tms.getTmServerName());
        }
        // Rows shift when the filter changes, so old selection indices would point at other
        // transactions.
        mTransactionSelectionModel.clearSelection();
    }

    /**
     * Checked hides rows through the history filter; unchecked removes that filter so every raw
     * transaction passes it.
     */
    private void checkHideClearedTx(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkHideClearedTx
        if(hideClearedCheck.isSelected()){
            mHistoryFilter.setAttributeFilter("[HISTORY]", false);
        }
        else{
            mHistoryFilter.clearAttributeFilter();
        }
        mTransactionSelectionModel.clearSelection();
    }//GEN-LAST:event_checkHideClearedTx

    /**
     * Same pattern as the TM filter, with the status display strings added one by one.
     */
    private void filterStatusChanged(){
        List items = clcomboStatus.getSelectedItems();
        mUserFilters.clearStatusFilter();
        if(items.size() == 0){
            return;
        }
        Iterator i = items.iterator();
        while(i.hasNext()){
            String item = (String)i.next();
            mUserFilters.addStatusFilter(item);
        }
        mTransactionSelectionModel.clearSelection();
    }
    
    /**
     * Same pattern for destinations, using the strings from the destination combo.
     */
    private void filterDestinationChanged(){
        List items = clcomboDestination.getSelectedItems();
        mUserFilters.clearDestFilter();
        if(items.size() == 0){
            return;
        }
        Iterator i = items.iterator();
        while(i.hasNext()){
            String item = (String)i.next();
            mUserFilters.addDestFilter(item);
        }
        mTransactionSelectionModel.clearSelection();
    }

    /**
     * Same pattern for sources, using the strings from the source combo.
     */
    private void filterSourceChanged(){
        List items = clcomboSource.getSelectedItems();
        mUserFilters.clearSourceFilter();
        if(items.size() == 0){
            return;
        }
        Iterator i = items.iterator();
        while(i.hasNext()){
            String item = (String)i.next();
            mUserFilters.addSourceFilter(item);
        }
        mTransactionSelectionModel.clearSelection();
    }
        
    /**
     * Same pattern for transfer types, using the type display strings.
     */
    private void filterTransactionTypeChanged(){
        List items = clcomboTransferType.getSelectedItems();
        mUserFilters.clearTypeFilter();
        if(items.size() == 0){
            return;
        }
        Iterator i = items.iterator();
        while(i.hasNext()){
            String item = (String)i.next();
            mUserFilters.addTypeFilter(item);
        }
        mTransactionSelectionModel.clearSelection();
    }

    /**
     * Clears four combos, selects every TM, clears the table selection and merges the last fetched
     * list again, so the view is rebuilt without waiting for the next refresh.
     */
    private void resetFilters(){
        clcomboDestination.clearSelectedItems();
        clcomboSource.clearSelectedItems();
        clcomboStatus.clearSelectedItems();
        clcomboTransferType.clearSelectedItems();
        clcomboTransferManager.selectAllItems();
        mTransactionSelectionModel.clearSelection();
        refreshTransactionLists(mRawTxList);
    }
    
    private void clearFilters(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearFilters
        resetFilters();
    }//GEN-LAST:event_clearFilters

    /** Exit the Application */
    private void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
        System.exit(0);
    }//GEN-LAST:event_exitForm

    /**
     * Returns the selected transactions without duplicates, in row order. With no selection, both
     * bounds are -1, isSelectedIndex(-1) is false, and the list is empty.
     */
    private List getSelectedTransactions(){
        ArrayList retlist = new ArrayList();
        int idx1 = mTransactionSelectionModel.getMinSelectionIndex();
        int idx2 = mTransactionSelectionModel.getMaxSelectionIndex();
        
        for(int i = idx1; i <= idx2; i++){
            if(mTransactionSelectionModel.isSelectedIndex(i)){
                // Get the child elements rather than this selected item if the item is a
                // composite row
                if(mCollapsibleModel.isCompositeRow(i)){
                    // A group row stands for its children: each child is read from column 0 of the
                    // base model by base-model row, so selecting a group and one of its children
                    // yields that child once.
                    List childIndexes = mCollapsibleModel.getChildRows(i);
                    
                    for(Iterator j = childIndexes.iterator(); j.hasNext();){
                        Integer childidx = (Integer)j.next();
                        TransactionStatus child = (TransactionStatus)(mCollapsibleModel.getBaseModelValueAt(childidx.intValue(), 0));
                        if(!retlist.contains(child)){
                            retlist.add(child);
                        }
                    }
                }
                else{
                    // A plain row's TransactionStatus is read from column 1 of the collapsible
                    // model.
                    TransactionStatus t = (TransactionStatus)(mCollapsibleModel.getValueAt(i, 1));
                    if(!retlist.contains(t)){
                        retlist.add(t);
                    }
                }
            }
        }
        return retlist;
    }

    /**
     * Records the column-1 value of each selected row, so the selection can be found again after a
     * merge changes the row indices.
     */
    private Object saveSelectionState(){
        LinkedList l = new LinkedList();
        int idx1 = mTransactionSelectionModel.getMinSelectionIndex();
        int idx2 = mTransactionSelectionModel.getMaxSelectionIndex();
        
        for(int i = idx1; i <= idx2; i++){
            if(mTransactionSelectionModel.isSelectedIndex(i)){
                Object key = mCollapsibleModel.getValueAt(i, 1);
                l.add(key);
            }
        }
        return l;
    }
    
    /**
     * For each saved key, every row is scanned and each row whose column-1 value equals the key is
     * added to the selection. Keys that no longer appear after the merge select nothing.
     */
    private void restoreSelectionState(Object state){
        LinkedList l = (LinkedList)state;
        // This is the same selection model the panel holds, since initComponents installed it on
        // the table.
        ListSelectionModel m = transactionTable.getSelectionModel();
        for(Iterator iter = l.iterator(); iter.hasNext();){
            Object key = iter.next();
            for(int i = 0; i < mCollapsibleModel.getRowCount(); i++){
                Object targetKey = mCollapsibleModel.getValueAt(i, 1);
                if(targetKey != null){
                    if(targetKey.equals(key)){
                        m.addSelectionInterval(i, i);
                    }
                }
            }
        }
    }
    
    /**
     * Colors the TM combo red while any TM is offline and restores its default colors when none
     * is, then updates the status list.
     */
    private void refreshServerStatus(List offlineTMs){
        if(offlineTMs.isEmpty()){
            clcomboTransferManager.restoreDefaultColors();
        }
        else{
            clcomboTransferManager.setColors(ChecklistComboBox.DEFAULT_GRADIENT1COLOR, Color.RED, ChecklistComboBox.DEFAULT_BORDERCOLOR);
        }
        mTMServerStatus.updateTMServerOfflineList(offlineTMs);
    }

    /**
     * The selection must be saved before the merge, since the merge changes row indices, and
     * restored after it.
     */
    private void refreshTransactionLists(List newList){
        Object selectionState = saveSelectionState();
        mRawTransactions.mergeTransactionList(newList);
        restoreSelectionState(selectionState);
        mRawTxList = newList;

    }

    /**
     * Updates the list with the contents of the TM Server
     */
    public void updateList(){
        // Called from the update thread and from the command threads, so the fetch runs off the
        // event thread and only the model changes are posted to it.
        try{
            List offlineList = new LinkedList();
            List newTxList = mClient.getConsolidatedStatusList(offlineList);
            SwingUtilities.invokeLater(new listUpdater(newTxList, offlineList));
        }
        catch(java.rmi.ConnectException ce){
            handleException(ce, LocalizationHelper.getString("The connection to the server has failed. Please restart the application"), true);
        }
        catch(Exception ex){
            handleException(ex, LocalizationHelper.getString("An error occurred when trying to retreive the list of transactions from the server"), false);
        }
    }

    /**
     * Pauses or resumes the periodic fetch without stopping the thread.
     */
    public void setShouldUpdate(boolean shouldUpdate){
        mShouldUpdate = shouldUpdate;
    }
    
    /**
     * Example: item 3 of 4 gives 3/4*100 = 75. Item 1 of 3 gives 33.33, cut to 33. The last item
     * gives 100, which triggers the five-second pause and then hides the status. With totalItems 0
     * and itemNumber above 0, the division gives Infinity, which casts to Integer.MAX_VALUE and is
     * treated as done.
     */
    public void transferItemCompleted(int itemNumber, int totalItems){
        setBackgroundTaskStatus(LocalizationHelper.formatMessage("Sending transfer request. Request {0} of {1} sent", Integer.toString(itemNumber),
                                            Integer.toString(totalItems)), (int)(((float)itemNumber)/(float)totalItems*100));
    }
        
    /**
     * Shows the status row at 0 percent when a drop begins sending requests.
     */
    public void transferStarted(){
        setBackgroundTaskStatus(LocalizationHelper.getString("Starting transfer request") + "...", 0);   
    }

    private javax.swing.JButton buttonClearFilters;
    private javax.swing.JButton buttonSaveFilter;
    private javax.swing.JButton cancelButton;
    private com.dratetro.workgroup.common.ui.swing.ChecklistComboBox clcomboDestination;
    private com.dratetro.workgroup.common.ui.swing.ChecklistComboBox clcomboSource;
    private com.dratetro.workgroup.common.ui.swing.ChecklistComboBox clcomboStatus;
    /**
     * Holds TMServerStatus items, while the other four checklist combos hold strings.
     */
    private com.dratetro.workgroup.common.ui.swing.ChecklistComboBox clcomboTransferManager;
    private com.dratetro.workgroup.common.ui.swing.ChecklistComboBox clcomboTransferType;
    private com.dratetro.workgroup.common.ui.swing.CollapsiblePanel cpSavedFilters;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JButton helpButton;
    private javax.swing.JCheckBox hideClearedCheck;
    private javax.swing.JButton jButton2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JPanel mButtonPanel;
    private javax.swing.JButton pauseButton;
    private javax.swing.JButton resumeButton;
    private javax.swing.JButton retryButton;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JProgressBar statusProgress;
    private javax.swing.JTable transactionTable;
    // End of variables declaration//GEN-END:variables
    
    public void stateChanged(ChangeEvent changeEvent){
        // Routes a change to the matching filter method by comparing the event source with each
        // combo. Sources other than the five combos are ignored.
        Object o = changeEvent.getSource();
        if(o.equals(clcomboDestination)){
            filterDestinationChanged();
            return;
        }
        if(o.equals(clcomboSource)){
            filterSourceChanged();
            return;
        }
        if(o.equals(clcomboStatus)){
            filterStatusChanged();
            return;
        }
        if(o.equals(clcomboTransferManager)){
            filterTMChanged();
            return;
        }
        if(o.equals(clcomboTransferType)){
            filterTransactionTypeChanged();
            return;
        }
    }

    /**
     * Resets every filter first, so categories missing from the saved set end up at their reset
     * state, then applies each saved category.
     */
    private void loadFilter(FilterSet f){
        resetFilters();
        List selectedItems = null;

        selectedItems = (List)f.entries.get("destination");
        clcomboDestination.setSelectedItems(selectedItems);

        selectedItems = (List)f.entries.get("source");
        clcomboSource.setSelectedItems(selectedItems);

        selectedItems = (List)f.entries.get("status");
        clcomboStatus.setSelectedItems(selectedItems);

        selectedItems = (List)f.entries.get("transfertype");
        clcomboTransferType.setSelectedItems(selectedItems);

        // TM names are read as strings and wrapped in new TMServerStatus objects, because only
        // names are saved.
        selectedItems = (List)f.entries.get("tm");

        List svrs = new ArrayList();
        
        // empty categories are not persisted, so the list may be missing
        if(selectedItems != null){
            Iterator it = selectedItems.iterator();
            
            while(it.hasNext()){
            	String svrName = (String)it.next();
            	// Only the name is known from the file, so the status is given as unknown.
            	TMServerStatus status = new TMServerStatus(svrName, TMServerStatus.TM_UNKNOWN);
            	svrs.add(status);
            }
        }
        
        // Receives an empty list when the saved set has no TM category.
        clcomboTransferManager.setSelectedItems(svrs);
    }

    /**
     * Registers the change listeners, loads any saved filters, then attaches the persistence
     * listener. That listener is added after loading, so reading the file does not write it back.
     */
    private void initFilters(){
        // Add listeners to all filter components
        clcomboDestination.addChangeListener(this);
        clcomboSource.addChangeListener(this);
        clcomboStatus.addChangeListener(this);
        clcomboTransferManager.addChangeListener(this);
        clcomboTransferType.addChangeListener(this);

        mFilterModel = new DefaultListModel();
        // load up existing filters from file
        try{
            java.io.File filters = getFilterFile();
            if(filters.exists()){
                // The model is replaced only when parsing succeeds. On failure the empty model
                // stays in place and persistFilters writes it over the old file.
                mFilterModel = XMLtoFilters(filters);
            }
        }
        catch(Exception e){
            handleException(e, LocalizationHelper.getString("Error encountered while trying to load saved filters"), false);
            // if error, just write this out, which will override the old one
            persistFilters();
        }

        mFilterModel.addListDataListener(new javax.swing.event.ListDataListener(){
            public void contentsChanged(javax.swing.event.ListDataEvent e){
                persistFilters();
            }
            public void intervalAdded(javax.swing.event.ListDataEvent e){
                persistFilters();
            }
            public void intervalRemoved(javax.swing.event.ListDataEvent e){
                persistFilters();
            }
        }
        );

        // Picking a saved filter in the panel calls loadFilter with the chosen FilterSet.
        SavedFilterPanel.ItemLoader l = new SavedFilterPanel.ItemLoader(){
            public void load(Object o){
                loadFilter((FilterSet)o);
            }
        };
        cpSavedFilters.setContents(new SavedFilterPanel(l, mFilterModel));
    }
    
    /**
     * Example output: <filters version="1.0"> containing <filter name="A">, which holds <category
     * name="status"> with one <item>Error</item> line per value. Categories with no values are
     * left out, and their order follows the HashMap, so it can differ between writes.
     */
    private String filtersToXML(DefaultListModel m){
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);

        out.println("<filters version=\"1.0\">");
        int numItems = m.getSize();
        for(int i = 0; i < numItems; i++){
            FilterSet f = (FilterSet)(m.getElementAt(i));
            out.print("\t<filter name=\"");
            out.print(escapeXml(f.name));
            out.println("\">");

            for(Iterator j = f.entries.entrySet().iterator(); j.hasNext();){
                Map.Entry entry = (Map.Entry)j.next();
                String category = (String)entry.getKey();
                List values = (List)entry.getValue();

                if(values.size() == 0){
                    continue;
                }
                
                out.print("\t\t<category name=\"");
                out.print(escapeXml(category));
                out.println("\">");

                for(Iterator k = values.iterator(); k.hasNext();){
                    out.print("\t\t\t<item>");
                    // Items are written with String.valueOf, so each saved value comes back as a
                    // string when read.
                    out.print(escapeXml(String.valueOf(k.next())));
                    out.println("</item>");
                }
                out.println("\t\t</category>");
            }
            out.println("\t</filter>");
        }

        out.println("</filters>");        
        return sw.toString();
    }

    // Escapes characters that are special in XML text and attribute values
    private static String escapeXml(String s){
        // A null value is returned as null.
        if(s == null){
            return s;
        }
        // "&" is replaced first so the ampersands of the entities added after it are not escaped
        // again. Example: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Reads the file written by filtersToXML and returns a new model with one FilterSet per filter
     * element. Any parse error, a version other than "1.0" (a missing attribute reads as ""), or
     * an item with no text throws to the caller.
     */
    private DefaultListModel XMLtoFilters(java.io.File f)
    throws Exception{
        DefaultListModel resultModel = new DefaultListModel();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(false);
        dbf.setNamespaceAware(false);
        // Makes the parser reject any document that contains a DOCTYPE declaration.
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        FileReader reader = new FileReader(f);
        Document doc;
        try{
            doc = db.parse(new InputSource(reader));
        }
        finally{
            reader.close();
        }

        Element root = doc.getDocumentElement();

        String version = root.getAttribute("version");

        if(!(version.equals("1.0"))){
            throw(new Exception(LocalizationHelper.formatMessage("Could not parse document. Incompatible version: {0}", version)));
        }
        
        // getElementsByTagName searches all descendants, so filters and categories are found at
        // any depth below their parent.
        NodeList filters = root.getElementsByTagName("filter");
        
        int numFilters = filters.getLength();
        for(int i = 0; i < numFilters; i++){
            Element filter = (Element)(filters.item(i));
            String filterName = filter.getAttribute("name");
            NodeList categories = filter.getElementsByTagName("category");
            
            // The set is added before its categories are filled, which is fine because the model
            // holds this same object.
            FilterSet fs = new FilterSet();
            fs.name = filterName;
            resultModel.addElement(fs);

            int numCategories = categories.getLength();
            for(int j = 0; j < numCategories; j++){
                Element category = (Element)(categories.item(j));
                String categoryName = category.getAttribute("name");

                List itemList = new LinkedList();
                
                NodeList itemNodes = category.getElementsByTagName("item");
                int numItems = itemNodes.getLength();
                for(int k = 0; k < numItems; k++){
                    Element item = (Element)(itemNodes.item(k));
                    // The parser has already decoded entities such as &amp;, so escaped names and
                    // values read back as originally typed.
                    String itemString = item.getFirstChild().getNodeValue();
                    itemList.add(itemString);
                }
                fs.entries.put(categoryName, itemList);
            }
        }

        return resultModel;
    }
    
    /**
     * Writes the whole model on every change, replacing the file. Write errors are reported and
     * the in-memory filters are kept.
     */
    private void persistFilters(){
        String result = filtersToXML(mFilterModel);
        try{
            java.io.File configFile = getFilterFile();
            FileWriter fw = new FileWriter(configFile);
            try{
                fw.write(result);
                fw.flush();
            }
            finally{
                fw.close();
            }
        }
        catch(Exception e){
            handleException(e, LocalizationHelper.getString("Error encountered while trying to save filters"), false);
        }
    }

    /**
     * The saved filters live in one file in the user's home directory, shared by every panel run
     * by that user.
     */
    private File getFilterFile(){
        String homeDir = System.getProperty("user.home");
        return(new java.io.File(homeDir, "tmui-filters.xml"));
    }

    
    /**
     * A named set of filter selections, with category keys mapped to lists of values. Its toString
     * gives the name, which is what the saved-filter list displays.
     */
    private class FilterSet{
        public String name;
        public Map entries = new HashMap();
        
        public String toString(){
            return name;
        }

        /**
         * Two sets are equal when their names match, which is how a save detects an existing
         * filter of the same name.
         */
        public boolean equals(Object o){
            if((o instanceof FilterSet) && (o != null)){
                FilterSet fs2 = (FilterSet)o;
                return(fs2.name.equals(name));
            }
            return false;
        }
    }
    
}
