/*
 * Decides, for an ISelection, the two flags isEnabled and isVisable.
 */
package com.talnoro.ghTester.architectureschool.model;

import org.eclipse.jface.viewers.ISelection;

public interface DisconnectorContext
{
    boolean isEnabled(ISelection selection);
    
    boolean isVisable(ISelection selection);
}
