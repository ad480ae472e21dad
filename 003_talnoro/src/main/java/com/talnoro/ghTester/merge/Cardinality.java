/*
 * Describes how often a value occurs across several groups, as a minimum count plus whether more
 * than one is allowed. calculate() first builds, for each distinct value, a list with one slot per
 * group. Each slot is null for no occurrence, ONE for one and ONE_PLUS for several, and Merge then
 * folds each list into one Cardinality. For example, groups [a,b], [a,a] and [b] give a the list
 * [ONE, ONE_PLUS, null], which merges to ANY, and give b the list [ONE, null, ONE], which merges
 * to MAYBE_ONE.
 */
package com.talnoro.ghTester.merge;

import com.talnoro.lang.Function;
import com.talnoro.lang.Functions;
import com.talnoro.utils.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum Cardinality
{
  ONE(1, false),
  MAYBE_ONE(0, false),
  ONE_PLUS(1, true),
  ANY(0, true);

  private final int minimum;
  private final boolean many;

  private Cardinality(int minimum, boolean many)
  {
    this.minimum = minimum;
    this.many = many;
  }

  public int minimum()
  {
    return this.minimum;
  }

  public boolean many()
  {
    return this.many;
  }

  private static enum Merge implements Function<Iterable<Cardinality>, Cardinality>
  {
    INSTANCE;

    public Cardinality apply(Iterable<Cardinality> from)
    {
      return Cardinality.X_merge(from);
    }
  }

  private static Cardinality X_merge(Iterable<Cardinality> values)
  {
    // The rules run in order: all ONE gives ONE. Otherwise a ONE_PLUS entry gives ANY if some
    // group lacks the value, else ONE_PLUS. Any other mix, such as ONE with null, gives MAYBE_ONE.
    if (Iterables.allEqual(values, ONE)) return ONE;
    if (Iterables.anyEqual(values, ONE_PLUS))
    {
      if (Iterables.anyEqual(values, null)) return ANY;
      return ONE_PLUS;
    }
    return MAYBE_ONE;
  }

  static <T> Map<T, Cardinality> calculate(Collection<? extends Iterable<T>> groups)
  {
    Map<T, ? extends Collection<Cardinality>> cardinalityOfValuesForEachList = X_cardinalityOfValuesForEachList(groups);
    
    return Functions.transform(cardinalityOfValuesForEachList, Merge.INSTANCE);
  }

  /**
   * Maps each value to a list holding, for each group, how often the value occurs
   * in that group: null for never, ONE for once, ONE_PLUS for more than once.
   */
  private static <T> Map<T, ? extends Collection<Cardinality>> X_cardinalityOfValuesForEachList(Collection<? extends Iterable<T>> groups)
  {
    Map<T, List<Cardinality>> target = new HashMap<T, List<Cardinality>>();
    int i = 0;
    for (Iterable<T> group : groups)
    {
      for (T t : group)
      {
        List<Cardinality> cardinalities = target.get(t);
        if (cardinalities == null)
        {
          cardinalities = new ArrayList<Cardinality>(groups.size());
          
          for (int j = 0; j < groups.size(); j++)
          {
            cardinalities.add(null);
          }
          
          target.put(t, cardinalities);
        }
        
        Cardinality card = cardinalities.get(i);
        if (card == null)
        {
          cardinalities.set(i, ONE);
        }
        else if (card == ONE)
        {
          // Counting stops at ONE_PLUS, so any further occurrences leave the slot unchanged.
          cardinalities.set(i, ONE_PLUS);
        }
      }
      ++i;
    }
    return target;
  }
}
