package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.find.AbstractTreeTableSearchSource;
import com.talnoro.ghTester.datamodel.wizard.model.EditableColumnNode;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

import javax.swing.SpinnerModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Specialised version of {@link AbstractTreeTableSearchSource} which gives an appropriate
 * description of the {@link EditableColumnNode}. This is based on the combined text of the
 * field name, the column name and up to two sample values of the column.
 */
class TestDataSearchSource extends AbstractTreeTableSearchSource
{
	
	public TestDataSearchSource(JTreeTable table, TreeTableModel model)
	{
		super(table, model);
	}

	/**
	 * The sample shown in the table does not change what is searched: every node is searched with
	 * its first samples.
	 */
	public TestDataSearchSource(JTreeTable table, TreeTableModel model, SpinnerModel sample)
	{
		this(table, model);
	}
	
	@Override
	public int performSearch(String search)
	{
		final int result = super.performSearch(search);
		// Every match is selected, not just the first, and the superclass result is returned
		// unchanged.
		selectAllSearchResults();
		return result;
	}
	
	protected String getTextFromNode(final Object o)
	{
		// Every node is assumed to be a DefaultMutableTreeNode holding an EditableColumnNode. Any
		// other node throws ClassCastException.
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode)o;
		EditableColumnNode cNode = (EditableColumnNode) node.getUserObject();
		StringBuilder sb = new StringBuilder();
		sb.append( cNode.getIdentity().getName() );
		String columnName = cNode.getColumnName();
		if( columnName != null )
		{
			sb.append( "\t" );
			sb.append( columnName );
		}
		int maxSamples = 2;
		// At most two samples are joined. For field "id", column "ID" and samples a, b, c, the
		// result is "id", tab, "ID", tab, then "a" and "b" joined by a tab.
		String sampleText = StringUtils.join( cNode.samples().iterator(), "\t", maxSamples );
		if(org.apache.commons.lang.StringUtils.isNotBlank(sampleText))
		{
			sb.append( "\t" );
			sb.append( sampleText );
		}
		return sb.toString();
	}
}
