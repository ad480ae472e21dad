/*
 * Pairs a configuration panel and a description panel for a FieldActionGroup, and rebuild
 * refreshes both from the group's first action. The config panel gets an editor for that action
 * from the factory, registers it with the shared controller as a producer, and later reads the
 * edited group back from it. getFieldAction relies on rebuild having run at least once, since the
 * editor is only created there.
 */
package com.talnoro.schema.dataMasking.gui;

import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.schema.dataMasking.fieldActions.editors.FielActionEditorFactory;
import com.talnoro.schema.dataMasking.fieldActions.editors.FieldActionEditor;
import com.talnoro.swing.SwingFactory;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;

class DataMaskEditor {

    private final Controller m_controller;
    private final ConfigComponent m_configComponent = new ConfigComponent();
    private final DescriptionComponent m_descriptionComponent = new DescriptionComponent();
    private final FielActionEditorFactory m_factory;

    public DataMaskEditor( final Controller controller, final FielActionEditorFactory factory ) {
        this.m_controller = controller;
        this.m_factory = factory;
    }

    void rebuild( final FieldActionGroup fieldActionGroup ) {
        this.m_configComponent.rebuild( fieldActionGroup );
        this.m_descriptionComponent.setText( fieldActionGroup );
    }

    FieldActionGroup getFieldAction() {
        return this.m_configComponent.getFieldAction();
    }

    Component getDescriptionComponent() {
        return this.m_descriptionComponent.getComponent();
    }

    Component getConfigComponent() {
        return this.m_configComponent;
    }

    private class ConfigComponent extends JComponent {

        /**
         * Stays null until the first rebuild, and getFieldAction dereferences it.
         */
        FieldActionEditor m_editor;

        private void build( final FieldActionGroup fieldActionGroup ) {
            setLayout( new BorderLayout() );
            setBorder( SwingFactory.createTitledBorder( GHMessages.DataMaskEditor_techConfiguration ) );

            // Only the group's first action gets an editor.
            this.m_editor = DataMaskEditor.this.m_factory.create( fieldActionGroup.get( 0 ) );
            // Each rebuild registers its new editor with the controller, and this class does not
            // remove the earlier ones.
            DataMaskEditor.this.m_controller.addProducer( this.m_editor );
            add( this.m_editor, BorderLayout.CENTER );
        }

        private void rebuild( final FieldActionGroup fieldActionGroup ) {
            // removeAll drops the previous editor before build adds its replacement, and
            // invalidate and validate then lay the panel out again so the new editor is shown.
            removeAll();
            build( fieldActionGroup );
            invalidate();
            validate();
        }

        private FieldActionGroup getFieldAction() {
            return this.m_editor.getFieldActionGroup();
        }

    }

}
