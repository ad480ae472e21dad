/*
 * Wraps one source tree node with its value and identifier.
 */
package com.talnoro.ghTester.merge;

public interface Input<T, V> extends Node<Input<T, V>>
{
  T getNode();
  
  V getValue();
  
  Object getNodeIdentifier();
}
