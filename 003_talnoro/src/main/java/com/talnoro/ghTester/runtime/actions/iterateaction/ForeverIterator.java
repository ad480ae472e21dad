/*
 * The total-iterations callback returns null, so no total count exists. Whether iteration
 * continues is left to the inherited hasNext.
 */
package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.runtime.TestTask;

/**
 * Iterator with no fixed total number of iterations.
 *
 */
public class ForeverIterator extends TestIterator {
	public ForeverIterator(CursorMapper mapper) {
		super(mapper, new Callable1<Integer, TestTask>() {
			@Override
			public Integer call(TestTask test) throws Exception {
				return null;
			}
		});
	}
}
