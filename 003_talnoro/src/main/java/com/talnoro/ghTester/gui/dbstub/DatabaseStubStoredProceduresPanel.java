/*
 * Builds the Swing tab for a database stub's stored procedures. A combo box picks one procedure of
 * the resource, and the panel shows that procedure's invocations in a table, its inbound matching
 * parameters as text, and two radio groups for its call mode and error mode. The resource's
 * selected procedure is the shared state: the constructor fixes it before building the sub-panels,
 * which read it, and the combo listeners, radio listener and matching-dialog handlers read and
 * write it afterwards. Turning a default response on or off disables or enables the error-mode
 * group and fires a property change, which the factory registers the panel for.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.gui.DatabaseStubResource.ProcedureCallMode;
import com.talnoro.ghTester.gui.DatabaseStubResource.ProcedureErrorMode;
import com.talnoro.ghTester.gui.DatabaseStubResource.StoredProcedureIdentifier;
import com.talnoro.ghTester.gui.DatabaseStubResourceEditor;
import com.talnoro.ghTester.gui.dbstub.DatabaseStubPopupMenu.Source;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewers;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.PopupAdapter;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Panel that allows editing of the Stored Procedures properties of a database
 * stub resource.
 *
 */
@SuppressWarnings("serial")
public class DatabaseStubStoredProceduresPanel extends DatabaseStubPanel {
    /**
     * Shared factory that names this tab and creates a new panel for each database stub editor.
     */
    public static final StoredProceduresPageProviderFactory FACTORY = new StoredProceduresPageProviderFactory();
    public static final String TAB_NAME = GHMessages.DatabaseStubStoredProceduresPanel_storedProcedures;
    /**
     * Property name fired by defaultResponseChanged; the factory registers the panel under this
     * same constant.
     */
    public static final String DEFAULT_RESPONSE_FIELD_CHANGED = "defaultResponseChanged";

    /**
     * Localized texts the table shows as tooltips for Boolean cells, in place of Boolean.toString.
     */
    private static final String TRUE_STRING = GHMessages.DatabaseStubStoredProceduresPanel_true;
    private static final String FALSE_STRING = GHMessages.DatabaseStubStoredProceduresPanel_false;
    private static final long serialVersionUID = 1L;

    /**
     * Holds the selected procedure; every listener rereads it from here instead of keeping a
     * selection of its own in this panel.
     */
    private final DatabaseStubResource resource;

    /**
     * Its model is replaced each time the combo selection changes, so code needing the current
     * model should fetch it from the table again.
     */
    private final JTable procedureDataTable;
    private final JComboBox procSelection;
    /**
     * Invocation actions shown in the table's popup menu; index 0 must stay the single-invocation
     * edit action, because a double-click runs actions.get(0).
     */
    private final List<Action> actions = new ArrayList<Action>();

    /**
     * These buttons are created inside createProcResponseModePanel and createProcErrorModePanel,
     * so they stay null until the constructor has called those helpers.
     */
    private JRadioButton procCallDefault;
    private JRadioButton procCallFirst;
    private JRadioButton procCallReplay;
    private JRadioButton procErrorDefault;
    private JRadioButton procErrorFail;
    private JRadioButton procErrorReturn;
    private JScrollPane procTablePane;

    /**
     * Created lazily on the first Edit click and reused after that; disposePanel releases it.
     */
    private JDialog invocationMatchingDialog;
    private StoredProcedureInvMatchEditor invMatchEditor;
    private JTextArea invMatchingParamsMessage;
    private JTextArea invMatchingParamsText;
    private JButton editInvMatching;

    public DatabaseStubStoredProceduresPanel(DatabaseStubResource resource) {
        this.resource = resource;

        // Two rows: the command bar at its preferred height, then the scrollable content filling
        // the rest.
        setLayout(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.FILL}}));

        JPanel mainContent = new JPanel();
        // Content rows are the procedure chooser, the option boxes and the invocation table, with
        // 5-pixel gaps between them.
        mainContent.setLayout(new TableLayout(new double[][] {{TableLayout.FILL},{TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.FILL}}));
        mainContent.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        CommandBar toolBar = new CommandBar();
        toolBar.setFloatable(false);
        add(toolBar, "0,0");

        procSelection = new JComboBox();
        List<StoredProcedureIdentifier> procNames = resource.getStoredProcedureIdentifiers();
        StoredProcedureIdentifier selectedProcedure = resource.getSelectedProcedure();
        // With no procedures the resource's selection is cleared, so the sub-panels built below
        // see null and start disabled.
        if (procNames == null || procNames.size() == 0) {
            resource.setSelectedProcedure(null);
            selectedProcedure = null;
        } else {
            // populate the drop-down list... setting the selected index causes a state-change in the combo box
            for (StoredProcedureIdentifier pi : procNames) {
                // Adding the first item to an empty combo box makes it the selected item, so with
                // no stored selection the box shows procNames.get(0), the same procedure chosen
                // below.
                procSelection.addItem(pi);
                // Matching uses equals, so a stored identifier selects the equal entry in the list
                // returned by the resource.
                if (pi.equals(selectedProcedure)) {
                    procSelection.setSelectedItem(pi);
                }
            }

            // select the first procedure found in the list
            if (selectedProcedure == null) {
                // Example: for procedures [A, B] and no stored selection, A becomes the resource's
                // selection, matching what the combo box already shows.
                selectedProcedure = procNames.get(0);
                resource.setSelectedProcedure(selectedProcedure);
            }
        }

        // Attached only after the list is filled, so the selection changes made while populating
        // never reach ProcSelectionListener.
        procSelection.addItemListener(new ProcSelectionListener());

        JPanel procPanel = new JPanel();
        procPanel.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
        procPanel.add( new JLabel(GHMessages.DatabaseStubStoredProceduresPanel_procedure), "0,0");
        procPanel.add(procSelection, "2,0");
        mainContent.add(procPanel, "0,0");

        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new TableLayout(new double[][] {{TableLayout.FILL, 5, TableLayout.FILL, 5, TableLayout.FILL}, {TableLayout.PREFERRED}}));
        // These helpers read the resource's selected procedure, so they must run after the
        // selection was fixed above; they also create the radio fields used just below.
        optionsPanel.add(createProcMatchingPanel(), "0,0");
        optionsPanel.add(createProcResponseModePanel(), "2,0");
        optionsPanel.add(createProcErrorModePanel(), "4,0");

        mainContent.add(optionsPanel, "0,2");

        // only need to know when radio-button selection changes
        RadioButtonListener radioListener = new RadioButtonListener();

        // Action events fire on user clicks but not on setSelected, so the calls that sync the
        // buttons to a procedure never write a mode back to it.
        procCallDefault.addActionListener(radioListener);
        procCallFirst.addActionListener(radioListener);
        procCallReplay.addActionListener(radioListener);

        procErrorDefault.addActionListener(radioListener);
        procErrorFail.addActionListener(radioListener);
        procErrorReturn.addActionListener(radioListener);

        // With no procedure the table still gets a model, over an empty list, so it always has
        // one.
        StoredProcedureModel procModel = null;
        if (selectedProcedure != null) {
            procModel = new StoredProcedureModel(selectedProcedure, resource.getStoredProcedureInvocations(selectedProcedure), this);
        } else {
            procModel = new StoredProcedureModel(null, new ArrayList<>(), this);
        }
        procedureDataTable = new JTable(procModel) {
            @Override
            public final String getToolTipText( java.awt.event.MouseEvent event ) {
                // Returns the cell under the pointer as tooltip text, falling back to the default
                // tooltip when the point is outside every cell.
                int col = columnAtPoint(event.getPoint());
                int row = rowAtPoint(event.getPoint());

                if (col >= 0 && row >= 0) {
                    // View indices are converted to model indices so the tooltip reads the cell
                    // the user points at even after columns are moved or rows are sorted.
                    col = convertColumnIndexToModel(col);
                    row = convertRowIndexToModel(row);

                    // Example: a cell holding Boolean.TRUE shows TRUE_STRING, a cell holding null
                    // shows no tooltip, and any other value shows its toString.
                    Object value = getModel().getValueAt(row, col);
                    if (value != null) {
                        if (value instanceof Boolean) {
                            boolean b = ((Boolean) value).booleanValue();
                            if (b) {
                                return TRUE_STRING;
                            } else {
                                return FALSE_STRING;
                            }
                        }
                        return value.toString();
                    }
                    return null;
                }
                return super.getToolTipText(event);
            }

            @Override
            protected JTableHeader createDefaultTableHeader() {
              // Header tooltips echo the column name, except for the default-response column,
              // whose name is formatted into a longer message.
              return new JTableHeader(columnModel) {
                @Override
                public String getToolTipText(MouseEvent e) {
                  int col = columnAtPoint(e.getPoint());
                  String s = columnModel.getColumn(col).getHeaderValue().toString();
                  if (StoredProcedureModel.DEFAULT_RESPONSE_COL_NAME.equals(s)) {
                      return MessageFormat.format(GHMessages.DatabaseStubStoredProceduresPanel_responseForSelectedInvocation, StoredProcedureModel.DEFAULT_RESPONSE_COL_NAME);
                  }
                  return s;
                }
              };
            }
        };

        // The default-response column is sized only when a procedure is shown; JTable.getColumn
        // throws IllegalArgumentException when no column has the given identifier.
        if (selectedProcedure != null) {
            TableColumn tc = procedureDataTable.getColumn(StoredProcedureModel.DEFAULT_RESPONSE_COL_NAME);
            // sizeWidthToFit does nothing while a column's header renderer is null, so the
            // header's default renderer is set first; a minimum width of 0 then lets the user
            // shrink the column fully.
            tc.setHeaderRenderer(procedureDataTable.getTableHeader().getDefaultRenderer());
            tc.sizeWidthToFit();
            tc.setMinWidth(0);
        }

        JPanel procInvocationPanel = new JPanel();
        procInvocationPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.DatabaseStubStoredProceduresPanel_invocation));
        procInvocationPanel.setLayout(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.FILL}}));

        final CommandBar invocationToolBar = new CommandBar();
        invocationToolBar.setFloatable( false );
        procInvocationPanel.add(invocationToolBar, "0,0");

        procTablePane = new JScrollPane( procedureDataTable );
        procInvocationPanel.add(procTablePane, "0,2");

        // Without a procedure the table is hidden; ProcSelectionListener shows or hides it on
        // later changes.
        if (selectedProcedure == null) {
            procTablePane.setVisible(false);
        }

        mainContent.add(procInvocationPanel, "0,4");

        add(new JScrollPane(mainContent), "0,1");

        Action editProcedureInvocationAction = new StoredProcedureInvocationEditAction(resource, this);
        JComponent editInv = invocationToolBar.add(editProcedureInvocationAction);
        editInv.setToolTipText(GHMessages.DatabaseStubStoredProceduresPanel_useASpreadsheet);

        Action addProcedureInvocationAction = new StoredProcedureInvocationAddAction(this);
        JComponent addInv = invocationToolBar.add(addProcedureInvocationAction);
        addInv.setToolTipText(GHMessages.DatabaseStubStoredProceduresPanel_addAStored);

        Action deleteProcedureInvocationAction = new StoredProcedureInvocationDeleteAction(this);
        JComponent delInv = invocationToolBar.add(deleteProcedureInvocationAction);
        delInv.setToolTipText(GHMessages.DatabaseStubStoredProceduresPanel_deletedAStored);

        Action moveUpAction = new StoredProcedureInvocationMoveAction(this, true);
        JComponent moveUp = invocationToolBar.add(moveUpAction);
        moveUp.setToolTipText(GHMessages.DatabaseStubStoredProceduresPanel_moveTheSelectedUp);

        Action moveDownAction = new StoredProcedureInvocationMoveAction(this, false);
        JComponent moveDown = invocationToolBar.add(moveDownAction);
        moveDown.setToolTipText(GHMessages.DatabaseStubStoredProceduresPanel_moveTheSelectedDown);

        // These procedure-level actions go on the top toolbar and are not part of the popup list
        // in actions.
        Action edit = new EditAction(resource, this);
        Action learnAction = new LearnAction(resource, this);
        Action addAction = new AddAction(resource, this);
        Action externalEditAction = new ExternalEditAction(resource, this);
        Action deleteAction = new DeleteAction(this);

        actions.add(editProcedureInvocationAction);
        actions.add(addProcedureInvocationAction);
        actions.add(moveUpAction);
        actions.add(moveDownAction);
        actions.add(deleteProcedureInvocationAction);

        JComponent editButton = toolBar.add(edit);
        editButton.setToolTipText(GHMessages.DatabaseStubStoredProceduresPanel_useASpreadsheetToSimulation);
        JComponent learnButton = toolBar.add(learnAction);
        learnButton.setToolTipText(GHMessages.DatabaseStubStoredProceduresPanel_updateThisDB);
        JComponent addButton = toolBar.add(addAction);
        addButton.setToolTipText(GHMessages.DatabaseStubStoredProceduresPanel_addANewStoredProcedure);
        JComponent externalEditButton = toolBar.add(externalEditAction);
        externalEditButton.setToolTipText(GHMessages.DatabaseStubStoredProceduresPanel_loasThisStub);
        JComponent deleteButton = toolBar.add(deleteAction);
        deleteButton.setToolTipText(GHMessages.DatabaseStubStoredProceduresPanel_delteTheSelectedPro);

        // Deleting a procedure needs one to be selected; the combo listener below keeps this in
        // step with later selections.
        deleteAction.setEnabled(selectedProcedure != null);

        ClickListener clickListener = new ClickListener();
        procedureDataTable.addMouseListener(clickListener);

        procedureDataTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Editing a single invocation is enabled only when exactly one row is selected;
                // with zero or three selected rows it is disabled.
                if (procedureDataTable.getSelectedRowCount() == 1) {
                    editProcedureInvocationAction.setEnabled(true);
                } else {
                    editProcedureInvocationAction.setEnabled(false);
                }
            }
        });

        // Second combo listener. A switch fires DESELECTED for the old item and then SELECTED for
        // the new one, so the six radio buttons and the delete action are disabled and then
        // enabled again when the new item is not null.
        procSelection.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                boolean enabled = false;
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    enabled = e.getItem() != null;
                }
                procCallDefault.setEnabled(enabled);
                procCallFirst.setEnabled(enabled);
                procCallReplay.setEnabled(enabled);

                procErrorDefault.setEnabled(enabled);
                procErrorFail.setEnabled(enabled);
                procErrorReturn.setEnabled(enabled);

                deleteAction.setEnabled(enabled);
            }
        });

        KeyAdapter deleteAdapter = new KeyAdapter () {
            @Override
            public void keyPressed(KeyEvent event) {
                // The Delete key runs the invocation delete action directly with a null event, so
                // that action must not depend on its event argument.
                if (event.getKeyCode() == KeyEvent.VK_DELETE) {
                    deleteProcedureInvocationAction.actionPerformed(null);
                }
            }
        };
        procedureDataTable.addKeyListener(deleteAdapter);
    }

    /**
     * Builds the matching-parameter box: a message, a read-only wrapped text listing the
     * parameters, and an Edit button that opens the modal dialog.
     */
    private JPanel createProcMatchingPanel() {
        JPanel procMatchingPanel = new JPanel();
        procMatchingPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.DatabaseStubStoredProceduresPanel_invocationMatchingParameter));
        procMatchingPanel.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}}));

        invMatchingParamsMessage = new JTextArea();
        // The background is copied from the panel so the read-only text areas blend into it.
        invMatchingParamsMessage.setBackground(getBackground());
        invMatchingParamsMessage.setEditable(false);
        invMatchingParamsMessage.setLineWrap(true);
        invMatchingParamsMessage.setWrapStyleWord(true);
        invMatchingParamsMessage.setText(GHMessages.DatabaseStubStoredProceduresPanel_valuesForInbound);
        // The span "0,0,1,0" stretches the message across both layout columns.
        procMatchingPanel.add(invMatchingParamsMessage, "0,0,1,0");

        invMatchingParamsText = new JTextArea();
        invMatchingParamsText.setBackground(getBackground());
        invMatchingParamsText.setEditable(false);
        invMatchingParamsText.setLineWrap(true);
        invMatchingParamsText.setWrapStyleWord(true);
        procMatchingPanel.add(invMatchingParamsText, "0,2,1,2");

        editInvMatching = new JButton(GHMessages.DatabaseStubStoredProceduresPanel_edit);
        procMatchingPanel.add(editInvMatching, "0,4");

        editInvMatching.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog is modal, so setVisible blocks here until one of the handlers hides
                // it.
                buildInvMatchingDialog();
                invocationMatchingDialog.setVisible(true);
            }
        });

        // Fills both texts from the current selection before the panel is first shown.
        populateInvocationMatchingPanel();
        return procMatchingPanel;
    }

    @SuppressWarnings("serial")
    private JPanel createProcResponseModePanel() {
        StoredProcedureIdentifier selectedProcedure = resource.getSelectedProcedure();

        // The default button's label appends the resource-wide call mode's label in parentheses,
        // showing what the stub default resolves to for this stub.
        String callLabel = ProcedureCallMode.USE_STUB_DEFAULT.getLabel() + " (" + resource.getProcCallMode().getLabel() + ")";
        procCallDefault = new JRadioButton(callLabel);
        procCallDefault.setToolTipText(ProcedureCallMode.USE_STUB_DEFAULT.getTooltip());

        procCallFirst = new JRadioButton(ProcedureCallMode.RETURN_FIRST_MATCH.getLabel());
        procCallFirst.setToolTipText(ProcedureCallMode.RETURN_FIRST_MATCH.getTooltip());

        procCallReplay = new JRadioButton(ProcedureCallMode.RETURN_REPLAY.getLabel());
        procCallReplay.setToolTipText(ProcedureCallMode.RETURN_REPLAY.getTooltip());

        // The ButtonGroup keeps at most one of the three selected, so selecting one clears the
        // others.
        ButtonGroup procCallOptions = new ButtonGroup();
        procCallOptions.add(procCallDefault);
        procCallOptions.add(procCallFirst);
        procCallOptions.add(procCallReplay);

        // default selection
        procCallDefault.setSelected(true);

        // if we have a current selection, then select the correct button
        if (selectedProcedure != null) {
            // Any other call mode, including USE_STUB_DEFAULT, leaves the default button selected.
            if (selectedProcedure.getCallMode() == ProcedureCallMode.RETURN_FIRST_MATCH) {
                procCallFirst.setSelected(true);
            } else if (selectedProcedure.getCallMode() == ProcedureCallMode.RETURN_REPLAY) {
                procCallReplay.setSelected(true);
            }
        }

        JPanel procCallPanel = new JPanel();
        procCallPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.DatabaseStubStoredProceduresPanel_mathchedInvocation));
        procCallPanel.setToolTipText(GHMessages.DatabaseStubStoredProceduresPanel_theBehaviour);
        procCallPanel.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED},{TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED}}));
        procCallPanel.add(procCallDefault, "0,0");
        procCallPanel.add(procCallFirst, "0,1");
        procCallPanel.add(procCallReplay, "0,2");

        // Without a procedure the group stays visible but cannot be changed.
        if (selectedProcedure == null) {
            procCallDefault.setEnabled(false);
            procCallFirst.setEnabled(false);
            procCallReplay.setEnabled(false);
        }

        return procCallPanel;
    }

    @SuppressWarnings("serial")
    private JPanel createProcErrorModePanel() {
        StoredProcedureIdentifier selectedProcedure = resource.getSelectedProcedure();

        // Same labelling as the call-mode group, using the resource-wide error mode.
        String errorLabel = ProcedureErrorMode.USE_STUB_DEFAULT.getLabel() + " (" + resource.getProcErrorMode().getLabel() + ")";
        procErrorDefault = new JRadioButton(errorLabel);
        procErrorDefault.setToolTipText(ProcedureErrorMode.USE_STUB_DEFAULT.getTooltip());

        procErrorFail = new JRadioButton(ProcedureErrorMode.FAIL_ON_ERROR.getLabel());
        procErrorFail.setToolTipText(ProcedureErrorMode.FAIL_ON_ERROR.getTooltip());

        procErrorReturn = new JRadioButton(ProcedureErrorMode.RETURN_TO_APP.getLabel());
        procErrorReturn.setToolTipText(ProcedureErrorMode.RETURN_TO_APP.getTooltip());

        ButtonGroup procErrorOptions = new ButtonGroup();
        procErrorOptions.add(procErrorDefault);
        procErrorOptions.add(procErrorFail);
        procErrorOptions.add(procErrorReturn);

        // default selection
        procErrorDefault.setSelected(true);

        // if we have a current selection, then select the correct button
        if (selectedProcedure != null) {
            // Example: FAIL_ON_ERROR selects procErrorFail, while USE_STUB_DEFAULT keeps the
            // default button.
            if (selectedProcedure.getErrorMode() == ProcedureErrorMode.FAIL_ON_ERROR) {
                procErrorFail.setSelected(true);
            } else if (selectedProcedure.getErrorMode() == ProcedureErrorMode.RETURN_TO_APP) {
                procErrorReturn.setSelected(true);
            }
        }

        JPanel procErrorPanel = new JPanel();
        procErrorPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.DatabaseStubStoredProceduresPanel_unmatched));
        procErrorPanel.setToolTipText(GHMessages.DatabaseStubStoredProceduresPanel_behaviourWhenAnInvocation);
        procErrorPanel.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED},{TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED}}));
        procErrorPanel.add(procErrorDefault, "0,0");
        procErrorPanel.add(procErrorFail, "0,1");
        procErrorPanel.add(procErrorReturn, "0,2");

        if (selectedProcedure == null) {
            procErrorDefault.setEnabled(false);
            procErrorFail.setEnabled(false);
            procErrorReturn.setEnabled(false);
        } else if (selectedProcedure.getDefaultResponse() != null) {
            procErrorDefault.setEnabled(false);
            procErrorFail.setEnabled(false);
            procErrorReturn.setEnabled(false);
        } else {
            procErrorDefault.setEnabled(true);
            procErrorFail.setEnabled(true);
            procErrorReturn.setEnabled(true);
        }


        return procErrorPanel;
    }

    /**
     * Keeps the resource's selection, the table, the radio buttons and the matching text in step
     * with the combo box.
     */
    private class ProcSelectionListener implements ItemListener {
        public void itemStateChanged(final ItemEvent e) {
            Object item = e.getItem();
            StoredProcedureIdentifier selectedProcedure = resource.getSelectedProcedure();

            // On DESELECTED the resource's selection is cleared and an empty, hidden table is
            // shown until a SELECTED event follows.
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                selectedProcedure = null;

                resource.setSelectedProcedure(null);

                StoredProcedureModel procModel = new StoredProcedureModel(null, new ArrayList<>(), DatabaseStubStoredProceduresPanel.this);
                procedureDataTable.setModel(procModel);

                procTablePane.setVisible(false);
                populateInvocationMatchingPanel();
            } else if (e.getStateChange() == ItemEvent.SELECTED && !item.equals(selectedProcedure)) {
                selectedProcedure = (StoredProcedureIdentifier) item;
                resource.setSelectedProcedure(selectedProcedure);
                StoredProcedureModel procModel = new StoredProcedureModel(selectedProcedure, resource.getStoredProcedureInvocations(selectedProcedure), DatabaseStubStoredProceduresPanel.this);
                procedureDataTable.setModel(procModel);

                // The column is capped at 100 pixels after each model swap, because setting a new
                // model rebuilds the table's columns with default widths.
                TableColumn tc = procedureDataTable.getColumn(GHMessages.DatabaseStubStoredProceduresPanel_defaultRes);
                tc.setMaxWidth(100);
                tc.setPreferredWidth(100);
                procTablePane.setVisible(true);

                // setSelected here fires no action event, so RadioButtonListener does not write
                // these modes back to the procedure.
                switch (selectedProcedure.getCallMode()) {
                    case RETURN_FIRST_MATCH:
                        procCallFirst.setSelected(true);
                        break;
                    case RETURN_REPLAY:
                        procCallReplay.setSelected(true);
                        break;
                    case USE_STUB_DEFAULT:
                        procCallDefault.setSelected(true);
                        break;
                }
                switch (selectedProcedure.getErrorMode()) {
                    case FAIL_ON_ERROR:
                        procErrorFail.setSelected(true);
                        break;
                    case RETURN_TO_APP:
                        procErrorReturn.setSelected(true);
                        break;
                    case USE_STUB_DEFAULT:
                        procErrorDefault.setSelected(true);
                        break;
                }

                // Repeats the default-response rule for the newly selected procedure.
                if (selectedProcedure.getDefaultResponse() != null) {
                    procErrorDefault.setEnabled(false);
                    procErrorFail.setEnabled(false);
                    procErrorReturn.setEnabled(false);
                } else {
                    procErrorDefault.setEnabled(true);
                    procErrorFail.setEnabled(true);
                    procErrorReturn.setEnabled(true);
                }

                populateInvocationMatchingPanel();
            }

            
        }
    }

    /**
     * Synchronized with disposePanel. Builds the dialog only once, then on every call reloads the
     * editor's three parameter lists from the selected procedure and centres the dialog over the
     * owner window.
     */
    private synchronized void buildInvMatchingDialog() {
        Window window = GeneralGUIUtils.getWindowForParent(getParent());
        if (invocationMatchingDialog == null) {
            invocationMatchingDialog = new JDialog(window, GHMessages.DatabaseStubStoredProceduresPanel_invocationMatching);
            invocationMatchingDialog.setSize(500, 300);
            invMatchEditor = new StoredProcedureInvMatchEditor(this);
            invocationMatchingDialog.add(invMatchEditor);
            invocationMatchingDialog.setModal(true);
            // Closing from the window frame does nothing on its own; the listener routes it to
            // handleInvMatchDialogCancel, which hides the dialog so it can be reused.
            invocationMatchingDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            invocationMatchingDialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    handleInvMatchDialogCancel();
                }
            });
        }

        StoredProcedureIdentifier selectedProcedure = resource.getSelectedProcedure();
        if (selectedProcedure != null) {
            List<String> included = selectedProcedure.getInboundParamsUsedInSelect();
            List<String> excluded = selectedProcedure.getInboundParamsNotUsedInSelect();
            List<String> unmatchable = selectedProcedure.getUnmatchableInboundParams();
            invMatchEditor.updateLists(included, excluded, unmatchable);
        } else {
            // With no selected procedure the editor is reset instead of filled.
            invMatchEditor.reset();
        }
        invocationMatchingDialog.setLocationRelativeTo(window);
    }

    public JComponent getComponent() {
        return this;
    }

    /**
     * The radio listener and the dialog handler write to the selected procedure at once, so this
     * method has no pending state of its own to apply.
     */
    public void applyChanges() {
    }

    /**
     * Returns the live table; its model changes on every procedure switch.
     */
    public JTable getStoredProcedureInvocations() {
        return procedureDataTable;
    }

    public JComboBox getStoredProcedures() {
        return procSelection;
    }

    /**
     * Cancel only hides the dialog; the procedure's parameter lists stay unchanged.
     */
    public void handleInvMatchDialogCancel() {
        invocationMatchingDialog.setVisible(false);
    }

    /**
     * Stores the chosen parameter names on the selected procedure and then rewrites the summary
     * text; with no selected procedure the choice is dropped.
     */
    public void handleInvMatchDialogOK(List<String> selected) {
        invocationMatchingDialog.setVisible(false);
        StoredProcedureIdentifier selectedProcedure = resource.getSelectedProcedure();
        if (selectedProcedure != null) {
            selectedProcedure.setInboundParamsUsedInSelect(selected);
        }
        populateInvocationMatchingPanel();
    }

    /**
     * Example: included ["id", "name"] gives "id, name" and the following-parameters message,
     * while an empty list gives empty text and the no-parameter message. With no procedure both
     * texts are cleared and Edit is disabled.
     */
    private void populateInvocationMatchingPanel() {
        StoredProcedureIdentifier selectedProcedure = resource.getSelectedProcedure();
        if (selectedProcedure != null) {
            List<String> included = selectedProcedure.getInboundParamsUsedInSelect();

            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String param : included) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(param);
            }
            if (included.size() > 0) {
                invMatchingParamsMessage.setText(GHMessages.DatabaseStubStoredProceduresPanel_valuesForFollowingInbound);
            } else {
                invMatchingParamsMessage.setText(GHMessages.DatabaseStubStoredProceduresPanel_noInboundParameter);
            }
            invMatchingParamsText.setText(sb.toString());
            editInvMatching.setEnabled(true);
        } else {
            invMatchingParamsMessage.setText(""); //$NON-NLS-1$
            invMatchingParamsText.setText(""); //$NON-NLS-1$
            editInvMatching.setEnabled(false);
        }
    }

    /**
     * Called when a default response is set or cleared; setting one disables the error-mode group
     * and clearing it enables the group again.
     */
    public void defaultResponseChanged(boolean isSet) {
        if (isSet) {
            procErrorDefault.setEnabled(false);
            procErrorFail.setEnabled(false);
            procErrorReturn.setEnabled(false);
        } else {
            procErrorDefault.setEnabled(true);
            procErrorFail.setEnabled(true);
            procErrorReturn.setEnabled(true);
        }
        // Component.firePropertyChange skips only equal non-null values, so passing null as both
        // old and new value always notifies listeners registered for this name.
        firePropertyChange(DEFAULT_RESPONSE_FIELD_CHANGED, (Object)null, null);
    }

    @Override
    public synchronized void disposePanel() {
        if (invocationMatchingDialog != null) {
            invocationMatchingDialog.dispose();
        }
    }

    private class ClickListener extends PopupAdapter {

        @Override
        public void mouseClicked( MouseEvent event ) {
            // Only a left double-click counts; the edit action at index 0 receives a new event
            // whose source is the clicked component.
            if(event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event)) {
                Component component = event.getComponent();
                ActionEvent newEvent = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, null);
                actions.get(0).actionPerformed(newEvent);
            }
        }

        @Override
        protected void popupPressed(MouseEvent e) {
            Component component = e.getComponent();
            Source source = null;
            // The menu source is STORED_PROCEDURES only for clicks on the table; for any other
            // component it stays null.
            if (component == procedureDataTable) {
                source = Source.STORED_PROCEDURES;
                fixSelection(e, procedureDataTable);
            }

            DatabaseStubPopupMenu menu = new DatabaseStubPopupMenu(actions, source);
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Copies the mode of a clicked radio button onto the selected procedure.
     */
    private class RadioButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            StoredProcedureIdentifier proc = resource.getSelectedProcedure();
            ProcedureCallMode callMode = null;
            ProcedureErrorMode errorMode = null;
            JRadioButton source = (JRadioButton)e.getSource();
            // Only the newly selected button matters, and the chain skips the write when the
            // procedure already has that mode.
            if (source.isSelected()) {
                // which radio-button was pressed
                if (source == procCallFirst && proc.getCallMode() != ProcedureCallMode.RETURN_FIRST_MATCH) {
                    callMode = ProcedureCallMode.RETURN_FIRST_MATCH;
                } else if (source == procCallReplay && proc.getCallMode() != ProcedureCallMode.RETURN_REPLAY) {
                    callMode = ProcedureCallMode.RETURN_REPLAY;
                } else if (source == procCallDefault && proc.getCallMode() != ProcedureCallMode.USE_STUB_DEFAULT) {
                    callMode = ProcedureCallMode.USE_STUB_DEFAULT;
                } else if (source == procErrorFail && proc.getErrorMode() != ProcedureErrorMode.FAIL_ON_ERROR) {
                    errorMode = ProcedureErrorMode.FAIL_ON_ERROR;
                } else if (source == procErrorReturn && proc.getErrorMode() != ProcedureErrorMode.RETURN_TO_APP) {
                    errorMode = ProcedureErrorMode.RETURN_TO_APP;
                } else if (source == procErrorDefault && proc.getErrorMode() != ProcedureErrorMode.USE_STUB_DEFAULT) {
                    errorMode = ProcedureErrorMode.USE_STUB_DEFAULT;
                }
            }
            // One click has one source, so at most one of the two modes is non-null. Example:
            // clicking procErrorFail while the mode is RETURN_TO_APP sets FAIL_ON_ERROR, and
            // clicking procCallFirst when it is already RETURN_FIRST_MATCH writes nothing.
            if (callMode != null) {
                proc.setCallMode(callMode);
            } else if (errorMode != null) {
                proc.setErrorMode(errorMode);
            }
        }
    }

    public static class StoredProceduresPageProviderFactory {
        public String getName() {
            return TAB_NAME;
        }

        /**
         * Each call builds a new panel over the editor's resource and registers it for
         * DEFAULT_RESPONSE_FIELD_CHANGED before wrapping it in a page provider named TAB_NAME.
         */
        public PageProvider newInstance( DatabaseStubResourceEditor editor ) {
            DatabaseStubResource resource = editor.getResource();
            DatabaseStubStoredProceduresPanel panel = new DatabaseStubStoredProceduresPanel( resource );

            AbstractResourceViewers.registerResourceChanger(editor, DatabaseStubStoredProceduresPanel.DEFAULT_RESPONSE_FIELD_CHANGED, panel);
            return new FilterBasePageProvider(getName(), panel, panel);
        }
    }

}
