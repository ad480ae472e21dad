/*
 * Wraps a DataSource with an optional staleness check. On creation, the source may be decorated so
 * that configured null literals map to null and a configured text maps to the empty string. create
 * builds two substitution providers and wraps the source only when at least one of them applies.
 * withTestDataSet replaces the source and keeps the same stale evaluator.
 */
package com.talnoro.ghTester.datasource;

import com.talnoro.ghTester.datasource.util.ValueSubstitutionDecoratedDataSource;

import java.util.Map;
import java.util.Set;

public final class MaterializedTestDataSet {

	private final DataSource testDataSet;
	private final StaleEvaluator staleEvaluator;

	public interface StaleEvaluator {
		boolean isStale();
	}

	private MaterializedTestDataSet(final DataSource testDataSet, final StaleEvaluator staleEvaluator) {
		this.testDataSet = testDataSet;
		this.staleEvaluator = staleEvaluator;
	}

	public StaleEvaluator getStaleEvaluator() {
		// An instance built through the one-argument create has no evaluator, so this call throws
		// for it.
		if (staleEvaluator == null) {
			throw new IllegalStateException();
		}
		return staleEvaluator;
	}

	public DataSource getTestDataSet() {
		return testDataSet;
	}

	/**
	 * Goes through getStaleEvaluator, so this throws IllegalStateException when no evaluator was
	 * supplied.
	 */
	public MaterializedTestDataSet withTestDataSet(final DataSource optimised) {
		return new MaterializedTestDataSet(optimised, getStaleEvaluator());
	}

	public static MaterializedTestDataSet create(final DataSource data) {
		return create(data, null);
	}

	public static MaterializedTestDataSet create(DataSource data, final StaleEvaluator staleEvaluator) {
		final ValueSubstitutionDecoratedDataSource.SubstitutionProvider nullProvider = new ValueSubstitutionDecoratedDataSource.SubstitutionProvider() {
			@Override
			public boolean isDecorationRequired(final DataSourceProperties properties) {
				if (DataSourceProperties.getNullLiterals(properties).size() > 0) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void addSubstitutionMapping(final DataSourceProperties properties, final Map<String, String> map) {
				final Set<String> keys = DataSourceProperties.getNullLiterals(properties);
				for (final String key : keys) {
					map.put(key, null);
				}
			}
		};

		final ValueSubstitutionDecoratedDataSource.SubstitutionProvider emptyProvider = new ValueSubstitutionDecoratedDataSource.SubstitutionProvider() {
			@Override
			public boolean isDecorationRequired(final DataSourceProperties properties) {
				return properties.isTreatTextAsEmpty();
			}

			@Override
			public void addSubstitutionMapping(final DataSourceProperties properties, final Map<String, String> map) {
				if (properties.isTreatTextAsEmpty()) {
					final String key = properties.getTreatTextAsEmptyValue();
					// A null replacement text adds no mapping, even when the flag is set.
					if (key != null) {
						map.put(key, "");
					}
				}
			}
		};

		// With no null literals and no empty-text setting, the source is kept undecorated.
		// Otherwise the source must be a RandomAccessDataSource, or the cast throws
		// ClassCastException.
		if (nullProvider.isDecorationRequired(data.getProperties()) || emptyProvider.isDecorationRequired(data.getProperties())) {
			data = new ValueSubstitutionDecoratedDataSource((RandomAccessDataSource)data, data.getProperties(), nullProvider, emptyProvider);
		}

		return new MaterializedTestDataSet(data, staleEvaluator);

	}
}
