/*
 * Callback that receives a ProjectEvent, which carries its project and change type.
 */
package com.talnoro.ghTester.project.core;

public interface ProjectListener
{
    public void projectEvent( ProjectEvent e );
}
