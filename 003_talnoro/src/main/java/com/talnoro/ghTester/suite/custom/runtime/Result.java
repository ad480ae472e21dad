/*
 * Holds, for one generated resource, the tree nodes whose references could not be regenerated,
 * each with a reason. applyFixes detaches those nodes from their parents, and getSummary builds a
 * warning text listing each node's last known path and its reason.
 */
package com.talnoro.ghTester.suite.custom.runtime;

import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.scenario.ScenarioTreeNode;
import com.talnoro.utils.PairValue;

import java.util.Collection;
import java.util.LinkedList;

class Result 
{
	private static final String BAD_REFERENCES_MESSAGE = "WARNING:\nDuring Generation of this suite some references were removed due to it not being possible to generate new references:\n";
	
	private final Collection<PairValue<ScenarioTreeNode, String>> problemNodes = new LinkedList<PairValue<ScenarioTreeNode, String>>();
	
	private final ResourceReference reference;
	
	public Result(ResourceReference reference) 
	{
		this.reference = reference;
	}

	public void addProblemNode( ScenarioTreeNode problemNode, String reason ) 
	{
		problemNodes.add(PairValue.of(problemNode, reason));
	}
	/**
	 * @return true, if any fix was applied
	 */
	public boolean applyFixes()
	{
		// Returns false and changes nothing when no problems were recorded.
		if (!problemNodes.isEmpty())
		{
			for (PairValue<ScenarioTreeNode, String> node : problemNodes)
			{
				node.getFirst().removeFromParent();
			}
			return true;
		}
		return false;
	}

	public ResourceReference getResourceReference()
	{
		return reference;
	}

	public String getSummary() 
	{
		StringBuilder sb = new StringBuilder( BAD_REFERENCES_MESSAGE );

		for (PairValue<ScenarioTreeNode, String> node : problemNodes)
		{
			// Detached nodes still hold their user object, so the summary can be built after
			// applyFixes.
			if (node.getFirst().getUserObject() instanceof ResourceReference)
			{
				sb.append( ((ResourceReference) node.getFirst().getUserObject()).getLastKnownResourcePath() ).append( " -> " ); 
			}
			sb.append( node.getSecond() );
			sb.append( '\n' );
		}

		return sb.toString();
	}
}
