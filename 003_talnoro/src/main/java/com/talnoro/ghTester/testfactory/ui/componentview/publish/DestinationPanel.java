/*
 * Lets the user pick where stubs are published: RTCP, a Dockerfile, or Kubernetes. It reads
 * "project" and "stub.ids" from the wizard context and disables the Docker and Kubernetes choices
 * when any stub fails the publish-to-Docker filter. A choice is preselected from the workspace
 * preference. Moving on checks RTCP authorisation when RTCP is chosen and records the choice under
 * "publish.type". RTCP then leads to its own panel, and both other choices lead to the
 * environments panel.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.auth.AuthUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.StubTransportPublishFilter;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.ibm.icu.text.MessageFormat;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class DestinationPanel extends WizardPanel {
	
	/**
	 * Workspace preference key whose value, one of the three values below, picks the initial
	 * choice; this class only reads it.
	 */
	final static String DESTINATION_PREF = "stubPublish.destination";
	final static String DESTINATION_PREF_VAL_DOCKER = "docker";
	final static String DESTINATION_PREF_VAL_RTCP = "rtcp";
	final static String DESTINATION_PREF_VAL_K8S = "k8s";
	
	private final JRadioButton toRTCP = new JRadioButton(GHMessages.DestinationPanel_rtcp);
	private final JRadioButton toDocker = new JRadioButton(GHMessages.DestinationPanel_dockerfile);
	private final JRadioButton toK8s = new JRadioButton(GHMessages.DestinationPanel_toK8s);;
	/**
	 * Groups the three buttons so that only one is selected at a time.
	 */
	private final ButtonGroup group = new ButtonGroup();

	public void initialiseFromWizardContext(WizardContext context) {
		
		buildGUI();
	}
	
	private void buildGUI(){

		JPanel main = new JPanel(new TableLayout(new double[][]{{TableLayout.FILL},{TableLayout.PREFERRED,10,TableLayout.PREFERRED,5,TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
		main.setBorder(GeneralGUIUtils.emptyBorder());

		main.add(new JLabel(GHMessages.DestinationPanel_publishTo), "0,0");
		
		group.add(toRTCP );
		group.add(toDocker);
		group.add(toK8s);
		
		main.add(toRTCP,"0,2");
		main.add(toDocker,"0,4");
		main.add(toK8s,"0,6");
		
		// by default rtc should be selected and enabled
		// this will be updated is WorkspacePreferences has some recent preferences
		toRTCP.setSelected(true);

		final Project project = (Project) getWizardContext().getAttribute("project");
		final Set<String> stubIds =  (Set<String>) getWizardContext().getAttribute("stub.ids");
		final StubTransportPublishFilter filter = StubTransportPublishFilter.createPublishToDockerFilter(project.getApplicationModel());
		
		// A single filter, made for Docker, decides both Docker and Kubernetes availability; any
		// stub failing it disables both buttons below.
		final List<String> unsupportedStubs = getUnsupportedStubs(project, stubIds, filter);

		if (!unsupportedStubs.isEmpty()){

			//update radio buttons
			String msg = MessageFormat.format(GHMessages.StubPublishAction_unsupportedDockerTransport, new Object[] {StringUtils.join(unsupportedStubs,", ")}); //$NON-NLS-1$
			// Wraps the label in HTML so the list of failing stub names shows on a second line
			// under the choice.
			toDocker.setText("<html>" + toDocker.getText() + "<br>" + msg + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
			toDocker.setVerticalTextPosition(SwingConstants.TOP);
			toDocker.setEnabled(false);

			//update radio buttons
			msg = MessageFormat.format(GHMessages.DestinationPanel_k8sNotSupported, new Object[] {StringUtils.join(unsupportedStubs,", ")}); //$NON-NLS-1$
			toK8s.setText("<html>" + toK8s.getText() + "<br>" + msg + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
			toK8s.setVerticalTextPosition(SwingConstants.TOP);
			toK8s.setEnabled(false);
		}

		// The stored preference wins only if that button is still enabled, so a disabled choice is
		// never preselected; for example, a stored "docker" with one unsupported stub leaves RTCP
		// selected. Any other stored value, including "rtcp" or none, also leaves RTCP selected.
		if (DESTINATION_PREF_VAL_DOCKER.equals(WorkspacePreferences.getInstance().getPreference(DESTINATION_PREF)) && toDocker.isEnabled()){
			toDocker.setSelected(true);
		} else if (DESTINATION_PREF_VAL_K8S.equals(WorkspacePreferences.getInstance().getPreference(DESTINATION_PREF)) && toK8s.isEnabled()){
			toK8s.setSelected(true);
		}
		
		setLayout(new BorderLayout());

	    BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
	    builder.title(GHMessages.DestinationPanel_publishDestination).text(GHMessages.DestinationPanel_selectDestination);
        add(builder.build(), BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);
	}
	
	/**
	 * Returns the display names of the stubs that the filter rejects, each looked up by id in the
	 * project's application model. An empty set of ids gives an empty list, and the order follows
	 * iteration of the set.
	 */
	private List<String> getUnsupportedStubs(final Project project, final Set<String> stubIds, final StubTransportPublishFilter filter) {
		final List<String> unsupportedDockerStubs = new ArrayList<String>();
		for (final String id : stubIds){
			final IApplicationItem stub = project.getApplicationModel().getItem(id);
			if (!filter.testFilter(stub, null)){
				unsupportedDockerStubs.add(stub.getName());
			}
		}
		
		return unsupportedDockerStubs;
	}

	@Override
	public void registerGuideAccessibles(RegistrationContext registry) {
		// Registers the buttons under fixed keys so interactive guides can point at them.
		registry.register("toDocker", new GuideAccessible(toDocker));
        registry.register("toK8s", new GuideAccessible(toK8s));
		registry.register("toRTCP", new GuideAccessible(toRTCP));
	}
	
	public boolean canFinish() {
		return false;
	}
	
	public boolean validateFinish(List<String> errors) {
		return true;
	}

	@Override
	public boolean hasNext() {
		return true;
	}
	
	@Override
	public boolean validateNext(List<String> errors) {
		
		// Only RTCP needs a valid user; the Docker and Kubernetes choices always pass.
		if (toRTCP.isSelected()){
			final Project project = (Project) getWizardContext().getAttribute("project");
			final Window frame = (Window) getWizardContext().getAttribute("workbench.window.frame");
			boolean isValidUser = AuthUtils.isValidUser(project);
			if (!isValidUser){
				// If the stored credentials are not valid, the user is asked to revalidate in the
				// workbench window before the panel reports them unauthorised and blocks moving
				// on.
				isValidUser = AuthUtils.revalidateUser(frame, project, true);
			}
			
			if (!isValidUser){
				AuthUtils.reportUnauthorized(frame, project, GHMessages.ResourcePublishAction_saveAndPublish);
				return false;
			}
			
		}
		return true;
	}
	
	@Override
	public WizardPanel next() {
		
		// RTCP returns early to its own panel. The other two choices fall through to the shared
		// environments panel, which reads "publish.type" to choose its own next step.
		if (toRTCP.isSelected()){
			getWizardContext().setAttribute("publish.type", DESTINATION_PREF_VAL_RTCP);
			return getWizardContext().getWizardPanelProvider().createNewPanel(StubPublishWizardPanelProvider.WizardPanels.TO_RTCP_PANEL.name());
		} else if (toDocker.isSelected()){
			getWizardContext().setAttribute("publish.type", DESTINATION_PREF_VAL_DOCKER);
		} else {
			getWizardContext().setAttribute("publish.type", DESTINATION_PREF_VAL_K8S);
		}	
		
		return getWizardContext().getWizardPanelProvider().createNewPanel(StubPublishWizardPanelProvider.WizardPanels.ENVIRONMENTS_PANEL.name());
	}
}
