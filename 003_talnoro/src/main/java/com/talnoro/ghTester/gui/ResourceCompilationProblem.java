/*
 * A problem raised when a resource fails to compile, carrying a source, report text, severity and
 * optionally a causing throwable, all handed to AbstractProblem.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.ProblemSource;

public class ResourceCompilationProblem extends AbstractProblem
{
	public ResourceCompilationProblem(ProblemSource source, String report, int severity)
	{
		super(source,report,severity);
	}

	public ResourceCompilationProblem(ProblemSource source, String report, int severity, Throwable cause)
	{
		// The cause goes before severity here, matching the parent constructor's order.
		super(source,report,cause,severity);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("ResourceCompilationProblem");
		sb.append(" [report={").append(getReport()).append("]");
		
		return sb.toString();		
	}

	public int getType()
	{
		// The same fixed type code for every instance.
		return 6453;
	}

	public String getTypeDescription()
	{
		return GHMessages.ResourceCompilationProblem_resourceCompilation;
	}	
}
