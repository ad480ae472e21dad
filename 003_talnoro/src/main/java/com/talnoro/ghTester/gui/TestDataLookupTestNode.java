/*
 * Lookup test node whose only change from ActionTestNode is pasting: action and action-group nodes
 * paste as siblings, and other types are refused.
 */
package com.talnoro.ghTester.gui;

public class TestDataLookupTestNode extends ActionTestNode
{
	public TestDataLookupTestNode(TestNodeResource resource)
	{
		super( resource );
	}
	
	@Override
	public PasteOption canPaste(TestNode node)
	{
		int nodeType = node.getType();
		if(nodeType == TestNodeFactory.ACTION || nodeType == TestNodeFactory.ACTION_GROUP)
		{
			return PasteOption.PASTE_AS_SIBLING;
		}
		
	    return PasteOption.PASTE_NOT_SUPPORTED;
	}
    
}
