/*
 * Merges several trees of type T into one result tree, using the Services callbacks to read
 * children, values and identifiers and to build and link result nodes. mergeTree wraps each
 * non-null root in an Input, and X_merge then recurses level by level. At each level, every
 * input's children are wrapped and attached to it and grouped by identifier across all inputs.
 * mergeList orders their identifier sequences and gives each one a Cardinality. For each child
 * field a result node is built from the first matching input and linked under its parent, while a
 * parallel Output tree records which inputs produced it and how often it occurs.
 */
package com.talnoro.ghTester.merge;

import com.talnoro.lang.Function;
import com.talnoro.lang.Functions;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.Iterables;
import com.talnoro.utils.PairValue;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Merges
{
  public interface Services<T, V>
  {
    T transform(T parent, T source, Cardinality cardinality);

    V getValue(T source);

    Object getNodeIdentifier(T source);

    Collection<T> getChildren(T parent);

    void addChild(T parent, T child);

    boolean isIgnored(Cardinality cardinality, Collection<? extends Input<T, V>> sources);
  }

  /**
   * Passes every call on to delegate(), so a subclass overrides only the callbacks it wants to
   * change.
   */
  public static abstract class ForwardingServices<T, V> implements Services<T, V>
  {
    protected abstract Services<T, V> delegate();

    public T transform(T parent, T source, Cardinality cardinality)
    {
      return delegate().transform(parent, source, cardinality);
    }

    public V getValue(T source)
    {
      return delegate().getValue(source);
    }

    public Object getNodeIdentifier(T source)
    {
      return delegate().getNodeIdentifier(source);
    }

    public Collection<T> getChildren(T parent)
    {
      return delegate().getChildren(parent);
    }

    public void addChild(T parent, T child)
    {
      delegate().addChild(parent, child);
    }

    public boolean isIgnored(Cardinality cardinality, Collection<? extends Input<T, V>> sources)
    {
      return delegate().isIgnored(cardinality, sources);
    }
  }

  public static <T, V> Output<T, V> mergeTree(Services<T, V> services, Collection<T> sources)
  {
    Collection<Input<T, V>> data = new ArrayList<Input<T, V>>(sources.size());
    // The root cardinality is ONE, or MAYBE_ONE when any source is null; null sources are dropped
    // and not merged.
    Cardinality card = X_asData(data, services, sources);
    return X_merge(services, null, data, card);
  }

  private static <T, V> Cardinality X_asData(Collection<? super Input<T, V>> data, Services<T, V> services, Collection<T> sources)
  {
    Cardinality card = Cardinality.ONE;
    for (T source : sources)
    {
      if (source == null)
      {
        card = Cardinality.MAYBE_ONE;
      }
      else
      {
        data.add(InputImpl.newInput(services, source));
      }
    }
    return card;
  }

  private static <T, V> Collection<? extends List<Object>> X_asChildKeys(Collection<Input<T, V>> sources)
  {
    // Produces one list per input, in input order, so mergeList treats each input's sequence of
    // child identifiers as one group.
    return Functions.transform(sources, new Function<Input<T, V>, List<Object>>()
    {
      public List<Object> apply(final Input<T, V> from)
      {
        // Live view of the identifiers of the input's children
        return new AbstractList<Object>()
        {
          @Override
          public Object get(int index)
          {
            return from.getChildren().get(index).getNodeIdentifier();
          }

          @Override
          public int size()
          {
            return from.getChildren().size();
          }
        };
      }
    });
  }

  private static <T, V> Output<T, V> X_merge(Services<T, V> services, T parent, Collection<Input<T, V>> sources, Cardinality cardinality)
  {
    Map<Object, List<Input<T, V>>> identifierGroups = new HashMap<Object, List<Input<T, V>>>();
    // Children must be wrapped and attached first, because X_asChildKeys reads them through the
    // inputs' child lists and the map supplies each field's inputs.
    X_makeChildSources(services, sources, X_groupAllChildrenByKey(identifierGroups));

    List<PairValue<Object, Cardinality>> childFields = mergeList(X_asChildKeys(sources));

    // The parent is null at the root, and transform receives the first input's node as the example
    // for all inputs sharing this identifier.
    T result = X_newResult(services, parent, sources, cardinality);
    Output<T, V> resultNode = OutputImpl.newOutput(sources, cardinality, result);

    for (PairValue<Object, Cardinality> field : childFields)
    {
      Collection<Input<T, V>> childSources = identifierGroups.get(field.getFirst());
      Output<T, V> childResultNode = X_merge(services, result, childSources, field.getSecond());
      // The child result is linked under this result before the eligibility check, so it stays in
      // the result tree even when its Output node is not kept.
      services.addChild(result, childResultNode.getResult());

      if (X_isFieldEligibleForOutputModel(services, field, childSources, childResultNode))
      {
        resultNode.getChildren().add(childResultNode);
      }
      else
      {
        // When a field is not kept, its inputs are also detached from their parent inputs, so they
        // leave the Input trees.
        Nodes.remove(childSources);
      }
    }
    return resultNode;
  }

  private static <T, V> boolean X_isFieldEligibleForOutputModel(Services<T, V> services, PairValue<Object, Cardinality> field, Collection<Input<T, V>> childSources, Output<T, V> childResultNode)
  {
    // Only a leaf output can be left out, and only when services.isIgnored agrees for its
    // cardinality and inputs.
    if (childResultNode.getChildren().isEmpty() && services.isIgnored(field.getSecond(), childSources))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  private static <T, V> T X_newResult(Services<T, V> services, T parent, Collection<Input<T, V>> sources, Cardinality cardinality)
  {
    T anExampleSource = Iterables.getFirst(sources).getNode();
    return services.transform(parent, anExampleSource, cardinality);
  }

  private static <T, V> Visitor<Input<T, V>> X_groupAllChildrenByKey(Map<Object, List<Input<T, V>>> identifierGroups)
  {
    return new Visitor<Input<T, V>>()
    {
      public void visit(Input<T, V> data)
      {
        Object id = data.getNodeIdentifier();
        List<Input<T, V>> identifierGroup = identifierGroups.get(id);
        if (identifierGroup == null)
        {
          identifierGroup = new LinkedList<Input<T, V>>();
          identifierGroups.put(id, identifierGroup);
        }
        identifierGroup.add(data);
      }
    };
  }

  private static <T, V> void X_makeChildSources(Services<T, V> services, Collection<Input<T, V>> parents, Visitor<Input<T, V>> dataListener)
  {
    for (Input<T, V> parent : parents)
    {
      for (T child : services.getChildren(parent.getNode()))
      {
        Input<T, V> data = InputImpl.newInput(services, child);
        parent.getChildren().add(data);
        dataListener.visit(data);
      }
    }
  }

  /**
   * Pairs each identifier, in ranked order, with its Cardinality; for example, child lists [a,b]
   * and [a] give a the value ONE and b the value MAYBE_ONE.
   */
  static <T> List<PairValue<T, Cardinality>> mergeList(Collection<? extends List<T>> values)
  {
    List<T> ranked = Rank.rank(values);
    Map<T, Cardinality> cardinalities = Cardinality.calculate(values);

    return PairValue.zip(ranked, cardinalities);
  }

  /**
   * Returns true when each input has exactly one child and every child field is MAYBE_ONE. For
   * example, inputs whose single children are x and y respectively give fields x and y, both
   * MAYBE_ONE. A null node is never a choice.
   */
  public static boolean isChoice(Output<?, ?> node)
  {
    if (node == null) return false;

    for (Input<?, ?> input : node.getInput())
    {
      if (input.getChildren().size() != 1) return false;
    }

    for (Output<?, ?> child : node.getChildren())
    {
      if (child.getCardinality() != Cardinality.MAYBE_ONE) return false;
    }

    return true;
  }
}
