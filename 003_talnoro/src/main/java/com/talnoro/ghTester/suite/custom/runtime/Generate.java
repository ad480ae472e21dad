/*
 * Generates a copy of a test suite and, recursively, of the resources its scenario tree
 * references. newSuite creates an empty target item, takes the source suite's editable resource,
 * applies the filter, and walks the tree in pre-order. Each ResourceReference node gets a
 * reference to a generated or previously generated resource. Nested suites recurse through
 * newSuite and other items are cloned. A failure on one node is reported and the walk goes on. A
 * BreakException from the interruption check unwinds every level, marks each suite's description,
 * and still saves each target resource in the finally block.
 */
package com.talnoro.ghTester.suite.custom.runtime;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.scenario.ScenarioTreeNode;
import com.talnoro.ghTester.suite.custom.model.SuiteExecutionFilter;
import com.talnoro.lang.Visitor;

import java.util.Collections;

public class Generate 
{
	private final static String INTERRUPT_MESSAGE = "WARNING:\nGeneration of this suite was interuptted. Therefore some referenced resources will be original, rather than the expected generated replacement.";
	
	private static void newResource(final Services services, final IApplicationItem sourceItem, final Visitor<IApplicationItem> replacement)
	{
		replacement.visit(services.makeClone(sourceItem));
	}
	
	static void newResource(final Services services, final ResourceReference sourceReference, final SuiteExecutionFilter filter, final Visitor<ResourceReference> replacement)
	{
		// A reference that was already generated is reused without making another copy.
		ResourceReference targetReference = services.getTargetReference(sourceReference); 
		if (targetReference != null)
		{
			replacement.visit(targetReference);
			return;
		}

		IApplicationItem item = services.getItem(sourceReference);
		// If the referenced item can't be found, nothing is replaced and the node keeps its
		// original reference.
		if (item != null)
		{
			if ("test_suite_resource".equals(item.getType()))
			{
				newSuite(services, item, filter, services.asReference(replacement));
			}
			else
			{
				newResource(services, item, services.asReference(replacement));
			}
		}
	}
	public static void newSuite(final Services services, IApplicationItem sourceItem, final SuiteExecutionFilter filter, final Visitor<? super IApplicationItem> replacement)
	{
		// The target is made first, so Services has registered a result for it before
		// notifyOfProblem or saveResource looks it up.
		final IApplicationItem targetItem = services.makeEmpty(sourceItem);
		replacement.visit(targetItem);
		
		final TestSuiteResource targetSuite = (TestSuiteResource)services.getResource(sourceItem);
		ScenarioTreeNode root = targetSuite.getModel().getRoot();

		filter.apply(root);
	
		try
		{			
			walk(root, new Visitor<ScenarioTreeNode>()
					{
						@Override
						public void visit(final ScenarioTreeNode node)
						{
							if (services.isInterrupted()) throw new BreakException();
							final Object obj = node.getUserObject();
							if (obj instanceof ResourceReference)
							{
								try
								{
									newResource(services, (ResourceReference)obj, new SuiteExecutionFilter(filter, node), new Visitor<ResourceReference>()
									{
										@Override
										public void visit(ResourceReference replaced)
										{
											node.setUserObject(replaced);
										}
									});
								}
								catch (BreakException e)
								{
									throw e;
								}
								catch (RuntimeException e)
								{
									services.notifyOfProblem(targetItem, node, e);
								}
							}
						}
					});
		}
		catch (BreakException e)
		{
			targetSuite.getDocumentation().setDescription(INTERRUPT_MESSAGE);
			throw e;
		}
		finally
		{
			// Runs even after an interruption, so partially generated suites are still stored
			// under the target id.
			services.saveResource(targetItem, targetSuite);
		}
	}

	private static void walk(ScenarioTreeNode root, Visitor<ScenarioTreeNode> visitor)
	{
		visitor.visit(root);
		for (Object each : Collections.list(root.children()))
		{
			walk((ScenarioTreeNode) each, visitor);
		}
	}
}
