/*
 * Shows the project's visible environments in a table where the user ticks publish targets, and
 * shows per-environment counts of the stubs to be published. setDomain cancels any running jobs
 * and clears the server data held in the model. It then schedules two background jobs: one fetches
 * the domain's environments from the server and the other fetches server project metadata. When a
 * job finishes with OK status, its listener pushes the result into the table model. setVersion
 * stores the version being published and recomputes stub status from whatever metadata the current
 * stubs job holds.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.GetServerProjectDataJob;
import com.greenhat.vie.comms.deployment1.ProjectMetadataContainer;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.greenhat.vie.comms1.domain.EnvironmentContainer;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.emf.ReadException;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.ibm.rational.rit.rtcpclient.system.RTCPSystemClient;

import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.apache.hc.core5.http.ParseException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

@SuppressWarnings("serial")
public class EnvironmentPublishTable extends JScrollPane implements TableModelListener, ItemListener {
	private static final Logger logger = Logger.getLogger(EnvironmentPublishTable.class.getName());

	/**
	 * Last domain given to setDomain; compared ignoring case so that repeating the same domain
	 * does not restart the jobs.
	 */
	private String domainName;

	private final EnvironmentPublishTableModel tableModel;
	private final EnvironmentPublishTableColumnModel tableColumnModel;
	private final JTable table;

	/**
	 * Jobs whose results feed the model; replaced on each domain change and nulled by
	 * cancelCurrentJobs.
	 */
	private GetEnvironmentsJob currentEnvironmentsJob;
	private GetServerProjectDataJob currentStubsJob;
	/**
	 * Inputs for the stubs status column; the versions stay null until setVersion, and the model
	 * computes no status while any input is null.
	 */
	private final Set<String> publishStubIds;
	private Integer publishStubsVersionMajor;
	private Integer publishStubsVersionMinor;

	private final Project project;

	public EnvironmentPublishTable(Project project, Set<String> publishStubIds) {
		this.project = project;
		this.publishStubIds = publishStubIds;

		tableColumnModel = new EnvironmentPublishTableColumnModel();
		// The registry's current environment is passed so that the model starts with that row
		// ticked.
		Environment currentEnvironment = project.getEnvironmentRegistry().getEnvironment(project.getEnvironmentRegistry().getEnvironmentID());
		tableModel = new EnvironmentPublishTableModel(tableColumnModel, getVisibleEnvironments(project), currentEnvironment);
		tableModel.addTableModelListener(this);

		table = new JTable(tableModel, tableColumnModel);
		// Starts disabled; setEnabled switches both the table and its background colour.
		table.setEnabled(false);
		table.setFillsViewportHeight(true);
		table.setRowHeight(17);
		initialiseRenderers();

		setViewportView(table);
	}

	private void initialiseRenderers() {

		JTableHeader tableHeader = table.getTableHeader();
		decorateDefaultHeaderRenderer(tableHeader);
		decorateDefaultRenderer(Boolean.class);
		decorateDefaultRenderer(Object.class);
		table.setDefaultRenderer(EnvironmentPublishTableModel.StubsStatus.class, new DisablementCellRendererDecorator(new StubsStatusRenderer()));

		TableColumn selectionColumn = tableColumnModel.getSelectionColumn();
		// This pane is handed to the header renderer; as an ItemListener, its itemStateChanged
		// selects every row on SELECTED and clears every row otherwise.
		selectionColumn.setHeaderRenderer(new DisablementCellRendererDecorator(new CheckBoxHeaderRenderer(this)));

		TableColumn newEnvironmentColumn = tableColumnModel.getNewEnvironmentColumn();
		newEnvironmentColumn.setCellRenderer(new DisablementCellRendererDecorator(new NewEnviromentCellRenderer()));
	}

	private void decorateDefaultHeaderRenderer(JTableHeader tableHeader) {
		tableHeader.setDefaultRenderer(new DisablementCellRendererDecorator(tableHeader.getDefaultRenderer()));
	}

	private <ColumnType> void decorateDefaultRenderer(Class<ColumnType> columnClass) {
		table.setDefaultRenderer(columnClass, new DisablementCellRendererDecorator(table.getDefaultRenderer(columnClass)));
	}

	public Collection<Environment> getSelectedEnvironments() {
		return tableModel.getSelectedEnvironments();
	}

	/**
	 * Recomputes straight away; if no stubs job exists yet, server stubs are null and the model
	 * clears every stub status.
	 */
	public void setVersion(Integer major, Integer minor) {
		publishStubsVersionMajor = major;
		publishStubsVersionMinor = minor;
		updateTableModelStubs();
	}

	public void setDomain(String ghServerUrl, String domainName) {
		if (!eq(domainName, this.domainName)) {
			this.domainName = domainName;

			if (!ghServerUrl.endsWith("/")) {
				ghServerUrl = ghServerUrl + "/";
			}

			// Old jobs are cancelled and the model is cleared before new jobs start, so rows show
			// no server data until fresh results arrive.
			cancelCurrentJobs();

			tableModel.setServerEnvironments(null);
			tableModel.setStubs(null, null, null, null);

			scheduleGetEnvironments(ghServerUrl);
			scheduleGetStubs(ghServerUrl);
		}
	}

	/**
	 * Combines the stored publish IDs and version with the current stubs job's server metadata, or
	 * with null when no job exists.
	 */
	private void updateTableModelStubs() {

		ProjectMetadataContainer serverStubs = null;
		if (currentStubsJob != null) {
			serverStubs = currentStubsJob.getServerProjectMetadataContainer();
		}

		tableModel.setStubs(publishStubsVersionMajor, publishStubsVersionMinor, publishStubIds, serverStubs);
	}

	private void scheduleGetEnvironments(String ghServerUrl) {
		currentEnvironmentsJob = new GetEnvironmentsJob(ghServerUrl, domainName, project.getProjectDefinition().getSecurityToken());
		currentEnvironmentsJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				IStatus result = event.getResult();
				if (result != null && result.getSeverity() == IStatus.OK) {
					// May be null when the fetch failed, because run still returns OK; the model
					// then resets its server-known flag.
					tableModel.setServerEnvironments(currentEnvironmentsJob.getEnvironments());
				}
			}
		});
		currentEnvironmentsJob.schedule();
	}

	private void scheduleGetStubs(String ghServerUrl) {
		currentStubsJob = new GetServerProjectDataJob(ghServerUrl, domainName, project);
		currentStubsJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				IStatus result = event.getResult();
				if (result != null && result.getSeverity() == IStatus.OK) {
					updateTableModelStubs();
				}
			}
		});
		currentStubsJob.schedule();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		table.setEnabled(enabled);

		if (enabled) {
			table.setBackground(SystemColor.window);
		} else {
			table.setBackground(SystemColor.control);
		}

		table.getTableHeader().repaint();
	}

	@Override
	public void tableChanged(TableModelEvent event) {
		if (event.getFirstRow() == TableModelEvent.HEADER_ROW) {
			table.getTableHeader().repaint();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) {
			tableModel.selectAll();
		} else {
			tableModel.selectNone();
		}
	}

	/**
	 * Cancelling only requests a stop; nulling the fields means updateTableModelStubs sees no
	 * server metadata until a new job is scheduled.
	 */
	private void cancelCurrentJobs() {

		if (currentEnvironmentsJob != null) {
			currentEnvironmentsJob.cancel();
			currentEnvironmentsJob = null;
		}

		if (currentStubsJob != null) {
			currentStubsJob.cancel();
			currentStubsJob = null;
		}
	}

	/**
	 * Null-safe, case-insensitive equality: both null gives true, one null gives false, and "Dev"
	 * against "dev" gives true.
	 */
	private static boolean eq(String str1, String str2) {

		if (str1 == str2 || (str1 != null && str1.equalsIgnoreCase(str2))) {
			return true;
		}

		return false;
	}

	/**
	 * Returns null for a null domain, for a null response or after any caught exception.
	 * ConnectException is caught ahead of IOException because it is a subclass and is logged only
	 * at INFO.
	 */
	private static EnvironmentContainer getEnvironmentsFromServer(String ghServerUrl, String domainName, ObjectCommunicatorImpl.SecurityToken securityToken) {
		if (domainName != null) {
			try {
				RTCPSystemClient client = RTCPClientManager.getInstance(ghServerUrl).getSystemClient();
				EnvironmentContainer environmentContainer = client.getEnvironments(domainName, ObjectCommunicatorImpl.SecurityToken.getTokenValue(securityToken));
				if (environmentContainer == null) {
					logger.log(Level.WARNING, "Could not get the list of environments for domain {0}: unrecognised EMF response from server", domainName);
				} else {
					return environmentContainer;
				}
			} catch (ConnectException e) {
				logger.log(Level.INFO, "Could not connect to the server: " + ghServerUrl);
			} catch (IOException | ParseException e) {
				logger.log(Level.WARNING, "Could not connect to the server", e);
			} catch (ReadException | VieHttpException e) {
				logger.log(Level.WARNING, "Could not get the list of environments from the server", e);
			} catch (URISyntaxException e) {
				logger.log(Level.WARNING, "Could not get the list of environments from server due to a badly constrcuted request URL.", e);
			}
		}
		return null;
	}

	/**
	 * Resolves each visible ID through the registry in the registry's order; the table model sorts
	 * them afterwards.
	 */
	public static Collection<Environment> getVisibleEnvironments(Project project) {
		EnvironmentRegistry environmentRegistry = project.getEnvironmentRegistry();
		Collection<Environment> visibleEnvironments = new ArrayList<>(environmentRegistry.getVisibleEnvironmentIDs().size());

		for (String environmentId : environmentRegistry.getVisibleEnvironmentIDs()) {
			visibleEnvironments.add(environmentRegistry.getEnvironment(environmentId));
		}
		return visibleEnvironments;
	}

	private static final class GetEnvironmentsJob extends Job {
		private final String ghServerUrl;
		private final String domainName;
		private final ObjectCommunicatorImpl.SecurityToken securityToken;

		/**
		 * Written by run on the job thread and read by the done listener once the job finishes.
		 */
		private EnvironmentContainer environments;

		public GetEnvironmentsJob(String ghServerUrl, String domainName, ObjectCommunicatorImpl.SecurityToken securityToken) {
			super(GHMessages.EnvironmentPublishTable_getEnvironmentsFromRTCP);
			this.ghServerUrl = ghServerUrl;
			this.domainName = domainName;
			this.securityToken = securityToken;
		}

		public EnvironmentContainer getEnvironments() {
			return environments;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Cancellation does not interrupt the server call; the monitor is only checked after
			// the call returns.
			environments = EnvironmentPublishTable.getEnvironmentsFromServer(ghServerUrl, domainName, securityToken);
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			return Status.OK_STATUS;
		}
	}
}
