package com.talnoro.ghTester.testData.gui;

import com.talnoro.ghTester.testData.TestDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A custom combo box that displays the columns of a {@link TestDataSet}.
 */
public class TestDataColumnSelector extends JComboBox{

	/**
	 * Fixed at construction; updateModel relies on it to decide whether index 0 is the blank
	 * entry.
	 */
	private boolean m_allowBlankColumn = false;

	private static final String NO_SELECTION = "";
	private final Comparator<String> m_comparator;

	private TestDataColumnSelector(Comparator<String> comparator, boolean allowBlankColumn, TestDataSet testDataSet){
    	super();
    	this.m_allowBlankColumn = allowBlankColumn;
    	this.m_comparator = comparator;
    	// Runs after both fields are set because updateModel reads them; a null data set leaves
    	// only the blank entry, if any.
    	updateModel(testDataSet);
    }

	/**
	 * Create a new test data column selector which includes an option to select no column
	 * 
	 * @param comparator Optional column comparator, null if you don't want the columns sorted.
	 * @param tds
	 *            The test data whose columns are offered, may be null.
	 * @return A {@link TestDataColumnSelector} populated with the columns of the given test data.
	 */
	public static TestDataColumnSelector newAllowBlank(Comparator<String> comparator, TestDataSet tds) 
	{
		return new TestDataColumnSelector(comparator, true, tds);
	}
	
	/**
	 * Create a new test data column selector with which includes an option to select no column
	 * 
	 */
	public static TestDataColumnSelector newAllowBlank() {
		return newAllowBlank(null, null);
	}

	/**
	 * @param m_comparator The comparator used to sort the column names in the selector
	 * @return a selector which includes an option to select no column
	 */
	public static TestDataColumnSelector newAllowBlank(Comparator<String> m_comparator) {
		return newAllowBlank(m_comparator, null);
	}

    
	/**
     * This will re-populate the combo with columns taken from the given test data
     * 
     * @param testDataSet the data set from which to get the columns. The previously selected column stays selected if it is still present, otherwise the first entry is selected
     */
    public void updateModel(TestDataSet testDataSet) {
    	int indexToSelect = 0;
    	Object selected = getSelectedItem();
    	DefaultComboBoxModel model = new DefaultComboBoxModel();
    	if(m_allowBlankColumn){
    		model.addElement(NO_SELECTION);
    	}
    	if(testDataSet != null){
    		List<String> columns = new ArrayList<String>(testDataSet.getColumns());
    		if(m_comparator != null){
    			Collections.sort(columns, m_comparator );
    		}
    		for(int i=0; i<columns.size();i++){
    			String colName = columns.get(i);
    			model.addElement(colName);
				if(colName.equals(selected)){
					// With the blank entry at index 0 every column shifts down one, e.g. the third
					// column (i = 2) lands at index 3. A selection no longer present falls back to
					// index 0.
					indexToSelect = m_allowBlankColumn ? i+1 : i;
				}
    		}
    	}
    	super.setModel(model);
    	// An empty model (no blank entry, no data) has no index to select.
    	if(model.getSize() > 0){
    		setSelectedIndex(indexToSelect);
    	}
    }
    
    /**
     * Informs if no column is selected
     * @return boolean, indicating if no column is selected
     */
    public boolean isNoColumnSelected()
    {
        // An identity check is enough only because the model holds this very constant instance.
        if(getSelectedItem() == NO_SELECTION)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * @return the column name selected
     */
    public String getSelectedColumn(){
    	String column = (String)getSelectedItem(); 
    	// On an empty model the selection is null, which passes this check and is returned.
    	if(column == NO_SELECTION){
    		throw new IllegalStateException("No column has been selected");
    	}
    	return column;
    }

	/**
	 * @see javax.swing.JComboBox#setModel(javax.swing.ComboBoxModel)
	 */
	@Override
	public void setModel(ComboBoxModel aModel) {
	    super.setModel(aModel);
	}


	/**
	 * Selects the given column; null selects the blank entry when one is allowed.
	 * 
	 * @param groupDataById the column name to select
	 */
	public void setSelectedColumn(String groupDataById) {
		
		// Without a blank entry, null matches nothing and the selection is left unchanged, as it
		// is for an unknown name.
		if (m_allowBlankColumn && groupDataById == null)
		{
			groupDataById = NO_SELECTION;
		}
		
		for (int i = 0; i < this.getModel().getSize(); i++)
		{
			if (this.getModel().getElementAt(i).equals(groupDataById))
			{
				setSelectedIndex(i);
				// Job done - Stop looping
				break;
			}
		}
	}
}
