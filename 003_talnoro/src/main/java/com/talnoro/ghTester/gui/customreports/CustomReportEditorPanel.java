/*
 * Edits a custom report: its name plus an ordered list of report segments. setValue loads a
 * settings object, copying each segment into the list model, and getValue builds a fresh settings
 * object from the name field, the model and the carried-over id and OS filename. Add and edit open
 * a CustomReportSegmentDialog, while remove, move up and move down change the model in place.
 * Every selection change, and each add, edit or remove, re-runs X_updateButtonState. The dialog
 * that hosts the panel calls validateInput before accepting.
 */
package com.talnoro.ghTester.gui.customreports;

import com.talnoro.ghTester.gui.resultpublisher.DialogMode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSegment;
import com.talnoro.ghTester.project.customreports.CustomReportSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.gui.ErrorTextField;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;

/**
 * Panel that edits custom report details.
 *
 */
public class CustomReportEditorPanel extends JPanel {
    /**
     * Shows an error state while its text is blank; validateInput reads that state rather than
     * re-checking the text.
     */
    private ErrorTextField m_nameTF;
    private JButton m_addButton;
    private JButton m_editButton;
    private JButton m_removeButton;
    private JButton m_upButton;
    private JButton m_downButton;
    private JList m_segmentsList;
    /**
     * Holds CustomReportSegment objects in report order; it is raw-typed, so every read casts back
     * to CustomReportSegment.
     */
    private DefaultListModel m_segmentsModel;
    private final Project m_project;
    private final TagDataStore m_tagStore;
    /**
     * Read by setValue and written back by getValue without the panel changing it; while still
     * null (setValue never called), getValue leaves the settings id unset.
     */
    private String m_id = null;
    /**
     * Passed through to getValue even when null.
     */
    private String m_osFilename = null;//this is read-only.

    /**
     * Constructor.
     *
     * @param project  The project.
     * @param tagStore  The tag store.
     */
    public CustomReportEditorPanel(final Project project, final TagDataStore tagStore) {
        m_project = project;
        m_tagStore = tagStore;
        // X_addActions must run after X_initUI, because it attaches listeners to the buttons and
        // list that X_initUI creates.
        X_initUI();
        X_addActions();
    }

    /**
     * Sets up the UI.
     */
    private void X_initUI() {
        m_nameTF = X_createNameField();
        m_segmentsModel = new DefaultListModel<>();
        m_segmentsList = new JList<>(m_segmentsModel);
        m_segmentsList.setVisibleRowCount(10);
        m_segmentsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_segmentsList.setCellRenderer(new ReportSegmentCellRender());

        // The Delete key works only while the list has focus; the selection check is needed
        // because X_removeSelection asks for confirmation before it looks at the selection.
        KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        m_segmentsList.getInputMap(JList.WHEN_FOCUSED).put(delete, "delete selection");
        m_segmentsList.getActionMap().put("delete selection", new AbstractAction() {

            @Override
            public void actionPerformed(final ActionEvent arg0) {
                if(m_segmentsList.getSelectedIndex()> -1) {
                    X_removeSelection();
                }
            }
        });

        // Gap columns and rows are 5 pixels wide (2 before the button column). Labels go in column
        // 1, the stretching column 3 holds the field and list, and column 5 holds the buttons.
        // Rows 4 and 5 both fill, so the list and buttons share the extra height.
        final double[][] size = {
                { 5, TableLayout.PREFERRED, 5, TableLayout.FILL,  2, TableLayout.PREFERRED, 5 },
                { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL,  TableLayout.FILL, 5 } };

        final JPanel panel = new JPanel(new TableLayout(size));
        panel.add(new JLabel(GHMessages.CustomReportEditorPanel_name), "1, 1");
        // The name field spans columns 3 to 5, so it lines up with the right edge of the button
        // column.
        panel.add(m_nameTF, "3, 1, 5, 1");
        panel.add(new JLabel(GHMessages.CustomReportEditorPanel_reportSegment), "1, 3");
        panel.add(new JScrollPane(m_segmentsList), "1, 4, 3, 5");
        panel.add(X_createButtons(), "5, 4, 5, 5");

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        // At this point the list is empty, so only Add is enabled.
        X_updateButtonState();
    }

    /**
     * Creates the report name text field.
     *
     * @return  The text field.
     */
    private ErrorTextField X_createNameField() {
        return new ErrorTextField() {
            @Override
            protected boolean isValid(final String text) {
                // StringUtils.isBlank treats null, "" and whitespace-only text such as "  " as
                // blank, so all of these put the field in its error state.
                final String name = text;
                if (StringUtils.isBlank(name)) {
                    return false;
                }
                return true;
            }

            @Override
            protected String getErrorToolTipText() {
                return GHMessages.CustomReportEditorPanel_theReportName;
            }
        };
    }

    /**
     * Creates the panel with add/edit/remove/move buttons.
     *
     * @return  The panel.
     */
    private Component X_createButtons() {
        m_addButton = new JButton(GHMessages.CustomReportEditorPanel_add);
        m_editButton = new JButton(GHMessages.CustomReportEditorPanel_edit);
        m_removeButton = new JButton(GHMessages.CustomReportEditorPanel_remove);
        m_upButton = new JButton(GHMessages.CustomReportEditorPanel_moveUp);
        m_downButton = new JButton(GHMessages.CustomReportEditorPanel_moveDown);
        final double[][] size = {{ TableLayout.PREFERRED }, {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED }};
        final JPanel panel = new JPanel(new TableLayout(size));
        panel.add(m_addButton, "0, 0");
        panel.add(m_editButton, "0, 1");
        panel.add(m_removeButton, "0, 2");
        panel.add(m_upButton, "0, 3");
        panel.add(m_downButton, "0, 4");
        return panel;
    }

    /**
     * Adds actions to the buttons and the segment list.
     */
    private void X_addActions() {
        m_addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                X_addNew();
            }
        });

        m_editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                X_editSelected();
            }
        });

        m_removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                X_removeSelection();
            }

        });

        m_upButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                X_moveSelectionUp();
            }
        });

        m_downButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {

                X_moveSelectionDown();
            }
        });

        m_segmentsList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent event) {
                X_updateButtonState();
            }
        });

        m_segmentsList.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(final MouseEvent e){
                if (e.getClickCount() == 2) {
                    X_editSelected();
                }
            }
        });
    }

    /**
     * Adds a new report segment.
     */
    protected void X_addNew() {
        // The dialog gets a fresh list of the current segments, not the model itself. The modal
        // setVisible call blocks until the user closes the dialog.
        final CustomReportSegmentDialog dlg = new CustomReportSegmentDialog(this, DialogMode.Add, m_project, m_tagStore, X_getSegmentsFromModel());
        dlg.setVisible(true);

        if (!dlg.wasCancelled()) {
            final CustomReportSegment resource = dlg.getValue();
            // A new segment goes to the end of the list and is selected and scrolled into view.
            m_segmentsModel.addElement(resource);
            m_segmentsList.setSelectedValue(resource, true);
        }

        X_updateButtonState();
    }

    /**
     * Edits the selected report segment.
     */
    protected void X_editSelected() {
        // Returns quietly with no selection, which a double-click on an empty list can trigger.
        if (m_segmentsList.getSelectedIndex() == -1) {
            return;
        }
        final CustomReportSegmentDialog dlg = new CustomReportSegmentDialog(this, DialogMode.Edit, m_project, m_tagStore, X_getSegmentsFromModel());
        final int index = m_segmentsList.getSelectedIndex();
        // The dialog is given the model's own segment object, not a copy.
        dlg.setValue((CustomReportSegment) m_segmentsModel.get(index));
        dlg.setVisible(true);

        if (!dlg.wasCancelled()) {
            final CustomReportSegment resource = dlg.getValue();
            // Remove then add at the same index replaces the element while keeping its position;
            // the index is reselected because the removal drops the selection.
            m_segmentsModel.remove(index);
            m_segmentsModel.add(index, resource);
            m_segmentsList.setSelectedIndex(index);
        }

        X_updateButtonState();
    }

    /**
     * Removes the selected report segment.
     */
    protected void X_removeSelection() {
        // Confirmation comes before the selection check; answering No or closing the prompt leaves
        // the list unchanged.
        if ( JOptionPane.showConfirmDialog(m_segmentsList, GHMessages.CustomReportEditorPanel_youAreAboutToDelete,
                GHMessages.CustomReportEditorPanel_warning, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }

        int index = m_segmentsList.getSelectedIndex();
        if (index != -1) {
            m_segmentsModel.remove(index);
            // The helper picks the index to select from the shrunken size and the removed index; a
            // negative result leaves nothing selected.
            index = GeneralGUIUtils.getIndexToSelectAfterDelete(m_segmentsModel.getSize(), index);
            if (index > -1) {
                m_segmentsList.setSelectedIndex(index);
            }
        }

        X_updateButtonState();
    }

    /**
     * Move the selected report segment up in the list.
     */
    protected void X_moveSelectionUp() {
        final int index = m_segmentsList.getSelectedIndex();
        // Example: index 2 in a list of four is removed and reinserted at 1. Index 0 is already at
        // the top. Reselecting fires the selection listener, which refreshes the buttons.
        if (index > 0) {
            final Object o = m_segmentsModel.remove(index);
            m_segmentsModel.add(index - 1, o);
            m_segmentsList.setSelectedValue(o, true);
        }
    }

    /**
     * Move the selected report segment down in the list.
     */
    protected void X_moveSelectionDown() {
        final int index = m_segmentsList.getSelectedIndex();
        // Example: with four segments, index 3 is last and stays put, while index 1 moves to 2.
        if (index > -1 && index < m_segmentsModel.getSize() - 1) {
            final Object o = m_segmentsModel.remove(index);
            m_segmentsModel.add(index + 1, o);
            m_segmentsList.setSelectedValue(o, true);
        }
    }

    /**
     * Enable/disable the action buttons, depending on if an item in the list is selected.
     */
    private void X_updateButtonState() {
        // Example: with three segments and index 2 selected, Remove, Edit and Move Up are enabled
        // and Move Down is disabled; with no selection (index -1), only Add is enabled.
        final int index = m_segmentsList.getSelectedIndex();
        final int size = m_segmentsModel.getSize();
        m_addButton.setEnabled(true);
        m_removeButton.setEnabled(index > -1);
        m_editButton.setEnabled(index > -1);
        m_upButton.setEnabled(index > 0);
        m_downButton.setEnabled(index > -1 && index < size - 1);
    }

    /**
     * Get the value.
     *
     * @return  The value.
     */
    public CustomReportSettings getValue() {
        // Each call builds a new settings object. Its segment list is new, but it holds the same
        // segment objects the model holds.
        final CustomReportSettings settings = new CustomReportSettings();
        if (m_id != null) {
            settings.setId(m_id);
        }
        settings.setOSFilename(m_osFilename);
        settings.setName(m_nameTF.getText());
        settings.setSegments(X_getSegmentsFromModel());
        return settings;
    }

    /**
     * Set the value.
     *
     * @param settings  The value.
     */
    public void setValue(final CustomReportSettings settings) {
        // The settings argument must not be null, and neither may its segment list, because
        // X_updateSegmentsList iterates over it.
        m_id = settings.getId();
        m_osFilename = settings.getOSFilename();
        m_nameTF.setText(settings.getName());
        X_updateSegmentsList(settings.getSegments());
    }

    private void X_updateSegmentsList(final List<CustomReportSegment> segments) {
        m_segmentsModel.clear();
        for (final CustomReportSegment segment : segments) {
            // Deep clones keep edits made in the panel from reaching the caller's segments until
            // getValue is called.
            m_segmentsModel.addElement(segment.deepClone());
        }
        // Selecting the first segment fires the selection listener, so Edit, Remove and Move Down
        // become available straight away.
        if (m_segmentsModel.size() > 0) {
            m_segmentsList.setSelectedIndex(0);
        }
    }

    /**
     * Builds a snapshot list in model order; later changes to the model do not affect a list
     * already returned.
     */
    private List<CustomReportSegment> X_getSegmentsFromModel() {
        final List<CustomReportSegment> segments = new ArrayList<>();
        for (int i = 0; i < m_segmentsModel.getSize(); i++) {
            segments.add((CustomReportSegment) m_segmentsModel.get(i));
        }
        return segments;
    }

    /**
     * Validates the current input.
     *
     * @return  <code>true</code> if the input is valid
     */
    public boolean validateInput() {
        // Checks run in order and stop at the first failure, so at most one error message is shown
        // per call.
        if (m_nameTF.inErrorState()) {
            JOptionPane.showMessageDialog(this, GHMessages.CustomReportEditorPanel_theCustomReport, GHMessages.CustomReportEditorPanel_validateErr, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // A report with zero segments is rejected even when its name is valid.
        if(m_segmentsModel.getSize() < 1) {
            JOptionPane.showMessageDialog(this, GHMessages.CustomReportEditorPanel_aCustomReport, GHMessages.CustomReportEditorPanel_validationErr, JOptionPane.ERROR_MESSAGE);
            return false;
        }


        return true;
    }

    /**
     * Shows each segment's technical description with a fixed icon; the cast means every element
     * in the model must be a CustomReportSegment.
     */
    private class ReportSegmentCellRender extends DefaultListCellRenderer {
        private static final String ICON_PATH = "com/talnoro/ghTester/images/reportSegment16.png";

        /**
         * Loaded once per renderer, and the same icon is reused for every cell.
         */
        private final Icon m_icon = GeneralGUIUtils.getIcon(ICON_PATH);

        @Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            final Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            final CustomReportSegment segment = (CustomReportSegment) value;
            // Replaces the text set by the superclass; colours and borders for selection and focus
            // come from the superclass call.
            setText(segment.getTechnicalDescription());
            setIcon(m_icon);

            return c;
        }
    }

}
