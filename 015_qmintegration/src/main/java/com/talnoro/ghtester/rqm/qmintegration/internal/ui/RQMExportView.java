/*
 * Swing panel that lets the user pick environments and then builds the RQM export job. The
 * constructor lists every environment in the project registry as a checkbox and pre-checks the
 * registry's current environment. The Manage action opens the environment editor and rebuilds the
 * list, keeping earlier checks. createExportJob copies connection settings from the integration
 * and normalises the server URL to its /jazz/ root. It then resolves the test ids and the checked
 * environments and hands everything to ExportJob.
 */
package com.talnoro.ghtester.rqm.qmintegration.internal.ui;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.workspace.environment.model.WorkspaceEnvironmentUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.qualitymanagement.swing.AbstractIntegrationSpecificExportView;
import com.talnoro.ghtester.rqm.common.RQMConnection;
import com.talnoro.ghtester.rqm.qmintegration.internal.ExportJob;
import com.talnoro.ghtester.rqm.qmintegration.internal.RQMIntegration;
import com.talnoro.ghtester.rqm.qmintegration.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.checkboxlist.CheckBoxList;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.eclipse.core.runtime.jobs.Job;

public class RQMExportView extends AbstractIntegrationSpecificExportView {

	private static final long serialVersionUID = 6249957248759632661L;
	private static final Logger logger = Logger.getLogger(RQMExportView.class.getName());

	private final JDialog hostDialog;
	private final RQMIntegration integration;
	private final Project project;
	/**
	 * Ids of the application items to export. They are looked up in the application model only
	 * when the job is created.
	 */
	private final String[] testIds;
	private final EnvironmentRegistry environmentRegistry;

	private final Action configureEnvironmentsAction;
 	/**
 	 * Holds EnvironmentEntry objects, and the checked ones are the environments exported.
 	 */
 	private final CheckBoxList environmentsList;
 	
 	
	public RQMExportView(JDialog hostDialog, RQMIntegration integration, Project project, String[] testIds) {
		this.hostDialog = hostDialog;
		this.integration = integration;
		this.project = project;
		this.testIds = testIds;
		this.environmentRegistry = project.getEnvironmentRegistry();
		configureEnvironmentsAction = createConfigureEnvironmentsAction();
		
		// Columns are the label, a 5 px gap, the list that fills the width, a 5 px gap and the
		// button. Rows are preferred height, 100 px and preferred height, and the list spans the
		// first two rows.
		double[][] size = new double[][]{
			// col 0,         1,  2,         3,  4
				{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}, 
				{TableLayout.PREFERRED, 100, TableLayout.PREFERRED}
		};
		TableLayout layout = new TableLayout(size);
		setLayout(layout);
		
		// 0, 0
		add(new JLabel(GHMessages.RQMExportView_environment), "0,0,l,t");
		
		// 2,0, 2,1
		environmentsList = new CheckBoxList();
		List<EnvironmentEntry> environments = new ArrayList<RQMExportView.EnvironmentEntry>();
		
		for (String envId : environmentRegistry.getEnvironmentIDs()) {
			environments.add(new EnvironmentEntry(envId));
		}
		
		boolean[] checked = new boolean[environments.size()];
		// Only the first entry whose id equals the registry's current environment id is checked.
		// If no id matches, nothing is checked.
		for (int i = 0; i < environments.size(); i++) {
			if (environments.get(i).id.equals(environmentRegistry.getEnvironmentID()) ) {
				checked[i] = true;
				break;
			}		
		}
		
		// The entries and the flags line up by index, so checked[i] applies to the i-th entry.
		environmentsList.setData(environments.toArray(), checked);
		environmentsList.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
		add(environmentsList, "2,0,2,1");
		
		// 4,0
		add(new JButton(configureEnvironmentsAction), "4,0");
		
		// The hint label spans columns 1 to 4 of the last row.
		add(new JLabel(GHMessages.RQMExportView_selectMultipleEnvironmentsExportScript, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/about.png"), JLabel.LEADING), //$NON-NLS-1$
				"1,2,4,2"); //$NON-NLS-1$
	}

	@Override
	public Job createExportJob() {
		RQMConnection connDetails = new RQMConnection();
		
		String serverUrl = integration.getURI();
		if (serverUrl.contains("/jazz/") && !serverUrl.endsWith("/jazz/")) {
			try {
				URI uri = new URI(serverUrl);
				serverUrl = uri.resolve("/jazz/").toString(); //$NON-NLS-1$
			} catch (URISyntaxException e) {
				logger.warning("Failed to convert Server URL: " + serverUrl + ", cannot export tests.");
				// Returns no job at all when the server URL cannot be parsed.
				return null;
			}
		}

		connDetails.setUrl(serverUrl);
		connDetails.setUser(integration.getUsername());
		connDetails.setPassword(integration.getPassword());
		connDetails.setProject(integration.getProject());
		connDetails.setKerberosConfigPath(integration.getKerberosConfigPath());
		connDetails.setUseKerberos(integration.isUseKerberos());
		connDetails.setAuthType(integration.getAuthType());
		connDetails.setSmartCardAlias(integration.getSmartCardAlias());
		connDetails.setSslCertificatePath(integration.getSslKeystorePath());
		connDetails.setSslCertificatePassword(integration.getSslKeystorePassword());
		
		IApplicationModel appModel = project.getApplicationModel();
		List<IApplicationItem> items = new ArrayList<IApplicationItem>();
		// Items keep the order of testIds, and each getItem result is added as returned.
		for (String id : testIds) {
			items.add(appModel.getItem(id));
		}
		
	    EnvironmentRegistry envReg = project.getEnvironmentRegistry();
	    List<Environment> environments = new ArrayList<Environment>();
	    // Only checked entries become environments, in the order the list returns them.
	    for(Object env : environmentsList.getCheckedItems()) {
	        String environmentID = ((EnvironmentEntry) env).id;
	        environments.add(envReg.getEnvironment(environmentID));
        }
		
		return new ExportJob(connDetails, items, environments, null, hostDialog, project);
	}

	
	protected Action createConfigureEnvironmentsAction(){
		return new AbstractAction("Manage") {
			private static final long serialVersionUID = 1553912407641646800L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The list is rebuilt after showEnvironments returns, so it reflects the registry
				// at that point.
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				WorkspaceEnvironmentUtils.showEnvironments(project, window);
				
				// The current checks are read before setData replaces the list contents.
				Object[] preChecked = environmentsList.getCheckedItems();
				List<EnvironmentEntry> environments = new ArrayList<RQMExportView.EnvironmentEntry>();
				for (String envId : environmentRegistry.getEnvironmentIDs()){
					environments.add(new EnvironmentEntry(envId));
				}
				
				// keep every previously checked environment checked after the list is rebuilt
				boolean[] checked = new boolean[environments.size()];
				for (int i = 0; i < environments.size(); i++) {
					for (Object old : preChecked) {
						// Entries are matched by id, not by object, because every entry is newly
						// created. An environment that is no longer in the registry simply drops
						// out.
						if (((EnvironmentEntry)old).id.equals(environments.get(i).id) ) {
							checked[i] = true;
							break;
						}
					}
				}
				
				environmentsList.setData(environments.toArray(), checked);
			}
		};
	}
	
	/**
	 * Inner class so that it can use the enclosing view's registry to look up display names.
	 */
	class EnvironmentEntry {
		
		final String name;
		final String id;
		
		public EnvironmentEntry(String id){
			this.id = id;
			// The display name is read once here, so a later rename shows only after the list is
			// rebuilt.
			name = environmentRegistry.getEnvironmentDisplayName(id);
		}
		
		@Override
		public String toString(){
			// The display name is the entry's text, not its id.
			return name;
		}
	}
}
