package com.dratetro.dms.admin_ui.ui;
import com.dratetro.dms.admin_ui.datamodel.JobDefaultListDataModel;
import com.dratetro.dms.admin_ui.datamodel.ProviderDefaultListDataModel;
import com.dratetro.dms.admin_ui.datamodel.ProviderFilterableListDataModel;
import com.dratetro.dms.admin_ui.datamodel.ProviderTableSorter;
import com.dratetro.dms.admin_ui.datamodel.ServiceDefaultListDataModel;
import com.dratetro.dms.admin_ui.datamodel.ServiceTableSorter;
import com.dratetro.dms.admin_ui.datamodel.UserDefaultListDataModel;
import com.dratetro.dms.admin_ui.datamodel.UserFilterableListDataModel;
import com.dratetro.dms.admin_ui.datamodel.UserTableSorter;
import com.dratetro.dms.admin_ui.net.UIJobDisplayInfo;
import com.dratetro.dms.admin_ui.net.UIJobList;
import com.dratetro.dms.broker.IUIUpdates;
import com.dratetro.dms.broker_interface.ProviderList;
import com.dratetro.dms.broker_interface.ServiceList;
import com.dratetro.dms.broker_interface.UserList;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator;
import com.dratetro.workgroup.common.util.HTMLHelpSpawner;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Broker callbacks fetch whole lists on background threads and apply them on the event thread,
 * keeping table selection across each refresh.
 */
public class DMSStatusPanel extends JPanel implements IUIUpdates {

	private Boolean loggedIn = false;

	private static JFrame parentFrame = null;

	private boolean confirmExit = true;

	// model data
	private boolean compactJobs = false;
	private String brokerHost = "";
	private String currentUser = "";
	private UIJobList jobList = new UIJobList();
	private ProviderList providerList  = new ProviderList();
	private ServiceList serviceList = new ServiceList();
	private UserList userList = new UserList();
	private boolean connected = false;
	private SwingWorker jobWorker;

	/* model data */
	private TreeMap<java.lang.Integer,UIJobDisplayInfo> jobInfoMap = 
		new TreeMap<Integer,UIJobDisplayInfo>();
	private Vector<JobUpdater> jobUpdaters = new Vector<JobUpdater>();
	private JobDefaultListDataModel jobListModel;
	private CollapsibleTableModelDecorator jobTableDecorator;
	private Vector<ProviderInfo> providerInfos = new Vector<ProviderInfo>();
	private ProviderDefaultListDataModel providerListModel;
	private ProviderFilterableListDataModel filteredProviderModel;
	private ProviderTableSorter providerTableSorter;
	private Vector<ServiceInfo> serviceInfos = new Vector<ServiceInfo>();
	private ServiceDefaultListDataModel serviceListModel;
	private ServiceTableSorter serviceTableSorter;
	private Vector<UserInfo> userInfos = new Vector<UserInfo>();
	private UserDefaultListDataModel userListModel;
	private UserFilterableListDataModel filterableUserModel;
	private UserTableSorter userTableSorter;
	private ListSelectionModel jobSelectionModel = new DefaultListSelectionModel();

	private JTable jobTable;
	private JTable providerTable;
	private JTable serviceTable;
	private JTable userTable;

	private class ProviderListUpdater implements Runnable {
		Vector<ProviderInfo> providers;

		public ProviderListUpdater(Vector<ProviderInfo> providers) {
			this.providers = providers;
		}

		@Override
		public void run() {
			applyProviderList(providers);
		}
	}


	private void applyProviderList(
		Vector<ProviderInfo> providers) {
			// The lock is the class object, so applies from every panel instance serialize against
			// each other.
			synchronized (DMSStatusPanel.class) {
				// The selection is saved as items before the merge and restored by name after it,
				// so it follows the items even when their rows move.
				List selection = getSelectedProviders();
				providerListModel.mergeProviderList(providers);
				restoreProviderSelection(selection);
				providerInfos = providers;
			}
	}

	private class ServiceListUpdater implements Runnable {

		Vector<ServiceInfo> services;

		public ServiceListUpdater(Vector<ServiceInfo> services) {
			this.services = services;
		}
		@Override
		public void run() {
			applyServiceList(services);
		}

	}

	private void applyServiceList(
			Vector<ServiceInfo> services) {
		List selection = getSelectedServices();
		serviceListModel.mergeServiceList(services);
		restoreServiceSelection(selection);
		this.serviceInfos = services;
		refreshProfileList();
	}

	private void applyUserList(
			Vector<UserInfo> users) {
		List selection = getSelectedUsers();
		userListModel.mergeUserList(users);
		restoreUserSelection(selection);
		this.userInfos = users;
	}

	/**
	 * Each call starts a new daemon thread for the server fetch and hands the result to the event
	 * thread. Two calls may finish in either order, and the later apply wins. Daemon threads do
	 * not keep the JVM alive.
	 */
	public synchronized void updateJobList() {
		Thread jobMonitor = new Thread(new Runnable() {
			public void run() {
				try {
					Vector<UIJobDisplayInfo> jobList = DMSStatusPanel.this.jobList.GetJobList();
					SwingUtilities.invokeLater(new JobListUpdater(jobList));
				} catch (Exception e) {
					handleException(
							e, LocalizationHelper
							.getString("An error occurred when trying to " +
							"retreive the list of transactions from the server"),
							false);
				}
			}
		});
		jobMonitor.setDaemon(true);
		jobMonitor.start();
	}

	public synchronized void updateProviderList() {
		Thread serviceMonitor = new Thread(new Runnable() {
			public void run() {
				try {
					Vector<ProviderInfo> providerList = 
							DMSStatusPanel.this.providerList.GetProviderList();
					SwingUtilities.invokeLater(
							new ProviderListUpdater(providerList));
				} catch (Exception e) {
					handleException(e, LocalizationHelper.getString(
							"An error occurred when trying to retreive the " +
							"list of providers from the server"), false);
				}
			}
		});
		serviceMonitor.setDaemon(true);
		serviceMonitor.start();
	}
	/**
	 * Only the first call while connected is false starts a fetch. Later calls do nothing until
	 * the flag is cleared.
	 */
	private void ensureServiceList() {
		if (!connected) {
			connected = true;
			updateServiceList();
		}
	}

	public synchronized void updateServiceList() {
		Thread serviceMonitor = new Thread(new Runnable() {
			public void run() {
				try {
					Vector<ServiceInfo> serviceList = 
							DMSStatusPanel.this.serviceList.GetServiceList();
					SwingUtilities.invokeLater(
							new ServiceListUpdater(serviceList));
				} catch (Exception e) {
					handleException(e, LocalizationHelper.getString(
							"An error occurred when trying to retreive the " +
							"list of services from the server"), false);
				}
			}
		});
		serviceMonitor.setDaemon(true);
		serviceMonitor.start();
	}

	public synchronized void updateUserList() {
		Thread userMonitor = new Thread(new Runnable() {
			public void run() {
				try {
					Vector<UserInfo> userList = 
							DMSStatusPanel.this.userList.GetUserList();
					SwingUtilities.invokeLater(new UserListUpdater(userList));
				} catch (Exception e) {
					handleException(e, LocalizationHelper.getString(
							"An error occurred when trying to retreive " +
							"the list of users from the server"), false);
				}
			}
		});
		userMonitor.setDaemon(true);
		userMonitor.start();
	}


	public synchronized void updateLoginStatus(
			boolean loggedIn, boolean connected) {
		try {
			// The task is queued so that controls and tables change only on the event thread.
			SwingUtilities.invokeLater(
					new LoginStatusTask(loggedIn, connected));
		} catch (Exception e) {
			handleException(e, LocalizationHelper.getString(
					"An error occurred when trying to update the login status"),
					false);
		}
	}

	private class LoginStatusTask implements Runnable {
		boolean connected = false;
		boolean loggedIn = true;

		public LoginStatusTask(boolean loggedIn, boolean connected){
			this.connected = connected;
			this.loggedIn = loggedIn;
		}
		@Override
		public void run() {
			// On disconnect every table is emptied through the normal apply path. Restoring
			// selection against an empty model then selects nothing.
			if (!connected) {
				updateJobs(new TreeMap<java.lang.Integer,UIJobDisplayInfo>());
				applyProviderList(new Vector<ProviderInfo>());
				applyServiceList(new Vector<ServiceInfo>());
				applyUserList(new Vector<UserInfo>());
				updateLoginControls(loggedIn, connected);
			} else {
				updateLoginControls(loggedIn, connected);
			}
		}
	}

	private class UserListUpdater implements Runnable {
		Vector<UserInfo> users;

		public UserListUpdater(Vector<UserInfo> users) {
			this.users = users;
		}

		@Override
		public void run() {
			applyUserList(users);
		}

	}

	private List getSelectedJobs() {
		List selection = new ArrayList();
		// Both indices are -1 when nothing is selected. The loop then runs once with -1, which
		// isSelectedIndex rejects. With rows 2 and 5 selected, rows 3 and 4 are visited but
		// skipped.
		int minIndex = jobSelectionModel.getMinSelectionIndex();
		int maxIndex = jobSelectionModel.getMaxSelectionIndex();
		for (int vrow = minIndex; vrow <= maxIndex ; vrow++) {
			if (jobSelectionModel.isSelectedIndex(vrow)) {
				// A composite row reads its children from the base model at column 0. A plain row
				// reads the view at column 1. contains() drops a job reached both ways.
				if (jobTableDecorator.isCompositeRow(vrow)) {
					// a group row stands for all of its child rows
					List children = jobTableDecorator.getChildRows(vrow);
					for (Iterator iterator = children.iterator(); iterator.hasNext();) {
						int brow = ((Integer) iterator.next()).intValue();
						UIJobDisplayInfo jdi =
							(UIJobDisplayInfo) jobTableDecorator.getBaseModelValueAt(brow,0);
						if (!selection.contains(jdi))selection.add(jdi);
					}
				} else {
					UIJobDisplayInfo jdi =  (UIJobDisplayInfo) 
						jobTableDecorator.getValueAt(vrow,1);

					if (!selection.contains(jdi))selection.add(jdi);
				}
			}
		}
		return selection;
	}

	private List getSelectedProviders() {
		List selection = new ArrayList();
		int[] rows = providerTable.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			// Table rows are view indices and are mapped through the sorter before being read from
			// the filtered model.
			int mrow = providerTableSorter.modelIndex(row);
			selection.add(filteredProviderModel.getItem(mrow));
		}
		return selection;
	}

	private List getSelectedServices() {
		List selection = new ArrayList();
		int[] rows = serviceTable.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			selection.add(serviceListModel
					.getItem(serviceTableSorter.modelIndex(rows[i])));
		}
		return selection;
	}

	private List getSelectedUsers() {
		List selection = new ArrayList();
		int[] rows = userTable.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			selection.add(filterableUserModel
					.getItem(userTableSorter.modelIndex(rows[i])));
		}
		return selection;
	}

	// return list of keys for selected nodes.
	private Object getSelectedJobKeys() {
		LinkedList keys = new LinkedList();
		int minIndex = jobSelectionModel.getMinSelectionIndex();
		int maxIndex = jobSelectionModel.getMaxSelectionIndex();
		for (int vrow = minIndex; vrow <= maxIndex ; vrow++) {
			if (jobSelectionModel.isSelectedIndex(vrow)) {
				// Column 5 holds the key used to find the same job again after a merge.
				Object key = jobTableDecorator.getValueAt(vrow,5);
				keys.add(key);
			}
		}
		return keys;
	}
	private void restoreJobSelection(Object keys) {
		// The argument must be the LinkedList built by getSelectedJobKeys; the two methods stay
		// paired through this cast.
		LinkedList sel = (LinkedList) keys;
		ListSelectionModel  sm = jobTable.getSelectionModel();
		for (Iterator iterator = sel.iterator(); iterator.hasNext();) {
			Object e = iterator.next();
			// Every row whose column 5 equals a saved key is reselected, so a key shown on several
			// rows selects all of them. Rows with a null key never match. The cost is keys times
			// rows.
			for (int i = 0; i<jobTableDecorator.getRowCount();i++) {
				Object v = jobTableDecorator.getValueAt(i,5);
				if (v != null && v.equals(e)) {
					sm.addSelectionInterval(i,i);
				}
			}
		}
	}

	private void restoreProviderSelection(List sel) {
		ListSelectionModel  sm = providerTable.getSelectionModel();
		for (Iterator iterator = sel.iterator(); iterator.hasNext();) {
			ProviderInfo pi = (ProviderInfo) iterator.next();
			int row = filteredProviderModel.getIndexOfItem(pi.getProviderName());
			// Names no longer in the model, or rows the sorter does not show (-1), are skipped.
			// Selection is added to, never cleared here.
			if (row >= 0 && row < filteredProviderModel.size()) {
				int vrow = providerTableSorter.viewIndex(row); 
				if (vrow != -1) {
					sm.addSelectionInterval(vrow,vrow);
				}
			}
		}
	}

	private void restoreServiceSelection(List sel) {
		ListSelectionModel sm = serviceTable.getSelectionModel();
		for (Iterator iterator = sel.iterator(); iterator.hasNext();) {
			ServiceInfo sinfo =  (ServiceInfo) iterator.next();
			int row = serviceListModel.getIndexOfItem(
					sinfo.getName());
			if (row >= 0 && row < serviceListModel.size()) {
				int vrow = serviceTableSorter.viewIndex(row); 
				if (vrow != -1) {
					sm.addSelectionInterval(vrow,vrow);
				}
			}
		}
	}

	private void restoreUserSelection(List sel) {
		ListSelectionModel sm = userTable.getSelectionModel();
		for (Iterator iterator = sel.iterator(); iterator.hasNext();) {
			UserInfo userInfo =  (UserInfo) iterator.next();
			int row = filterableUserModel.getIndexOfItem(
					userInfo.getUserName());
			if (row >= 0 && row < filterableUserModel.size()) {
				int vrow = userTableSorter.viewIndex(row); 
				if (vrow != -1) {
					sm.addSelectionInterval(vrow,vrow);
				}
			}
		}
	}
	private class JobListUpdater implements Runnable {
		Vector jobs;
		public JobListUpdater(Vector jobs) {
			// A null list from the server is treated as empty.
			if (jobs == null) {
				this.jobs = new Vector();
			} else {
				this.jobs = jobs;
			}
		}
		public void run() {
			TreeMap map = new TreeMap();
			int i = 0;
			for (Iterator iterator = jobs.iterator(); iterator.hasNext();) {
				UIJobDisplayInfo jd = (UIJobDisplayInfo) iterator.next();
				// Keys run 0..n-1 in server order, so the TreeMap keeps the order the list arrived
				// in.
				map.put(i++,jd);
			}
			updateJobs(map);
		}
	}

	public void setShouldUpdate(boolean confirmExit) {
		this.confirmExit = confirmExit;
	}

	protected void refreshJob() {
		jobWorker = new SwingWorker() {

			@Override
			public Object construct() {
				return computeJobMap();
			}

			@Override
			public void finished() {
				jobInfoMap = (TreeMap) get();
			}
		};
		jobWorker.start();
	}

	/**
	 * The merge is only queued here, so this returns jobInfoMap as it stands now. The queued task
	 * sets jobInfoMap itself when it runs on the event thread.
	 */
	private Object computeJobMap() {
		mergeJobsOnEdt();
		return jobInfoMap;
	}

	private void mergeJobsOnEdt() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run(){
				// Keys are taken before the merge and restored after it, because the merge can
				// rebuild or reorder rows and the old indices would then point elsewhere.
				Object keys = getSelectedJobKeys();
				jobListModel.mergeJobDisplayInfo(jobUpdaters, compactJobs, currentUser);
				restoreJobSelection(keys);
				jobInfoMap = jobListModel.getMap();
			}
		});		
	}

	public void OnJobInfoUpdate(JobInfo ji) {
		if (ji != null) {
			System.out.println("Notification for Job: " + ji.iID + " state " + ji.getState() + " " +
					(ji.iStatus!=null?ji.iStatus.iStatusName:null) + " STARTED");
		} else {
			System.out.println("Notification for Job: " + ji + " - STARTED");
		}

		UIJobDisplayInfo jdi = jobList.JobInfo2UIJobDisplayInfo(ji);
		// Only state 99 sets the archive flag passed to JobUpdater.
		boolean archive = 99 == ji.getState();

		try{
			// jobUpdaters is a Vector, so appends from callback threads are synchronized. Each
			// update also starts a new worker in place of the last one.
			jobUpdaters.add(
					new JobUpdater(jdi,archive));
			refreshJob();
		} catch (Exception e){
			handleException(
					e,
					LocalizationHelper.getString(
							"An error occurred when trying to update a Job"), false);
		}

		if (ji != null) {
			System.out.println("Notification for Job: " + ji.iID + " state " + ji.getState() + " " +
					(ji.iStatus!=null?ji.iStatus.iStatusName:null) + " COMPLETED");
		} else {
			System.out.println("Notification for Job: " + ji + " - COMPLETED");
		}
	}


	/**
	 * The ProviderInfo is used only for logging; the full list is fetched again.
	 */
	public void OnProviderInfoUpdate(ProviderInfo pi) {
		if (pi != null) {
			System.out.println("Notification for Provider: " + pi.getProviderName() +
					" conencted state: " + pi.iConnected+ " - STARTED");
		} else {
			System.out.println("Notification for Provider: " + pi + " - STARTED");
		}
		updateProviderList();
		if (pi != null) {
			System.out.println("Notification for Provider : " + pi.getProviderName() +
					" conencted state: " + pi.iConnected+ " - COMPLETED");
		} else {
			System.out.println("Notification for Provider: " + pi + " - COMPLETED");
		}
	}

	public void OnServiceInfoUpdate(ServiceInfo si) {
		if (si != null) {
			System.out.println("Notification for Service: " + si.getName() + " - STARTED");
		} else {
			System.out.println("Notification for Service: " + si + " - STARTED");
		}
		updateServiceList();
		if (si != null) {
			System.out.println("Notification for Service: " + si.getName() + " - COMPLETED");
		} else {
			System.out.println("Notification for Service: " + si + " - COMPLETED");
		}
	}

	public void OnUserInfoUpdate(UserInfo ui) {
		if (ui != null) {
			System.out.println("Notification for User: " + ui.iUserName + " - STARTED");
		} else {
			System.out.println("Notification for User: " + ui + " - COMPLETED");
		}
		updateUserList();
		if (ui != null) {
			System.out.println("Notification for User: " + ui.iUserName + " - COMPLETED");
		} else {
			System.out.println("Notification for User: " + ui + " - COMPLETED");
		}
	}


	public void OnJobListChanged() { 
		System.out.println("Notification for OnJobListChanged - STARTED ");
		updateJobList();
		System.out.println("Notification for OnJobListChanged - COMPLETED ");
	}

	public JFrame getParentFrame() {
		if (parentFrame != null) return parentFrame;

		Component c = this;
		while (c != null) {
			// The walk goes to the top of the hierarchy, so the outermost JFrame is kept. The
			// cache is static and shared by all panels. It stays null, and the walk is retried,
			// while no frame is found.
			if (JFrame.class.isInstance(c)) {
				parentFrame = (JFrame) c;
			}
			c = c.getParent();
		}

		return parentFrame;
	}

	/**
	 * Displays an error dialog.
	 */
	public void showError(Component parent, String error) {
		JTextArea textArea = new JTextArea();
		textArea.setText(error);
		// parent must not be null, since its background is read.
		textArea.setBackground(parent.getBackground());
		textArea.setEditable(false);

		JScrollPane errorPane = new JScrollPane(textArea);
		Dimension errorSize = computeErrorSize(errorPane, textArea);
		errorPane.setPreferredSize(errorSize);
		errorPane.setBorder(BorderFactory.createEmptyBorder ());

		JOptionPane.showMessageDialog(parent,
				errorPane, LocalizationHelper.getString("Error"),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Computes the preferred size for a scrollpane containing a text area based
	 * on its contents and other constraints.
	 */
	private Dimension computeErrorSize(Component scrollPane, Component textArea) {

		int maxHeight = 640;
		int inset = textArea.getFontMetrics(textArea.getFont()).getMaxAdvance();

		Dimension scrollPanePreferredSize = scrollPane.getPreferredSize();
		Dimension textPanePreferredSize = textArea.getPreferredSize();

		// Width adds the scroll pane's extra width plus one wide character to the pane width. For
		// a pane of 410, a text area of 400 and an inset of 12: 10 + 12 = 22, and 22 + 410 = 432.
		int errorScrollBarWidth = (int) (scrollPanePreferredSize.getWidth() - textPanePreferredSize
				.getWidth()) + inset;
		int textWidth = errorScrollBarWidth
				+ (int) scrollPanePreferredSize.getWidth();
		int errorWidth;

		errorWidth = textWidth;
		int textHeight = (int)scrollPanePreferredSize.getHeight();
		// Height is capped at 640: a preferred height of 900 becomes 640, and 300 stays 300.
		if (textHeight > maxHeight) textHeight = maxHeight;

		return new Dimension(errorWidth, textHeight);
	}

	private class PopupMouseAdapter extends MouseAdapter {
		JPopupMenu jpm;
		PopupMouseAdapter(JPopupMenu jpm) {
			this.jpm = jpm;
		}
		@Override
		public void mousePressed(MouseEvent me) {
			showPopup(me);
		}
		@Override
		public void mouseReleased(MouseEvent me) {
			showPopup(me);
		}

		private void showPopup(MouseEvent me) {
			if (!me.isPopupTrigger()) return;
			jpm.show(me.getComponent(), me.getX(), me.getY());
		}
	}

	private void setLoggedIn(boolean l) {
		synchronized (loggedIn) {
			loggedIn = l;
		}
	}
	private boolean isLoggedIn() {
		synchronized (loggedIn) {
			return loggedIn;
		}
	}

	private class MaxLengthDocumentFilter extends DocumentFilter {
		private int maxLength = 200;
		public MaxLengthDocumentFilter(){}

		@Override
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
		throws BadLocationException {
			// The total length may not exceed 200. A document of 195 accepts 5 more characters but
			// beeps at 6.
			if (maxLength > 0 && fb.getDocument().getLength() + string.length() <= maxLength)
				super.insertString(fb, offset, string, attr);
			else
				java.awt.Toolkit.getDefaultToolkit().beep();
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
		throws BadLocationException {
			// The net change is the new text minus the replaced span. At 200, replacing 10
			// characters with 10 is accepted.
			if (fb.getDocument().getLength() + text.length() - length <= maxLength)
				super.replace(fb, offset, length, text, attrs);
			else
				java.awt.Toolkit.getDefaultToolkit().beep();
		}
	}

	private void openHelp(ActionEvent e, String zone) {
		// Only a null host skips opening help; port 8080 is always passed.
		if (brokerHost != null) HTMLHelpSpawner.openWebsite(this,brokerHost,zone, "8080");
	}

	private class ReflectiveActionListener implements ActionListener {
		protected Object target;
		protected Method method;
		public ReflectiveActionListener(Object t, Method m) {
			target = t;
			method = m;
		}
		/**
		 * Failures are printed and not rethrown, so they do not escape into the event dispatch
		 * thread.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				invokeAction(e);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
