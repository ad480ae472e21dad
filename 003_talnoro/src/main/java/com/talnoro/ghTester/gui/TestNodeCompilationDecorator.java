/*
 * Wraps a TestNode so that it behaves like the wrapped node for tree structure, clipboard and
 * editing queries, but compiles into actions differently. Every method except appendActions
 * forwards straight to the wrapped node. Children, parent and resource therefore all live there,
 * and the wrapper holds no state of its own. appendActions instead passes the message received by
 * the stub worker to the stub starter resource, so this decorator can only be compiled under a
 * StubWorkerCompileContext.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.ghTester.compilation.stubs.StubStarterDefinition;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;

import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

class TestNodeCompilationDecorator implements TestNode
{
	private final TestNode m_decoratedNode;
	
	public TestNodeCompilationDecorator(TestNode node)
	{
		m_decoratedNode = node;
	}
	
	@Override
	public boolean appendActions(Node<Action> parent, CompileContext cxt)
	{
		// Both casts here are preconditions. A context that is not a StubWorkerCompileContext, or
		// a wrapped resource that is not a StubStarterDefinition, throws ClassCastException; the
		// wrapped node's own appendActions is not tried instead.
		StubWorkerCompileContext stubCompileContext = (StubWorkerCompileContext)cxt;
		A3Message receivedMessage = stubCompileContext.getReceivedMessage();
		
		// The resource comes from the wrapped node through getResource. Whatever appendStubActions
		// returns becomes this node's compile result, and the wrapped node's children are not
		// visited here.
		return ((StubStarterDefinition)getResource()).appendStubActions(parent, cxt, receivedMessage);
	}

	@Override
	public int addChild(TestNode newChild, int childIndex)
	{
		return m_decoratedNode.addChild(newChild, childIndex);
	}

	@Override
	public void addChild(TestNode newChild)
	{
		m_decoratedNode.addChild(newChild);
	}

	@Override
	public CopyOption canCopy()
	{
		return m_decoratedNode.canCopy();
	}

	@Override
	public CopyOption canCut()
	{
		return m_decoratedNode.canCut();
	}

	@Override
	public boolean canDelete()
	{
		return m_decoratedNode.canDelete();
	}

	@Override
	public boolean canEdit()
	{
		return m_decoratedNode.canEdit();
	}

	@Override
	public boolean canMoveDown()
	{
		return m_decoratedNode.canMoveDown();
	}

	@Override
	public boolean canMoveUp()
	{
		return m_decoratedNode.canMoveUp();
	}

	@Override
	public PasteOption canPaste(TestNode node)
	{
		return m_decoratedNode.canPaste(node);
	}

	@Override
	public void dispose()
	{
		m_decoratedNode.dispose();
	}

	@Override
	public TestNode getChild(int childIndex)
	{
		return m_decoratedNode.getChild(childIndex);
	}

	@Override
	public List<TestNode> getChildArray()
	{
		return m_decoratedNode.getChildArray();
	}

	@Override
	public int getChildCount()
	{
		return m_decoratedNode.getChildCount();
	}

	@Override
	public Enumeration<TestNode> getChildren()
	{
		return m_decoratedNode.getChildren();
	}

	@Override
	public int getIndex(TestNode node)
	{
		return m_decoratedNode.getIndex(node);
	}

	@Override
	public TestNode getNextSibling()
	{
		return m_decoratedNode.getNextSibling();
	}

	@Override
	public TestNode getParent()
	{
		return m_decoratedNode.getParent();
	}

	@Override
	public TestNode getPreviousSibling()
	{
		return m_decoratedNode.getPreviousSibling();
	}

	@Override
	public TestNodeResource getResource()
	{
		return m_decoratedNode.getResource();
	}

	@Override
	public int getType()
	{
		return m_decoratedNode.getType();
	}

	@Override
	public void remove(TestNode node)
	{
		m_decoratedNode.remove(node);
	}

	@Override
	public List<TestNode> removeAllChildren()
	{
		return m_decoratedNode.removeAllChildren();
	}

	@Override
	public TestNode removeChild(int childIndex)
	{
		return m_decoratedNode.removeChild(childIndex);
	}

	@Override
	public void removeFromParent()
	{
		m_decoratedNode.removeFromParent();
	}

	@Override
	public void setParent(TestNode newParent)
	{
		m_decoratedNode.setParent(newParent);
	}

	@Override
	public void setResource(TestNodeResource resource)
	{
		m_decoratedNode.setResource(resource);			
	}

	@Override
	public void addAllChildren(Collection<TestNode> newChildren, int childIndex)
	{
		m_decoratedNode.addAllChildren(newChildren, childIndex);
	}
}
