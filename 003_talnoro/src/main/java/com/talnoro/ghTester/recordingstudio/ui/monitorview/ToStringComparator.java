package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import java.util.Comparator;

/**
 * A helper class the provides proxying behaviour for another comparator. The
 * constructor of this class accepts a delegate comparator. All comparison calls
 * are passed to the delegate.
 * 
 * In the event of a {@link ClassCastException} the objects are converted to
 * strings and re-compared.
 */
public class ToStringComparator<T> implements Comparator<T> {

	private final Comparator<T> delegate;


	public ToStringComparator( Comparator<T> delegate ) {
		this.delegate = delegate;
	}
	
	@Override
	public int compare(T o1, T o2) {
		try {
			return delegate.compare( o1, o2 );
		}
		catch( ClassCastException e ) {
			// fall back to comparing the string forms
		}
		
		// Retry with the string forms. The cast to T is unchecked and erased, so the delegate
		// receives Strings; nulls pass through as null, and a second ClassCastException
		// propagates.
		return delegate.compare( o1 == null ? null : (T) o1.toString(), o2 == null ? null : (T) o2.toString() );
	}

}
