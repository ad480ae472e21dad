/*
 * A Swing panel that edits a list of engine names for an agent and shows them in a JList whose
 * first row is always the fixed default engine name. EngineListModel stores only the user's names
 * and maps list row n to stored index n-1. Add, rename, remove and query actions change that model
 * through buttons, a context menu, a double click and the Delete key. Each model change is copied
 * back into the AgentModel's properties and, when a change property name was given, announced as a
 * property change of this panel. An "enginesLoaded" event from the AgentModel refills the list
 * from the agent properties.
 */
package com.talnoro.ghTester.performance.agent;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.NewItemDialog;
import com.talnoro.utils.genericGUI.PopupAdapter;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class EnginePanel extends JPanel {
    /**
     * Property name used for this panel's change events; when it is null, no change events are
     * fired.
     */
    private final String m_changeProperty;

    private EngineListModel m_model;
    private JList m_engineList;

    private final AgentModel m_agentModel;

    private RemoveEngineAction m_removeEngineAction;
    private EditEngineAction m_editEngineAction;
    private AddEngineAction m_addEngineAction;

    /**
     * Row 0 is the default engine, which is never stored; every other row n shows m_dataModel
     * element n-1, so getSize is always at least 1.
     */
    private class EngineListModel extends AbstractListModel {
        /**
         * The names shown after the default row; addEngine re-sorts it, while setDataModel
         * installs a caller's list in the order given.
         */
        private List<String> m_dataModel = new ArrayList<String>();

        public EngineListModel() {
        }

        /**
         * Keeps a reference to the caller's list rather than a copy; null empties the current list
         * instead. The list's listeners are told that its contents changed.
         */
        public void setDataModel(List<String> dataModel) {
            if (dataModel == null) {
                m_dataModel.clear();
            } else {
                m_dataModel = dataModel;
            }
            // With an empty list getSize is 1, so the range covers only the default row.
            fireContentsChanged(this, 0, getSize() - 1);
        }

        public void clearModel() {
            int end = m_dataModel.size();
            m_dataModel.clear();
            fireIntervalRemoved(this, 0, end);
        }

        public List<String> getDataModel() {
            return m_dataModel;
        }

        @Override
        public String getElementAt(int index) {
            if (index == 0) {
                return AgentProperties.DEFAULT_ENGINE_NAME;
            }
            return m_dataModel.get(index - 1);
        }

        @Override
        public int getSize() {
            return m_dataModel.size() + 1;
        }

        /**
         * Sorting after each add keeps the names alphabetical, and the new row is the name's
         * sorted position plus one for the default row; for example, adding "b" to ["a","c"] gives
         * ["a","b","c"], index 1, row 2.
         */
        public void addEngine(String engine) {
            m_dataModel.add(engine);

            Collections.sort(m_dataModel);

            int index = m_dataModel.indexOf(engine) + 1;

            fireIntervalAdded(this, index, index);
        }

        /**
         * Renaming is a remove followed by an add, so the new name moves to its sorted position
         * instead of staying in the old row.
         */
        public void renameEngine(String oldEngineName, String newEngineName) {
            removeEngineAt(m_dataModel.indexOf(oldEngineName) + 1);
            addEngine(newEngineName);
        }

        /**
         * Takes a list row, which must be 1 or more; it is shifted down by one to reach the stored
         * name.
         */
        public void removeEngineAt(int index) {
            index--;

            m_dataModel.remove(index);

            fireIntervalRemoved(this, index, index);
        }
    }

    /**
     * Kept as a field so setQueryEnabled can toggle the button.
     */
    private final QueryEnginesAction queryEnginesAction = new QueryEnginesAction();
    private final JButton queryButton = new JButton(queryEnginesAction);

    /**
     * Components must be built before X_setActions, which attaches listeners to the list and model
     * that the build creates.
     */
    public EnginePanel(String changeProperty, AgentModel model) {
        m_changeProperty = changeProperty;
        m_agentModel = model;
        X_buildComponents();
        X_setActions();
    }

    /**
     * Returns the model's live list of user engine names, without the default row.
     */
    public List<String> getValue() {
        return m_model.getDataModel();
    }

    /**
     * Selects the first real engine when one exists, otherwise the default row.
     */
    public void setValue(List<String> value) {
        m_model.setDataModel(value);

        if (m_model.getSize() > 1) {
            m_engineList.setSelectedIndex(1);
        } else {
            m_engineList.setSelectedIndex(0);
        }
    }

    void setQueryEnabled(boolean enable) {
        queryButton.setEnabled(enable);
    }

    private void X_buildComponents() {
        final double gap = 5;
        final double fil = -1;
        final double pre = -2;
        // In TableLayout, -1 fills the remaining space and -2 uses the preferred size. Row 0 holds
        // the list across all eight columns. Row 2 holds the query button on the left, and the
        // filling column 2 pushes add, rename and delete to the right.
        double[][] size = {{0, pre, fil, pre, gap, pre, gap, pre}, {fil, gap, pre}};
        setLayout(new TableLayout(size));

        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.EnginePanel_engine), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        m_model = new EngineListModel();
        m_engineList = new JList(m_model);
        m_engineList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_engineList.setCellRenderer(new EngineRenderer());

        // The edit and remove actions register listeners on the list's selection model in their
        // constructors, so they must be created after m_engineList.
        m_addEngineAction = new AddEngineAction();
        m_editEngineAction = new EditEngineAction();
        m_removeEngineAction = new RemoveEngineAction();
        JButton addButton = new JButton(m_addEngineAction);
        JButton editButton = new JButton(m_editEngineAction);
        JButton deleteButton = new JButton(m_removeEngineAction);

        // Each mnemonic is the first character of its localized string.
        addButton.setMnemonic(GHMessages.EnginePanel_add_mnemonic.charAt(0));
        editButton.setMnemonic(GHMessages.EnginePanel_rename1_mnemonic.charAt(0));
        deleteButton.setMnemonic(GHMessages.EnginePanel_delete_mnemonic.charAt(0));
        queryButton.setMnemonic(GHMessages.EnginePanel_query_mnemonic.charAt(0));

        add(new JScrollPane(m_engineList), "0,0,7,0");
        add(queryButton, "1,2");
        add(addButton, "3,2");
        add(editButton, "5,2");
        add(deleteButton, "7,2");
    }

    private void X_setActions() {
        // WHEN_IN_FOCUSED_WINDOW makes Delete remove the selected engines whenever the panel's
        // window has focus, not only when the list does.
        m_engineList.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteengine");
        m_engineList.getActionMap().put("deleteengine", m_removeEngineAction);

        m_engineList.addMouseListener(new PopupAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A left double click on a real engine opens rename; the default row (0) and
                // clicks outside any row (-1) are ignored.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    int index = m_engineList.locationToIndex(e.getPoint());
                    if (index != -1  &&  index != 0) {
                        m_editEngineAction.editEngine(index);
                    }
                }
            }

            protected void popupPressed(MouseEvent e) {
                fixSelection(e, m_engineList);

                int index = m_engineList.locationToIndex(e.getPoint());
                // The context menu is offered only over a real engine row.
                if (index != -1 && index != 0) {
                    X_showMenu(e);
                }
            }

            private void X_showMenu(MouseEvent e) {
                // build the popup menu
                JMenu menu = new JMenu();
                menu.add(m_addEngineAction);
                menu.add(m_editEngineAction);
                menu.add(m_removeEngineAction);

                // show the popup menu
                menu.getPopupMenu().show(m_engineList, e.getX(), e.getY());
            }
        });

        // Change events for this panel are wired only when a property name was supplied.
        if (m_changeProperty != null) {
            m_model.addListDataListener(new ListDataListener() {
                @Override
                public void contentsChanged(ListDataEvent e) {
                    X_firePanelUpdated();
                }

                @Override
                public void intervalAdded(ListDataEvent e) {
                    X_firePanelUpdated();
                }

                @Override
                public void intervalRemoved(ListDataEvent e) {
                    X_firePanelUpdated();
                }
            });
        }

        // Rebuilds the list from the agent properties when engines are loaded; blank names are
        // skipped, and each add re-sorts, so the result is sorted.
        m_agentModel.addListener("enginesLoaded", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                List<String> engines = m_agentModel.getAgentProperties().getEngines();
                m_model.clearModel();
                for (String engineName : engines) {
                    if (!StringUtils.isBlankOrNull(engineName)) {
                        m_model.addEngine(engineName);
                    }
                }
            }
        });

        // After any add, remove or content change, this copies the stored names back into the
        // agent properties, passing the model's own list.
        m_model.addListDataListener(new ListDataListener() {
            @Override
            public void intervalRemoved(ListDataEvent e) {
                contentsChanged(e);
            }

            @Override
            public void intervalAdded(ListDataEvent e) {
                contentsChanged(e);
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                m_agentModel.getAgentProperties().setEngines(m_model.getDataModel());
            }
        });
    }

    private void X_firePanelUpdated() {
        // The old and new values differ, so firePropertyChange always delivers the event.
        firePropertyChange(m_changeProperty, false, true);
    }

    private final class QueryEnginesAction extends AbstractAction {
        /**
         * Set while a query runs, so further presses return at once.
         */
        private volatile boolean block;

        QueryEnginesAction() {
            super(GHMessages.EnginePanel_query);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            if (block) {
                return;
            }
            block = true;
            try {
                m_agentModel.loadEngines(false);
                block = false;
            } catch (final Exception e) {
                // On failure the error dialog is posted to the event thread, and the flag is
                // cleared only after showErrorWithTitle returns, so queries stay blocked until
                // then.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        GeneralGUIUtils.showErrorWithTitle(MessageFormat.format(GHMessages.EnginePanel_unableToQuery,
                                        e.getLocalizedMessage()),
                                GHMessages.EnginePanel_unableToQueryTitle, EnginePanel.this);
                        block = false;
                    }
                });
            }
        }
    };

    private class EngineRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_16.png"));

            String text = (String) value;

            // The default row is greyed out and given a suffix whenever other engines exist; it
            // renders as enabled only when it is the sole row.
            if (index == 0) {
                if (m_model.getSize() > 1) {
                    setEnabled(false);
                    text += GHMessages.EnginePanel_disabled;
                } else {
                    setEnabled(true);
                }
            } else {
                setEnabled(true);
            }

            setText(text);

            return this;
        }
    }

    private class AddEngineAction extends AbstractAction {
        public AddEngineAction() {
            super(GHMessages.EnginePanel_add);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A null name means the dialog was cancelled; otherwise the new engine is selected and
            // scrolled into view.
            String engine = X_selectEngine();
            if (engine != null) {
                m_model.addEngine(engine);
                m_engineList.clearSelection();
                m_engineList.setSelectedValue(engine, true);
                m_engineList.requestFocusInWindow();
            }
        }

        private String X_selectEngine() {
            // The dialog's filter holds every current name plus the default name.
            Set<String> existingEngines = new HashSet<String>(m_model.getDataModel());
            existingEngines.add(AgentProperties.DEFAULT_ENGINE_NAME);

            BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();
            bannerBuilder.title(GHMessages.EnginePanel_addEngine);
            bannerBuilder.text(GHMessages.EnginePanel_enterAUnique);
            bannerBuilder.iconPath("com/talnoro/ghTester/images/RIT_16.png");

            NewItemDialog.NewItemDialogBuilder builder = new NewItemDialog.NewItemDialogBuilder(GHMessages.EnginePanel_configureEngine);
            builder.bannerBuilder(bannerBuilder);
            builder.filter(existingEngines);
            builder.parent(EnginePanel.this);

            NewItemDialog dialog = builder.build();
            dialog.setVisible(true);

            if (!dialog.wasCancelled()) {
                return dialog.getNodeName();
            }

            return null;
        }
    }

    private class EditEngineAction extends AbstractAction {
        public EditEngineAction() {
            super(GHMessages.EnginePanel_rename1);

            // Starts listening to selection changes and sets the initial enabled state.
            X_setActions();
            X_buildState();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            editEngine(m_engineList.getSelectedIndex());
        }

        /**
         * Reads the name to rename from the list's selected value, then renames, reselects the new
         * name and refocuses the list; a cancelled dialog changes nothing.
         */
        public void editEngine(int index) {
            String currentEngineName = m_engineList.getSelectedValue().toString();
            String newEngineName = X_renameEngine(currentEngineName);

            if (newEngineName != null) {
                m_model.renameEngine(currentEngineName, newEngineName);
                m_engineList.clearSelection();
                m_engineList.setSelectedValue(newEngineName, true);
                m_engineList.requestFocusInWindow();
            }
        }

        private String X_renameEngine(String currentEngineName) {
            String ret = null;

            Set<String> existingEngines = new HashSet<String>(m_model.getDataModel());
            existingEngines.add(AgentProperties.DEFAULT_ENGINE_NAME);

            BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();
            bannerBuilder.title(GHMessages.EnginePanel_renameEngine);
            bannerBuilder.text(GHMessages.EnginePanel_editName);
            bannerBuilder.iconPath("com/talnoro/ghTester/images/RIT_16.png");

            NewItemDialog.NewItemDialogBuilder builder = new NewItemDialog.NewItemDialogBuilder(GHMessages.EnginePanel_configureEngine);
            builder.bannerBuilder(bannerBuilder);
            builder.filter(existingEngines);
            builder.parent(EnginePanel.this);
            // The dialog opens with the current name already filled in.
            builder.text(currentEngineName);
            builder.label(GHMessages.EnginePanel_rename2);

            NewItemDialog dialog = builder.build();
            dialog.setVisible(true);

            if (!dialog.wasCancelled()) {
                ret = dialog.getNodeName();
            }

            return ret;
        }

        private void X_setActions() {
            m_engineList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    X_buildState();
                }
            });
        }

        private void X_buildState() {
            // Enabled only when exactly one row is selected and it is not the default.
            boolean selectedOneEngine = m_engineList.getSelectedIndices().length == 1;
            boolean selectedDefault = m_engineList.isSelectedIndex(0);

            setEnabled(selectedOneEngine && !selectedDefault);
        }
    };

    private class RemoveEngineAction extends AbstractAction {

        public RemoveEngineAction() {
            super(GHMessages.EnginePanel_delete);

            X_setActions();
            X_buildState();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int[] selectedEngines = m_engineList.getSelectedIndices();

            // JList returns selected rows in ascending order, so removing from last to first
            // leaves the lower pending rows in place; for example, rows [1,3] remove 3 and then 1.
            for (int i = selectedEngines.length - 1; i >= 0; i--) {
                m_model.removeEngineAt(selectedEngines[i]);
            }

            // After a single removal the same row is selected again, or the last row if the
            // removed one was at the end; for example, removing row 3 of 4 rows leaves size 3, so
            // row 2 is selected. Removing several rows clears the selection.
            if (selectedEngines.length == 1) {
                int index = selectedEngines[0];

                int modelSize = m_model.getSize();

                if (modelSize != 0) {
                    if (index < modelSize) {
                        m_engineList.setSelectedIndex(index);
                    } else {
                        m_engineList.setSelectedIndex(modelSize - 1);
                    }
                }
            } else {
                m_engineList.clearSelection();
            }

            m_engineList.requestFocusInWindow();
        }

        private void X_setActions() {
            m_engineList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    X_buildState();
                }
            });
        }

        private void X_buildState() {
            // A size of 1 means only the default row is present.
            boolean modelEmpty = m_model.getSize() == 1;
            boolean selectedDefault = m_engineList.isSelectedIndex(0);

            // Enabled only when at least one real engine exists and the selection is non-empty and
            // excludes the default row.
            setEnabled(!modelEmpty && !selectedDefault && !m_engineList.isSelectionEmpty());
        }
    };
}
