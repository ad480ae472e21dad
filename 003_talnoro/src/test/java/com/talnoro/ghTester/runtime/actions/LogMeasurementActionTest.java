/*
 * Installs an Eclipse extension registry whose only function is constant, then drives a sampling
 * LogMeasurementAction three times with the latency tag set to empty, 4 and 10. The action's
 * writer lambda collects the counters of the summary row and releases a latch. The test waits on
 * that latch and checks that the empty sample was left out of the latency figures. The registry
 * has to be the default before any counter expression is evaluated, and it is released after all
 * the tests.
 */
package com.talnoro.ghTester.runtime.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.internal.registry.RegistryProviderFactory;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.expressions.Constant;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.actions.logmeasurement.CounterEntry;
import com.talnoro.ghTester.gui.actions.logmeasurement.Entry;
import com.talnoro.ghTester.gui.actions.logmeasurement.LogMeasurementProperties;
import com.talnoro.ghTester.performance.model.NameValueType;
import com.talnoro.ghTester.results.model.NullResultsWriter;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.DefaultTagDescriptor;
import com.talnoro.tags.DefaultTagFactory;
import com.talnoro.tags.TagType;

/** A performance test's sampled log measurement, summarised over one sample period. */
class LogMeasurementActionTest {

	/** A counter's value is evaluated as an expression; plain text is the constant function. */
	@BeforeAll
	static void constantFunction() throws Exception {
		// One object serves as both the master and the user token of the registry, and the
		// contribution below is made with the same object.
		final Object key = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, key, key);
		// Declares the functions extension point and one function, constant, that takes exactly
		// one parameter and is implemented by Constant.
		final String xml = "<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><plugin>"
				+ "<extension-point id=\"com.talnoro.ghTester.functions\" name=\"Functions\"/>"
				+ "<extension point=\"com.talnoro.ghTester.functions\">"
				+ "<function name=\"constant\" minParameters=\"1\" maxParameters=\"1\" functionClass=\"" + Constant.class.getName() + "\"/>"
				+ "</extension></plugin>";
		// The false argument makes the contribution non-persistent; it is named plugin.xml, with
		// no resource bundle.
		registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.talnoro.ghTester"), false, "plugin.xml", null, key);
		// this JVM takes one default registry at a time
		RegistryProviderFactory.releaseDefault();
		// Every lookup of the default registry is answered with the registry built above.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	@AfterAll
	static void releaseRegistry() {
		// Clears the default provider set in the set-up once this class's tests are done.
		RegistryProviderFactory.releaseDefault();
	}

	@Test
	void aCounterThatResolvesToEmptyIsLeftOutOfThatSample() throws Exception {
		// A real-valued counter read from the latency tag; its min and max are added to the
		// summary as well.
		final CounterEntry latency = new CounterEntry("latency", "%%latency%%", CounterEntry.REAL_TYPE);
		latency.setMinAndMax(true);
		final LogMeasurementProperties properties = new LogMeasurementProperties();
		properties.setUseSampling(true);
		properties.setSamplePeriod("1");
		properties.setCounterEntryList(Arrays.asList(latency, new CounterEntry("count", "1", CounterEntry.REAL_TYPE)));
		properties.setAttributeEntryList(Collections.singletonList(new Entry("host", "a")));
		final List<NameValueType<String, Object>> row = new ArrayList<>();
		final CountDownLatch written = new CountDownLatch(1);
		// Only the counters of a written row are kept, and the latch opens at the first row.
		final LogMeasurementAction action = new LogMeasurementAction(null, null, properties, null, (timeStamp, testId, attributes, counters) -> {
			row.addAll(counters);
			written.countDown();
		}, 1, 0);
		final DefaultTagDataStore tags = new DefaultTagDataStore();
		// A USER tag named latency, so that %%latency%% resolves to whatever value the loop sets.
		tags.add(new DefaultTagFactory(TagType.USER, new DefaultTagDescriptor("Test tag", null, 0, true)).createTag("latency"));
		final TestTask task = new TestTask(null, new Node<Action>(), new TestContext(new CompileContext(new NullResultsWriter(), false), tags, null), null, null);

		// With the empty sample skipped, latency gives a min of 4, a max of 10 and a mean of
		// (4+10)/2 = 7. The count counter is 1 in each sample and averages to 1.0, which gives the
		// expected 4.0, 10.0, 7.0, 1.0. Had the empty value counted as 0, the min would be 0 and
		// the mean 14/3.
		for (final String value : new String[] { "", "4", "10" }) {
			tags.setValue("latency", value);
			assertEquals(TaskControl.NEXT_ACTION, action.execute(task, new Node<Action>()));
		}

		// Waiting on the latch, rather than reading row at once, also makes a row written on
		// another thread visible here.
		assertTrue(written.await(5, TimeUnit.SECONDS));
		final List<Object> values = new ArrayList<>();
		row.forEach(counter -> values.add(counter.getValue()));
		assertEquals(Arrays.<Object>asList(4.0, 10.0, 7.0, 1.0), values);
	}
}
