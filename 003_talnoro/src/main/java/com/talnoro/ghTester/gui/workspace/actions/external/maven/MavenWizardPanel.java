/*
 * Offers a choice of Maven POM template and records it in the shared WizardContext under
 * "maven.pom.template". initialiseFromWizardContext builds the UI and preselects whatever template
 * the context already holds. Both next() and back() write the current choice to the context before
 * leaving the panel. When every selected resource is a stub resource, the stubs-only template is
 * stored whatever the radio buttons say, and the failsafe option is disabled. Moving forward
 * always leads to the summary panel.
 */
package com.talnoro.ghTester.gui.workspace.actions.external.maven;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizard;
import com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizardPanelProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MavenWizardPanel extends WizardPanel {

    private final JRadioButton useMinimalPomTemplate = new JRadioButton(StringUtils.wrapToHtml(GHMessages.MavenWizardPanel_useMinimalPom));
    private final JRadioButton useFailsafePluginTemplate = new JRadioButton(StringUtils.wrapToHtml(GHMessages.MavenWizardPanel_useFailsafe));
    /**
     * Makes the two radio buttons mutually exclusive; they are added to it in buildGUI.
     */
    private final ButtonGroup group = new ButtonGroup();

    /**
     * Needs the "project" and "resource-id.selection" attributes already in the context, because
     * buildGUI calls areStubsOnlySelected.
     */
    public void initialiseFromWizardContext(WizardContext wizardContext) {
        buildGUI(wizardContext);
    }

    public boolean hasNext() {
        return true;
    }

    /**
     * One of the two buttons is always selected, so any state is acceptable.
     */
    @Override
    public boolean validateNext(List<String> errors) {
        return true;
    }

    @Override
    public WizardPanel next() {
        // Saves first so the summary panel can read the chosen template from the context.
        storeStateInContext();

        return getWizardContext().getWizardPanelProvider().createNewPanel(ExternalToolConfigWizard.WizardPanels.SUMMARY_PANEL.name());
    }

    @Override
    public void back() {
        // Also saves when going back, so the context reflects the user's choice in either
        // direction.
        storeStateInContext();

        super.back();
    }


    /**
     * The stubs-only check takes precedence over the buttons. For example, with only stub
     * resources selected the minimal button is shown as selected, yet STUBS_ONLY_POM is stored
     * rather than MINIMAL_POM.
     */
    private void storeStateInContext() {
        WizardContext context = getWizardContext();
        boolean areStubsOnlySelected = areStubsOnlySelected(context);

        if (areStubsOnlySelected) {
            context.setAttribute("maven.pom.template", MavenPomTemplates.STUBS_ONLY_POM);

        } else if(useFailsafePluginTemplate.isSelected()) {
            context.setAttribute("maven.pom.template", MavenPomTemplates.FAILSAFE_PLUGIN);

        } else {
            context.setAttribute("maven.pom.template", MavenPomTemplates.MINIMAL_POM);
        }
    }


    private void buildGUI(WizardContext context) {


        // One filling column. The rows are preferred-height cells separated by 10 and 5 pixel
        // gaps, so the cells "0,0", "0,4" and "0,6" hold the label and the two buttons.
        JPanel main = new JPanel(new TableLayout(new double[][]{
                {TableLayout.FILL},
                {TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
        }));
        main.setBorder(GeneralGUIUtils.emptyBorder());

        main.add(new JLabel(StringUtils.wrapToHtml(GHMessages.MavenWizardPanel_instruction)), "0,0");

        boolean areStubsOnlySelected = areStubsOnlySelected(context);

        group.add(useMinimalPomTemplate);
        main.add(useMinimalPomTemplate, "0,4");
        group.add(useFailsafePluginTemplate);
        main.add(useFailsafePluginTemplate, "0,6");

        // The buttons are ignored in the stubs-only case, so only the minimal option is shown, and
        // it cannot be switched to failsafe.
        if(areStubsOnlySelected) {
            useMinimalPomTemplate.setSelected(true);

            useFailsafePluginTemplate.setEnabled(false);

        } else {

            // Restores an earlier choice. A missing attribute (null), or any template other than
            // FAILSAFE_PLUGIN, falls back to the minimal button. Templates are compared by
            // identity.
            MavenPomTemplate existing = (MavenPomTemplate) getWizardContext().getAttribute("maven.pom.template");
            if(existing == MavenPomTemplates.FAILSAFE_PLUGIN) {
                useFailsafePluginTemplate.setSelected(true);
            } else {
                useMinimalPomTemplate.setSelected(true);
            }

            // Explicitly re-enables the failsafe button so it is usable whenever the selection is
            // not stubs-only.
            useFailsafePluginTemplate.setEnabled(true);
        }

        setLayout(new BorderLayout());

        BannerPanel.BannerBuilder bannerBuilder = ExternalToolConfigWizardPanelProvider.newBannerBuilder();
        bannerBuilder.title(GHMessages.MavenWizardPanel_title).text(GHMessages.MavenWizardPanel_description);


        add(bannerBuilder.build(), BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);
    }

    /**
     * Returns false at the first selected item whose type is not "stub_resource", otherwise true.
     * An empty selection list therefore yields true.
     */
    static boolean areStubsOnlySelected(WizardContext context) {
        Project project = (Project) context.getAttribute("project");
        IApplicationModel model = project.getApplicationModel();
        List<String> resourceIds = (List<String>) context.getAttribute("resource-id.selection");

        for (String resourceId : resourceIds) {
            IApplicationItem item = model.getItem(resourceId);
            // Calling equals on the constant means a null item type counts as non-stub instead of
            // throwing.
            if(!"stub_resource".equals(item.getType())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Exposes the two buttons to interactive guides under these ids.
     */
    public void registerGuideAccessibles(RegistrationContext context) {
        context.register("useMinimalPomTemplate", new GuideAccessible(useMinimalPomTemplate));
        context.register("useFailsafePluginTemplate", new GuideAccessible(useFailsafePluginTemplate));
    }

}
