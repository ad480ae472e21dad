package com.talnoro.ghTester.datasource.util;

import com.talnoro.ghTester.datasource.DataSourceProperties;
import com.talnoro.ghTester.datasource.ForwardingRandomAccessDataSource;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * A Decorator for a data source that replaces a value if there is a mapping from the value to another String in the substitution map.
 *
 */
public class ValueSubstitutionDecoratedDataSource extends ForwardingRandomAccessDataSource {
	private final RandomAccessDataSource delegate;
	private final Map<String, String> substitutionMap;
	public interface SubstitutionProvider {
		/**
		 * @param properties
		 * @return true if the substitutions must be applied to the delegate data set, otherwise false. 
		 */
		public boolean isDecorationRequired(DataSourceProperties properties);
		public void addSubstitutionMapping(DataSourceProperties input,
				Map<String, String> substitutionMap);
	}

	public ValueSubstitutionDecoratedDataSource(RandomAccessDataSource delegate,
			DataSourceProperties dataSourceProperties, SubstitutionProvider... substitutionProviders) {
		super();
		this.delegate = delegate;
		this.substitutionMap = new HashMap<String, String>();

		// Every provider writes into the same map, so a later provider can replace an earlier
		// mapping for the same value.
		for (SubstitutionProvider substitutionProvider : substitutionProviders) {
			substitutionProvider.addSubstitutionMapping(dataSourceProperties, substitutionMap);
		}
	}

	@Override
	protected RandomAccessDataSource delegate() {
		return delegate;
	}

	@Override
	public Object getValueAt(int row, int column) {
		Object rval = super.getValueAt(row, column);
		// Only values that are keys in the map are replaced. Anything else passes through
		// unchanged, and a key mapped to null returns null.
		if (substitutionMap.containsKey(rval)) {
			return substitutionMap.get(rval);
		}
		return rval;
	}

	@Override
	public <T> T getAdapter(Class<T> adapterType) {
		// TODO How do we adapt this?
		return null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [delegate=" + delegate + ", substitutionMap=" + substitutionMap + "]";
	}
}
