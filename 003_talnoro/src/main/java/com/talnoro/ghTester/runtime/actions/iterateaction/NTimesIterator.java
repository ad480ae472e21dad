/*
 * Makes a TestIterator whose count callback returns the fixed nTimes for every task, and passes
 * the mapper on unchanged.
 */
package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.runtime.TestTask;

/**
 * Iterates a given number of times...
 */
public class NTimesIterator extends TestIterator {

    public NTimesIterator(CursorMapper mapper, final int nTimes) {
        super(mapper, new Callable1<Integer, TestTask>() {

            @Override
            public Integer call(TestTask t) throws Exception {
                return nTimes;
            }
        });

    }

}
