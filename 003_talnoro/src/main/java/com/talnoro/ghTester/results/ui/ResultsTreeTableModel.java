/*
 * Tree-table model over one executed scenario. The root is the scenario's tree path identity, and
 * each node's children are the tree path identities of its details' children. getValueAt maps a
 * node and column to the details object, counts from its Result, start and end times as Dates, a
 * notes flag, or the Result itself for status. The column constants are shared with
 * ResultsTreeTable, which uses NOTES_COL and STATUS_COL to pick renderers and skip striping, so
 * their values and getColumnClass must stay in step.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.results.model.AbstractExecutedResourceDetails;
import com.talnoro.ghTester.results.model.ExecutedResourceDetails;
import com.talnoro.ghTester.results.model.ExecutedResourceTreePathIdentity;
import com.talnoro.ghTester.results.model.ExecutedScenarioDetails;
import com.talnoro.ghTester.results.model.NotesProperty;
import com.talnoro.ghTester.results.model.Result;
import com.talnoro.utils.genericGUI.jtreetable.AbstractTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

import java.util.Date;
import java.util.List;

public class ResultsTreeTableModel extends AbstractTreeTableModel{

	/**
	 * Column indexes in model order. getColumnCount relies on DURATION_COL being the last one.
	 */
	public static final int SUITE_COL = 0;
	public static final int NOTES_COL = 1;
	public static final int STATUS_COL = 2;
	public static final int ITERATION_COL = 3;
	public static final int PASSED_COL = 4;
	public static final int FAILED_COL = 5;
	public static final int START_TIME_COL = 6;
	public static final int END_TIME_COL = 7;
	public static final int DURATION_COL = 8;

	public ResultsTreeTableModel(ExecutedScenarioDetails scenarioId) {
		super(scenarioId.getTreePathIdentity());
	}

	@Override
	public int getColumnCount() {
		// Nine columns, 0 to 8. Adding a column after DURATION_COL requires changing this.
		return DURATION_COL + 1;
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		switch(column)
		{
		// TreeTableModel marks the column the JTreeTable draws as a tree.
		case SUITE_COL: return TreeTableModel.class;
		case DURATION_COL: return Number.class;
		case ITERATION_COL: return Number.class;
		case PASSED_COL: return Number.class;
		case FAILED_COL: return Number.class;
		case START_TIME_COL: return Date.class;
		case END_TIME_COL: return Date.class;
		case STATUS_COL: return Result.class;
		case NOTES_COL: return Boolean.class;
		default:
			return Object.class;
		}
	}

	@Override
	public String getColumnName(int column){
		switch(column){
		case SUITE_COL: return GHMessages.ResultsTreeTableModel_resource;
		case DURATION_COL: return GHMessages.ResultsTreeTableModel_execTime;
		case ITERATION_COL: return GHMessages.ResultsTreeTableModel_totalIteration;
		case PASSED_COL: return GHMessages.ResultsTreeTableModel_passed;
		case FAILED_COL: return GHMessages.ResultsTreeTableModel_failed;
		case START_TIME_COL: return GHMessages.ResultsTreeTableModel_startTime;
		case END_TIME_COL: return GHMessages.ResultsTreeTableModel_endTime;
		case STATUS_COL: return GHMessages.ResultsTreeTableModel_status;
		case NOTES_COL: return GHMessages.ResultsTreeTableModel_notes;
		default:
			return ""; //$NON-NLS-1$
		}
	}

	@Override
	public Object getValueAt(Object node, int column){
		// Nodes of any other type have no values and, below, no children.
		if(node instanceof ExecutedResourceTreePathIdentity){
			ExecutedResourceDetails details = ((ExecutedResourceTreePathIdentity)node).getDetails();
			Result tr = details.getResult();

			switch(column){
			case SUITE_COL: return details;
			case ITERATION_COL:  return tr.getNumOfIterations();
			case DURATION_COL:  return tr.getDuration();
			case PASSED_COL:	return tr.getNumOfPasses();
			case FAILED_COL:    return  tr.getNumOfFails();
			// Times are stored as Long milliseconds. A missing time becomes null, so the date
			// renderer shows an empty cell.
			case START_TIME_COL: return tr.getStartTime() == null ? null :  new Date(tr.getStartTime().longValue());
			case END_TIME_COL: return tr.getEndTime() == null ? null :  new Date(tr.getEndTime().longValue());
			case NOTES_COL:
				// Only details implementing NotesProperty can report notes; all others give false.
				if(details instanceof NotesProperty && ((NotesProperty)details).hasNotes())
				{
					return true;
				}
				else
				{
					return false;
				}
			case STATUS_COL:
				// A finished result with no overall status gives null, so the status cell is
				// striped like plain cells and has no Result to draw.
				if(!tr.isRunning() && tr.getOverallStatus() == null)
				{
					return null;
				}
				return tr;
			default:
				return null;
			}
		}
		return null;
	}

	@Override
    public Object getChild(Object node, int index){
		if(node instanceof ExecutedResourceTreePathIdentity){
			List<AbstractExecutedResourceDetails> children = ((ExecutedResourceTreePathIdentity)node).getDetails().getChildren();
			if(children != null){
				// Returns the child's identity rather than its details, so every node the tree
				// sees stays an ExecutedResourceTreePathIdentity. An index out of range throws
				// from the list.
				return children.get(index).getTreePathIdentity();
			}
		}
		return null;
	}

	@Override
    public int getChildCount(Object o) {
		if(o instanceof ExecutedResourceTreePathIdentity){
			List<AbstractExecutedResourceDetails> children = ((ExecutedResourceTreePathIdentity)o).getDetails().getChildren();
			// Details with a null child list count as leaves.
			if(children != null){
				return children.size();
			}
		}
		return 0;
	}

	public void fireTreeNodesChanged(Object source, Object[] path){
		// Passes null child indices and children, so the event names only the path.
		fireTreeNodesChanged(source , path , null , null);
	}
}
