/*
 * Swing panel that edits an unsubscribe action's transport, durable subscription name and
 * destination. The constructor builds the layout and picks a default transport from the
 * "Transports" template group when the selection panel has none. It then loads the definition's
 * saved properties and only after that attaches listeners, so loading values fires no change
 * events. Later, each edit to either text field and each "resourceSelected" event fires the
 * caller-supplied property name. setValue pushes a properties object into the widgets, and
 * getValue reads them back into a new one.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionAdditionalFilters;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class UnsubscribeActionPanel extends JPanel {

    private final Project m_project;
    private final TagDataStore m_store;

    /**
     * Created lazily by getResourceSelectionPanel. X_buildGUI calls that getter, so the field is
     * non-null once the constructor has passed X_buildGUI.
     */
    private ResourceSelectionPanel m_resourceSelectionPanel;
    private ScrollingTagAwareTextField m_subscriberNameField;
    private ScrollingTagAwareTextField m_destinationField;

    private final ComponentTreeModel m_unfilteredModel;
    private final ApplicationModelUIStateModel m_stateModel;
    private final UnsubscribeActionDefinition m_def;

    public UnsubscribeActionPanel(final UnsubscribeActionDefinition def, ComponentTreeModel unfilteredModel, final ApplicationModelUIStateModel stateModel, final String changeProperty) {
        super();
        m_def = def;
        m_unfilteredModel = unfilteredModel;
        m_stateModel = stateModel;
        m_project = def.getProject();
        m_store = def.getTagDataStore();
        // Must run first, because the default-transport check, setValue and X_setActions all read
        // the selection panel and text fields created here.
        X_buildGUI();

        // initialise the resource with default transport if required/possible
        if(m_resourceSelectionPanel.getResourceID() == null) {
            Collection<String> templateTypes = EditableResourceManagerUtils.getTemplateIDsOfGroup("Transports");
            String defaultResource = EditorUtils.getDefaultResource(m_project, def.getContainingTest().getID(), templateTypes);
            m_resourceSelectionPanel.setResourceID(defaultResource);
        }

        setValue(def.getProperties());
        // Listeners are attached after setValue, so filling the fields from saved properties does
        // not report the panel as changed.
        X_setActions (changeProperty);
    }

    private void X_setActions (final String changeProperty) {
        // One listener is shared by both documents. Every insert, remove or attribute change fires
        // changeProperty with old value false and new value true, so the values always differ and
        // the event is not dropped as a no-op.
        DocumentListener d = new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                UnsubscribeActionPanel.this.firePropertyChange(changeProperty, false, true);
            }

            public void insertUpdate(DocumentEvent e) {
                UnsubscribeActionPanel.this.firePropertyChange(changeProperty, false, true);
            }

            public void removeUpdate(DocumentEvent e) {
                UnsubscribeActionPanel.this.firePropertyChange(changeProperty, false, true);
            }
        };
        
        m_subscriberNameField.getTextComponent().getDocument().addDocumentListener(d);
        m_destinationField.getTextComponent().getDocument().addDocumentListener(d);

        // Selection-panel "resourceSelected" events are forwarded under the same property name, so
        // callers watch one signal for all three inputs.
        getResourceSelectionPanel().addPropertyChangeListener("resourceSelected", new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                UnsubscribeActionPanel.this.firePropertyChange(changeProperty, false, true);
            }
        });
    }

    public void setValue(final UnsubscribeActionProperties props) {
        final String transportID = props.getTransportID();
        // Null, empty or whitespace-only IDs leave the current selection alone. For example, "  "
        // trims to "" and is skipped, which keeps the default chosen in the constructor.
        if (transportID != null && !transportID.trim().equals("")) {
            m_resourceSelectionPanel.setResourceID (transportID);
        }

        m_subscriberNameField.setText (props.getDurableSubscriptionName());
        m_destinationField.setText (props.getDestination());
    }

    public UnsubscribeActionProperties getValue() {
        // Builds a fresh object on each call rather than returning the one given to setValue. The
        // transport ID may be null when nothing is selected.
        return new UnsubscribeActionProperties (m_resourceSelectionPanel.getResourceID (),
                                               m_subscriberNameField.getText (),
                                               m_destinationField.getText ());
    }

    private void X_buildGUI () {
        // Columns are the label at preferred width, a 5-pixel gap, then the field filling the
        // rest. Rows are three preferred-height rows with 5-pixel gaps, so the constraint "2, 4"
        // means the third column and the fifth row.
        double[][] size = {
                { TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.FILL },
                { TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.PREFERRED,
                  5, TableLayoutConstants.PREFERRED },
        };
        setLayout (new TableLayout (size));

        setBorder (BorderFactory.createEmptyBorder (5, 5, 5, 5));

        m_subscriberNameField = new ScrollingTagAwareTextField(m_store);
        m_destinationField = new ScrollingTagAwareTextField(m_store);

        add (new JLabel (GHMessages.UnsubscribeActionPanel_transport), "0, 0");
        // This getter call is what first creates the resource selection panel.
        add (getResourceSelectionPanel (), "2, 0");

        add (new JLabel (GHMessages.UnsubscribeActionPanel_durableSub), "0, 2");
        add (m_subscriberNameField, "2, 2");

        add (new JLabel (GHMessages.UnsubscribeActionPanel_destination), "0, 4");
        add (m_destinationField, "2, 4");
    }

    /**
     * Builds the panel once and reuses it. Selection is limited to the template IDs of the
     * "Transports" group, is tied to the containing test's ID, and is narrowed further by
     * UnsubscribeAddtionalFilters.
     */
    public ResourceSelectionPanel getResourceSelectionPanel() {
        if(m_resourceSelectionPanel  == null){
            ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(this, m_project);
            builder.setInfrastructureComponent(true);
            builder.setShowOptions(true);
            builder.setUnfilteredModel(m_unfilteredModel);
            builder.setStateModel(m_stateModel);
            builder.setSelectableTypes(new HashSet<String>(EditableResourceManagerUtils.getTemplateIDsOfGroup("Transports")));
            builder.setReferencedId(m_def.getContainingTest().getID());
            builder.setAdditionalFilters(new UnsubscribeAddtionalFilters());
            m_resourceSelectionPanel = builder.build();
        }
        return m_resourceSelectionPanel;
    }

    /**
     * Each call returns a new one-element list holding a transport filter for the project, built
     * with a feature set containing only DURABLE.
     */
    private class UnsubscribeAddtionalFilters implements ResourceSelectionAdditionalFilters {
        @Override
        public List<FilterModel> getFilterModels() {
            Set<TransportTemplate.Feature> features = new HashSet<TransportTemplate.Feature>();
            features.add(TransportTemplate.Feature.DURABLE);

            FilterModel transportFilter = FilterModelFactory.createTransportFilter(m_project, true, features );

            List<FilterModel> filters = new ArrayList<FilterModel>();
            filters.add(transportFilter);
            return filters;
        }
    }
}
