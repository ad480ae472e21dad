/*
 * Collects the identifier, Docker registry and licensing settings used when generating Kubernetes
 * resources for stub publishing. initialiseFromWizardContext builds the form and then loads stored
 * values from the publish parameters. The identifier and registry fields notify the wizard so that
 * the Next button follows their validity. hasNext and validateNext both require both fields to
 * pass their own checks. panelCompleted writes the trimmed field values back to the parameters,
 * and next always moves to the output directory panel.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.gui.NonEmptyTextField;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.publish.k8s.PublishToK8sUtils;
import com.talnoro.licence.Product;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.gui.ErrorTextField;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class K8sResourceConfigPanel extends WizardPanel {
    /**
     * Shown in the registry field by buildGUI, and replaced when the publish parameters already
     * hold a registry.
     */
    private static final String DEFAULT_DOCKER_REGISTRY = "my.docker.registry:5000";

    /**
     * Validated by PublishToK8sUtils.isValidIdentifier; the 20 sets its preferred width in
     * columns.
     */
    private final IdentifierTextField identifierField = new IdentifierTextField(20);
    private final NonEmptyTextField dockerRegistryField = new NonEmptyTextField();
    private final JTextField licensingServerField = new JTextField();
    private final JTextField licensingServerIdField = new JTextField();

    public void initialiseFromWizardContext(WizardContext context) {

        // buildGUI must run first because it writes defaults into the fields: the registry
        // placeholder, plus licensing values from the environment. The stored parameters below
        // then override those defaults wherever they are non-null.
        buildGUI();

        CloudFilesPublishParametersImpl params = (CloudFilesPublishParametersImpl)wizardContext.getAttribute("cloud.files.publish.params");
        identifierField.setText(params.getIdentifier());

        String ls = params.getLicensingServer();
        if(ls != null) {
            licensingServerField.setText(ls);
        }
        String lsId = params.getLicensingServerId();
        if(lsId != null) {
            licensingServerIdField.setText(lsId);
        }

        String dr = params.getDockerRegistry();
        if(dr != null) {
            dockerRegistryField.setText(params.getDockerRegistry());
        }
    }

    private void buildGUI() {
        // Column 0 holds labels, then a 5 pixel gap, then fields filling the rest. Rows alternate
        // content with 10 pixel gaps inside a group and 20 pixel gaps between groups. A constraint
        // such as "0,0,2,0" spans a description across all three columns.
        JPanel main = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5.0, TableLayout.FILL},{TableLayout.PREFERRED, 10.0,TableLayout.PREFERRED, 20.0,TableLayout.PREFERRED, 10.0,TableLayout.PREFERRED, 20.0,TableLayout.PREFERRED, 10.0,TableLayout.PREFERRED, 10.0,TableLayout.PREFERRED}}));
        main.setBorder(GeneralGUIUtils.emptyBorder());

        main.add(new JLabel(GHMessages.K8sResourceConfigPanel_identifierDescription), "0,0,2,0");
        main.add(new JLabel(GHMessages.K8sResourceConfigPanel_identifier), "0,2");
        main.add(identifierField, "2,2");
        // Each notification from the field refreshes the wizard buttons, so hasNext sees the
        // current text.
        identifierField.addListener(inErrorState -> getButtonMeditator().updateButtons());

        main.add(new JLabel(GHMessages.K8sResourceConfigPanel_dockerRegistryDesc), "0,4,2,4");
        main.add(new JLabel(GHMessages.K8sResourceConfigPanel_dockerRegistry), "0,6");
        dockerRegistryField.setText(DEFAULT_DOCKER_REGISTRY);
        main.add(dockerRegistryField, "2,6");
        dockerRegistryField.addListener(inErrorState -> getButtonMeditator().updateButtons());

        // In this product branch the licensing server and its id are each prefilled from a primary
        // environment variable, falling back to a second one when the first is unset. This branch
        // also adds a row for the id; otherwise only the server row appears.
        if(Product.getProduct().isHCL()) {
            String licServer = System.getenv("HCL_DT_LICENSING_URL");
            if(licServer == null) {
                licServer = System.getenv("HCL_ONETEST_LICENSING_URL");
            }
            licensingServerField.setText(licServer);
            String licId = System.getenv("HCL_DT_LICENSING_ID");
            if(licId == null) {
                licId = System.getenv("HCL_ONETEST_LICENSING_ID");
            }
            licensingServerIdField.setText(licId);
            main.add(new JLabel(GHMessages.K8sResourceConfigPanel_3), "0,8,2,8");
            main.add(new JLabel(GHMessages.K8sResourceConfigPanel_licensingServer), "0,10");
            main.add(licensingServerField, "2,10");

            main.add(new JLabel(GHMessages.K8sResourceConfigPanel_4), "0,12");
            main.add(licensingServerIdField, "2,12");
        } else {
            main.add(new JLabel(GHMessages.K8sResourceConfigPanel_licensingServerDescription), "0,8,2,8");
            main.add(new JLabel(GHMessages.K8sResourceConfigPanel_licensingServer), "0,10");
            main.add(licensingServerField, "2,10");
        }

        this.setLayout(new BorderLayout());

        BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder().supportHTML();
        bannerBuilder.title(GHMessages.K8sResourceConfigPanel_resourceConfig)
                .text(GHMessages.K8sResourceConfigPanel_provideConfigValues);
        add(bannerBuilder.build(), BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);
    }

    public boolean canFinish() { return false; }

    public boolean hasNext() {
        // Only the identifier and registry are required; the licensing fields never affect
        // navigation.
        if(identifierField.isValid(identifierField.getText()) && dockerRegistryField.isValid(dockerRegistryField.getText())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean validateNext(List<String> currentProblems) {
        if(identifierField.isValid(identifierField.getText()) && dockerRegistryField.isValid(dockerRegistryField.getText())) {
            return true;
        }
        return false;
    }

    @Override
    public WizardPanel next() {
        return getWizardContext().getWizardPanelProvider().createNewPanel(StubPublishWizardPanelProvider.WizardPanels.OUTPUT_DIR_PANEL.name());
    }

    @Override
    protected void panelCompleted() {
        // Values are trimmed before being stored, so surrounding spaces never reach the
        // parameters. Blank licensing fields are stored as empty strings.
        CloudFilesPublishParametersImpl params = (CloudFilesPublishParametersImpl)wizardContext.getAttribute("cloud.files.publish.params");
        params.setIdentifier(identifierField.getText().trim());
        params.setLicensingServer(licensingServerField.getText().trim());
        params.setLicensingServerId(licensingServerIdField.getText().trim());
        params.setDockerRegistry(dockerRegistryField.getText().trim());
    }

    /**
     * Error-reporting text field whose validity is the identifier rule from PublishToK8sUtils and
     * whose tooltip states that rule's constraints.
     */
    public final class IdentifierTextField extends ErrorTextField {

        public IdentifierTextField(int columns) {
            super(columns);
        }

        protected boolean isValid(String text) {
            return PublishToK8sUtils.isValidIdentifier(text);
        }

        protected String getErrorToolTipText() {
            return GHMessages.K8sResourceConfigPanel_identifierConstraints;
        }
    }
}
