/*
 * Gives merge nodes a parent link and a children list that keeps that link in step. Adding a node
 * through the list sets its parent to this node, removing it clears the parent, and a node that
 * already has a parent is rejected. Every list change goes through the ListIterator wrapper,
 * because AbstractSequentialList builds add, remove and set on listIterator.
 */
package com.talnoro.ghTester.merge;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.ForwardingListIterator;

import java.util.AbstractSequentialList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

abstract class NodeImpl<V extends Node<V>>
    implements Node<V>
{
  private abstract class ChildrenListIterator extends ForwardingListIterator<V>
  {
    /**
     * Holds the element last returned by next or previous; remove and set act on it and then reset
     * it.
     */
    V last = null;

    @Override
    public void add(V e)
    {
      // The casts assume every node in the tree is a NodeImpl.
      NodeImpl<V> i = (NodeImpl<V>)e;
      if (i.parent != null)
      {
        throw new IllegalStateException(GHMessages.NodeImpl_nodeAlready1);
      }
      i.parent = (V) NodeImpl.this;
      delegate().add(e);
    }

    @Override
    public V next()
    {
      last = delegate().next();
      return last;
    }

    @Override
    public V previous()
    {
      last = delegate().previous();
      return last;
    }

    @Override
    public void remove()
    {
      ((NodeImpl<V>)last).parent = null;
      last = null;
      delegate().remove();
    }

    @Override
    public void set(V e)
    {
      NodeImpl<V> i = (NodeImpl<V>)e;
      if (i.parent != null)
      {
        throw new IllegalStateException(GHMessages.NodeImpl_nodeAlready2);
      }
      // The new node is checked before anything changes, so the exception for an already-parented
      // node leaves the list as it was.
      i.parent = (V) NodeImpl.this;
      ((NodeImpl<V>)last).parent = null;
      last = null;
      delegate().set(e);
    }
  }
  
  private final class BoilerPlateChildrenListIterator extends ChildrenListIterator
  {
    private final ListIterator<V> delegate;

    private BoilerPlateChildrenListIterator(ListIterator<V> delegate)
    {
      this.delegate = delegate;
    }

    @Override
    protected ListIterator<V> delegate()
    {
      return this.delegate;
    }
  }

  private final class ChildrenList extends AbstractSequentialList<V>
  {
    List<V> backing = new LinkedList<V>();

    @Override
    public ListIterator<V> listIterator(int arg0)
    {
      return new BoilerPlateChildrenListIterator(this.backing.listIterator(arg0));
    }

    @Override
    public int size()
    {
      return this.backing.size();
    }

    @Override
    public String toString()
    {
      return this.backing.toString();
    }
  }

  private V parent = null;

  private final List<V> children = new ChildrenList();

  public V getParent()
  {
    return this.parent;
  }

  public List<V> getChildren()
  {
    return this.children;
  }
}
