/*
 * Lists performance test history items in a single-selection table and lets the user pick one with
 * OK or leave with Cancel. The table starts empty. refreshTable fills the shared model and
 * repaints. After the dialog is disposed, callers read isActionCancelled and
 * getSelectedPerformanceTestHistory. OK stores the item for the selected row, and Cancel sets the
 * cancelled flag. Closing the window any other way sets neither, so the flag stays false and the
 * selection stays null.
 */
package com.talnoro.ghTester.plotting.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.model.PerformanceTestHistoryItem;
import com.talnoro.ghTester.performance.model.PerformanceTestHistoryTableModel;
import com.talnoro.ghTester.plotting.util.DateTimeTableRenderer;
import com.talnoro.ghTester.project.core.Project;

import info.clearthought.layout.TableLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

class ViewAvailableDataSetsDialog extends JDialog
{
  public ViewAvailableDataSetsDialog(Window window, String title, boolean modal, Project theProject)
  {
    // With modal true, the dialog uses the default modality type, so showing it blocks the caller
    // until dispose. Otherwise it is modeless.
    super(window, title, modal ? DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
    
    // Dates are rendered with the project's configured date-time format.
    m_dateRenderer = new DateTimeTableRenderer( theProject.getProjectDefinition().getDateTimeFormatterSettings().getDateTimeFormat() );
    
    // The model starts with an empty list, and refreshTable supplies the rows later.
    m_tableModel  = new PerformanceTestHistoryTableModel(new java.util.ArrayList<PerformanceTestHistoryItem>());
    
    initGUI();
  }

  public PerformanceTestHistoryItem getSelectedPerformanceTestHistory()
  {
    return m_selectedPerformanceTestHistory;
  }

  private void initGUI()
  {
    // One filling column. Rows are: table fills the space, a 10-pixel gap, then the button panel
    // at its preferred height.
    TableLayout layout = new TableLayout(new double[][]{{TableLayout.FILL},{TableLayout.FILL,10.0,TableLayout.PREFERRED}});
    
    setLayout(layout);

    m_table = new JTable();
    m_table.setModel(m_tableModel);
    // Date cells get the renderer by class, and columns 1 and 2 are also bound to it directly, so
    // they use it whatever their column class. This needs the model to have at least three
    // columns.
    m_table.setDefaultRenderer( Date.class, m_dateRenderer );
    m_table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_table.getColumnModel().getColumn(1).setCellRenderer(m_dateRenderer);
    m_table.getColumnModel().getColumn(2).setCellRenderer(m_dateRenderer);

    JScrollPane scrollPane = new JScrollPane();
    scrollPane.getViewport().add(m_table);
        
    JPanel okCancelPanel = new JPanel();
    okCancelPanel.setPreferredSize(new Dimension(640,75));
    
    JButton okButton     = new JButton(GHMessages.DisplayChartsFromDBDialog_ok);
    
    okButton.addActionListener(new ActionListener() 
    { 
      public void actionPerformed(ActionEvent e)
      {
        int selectedRow = m_table.getSelectedRow();
        
        m_selectedPerformanceTestHistory = 
          (PerformanceTestHistoryItem)m_tableModel.getValueAt(selectedRow,-1);
        
        // Disposing releases a modal caller, which can then read the stored selection.
        dispose(); 
      }
    });
    
    JButton cancelButton = new JButton(GHMessages.DisplayChartsFromDBDialog_cancel);
    cancelButton.addActionListener(new ActionListener() 
    { 
      public void actionPerformed(ActionEvent e)
      {
        m_actionCancelled = true;
        
        dispose();
      }
    });

    okCancelPanel.add(okButton);
    okCancelPanel.add(cancelButton);

    add(scrollPane,   "0, 0");
    add(okCancelPanel,"0, 2");
  }

  public boolean isActionCancelled()
  {
    return m_actionCancelled;
  }

  public void refreshTable(List<PerformanceTestHistoryItem> model)
  {
    // The model is repopulated first, and then fireTableDataChanged tells the table that every row
    // may have changed.
    m_tableModel.rePopulateTable(model);
    m_tableModel.fireTableDataChanged();
    m_table.repaint();
  }

  private final PerformanceTestHistoryTableModel m_tableModel;
  private JTable m_table;

  private PerformanceTestHistoryItem m_selectedPerformanceTestHistory;

  private boolean m_actionCancelled = false;
  private final DateTimeTableRenderer m_dateRenderer;
}
