/*
 * Describes how often a value occurs across several groups, as a minimum (0 or 1) plus whether
 * more than one is allowed. calculate counts each distinct value's occurrences per group as null,
 * ONE or ONE_PLUS, then folds each per-group list into one Cardinality with X_merge. union and
 * asOptional combine or relax existing cardinalities.
 */
package com.talnoro.ghTester.recordingstudio.merge;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum Cardinality {
	ONE(1, false) {
		@Override
		public Cardinality asOptional() {
			return MAYBE_ONE;
		}

		@Override
		public Cardinality union(Cardinality cardinality) {
			return cardinality;
		}
	},
	MAYBE_ONE(0, false) {
		@Override
		public Cardinality asOptional() {
			return this;
		}

		@Override
		public Cardinality union(Cardinality cardinality) {
			// An optional single combined with a required single stays optional, and combined with
			// one-or-more becomes ANY; MAYBE_ONE and ANY pass through unchanged.
			switch (cardinality) {
			case ONE:
				return MAYBE_ONE;
			case ONE_PLUS:
				return ANY;
			default:
				return cardinality;
			}
		}
	},
	ONE_PLUS(1, true) {
		@Override
		public Cardinality asOptional() {
			return ANY;
		}

		@Override
		public Cardinality union(Cardinality cardinality) {
			switch (cardinality) {
			case MAYBE_ONE:
				return ANY;
			case ANY:
				return ANY;
			default:
				return this;
			}
		}
	},
	ANY(0, true) {
		@Override
		public Cardinality asOptional() {
			return this;
		}

		@Override
		public Cardinality union(Cardinality cardinality) {
			return ANY;
		}
	};

	private static enum Merge implements Function<Iterable<Cardinality>, Cardinality> {
		INSTANCE;

		@Override
		public Cardinality apply(Iterable<Cardinality> from) {
			return X_merge(from);
		}
	}

	private final int minimum;
	private final boolean many;

	Cardinality(int minimum, boolean many) {
		this.minimum = minimum;
		this.many = many;
	}

	public abstract Cardinality asOptional();

	public abstract Cardinality union(Cardinality cardinality);

	public int minimum() {
		return minimum;
	}

	public boolean many() {
		return many;
	}

	/**
	 * Example: groups [[a, a], [a], [b]] give a the list [ONE_PLUS, ONE, null], which holds both
	 * ONE_PLUS and null, so a is ANY; b gets [null, null, ONE], so b is MAYBE_ONE. An empty list
	 * counts as all ONE and yields ONE.
	 */
	static Cardinality X_merge(Iterable<Cardinality> values) {
		if (Iterables.all(values, Predicates.equalTo(ONE))) {
			return ONE;

		} else if (Iterables.contains(values, ONE_PLUS)) {
			if (Iterables.contains(values, null)) {
				return ANY;
			}
			return ONE_PLUS;

		} else {
			return MAYBE_ONE;
		}

	}

	/**
	 * The result is a Guava transformValues view, so X_merge runs again on each value lookup.
	 */
	static <T> Map<T, Cardinality> calculate(Collection<? extends Iterable<? extends T>> groups) {
		return Maps.transformValues(
				X_cardinalityOfValuesForEachList(groups),
				Merge.INSTANCE);
	}

	private static <T> Map<T, ? extends Collection<Cardinality>> X_cardinalityOfValuesForEachList(Collection<? extends Iterable<? extends T>> groups) {
		Map<T, List<Cardinality>> target = new HashMap<>();
		int i = 0;
		for (Iterable<? extends T> group : groups) {
			for (T t : group) {
				List<Cardinality> cardinalities = target.get(t);
				if (cardinalities == null) {
					cardinalities = new ArrayList<>(groups.size());
					for (int j = 0; j < groups.size(); j++) {
						cardinalities.add(null);
					}
					target.put(t, cardinalities);
				}
				// Counts occurrences in group i: the first sets ONE, the second ONE_PLUS, and
				// later ones leave ONE_PLUS. A slot left null means the value was absent from that
				// group.
				Cardinality card = cardinalities.get(i);
				if (card == null) {
					cardinalities.set(i, ONE);
				} else if (card == ONE) {
					cardinalities.set(i, ONE_PLUS);
				}
			}

			i++;
		}
		return target;
	}

}
