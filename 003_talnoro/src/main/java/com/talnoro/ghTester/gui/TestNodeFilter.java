/*
 * Predicate over test nodes, with a ready-made filter that accepts every node type except failure
 * path nodes.
 */
package com.talnoro.ghTester.gui;

public interface TestNodeFilter
{
	boolean accept(TestNode testNode);
	
	public enum TestNodeFilters implements TestNodeFilter{
		NO_FAILURE_PATHS_FILTER {
			@Override
			public boolean accept(TestNode testNode) {
				if (testNode.getType() != TestNodeFactory.FAILURE_PATH_NODE){
					return true;
				}
				
				return false;
			}
		}
	}
	
	
}
