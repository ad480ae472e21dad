/*
 * Immutable Output node recording the merged result, its cardinality and the inputs it came from;
 * the tree links come from NodeImpl.
 */
package com.talnoro.ghTester.merge;

import com.talnoro.ghTester.nls.GHMessages;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

final class OutputImpl<T, V> 
    extends NodeImpl<Output<T, V>>
        implements Output<T, V>
{
  private final Collection<Input<T, V>> input;
  private final Cardinality cardinality;
  private final T result;

  OutputImpl(Collection<? extends Input<T, V>> input, Cardinality cardinality, T result)
  {
    // This is a read-only view, so getInput() callers cannot change the inputs, but later changes
    // to the passed collection still show through.
    this.input = Collections.unmodifiableCollection(input);
    this.cardinality = cardinality;
    this.result = result;
  }

  public Cardinality getCardinality()
  {
    return this.cardinality;
  }

  @Override
  public String toString()
  {
    // The text comes from the GHMessages pattern, with the cardinality and the result as
    // arguments.
    return MessageFormat.format(GHMessages.OutputImpl_resultCardinality, this.cardinality, this.result);
  }

  public T getResult()
  {
    return result;
  }

  public Collection<Input<T, V>> getInput()
  {
    return input;
  }
  
  static <T, V> Output<T, V> newOutput(Collection<? extends Input<T, V>> input, Cardinality cardinality, T result)
  {
    return new OutputImpl<T, V>(input, cardinality, result);
  }
}
