package com.talnoro.schema.dataMasking.gui.wizard;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.dataMasking.fieldActions.editors.FielActionEditorFactory;
import com.talnoro.schema.dataMasking.fieldActions.editors.FieldActionEditor;
import com.talnoro.schema.dataMasking.gui.DescriptionComponent;
import com.talnoro.swing.SwingFactory;
import com.talnoro.wizard.WizardContext;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * A UI for configuring the chosen field action
 */
class TechniqueConfigComponent extends JComponent {

    /** The field action editor factory */
    private final FielActionEditorFactory m_factory;

    /** The field action editor */
    private FieldActionEditor m_fieldActionEditor;

    /**
     * Construct
     */
    TechniqueConfigComponent(WizardContext context, Project project) {
        // The factory must be set before buildComponent(), which uses it to create the editor.
        super();
        m_factory = new FielActionEditorFactory(project);
        buildComponent(context);
    }

    /**
     * Get the field action group currently configured
     * 
     * @return the field action group configured in this panel
     */
    FieldActionGroup getFieldActionGroup() {
        // m_fieldActionEditor is assigned during construction, in buildConfigComponent.
        return m_fieldActionEditor.getFieldActionGroup();
    }

    /**
     * Return true if the field action selected can be proceeded 
     */
    boolean canProceed() {
        // Both Next and Finish on the config panel depend on this.
        return m_fieldActionEditor.canCreateFieldAction();
    }

    /**
     * Build the components
     */
    private void buildComponent(WizardContext context) {
        final double g = 5.0;
        final double f = TableLayout.FILL;
        final double p = TableLayout.PREFERRED;

        // The config row takes its preferred height and the description fills the remaining space.
        final TableLayout layout = new TableLayout(new double[][] {{g, f, g}, {g, p, g, f, g}});
        setLayout(layout);

        add(buildConfigComponent(context), "1,1");
        add(buildDescriptionComponent(context), "1,3");
    }
    
    /**
     * Build the config component
     */
    private Component buildConfigComponent(WizardContext context) {
        // The context must already hold CHOSEN_TECHNIQUE when this component is built, because the
        // editor is created from it.
        m_fieldActionEditor = m_factory.create((FieldAction) context.getAttribute(DataMaskWizardConstants.CHOSEN_TECHNIQUE));
        m_fieldActionEditor.setBorder(SwingFactory.createTitledBorder(GHMessages.TechniqueConfigComponent_techConfig));
        return m_fieldActionEditor;
    }

    /**
     * Build the description component
     */
    private Component buildDescriptionComponent(WizardContext context) {
        final FieldActionGroup faGroup = new FieldActionGroup();
        // The description is built from the chosen technique as it was stored in the context. It
        // does not change as the editor is edited.
        faGroup.add((FieldAction) context.getAttribute(DataMaskWizardConstants.CHOSEN_TECHNIQUE));

        final DescriptionComponent desc = new DescriptionComponent();
        desc.setText(faGroup);
        return desc.getComponent();
    }    
}
