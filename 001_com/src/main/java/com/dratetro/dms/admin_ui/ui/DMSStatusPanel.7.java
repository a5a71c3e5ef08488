package com.dratetro.dms.admin_ui.ui;

import com.dratetro.dms.admin_ui.datamodel.ProviderFilterComboBoxModel;
import com.dratetro.dms.admin_ui.datamodel.ProviderFilterableListDataModel;
import com.dratetro.dms.admin_ui.datamodel.ServiceDefaultListDataModel;
import com.dratetro.dms.admin_ui.datamodel.ServiceFilterComboBoxModel;
import com.dratetro.dms.admin_ui.net.UIJobDisplayInfo;
import com.dratetro.dms.admin_ui.net.UIJobList;
import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.broker.IUIUpdates;
import com.dratetro.dms.broker_interface.BrokerInterfaceStatus;
import com.dratetro.dms.broker_interface.LTB;
import com.dratetro.dms.broker_interface.Params;
import com.dratetro.dms.broker_interface.ProviderList;
import com.dratetro.dms.broker_interface.ServiceList;
import com.dratetro.dms.broker_interface.UserList;
import com.dratetro.dms.upgrade.IResolvedParameterLookup;
import com.dratetro.dms.upgrade.IResolvedParameterResultReader;
import com.dratetro.dms.upgrade.ResolvedParameterLookupFactory;
import com.dratetro.dms.upgrade.ResolvedParameterResultReaderFactory;
import com.dratetro.dms.upgrade.ServiceUpgradeUtil;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.workgroup.common.localization.LocalizationHelper;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.WordUtils;

/**
 * Admin panel for jobs, providers, services and users. Each action that changes broker state runs
 * on a new thread, so the handler returns as soon as the thread is started.
 */
public class DMSStatusPanel extends JPanel implements IUIUpdates
{
  /**
   * Static, so all instances share one frame. It is also handed to ServiceUpgradeUtil during an
   * upgrade.
   */
  private static JFrame parentFrame = null;
  /**
   * When false, priority changes and job details are refused for any job whose owner differs from
   * currentUser.
   */
  private boolean compactJobs = false;

  /**
   * Compared case-insensitively with each job's owner; a null owner never matches.
   */
  private String currentUser = "";

  // Central Accessor
  private BrokerProxy brokerProxy;

  // Helper objects
  private ConnectionInfo connectionInfo = new ConnectionInfo();
  /**
   * Used together with brokerProxy by the upgrade utility and the parameter factories.
   */
  private ConnectionID connectionId = new ConnectionID();

  private UIJobList jobList = new UIJobList();
  private ProviderList providerList = new ProviderList();
  private ServiceList serviceList = new ServiceList();
  private UserList userList = new UserList();

  // Model Objects
  private Vector<ProviderInfo> providerInfos = new Vector<ProviderInfo>();
  private ProviderFilterableListDataModel filteredProviderModel;
  /**
   * Cleared whenever either provider filter changes.
   */
  private ListSelectionModel providerSelectionModel = new DefaultListSelectionModel();

  private ProviderFilterComboBoxModel providerFilterCombo;
  private ProviderFilterComboBoxModel providerConnectedFilter;

  /**
   * Also backs the service combo in the register-provider dialog.
   */
  private ServiceDefaultListDataModel serviceListModel;

  private IResolvedParameterLookup parameterLookup;
  private IResolvedParameterResultReader parameterResultReader;

  // Install service button
  private JButton dmsButton32;

  // #################################
  // Private Implementation
  // #################################

  private void changeJobPriority(ActionEvent e)
  {
    // Asks for a new priority and sends it, on a background thread, for every selected job that is
    // neither Completed nor Processing.
    List selection = getSelectedJobs();

    if (!confirmSelection(selection, null, null, LocalizationHelper.getString("Jobs")))
    {
      return;
    }

    // Ownership is checked on the first selected job only, even when several jobs are selected.
    UIJobDisplayInfo info = (UIJobDisplayInfo) selection.get(0);

    if (!compactJobs)
    {
      String user = info.getUser();
      // equalsIgnoreCase returns false for a null owner, so such a job is refused.
      if (!currentUser.equalsIgnoreCase(user))
      {
        DMSResult result = new DMSResult("INSUFFICIENT_PRIVILEGES");

        showError(this, LocalizationHelper.getString("Priority Errors") + "...\n\n" + result.GetLclUIString());
        return;
      }
    }

    // With several jobs selected there is no single current priority, so the dialog starts at a
    // fixed 50; with one job it starts at that job's own priority.
    int currentPriority = selection.size() > 1 ? 50 : ((UIJobDisplayInfo) selection.get(0)).getPriority();

    // Create Dialog Object and show it
    JobPriorityDialog dlg = new JobPriorityDialog(getParentFrame(), true, currentPriority);
    dlg.setVisible(true);

    // Check to see if the user cancelled the Dialog
    if (dlg.getAction() != 1)
    {
      return;
    }

    // Holds only the jobs whose priority would actually change. A job already at the new priority
    // is dropped without a message, so if every job is dropped the thread sends nothing.
    final Vector jobIds = new Vector();

    // Inside the anonymous Runnable, this refers to the Runnable, so the panel is captured here
    // for use as the dialog parent.
    final DMSStatusPanel panel = this;
    final int newPriority = dlg.getPriority();

    StringBuffer completedJobs = new StringBuffer();

    // Skip completed or processing jobs and jobs already at the new priority.
    Iterator jobItr = selection.iterator();
    while (jobItr.hasNext())
    {
      info = (UIJobDisplayInfo) jobItr.next();
      // The state names are compared exactly and are case-sensitive.
      if (info.getState().equals("Completed") || info.getState().equals("Processing"))
      {
        completedJobs.append(info.getJobName() + ", " + info.getJobID() + ", " + info.getState() + "\n");
      }
      else if (newPriority != info.getPriority())
      {
        jobIds.add(info.getJobID());
      }
    }

    // let the user know that the priority of some jobs will not be changed.
    if (completedJobs.length() > 0)
    {
      showError(panel, LocalizationHelper
          .getString("The Priority of the following jobs cannot be changed because they are either Complete or Processing...") + "\n\n"
          + completedJobs);
    }

    // Operation is run in a different thread.
    Thread updateThread = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          StringBuffer errors = new StringBuffer();

          // Assemble all the errors into a single message.
          Iterator jobItr = jobIds.iterator();
          while (jobItr.hasNext())
          {
            // Each job is sent in its own call, so one failure does not stop the rest. All
            // failures are collected and reported together afterwards.
            BrokerInterfaceStatus status = jobList.setJobPriority(jobItr.next().toString(), newPriority);

            if (status.IsError())
            {
              errors.append(status.GetLclAct() + ": " + status.GetLclResult() + "\n");
              // The console gets the unlocalized action and result, while the dialog shows the
              // localized text.
              System.out.println("ERROR: " + status.GetAct() + ": " + status.GetResult());
            }
          }

          if (errors.length() > 0)
          {
            showError(panel, LocalizationHelper.getString("Purge Errors") + "...\n\n" + errors);
          }
        }
        catch (Exception e)
        {
          handleException(e, LocalizationHelper.getString("An error occurred when trying to change the job priority"), false);
        }
      }
    });

    // Start the update operation
    updateThread.start();
  }

  private void showJobDetails(ActionEvent e)
  {
    // Shows details for the first selected job only.
    List selection = getSelectedJobs();

    // Do nothing if nothing is selected or the user cancels.
    if (!confirmSelection(selection, null, null, LocalizationHelper.getString("Jobs")))
    {
      return;
    }

    // Get values from the selected object

    Vector resultParams = new Vector();
    Vector inputParams = new Vector();
    Vector outputParams = new Vector();
    Vector<PropertyGroup> groups = new Vector(3);

    UIJobDisplayInfo info = (UIJobDisplayInfo) selection.get(0);

    if (!compactJobs)
    {
      String user = info.getUser();
      if (!currentUser.equalsIgnoreCase(user))
      {
        DMSResult result = new DMSResult("INSUFFICIENT_PRIVILEGES");

        showError(this, LocalizationHelper.getString("Detail Errors") + "...\n\n" + result.GetLclUIString());
        return;
      }

      // Both branches make the same call; the only difference is the ownership check before it.
      jobList.GetJobDetails(info.getJobID(), new LTB(false), resultParams, inputParams, outputParams);
    }
    else
    {
      jobList.GetJobDetails(info.getJobID(), new LTB(false), resultParams, inputParams, outputParams);
    }

    // Update state parameter if it is set to "History"
    Params state;
    int size = resultParams.size();
    // Replaces the first State parameter whose value is History with the state shown in the job
    // list. For example, State=History on a job listed as Completed is displayed as Completed. The
    // loop breaks after the first match, so any later State parameter is left as it is.
    for (int i = 0; i < size; i++)
    {
      state = (Params) resultParams.get(i);
      if (state.GetName().equalsIgnoreCase("State") && state.GetValue().equalsIgnoreCase("History"))
      {
        state.SetValue(info.getState());
        break;
      }
    }

    groups.add(new PropertyGroup(LocalizationHelper.getString("Job Information"), null, resultParams));
    groups.add(new PropertyGroup(LocalizationHelper.getString("Input Parameters"), null, inputParams));
    groups.add(new PropertyGroup(LocalizationHelper.getString("Output Parameters"), null, outputParams));

    showPropertyDialog(groups, LocalizationHelper.getString("Job Details"));
  }

  private void filterByService(ActionEvent e)
  {
    String profilename = (String) providerFilterCombo.getSelectedItem();
    // Compared with the localized All text, so the combo must hold that same localized string. A
    // null filter means no service filter.
    if (profilename.equals(LocalizationHelper.getString("All")))
    {
      filteredProviderModel.setServiceFilter(null);
    }
    else
    {
      filteredProviderModel.setServiceFilter(profilename);
    }
    // Filtering changes which rows exist, so any old selection indices could point at different
    // providers.
    providerSelectionModel.clearSelection();
  }

  private void filterByStatus(ActionEvent e)
  {
    String status = (String) providerConnectedFilter.getSelectedItem();

    // As with the service filter, the localized All entry maps to a null status filter.
    if (status.equals(LocalizationHelper.getString("All")))
    {
      filteredProviderModel.setStatusFilter(null);
    }
    else
    {
      filteredProviderModel.setStatusFilter(status);
    }
    providerSelectionModel.clearSelection();
  }

  private void clearFilters(ActionEvent e)
  {
    providerFilterCombo.setSelectedItem(LocalizationHelper.getString("All"));
    providerConnectedFilter.setSelectedItem(LocalizationHelper.getString("All"));
    // After both combos are reset to All, the cached provider list is applied again.
    applyProviderList(providerInfos);
  }

  private void registerProvider(ActionEvent e)
  {
    // Create ComboBoxModel for Service, that uses the same objects as the service list model.
    ServiceFilterComboBoxModel serviceFilterModel = new ServiceFilterComboBoxModel(serviceListModel);

    // The combo shares its objects with serviceListModel, so the UI name the dialog returns can be
    // mapped back to the service's internal name.
    RegisterProviderDialog dlg = new RegisterProviderDialog(getParentFrame(), true, serviceFilterModel);
    dlg.setVisible(true);

    if (dlg.getAction() == 1)
    {
      // Get Service Name
      final String service = serviceListModel.getServiceByUIName(dlg.getService()).getName();
      final String provider = dlg.getProviderName();
      final String uiClassName = dlg.getAppName();

      Thread updateThread = new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            // The provider is registered against this machine's name and IP from connectionInfo.
            // On false, the reason is read from the last broker status.
            boolean result = providerList.RegisterProvider(provider, service, connectionInfo.getMachine(), uiClassName, connectionInfo.getMachineIP());
            if (!result)
            {
              BrokerInterfaceStatus status = providerList.GetLastBISStatus();
              JOptionPane.showMessageDialog(
                  DMSStatusPanel.this,
                  status.GetLclAct() + ": " + status.GetLclResult(),
                  LocalizationHelper.getString("Error"),
                  JOptionPane.ERROR_MESSAGE);
            }
          }
          catch (Exception e)
          {
            handleException(e, LocalizationHelper.getString("An error occurred registering provider: ") + provider, false);
          }
        }
      });

      updateThread.start();
    }

    // Disposed on both paths. Every value the thread needs has been read from the dialog before
    // this point.
    dlg.dispose();
  }

  private void deleteProviders(ActionEvent e)
  {
    List selection = getSelectedProviders();

    if (!confirmSelection(selection,
        LocalizationHelper.getString("Are you sure you want to delete the selected Providers?"),
        LocalizationHelper.getString("Confirm Provider Delete"),
        LocalizationHelper.getString("Providers")))
    {
      return;
    }

    final Vector toDelete = new Vector();
    final DMSStatusPanel panel = this;

    // Get the service and provider names of the Selected Objects.
    Iterator instanceItr = selection.iterator();
    while (instanceItr.hasNext())
    {
      ProviderInfo info = (ProviderInfo) instanceItr.next();
      // Each entry has the form service|provider; for example, service S1 with provider P1 gives
      // S1|P1.
      toDelete.add(info.getServiceName() + "|" + info.getProviderName());
    }

    // Operation is run in a different thread.
    Thread updateThread = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          if (!toDelete.isEmpty())
          {
            // A single call deletes all the entries and returns a list of statuses. Each error
            // status is shown in its own dialog.
            Vector errors = providerList.DeleteProviders("*", toDelete);
            for (ListIterator it = errors.listIterator(); it.hasNext();)
            {
              BrokerInterfaceStatus status = ((BrokerInterfaceStatus) it.next());
              if (status.IsError())
              {
                JOptionPane.showMessageDialog(
                    panel,
                    status.GetLclAct() + ": " + status.GetLclResult(),
                    LocalizationHelper.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                System.out.println("ERROR: " + status.GetAct() + ": " + status.GetResult());
              }
            }
          }
        }
        catch (Exception e)
        {
          handleException(e, LocalizationHelper.getString("An error occurred when trying to delete the Providers"), false);
        }
      }
    });

    // Start the update operation
    updateThread.start();
  }

  private void showProviderDetails(ActionEvent e)
  {
    // Shows details for the first selected provider only.
    List selection = getSelectedProviders();

    // Do nothing if nothing is selected or the user cancels.
    if (!confirmSelection(selection, null, null, LocalizationHelper.getString("Providers")))
    {
      return;
    }

    // Get values from the selected object
    Vector generalProperties = new Vector();
    Vector capabilities = new Vector();
    Vector<PropertyGroup> groups = new Vector(3);

    ProviderInfo info = (ProviderInfo) selection.get(0);
    providerList.GetProviderDetails(info.getServiceName(), info.getProviderName(), generalProperties, capabilities);
    groups.add(new PropertyGroup(LocalizationHelper.getString("Provider Information"), null, generalProperties));
    groups.add(new PropertyGroup(LocalizationHelper.getString("Capabilities"), null, capabilities));

    showPropertyDialog(groups, LocalizationHelper.getString("Provider Details"));
  }

  private void installService(ActionEvent e)
  {
    InstallServiceDialog dlg = new InstallServiceDialog(getParentFrame(), true);
    dlg.setVisible(true);
    if (dlg.getAction() == 1)
    {
      final String filePath = dlg.getFilePath();
      final DMSStatusPanel panel = this;

      // Disable the install button while the install is in progress
      dmsButton32.setEnabled(false);

      // Operation is run in a different thread.
      Thread updateThread = new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            System.out.println("Installing/Upgrading service: " + filePath);
            // The target directory is the user's home directory with a trailing separator
            // appended.
            BrokerInterfaceStatus status = serviceList.InstallService(filePath, System.getProperty("user.home") + File.separator);
            // The action is read after InstallService returns. It supplies the dialog titles and
            // the log prefix for both outcomes.
            ServiceList.ServiceAction serviceAction = serviceList.getServiceAction();
            String service = serviceAction.toString();
            String localizedAction = LocalizationHelper.getString(service);

            if (status.IsError())
            {
              // Wraps the message at 160 columns using the platform line separator. The false
              // argument leaves long words unbroken.
              String message = WordUtils.wrap(status.GetLclAct() + ":" + IOUtils.LINE_SEPARATOR + status.GetLclResult(), 160,
                  IOUtils.LINE_SEPARATOR, false);
              JOptionPane.showMessageDialog(
                  panel,
                  message,
                  LocalizationHelper.getString("Error") + " : " + localizedAction,
                  JOptionPane.ERROR_MESSAGE);
              System.out.println("ERROR: " + localizedAction + status.GetAct() + ": " + status.GetResult());
            }
            else
            {
              // Only an upgrade gets profile resolution and a report dialog. A successful plain
              // install is only logged.
              if (serviceAction == ServiceList.ServiceAction.UPGRADE)
              {
                // The logged-in flag is held true while profiles are resolved and the service list
                // is refreshed, and is set false before the report is shown.
                setLoggedIn(true);
                ServiceInfo serviceInfo = serviceAction.getServiceInfo();
                ServiceUpgradeUtil upgrade = ServiceUpgradeUtil.getInstance(connectionId, brokerProxy, serviceInfo, parentFrame);
                upgrade.resolveProfiles();
                updateServiceList();
                setLoggedIn(false);
                String message = upgrade.getFormattedReport().toString();
                JOptionPane.showMessageDialog(
                    panel,
                    message,
                    LocalizationHelper.getString("Completed") + ": " + localizedAction,
                    JOptionPane.INFORMATION_MESSAGE);
              }
              System.out.println("COMPLETED: " + localizedAction + status.GetAct() + ": " + status.GetResult());
            }
          }
          catch (Exception e)
          {
            handleException(e, LocalizationHelper.getString("An error occurred installing/upgrading service") + filePath, false);
          }
          finally
          {
            // Re-enabled in finally, so the button comes back after an error status or a thrown
            // exception too.
            dmsButton32.setEnabled(true);
          }
        }
      });

      // Start the update operation
      updateThread.start();
    }

    // Create the parameter result reader and lookup for the current connection.
    parameterResultReader = ResolvedParameterResultReaderFactory.createResolvedParameterResultReader(brokerProxy, connectionId);
    // The lookup is built from the reader, so the reader must be created first. These two lines
    // run when the dialog is cancelled as well. On confirm they run right after the thread starts,
    // not after the install finishes.
    parameterLookup = ResolvedParameterLookupFactory.createResolvedParameterLookup(parameterResultReader);
  }

  private void deleteServices(ActionEvent e)
  {
    List selection = getSelectedServices();

    if (!confirmSelection(selection,
        LocalizationHelper.getString("Are you sure you want to delete the selected Services?"),
        LocalizationHelper.getString("Confirm Service Delete"),
        LocalizationHelper.getString("Services")))
    {
      return;
    }

    final Vector toDelete = new Vector();
    final DMSStatusPanel panel = this;

    // Get all the names of the Selected Objects.
    Iterator instanceItr = selection.iterator();
    while (instanceItr.hasNext())
    {
      ServiceInfo info = (ServiceInfo) instanceItr.next();
      // Services are deleted by their internal name, not the UI name.
      toDelete.add(info.getName());
    }

    // Operation is run in a different thread.
    Thread updateThread = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          if (!toDelete.isEmpty())
          {
            // All the names are logged first, then a single DeleteServices call removes them
            // together.
            for (int i = 0; i < toDelete.size(); i++)
            {
              System.out.println("Deleting service: " + (String) toDelete.get(i));
            }
            Vector errors = serviceList.DeleteServices(toDelete);
            for (ListIterator it = errors.listIterator(); it.hasNext();)
            {
              BrokerInterfaceStatus status = ((BrokerInterfaceStatus) it.next());
              if (status.IsError())
              {
                JOptionPane.showMessageDialog(
                    panel,
                    status.GetLclAct() + ": " + status.GetLclResult(),
                    LocalizationHelper.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                System.out.println("ERROR: " + status.GetAct() + ": " + status.GetResult());
              }
            }
          }
        }
        catch (Exception e)
        {
          handleException(e, LocalizationHelper.getString("An error occurred when trying to delete the Providers"), false);
        }
      }
    });

    // Start the update operation
    updateThread.start();
  }

  private void showServiceDetails(ActionEvent e)
  {
    // Shows details for the first selected service only.
    List selection = getSelectedServices();

    // Do nothing if nothing is selected or the user cancels.
    if (!confirmSelection(selection, null, null, LocalizationHelper.getString("Services")))
    {
      return;
    }

    // Get values from the selected object

    Vector serviceProperties = new Vector();
    Vector inputParams = new Vector();
    Vector outputParams = new Vector();
    Vector<PropertyGroup> groups = new Vector(3);

    ServiceInfo info = (ServiceInfo) selection.get(0);
    serviceList.GetServiceDetails(info.getName(), serviceProperties, inputParams, outputParams);
    groups.add(new PropertyGroup(LocalizationHelper.getString("Service Information"), null, serviceProperties));
    groups.add(new PropertyGroup(LocalizationHelper.getString("Input Parameters"), null, inputParams));
    groups.add(new PropertyGroup(LocalizationHelper.getString("Output Parameters"), null, outputParams));

    showPropertyDialog(groups, LocalizationHelper.getString("Service Details"));
  }

  private void addUser(ActionEvent e)
  {
    // A null user opens the dialog for a new user; compactJobs is passed through unchanged.
    UserInfoDialog dlg = new UserInfoDialog(getParentFrame(), true, null, compactJobs);
    dlg.setVisible(true);

    if (dlg.getAction() == 1)
    {
      final UserInfo userInfo = dlg.getUserInfo();
      Thread updateThread = new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            BrokerInterfaceStatus status = userList.AddUser(userInfo);

            if (status.IsError())
            {
              JOptionPane.showMessageDialog(
                  DMSStatusPanel.this,
                  status.GetLclAct() + ": " + status.GetLclResult(),
                  LocalizationHelper.getString("Error"),
                  JOptionPane.ERROR_MESSAGE);
              System.out.println("ERROR: " + status.GetAct() + ": " + status.GetResult());
            }
          }
          catch (Exception e)
          {
            handleException(e, LocalizationHelper.getString("An error occurred adding a user."), false);
          }
        }
      });
      updateThread.start();
    }
  }

  private void editUser(ActionEvent e)
  {

    List selection = getSelectedUsers();

    // Do nothing if nothing is selected or the user cancels.
    if (!confirmSelection(selection, null, null, LocalizationHelper.getString("Users")))
    {
      return;
    }

    UserInfo user = (UserInfo) selection.get(0);
    // The dialog is prefilled with the first selected user.
    UserInfoDialog dlg = new UserInfoDialog(getParentFrame(), true, user, compactJobs);
    dlg.setVisible(true);

    if (dlg.getAction() == 1)
    {
      final UserInfo userInfo = dlg.getUserInfo();
      Thread updateThread = new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            // Failure is signalled by false. The message text comes from GetLastStatus rather than
            // from a BrokerInterfaceStatus.
            if (!userList.SetUserDetails(userInfo))
            {
              String message = userList.GetLastStatus();
              JOptionPane.showMessageDialog(
                  DMSStatusPanel.this,
                  message,
                  LocalizationHelper.getString("Error"),
                  JOptionPane.ERROR_MESSAGE);
              System.out.println("ERROR: " + message);
            }
          }
          catch (Exception e)
          {
            // The edited UserInfo is final, so its name is still available to the error message in
            // the catch block.
            handleException(e, LocalizationHelper.formatMessage("An error occurred editing user: {0}", userInfo.getUserName()), false);
          }
        }
      });
      updateThread.start();
    }
  }

  private void deleteUsers(ActionEvent e)
  {
    List selection = getSelectedUsers();

    if (!confirmSelection(selection,
        LocalizationHelper.getString("Are you sure you want to delete the selected Users?"),
        LocalizationHelper.getString("Confirm User Delete"),
        LocalizationHelper.getString("Users")))
    {
      return;
    }

    final Vector toDelete = new Vector();
    final DMSStatusPanel panel = this;

    // Get all the User Names of the Selected Objects.
    Iterator instanceItr = selection.iterator();
    while (instanceItr.hasNext())
    {
      UserInfo info = (UserInfo) instanceItr.next();
      // The user name is the only key sent for deletion.
      toDelete.add(info.getUserName());
    }

    // Operation is run in a different thread.
    Thread updateThread = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          if (!toDelete.isEmpty())
          {
            StringBuffer errors = new StringBuffer();

            for (int i = 0; i < toDelete.size(); i++)
            {
              System.out.println("Deleting user: " + (String) toDelete.get(i));
              // Users are deleted with one broker call each, unlike providers and services, which
              // are sent in one batch.
              BrokerInterfaceStatus status = userList.DeleteUser((String) toDelete.get(i));
              if (status.IsError())
              {
                // don't stop for the delete error.
                errors.append(status.GetLclAct() + ": " + status.GetLclResult() + "\n");
                System.out.println("ERROR: " + status.GetAct() + ": " + status.GetResult());
              }
            }

            // Show all the errors in a single message.
            if (errors.length() > 0)
            {
              showError(panel, LocalizationHelper.getString("Delete Errors") + "...\n\n" + errors);
            }
          }
        }
        catch (Exception e)
        {
          handleException(e, LocalizationHelper.getString("An error occurred when trying to delete the users"), false);
        }
      }
    });

    // Start the update operation
    updateThread.start();
  }
}
