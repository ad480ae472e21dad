/*
 * A merged tree node holding its result, its cardinality and the inputs that produced it.
 */
package com.talnoro.ghTester.merge;

import java.util.Collection;

public interface Output<T, V> extends Node<Output<T, V>>
{
  Cardinality getCardinality();

  T getResult();
  
  Collection<Input<T, V>> getInput();
}
