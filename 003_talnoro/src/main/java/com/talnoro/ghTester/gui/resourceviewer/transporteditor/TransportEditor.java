/*
 * Swing editor for a transport definition. It keeps a config snapshot of the definition's
 * transport state and shows a configuration tab built from a pane that a factory supplies for the
 * transport template; applying the page copies the edits back into the definition. Name-field
 * edits and pane CONTENTS_CHANGED events both mark the editor dirty. The pane is created lazily
 * and cached, so the config tab, init and the test button all share one instance. The test button
 * builds a transport from the pane's current state, runs its test and reports the result in a
 * dialog.
 */
package com.talnoro.ghTester.gui.resourceviewer.transporteditor;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.A3GUIPaneEvent;
import com.talnoro.a3.a3core.A3GUIPaneListener;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.GUIFactoryManager;
import com.talnoro.a3.a3utils.TransportAuthenticationManager;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.probe.ui.PhysicalResourceEditor;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.EditorLauncher;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.gui.SystemConsoleServicesFactory;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.core.runtime.IAdaptable;

public class TransportEditor
extends PhysicalResourceEditor<TransportDefinition>
implements A3GUIPaneListener
{
    /**
     * Context-map key under which the editor input is handed to the config pane; RESOURCE_ID below
     * is the key for the resource's ID.
     */
    public static final String IADAPTABLE_CONTEXT_INFO = "iadaptable";
    public static final String RESOURCE_ID = "resourceId";

    private final TransportDefinition m_definition;
    /**
     * Working copy of the transport state: it is filled from the definition in the constructor,
     * given to the pane to render, and restored into the definition by X_applyChanges.
     */
    private final Config m_transportConfig = new SimpleXMLConfig();
    private final TransportTemplate m_transportTemplate;
    private final JTextField m_jtfName = new JTextField();
    /**
     * Created on first use by X_getConfigPanel and left null if creation fails, so a later call
     * tries again.
     */
    private A3GUIPane m_transportConfigPanel;
    private final AuthenticationManager m_authenticationManager;
    private final EditorLauncher m_editorLauncher;
    private final boolean m_supportsNaming;

    public TransportEditor(TransportDefinition definition, AuthenticationManager authMgr, EditorLauncher editorLauncher, boolean supportsNaming) {
        super(definition);
        m_supportsNaming = supportsNaming;

        m_definition = definition;
        m_editorLauncher = editorLauncher;

        m_transportTemplate = m_definition.getTransportTemplate();
        // The name is set before the document listener below is attached, so loading it does not
        // mark the editor dirty; clearDirty then makes the editor start clean after the snapshot
        // is taken.
        m_jtfName.setText(definition.getName());

        definition.saveTransportState(m_transportConfig);
        clearDirty();

        m_authenticationManager = authMgr;

        // Any insert, removal or attribute change in the name field marks the editor dirty.
        m_jtfName.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                fireDirty();
            }
            public void insertUpdate(DocumentEvent e) {
                fireDirty();
            }
            public void removeUpdate(DocumentEvent e) {
                fireDirty();
            }
        });

        // Only CONFIGURATION_TAB_NAME gets a custom factory in getPageProviderFactory; the other
        // tab names use the superclass one.
        withPages(CONFIGURATION_TAB_NAME, PROBES_TAB_NAME,
                DocumentationPanel.TAB_NAME);
    }

    /**
     * Each new configuration page wraps a freshly built getConfigPanel() component and routes
     * applyChanges to X_applyChanges; any other tab name goes to the superclass.
     */
    @Override
    protected PageProviderFactory getPageProviderFactory(String name) {
        if (CONFIGURATION_TAB_NAME.equals(name)) {
            return new AbstractPageProviderFactory(CONFIGURATION_TAB_NAME) {
                @Override
                public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
                    return new ComponentPageProvider(getName(), getConfigPanel()) {
                        @Override
                        public void applyChanges() {
                            TransportEditor.this.X_applyChanges();
                        }
                    };
                }
            };
        }
        return super.getPageProviderFactory(name);
    }

    @Override
    public void onA3GUIPanelEvent(A3GUIPaneEvent event) {
        // Only CONTENTS_CHANGED events mark the editor dirty; all other ids are ignored.
        if (event.getId() == A3GUIPaneEvent.CONTENTS_CHANGED) {
            fireDirty();
        }
    }

    /**
     * Order matters: the pane first writes its edits into m_transportConfig, then the name is
     * copied, and only then is the updated config restored into the definition, so the definition
     * receives the pane's latest values.
     */
    private void X_applyChanges() {
        X_getConfigPanel().saveState(m_transportConfig);
        m_definition.setName(m_jtfName.getText());
        m_definition.restoreTransportState(m_transportConfig);
    }

    private JPanel X_getNamePanel() {
        // Two columns: the label at preferred width, a 5-pixel gap, then the text field filling
        // the rest; one row at preferred height. Cells are addressed as "column,row".
        JPanel ret = new JPanel(new TableLayout(new double [][] { { TableLayout.PREFERRED, 5, TableLayout.FILL }, {TableLayout.PREFERRED } }));
        ret.add(new JLabel(GHMessages.TransportEditor_name), "0,0");
        ret.add(m_jtfName, "2,0");
        ret.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        return ret;
    }

	/**
	 * Calls super.init first; a pane that implements UsesResourceSelection is then given the
	 * project plus the tree and UI state models adapted from the input.
	 */
	@Override
	public void init(IAdaptable input, IWorkbenchPartSite site) {
		super.init(input, site);

        if (X_getConfigPanel() instanceof UsesResourceSelection) {
            ComponentTreeModel treeModel = getInput().getAdapter(ComponentTreeModel.class);
            ApplicationModelUIStateModel stateModel = getInput().getAdapter(ApplicationModelUIStateModel.class);
            ((UsesResourceSelection) X_getConfigPanel()).initResourceSelection(getResource().getProject(), treeModel, stateModel);
        }
	}
	
    /**
     * Builds a new component tree on each call around the shared cached pane. If the pane or its
     * component is null, the scroll pane stays empty and the tab shows a blank area. The name row
     * appears only when m_supportsNaming is set.
     */
    private JComponent getConfigPanel() {
        JPanel m_jpMain = new JPanel(new BorderLayout());
        JScrollPane scroll = new JScrollPane();
        scroll.setBorder(BorderFactory.createEmptyBorder());

        JPanel config = new JPanel(new BorderLayout());

        A3GUIPane configPanel = X_getConfigPanel();

        if (configPanel != null) {
            JComponent c = configPanel.getComponent(m_transportConfig);
            if (c != null) {
                JPanel panel = new JPanel(new BorderLayout());
                if(m_supportsNaming) {
                    panel.add(X_getNamePanel(), BorderLayout.NORTH);
                }
                panel.add(c, BorderLayout.CENTER);
                JPanel buttonPanel = X_getTestButtonPanel(m_jpMain);
                panel.add(buttonPanel, BorderLayout.SOUTH);
                // The test button is the only child that X_getTestButtonPanel adds, so index 0 is
                // that button.
                GuideAccessibles.guideEnable((JButton)(buttonPanel.getComponent(0)), "test_transport");
                scroll.getViewport().add(panel);
            }
        }

        config.add(scroll, BorderLayout.CENTER);
        config.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        m_jpMain.add(config, BorderLayout.CENTER);

        return m_jpMain;
    }

    /**
     * Lazily creates the pane through the GUI factory registered under the template's name. A
     * missing factory throws, and the catch turns that into a logged error and a null result;
     * because the field stays null, the next call tries again.
     */
    private A3GUIPane X_getConfigPanel()
    {
        if (m_transportConfigPanel == null)
        {
        	ObservableMap context = new ObservableMap();
            try
            {
                A3GUIFactory factory = GUIFactoryManager.getA3GUIFactory(m_transportTemplate.getName());
                if (factory == null) {
                	throw new RuntimeException(MessageFormat.format(GHMessages.TransportEditor_noGUI, m_transportTemplate.getName()));
                }
                m_transportConfigPanel = factory.getTransportConfigPane(new TagSupport(new ProjectTagDataStore(getResource().getProject())));
                // Without a project the context map is left empty, but the pane is still created
                // and this editor still listens to it.
                if (getResource().getProject() != null) {
                    // The pane listens to the context map only while the entries below are put;
                    // the finally block unregisters it once setup ends.
                    context.addListener(m_transportConfigPanel);
                    context.put(RESOURCE_ID, getResource().getID());
                    context.put("project", getResource().getProject());
                    if (m_authenticationManager != null) {
                        context.put("authenticationManager", m_authenticationManager);
                    }
                    if(m_editorLauncher != null) {
                        context.put("EditorLauncher", m_editorLauncher);
                    }
                    if (getInput() != null) {
                        context.put(IADAPTABLE_CONTEXT_INFO, getInput());
                    }
                }
                // Lets onA3GUIPanelEvent mark the editor dirty when the pane's contents change.
                m_transportConfigPanel.addA3GUIPanelListener(this);
            }
            catch (Exception a3e)
            {
            	a3e.printStackTrace();
                m_transportConfigPanel = null;
                Logger.getLogger(TransportEditor.class.getName()).log(Level.SEVERE, null, a3e);
            }
            finally {
                if (m_transportConfigPanel != null) {
                    context.removeListener(m_transportConfigPanel);
                }
            }
        }
        return m_transportConfigPanel;
    }

    /**
     * Mutable holder for one test run's message and outcome. The button listener owns a single
     * instance and resets it at the start of every click.
     */
    private class testResult
    {
        public testResult()
        {
            msg = new StringBuilder();
            testPassed = false;
        }
        public StringBuilder msg;
        public boolean testPassed;
    }

    /**
     * Creates the panel holding the test button; parent is the component the result dialogs are
     * placed over.
     */
    private JPanel X_getTestButtonPanel(final JComponent parent) {
         JPanel testButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 3));
         JButton testButton = new JButton(GHMessages.TransportEditor_testTransport);
         testButton.addActionListener(new ActionListener() {
             final testResult result = new testResult();
             @Override
            public void actionPerformed(ActionEvent e) {
                 result.testPassed = false;
                 result.msg.delete(0, result.msg.length());
                 JComponent src = (JComponent) e.getSource();
                 src.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                 try {
                    // Saves the pane's current state into a fresh config, so unsaved edits are
                    // tested without touching m_transportConfig or the definition.
                    Config config = new TagDataStoreConfig(new ProjectTagDataStore(getResource().getProject()));
                    X_getConfigPanel().saveState(config);
                    // The new transport gets the authentication manager when it accepts one, plus
                    // the resource ID, and a display name and type taken from the template.
                    Transport transport = m_transportTemplate.create(config);
                    if (transport instanceof TransportAuthenticationManager) {
                        ((TransportAuthenticationManager) transport).setAuthenticationManager(m_authenticationManager);
                    }
                    transport.setID(getResource().getID());
                    transport.setDisplayName(m_transportTemplate.getPhysicalName());
                    transport.setType(m_transportTemplate.getName());

                    // The supplier is obtained before the test runs and read only after it
                    // finishes.
                    Supplier<Optional<String>> outputSupplier =
                    		getInput().getAdapter(SystemConsoleServicesFactory.class).create().createMarkedContentSupplier();
                    // Transports that depend on the project are tested with it; all others use the
                    // plain test.
                    if (transport instanceof ProjectDependentTestableTransport) {
                        result.testPassed = ((ProjectDependentTestableTransport) transport).testTransport(result.msg, getResource().getProject());
                    }
                    else {
                        result.testPassed = transport.testTransport(result.msg);
                    }
                     		

                     // if successfull and there is no message in the builder, just add a little msg saying we connected successfully
                    if (result.testPassed && result.msg.length() == 0) {
                        result.msg.append(MessageFormat.format(GHMessages.TransportEditor_successfullyConnected,
                                transport.getDisplayName()));
                    }

                    Optional<String> output = outputSupplier.get();
                    // include the captured console output as details when there is any
                    if (output.isPresent()) {
                        // Success shows an info-style dialog; failure keeps the details unwrapped
                        // so the output lines keep their layout.
                        if (result.testPassed) {
                            GHExceptionDialog.Builder b = new GHExceptionDialog.Builder(result.msg.toString());
                            b.parent(parent);
                            b.detailedMessage(output.get());
                            b.title(GHMessages.TransportEditor_transportTestRes1);
                            b.info();
                            GHExceptionDialog.showDialog(b);
                        } else {
                            GHExceptionDialog.Builder b = new GHExceptionDialog.Builder(result.msg.toString());
                            b.parent(parent);
                            b.detailedMessage(output.get());
                            b.detailsLineWrapped(false);
                            b.title(GHMessages.TransportEditor_transportTestRes2);
                            GHExceptionDialog.showDialog(b);

                        }
                    } else {
                        // Without captured output, a plain info or error box with its own title
                        // shows just the message.
                        if (result.testPassed) {
                            GeneralGUIUtils.showInfoWithTitle(result.msg,
                            		GHMessages.TransportEditor_transportTestRes3, parent);
                         } else {
                            GeneralGUIUtils.showErrorWithTitle(result.msg,
                            		GHMessages.TransportEditor_transportTestRes4, parent);
                         }
                    }
                 } catch (Throwable ex) {
                    // Any throwable from building, configuring or testing the transport is shown
                    // in an exception dialog built from it, with no parent set.
                    GHExceptionDialog.Builder b = new GHExceptionDialog.Builder(ex);
                    GHExceptionDialog.showDialog(b);
                 } finally {
                     // Runs on every path, so the wait cursor is always cleared.
                     src.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                 }
             }
         });
         testButtonPanel.add(testButton);
         return testButtonPanel;
    }
}
