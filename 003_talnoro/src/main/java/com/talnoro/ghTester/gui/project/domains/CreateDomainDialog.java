/*
 * Shows a dialog with one text field for a domain name and, on OK, creates that domain through a
 * job built from the server URL, security token and SSL configuration that the caller passes in.
 * The OK listener rejects blank input by putting a prompt in the status label and returning false.
 * Otherwise it calls createDomain, which builds a Domain from the trimmed text and blocks behind a
 * progress dialog while the job runs. Any failure message goes into the same status label. Callers
 * read the new name through getCreatedDomainName.
 */
package com.talnoro.ghTester.gui.project.domains;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.greenhat.vie.comms1.domain.Domain;
import com.greenhat.vie.comms1.domain.DomainFactory;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfiguration;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A {@link GHGenericDialog} for creating a domain.
 *
 */
final class CreateDomainDialog extends GHGenericDialog {

	private final JTextField newDomainName = new JTextField();
	private final JLabel statusMessage = new JLabel();
	private final String ghServerUrl;
	/**
	 * Set on every OK attempt that passes the blank check, even when creation then fails; null
	 * before any such attempt.
	 */
	private String createdDomainName;
	private ObjectCommunicatorImpl.SecurityToken securityToken;
	private final RTCPSSLConfiguration sslConfiguration;

	CreateDomainDialog(final Dialog parent, final String ghServerUrl,
										 final ObjectCommunicatorImpl.SecurityToken securityToken,
										 final String title, final RTCPSSLConfiguration sslConfiguration)
																											throws HeadlessException {

			super(parent, title, OK_CANCEL);
			this.ghServerUrl = ghServerUrl;
			this.securityToken = securityToken;
			this.sslConfiguration = sslConfiguration;
			final String middleCol = "-1"; //$NON-NLS-1$
			final String interFillerCol = "5"; //$NON-NLS-1$
			final String outerFillerCol = "5"; //$NON-NLS-1$
			final String middleRow = "-1"; //$NON-NLS-1$
			final String interFillerRow = "5"; //$NON-NLS-1$
			final String outerFillerRow = "5"; //$NON-NLS-1$
			final String preferredRow = "-2"; //$NON-NLS-1$

			final JPanel panel = new JPanel();
			final String name = "1"; //$NON-NLS-1$
			final String value = "3"; //$NON-NLS-1$

			// TableLayout treats -1 as fill and -2 as preferred size. This gives five columns (5px
			// edge, a label column at preferred width, a 5px gap, a filling field column, a 5px
			// edge) and five rows with two filling rows.
			panel.setLayout(new TableLayout(new double[][] {
					// Columns
					{
							Double.parseDouble(outerFillerCol),
							Double.parseDouble(preferredRow), Double.parseDouble(interFillerCol),
							Double.parseDouble(middleCol), Double.parseDouble(outerFillerCol) },
							// Rows
							{
									Double.parseDouble(outerFillerRow),
									Double.parseDouble(middleRow), Double.parseDouble(interFillerRow),
									Double.parseDouble(middleRow), Double.parseDouble(outerFillerRow) } }));

			// The constraint "1,1" puts the label in column 1, row 1; the text field at "3,1"
			// shares that row in the filling column.
			panel.add(new JLabel(GHMessages.CreateDomainDialog_name), name + "," + name); //$NON-NLS-1$
			panel.add(this.newDomainName, value + "," + name); //$NON-NLS-1$

			// "1,3,3,3" makes the status label span columns 1 through 3 in row 3, so long server
			// messages get the full width.
			panel.add(this.statusMessage, name + "," + value + ","+value+","+value);

			getContentPane().add(panel, BorderLayout.CENTER);
			setMinimumSize(new Dimension(400, 100));
			pack();
		
			setLocationRelativeTo(parent);

			addOkListener(new OkListener() {
			@Override
			public boolean onOk(final GHGenericDialog dialog, final List<String> errors) {
				if (newDomainName.getText().trim().equals("")) {//$NON-NLS-1$
					statusMessage.setText(GHMessages.CreateDomainDialog_pleaseEnterAName);
					return false;
				}
				return createDomain();
			}
		});
	}

	private boolean createDomain() {
		statusMessage.setText(GHMessages.CreateDomainDialog_creatingDomain1);
		Domain newDomain = DomainFactory.eINSTANCE.createDomain();
		// The text is trimmed, so "  dev " becomes "dev", and the same value serves as both name
		// and id.
		this.createdDomainName = newDomainName.getText().trim();
		newDomain.setName(this.createdDomainName);
		newDomain.setId(this.createdDomainName);
		JobInfo jobInfo = new JobInfo(GHMessages.CreateDomainDialog_createDomain,
				GHMessages.CreateDomainDialog_creatingDomain2+this.createdDomainName,
				GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")); //$NON-NLS-1$
		Job job = DomainComboBox.getCreateDomainJob(this.ghServerUrl, newDomain, this.securityToken, this.sslConfiguration);
		ProgressDialog progressDialog = new ProgressDialog(this, jobInfo);
		progressDialog.setDelay(250, 2000);
		progressDialog.invokeAndWait(job);
		// The result is read only after invokeAndWait has returned.
		IStatus result = job.getResult();
		// Any severity other than OK, including a warning or a cancel, is treated as a failure.
		if (result.getSeverity() != IStatus.OK) {
			// Error!
			statusMessage.setText(result.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Holds the name from the last OK attempt that passed the blank check.
	 */
	public String getCreatedDomainName() {
		return this.createdDomainName;
	}
}
