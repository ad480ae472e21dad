package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.EditableResource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

/**
 * Static helpers that wire Swing change events to fireDirty. Every event notifies the viewer's
 * listeners again, even if the viewer is already dirty.
 */
public class AbstractResourceViewers {


    private AbstractResourceViewers () {
    }

    /**
     * Register that any change to the specified table should cause the
     * resource viewer to become dirty.
     *
     * @param table
     *            The table.
     */
    public static void registerResourceChanger(final AbstractResourceViewer<?> viewer, JTable table) {
        // Listens to the model the table has right now. A model set on the table later is not
        // watched.
        table.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                viewer.fireDirty();
            }
        });
    }

    /**
     * Register that any change to the specified combo box should cause the
     * resource viewer to become dirty.
     *
     * @param comboBox
     *            The combo box.
     */
    public static void registerResourceChanger(final AbstractResourceViewer<?> viewer, JComboBox comboBox) {
        // An ItemListener fires for both the deselected and the selected item, so one selection
        // change can call fireDirty twice.
        comboBox.addItemListener( new ItemListener() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                viewer.fireDirty();
            }

        });
    }

    /**
     * Register that any change to the specified model should cause the resource viewer to become dirty.
     *
     * @param model The model
     */
    public static void registerResourceChanger(final AbstractResourceViewer<?> viewer, ListModel model) {
        // Insertions, removals and content changes all mark the viewer dirty.
        model.addListDataListener(new ListDataListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void contentsChanged(ListDataEvent e) {
                viewer.fireDirty();
            }

            @SuppressWarnings("synthetic-access")
            @Override
            public void intervalAdded(ListDataEvent e) {
                viewer.fireDirty();
            }

            @SuppressWarnings("synthetic-access")
            @Override
            public void intervalRemoved(ListDataEvent e) {
                viewer.fireDirty();
            }
        });
    }

    /**
     * Register that any change to the specified abstract button should cause the resource viewer to become dirty.
     *
     * @param checkBox The abstract button.
     */
    public static void registerResourceChanger(final AbstractResourceViewer<?> viewer, AbstractButton checkBox) {
        // Action events come from user clicks and doClick. setSelected called from code fires
        // none, so it does not mark the viewer dirty.
        checkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                viewer.fireDirty();
            }
        });
    }

    /**
     * Register that any change to the specified text component should cause the
     * resource viewer to become dirty.
     *
     * @param textComponent
     *            The text component.
     */
    public static void registerResourceChanger(final AbstractResourceViewer<?> viewer, final JTextComponent textComponent) {
        // Attached to the current document. A document set later with setDocument is not watched.
        // Replacing text fires a remove and then an insert.
        textComponent.getDocument().addDocumentListener(new DocumentListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void changedUpdate(DocumentEvent e) {
                viewer.fireDirty();
            }
            @SuppressWarnings("synthetic-access")
            @Override
            public void insertUpdate(DocumentEvent e) {
                viewer.fireDirty();
            }
            @SuppressWarnings("synthetic-access")
            @Override
            public void removeUpdate(DocumentEvent e) {
                viewer.fireDirty();
            }
        });
    }

    public static void registerResourceChanger(final AbstractResourceViewer<?> viewer, String propertyName, JComponent component) {
        // Only changes to the named property count. Other property changes on the component are
        // ignored.
        component.addPropertyChangeListener( propertyName, new PropertyChangeListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void propertyChange( PropertyChangeEvent evt )
            {
                viewer.fireDirty();
            }
        } );
    }

    /**
     * The cast throws ClassCastException when the viewer's resource is not an EditableResource.
     */
    public static EditableResourceTypeDescriptor getDescriptor(final ResourceViewer<?> viewer) {
        return EditableResourceManager.getInstance().getDescriptor(((EditableResource) viewer.getResource()).getType(), "default.descriptor");
    }
}
