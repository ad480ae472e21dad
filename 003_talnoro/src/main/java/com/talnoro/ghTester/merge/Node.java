/*
 * A tree node typed by its own kind, exposing its parent and ordered children.
 */
package com.talnoro.ghTester.merge;

import java.util.List;

public interface Node<V extends Node<V>>
{
  V getParent();

  List<V> getChildren();
}
