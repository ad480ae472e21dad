/*
 * Basic tree node that holds a resource, a fixed type code, a parent link and an ordered child
 * list. The add and remove methods keep both sides of the link in step. Adding first detaches the
 * child from any previous parent, and removing clears the child's parent, so a node sits in one
 * list at a time. Compilation delegates to the resource, which must be an ActionNodeProvider. By
 * default a node is editable but cannot be deleted, moved, copied, cut or pasted into.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class TestNodeImpl implements TestNode
{
    private final List<TestNode> m_children;
    private TestNode m_parent;
    private TestNodeResource m_resource;

    private final int m_type;

    public TestNodeImpl(TestNodeResource resource, int type)
    {
        m_children = new ArrayList<TestNode>();
        
        m_resource = resource;
        m_type = type;
    }
  
    @Override
    public void dispose()
    {
    }
    

    @Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
    public Enumeration<TestNode> getChildren() {
        return Collections.enumeration(m_children);
    }

    @Override
	public TestNode getChild(int childIndex)
    {
        // Out-of-range indexes, including the -1 that getIndex returns for a missing node, give
        // null instead of throwing.
        if (childIndex < 0 || childIndex >= getChildCount())
        {
            return null;
        }

        return m_children.get(childIndex);
    }

    

    @Override
	public int getIndex(TestNode node)
    {
        Enumeration<TestNode> children = getChildren();
        
        int index = 0;
		while(children.hasMoreElements())
        {
        	TestNode element = children.nextElement();
            
        	// Matching is by identity, not equals, so an equal but distinct node is not found and
        	// -1 is returned.
        	if(element == node)
            {
                return index;
            }
            
            index++;
        }
        
        return -1;
    }

    @Override
	public int getChildCount()
    {
        return m_children.size();
    }

    @Override
	public TestNode getParent()
    {
        return m_parent;
    }

    @Override
	public TestNode getNextSibling()
    {
        if (getParent() != null)
        {
            int index = getParent().getIndex(this);

            // With three children and this node at index 2, the test 3 < 3 fails and null is
            // returned, so the last child has no next sibling.
            if (index + 1 < getParent().getChildCount())
            {
                return getParent().getChild(index + 1);
            }
        }

        return null;
    }

    @Override
	public TestNode getPreviousSibling()
    {
        if (getParent() != null)
        {
            int index = getParent().getIndex(this);

            if (index > 0)
            {
                return getParent().getChild(index - 1);
            }
        }

        return null;
    }

    @Override
	public TestNodeResource getResource()
    {
        return m_resource;
    }

    @Override
	public void setResource(TestNodeResource resource)
    {
        m_resource = resource;
    }

    @Override
    public int getType()
    {
        return m_type;
    }

    @Override
	public void addChild(TestNode newChild)
    {
        newChild.removeFromParent();
        // The size is read after detaching. Re-adding a node that is already a child of this one
        // therefore appends it at the end, rather than pointing one past the shrunken list.
        addChild(newChild, m_children.size());
    }

    @Override
	public int addChild(TestNode newChild, int childIndex)
    {
        newChild.removeFromParent();
        newChild.setParent(this);
        m_children.add(childIndex, newChild);
        return childIndex;
    }

    @Override
	public void addAllChildren(Collection<TestNode> newChildren, int childIndex)
    {
    	for (TestNode child : newChildren) {
			// The index advances once per child so the collection order is kept: inserting a and b
			// at index 1 places a at 1 and b at 2.
			addChild(child, childIndex++);
		}
    }

    @Override
	public TestNode removeChild(int childIndex)
    {
        TestNode child = m_children.remove(childIndex);

        if (child != null)
        {
            child.setParent(null);
        }

        return child;
    }

    @Override
	public void remove(TestNode aChild)
    {
        int childIndex = getIndex(aChild);
        
        if (childIndex != -1)
        {
            removeChild(childIndex);
        }
    }

    @Override
	public void removeFromParent()
    {
        if (m_parent != null)
        {
            m_parent.remove(this);
        }
    }

    @Override
	public void setParent(TestNode newParent)
    {
        m_parent = newParent;
    }

    @Override
	public List<TestNode> removeAllChildren()
    {
    	// A copy is taken because getChildArray returns the live list that the loop below empties.
    	// Removing from the last index down keeps the remaining entries from shifting.
    	List<TestNode> children = new ArrayList<TestNode>(getChildArray());
        
        for(int i = getChildCount() - 1; i >= 0; i--)
        {
            removeChild(i);
        }
        
        return children;
    }

    @Override
	public boolean appendActions(Node<Action> parent, CompileContext cxt)
    {
        return ((ActionNodeProvider)getResource()).appendActions(parent, cxt);
    }

    protected boolean appendChildrenActions(Node<Action> currentAction, CompileContext cxt)
    {
        for ( int i=0; i<getChildCount(); i++ )
        {
            // Stops at the first child that reports false and returns false. With no children the
            // result is true.
            if ( !getChild( i ).appendActions(currentAction, cxt) )
            {
                return false;
            }
 
        }
        
        return true;
    }

    @Override
	public List<TestNode> getChildArray()
    {
        // Returns the internal list itself, so changes made through it bypass the parent links
        // that addChild and removeChild maintain.
        return m_children;
    }

    
    @Override
	public boolean canDelete()
    {
        return false;
    }
    
    @Override
	public CopyOption canCut()
    {
        // Cutting follows copying, so a subclass that overrides canCopy changes both.
        return canCopy();
    }

    @Override
	public CopyOption canCopy()
    {
        return CopyOption.NOT_SUPPORTED;
    }
    
    @Override
	public boolean canMoveUp()
    {
        return false;
    }
    
    @Override
	public boolean canMoveDown()
    {
        return false;
    }
    
    @Override
	public PasteOption canPaste(TestNode node)
    {
        return PasteOption.PASTE_NOT_SUPPORTED;
    }
    
    @Override
	public boolean canEdit()
    {
        return true;
    }
}
