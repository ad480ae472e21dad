/*
 * Wizard page that shows a JVM information table with an extra Allow tick column, all ticked at
 * first, and a Select all box that sets or clears every row. On next, each ticked row becomes a
 * property keyed by column 0 with column 1 as its text, or an empty string when that value is
 * null. The resulting Properties go into the context as JVM_PROPS before the page following it is
 * chosen from PATH.
 */
package com.talnoro.ghTester.gui.wizards.support;

import com.talnoro.ghTester.gui.wizards.WizardPanel;
import com.talnoro.ghTester.gui.wizards.picture.PictureWizardPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.JVMInfoMOD;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class JVMWizardPanel extends PictureWizardPanel {
    /**
     * Created once with the panel, so rows and ticks survive rebuilds of the content panel.
     */
    private final SelectJVMModel m_model = new SelectJVMModel();

    public JVMWizardPanel() {

    }

    @Override
    public JPanel getContentPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.JVMWizardPanel_jvmDetails));

        JCheckBox box = new JCheckBox(GHMessages.JVMWizardPanel_selectAll, true);
        box.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                for (int i = 0; i < m_model.getRowCount(); ++i) {
                    // Every row gets the new box state; setValueAt stores each one in the selected
                    // array.
                    m_model.setSelected(e.getStateChange() == ItemEvent.SELECTED, i);
                }

                m_model.fireTableDataChanged();
            }
        });

        JTable table = new JTable(m_model);
        // Column 2 is the Allow column that the model adds.
        TableColumn tc = table.getColumnModel().getColumn(2);
        // this kind of means the editor size
        tc.setPreferredWidth(20);

        JScrollPane pane = new JScrollPane(table);

        contentPanel.add(box, BorderLayout.NORTH);
        contentPanel.add(pane, BorderLayout.CENTER);
        
        return contentPanel;
    }

    @Override
    public void display() {

    }

    @Override
    public boolean hasNext() {
        return true;
    }

    @Override
    public boolean validateNext(List list) {
        boolean valid = true;
        
        return valid;
    }

    @Override
    public WizardPanel next() {
        String s = (String) getWizardContext().getAttribute("PATH");
        Properties props = new Properties();

        // check the booleans
        for (int i = 0; i < m_model.getRowCount(); ++i) {
            // The instanceof test skips a row whose stored entry is null.
            Object o = m_model.getValueAt(i, 2);

            if (o instanceof Boolean) {
                Boolean b = (Boolean) o;
                boolean isSelected = (boolean) b;

                if (isSelected) {
                    Object key = m_model.getValueAt(i, 0);
                    Object value = m_model.getValueAt(i, 1);

                    // A ticked row with a null value is still kept, with an empty string, so every
                    // ticked key appears in JVM_PROPS.
                    if (value != null) {
                        props.setProperty(key.toString(), value.toString());
                    } else {
                        props.setProperty(key.toString(), ""); //$NON-NLS-1$
                    }
                }
            }
        }

        getWizardContext().setAttribute("JVM_PROPS", props);

        if (s.equals("ADVANCED_PATH")) {
            return getAlternateWizard();
        } else {
            return getNextWizard();
        }
    }

    @Override
    public boolean canFinish() {
        return false;
    }

    @Override
    public boolean validateFinish(List list) {
        return false;
    }

    @Override
    public void finish() {
    }

    /**
     * Adds a third, editable Boolean column whose ticks are kept in the selected array, one per
     * row; columns 0 and 1 come from the parent model.
     */
    private class SelectJVMModel extends JVMInfoMOD {
    	private final Boolean[] selected;

        public SelectJVMModel() {
        	// One entry per row counted at construction, each starting true so every row is
        	// allowed by default.
        	this.selected = new Boolean[getRowCount()];
            for (int i = 0; i < getRowCount(); ++i) {
                this.selected[i] = new Boolean(true);
            }
        }

        @Override
        public boolean isCellEditable(int i, int j) {
            if (j == 2) {
                return true;
            }
            
            return super.isCellEditable(i,j);
        }

        @Override
        public int getColumnCount() {
            // Always three columns, whatever the parent reports, which makes index 2 the Allow
            // column.
            return 3;
        }
        
        @Override
        public Class getColumnClass(int columnIndex) {
            if (columnIndex == 2) {
                return Boolean.class;
            }
            
            return super.getColumnClass(columnIndex);
        }

        @Override
        public String getColumnName(int i) {
            if (i == 2) {
                return GHMessages.JVMWizardPanel_allow;
            }

            return super.getColumnName(i);
        }

        @Override
        public Object getValueAt(int i, int j) {
            if (j == 2) {
                return this.selected[i];
            } else {
                return super.getValueAt(i, j);
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            
            if (columnIndex == 2) {
            	// The value is cast to Boolean, and the call still passes to the parent for every
            	// column.
            	this.selected[rowIndex] = (Boolean) aValue;
            }
            super.setValueAt(aValue, rowIndex, columnIndex);
        }

        public void setSelected(boolean selected, int rowIndex) {
            // Goes through setValueAt so select-all and direct cell edits update the array the
            // same way.
            setValueAt(new Boolean(selected), rowIndex, 2);
        }
    }
}
