package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.memento.MementoPart;
import com.talnoro.a3.a3utils.message.repair.memento.MementoPartFactory;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;

import java.util.Collection;

/**
 * MementoPartFactory to support action update in schema after repair propogation.
 * For when repairing or copying to resource, it is used to ensure that additional information
 * associated with the target (i.e. filters) are preserved.
 * <br>
 * Intended as a singleton, as it holds no data.  Use 
 * {@link #getInstance()} to retrieve the shared instance
 * of the class.
 */
public class FilterActionMementoPartFactory
implements MementoPartFactory 
{
	private static final MementoPartFactory m_sharedInstance = new FilterActionMementoPartFactory(); 

	private FilterActionMementoPartFactory() {
		super();
	}


	public static MementoPartFactory getInstance() {
		return m_sharedInstance;
	}

	/**
	 * Returns no memento for publisher nodes or for nodes with no filter actions.
	 */
	public MementoPart create(MessageFieldNode node) {
		if (node.isPublisher()) {
			return null;
		}

		FieldActionGroup filterFAG = node.getFilterActionGroup();
		if (filterFAG.size() == 0) {
			return null;
		}

		return new FilterActionMementoPart(filterFAG);
	}

	private static class FilterActionMementoPart
	implements MementoPart
	{
		private final FieldActionGroup m_filterFAG;
		
		private FilterActionMementoPart(FieldActionGroup filterFAG) {
			// The group is cloned at creation, so later edits to the source node's filters do not
			// change what is reapplied.
			m_filterFAG = filterFAG.cloneActionGroup();
		}

		@Override
		public void apply(MessageFieldNode value, Collection<String> messages) {
			// Publisher targets are left untouched.
			if (value.isPublisher()) {
				return;
			}

			FieldActionGroup filterFAG = value.getFilterActionGroup();
			// Saved filters are appended to the target's existing filter group; the filters
			// already there are kept.
			for (FieldAction fa : m_filterFAG) {
				filterFAG.add(fa);
			}
		}
		
	}

	
}
