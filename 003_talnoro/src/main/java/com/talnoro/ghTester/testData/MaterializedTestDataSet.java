package com.talnoro.ghTester.testData;

import com.talnoro.ghTester.testData.util.NullDecoratedTestDataSet;

public abstract class MaterializedTestDataSet {
	
	/**
	 * Private, so the only instances are the anonymous subclasses in this class.
	 */
	private MaterializedTestDataSet() {
	}
	
	/**
	 * Factory method
	 * @param data the data used to generate this instance. MUST be thread safe
	 * @param staleEvaluator the evaluator for testing state
	 * @return an instance
	 */
	public static MaterializedTestDataSet create(final TestDataSet data, final StaleEvaluator staleEvaluator) {

		// check if the underlying data has the default property set.
		// (hmm, is this the best information source to make this decision)
		final TestDataSet decorated;
		if (NullDecoratedTestDataSet.isDecorationRequired(data.getTestDataProperties())) {
			// Decoration requires data to be a RandomAccessTestDataSet; anything else fails this
			// cast with ClassCastException.
			decorated = new NullDecoratedTestDataSet((RandomAccessTestDataSet) data, data.getTestDataProperties());
		} else {
			decorated = data;
		}
		
		// no need to check for changes if there is no staleEvaluator
		if (staleEvaluator == null) { 
			return new MaterializedTestDataSet() {
				// Without an evaluator, asking for one throws IllegalStateException.
				@Override public StaleEvaluator getStaleEvaluator() { throw new IllegalStateException(); }
				@Override public TestDataSet getTestDataSet() { return decorated; }
			};
		}
		
		
		return new MaterializedTestDataSet() {
			@Override public StaleEvaluator getStaleEvaluator() {return staleEvaluator;}
			@Override public TestDataSet getTestDataSet() { return decorated; }			
		};
	}
	
	/**
	 * Factory method 
	 */
	public static MaterializedTestDataSet create(TestDataSet data) {
		return MaterializedTestDataSet.create(data, null);
	}
	
	public abstract StaleEvaluator getStaleEvaluator();
	
	/**
	 * Return the wrapped test data
	 */
	public abstract TestDataSet getTestDataSet();
	
	/**
	 * Factory constructor, returns a new instance of a materialized dataset, with the new dataset
	 * @param optimised the new dataset to use
	 * @return
	 */
	public MaterializedTestDataSet withTestDataSet(final TestDataSet optimised) {
		// Throws IllegalStateException on instances built without a stale evaluator. optimised is
		// used as given, without null decoration.
		final StaleEvaluator stale = getStaleEvaluator();
		return new MaterializedTestDataSet() { 
			@Override public StaleEvaluator getStaleEvaluator() { return stale;}
			@Override public TestDataSet getTestDataSet() { return optimised; }
		};
	}
	
	public interface StaleEvaluator {
		boolean isStale();
	}
}
