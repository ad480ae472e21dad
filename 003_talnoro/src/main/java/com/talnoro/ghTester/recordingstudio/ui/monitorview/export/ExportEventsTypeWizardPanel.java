/*
 * The first page of the events export wizard lets the user choose, with two radio buttons, whether
 * to export to a file (selected by default) or to RTCP, and routes to the matching next page. The
 * project is read from the wizard context when the panel is initialised. validateNext uses the
 * project only when RTCP is chosen, checking in order the server URL, domain, current environment,
 * server reachability and user authorisation. next then asks the context's panel provider for
 * FILE_PANEL or RTCP_PANEL by enum name.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.export;

import com.talnoro.ghTester.auth.AuthUtils;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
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
 * User selectable option to export current events to a file or to RTCP.
 */
public class ExportEventsTypeWizardPanel extends WizardPanel {

    private final JRadioButton        toFile = new JRadioButton(GHMessages.ExportEventsTypeWizardPanel_file);
    private final JRadioButton        toRTCP = new JRadioButton(GHMessages.ExportEventsTypeWizardPanel_rtcp);

    /**
     * Both radio buttons join this group in buildGUI, so exactly one destination is selected at a
     * time.
     */
    private final ButtonGroup
    group = new ButtonGroup();

    /**
     * Taken from the "project" context attribute in initialiseFromWizardContext; validateNext
     * dereferences it on the RTCP path, so initialisation must come first.
     */
    private Project project;

    @Override
    public void initialiseFromWizardContext(WizardContext context) {
        this.project = (Project) getWizardContext().getAttribute("project");
        buildGUI();
    }

    @Override
    public boolean hasNext() {
        // Either choice leads to a further page, so Next is always offered.
        return true;
    }

    @Override
    public boolean validateNext(List<String> list) {
        // File export passes with no checks; only the RTCP path depends on the project's server
        // settings.
        if(toRTCP.isSelected()){
            String rtcpURL = project.getProjectDefinition().getGHServerURL();
            // A URL made only of whitespace counts as missing.
            if(rtcpURL == null || rtcpURL.trim().isEmpty()){
                list.add(GHMessages.ExportEventsTypeWizardPanel_noRTCPURL);
                return false;
            }

            String domain = project.getProjectDefinition().getDomain();
            // Looks up the environment whose ID the registry currently holds; a null result is
            // reported below as no environment.
            Environment currentEnvironment = project.getEnvironmentRegistry().getEnvironment(project.getEnvironmentRegistry().getEnvironmentID());

            if(domain == null || domain.isEmpty()){
                list.add(GHMessages.ExportEventsTypeWizardPanel_noDomain);
                return false;
            }

            if(currentEnvironment == null){
                list.add(GHMessages.ExportEventsTypeWizardPanel_noEnvironment);
                return false;
            }

            // The network check runs only after the local settings checks pass, so a missing URL,
            // domain or environment is reported without contacting the server.
            AuthServiceClient asc = RTCPClientManager.getInstance(project.getProjectDefinition().getGHServerURL()).getNewAuthServiceClient();
            if(!asc.isServerAvailable()){
                list.add(MessageFormat.format(GHMessages.ExportEventsTypeWizardPanel_rtcpConnectionFailed,project.getProjectDefinition().getGHServerURL()));
                return false;
            }
            boolean isValidUser = AuthUtils.isValidUser(project);

            // If the current credentials are not valid, revalidateUser gets a second chance, using
            // the workbench frame that ExportEventsWizard stored in the context; its result
            // decides authorisation.
            if (!isValidUser){
                isValidUser = AuthUtils.revalidateUser((Frame) getWizardContext().getAttribute("workbench.window.frame"), project);
            }

            if(!isValidUser){
                list.add(MessageFormat.format(GHMessages.Security_UnauthorizedToServer, CurrentUser.getInstance().getUserName(), project.getProjectDefinition().getGHServerURL()));
                return false;
            }
        }
        return true;
    }

    @Override
    public WizardPanel next() {
        // Starts from the file page; the constant's name is the ID that the provider maps back
        // with valueOf.
        ExportEventsWizard.WizardPanels next = ExportEventsWizard.WizardPanels.FILE_PANEL;
        if(toRTCP.isSelected()){
            next = ExportEventsWizard.WizardPanels.RTCP_PANEL;
        }
        return getWizardContext().getWizardPanelProvider().createNewPanel(next.name());
    }

    private void buildGUI() {
        JPanel main = new JPanel(new TableLayout(new double[][]{
                {TableLayout.FILL}    ,    // columns
                {TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED} // rows
        }));

        main.setBorder(GeneralGUIUtils.emptyBorder());
        main.add(new JLabel(GHMessages.ExportEventsTypeWizardPanel_exportTo), "0, 0");

        group.add(toFile);
        // The file option is preselected so that validateNext and next see a choice even if the
        // user changes nothing.
        toFile.setSelected(true);
        main.add(toFile, "0, 2");

        group.add(toRTCP);
        main.add(toRTCP, "0, 4");

        setLayout(new BorderLayout());
        BannerPanel.BannerBuilder builder =new BannerPanel.BannerBuilder().supportHTML();
        builder.title(GHMessages.ExportEventsTypeWizardPanel_exportSelected)
        .text(GHMessages.ExportEventsTypeWizardPanel_chooseDestination);
        add( builder.build(), BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);
    }

    @Override
    public void registerGuideAccessibles(RegistrationContext context) {
        // These keys let interactive guides address the two destination buttons inside the
        // "exporttype" container named by the provider.
        context.register( "tofile", new GuideAccessible(toFile));
        context.register( "tortcp", new GuideAccessible(toRTCP));
    }
}
