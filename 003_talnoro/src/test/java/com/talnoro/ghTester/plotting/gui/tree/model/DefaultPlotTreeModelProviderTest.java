package com.talnoro.ghTester.plotting.gui.tree.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.gui.tree.PlotTree;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghviewer.dictionary.IDictionary;
import com.talnoro.ghviewer.dictionary.IDictionarySubsource;
import com.talnoro.ghviewer.dictionary.update.LogMeasurementCounterUpdateListener;
import com.talnoro.ghviewer.dictionary.update.LogMeasurementCounterUpdater;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultPlotTreeModelProviderTest {

	/** Holds the listeners that are registered and not yet removed. */
	private static class RecordingUpdater implements LogMeasurementCounterUpdater {
		private final Set<LogMeasurementCounterUpdateListener> m_listeners = new HashSet<>();

		@Override
		public void startPolling() {
		}

		@Override
		public void stopPolling() {
		}

		@Override
		public boolean addListener(LogMeasurementCounterUpdateListener listener) {
			return m_listeners.add(listener);
		}

		@Override
		public boolean removeListener(LogMeasurementCounterUpdateListener listener) {
			return m_listeners.remove(listener);
		}
	}

	@Test
	void rebuildingTheModelLeavesOnlyTheNewLogValuesListener(@TempDir File dir) throws Exception {
		File css = new File(dir, "defaultStyle.css");
		Files.writeString(css.toPath(), "");
		ChartManager chartManager = new ChartManager(css.getPath());
		ProjectDefinition definition = ProjectDefinition.createNew();
		chartManager.setProject((Project) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Project.class },
				(p, m, a) -> m.getName().equals("getProjectDefinition") ? definition : null));
		IDictionarySubsource logValues = (IDictionarySubsource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IDictionarySubsource.class },
				(p, m, a) -> m.getName().equals("getFriendlyName") ? "Log Values" : Collections.emptyList());
		IDictionary dictionary = (IDictionary) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IDictionary.class },
				(p, m, a) -> m.getName().equals("getSubsources") ? List.of(logValues) : Collections.emptyList());
		RecordingUpdater updater = new RecordingUpdater();
		ChartQueryManager queryManager = new ChartQueryManager(chartManager, null, dictionary) {
			@Override
			public LogMeasurementCounterUpdater getLogMeasurementCounterUpdater(long instanceId) {
				return updater;
			}
		};
		List<SelectedTimeSeries> timeSeries = List.of(new SelectedTimeSeries(1000, 2000, 7, "test", "test", null));
		DefaultPlotTreeModelProvider provider = new DefaultPlotTreeModelProvider(queryManager, timeSeries, chartManager, new PlotTree(chartManager, queryManager));

		provider.createModel(new HashMap<>());
		provider.createModel(new HashMap<>());

		assertEquals(1, updater.m_listeners.size());
	}
}
