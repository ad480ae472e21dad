/*
 * Offers three radio choices for the import source, a file, the RTCP server or a HAR file, and
 * picks the next wizard panel from the choice. The choices share one button group and the file
 * option is preset, so exactly one is selected. Only the RTCP choice is checked in validateNext,
 * which tests the project's server URL, domain, current environment, server availability and login
 * in that order. It stops at the first failure with one problem message.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.importing;

import com.talnoro.ghTester.auth.AuthUtils;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.export.ExportEventsWizard;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.auth.AuthServiceClient;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This panel allows the user to choose which type of wizard panel they wish to use
 * to import events.
 */
public class ImportEventsTypeWizardPanel extends WizardPanel {

	private final JRadioButton toFile = new JRadioButton(GHMessages.ImportEventsTypeWizardPanel_file);
	private final JRadioButton toRTCP = new JRadioButton(GHMessages.ImportEventsTypeWizardPanel_rtcp);
	private final JRadioButton toHARFile = new JRadioButton(GHMessages.ImportEventsTypeWizardPanel_harFile);
	private final ButtonGroup group = new ButtonGroup();

	/**
	 * Read from the wizard context in initialiseFromWizardContext; validateNext needs it to be
	 * set.
	 */
	private Project project;
	
	public ImportEventsTypeWizardPanel() {
	}

	@Override
	public void initialiseFromWizardContext(WizardContext wizardContext_) {
		project = (Project)getWizardContext().getAttribute("project"); //$NON-NLS-1$
		buildGUI();
	}

	@Override
	public boolean hasNext() {
		return true;
	}

	@Override
	public boolean validateNext(List<String> problems) {
		
		// The file and HAR choices pass without any checks.
		if(toRTCP.isSelected()) {
			//GHServer properties set?
			String rtcpURL = project.getProjectDefinition().getGHServerURL();
			// A URL made only of spaces counts as missing.
			if(rtcpURL == null || rtcpURL.trim().isEmpty()) {
				problems.add(GHMessages.ImportEventsTypeWizardPanel_noRTCPURL);
				return false;
			}
			//domain set?
			String domain = project.getProjectDefinition().getDomain();
			
			
			//environment set?
			Environment currentEnvironment = project.getEnvironmentRegistry().getEnvironment(project.getEnvironmentRegistry().getEnvironmentID());
			// The environment was already looked up, but the domain is checked first, so a missing
			// domain is reported even when the environment is missing too.
			if(domain == null || domain.isEmpty()) {
				problems.add(GHMessages.ImportEventsTypeWizardPanel_noDomain);
				return false;
			} else if(currentEnvironment == null) {
				problems.add(GHMessages.ImportEventsTypeWizardPanel_noEnvironment);
				return false;
			} else {

				//server reachable?
				AuthServiceClient asc = RTCPClientManager.getInstance(project.getProjectDefinition().getGHServerURL()).getNewAuthServiceClient();
				// Reachability is tested before login, so an unreachable server gives a connection
				// message with its URL rather than a login prompt.
				if(!asc.isServerAvailable()) {
					problems.add(MessageFormat.format(GHMessages.ImportEventsTypeWizardPanel_rtcpConnectionFailed, project.getProjectDefinition().getGHServerURL()));
					return false;
				}
				
				//logged in? if not, ask the user to log in again
				boolean isValidUser = AuthUtils.isValidUser(project);
				// An invalid login brings up a re-login prompt parented on the workbench frame
				// stored in the wizard context; the problem is recorded only if that also fails.
				if(!isValidUser){
					isValidUser = AuthUtils.revalidateUser((Frame)getWizardContext().getAttribute( "workbench.window.frame" ),project); //$NON-NLS-1$
				}
				if(!isValidUser){
					problems.add(MessageFormat.format(GHMessages.Security_UnauthorizedToServer, CurrentUser.getInstance().getUserName(), project.getProjectDefinition().getGHServerURL()));
					return false;
				}
				
			}
		}

		return true;
	}

	@Override
	public WizardPanel next() {
		// File is the default; RTCP or HAR overrides it, and the button group lets only one of
		// them apply.
		ExportEventsWizard.WizardPanels next = ExportEventsWizard.WizardPanels.FILE_PANEL;
		if(toRTCP.isSelected()) {
			next = ExportEventsWizard.WizardPanels.RTCP_PANEL;
		}
		if(toHARFile.isSelected()) {
			next = ExportEventsWizard.WizardPanels.HAR_FILE_PANEL;
		}

		// Only the constant's name is passed on; the provider resolves it with valueOf on
		// ImportEventsWizard.WizardPanels, so each name used here must exist there or an
		// IllegalArgumentException follows.
		return getWizardContext().getWizardPanelProvider().createNewPanel(next.name());
	}

	private void buildGUI() {
		JPanel main = new JPanel(new TableLayout(
				new double[][] {
						{ TableLayout.FILL },
						{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, 
						 TableLayout.PREFERRED, 5, TableLayout.PREFERRED
						}
				}));
		main.setBorder(GeneralGUIUtils.emptyBorder());

		main.add(new JLabel(GHMessages.ImportEventsTypeWizardPanel_importFrom), "0,0"); //$NON-NLS-1$

		group.add(toFile);
		// Preselecting the file option means next never runs with nothing selected.
		toFile.setSelected(true);
		main.add(toFile, "0,2"); //$NON-NLS-1$
		
		group.add(toRTCP);
		main.add(toRTCP, "0,4"); //$NON-NLS-1$
		
		group.add(toHARFile);
		main.add(toHARFile, "0,6"); //$NON-NLS-1$
		
		
		setLayout(new java.awt.BorderLayout());
		
		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML(); 
		builder.title(GHMessages.ImportEventsTypeWizardPanel_importEvents)
			.text(GHMessages.ImportEventsTypeWizardPanel_chooseDestination);

		add(builder.build(), BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);
	}

	@Override
	public void registerGuideAccessibles(RegistrationContext context) {
		context.register("tofile", new GuideAccessible(toFile)); //$NON-NLS-1$
		context.register("tortcp", new GuideAccessible(toRTCP)); //$NON-NLS-1$
		context.register("toharfile", new GuideAccessible(toHARFile)); //$NON-NLS-1$
	}

}
