/*
 * Wraps any object as an IAdaptable that returns it only for a class it is an instance of: TRUE
 * answers Boolean.class, but String.class gives null.
 */
package com.talnoro.ghTester.commandline.util;

import org.eclipse.core.runtime.IAdaptable;

public class IAdaptables {

    public static final IAdaptable TRUE = newInstance( Boolean.TRUE);
    public static final IAdaptable FALSE = newInstance( Boolean.FALSE);

	public static IAdaptable newInstance( final Object object) {

		return new IAdaptable(){

			@Override
			public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {

				if( adapter.isInstance( object)) {
					return object;
				}
				return null;
			}

		};
	}

}
