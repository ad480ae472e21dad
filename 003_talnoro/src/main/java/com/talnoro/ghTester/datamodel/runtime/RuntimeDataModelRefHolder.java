/*
 * Wraps a reference so it can be released once. release forwards to the wrapped reference and then
 * drops it, after which every call, including a second release, throws IllegalStateException. Both
 * methods lock this holder.
 */
package com.talnoro.ghTester.datamodel.runtime;

public class RuntimeDataModelRefHolder extends ForwardingRuntimeDataModelRef {
	private RuntimeDataModelRef delegate;
	
	public RuntimeDataModelRefHolder(RuntimeDataModelRef delegate) {
		this.delegate = delegate;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.talnoro.ghTester.datamodel.runtime.ForwardingRuntimeDataModelRef#delegate()
	 */
	@Override
	protected synchronized RuntimeDataModelRef delegate() {
		if (delegate == null) {
			throw new IllegalStateException("release called already");
		}
		
		return delegate;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.talnoro.ghTester.datamodel.runtime.ForwardingRuntimeDataModelRef#release()
	 */
	@Override
	public synchronized void release() {
		super.release();
		delegate = null;
	}
}
