/*
 * Shows and edits the list of result-publisher report settings attached to one publishable
 * resource, with Add, Edit, Remove and Set as Default actions. FACTORY builds the panel for a
 * resource viewer, registers it with that viewer under RESULT_PUBBLISHER_CHANGED, and wraps it so
 * the viewer's applyChanges reaches the panel. Add, edit and remove change only the list model and
 * fire the property change; the resource is updated only when applyChanges copies the model back.
 * Set as Default is different: it writes straight into the project's publisher settings and marks
 * the project definition changed. The constructor builds the UI, loads the model and only then
 * attaches listeners, because the listeners need the list and buttons that X_initUI creates.
 */
package com.talnoro.ghTester.gui.resultpublisher;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewers;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.PublishableResource;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherFactory;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherSettings;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ResultPublisherSuitePanel extends JPanel implements PageProvider {

    /**
     * Localized tab label, used both as the factory's page name and as the value returned by
     * getName.
     */
    private static final String TAB_NAME = GHMessages.ResultPublisherSuitePanel_publishResults;
    /**
     * Property name fired by X_fireChangedEvent; the factory registers the panel with the viewer
     * under this same name.
     */
    public static final String RESULT_PUBBLISHER_CHANGED = "resultPublishersChanged";
    public static final PageProviderFactory FACTORY = new AbstractPageProviderFactory(TAB_NAME) {
        @Override
        public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
            ResultPublisherSuitePanel panel = new ResultPublisherSuitePanel(viewer.getResource());
            AbstractResourceViewers.registerResourceChanger(viewer, RESULT_PUBBLISHER_CHANGED, panel);
            // The page wrapper forwards applyChanges, so the viewer's apply step runs the panel's
            // copy from the model back into the resource.
            return new ComponentPageProvider(getName(), panel) {

                @Override
                public void applyChanges() {
                    panel.applyChanges();
                }
            };
        }
    };

    private JList<ResultPublisherReportSettings> m_pubSettingsList;
    /**
     * Working copy of the resource's settings; it stays separate from the resource until
     * applyChanges.
     */
    private DefaultListModel<ResultPublisherReportSettings> m_pubSettingsModel;

    private JButton m_addButton;
    private JButton m_editButton;
    private JButton m_removeButton;
    private JButton m_defaultButton;

    private final Project m_project;
    private final EditableResource m_resource;
    
    private final List<ResultPublisherReportSettings> m_removedReportSettings = new ArrayList<ResultPublisherReportSettings>();
    
    /**
     * The resource must be a PublishableResource, because both X_loadFromResource and applyChanges
     * cast it and would throw ClassCastException otherwise.
     */
    public ResultPublisherSuitePanel(EditableResource resource) {
        m_resource = resource;
        m_project = resource.getProject();
        
        X_initUI();
        X_loadFromResource();
        X_addActions();
    }
    

    /**
     * The list's tooltip explains why a row is flagged, but only for entries whose publisher is
     * deleted. locationToIndex returns the nearest row, so hovering below the last row reports on
     * that last entry; -1 only occurs for an empty list.
     */
    private static JList<ResultPublisherReportSettings> X_createPubSettingsList(ListModel<ResultPublisherReportSettings> model) {
        return new JList<ResultPublisherReportSettings>(model) {
            @Override
            public String getToolTipText(MouseEvent evt) {
                int index = locationToIndex(evt.getPoint());
                if (index < 0) {
                    return "";
                }
                ResultPublisherReportSettings settings = getModel().getElementAt(index);
                if (X_isPublisherDeleted(settings)) {
                    return MessageFormat.format(GHMessages.ResultPublisherSuitePanel_publisherNoLongerExists, settings.getResultPublisherDefinition().getSettings().getName());
                }
                return "";
            }
        };
    }
    
    /**
     * Builds the list, the Delete key binding and the layout. Columns are a 5px margin, the list
     * filling the width, a 2px gap, the button column and a 5px margin. The list spans rows 2 and
     * 3 beside the buttons.
     */
    private void X_initUI() {
        m_pubSettingsModel = new DefaultListModel<ResultPublisherReportSettings>();
        m_pubSettingsList = X_createPubSettingsList(m_pubSettingsModel);
        m_pubSettingsList.setVisibleRowCount(10);
        m_pubSettingsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_pubSettingsList.setCellRenderer(new ReportSettingsCellRender());

        //Delete item
        KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        // The binding works only while the list has focus. The localized message string is the
        // action key, so the input map entry and the action map entry must use the same constant.
        m_pubSettingsList.getInputMap(JComponent.WHEN_FOCUSED).put(delete, GHMessages.ResultPublisherSuitePanel_deleteSelection);
        m_pubSettingsList.getActionMap().put(GHMessages.ResultPublisherSuitePanel_deleteSelection, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // X_removeSelection shows its confirmation before it checks the selection, so this
                // guard keeps Delete from asking about nothing. The Remove button gets the same
                // protection from being disabled.
                if (m_pubSettingsList.getSelectedIndex() > -1) {
                    X_removeSelection();
                }
            }});
        
        double[][] size = { { 5, TableLayout.FILL, 2, TableLayout.PREFERRED, 5 }, { 5, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 5 } };    
        JPanel panel = new JPanel(new TableLayout(size));

        panel.add(new JLabel(GHMessages.ResultPublisherSuitePanel_resultPublisherSetting), "1,1");
        panel.add(new JScrollPane(m_pubSettingsList), "1,2,1,3");
        
        panel.add(X_createButtons(), "3,2");
        
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);

        // Nothing is selected yet at this point, so only Add starts enabled.
        X_updateButtonState();
    }
    
    /**
     * An entry counts as deleted when its definition's settings have type DELETED. Such entries
     * can still be removed but not edited or made default, and the renderer draws them with an
     * error border.
     */
    private static boolean X_isPublisherDeleted(ResultPublisherReportSettings reportSettings) {
       if (reportSettings.getResultPublisherDefinition().getSettings().getType() == ResultPublisherFactory.ResultPublisherType.DELETED) {
         return true;
        }
        return false;
    }


    /**
     * The four buttons are stacked in one column of preferred size, in the order Add, Edit,
     * Remove, Set as Default.
     */
    private Component X_createButtons() {
        m_addButton = new JButton(GHMessages.ResultPublisherSuitePanel_add);
        m_editButton = new JButton(GHMessages.ResultPublisherSuitePanel_edit);
        m_removeButton = new JButton(GHMessages.ResultPublisherSuitePanel_remove);
        m_defaultButton = new JButton(GHMessages.ResultPublisherSuitePanel_setAsDefault);
        m_defaultButton.setToolTipText(GHMessages.ResultPublisherSuitePanel_useAsDefaultSetting);

        JPanel panel = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED}, {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));

        panel.add(m_addButton, "0,0");
        panel.add(m_editButton, "0,1");
        panel.add(m_removeButton, "0,2");
        panel.add(m_defaultButton, "0,3");

        return panel;
    }

    private void X_addActions() {
        m_addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                X_addNew();
            }
        });

        m_editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                X_editSelected();
            }
        });

        m_removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                X_removeSelection();
            }
        });

        m_defaultButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                X_setAsDefault();
            }
        });

        m_pubSettingsList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent event) {
                X_updateButtonState();
            }
        });

        // Double-click calls the same method as the Edit button, which itself does nothing when no
        // row is selected.
        m_pubSettingsList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    X_editSelected();
                }
            }});
    }

    /**
     * Refuses with a message when the project defines no publishers. Otherwise it reads
     * wasCancelled and getValue directly after setVisible, so it depends on the dialog blocking
     * until it is closed.
     */
    protected void X_addNew() {
        ResultPublisherDefinition[] publishers = ResultPublisherUtils.getPublishers(m_project);
        if (publishers.length < 1) {
            JOptionPane.showMessageDialog(m_pubSettingsList, GHMessages.ResultPublisherSuitePanel_noResultPublosher);
            return;
        }

        ResultPublisherReportSettingsDialog dlg = new ResultPublisherReportSettingsDialog(SwingUtilities.getWindowAncestor(this), m_project, m_resource, DialogMode.Add);
        dlg.setVisible(true);
        if(!dlg.wasCancelled()) {
            m_pubSettingsModel.addElement(dlg.getValue());
            //select the one we've just added:
            int index = m_pubSettingsModel.getSize() - 1;
            m_pubSettingsList.setSelectedIndex(index);

            //announce that the settings have changed
            X_fireChangedEvent();
        }

        X_updateButtonState();
    }


    /**
     * The dialog works on a deep clone, so Cancel leaves the listed entry untouched. Without any
     * project publishers it returns silently.
     */
    protected void X_editSelected() {
        ResultPublisherDefinition[] publishers = ResultPublisherUtils.getPublishers(m_project);
        if (publishers.length < 1) {
            return;
        }

        int index = m_pubSettingsList.getSelectedIndex();
        if (index > -1) {
            ResultPublisherReportSettings reportSettings = m_pubSettingsModel.get(index);
            ResultPublisherReportSettingsDialog dlg = new ResultPublisherReportSettingsDialog(SwingUtilities.getWindowAncestor(this), m_project, m_resource, DialogMode.Edit);
            dlg.setValue(reportSettings.deepClone());
            dlg.setVisible(true);

            if(!dlg.wasCancelled()) {
                //fill in the value
                m_pubSettingsModel.remove(index);
                m_pubSettingsModel.add(index, dlg.getValue());
                m_pubSettingsList.setSelectedIndex(index);

                //announce that the settings have changed
                X_fireChangedEvent();
            }
        }

        X_updateButtonState();
    }

    /**
     * Asks for confirmation first; No, or closing the dialog, leaves the list unchanged.
     */
    protected void X_removeSelection() {
        if (JOptionPane.showConfirmDialog(m_pubSettingsList, GHMessages.ResultPublisherSuitePanel_youAreAboutToDelete,
                                          GHMessages.ResultPublisherSuitePanel_warning, JOptionPane.YES_NO_OPTION,
                                          JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }

        int index = m_pubSettingsList.getSelectedIndex();
        
        if (index > -1) {
            ResultPublisherReportSettings settings = m_pubSettingsModel.remove(index);
            // The neighbour to select comes from the remaining size and the removed index; a
            // negative result means there is nothing left to select.
            index = GeneralGUIUtils.getIndexToSelectAfterDelete(m_pubSettingsModel.size(),index);
            
            //announce that the settings have changed
            X_fireChangedEvent();
            
            if(index > -1) {
                m_pubSettingsList.setSelectedIndex(index);
            }
        }
        X_updateButtonState();
    }

    /**
     * Makes the selected entry its publisher's default. The publisher is looked up by name in the
     * project's current list instead of using the entry's own definition object, so the default
     * lands on the live project publisher.
     */
    protected void X_setAsDefault() {
        ResultPublisherReportSettings settings = m_pubSettingsList.getSelectedValue();
        ResultPublisherSettings publisherSettings = settings.getResultPublisherDefinition().getSettings();

        if (settings != null) {
            //Confirm with the user that they really want to do this;
            if (JOptionPane.showConfirmDialog(m_pubSettingsList, 
                                              MessageFormat.format(GHMessages.ResultPublisherSuitePanel_youAreAboutToSet, publisherSettings.getName(), publisherSettings.getName()),
                                              GHMessages.ResultPublisherSuitePanel_warning, JOptionPane.YES_NO_OPTION,
                                              JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }

            ResultPublisherDefinition publisher = ResultPublisherUtils.getResultPublisherByName(m_project, publisherSettings.getName());
            if (publisher != null) {
                publisherSettings = publisher.getSettings();
            } else {
                JOptionPane.showMessageDialog(m_pubSettingsList, GHMessages.ResultPublisherSuitePanel_resultPublisher);
                return;
            }

            // A deep clone is stored, so later edits to the list entry do not change the default.
            // The project is marked changed directly, because this does not go through
            // applyChanges.
            publisherSettings.setDefaultReportSettings(settings.deepClone());
            m_project.getProjectDefinition().setHasChanged(true);
            X_updateButtonState();
            m_pubSettingsList.validate();
            // Repainting makes the renderer re-check every row, which moves the bold default
            // marker to the new entry.
            m_pubSettingsList.repaint();
        }
    }

    /**
     * Add is always enabled and Remove needs any selection. Edit and Default also need the
     * selected publisher not to be deleted.
     */
    protected void X_updateButtonState() {
        ResultPublisherReportSettings settings = m_pubSettingsList.getSelectedValue();
        m_addButton.setEnabled(true);
        m_removeButton.setEnabled(settings != null);
        m_editButton.setEnabled(settings != null && (!X_isPublisherDeleted(settings)));
        m_defaultButton.setEnabled(settings != null && (!X_isPublisherDeleted(settings)));
    }

    /**
     * Each row shows the entry's display name and icon. The default marker and bold font appear
     * when the entry equals the default of the project publisher with the same name. A null value
     * shows a generic label.
     */
    private class ReportSettingsCellRender extends DefaultListCellRenderer {

        private static final String ICON_PATH = "com/talnoro/ghTester/images/resultPublisher16.png";
        private final Icon m_icon = GeneralGUIUtils.getIcon(ICON_PATH);
        /**
         * Both fonts are taken once from the renderer's initial font. One renderer component is
         * reused for every row.
         */
        private final Font m_plainFont = getFont();
        private final Font m_boldFont = m_plainFont.deriveFont(Font.BOLD);

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            ResultPublisherReportSettings settings = (ResultPublisherReportSettings) value;
            String text;
            // The font is reset on every call because the reused component would otherwise keep
            // bold from a previous default row.
            setFont(m_plainFont);
            if(settings == null){
                text = GHMessages.ResultPublisherSuitePanel_resultsPublisher;
            }else{
                text = settings.getDisplayName();

                ResultPublisherDefinition definition = settings.getResultPublisherDefinition();
                if (definition != null) {
                    ResultPublisherSettings pubSettings = definition.getSettings();
                    if (pubSettings != null) {
                        // Looking the publisher up by name makes the marker follow the project's
                        // current default rather than the copy held in the entry's own definition.
                        definition = ResultPublisherUtils.getResultPublisherByName(m_project, pubSettings.getName());
                        if (definition != null) {
                            pubSettings = definition.getSettings();
                            if (pubSettings != null) {
                                ResultPublisherReportSettings defaults = pubSettings.getDefaultReportSettings();
                                if (defaults != null) {
                                    // Defaults set by X_setAsDefault are deep clones and never the
                                    // same object, so the match depends on equals rather than
                                    // identity.
                                    if (settings.equals(defaults)) {
                                        text += GHMessages.ResultPublisherSuitePanel_DefaultString;
                                        setFont(m_boldFont);
                                    }
                                }
                            }
                        }
                    }
                }
                // Both branches set a border, so a deleted row's error border does not carry over
                // to the next row drawn.
                if (X_isPublisherDeleted(settings)) {
                    GeneralGUIUtils.setErrorBorder(this);
                } else {
                    GeneralGUIUtils.setNonErrorBorder(this);
                }
            }

            setText(text);
            setIcon(m_icon);
            // DefaultListCellRenderer returns itself, so c already has the text and icon set just
            // above.
            return c;
        }
    }

    private void X_fireChangedEvent() {
        // Passing null for both old and new values means the event is not suppressed as an
        // unchanged value.
        this.firePropertyChange(RESULT_PUBBLISHER_CHANGED, null, null);
    }


    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Copies the model into a new list in display order and gives it to the resource. An empty
     * list is passed on as an empty list, not null.
     */
    @Override
    public void applyChanges() {
        //collect the current settings from the list
        List<ResultPublisherReportSettings> reportSettings = new ArrayList<ResultPublisherReportSettings>();

        for (int i = 0; i < m_pubSettingsModel.getSize(); i++) {
            ResultPublisherReportSettings settings = m_pubSettingsModel.getElementAt(i);
            reportSettings.add(settings);
        }
        ((PublishableResource) m_resource).setResultsPublisherReportSettings(reportSettings);
        m_removedReportSettings.clear();
    }

    @Override
    public String getName() {
        return TAB_NAME;
    }
    
    /**
     * A null list from the resource is treated as empty. Listeners are attached only after this
     * runs, so selecting row 0 triggers no listener and the button state has to be refreshed
     * explicitly.
     */
    private void X_loadFromResource() {
        List<ResultPublisherReportSettings> settingsList = ((PublishableResource) m_resource).getResultsPublisherReportSettings();
        m_pubSettingsModel.clear();

        if (settingsList != null) {
            for (ResultPublisherReportSettings settings : settingsList) {
                m_pubSettingsModel.addElement(settings);
            }
        }

        if (m_pubSettingsModel.getSize() > 0) {
            m_pubSettingsList.setSelectedIndex(0);
        }

        X_updateButtonState();
    }
}
