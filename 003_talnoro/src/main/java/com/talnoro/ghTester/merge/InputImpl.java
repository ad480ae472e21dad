/*
 * Immutable Input node holding a source tree node, its value and its identifier; the tree links
 * come from NodeImpl.
 */
package com.talnoro.ghTester.merge;

final class InputImpl<T, V> extends NodeImpl<Input<T, V>> implements Input<T, V>
{
  private final T source;
  private final V value;
  private final Object id;

  InputImpl(T source, V value, Object id)
  {
    super();
    this.source = source;
    this.value = value;
    this.id = id;
  }

  public T getNode()
  {
    return this.source;
  }

  public V getValue()
  {
    return this.value;
  }

  @Override
  public String toString()
  {
    // String.valueOf prints a null value as "null".
    return String.valueOf(this.value);
  }

  static <T, V> Input<T, V> newInput(T source, V value, Object id)
  {
    return new InputImpl<T, V>(source, value, id);
  }

  public Object getNodeIdentifier()
  {
    return this.id;
  }
  
  static <T, V> Input<T, V> newInput(Merges.Services<T, V> services, T from)
  {
    // The value and identifier both come from services, so grouping in Merges uses whatever
    // identifier services supplies.
    return newInput(from, services.getValue(from), services.getNodeIdentifier(from));
  }
}
