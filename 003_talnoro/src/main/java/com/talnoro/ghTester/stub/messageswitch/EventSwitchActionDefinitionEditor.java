/*
 * Builds the Swing form that edits an event switch action definition. It has three fields: a
 * behaviour combo filled from the keys of the registered behaviour templates, an event combo
 * filled with the selected template's event names, and a tag-aware text field for the event
 * source. The constructor builds the panel, seeds it from the given definition, and only then
 * attaches listeners, so seeding never marks the editor dirty. After that, each user change fires
 * dirty, and changing the behaviour also rebuilds the event list. doSave copies the three fields
 * back into the definition and regenerates its technical description.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.ghTester.behaviour.BehaviourTemplate;
import com.talnoro.ghTester.behaviour.BehaviourTemplates;
import com.talnoro.ghTester.behaviour.Method;
import com.talnoro.ghTester.gui.AbstractActionEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

public class EventSwitchActionDefinitionEditor extends AbstractActionEditor<EventSwitchActionDefinition>
{
    private final JPanel m_jpEditor = new JPanel();

    private ScrollingTagAwareTextField m_jtfEventSource;

    /**
     * Its model is replaced wholesale by X_updateEventsModel, so it only ever lists the events of
     * the currently selected behaviour.
     */
    private JComboBox m_jcbEvents;

    /**
     * Holds the behaviour template keys; its selection drives the contents of m_jcbEvents.
     */
    private JComboBox m_jcbBehaviours;

    /**
     * Create a new editor associated with the provided data.
     *
     * @param switchAction
     *            The editor data. Can be a new or passed in data
     */
    public EventSwitchActionDefinitionEditor(EventSwitchActionDefinition switchAction)
    {
        super(switchAction);

        X_buildPanel();

        // If we've been given an already formed definition, we need to seed
        // the panel with the user selected value
        if (StringUtils.isNotBlank(switchAction.getFormatterID()))
        {
            // The behaviour must be selected and the event model rebuilt before the callback is
            // selected. A non-editable JComboBox ignores setSelectedItem for a value not in its
            // list, so selecting the event first would lose it.
            m_jcbBehaviours.setSelectedItem(switchAction.getFormatterID());
            X_updateEventsModel();
            m_jcbEvents.setSelectedItem(switchAction.getCallbackName());
        }
        // Runs whether or not a formatter ID was present, so a definition with only an event
        // source still shows it.
        m_jtfEventSource.setText(switchAction.getEventSource());

        // Listeners are attached last so that the programmatic selections above do not fire dirty
        // notifications.
        X_addListeners();
    }

    /**
     * @return the edited case action definition
     */
    public EventSwitchActionDefinition getSwitchAction()
    {
        return getResource();
    }

    @Override
    protected JComponent getComponent(Component parent)
    {
        return m_jpEditor;
    }

    @Override
    public void doSave()
    {
        super.doSave();

        // Associate the content with the definition.
        EventSwitchActionDefinition switchAction = getSwitchAction();
        // The transport ID is a fixed value, whatever the user selected.
        switchAction.setTransportID("Behaviour");
        // String.valueOf turns an empty selection into the text "null" rather than a null
        // reference.
        switchAction.setFormatterID(String.valueOf(m_jcbBehaviours.getSelectedItem()));
        switchAction.setCallbackName(String.valueOf(m_jcbEvents.getSelectedItem()));
        switchAction.setEventSource(m_jtfEventSource.getText());

        // Runs after all four setters so the description reflects the values just saved.
        switchAction.generateTechnicalDescription();
    }

    // Private Methods

    /**
     * Create the panel.
     */
    private void X_buildPanel()
    {
        m_jtfEventSource = new ScrollingTagAwareTextField(getResource().getTagDataStore());
        m_jcbEvents = new JComboBox();
        // A JComboBox built from a non-empty array selects its first entry, so a behaviour is
        // already selected before the event model is built below.
        m_jcbBehaviours = new JComboBox(BehaviourTemplates.getInstances().keySet().toArray() );

        // Fills the event combo for that initial behaviour; with no templates registered the event
        // list stays empty.
        X_updateEventsModel();

        // Layout full panel.
        double[][] dCols =
                { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
        JPanel panel = new JPanel(new TableLayout(dCols));
        panel.add(new JLabel(GHMessages.EventSwitchActionDefinitionEditor_behaviour), "0,0");
        panel.add(m_jcbBehaviours, "2,0");
        panel.add(new JLabel(GHMessages.EventSwitchActionDefinitionEditor_event), "0,2");
        panel.add(m_jcbEvents, "2,2");
        panel.add(new JLabel(GHMessages.EventSwitchActionDefinitionEditor_instance), "0,4");
        panel.add(m_jtfEventSource, "2,4");

        m_jpEditor.setLayout(new BorderLayout());
        m_jpEditor.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        m_jpEditor.add(panel);

    }

    private void X_updateEventsModel()
    {
        // The lookup yields null when nothing is selected or the key is unknown, and that case
        // leaves the event list empty.
        final BehaviourTemplate bt = BehaviourTemplates.getInstances().get( m_jcbBehaviours.getSelectedItem() );
        final List<String> evts = new ArrayList<String>();
        if( bt != null )
        {
            for( final Method.Event e : bt.getEvents() )
            {
                evts.add( e.getName() );
            }
        }

        // The new DefaultComboBoxModel selects its first event if there is one, so a behaviour
        // change resets the chosen event to the first event of the new template.
        m_jcbEvents.setModel( new DefaultComboBoxModel( evts.toArray() ) );
    }

    /**
     * Add any reloading listeners.
     */
    private void X_addListeners()
    {
        m_jcbBehaviours.addItemListener( new ItemListener()
        {
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                // An ItemListener receives both the deselect and the select event of one change,
                // so this runs twice per behaviour switch; rebuilding the model twice gives the
                // same result.
                fireDirty();
                X_updateEventsModel();
            }
        } );

        // Add an item listener
        m_jcbEvents.addItemListener( new ItemListener()
        {
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                // Any change of event selection marks the editor as needing a save.
                fireDirty();
            }
        } );

        // Add a text listener
        m_jtfEventSource.getDocument().addDocumentListener( new DocumentListener()
        {
            // changedUpdate reports attribute changes; together with insert and remove, every edit
            // to the event source marks the editor dirty.
            @Override
            public void changedUpdate( DocumentEvent e )
            {
                fireDirty();
            }

            @Override
            public void insertUpdate( DocumentEvent e )
            {
                fireDirty();
            }

            @Override
            public void removeUpdate( DocumentEvent e )
            {
                fireDirty();
            }
        } );
    }

}
