/*
 * Wizard page that collects an identifier, a Docker registry and a licensing server for a publish,
 * reading and writing them on the CloudFilesPublishParametersImpl stored in the wizard context
 * under "cloud.files.publish.params". initialiseFromWizardContext builds the widgets and then
 * fills them from those parameters, and panelCompleted copies the trimmed text back. Error-state
 * listeners on the identifier and registry fields drive the Next button. The page always leads to
 * the output directory panel and never allows finishing directly.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.gui.NonEmptyTextField;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.publish.k8s.PublishToK8sUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.gui.ErrorTextField;
import com.talnoro.utils.gui.ErrorWidgetListener;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ICPResourceConfigPanel extends WizardPanel {

   /**
    * Twenty columns wide; whether its text is valid is decided by
    * PublishToK8sUtils.isValidIdentifier through the inner class below.
    */
   private final IdentifierTextField identifierField = new IdentifierTextField( 20 );
   private final NonEmptyTextField dockerRegistryField = new NonEmptyTextField();
   private final JTextField licensingServerField = new JTextField();

   @Override
   public void initialiseFromWizardContext(final WizardContext wizardContext) {
      // Must run before the fields are filled: buildGUI writes a default registry value, so
      // filling first would have the stored registry overwritten by that default.
      buildGUI();
      final CloudFilesPublishParametersImpl params = (CloudFilesPublishParametersImpl) this.wizardContext.getAttribute("cloud.files.publish.params");
      this.identifierField.setText(params.getYamlIdentifier());
      this.licensingServerField.setText(params.getYamlLicensingServer());
      final String dr = params.getYamlDockerRegistry();
      // A null stored registry leaves the default value from buildGUI showing in the field.
      if(dr != null) {
         this.dockerRegistryField.setText(params.getYamlDockerRegistry());
      }
   }

   /**
    * Creates and adds the components to the panel.
    */
   private void buildGUI() {
      // Three columns (label, a 5-pixel gap, then a field that takes the remaining width) and
      // eleven rows alternating content and spacing, so content sits in the even rows 0 to 10.
      final JPanel main = new JPanel(new TableLayout(new double[][] {
           {
              TableLayout.PREFERRED, 5,
              TableLayout.FILL
            },
            {
              TableLayout.PREFERRED, 10,          // identifier description - spacing
              TableLayout.PREFERRED, 20,          // identifier - spacing
              TableLayout.PREFERRED, 10,          // docker registry description - spacing
              TableLayout.PREFERRED, 20,          // docker registry - spacing
              TableLayout.PREFERRED, 10,          // licensing server description - spacing
              TableLayout.PREFERRED              // licensing server
            }
      }));

      main.setBorder(GeneralGUIUtils.emptyBorder());

      // "0,0,2,0" spans the description from column 0 to column 2 of row 0, across the gap column.
      main.add(new JLabel(GHMessages.ICPResourceConfigPanel_identifierDescription), "0,0,2,0");

      main.add(new JLabel(GHMessages.ICPResourceConfigPanel_identifier), "0,2");
      main.add(this.identifierField, "2,2");
      // Each change in the field's error state asks the wizard to refresh its buttons, so Next can
      // follow the current validity.
      this.identifierField.addListener(new ErrorWidgetListener() {
         public void errorStateChange(final boolean inErrorState) {
            getButtonMeditator().updateButtons();
         }
      });

      main.add(new JLabel(GHMessages.ICPResourceConfigPanel_dockerRegistryDesc), "0,4,2,4");
      main.add(new JLabel(GHMessages.ICPResourceConfigPanel_dockerRegistry), "0,6");
      this.dockerRegistryField.setText("mycluster.icp:8500/default");
      main.add(this.dockerRegistryField, "2,6");
      this.dockerRegistryField.addListener(new ErrorWidgetListener() {
         public void errorStateChange(final boolean inErrorState) {
            getButtonMeditator().updateButtons();
         }
      });

      main.add(new JLabel(GHMessages.ICPResourceConfigPanel_licensingServerDescription), "0,8,2,8");
      main.add(new JLabel(GHMessages.ICPResourceConfigPanel_licensingServer), "0,10");
      // The licensing server field has no validation and no listener, so an empty value does not
      // block Next.
      main.add(this.licensingServerField, "2,10");

      setLayout(new BorderLayout());
      final BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
      builder.title(GHMessages.ICPResourceConfigPanel_resourceConfig).text(GHMessages.ICPResourceConfigPanel_provideConfigValues);
      add(builder.build(), BorderLayout.NORTH);
      add(main, BorderLayout.CENTER);
   }

   /**
    * Publishing cannot finish from this page; the user must continue to the output directory page.
    */
   public boolean canFinish() {
      return false;
   }

   public boolean hasNext() {
      // Both the identifier and the registry must pass their field checks; the licensing server is
      // not consulted.
      return this.identifierField.isValid(this.identifierField.getText()) && this.dockerRegistryField.isValid(this.dockerRegistryField.getText());
   }

   @Override
   public boolean validateNext(final List<String> list) {
      // Same check as hasNext, so a page that shows Next enabled also passes this validation.
      return this.identifierField.isValid(this.identifierField.getText()) && this.dockerRegistryField.isValid(this.dockerRegistryField.getText());
   }

   @Override
   public WizardPanel next() {
      return getWizardContext().getWizardPanelProvider().createNewPanel(StubPublishWizardPanelProvider.WizardPanels.OUTPUT_DIR_PANEL.name());
   }

   @Override
   protected void panelCompleted() {
      // Text is trimmed before it is stored, so a registry typed as " host:5000 " is saved as
      // "host:5000".
      final CloudFilesPublishParametersImpl params = (CloudFilesPublishParametersImpl) this.wizardContext.getAttribute("cloud.files.publish.params");
      params.setYamlIdentifier(this.identifierField.getText().trim());
      params.setYamlLicensingServer(this.licensingServerField.getText().trim());
      params.setYamlDockerRegistry(this.dockerRegistryField.getText().trim());
   }

   /**
    * Error-reporting field whose validity comes from PublishToK8sUtils.isValidIdentifier; when the
    * text is invalid, its tooltip shows the identifier constraints message.
    */
   public final class IdentifierTextField extends ErrorTextField {

      public IdentifierTextField(final int columns) {
         super(columns);
      }

      protected boolean isValid(final String text) {
         return PublishToK8sUtils.isValidIdentifier(text);
      }

      protected String getErrorToolTipText() {
         return GHMessages.ICPResourceConfigPanel_identifierConstraints;
      }
   }
}
