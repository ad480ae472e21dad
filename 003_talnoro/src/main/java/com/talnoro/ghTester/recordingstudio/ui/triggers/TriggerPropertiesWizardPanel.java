/*
 * Final page of a trigger wizard: it asks for a trigger name and two options, then stores the
 * trigger in the project's application model. loadWizardContext takes the trigger resource and
 * selected operation from the shared wizard context and prefills the name. validateFinish rejects
 * a blank name. processFinish saves the trigger and writes both checkbox choices back into the
 * context as RUN_IMMEDIATELY and ADD_TO_MENU_IMMEDIATELY, and hasNext and next returning false and
 * null make this the last step.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerResource;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class TriggerPropertiesWizardPanel extends AbstractWizardPanel {

    public static final String PANEL_ID = "TRIGGER_PROPERTIES";
    private JTextField triggerName;
    private TriggerResource triggerResource;
    private AbstractTestableDefinition operation;
    private JCheckBox runTriggerImmediately;
    private JCheckBox addTriggerToMenuImmediately;

    /**
     * The text field and checkboxes are only assigned in buildBody, so they stay null until it has
     * run; loadWizardContext and processFinish both read them.
     */
    public TriggerPropertiesWizardPanel(Project project, IWorkbenchWindow window) {
        super(project, window);
        buildPanel();
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public void initialiseFromWizardContext(WizardContext context) {
    }

    @Override
    public void loadWizardContext(WizardContext context) {
        // Reads from getWizardContext() rather than the context argument. The selected operation
        // gives both the default name (its display description) and, in saveTrigger, the ID the
        // trigger is registered under.
        triggerResource = (TriggerResource) getWizardContext().getAttribute("RESOURCE_CONFIGURATION");
        operation = (AbstractTestableDefinition) getWizardContext().getAttribute("SELECTED_OPERATION");
        triggerName.setText(EditableResourceUtils.getDisplayDescription(operation));
        triggerName.grabFocus();
    }

    @Override
    public boolean canFinish() {
        return true;
    }

    @Override
    public boolean processFinish(IProgressMonitor monitor) {
        // Save runs before the flags are stored; a failed save only shows a dialog inside
        // saveTrigger, so the flags are still written and true is still returned.
        saveTrigger(triggerResource);
        getWizardContext().setAttribute("RUN_IMMEDIATELY", runTriggerImmediately.isSelected());
        getWizardContext().setAttribute("ADD_TO_MENU_IMMEDIATELY", addTriggerToMenuImmediately.isSelected());
        return true;
    }

    /**
     * On failure this adds one message to the caller's list; whitespace-only names such as "  "
     * count as blank under StringUtils.isBlank.
     */
    private boolean validateTriggerNameValid(List problemsStrings) {
        if (StringUtils.isBlank(triggerName.getText())) {
            problemsStrings.add(GHMessages.TriggerPropertiesWizardPanel_triggerNameRequired);
            return false;
        }
        return true;
    }

    @Override
    public WizardPanel next() {
        return null;
    }

    @Override
    public boolean requiresFinishProcessing() {
        return true;
    }

    @Override
    public boolean validateFinish(List problemsStrings) {
        boolean valid = true;
        if (!validateTriggerNameValid(problemsStrings)) {
            valid = false;
        }
        return valid;
    }

    @Override
    protected JComponent buildBanner() {
        BannerPanel banner = new BannerPanel();
        banner.setTitle(GHMessages.TriggerPropertiesWizardPanel_editTriggerSetting);
        banner.setSubtitle(GHMessages.TriggerPropertiesWizardPanel_editTriggerSettings);
        banner.setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_16.png"));//NON-NLS //$NON-NLS-1$
        return banner;
    }

    @Override
    protected JComponent buildBody() {
        // The first array gives the columns (label, 5px gap, a field that fills the rest) and the
        // second the rows (three content rows with 5px gaps). A constraint reads "col,row" or
        // "col1,row1,col2,row2", so "0,2,2,2" spans a checkbox across all three columns of row 2.
        double[][] rowColSizes = {
            {TableLayout.PREFERRED,5,TableLayout.FILL},
            {TableLayout.PREFERRED,5,TableLayout.PREFERRED,5, TableLayout.PREFERRED}
        };
        JPanel body = new JPanel(new TableLayout(rowColSizes));

        triggerName = new JTextField();

        body.add(new JLabel(GHMessages.TriggerPropertiesWizardPanel_triggerName), "0,0");
        body.add(triggerName, "2,0");

        runTriggerImmediately = new JCheckBox(GHMessages.TriggerPropertiesWizardPanel_runTriggerImmediate);
        // Both options start selected, so finishing without touching them stores true for each
        // flag.
        runTriggerImmediately.setSelected(true);
        body.add(runTriggerImmediately, "0,2,2,2");

        addTriggerToMenuImmediately = new JCheckBox(GHMessages.TriggerPropertiesWizardPanel_addTrigger);
        addTriggerToMenuImmediately.setSelected(true);
        body.add(addTriggerToMenuImmediately, "0,4,2,4");

        return body;
    }

    @Override
    public boolean validateNext(List problemsStrings) {
        return true;
    }

    private void saveTrigger(EditableResource resource) {
        try {
            // Registers the resource under the operation's ID with the name the user entered;
            // ApplicationModelException is printed and shown in a modal error dialog, not
            // propagated.
            resource.getProject().getApplicationModel().addItem(operation.getID(), triggerName.getText(), resource);
        } catch (ApplicationModelException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, GHMessages.TriggerPropertiesWizardPanel_theTriggerNotSaved, GHMessages.TriggerPropertiesWizardPanel_triggerWizardErr, JOptionPane.ERROR_MESSAGE);
        }
    }
}
