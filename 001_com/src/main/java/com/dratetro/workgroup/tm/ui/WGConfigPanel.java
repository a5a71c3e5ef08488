/*
 * A Swing panel that edits a workgroup configuration: a list of cache servers, each with a host
 * name and its own list of transfer manager entries, each edited in a TM or a Studio detail panel.
 * Two WGInfo objects are kept: a working copy that every edit changes at once, and a saved copy
 * that saveCurrentState overwrites after validation and revertState copies back from. Both lists
 * use selection models that first validate and write the shown details into the working copy, and
 * they keep the old row when that fails. Edits are reported as TMConfigChangeEvent values through
 * configChanged. Only MODIFIED events reach registered listeners, which are either plain listeners
 * or object/method pairs wrapped for reflective calls.
 */
package com.dratetro.workgroup.tm.ui;

import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.common.ui.swing.UIUtils;
import com.dratetro.workgroup.tm.datamodel.CacheInfo;
import com.dratetro.workgroup.tm.datamodel.TMInfo;
import com.dratetro.workgroup.tm.datamodel.WGInfo;

import java.awt.CardLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to its own two lists and to both detail panels, so an edit in either detail panel comes
 * back through configChanged.
 */
public class WGConfigPanel extends JPanel implements ListSelectionListener, TMConfigChangeListener
{
	/**
	 * Gates selection in the cache server list: the shown cache is validated and written to the
	 * working WGInfo before the new row is selected.
	 */
	public class CacheSelectionModel extends DefaultListSelectionModel
	{
		WGConfigPanel mPanel = null;

		public CacheSelectionModel(WGConfigPanel p)
		{
			mPanel = p;
		}

		public void setSelectionInterval(int index0, int index1)
		{
			// JList.setSelectedIndex(-1), which setSelectedValue(null, ...) also uses, arrives
			// here as a -1 interval and is dropped before any commit runs.
			if(index0 == -1 || index1 == -1)
				return;
			// If the commit fails, the old row stays selected, and the adjusting flag is cleared
			// so the list does not remain in a drag-adjusting state.
			if(mPanel.updateCacheServerWorkingDetails())
				super.setSelectionInterval(index0, index1);
			else
				setValueIsAdjusting(false);
		}
	}

	/**
	 * Gates selection in the TM list: the TM shown in the detail panel is written back first, and
	 * a null result (failed panel validation) keeps the old row.
	 */
	public class TMSelectionModel extends DefaultListSelectionModel
	{
		WGConfigPanel mPanel = null;

		public TMSelectionModel(WGConfigPanel p)
		{
			mPanel = p;
		}

		public void setSelectionInterval(int index0, int index1)
		{
			if(index0 == -1 || index1 == -1)
				return;
			TMConfigChangeEvent evt = mPanel.updateTMWorkingDetails();
			if(evt != null)
			{
				// The selection moves before the event is passed on, so listeners hear about the
				// change only after the new row is active.
				super.setSelectionInterval(index0, index1);
				mPanel.configChanged(evt);
			}
			else
				setValueIsAdjusting(false);
		}
	}

	/**
	 * CARD_TYPE_EMPTY names the placeholder card in both card panels. The TM and Studio names key
	 * the two detail panels in panelDetailsTMTypeCard, and CARD_TM_INFO keys panelTMInfo inside
	 * panelTMInfoCard.
	 */
	protected static final String CARD_TYPE_EMPTY = "emptyDetails",
								  CARD_TYPE_TM = "Transfer Manager",
								  CARD_TYPE_STUDIO = "Studio",
								  CARD_TM_INFO = "tmInfo";

	/**
	 * Localized labels shown in the type combo box. comboTMTypeActionPerformed matches the combo
	 * selection against these labels, not against the card names.
	 */
	protected static final String LCLTYPE_TM = LocalizationHelper
			.getString("com.dratetro.workgroup.tm.ui.WGConfigPanel.TMType_TM_Airspeed"),
			LCLTYPE_STUDIO = LocalizationHelper.getString("com.dratetro.workgroup.tm.ui.WGConfigPanel.TMType_Studio");

	/**
	 * mWorkgroupInfo is the live working copy. mWorkgroupInfoSaved is the object that apply writes
	 * into; after setWorkgroupInfo it is the caller's own object.
	 */
	private WGInfo mWorkgroupInfo = new WGInfo(LocalizationHelper.getString("Untitled")),
				   mWorkgroupInfoSaved = new WGInfo(LocalizationHelper.getString("Untitled"));
	/**
	 * The cache server whose details are shown, or null. When it is null, both update methods
	 * return at once without validating.
	 */
	private CacheInfo mCurrentCacheInfo = null;

	private boolean mShowExtendedConfig = false;

	/**
	 * Which detail card is showing. getTMInfoFromUIPanel reads from the panel named here and
	 * yields null when this is the empty card.
	 */
	private String mTopTMTypeCard = CARD_TYPE_EMPTY;

	private CardLayout mCardLayoutTMType = null;
	private CardLayout mCardLayoutTMInfo = null;

	private StudioDetailsPanel panelStudioDetails = null;
	private TMDetailsPanel panelTMDetails = null;

	/**
	 * Row in mTMListModel whose values are in the detail panel, or -1. updateTMWorkingDetails
	 * writes the panel back to this row.
	 */
	private int mLastTMIndex = -1;

	/**
	 * The server list holds cache host strings. The TM list holds TMInfo objects, which JList
	 * displays through their string form.
	 */
	private DefaultListModel mTMListModel = new DefaultListModel(),
							 mServerListModel = new DefaultListModel();
	private DefaultComboBoxModel mTMTypeComboModel = new DefaultComboBoxModel();

	private JFrame mParent;

	private Action mSaveDetailsAction,
				   mRevertDetailsAction,
				   mAddTMServerAction,
				   mAddStudioAction;

	private ArrayList mChangeListeners = new ArrayList();
	/**
	 * Maps each reflectively registered target object to its wrapper, so the listener can later be
	 * removed by passing the object alone.
	 */
	private HashMap mReflectionListenerMap = new HashMap();

	public WGConfigPanel()
	{
		// mParent is still null here, so the frame comes from UIUtils.getParentFrame on a panel
		// that is not yet inside any container.
		init(getParentFrame(), false);
	}

	public WGConfigPanel(boolean showExtendedConfig)
	{
		init(getParentFrame(), showExtendedConfig);
	}

	public WGConfigPanel(JFrame parent, boolean showExtendedConfig)
	{
		init(parent, showExtendedConfig);
	}

	/**
	 * Order matters: the actions must exist before initComponents attaches mSaveDetailsAction to
	 * the host field. The combo box, the card panels and the lists only exist after
	 * initComponents.
	 */
	public void init(JFrame parent, boolean showExtendedConfig)
	{
		mParent = parent;
		mShowExtendedConfig = showExtendedConfig;

		mSaveDetailsAction = new AbstractAction("savedetails")
		{
			public void actionPerformed(ActionEvent evt)
			{
				saveCurrentState();
			}
		};

		mRevertDetailsAction = new AbstractAction("revertdetails")
		{
			public void actionPerformed(ActionEvent evt)
			{
				revertState();
			}
		};

		initComponents();

		mTMTypeComboModel.addElement(LCLTYPE_TM);
		mTMTypeComboModel.addElement(LCLTYPE_STUDIO);
		comboTMType.setModel(mTMTypeComboModel);

		panelTMDetails = new TMDetailsPanel(mParent, null, mShowExtendedConfig);
		panelTMDetails.addConfigChangeListener(this);
		panelStudioDetails = new StudioDetailsPanel(mParent, null, mShowExtendedConfig);
		panelStudioDetails.addConfigChangeListener(this);

		// The two detail panels become the cards that setTMDetailsDisplay switches between, next
		// to the empty card added in initComponents.
		panelDetailsTMTypeCard.add(panelTMDetails, CARD_TYPE_TM);
		panelDetailsTMTypeCard.add(panelStudioDetails, CARD_TYPE_STUDIO);

		mCardLayoutTMInfo = (CardLayout)panelTMInfoCard.getLayout();
		// panelTMInfo, which holds the type combo and the detail cards, is built in initComponents
		// but only becomes visible here as the content card.
		panelTMInfoCard.add(panelTMInfo, CARD_TM_INFO);

		mCardLayoutTMType = (CardLayout)panelDetailsTMTypeCard.getLayout();

		// JList keeps these listeners when its selection model is replaced below, so valueChanged
		// still fires through the custom models.
		listServers.addListSelectionListener(this);
		listTMServers.addListSelectionListener(this);

		CacheSelectionModel csm = new CacheSelectionModel(this);
		// Single selection is set again on the new models, because the mode set in initComponents
		// applied to the default models they replace.
		csm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		TMSelectionModel tmsm = new TMSelectionModel(this);
		tmsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		listServers.setSelectionModel(csm);
		listTMServers.setSelectionModel(tmsm);

		// Until a workgroup is loaded, nothing is selectable for editing: the detail card is empty
		// and the cache fields are disabled.
		setTMDetailsDisplay(CARD_TYPE_EMPTY);
		setCacheServerDetailsEnabled(false);
	}

	public void addConfigChangeListener(Object o, Method m)
	{
		// Registering the same object twice replaces its map entry, but both wrappers stay in the
		// listener list, and removal by object finds only the later one.
		TMConfigChangeListenerWrapper w = new TMConfigChangeListenerWrapper(o, m);
        mReflectionListenerMap.put(o, w);
        addConfigChangeListener(w);
	}

	public void addConfigChangeListener(TMConfigChangeListener l)
	{
		mChangeListeners.add(l);
	}

	public void removeConfigChangeListener(Object o)
	{
		TMConfigChangeListenerWrapper w =
			(TMConfigChangeListenerWrapper)mReflectionListenerMap.get(o);
		// An object that was never registered is ignored.
		if(w != null)
		    removeConfigChangeListener(w);
	}

	public void removeConfigChangeListener(TMConfigChangeListener l)
	{
		mChangeListeners.remove(l);
	}

	public void configChanged(TMConfigChangeEvent e)
	{
		// Writes the current cache and TM details into the working copy without raising events, so
		// listeners see the data as it is on screen.
		updateCacheServerWorkingDetails(false);
		// SAVED events stop here. Only MODIFIED events are forwarded, in the order the listeners
		// were registered.
		if(e.equals(TMConfigChangeEvent.MODIFIED))
		{
			for(int i = 0;i < mChangeListeners.size();i++)
			{
				TMConfigChangeListener l = (TMConfigChangeListener)mChangeListeners.get(i);
				l.configChanged(e);
			}
		}
	}

	public void setWorkgroupInfo(WGInfo wgi)
	{
		// A null argument is replaced by a new, empty untitled workgroup.
		if(wgi == null)
			wgi = new WGInfo(LocalizationHelper.getString("Untitled"));
		mWorkgroupInfoSaved = wgi;
		// The working copy is rebuilt from the string form of the given info, so it is a separate
		// object: edits reach the caller's object only through apply.
		mWorkgroupInfo = new WGInfo(wgi.getName(), wgi.toString());
		// Reloads the server list and selects its first entry, if there is one.
		loadCacheServerList(null);
	}

	public void setWorkgroupInfoString(String workgroupInfoString)
	{
		setWorkgroupInfo(new WGInfo(LocalizationHelper.getString("Untitled"), workgroupInfoString));
	}

	public String getPrimaryTMHost()
	{
		return mWorkgroupInfo.getPrimaryTM();
	}

	public boolean saveCurrentState()
	{
		return apply();
	}

	public void revertState()
	{
		restore();
	}

	private boolean apply()
	{
		// Nothing is copied when validation fails, for example when the shown cache has no TM
		// entries.
		if(!updateCacheServerWorkingDetails(false))
			return false;

		mWorkgroupInfoSaved.setInfo(mWorkgroupInfo);

		return true;
	}

	private void restore()
	{
		// Copies into the existing working object instead of replacing it, so references handed
		// out by getWorkgroupInfo stay current.
		mWorkgroupInfo.setInfo(mWorkgroupInfoSaved);
		loadCacheServerList(null);
	}

	public WGInfo getWorkgroupInfo()
	{
		// Returns the live working object, not a copy.
		return mWorkgroupInfo;
	}

	public WGInfo getSavedWorkgroupInfo()
	{
		return mWorkgroupInfoSaved;
	}

	/**
	 * Each of these getters serializes the working copy into a different string form. The null
	 * checks only matter if the working copy is ever null.
	 */
	public String getWorkgroupInfoString()
	{
		WGInfo wgi = getWorkgroupInfo();
		if(wgi == null)
			return null;
		return wgi.toString();
	}

	public String getTMClientWorkgroupInfoString()
	{
		WGInfo wgi = getWorkgroupInfo();
		if(wgi == null)
			return null;
		return wgi.toTMClientString();
	}

	public String getWorkgroupTransferReceiversString()
	{
		WGInfo wgi = getWorkgroupInfo();
		if(wgi == null)
			return null;
		return wgi.toWGTransferReceiversString();
	}

	public String getWorkgroupTransferSendersString()
	{
		WGInfo wgi = getWorkgroupInfo();
		if(wgi == null)
			return null;
		return wgi.toWGTransferSendersString();
	}

	/**
	 * Rebuilds the server list in the order of the workgroup's cache iterator. The add button is
	 * enabled only when a workgroup is present.
	 */
	private void loadCacheServerList(String cacheToSelect)
	{
		mServerListModel.clear();
		if(mWorkgroupInfo != null)
		{
			buttonAddServer.setEnabled(true);
			for(Iterator cacheIter = mWorkgroupInfo.cacheServerIterator();cacheIter.hasNext();)
			{
				String cachename = (String)cacheIter.next();
				mServerListModel.addElement(cachename);
			}
		}
		else
			buttonAddServer.setEnabled(false);

		// With entries, the named cache is selected, or the first one when no name is given. With
		// no entries, the detail area is cleared. The selection goes through CacheSelectionModel.
		if(mServerListModel.size() > 0)
		{
			if(cacheToSelect != null && !cacheToSelect.equals(""))
				listServers.setSelectedValue(cacheToSelect, true);
			else
				listServers.setSelectedIndex(0);
		}
		else
			loadCacheServerDetails(null);
	}

	/**
	 * Disabling also blanks the host field, empties the TM list and shows the empty detail card.
	 * Enabling turns the controls back on but loads no data.
	 */
	protected void setCacheServerDetailsEnabled(boolean bEnabled)
	{
		if(!bEnabled)
		{
			textfieldCacheHost.setText("");
			mTMListModel.clear();
			mCardLayoutTMInfo.show(panelTMInfoCard, CARD_TYPE_EMPTY);
		}
		textfieldCacheHost.setEnabled(bEnabled);
		listTMServers.setEnabled(bEnabled);
		btnAddTM.setEnabled(bEnabled);
		btnDeleteTM.setEnabled(bEnabled);
	}

	private void loadCacheServerDetails(String cachename)
	{
		// mCurrentCacheInfo is assigned before the null check, so an unknown name also clears it
		// and turns later update calls into no-ops.
		mCurrentCacheInfo = mWorkgroupInfo.getCacheInfo(cachename);

		if(mCurrentCacheInfo == null)
		{
			listServers.setSelectedValue(null, false);
			setCacheServerDetailsEnabled(false);
			return;
		}
	
		setCacheServerDetailsEnabled(true);
		textfieldCacheHost.setText(mCurrentCacheInfo.mHost);
		loadTMList(mCurrentCacheInfo);
	}
	
	private void loadTMList(CacheInfo cinfo)
	{
		// Rows are the TMInfo objects from the cache's TM map, in the order of tmServerIterator.
		// Selecting row 0 goes through TMSelectionModel.
		mTMListModel.clear();
		
		for(Iterator i = cinfo.tmServerIterator();i.hasNext();)
		{
			String tmname = (String)i.next();
			TMInfo tinfo = (TMInfo)cinfo.mTMMap.get(tmname);
			mTMListModel.addElement(tinfo);
		}
		if(mTMListModel.size() > 0)
			listTMServers.setSelectedIndex(0);
		else
			mCardLayoutTMInfo.show(panelTMInfoCard, CARD_TYPE_EMPTY);
	}

	private void loadTMDetails(TMInfo tinfo)
	{
		if(tinfo == null)
		{
			mCardLayoutTMInfo.show(panelTMInfoCard, CARD_TYPE_EMPTY);
			return;
		}
		String s = (String)mTMTypeComboModel.getSelectedItem();
		// The mStudio flag picks the panel. Its values are set before the card is shown, and
		// showing the card also updates the type combo.
		if(tinfo.mStudio)
		{
			panelStudioDetails.setValues(tinfo);
			setTMDetailsDisplay(CARD_TYPE_STUDIO);
		}
		else
		{
			panelTMDetails.setValues(tinfo);
			setTMDetailsDisplay(CARD_TYPE_TM);
		}
	}

	/**
	 * This is fired when the selection changes in the cache server list or the TM list,
	 * and also if an update to one of their list models occurs.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		// Events raised while the selection is still adjusting are skipped, so details load only
		// once for the final selection.
		if(e.getValueIsAdjusting())
			return;

		if(e.getSource().equals(listServers))
		{
			String cachename = (String)listServers.getSelectedValue();
			if(cachename == null)
			{
				buttonDeleteServer.setEnabled(false);
				loadCacheServerDetails(null);
			}
			else
			{
				buttonDeleteServer.setEnabled(true);
				loadCacheServerDetails(cachename);
			}
		}

		if(e.getSource().equals(listTMServers))
		{
			TMInfo tinfo = (TMInfo)listTMServers.getSelectedValue();
			// Recorded on every final TM-list event, even -1 when the selection is cleared, so
			// later write-backs target the row that is actually displayed.
			mLastTMIndex = listTMServers.getSelectedIndex();
			if(tinfo == null)
			{
				btnDeleteTM.setEnabled(false);
				loadTMDetails(null);
			}
			else
			{
				btnDeleteTM.setEnabled(true);
				loadTMDetails(tinfo);
			}
		}
	}

	/**
	 * A blank or whitespace-only host, or a host that another cache already uses, is reverted in
	 * the field without a message. For example, "   " trims to "" and the field goes back to
	 * mHost. The comparison ignores case, so changing only the case of the cache's own name
	 * passes. The trimmed value is used only for these checks; the field text is not rewritten
	 * when it passes.
	 */
	private boolean verifyCacheServerDetails()
	{
		if(mCurrentCacheInfo == null)
			return true;

		String cacheName = textfieldCacheHost.getText();
		cacheName = (cacheName == null)?"":cacheName.trim();
		if(cacheName.length() <= 0)
			textfieldCacheHost.setText(mCurrentCacheInfo.mHost);
		// A host already used by another cache server is put back the same way.
		else if(!mCurrentCacheInfo.mHost.equalsIgnoreCase(cacheName)
				&& mWorkgroupInfo.getCacheInfo(cacheName) != null)
			textfieldCacheHost.setText(mCurrentCacheInfo.mHost);

		// A cache with no TM entries is rejected with an error dialog and a false result.
		if(mTMListModel.size() < 1)
		{
			JOptionPane.showMessageDialog(this, LocalizationHelper
					.getString("At least one Transfer Manager must be provided"), LocalizationHelper
					.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	protected boolean updateCacheServerWorkingDetails()
	{
		// Used by CacheSelectionModel and when the host field loses focus, so these commits may
		// raise change events.
		return updateCacheServerWorkingDetails(true);
	}

	/**
	 * Steps: validate the cache, write the TM panel back, apply a host rename, fire an event if
	 * one is due, then make sure a primary TM exists. Returns false only when validation fails.
	 */
	protected boolean updateCacheServerWorkingDetails(boolean allowTriggerChangeEvent)
	{
		if(mCurrentCacheInfo == null)
			return true;

		if(!verifyCacheServerDetails())
			return false;

		TMConfigChangeEvent configChange = updateTMWorkingDetails(allowTriggerChangeEvent);

		String cacheName = textfieldCacheHost.getText();

		// The rename test ignores case, so "Cache0" changed to "CACHE0" keeps the old stored host.
		if(!mCurrentCacheInfo.mHost.equalsIgnoreCase(cacheName))
		{
			// The cache is removed under its old host and added back under the new one, and the
			// list row is updated in place. A rename always counts as MODIFIED, even when events
			// were disallowed.
			mWorkgroupInfo.removeCacheServer(mCurrentCacheInfo.mHost);

			String oldCacheName = mCurrentCacheInfo.mHost;
			mCurrentCacheInfo.mHost = cacheName;
			mWorkgroupInfo.addCacheServer(mCurrentCacheInfo);
			
			int index = mServerListModel.indexOf(oldCacheName);
			if(index >= 0)
				mServerListModel.setElementAt(cacheName, index);

			configChange = TMConfigChangeEvent.MODIFIED;
			allowTriggerChangeEvent = true;
		}

		if(allowTriggerChangeEvent && configChange != null)
			configChanged(configChange);
		String primary = mWorkgroupInfo.getPrimaryTM();
		// Runs when getPrimaryTM returns null, which can happen after a rename or after a primary
		// TM is removed.
		if(primary == null)
			mWorkgroupInfo.findNextPrimaryCandidate();
		return true;
	}

	protected TMConfigChangeEvent updateTMWorkingDetails()
	{
		return updateTMWorkingDetails(true);
	}

	/**
	 * Copies the TM details from the UI panel to the workgroup info.  TMConfigChangeEvent.MODIFIED will
	 * be returned if change events are allowed and the TM details have been modified, otherwise
	 * TMConfigChangeEvent.SAVED will be returned.  If the UI doesn't pass validation, this method
	 * will return null.
	 */
	protected TMConfigChangeEvent updateTMWorkingDetails(boolean allowTriggerChangeEvent)
	{
		// Returns SAVED early when no cache or no TM row is shown, so callers treat
		// nothing-to-commit as success.
		TMInfo tinfo = null;

		if(mCurrentCacheInfo == null)
		{
			return TMConfigChangeEvent.SAVED;
		}

		if(mLastTMIndex < 0)
		{
			return TMConfigChangeEvent.SAVED;
		}

		tinfo = getTMInfoFromUIPanel();
		if(tinfo == null)
			return null;

		// The original is read before the row is overwritten. It supplies the old host key and the
		// baseline for the change check.
		TMInfo origtinfo = (TMInfo)mTMListModel.get(mLastTMIndex);
		mTMListModel.setElementAt(tinfo, mLastTMIndex);
		TMInfo test = (TMInfo)mTMListModel.getElementAt(mLastTMIndex);

		// Re-keyed under the cache: if the panel renamed "Tm1" to "tmhostA", the entry for "Tm1"
		// is removed and one for "tmhostA" is added.
		mWorkgroupInfo.removeTMServer(mCurrentCacheInfo.mHost, origtinfo.mHost);
		mWorkgroupInfo.addTMServer(mCurrentCacheInfo.mHost, tinfo);
		
		// The workgroup primary is set only when this entry is marked primary. Clearing the flag
		// leaves the workgroup primary unchanged here.
		if(tinfo.getPrimary())
			mWorkgroupInfo.setPrimaryTM(mCurrentCacheInfo.mHost, tinfo.mHost);

		// With events disallowed, SAVED is returned even when the values changed.
		if(allowTriggerChangeEvent && tinfo.isDifferentFrom(origtinfo))
			return TMConfigChangeEvent.MODIFIED;

		return TMConfigChangeEvent.SAVED;
	}

	private TMInfo getTMInfoFromUIPanel()
	{
		TMInfo tinfo = null;
		boolean success = false;

		// The values come from whichever panel is on top, after its own apply validation. A failed
		// validation or the empty card gives null.
		if(mTopTMTypeCard.equals(CARD_TYPE_STUDIO))
		{
			if(!panelStudioDetails.apply())
				return null;

			tinfo = panelStudioDetails.getInfo();
		}
		else if(mTopTMTypeCard.equals(CARD_TYPE_TM))
		{
			if(!panelTMDetails.apply())
				return null;

			tinfo = panelTMDetails.getInfo();
		}

		return tinfo;
	}

	private void setTMDetailsDisplay(String cardName)
	{
		TMInfo tinfo = null;
		boolean success = false;

		// Names are matched ignoring case. Each detail card also shows the info card and moves the
		// combo to the matching label, so the combo always reflects the shown panel type.
		if(cardName.equalsIgnoreCase(CARD_TYPE_STUDIO))
		{
			mCardLayoutTMType.show(panelDetailsTMTypeCard, CARD_TYPE_STUDIO);
			mCardLayoutTMInfo.show(panelTMInfoCard, CARD_TM_INFO);
			mTopTMTypeCard = CARD_TYPE_STUDIO;
			mTMTypeComboModel.setSelectedItem(LCLTYPE_STUDIO);
		}
		else if(cardName.equalsIgnoreCase(CARD_TYPE_TM))
		{
			mCardLayoutTMType.show(panelDetailsTMTypeCard, CARD_TYPE_TM);
			mCardLayoutTMInfo.show(panelTMInfoCard, CARD_TM_INFO);
			mTopTMTypeCard = CARD_TYPE_TM;
			mTMTypeComboModel.setSelectedItem(LCLTYPE_TM);
		}
		else
		{
			// For any other name, only the info card panel switches to the placeholder.
			mCardLayoutTMInfo.show(panelTMInfoCard, CARD_TYPE_EMPTY);
			mTopTMTypeCard = CARD_TYPE_EMPTY;
		}
	}

	public JFrame getParentFrame()
	{
		// The frame given to init takes precedence. Otherwise it is looked up from the component
		// hierarchy.
		if(mParent != null)
			return mParent;

		return UIUtils.getParentFrame(this);
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args)
	{
		// Demo entry point: a frame with an extended-config panel and an empty workgroup named
		// "test", built on the event thread.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JFrame f = new JFrame("test");
				f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

				WGConfigPanel p = new WGConfigPanel(f, true);

				WGInfo wgi = new WGInfo("test");

				p.setWorkgroupInfo(wgi);

				f.getContentPane().add(p);
				f.pack();
				f.setSize(600, 500);

				f.setLocationRelativeTo(null);
				f.show();
			}
		});

	}
	/**
	 * This method is called from within init() to
	 * initialize the form.
	 */
	private void initComponents() {
		panelTMInfo = new javax.swing.JPanel();
		labelTMType = new javax.swing.JLabel();
		comboTMType = new javax.swing.JComboBox();
		panelDetailsTMTypeCard = new javax.swing.JPanel();
		labelEmptyDetails = new javax.swing.JLabel();
		jPanel1 = new javax.swing.JPanel();
		scrollServers = new javax.swing.JScrollPane();
		listServers = new javax.swing.JList();
		panelServerButtons = new javax.swing.JPanel();
		buttonAddServer = new javax.swing.JButton();
		buttonDeleteServer = new javax.swing.JButton();
		panelCacheDetails = new javax.swing.JPanel();
		labelCacheHost = new javax.swing.JLabel();
		textfieldCacheHost = new javax.swing.JTextField();
		panelTMs = new javax.swing.JPanel();
		scrollTMList = new javax.swing.JScrollPane();
		listTMServers = new javax.swing.JList();
		panelTMButtons = new javax.swing.JPanel();
		btnAddTM = new javax.swing.JButton();
		btnDeleteTM = new javax.swing.JButton();
		panelTMInfoCard = new javax.swing.JPanel();
		labelEmptyTMDetails = new javax.swing.JLabel();

		// panelTMInfo, with the type label, the combo and the detail cards, is not added anywhere
		// in this method; init places it as a card.
		panelTMInfo.setLayout(new java.awt.GridBagLayout());

		labelTMType.setText(LocalizationHelper.getString("Type") + ":");
		java.awt.GridBagConstraints gridBagConstraints;
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 5);
		panelTMInfo.add(labelTMType, gridBagConstraints);

		comboTMType.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				comboTMTypeActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 10);
		panelTMInfo.add(comboTMType, gridBagConstraints);

		panelDetailsTMTypeCard.setLayout(new java.awt.CardLayout());

		labelEmptyDetails.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		labelEmptyDetails.setText(LocalizationHelper.getString("Select a server to configure"));
		labelEmptyDetails.setEnabled(false);
		panelDetailsTMTypeCard.add(labelEmptyDetails, CARD_TYPE_EMPTY);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
		panelTMInfo.add(panelDetailsTMTypeCard, gridBagConstraints);

		setLayout(new java.awt.BorderLayout());

		jPanel1.setLayout(new java.awt.GridBagLayout());

		scrollServers.setBorder(new javax.swing.border.TitledBorder(LocalizationHelper.getString("Cache Servers")));
		scrollServers.setMaximumSize(new java.awt.Dimension(150, 32767));
		scrollServers.setMinimumSize(new java.awt.Dimension(150, 23));
		scrollServers.setPreferredSize(new java.awt.Dimension(150, 402));
		// The server list uses mServerListModel from the start. Its selection model is replaced in
		// init.
		listServers.setModel(mServerListModel);
		listServers.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		listServers.setName("listServers");
		scrollServers.setViewportView(listServers);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
		jPanel1.add(scrollServers, gridBagConstraints);

		panelServerButtons.setLayout(new java.awt.GridLayout(1, 0, 3, 0));

		buttonAddServer.setText(LocalizationHelper.getString("Add"));
		buttonAddServer.setToolTipText(LocalizationHelper.getString("Add a server to the workgroup"));
		buttonAddServer.setEnabled(false);
		buttonAddServer.setName("buttonAddServer");
		buttonAddServer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonAddCacheServerActionPerformed(evt);
			}
		});

		panelServerButtons.add(buttonAddServer);

		buttonDeleteServer.setText(LocalizationHelper.getString("Remove"));
		buttonDeleteServer.setToolTipText(LocalizationHelper.getString("Delete the currently selected server"));
		buttonDeleteServer.setEnabled(false);
		buttonDeleteServer.setName("buttonDeleteServer");
		buttonDeleteServer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonDeleteCacheServerActionPerformed(evt);
			}
		});

		panelServerButtons.add(buttonDeleteServer);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 10);
		jPanel1.add(panelServerButtons, gridBagConstraints);

		panelCacheDetails.setLayout(new java.awt.GridBagLayout());

		labelCacheHost.setText(LocalizationHelper.getString("Cache Hostname") + ":");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 5);
		panelCacheDetails.add(labelCacheHost, gridBagConstraints);

		// Pressing Enter in the host field runs saveCurrentState through the action. Losing focus
		// commits through updateCacheServerWorkingDetails.
		textfieldCacheHost.setAction(mSaveDetailsAction);
		textfieldCacheHost.setName("textfieldCacheHost");
		textfieldCacheHost.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				textfieldCacheHostFocusLost(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 10);
		panelCacheDetails.add(textfieldCacheHost, gridBagConstraints);

		panelTMs.setLayout(new java.awt.GridBagLayout());

		panelTMs.setBorder(new javax.swing.border.TitledBorder(LocalizationHelper.getString("Transfer Manager Servers")));
		// With input verification off for this panel, focus can move into the TM box without
		// verifying the component being left.
		panelTMs.setVerifyInputWhenFocusTarget(false);
		scrollTMList.setBorder(new javax.swing.border.EtchedBorder());
		listTMServers.setModel(mTMListModel);
		listTMServers.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		listTMServers.setName("listTMServers");
		scrollTMList.setViewportView(listTMServers);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
		panelTMs.add(scrollTMList, gridBagConstraints);

		panelTMButtons.setLayout(new java.awt.GridLayout(2, 1));

		btnAddTM.setText(LocalizationHelper.getString("Add"));
		btnAddTM.setActionCommand("Add TM...");
		btnAddTM.setName("btnAddTM");
		btnAddTM.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnAddTMActionPerformed(evt);
			}
		});

		panelTMButtons.add(btnAddTM);

		btnDeleteTM.setText(LocalizationHelper.getString("Remove"));
		btnDeleteTM.setName("btnDeleteTM");
		btnDeleteTM.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnDeleteTMActionPerformed(evt);
			}
		});

		panelTMButtons.add(btnDeleteTM);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
		panelTMs.add(panelTMButtons, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		// The TM list box gets weight 0.1 and the info card (gridy 3) gets 0.9, so most extra
		// height goes to the detail panel.
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 7);
		panelCacheDetails.add(panelTMs, gridBagConstraints);

		panelTMInfoCard.setLayout(new java.awt.CardLayout());

		panelTMInfoCard.setBorder(new javax.swing.border.TitledBorder(LocalizationHelper.getString("Transfer Manager Server Details")));
		labelEmptyTMDetails.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		labelEmptyTMDetails.setText(LocalizationHelper.getString("Select a server to configure"));
		labelEmptyTMDetails.setEnabled(false);
		labelEmptyTMDetails.setName("labelEmptyTMDetails");
		panelTMInfoCard.add(labelEmptyTMDetails, CARD_TYPE_EMPTY);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.9;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 7);
		panelCacheDetails.add(panelTMInfoCard, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		jPanel1.add(panelCacheDetails, gridBagConstraints);

		add(jPanel1, java.awt.BorderLayout.CENTER);

	}

	private void textfieldCacheHostFocusLost(java.awt.event.FocusEvent evt) {
		// The result is ignored, so a failed check does not stop focus from moving.
		updateCacheServerWorkingDetails();
	}

	/**
	 * Runs when the type combo changes. The current panel is written back first, then the TMInfo
	 * at mLastTMIndex is converted. It requires a valid TM row, since mLastTMIndex indexes
	 * mTMListModel directly.
	 */
	private void comboTMTypeActionPerformed(java.awt.event.ActionEvent evt) {
		String value = (String)mTMTypeComboModel.getSelectedItem();

		updateTMWorkingDetails();
		
		TMInfo tinfo = (TMInfo)mTMListModel.get(mLastTMIndex);
		String oldhostname = tinfo.mHost;
		boolean wasStudio = tinfo.mStudio;
		if(value.equalsIgnoreCase(LCLTYPE_TM))
		{
			// Going back to a plain TM restores the host from the stored studio name.
			if(tinfo.mStudio)
			{
				tinfo.mStudio = false;
				tinfo.mHost = tinfo.mStudioName;
			}
		}
		else if(value.equalsIgnoreCase(LCLTYPE_STUDIO))
		{
			if(!tinfo.mStudio)
			{
				// Going to Studio keeps the old host as the studio name and builds the host as
				// name[count]. For example, host "Tm2" with mServerCount 3 becomes "Tm2[3]".
				tinfo.mStudio = true;
				tinfo.mStudioName = tinfo.mHost;
				tinfo.mHost = tinfo.mStudioName + "[" + tinfo.mServerCount + "]";
	
				// studio, primary, and workgroup send to are mutually exclusive
				tinfo.setPrimary(false);
				tinfo.mWGTransfer = 0;
			}
		}

		mTMListModel.setElementAt(tinfo, mLastTMIndex);
		// The entry is re-keyed from its old host to the new one under the current cache, and
		// loadTMDetails then shows the matching panel.
		mWorkgroupInfo.removeTMServer(mCurrentCacheInfo.mHost, oldhostname);
		mWorkgroupInfo.addTMServer(mCurrentCacheInfo.mHost, tinfo);

		loadTMDetails(tinfo);

		// Choosing the type the entry already has still re-keys and reloads, but raises no event.
		if(tinfo.mStudio != wasStudio)
			configChanged(TMConfigChangeEvent.MODIFIED);
	}

	/**
	 * The delete button is enabled only while a TM row is selected, so the selected index is valid
	 * here. After removal, the same index stays selected, or the last row: deleting index 2 of 3
	 * rows selects index 1.
	 */
	private void btnDeleteTMActionPerformed(java.awt.event.ActionEvent evt) {
		int index = listTMServers.getSelectedIndex();
		TMInfo tinfo = (TMInfo)mTMListModel.get(index);
		mWorkgroupInfo.removeTMServer(mCurrentCacheInfo.mHost, tinfo.mHost);
		mTMListModel.remove(index);

		if(mTMListModel.getSize() > 0)
		{
			if(index > mTMListModel.getSize() - 1)
				index = mTMListModel.getSize() - 1;

			listTMServers.setSelectedIndex(index);
		}

		configChanged(TMConfigChangeEvent.MODIFIED);
	}

	private void btnAddTMActionPerformed(java.awt.event.ActionEvent evt) {
		// Picks the first free name "Tm0", "Tm1", and so on, checked against the keys of the
		// cache's TM map. If Tm0 and Tm1 exist, the loop stops at Tm2.
		int index = 0;
		String tmname = "";
		do
		{
			tmname = "Tm" + index;
			index++;
		}while(mCurrentCacheInfo.mTMMap.containsKey(tmname));

		TMInfo tinfo = new TMInfo(tmname, false);
		mWorkgroupInfo.addTMServer(mCurrentCacheInfo.mHost, tinfo);
		mTMListModel.addElement(tinfo);
		// Selecting the new row goes through TMSelectionModel, which writes back the previously
		// shown TM first.
		listTMServers.setSelectedValue(tinfo, true);


		configChanged(TMConfigChangeEvent.MODIFIED);
	}

	private void buttonAddCacheServerActionPerformed(java.awt.event.ActionEvent evt) {
		// save changes to the current cache info (if any)
		if(!updateCacheServerWorkingDetails())
			return;

		// Picks the first unused "CacheN" name the same way.
		int index = 0;
		String cachename = "";
		do
		{
			cachename = "Cache" + index;
			index++;
		}while(mWorkgroupInfo.getCacheInfo(cachename) != null);
		CacheInfo cinfo = new CacheInfo(cachename, 1);

		// Every new cache starts with one "Tm0" entry, so it passes the at-least-one-TM check on
		// its next commit.
		TMInfo tinfo = new TMInfo("Tm0", false);
		cinfo.mTMMap.put(tinfo.mHost,tinfo);

		mWorkgroupInfo.addCacheServer(cinfo);

		mServerListModel.addElement(cinfo.mHost);

		int lastIdx = mServerListModel.getSize() - 1;
		// Goes straight to the selection model. Its commit check runs first, then valueChanged
		// loads the new cache.
		if(lastIdx >= 0)
			listServers.getSelectionModel().setSelectionInterval(lastIdx, lastIdx);

		// The new name is focused and fully selected so it can be renamed right away. The rename
		// is applied on Enter or focus loss.
		textfieldCacheHost.setText(cinfo.mHost);
		textfieldCacheHost.requestFocus();
		textfieldCacheHost.selectAll();

		configChanged(TMConfigChangeEvent.MODIFIED);
	}

	private void buttonDeleteCacheServerActionPerformed(java.awt.event.ActionEvent evt) {
		// The delete button is enabled only while a cache is selected.
		int index = listServers.getSelectedIndex();
		String cacheName = (String)listServers.getSelectedValue();
		mServerListModel.removeElement(cacheName);
		mWorkgroupInfo.removeCacheServer(cacheName);

		// Cleared before reselecting, so CacheSelectionModel's commit returns true without
		// validating the cache that was just removed. After deletion, the same index is selected,
		// or the last row: deleting index 2 of 3 selects index 1.
		mCurrentCacheInfo = null;
		if(mServerListModel.size() > 0)
		{
			if(index > mServerListModel.getSize() - 1)
				index = mServerListModel.getSize() - 1;

			listServers.getSelectionModel().setSelectionInterval(index, index);
		}

		// The event is raised even when the list is now empty.
		configChanged(TMConfigChangeEvent.MODIFIED);
	}

	// Variables declaration
	private javax.swing.JButton btnAddTM;
	private javax.swing.JButton btnDeleteTM;
	private javax.swing.JButton buttonAddServer;
	private javax.swing.JButton buttonDeleteServer;
	private javax.swing.JComboBox comboTMType;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JLabel labelCacheHost;
	private javax.swing.JLabel labelEmptyDetails;
	private javax.swing.JLabel labelEmptyTMDetails;
	private javax.swing.JLabel labelTMType;
	private javax.swing.JList listServers;
	private javax.swing.JList listTMServers;
	private javax.swing.JPanel panelCacheDetails;
	private javax.swing.JPanel panelDetailsTMTypeCard;
	private javax.swing.JPanel panelServerButtons;
	private javax.swing.JPanel panelTMButtons;
	private javax.swing.JPanel panelTMInfo;
	private javax.swing.JPanel panelTMInfoCard;
	private javax.swing.JPanel panelTMs;
	private javax.swing.JScrollPane scrollServers;
	private javax.swing.JScrollPane scrollTMList;
	private javax.swing.JTextField textfieldCacheHost;
	// End of variables declaration
}
