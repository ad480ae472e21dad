/*
 * Runs the mapper's rows as iterations. The total comes from the mapper's data set size, and
 * iteration continues while a next row is held. The total shown in progress reports leaves out
 * rows the mapper skipped.
 */
package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.runtime.TestTask;

/**
 * Iterator reads all remaining rows from the mapper.
 *
 */
public class AllDataIterator extends TestIterator {
	public AllDataIterator(final CursorMapper mapper) {
		super(mapper, new Callable1<Integer, TestTask>() {
			@Override
			public Integer call(TestTask test) throws Exception {
				return mapper.getTestDataSetSize();
			}
		});
	}

	@Override
	public void setFinalPercentageComplete(TestTask task) {
		task.setPercentageComplete(getPercentageComplete(task), true);
	}

	@Override
	protected Integer getTotalIterationsToReport(TestTask task) {
		Integer ret = getTotalIterations(task);
		if (ret != null) {
			// For example, a data set of 10 rows with 3 skipped reports 7. A null total is
			// returned unchanged.
			return ret.intValue() - mapper.getSkippedRowCount();
		}
		return ret;
	}

	@Override
	boolean hasNext(Node<?> node, TestTask task) {
		if (rowNext.get() != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isListBased() {
		return true;
	}
}
