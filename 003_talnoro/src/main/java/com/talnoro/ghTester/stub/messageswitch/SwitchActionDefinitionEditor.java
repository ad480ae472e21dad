/*
 * Provides the editor for a switch action definition: a transport and formatter selector, a titled
 * subscription-configuration header panel, and an integer timeout field stacked in one panel. The
 * constructor builds the panel, loads the definition's values, and only then attaches listeners,
 * so loading does not mark the editor dirty. After that, changes to the transport, formatter,
 * subscriber settings or timeout call fireDirty. doSave copies the GUI state back into the
 * definition. The editor also acts as the SettingsPanelFactory that gives the header panel its
 * receive-request pane.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.A3GUIPaneEvent;
import com.talnoro.a3.a3core.A3GUIPaneListener;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.ghTester.component.model.InputResourceSelectionModel;
import com.talnoro.ghTester.gui.AbstractActionEditor;
import com.talnoro.ghTester.gui.EditableTransportAndFormatterPanel;
import com.talnoro.ghTester.gui.MessageActionHeaderListener;
import com.talnoro.ghTester.messageediting.ConsumerHeaderPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.resources.gui.messageactioneditor.SettingsPanelFactory;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextFields;
import com.talnoro.utils.ObservableMap;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.core.runtime.IAdaptable;

public class SwitchActionDefinitionEditor extends AbstractActionEditor<SwitchActionDefinition> implements
                SettingsPanelFactory {
    private final JPanel m_jpEditor = new JPanel();

    private EditableTransportAndFormatterPanel m_transportSelectionPanel;
    private ConsumerHeaderPanel m_consumerHeaderPanel;

    private ScrollingTagAwareTextField m_jtfTimeout;

    public SwitchActionDefinitionEditor(SwitchActionDefinition switchAction) {
        super(switchAction);

        // The order matters. The components must exist before they are filled, and the listeners
        // come last so that setting the initial values does not fire dirty events.
        X_buildPanel();
        X_initialise(switchAction);
        X_addListeners();

        // If the selector ends up showing a non-null transport that differs from the stored one,
        // the editor starts dirty so the shown value can be saved.
        String guiTransID = m_transportSelectionPanel.getTransportID();
        if (guiTransID != null && !guiTransID.equals(switchAction.getTransportID())) {
            fireDirty();
        }

        // The same check is made for the formatter. A null formatter from the selector never marks
        // the editor dirty.
        String guiFormatter = m_transportSelectionPanel.getFormatter();
        if (guiFormatter != null && !guiFormatter.equals(switchAction.getFormatterID())) {
            fireDirty();
        }
    }

    public SwitchActionDefinition getSwitchAction() {
        // getResource is typed as SwitchActionDefinition through the class's generic parameter, so
        // no cast is needed.
        return getResource();
    }

    @Override
    protected JComponent getComponent(Component parent) {
        return m_jpEditor;
    }

    @Override
    public void doSave() {
        super.doSave();

        SwitchActionDefinition switchAction = getSwitchAction();
        switchAction.setTransportID(m_transportSelectionPanel.getTransportID());
        switchAction.setFormatterID(m_transportSelectionPanel.getFormatter());

        // Each save writes the header state into a new SimpleXMLConfig. This replaces the
        // definition's subscriber config instead of merging into it.
        Config subscriberConfig = new SimpleXMLConfig();
        m_consumerHeaderPanel.saveState(subscriberConfig);
        switchAction.setSubscriberConfig(subscriberConfig);
        // The timeout is stored as the field's raw text, which the tag-aware field may fill with
        // tags rather than a plain number.
        switchAction.setTimeout(m_jtfTimeout.getText());
    }

    @Override
    public void dispose() {
        super.dispose();
        // The transport selector is disposed explicitly after the superclass disposal.
        m_transportSelectionPanel.dispose();
    }

    @Override
    public void init(final IAdaptable input, IWorkbenchPartSite site) {
        super.init(input, site);
        // The selector's resource selection model needs the editor input, which is only available
        // here, not in the constructor.
        m_transportSelectionPanel.setResourceSelectionModel(new InputResourceSelectionModel(input));
    }

    private void X_buildPanel() {
        JPanel transport = new JPanel(new TableLayout(new double[][] { {
                TableLayout.FILL}, {
                TableLayout.PREFERRED}}));
        // The selector is created for the CONSUMER transport feature and tied to the containing
        // test's ID.
        m_transportSelectionPanel = new EditableTransportAndFormatterPanel(getResource().getProject(),
                                    TransportTemplate.Feature.CONSUMER, getResource().getContainingTest().getID(), null);
        transport.add(m_transportSelectionPanel, "0,0");

        JPanel headers = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL}, {
                TableLayout.PREFERRED}}));
        headers
                        .setBorder(BorderFactory.createTitledBorder(GHMessages.SwitchActionDefinitionEditor_subcriptionConfiguration));
        // Passing this as the SettingsPanelFactory means the header panel gets its pane from
        // createPane below.
        m_consumerHeaderPanel = new ConsumerHeaderPanel(getResource().getProject(),
                                    new ProjectTagDataStore(getResource().getProject()), this, new ObservableMap());
        headers.add(m_consumerHeaderPanel, "0,0");

        JPanel timeout = new JPanel(new TableLayout(new double[][] { {
                        TableLayout.PREFERRED, 5, TableLayout.FILL}, {
                        TableLayout.PREFERRED}}));
        // The timeout field resolves tags against the action's own tag data store.
        m_jtfTimeout = ScrollingTagAwareTextFields.createIntegerTextField(getResource().getTagDataStore());
        timeout.add(new JLabel(GHMessages.SwitchActionDefinitionEditor_timeout), "0,0");
        timeout.add(m_jtfTimeout, "2,0");

        // There is one filling column and three preferred-height rows (transport, headers,
        // timeout) separated by 5-pixel gaps.
        m_jpEditor.setLayout(new TableLayout(new double[][] { {
                        TableLayout.FILL}, {
                        TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
        m_jpEditor.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        m_jpEditor.add(transport, "0,0");
        m_jpEditor.add(headers, "0,2");
        m_jpEditor.add(timeout, "0,4");
    }

    private void X_addListeners() {

        m_transportSelectionPanel.addListener(new MessageActionHeaderListener() {
            @Override
            public void linkedStateChanged() {}

            @Override
            public void formatterSelected(String formatterID) {
                fireDirty();
            }

            @Override
            public void transportSelected(String transportID) {
                // The header panel is switched to the new transport before the editor is marked
                // dirty, so its settings match the chosen transport.
                m_consumerHeaderPanel.setTransportID(transportID);
                fireDirty();
            }
        });
        m_consumerHeaderPanel.addSettingsPanelListener(new A3GUIPaneListener() {
            @Override
            public void onA3GUIPanelEvent(A3GUIPaneEvent ev) {
                fireDirty();
            }
        });

        // Insert, remove and attribute changes all fire dirty, so any edit of the timeout text
        // counts as a change.
        m_jtfTimeout.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                fireDirty();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                fireDirty();

            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                fireDirty();

            }
        });
    }

    private void X_initialise(SwitchActionDefinition switchAction) {
        // Transport and formatter
        m_transportSelectionPanel.setTransportID(switchAction.getTransportID());
        m_transportSelectionPanel.setFormatter(switchAction.getFormatterID());

        // Consumer configuration
        m_consumerHeaderPanel.setTransportID(m_transportSelectionPanel.getTransportID());
        if (switchAction.getSubscriberConfig() != null) {
            // Without a stored subscriber config, the header panel keeps its defaults and its
            // enabled state is left unchanged.
            m_consumerHeaderPanel.restoreState(switchAction.getSubscriberConfig());

            // The subscriber config is read-only if the action was generated
            m_consumerHeaderPanel.setEnabled(switchAction.getGeneratedFrom() == null);
        }

        m_jtfTimeout.setText(switchAction.getTimeout());
    }

    @Override
    public A3GUIPane createPane(A3GUIFactory factory, Transport transport, TagSupport tagSupport) {
        // Supplies the receive-request pane that the header panel shows for the selected
        // transport.
        return factory.getReceiveRequestPanel(transport, tagSupport);
    }

    @Override
    public String getHeaderPaneTitle() {
        // No title is given for the header pane.
        return null;
    }

}
