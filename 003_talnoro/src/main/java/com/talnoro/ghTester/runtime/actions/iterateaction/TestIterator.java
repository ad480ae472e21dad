/*
 * Hands out iteration numbers and data rows to test tasks, possibly from several threads. A shared
 * counter numbers iterations; each thread reserves a number through a thread-local in hasNext and
 * consumes it in next. next also applies the mapper's next row to the task's context and notifies
 * listeners. The count callable bounds the loop and feeds percentage complete, and reset zeroes
 * the counter and cursor and replaces the thread-locals.
 */
package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.runtime.TestTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class TestIterator {
	/**
	 * A callback method for stateful 'single dependency' evaluations or calculations 
	 *
	 * @param <T> the result type
	 * @param <S> the dependency type
	 */
	public static abstract class Callable1<T, S> {
		public abstract T call(S s) throws Exception;		
		public void reset() {}		
	}
	
	public interface IterationListener {
		void iterated(TestTask task, int threadNumber, int iterationNumber, CursorMapper mapper);
	}	
	
	private final List<IterationListener> iterationListeners = new ArrayList<IterationListener>();
	private final AtomicInteger iteration = new AtomicInteger();
	private final Callable1<Integer, TestTask> numOfIterations;
	protected final CursorMapper mapper;
	protected ThreadLocal<Integer> threadSafe;
	protected ThreadLocal<Object[]> rowNext;
	
	protected TestIterator(CursorMapper mapper, Callable1<Integer, TestTask> numOfIterations) {
		this.mapper = mapper;
		this.numOfIterations = numOfIterations;	
		init();
	}
	
	public void close() throws IOException {
		if (mapper != null) {mapper.close();}
	}
		
	protected Integer getTotalIterationsToReport(TestTask task) {
		return getTotalIterations(task);
	}

	/**
	 * Example: with a total of 8 and 3 numbers handed out, returns 100*3/8 = 37; null when the
	 * total is unknown and 0 when it is not positive.
	 */
	public Integer getPercentageComplete(TestTask task) {
		Integer total = getTotalIterationsToReport(task);
		
		if(total==null) return null;
		
		if (total > 0) {
			return 100 * iteration.get() / total;
		} else {
			return 0;
		}
	}

	public void setFinalPercentageComplete(TestTask task) {
	}
	
	/**
	 * A failing count callable is logged and treated as an unknown total.
	 */
	protected Integer getTotalIterations(TestTask task) {
		try {
			return this.numOfIterations.call(task);
		} catch (Exception exception) {
			Logger.getLogger(TestIterator.class.getName()).log(Level.SEVERE, null, exception);
		}
		return null;
	}

	private void init() {		
		// A thread's first get() takes the next shared counter value; after remove(), its next
		// get() takes a fresh one.
		threadSafe = new ThreadLocal<Integer>() {
			@Override
			protected Integer initialValue() {
				return iteration.incrementAndGet();
			};
		};	
		rowNext = new ThreadLocal<Object[]>() {
			@Override
			protected Object[] initialValue() {
				return mapper.nextRow();
			}			
		};
	}
	
	public boolean isListBased(){
		return false;
	}
	
	/**
	 * A null count means unbounded. The reserved number is not released here, so a false result
	 * repeats for that thread; with a count of 3, the fourth reservation gets 4 and returns false.
	 */
	boolean hasNext(Node<?> node, TestTask task) {
		try {
			Integer num = numOfIterations.call(task);
			int next = threadSafe.get();
			
			if(num==null) return true;
			if(next<=num) return true;
			return false;
		} catch (Exception exception) {
			Logger.getLogger(TestIterator.class.getName()).log(Level.SEVERE, null, exception);
			return false;
		}
	}
	
	int next(TestTask task) {
		int i = getAtomicIterationNumber();
		applyNextRowMapping(task, i);
		fireIterated(task, i, i);
		return i;
	}
	
	/**
	 * The flag is true only for iteration 1; removing the row makes the next call read a new one,
	 * while applyCurrentRowMapping reapplies the same row.
	 */
	protected void applyNextRowMapping(TestTask task, int i) {
		if (mapper != null) {
			mapper.applyMappings(task.getContext(), task.getContext().getTagDataStore(), rowNext.get(), i==1);
			rowNext.remove();
		}	
	}
	
	protected void applyCurrentRowMapping(TestTask task, int i) {
		if (mapper != null) {
			mapper.applyMappings(task.getContext(), task.getContext().getTagDataStore(), rowNext.get(), i==1);
		}	
	}
	
	protected int getAtomicIterationNumber() {
		int i = threadSafe.get();
		threadSafe.remove();
		return i;
	}
	
	/**
	 * New thread-local objects are made so numbers or rows cached by any thread before the reset
	 * are dropped.
	 */
	public void reset(final TestTask test) {
		iteration.set(0);
		
		numOfIterations.reset();
		if (mapper != null) {
			mapper.resetCursor();
		}
		
		// recreate our thread locals
		init();
	}	
	
	public void addIterationListener(final IterationListener listener) {
		this.iterationListeners.add(listener);
	}
	
	public void removeIterationListener(final IterationListener listener) {
		this.iterationListeners.remove(listener);
	}	
	
	protected void fireIterated(final TestTask task, final int iteration, final int interationNumber) {
		// Iterates over a copy so listeners may add or remove listeners during the callback.
		for (IterationListener l : new ArrayList<IterationListener>(this.iterationListeners)) {
			l.iterated(task, iteration, interationNumber, mapper);
		}		
	}
}
