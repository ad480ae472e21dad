/*
 * Pairs a data source view with an optional staleness check, and builds that view by wrapping the
 * source in a value-substituting decorator when its properties define null literals or a
 * text-as-empty value. The constructor is private, so the static create methods are the only way
 * to build one. withView then swaps the view while keeping the same staleness check, so a
 * replacement view stays tied to the original source's staleness.
 */
package com.talnoro.ghTester.datasource;

import com.talnoro.ghTester.datasource.util.ValueSubstitutionDecoratedDataSource;

import java.util.Map;
import java.util.Set;

/**
 * Holds a view on a data source together with an optional evaluator that
 * reports whether the data behind it has gone stale.
 */
public final class TransformedDataSource {
	
	/**
	 * Supplied by the caller of create; a null evaluator means the view is never reported as
	 * stale.
	 */
	public interface StaleEvaluator {
		boolean isStale();
	}
	
	private final DataSource view;
	private final StaleEvaluator staleEvaluator;

	private TransformedDataSource(DataSource view, StaleEvaluator evaluator) {
		this.view = view;
		this.staleEvaluator = evaluator;
	}
	
	public boolean isStale() {
		// Returns true only when an evaluator exists and it reports stale.
		if (staleEvaluator == null || !staleEvaluator.isStale()) {
		    return false;
		}
		
		return true;
	}
	
	/**
	 * Gets the view on the data source.
	 */
	public DataSource getView() {
		return view;
	}

	/**
	 * Returns a new holder rather than changing this one, and carries over the staleness
	 * evaluator.
	 */
	public TransformedDataSource withView(DataSource optimizedView) {
		return new TransformedDataSource(optimizedView, this.staleEvaluator);
	}

	/**
	 * Creates a new TransformedDataSource using a default (null) staleEvaluation
	 */
    public static TransformedDataSource create(DataSource data) {
        return create(data, null);
    }
    
	/**
	 * Create a new Transformed data source. Wraps the provider data in a
	 * decorator if the current properties require it.
	 */
	public static TransformedDataSource create(DataSource data, StaleEvaluator staleEvaluator) {
        // Maps each configured null literal to a real null, so with null literals {"NULL"} the
        // decorator gets the mapping "NULL" -> null.
        ValueSubstitutionDecoratedDataSource.SubstitutionProvider nullProvider = new ValueSubstitutionDecoratedDataSource.SubstitutionProvider() {

            @Override
            public boolean isDecorationRequired(DataSourceProperties properties) {
                if (DataSourceProperties.getNullLiterals(properties).size() > 0) {
                    return true;
                }
                return false;
            }

            @Override
            public void addSubstitutionMapping(DataSourceProperties properties, Map<String, String> valueSubstitutions) {
                Set<String> nullLiterals = DataSourceProperties.getNullLiterals(properties);
                for (String nullLiteral : nullLiterals) {
                    valueSubstitutions.put(nullLiteral, null);
                }
            }
        };

        ValueSubstitutionDecoratedDataSource.SubstitutionProvider emptyProvider = new ValueSubstitutionDecoratedDataSource.SubstitutionProvider() {
            @Override
            public boolean isDecorationRequired(DataSourceProperties properties) {
                return properties.isTreatTextAsEmpty();
            }

            @Override
            public void addSubstitutionMapping(DataSourceProperties properties, Map<String, String> valueSubstitutions) {
                // Maps the configured text to an empty string; a null configured text adds no
                // mapping even when the flag is set.
                if (properties.isTreatTextAsEmpty()) {
                    String key = properties.getTreatTextAsEmptyValue();
                    if (key != null) {
                        valueSubstitutions.put(key, "");
                    }
                }
            }

        };

        DataSource view;
        // When neither provider asks for decoration, the source itself becomes the view. When
        // decoration applies, the source must be a RandomAccessDataSource or the cast throws.
        if (nullProvider.isDecorationRequired(data.getProperties()) || emptyProvider.isDecorationRequired(data.getProperties())) {
            view = new ValueSubstitutionDecoratedDataSource((RandomAccessDataSource) data, data.getProperties(),
			        nullProvider, emptyProvider);
        } else {
            view = data;
        }
		return new TransformedDataSource(view, staleEvaluator);
	}
}
