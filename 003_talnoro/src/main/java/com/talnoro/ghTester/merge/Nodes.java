/*
 * Static helpers for detaching, inlining and walking merge nodes in pre-order.
 */
package com.talnoro.ghTester.merge;

import com.talnoro.lang.Visitor;

import java.util.Iterator;
import java.util.ListIterator;

public class Nodes
{
  /**
   * The node must have a parent; with NodeImpl lists, removing through the parent's list also
   * clears the node's parent link.
   */
  static void remove(Node<?> node)
  {
    node.getParent().getChildren().remove(node);
  }
  
  static void remove(Iterable<? extends Node<?>> nodes)
  {
    for (Node<?> node : nodes)
    {
      remove(node);
    }
  }
  
  static <T extends Node<T>> boolean isLeaf(T node)
  {
    return node.getChildren().isEmpty();
  }
  
  /**
   * Children replace the node in place, in order: a parent [a, n, d], where n holds [b, c], ends
   * as [a, b, c, d]. A node without a parent just loses its children.
   */
  static <T extends Node<T>> void inlineChildren(T node)
  {
    T parent = node.getParent();
    if (parent != null)
    {
      ListIterator<T> i = parent.getChildren().listIterator();
      do
      {
        if (!i.hasNext()) throw new IllegalStateException();
      } while (node != i.next());
      
      i.remove();
      
      // We expect children to 'cut loose', that is, when you
      // remove them you expect them to remove themselves too.
      for (Iterator<T> j = node.getChildren().iterator(); j.hasNext();)
      {
        T child = j.next();
        j.remove();
        i.add(child);
      }
    }
    else
    {
      node.getChildren().clear();
    }
  }

  /**
   * Pre-order walk: each node is visited before its children.
   */
  public static <T extends Node<T>> void doDepthFirstWalk(T node, Visitor<? super T> visitor)
  {
    visitor.visit(node);
    for (T child : node.getChildren())
    {
      doDepthFirstWalk(child, visitor);
    }
  }
}
