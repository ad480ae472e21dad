package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.runtime.TestTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runs one iteration per list entry, using each entry as the iteration number passed on to
 * mappings.
 */
public class ListIterator extends TestIterator
{
	private final Callable1<List<? extends Number>, TestTask> list;
    
    //Keep track of where in the data set the iterator is up to, so that
    //we know exactly what row in the data set to apply mappings for.
    private int m_currentMapperRow = 0;

	
	public ListIterator (CursorMapper mapper, Collection<? extends Number> list) {
		// A fresh copy of the collection is made on every call.
		this(mapper, new Callable1<List<? extends Number>, TestTask>() {
			@Override
			public List<? extends Number> call(TestTask test) throws Exception {
				return new ArrayList<Number>(list);
			}
		});
	}
    
    
	/**
	 * @param mapper 
	 * @param list 
	 */
	protected ListIterator( CursorMapper mapper, final Callable1<List<? extends Number>, TestTask> list)
    {
		// For the base class, the iteration count is the list size; reset is passed through to the
		// list source.
		super(mapper, new Callable1<Integer, TestTask>() {
			@Override
			public Integer call(TestTask test) throws Exception {
				return list.call(test).size();
			}
			
			@Override
			public void reset() {
				list.reset();
			}
		});
		this.list = list;
    }
    
	@Override
    boolean hasNext( Node<?> node, TestTask task )
    {
		Integer dataSetSize = X_getdataSetSize();
		
		//check to see if we are using a mapper
		if ( dataSetSize != null ) {
			try {
	
				int i = threadSafe.get();
	            int executeIteration = getIterationForExecution(i, task);
	            
	            // With a mapper, a listed row beyond the current one is allowed only if enough
	            // rows remain, e.g. row 3, entry 5, size 6: needs 2, 3 left, so true. Entries at
	            // or below the current row fall through to the base class check; any exception
	            // ends iteration.
	            if(executeIteration > m_currentMapperRow){
		            int newRowsNeeded = executeIteration - m_currentMapperRow;
		            int rowsLeft = dataSetSize-m_currentMapperRow;
		            if(newRowsNeeded <= rowsLeft){
	            		return true;
		            }
	            	return false;
	            }
			} catch (Exception e) {
				return false;
			}
		}
        //fall back
        return super.hasNext( node, task );
    }
	
	@Override
    int next( TestTask task )
    {
		try {
            int i = getAtomicIterationNumber();
            int executeIteration = getIterationForExecution(i, task);
            if(this.mapper == null){
            	fireIterated( task, i, executeIteration );
                return executeIteration;
            }
            
            // Rows up to the listed entry are applied one at a time, e.g. from row 0 to entry 3
            // applies three rows; an entry at or below the current row reapplies the current row.
            if (m_currentMapperRow == 0 || executeIteration > m_currentMapperRow){
	            //apply mappings on all the rows in between the last mapping and the current
            	int newRows = executeIteration-m_currentMapperRow;
            	for(int j = 1; j <= newRows; j++){
	    			applyNextRowMapping( task, i );
            	}
            	m_currentMapperRow = executeIteration;
            } else {
            	applyCurrentRowMapping( task, i );
            }
            fireIterated( task, i, executeIteration );
	        return executeIteration;
        } catch (Exception e) {
        	throw new RuntimeException(e);
        }
    }
  
	/**
	 * Returns the list entry for the given 1-based iteration.
	 */
	protected int getIterationForExecution(int i, TestTask test) throws Exception {
		// i is 1-based, so iteration 1 reads the first entry.
		return this.list.call(test).get(i-1).intValue();
	}
    
    @Override
	public boolean isListBased() {
		return true;
	}
    
    
	@Override
	public void reset(TestTask task) {
		// The mapper row goes back to zero so the next run maps from the first data row again.
		m_currentMapperRow = 0;
		super.reset(task);
	}
	
    
	
	private Integer X_getdataSetSize() {
        return mapper == null ? null : mapper.getTestDataSetSize();
    }

    
}
