package com.talnoro.ghTester.bpm.util;

import com.talnoro.utils.throwable.GHException;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Dispatches the consumer requests in round robin fashion.
 * If two consumers were asking for an item, the first one is dispatched to consumer 1, then consumer 2 and then to consumer 1 again.
 * When the last item is given out, the dispatch starts from the first item again.
 * 
 * Because there is only one model, and there are one counter *static* variable there are always will be only one item dispatched each time.
 *
 */
public class RoundRobinStrategy<T> implements SelectionStrategy<T> {
	
    /**
     * model from where the selection will be picked up
     */
	private List<T> m_model = null;
	
	/**
	 * counter to count the selection
	 */
	private static AtomicInteger m_lastCounter = new AtomicInteger(0);
	
	/**
	 * Null is rejected here, but setModel still accepts null, which is why getItem checks again.
	 */
	public RoundRobinStrategy(List<T> model) {
	    if (model != null) {
	        m_model = model;
	    }
	    else {
	        throw new UnsupportedOperationException("model cannot be null");
	    }
	}
	
	/**
	 * return the item to be returned since this instance get asked for
	 * the returning will always based on the static counter variable.
	 */
	@Override
    public T getItem() throws GHException {
		if (m_model != null) {
			
			// The counter is static, so every instance shares one sequence. With a list of 3
			// items, calls return indexes 0, 1, 2 and then start again at 0.
			if (m_model.size() > 0) {
				// always get the last counter value first before assign it with 0 back when the last element is reached.
				int index = m_lastCounter.getAndIncrement();
				T itemToReturn = m_model.get(Math.floorMod(index, m_model.size()));
				
				// increment value by 1, used to come to the next item.
				int valueNow = index + 1;
				
				// when the last element is reached, reset the value to 0.
				if (valueNow >= m_model.size()) {
					// Resetting once the counter reaches the size keeps the next index inside the
					// list.
					m_lastCounter.compareAndSet(valueNow, 0);
				}
				
				// return item
				return itemToReturn;
			}
			else {
				// An empty list is reported as an error instead of returning null.
				throw new GHException("There is no items found in the underlying model");
			}
		}
		else {
			throw new GHException("underlying model has to be set first");
		}
	}
    
	/**
	 * set the underlying model, from which the item to be found.
	 * @param model a list of items
	 */
    @Override
    public void setModel(List<T> model) {
    	// Replacing the model does not reset the shared counter.
    	m_model = model;
    }
}
