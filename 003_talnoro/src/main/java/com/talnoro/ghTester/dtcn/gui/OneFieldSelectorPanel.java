/*
 * Keeps an editable list of strings in a Swing panel, with a column of buttons beside it that open
 * input and confirm dialogs to add, edit, remove or move entries. Every change to the list model
 * reaches updateValidity through a model listener. updateValidity puts a red border on the list
 * while it is empty and errors are shown, and it tells ErrorWidgetListeners only when the error
 * flag flips. Selection changes drive updateButtonState, so the buttons follow the selected row.
 * Callers fill and read the list with setValue and getAsArray, and embed it through getComponent.
 */
package com.talnoro.ghTester.dtcn.gui;

import com.talnoro.ghTester.dtcn.ProfileCriterion;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.gui.ErrorWidgetListener;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A generic selector panel that shows a list of items with an
 * add, remove buttons, edit button and Move Up and Move Down buttons. 
 *
 */
public class OneFieldSelectorPanel {
    /**
     * Default list border from the look and feel, used when the list is valid, disabled or errors
     * are hidden.
     */
    private final static Border s_emptyBorder = (Border) UIManager.getDefaults().get("List.border");

    /**
     * Red line drawn outside the default list border, so the error state adds an outline and keeps
     * the normal inner border.
     */
    private final static Border s_errorBorder = new CompoundBorder(BorderFactory.createLineBorder(Color.RED), s_emptyBorder);

    private final List<ErrorWidgetListener> m_listeners = new ArrayList<ErrorWidgetListener>();
    /**
     * When false, updateValidity never shows the red border and clears any error state.
     */
    private boolean m_showErrors = true;
    /**
     * Last reported validity; listeners hear only when updateValidity changes this value, not on
     * every model event.
     */
    private boolean m_isInErrorState = false;
    
    private JPanel panel;
    private JList<String> dataList;
    private DefaultListModel<String> dataModel;
    private JButton addButton;
    private JButton editButton;
    private JButton removeButton;
    private JButton upButton;
    private JButton downButton;
    /**
     * Fixed at construction: true shows Remove, Move Up and Move Down; false shows Edit and Remove
     * instead.
     */
    private final boolean allowReorder;
    /**
     * Returned on every hover by the list's getToolTipText override. updateValidity overwrites it
     * after each model change, so a value from setTooltipText lasts only until the next validity
     * update.
     */
    private String tooltip;


    public OneFieldSelectorPanel(boolean allowReorder) {
        this.allowReorder = allowReorder;
        initUI();
    }

    /**
     * Builds the model, list and layout in the order later calls depend on: updateValidity reads
     * dataList and updateButtonState reads the buttons, so both run last. The model listener is
     * registered before dataList exists; this works only because nothing is added to the model
     * before the list is created.
     */
    private void initUI() {
        dataModel = new DefaultListModel<String>();
        dataModel.addListDataListener(new ListDataListener() {

            public void intervalRemoved(ListDataEvent e) {
                updateValidity();
            }

            public void intervalAdded(ListDataEvent e) {
                updateValidity();
            }

            public void contentsChanged(ListDataEvent e) {
                updateValidity();
            }
        });

        dataList = new JList<String>(dataModel) {
            private static final long serialVersionUID = 1L;

            @Override
            public String getToolTipText(MouseEvent event) {
                return tooltip;
            }
        };
        tooltip = ProfileCriterion.DTCNDBRMS.getDescription();

        dataList.setToolTipText(tooltip);
        dataList.setVisibleRowCount(4);
        dataList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Two columns with a 2-pixel gap: the list's scroll pane fills column 0 and the buttons
        // take their preferred width in column 2.
        double[][] size= new double[][]{
                {TableLayout.FILL,
                    2,
                    TableLayout.PREFERRED},
                {TableLayout.FILL}
        };

        panel = new JPanel(new TableLayout(size));
        panel.add(new JScrollPane(dataList), "0,0");
        panel.add(createButtons(), "2,0");
        updateButtonState();
        // The model starts empty, so with errors shown the list enters the error state at once.
        // This happens before any listener can be added, so a later listener should read
        // inErrorState for the starting value.
        updateValidity();
    }

    public void setShowErrors(boolean showErrors) {
        m_showErrors = showErrors;
        updateValidity();
    }
     
    public boolean isShowErrors() {
        return m_showErrors;
    }
     
    public boolean inErrorState() {
        return m_isInErrorState;
    }


    /**
     * Listeners that are equal to one already registered are ignored, so each listener is called
     * once per state change even if it is registered twice.
     */
    public void addListener(ErrorWidgetListener l) {
        if (!m_listeners.contains(l)) {
            m_listeners.add(l);
        }
    }

    public void removeListener(ErrorWidgetListener l) {
        if (m_listeners.contains(l)) {
            m_listeners.remove(l);
        }
    }

    /**
     * Passes the current flag to each listener in registration order.
     */
    public void notifyListeners() {
        for (ErrorWidgetListener l : m_listeners) {
            l.errorStateChange(m_isInErrorState);
        }
    }

    private Component createButtons() {
        addButton = new JButton(GHMessages.DBRMSSelectorPanel_addButton);
        addButton.setToolTipText(GHMessages.DBRMSSelectorPanel_addTooltip);

        removeButton = new JButton(GHMessages.DBRMSSelectorPanel_deleteButton); 
        removeButton.setToolTipText(GHMessages.DBRMSSelectorPanel_deleteTooltip);
        editButton = new JButton(GHMessages.OneFieldSelectorPanel_editButton);
        editButton.setToolTipText(GHMessages.OneFieldSelectorPanel_editButtonTip);
        
        upButton = new JButton(GHMessages.DBRMSSelectorPanel_moveUpButton);
        upButton.setToolTipText(GHMessages.DBRMSSelectorPanel_moveUpTooltip);
        
        downButton = new JButton(GHMessages.DBRMSSelectorPanel_moveDownButton);
        downButton.setToolTipText(GHMessages.DBRMSSelectorPanel_moveDownTooltip);

        addActions();

        // Four rows of preferred height; without reordering only three are filled and the last
        // stays empty.
        JPanel panel = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED}, {TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED}}));
        panel.add(this.addButton, "0,0");
        
        // Only the buttons placed here are visible, but the others are still created, wired, and
        // enabled or disabled by updateButtonState.
        if (!this.allowReorder){
            panel.add(editButton, "0,1");
            panel.add(removeButton, "0,2");
        } else {
            panel.add(this.removeButton, "0,1");
            panel.add(this.upButton, "0,2");
            panel.add(this.downButton, "0,3");
        }

        return panel;
    }

    private void addActions() {
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                addNew();
            }
        });
        
        editButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                editSelection();
            }
        });

        removeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                removeSelection();
            }
        });

        upButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                moveSelectionUp();
            }
        });
        
        downButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                moveSelectionDown();
            }
        });

        // While the list is disabled, selection changes such as the one in setValue leave the
        // buttons as setEnabled(false) left them.
        dataList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent event) {
                if (dataList.isEnabled()) {
                    updateButtonState();
                }
            }
        });
    }

    /**
     * Add a new element to the data model.
     */
    protected void addNew() {
        final String value = JOptionPane.showInputDialog(panel, GHMessages.DBRMSSelectorPanel_addDBRMLabel, GHMessages.DBRMSSelectorPanel_addDBRMTitle, JOptionPane.INFORMATION_MESSAGE);
        // showInputDialog returns null on cancel. A value is appended only when
        // StringUtils.isBlankOrNull is false for it, and there is no duplicate check; the append
        // fires the model listener, which clears an empty-list error.
        if (!StringUtils.isBlankOrNull(value)) {
            dataModel.addElement(value);
            // Selecting by value scrolls the new row into view, and the selection event also
            // refreshes the buttons.
            dataList.setSelectedValue(value, true);
        }
        // Also runs after a cancel, when no selection event fires.
        updateButtonState();
    }

    /** 
    * Shows the Input Dialog to edit the value of the selected item.
    */
    protected void editSelection(){
        int index = dataList.getSelectedIndex();
        if (index != -1) {
            // The dialog is prefilled with the current entry. set fires contentsChanged, so
            // validity is checked again, and the same index is then selected again.
            final String value = JOptionPane.showInputDialog(panel, GHMessages.OneFieldSelectorPanel_editEntryTitle, dataModel.get(index));
            if (!StringUtils.isBlankOrNull(value)) {
                dataModel.set(index, value);
                dataList.setSelectedIndex(index);
            }
        }
    }

    /**
     * Remove the currently selected element from the data model.
     */
    protected void removeSelection() {
        // The confirmation is asked before the selection is checked; any answer other than Yes,
        // including closing the dialog, leaves the list unchanged.
        if(JOptionPane.showConfirmDialog(dataList,
                                         GHMessages.DBRMSSelectorPanel_removeDBRMLabel,
                                         GHMessages.DBRMSSelectorPanel_warningLabel,
                                         JOptionPane.YES_NO_OPTION,
                                         JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }

        int index = dataList.getSelectedIndex();

        if (index != -1) {
            dataModel.remove(index);
            // The helper is given the size after removal and the removed index; a result of -1
            // leaves nothing selected.
            index = GeneralGUIUtils.getIndexToSelectAfterDelete(dataModel.getSize(), index);
            if (index > -1) {
                dataList.setSelectedIndex(index);
            }
        }

        updateButtonState();
    }

    /**
     * Example: with four entries and index 2 selected, the entry is removed, reinserted at 1 and
     * selected again by value. index > 0 means there are at least two entries, so the list never
     * becomes empty and the remove/add pair cannot flip the error state.
     */
    protected void moveSelectionUp() {
        int index = dataList.getSelectedIndex();
        if (index > 0) {
            String selectedValue = dataModel.remove(index);
            dataModel.add(index -1, selectedValue);
            dataList.setSelectedValue(selectedValue, true);
        }
    }

    protected void moveSelectionDown() {
        int index = dataList.getSelectedIndex();
        // index < size - 1 excludes the last row, so with size 3 only indices 0 and 1 can move.
        // The list then holds at least two entries, so the removal in between never empties it.
        if (index > -1 && index < dataModel.getSize() - 1 ) {
            String selectedValue = dataModel.remove(index);
            dataModel.add(index + 1, selectedValue);
            dataList.setSelectedValue(selectedValue, true);
        }
    }

    /**
     * Update the button state, i.e. if a list item is currently selected then remove and edit buttons are enabled,
     * and Move Up and Move Down buttons as far as the item's position allows.
     *
     * Otherwise they are disabled.
     */
    private void updateButtonState() {
        int index = dataList.getSelectedIndex();
        int size = dataModel.getSize();
        addButton.setEnabled(true);
        
        editButton.setEnabled(index > -1);
        removeButton.setEnabled(index > -1);
        upButton.setEnabled(index > 0);
        // Example: with size 3 and index 2, Edit, Remove and Move Up are enabled but Move Down is
        // not, since 2 < 2 fails. With no selection (index -1) only Add stays enabled.
        downButton.setEnabled(index > -1 && index < size-1);
    }

    public void setTooltipText(String tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * Set the data of this panel as an array of String elements. 
     *
     * @param data   an array of String objects.
     */
    public void setValue(String[] data) {
        // clear and each addElement fire model events, so validity is checked along the way and
        // ends in error when data is null or empty.
        dataModel.clear();

        if(data != null) {
            for(String datum : data) {
                dataModel.addElement(datum);
            }
            if(dataModel.size() > 0) {
                // The first row is selected so Edit and Remove are usable at once, provided the
                // list is enabled.
                dataList.setSelectedIndex(0);
            }
        }
    }
    
    public boolean isEmpty() {
        return dataModel.isEmpty();
    }

    /**
     * Return the data of this panel as an array of String elements.
     *
     * @return an array of String objects.
     */
    public String[] getAsArray() {
        // Builds a new array on each call; an empty model gives length zero, not null.
        String[] data = new String[dataModel.size()];
        for (int i = 0; i < dataModel.size(); i++) {
            data[i] = dataModel.get(i);
        }
        return data;
    }

    public Component getComponent() {
        return panel;
    }

    /**
     * Disabling turns off every button and the list, and since updateValidity checks
     * dataList.isEnabled, it then drops the red border and clears the error state. Enabling
     * recomputes the buttons from the current selection and checks validity again.
     */
    public void setEnabled(boolean enable) {
         addButton.setEnabled(enable);
         editButton.setEnabled(enable);
         removeButton.setEnabled(enable);
         upButton.setEnabled(enable);
         downButton.setEnabled(enable);
         dataList.setEnabled(enable);
         if(enable) {
        	 updateButtonState();
         }
         
         updateValidity();
    }

       /**
        * Each branch sets the border and notifies only when m_isInErrorState changes. Example:
        * when the first entry is added to an empty list, isValid turns true, the flag goes from
        * true to false and listeners are told once; a second entry causes no notification. The
        * tooltip is then reset from the flag.
        */
       private void updateValidity() {
        if (isShowErrors() && dataList.isEnabled()) {
            if (!isValid()) {
                dataList.setBorder(s_errorBorder);
                if (!m_isInErrorState) {
                    m_isInErrorState = true;
                    notifyListeners();
                }
            } else {
                dataList.setBorder(s_emptyBorder);
                if (m_isInErrorState) {
                    m_isInErrorState = false;
                    notifyListeners();
                }
            }
        } else {
            dataList.setBorder(s_emptyBorder);
            if (m_isInErrorState) {
                m_isInErrorState = false;
                notifyListeners();
            }
        }
        tooltip = getContextAwareToolTipText(m_isInErrorState, null);
    }

    
    public boolean isInErrorState() {
        return m_isInErrorState;
    }

    /**
     * The only rule is that at least one entry exists; the entries themselves are not inspected.
     */
    private boolean isValid()
    {
        // rules
        // data list must be populated
        return !dataModel.isEmpty();
    }

    /**
     * Returns the error message while in error, otherwise the same description that initUI sets.
     */
    private String getContextAwareToolTipText(final boolean isInErrorState, final String text) {
        if (isInErrorState) {
            return GHMessages.OneFieldSelectorPanel_errorMessage;
        } 
        return ProfileCriterion.DTCNDBRMS.getDescription();
    }


}
