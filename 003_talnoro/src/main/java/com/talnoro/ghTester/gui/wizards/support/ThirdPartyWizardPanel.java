/*
 * Shows a wizard step holding a table whose rows come from the inherited ThirdPartyInfoMOD model.
 * The model adds a third, editable Boolean column titled Allow, and every row starts ticked. A
 * Select All checkbox above the table ticks or clears every row at once. When the wizard advances,
 * next() copies the first two columns of each ticked row into a Properties object stored under
 * TP_PROPS in the wizard context. It then picks the following panel from the context's PATH
 * attribute; the panel only moves forward and never offers finish.
 */
package com.talnoro.ghTester.gui.wizards.support;

import com.talnoro.ghTester.gui.wizards.WizardPanel;
import com.talnoro.ghTester.gui.wizards.picture.PictureWizardPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.ThirdPartyInfoMOD;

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

public class ThirdPartyWizardPanel extends PictureWizardPanel
{
	/**
	 * The table, the Select All listener and next() all share this one model, so the ticks set in
	 * the table are exactly what next() reads.
	 */
	private final SelectTPModel m_model = new SelectTPModel();

	@Override
	public JPanel getContentPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(GHMessages.ThirdPartyWizardPanel_thirdPartyDetails));

		JCheckBox cb = new JCheckBox(GHMessages.ThirdPartyWizardPanel_selectAll, true);
		cb.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Applies the checkbox's new state to each row, then fires a single data-changed
				// event so the table redraws every Allow cell.
				for (int i = 0; i < m_model.getRowCount(); i++)
				{
					m_model.setSelected(e.getStateChange() == ItemEvent.SELECTED, i);
				}
				m_model.fireTableDataChanged();
			}
		});

		JTable table = new JTable(m_model);

		// Narrows the Allow column, which is index 2, the column this panel's model adds.
		table.getColumnModel().getColumn(2).setPreferredWidth(20);

		JScrollPane jsp = new JScrollPane(table);

		panel.add(cb, BorderLayout.NORTH);
		panel.add(jsp, BorderLayout.CENTER);

		return panel;
	}

	@Override
	public void display()
	{
	}
	
	/**
	 * This always returns true and canFinish() always returns false, so next() is the only way out
	 * of this panel.
	 */
	public boolean hasNext()
	{
		return true;
	}
	
	@SuppressWarnings("rawtypes")
	public boolean validateNext(List list)
	{
		return true;
	}
	
	public WizardPanel next()
	{
		// An earlier step must have set PATH; the value ADVANCED_PATH leads to the alternate
		// panel, and any other value leads to the normal next one.
		String s = (String) this.getWizardContext().getAttribute("PATH");
		Properties props = new Properties();
		for (int i = 0; i < m_model.getRowCount(); i++)
		{
			boolean isSelected;
			Object o = m_model.getValueAt(i, 2);

			if (o instanceof Boolean)
			{
				isSelected = ((Boolean)o).booleanValue();				
			}
			else
			{
				// A cell that is not a Boolean, including null, leaves that row out of the
				// properties.
				continue;
			}

			if (isSelected)
			{
				Object key   = m_model.getValueAt(i, 0);
				Object value = m_model.getValueAt(i, 1);
				
				// Properties cannot hold null values, so a row with key X and a null value is
				// stored as X with an empty string.
				if (value != null)
				{
					props.setProperty(key.toString(), value.toString());				
				}
				else
				{
					props.setProperty(key.toString(), "");				
				}
			}
		}

		getWizardContext().setAttribute("TP_PROPS", props);

		if(s.equals("ADVANCED_PATH"))
		{
			return this.getAlternateWizard();
		}
		else
		{
			return this.getNextWizard();
		}
	}
	
	public boolean canFinish()
	{
		return false;
	}	
	
	@SuppressWarnings("rawtypes")
	public boolean validateFinish(List list)
	{
		return false;
	}	
	
	public void finish()
	{
		
	}	
	private class SelectTPModel extends ThirdPartyInfoMOD
	{		
		/**
		 * Holds the Allow state with one entry per row; the array is sized once, from the row
		 * count at construction.
		 */
		private final Boolean[] selected;
		 
		public SelectTPModel()
		{
			// getRowCount() here returns the superclass count, because the superclass constructor
			// has already run.
			selected = new Boolean[getRowCount()];
			
			for (int i = 0; i < getRowCount(); i++)
			{
				selected[i] = new Boolean(true);
			}
		}

		public boolean isCellEditable(int i, int j)
		{
			if (j == 2)
			{
				return true;
			}
      return super.isCellEditable(i, j);
		}

		public int getColumnCount()
		{
			return 3;
		}

		public Class<?> getColumnClass(int columnIndex)
		{
			if (columnIndex == 2)
			{
				return Boolean.class;
			}
			return super.getColumnClass(columnIndex);
		}

		public String getColumnName(int i)
		{
			if (i == 2)
			{
				return "Allow";
			}
			return super.getColumnName(i);
		}

		public Object getValueAt(int i, int j)
		{
			if (j == 2)
			{
				// Column 2 is read from the selected array, while columns 0 and 1 are served by
				// the superclass.
				return selected[i];
			}
			return super.getValueAt(i, j);
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			if (columnIndex == 2)
			{
				// Column 2 is kept locally, and the call is still passed on to the superclass
				// afterwards.
				selected[rowIndex] = ((Boolean) aValue);
			}
			super.setValueAt(aValue, rowIndex, columnIndex);
		}

		public void setSelected(boolean selected, int rowIndex)
		{
			setValueAt(new Boolean(selected), rowIndex, 2);			
		}		
	}	
}
