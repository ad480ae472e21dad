/*
 * Keeps one shared cache of custom report settings, loaded from a CustomReportStore, and tells
 * registered listeners when reports are added, removed or changed. setBaseCustomReportDirectory
 * must run first, because every read and write goes through the store it creates. The set is read
 * from the store once, on the first getAllReports or getReportById call. Each later edit writes to
 * the store before it touches the cached set, so a failing store call leaves the cache unchanged
 * and fires no event.
 */
package com.talnoro.ghTester.project.customreports;

import com.talnoro.utils.throwable.GHException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CustomReportsRegistry {
  /**
   * Single shared instance; the constructor is private, so getInstance is the only way to reach
   * it.
   */
  private static final CustomReportsRegistry instance = new CustomReportsRegistry();
  public static final String DEFAULT_DIRECTORY = "ReportTemplates";

  private final List<CustomReportRegistryListener> m_listeners = new ArrayList<CustomReportRegistryListener>();

  private Set<CustomReportSettings> m_reports = null;

  private CustomReportStore m_store;

  private CustomReportsRegistry() {
  }

  public static CustomReportsRegistry getInstance() {
    return instance;
  }

  public void setBaseCustomReportDirectory(File dir) {
    m_store = new CustomReportStore(dir);
  }

  public Set<CustomReportSettings> getAllReports() {
    if (m_reports == null) {
      // Loaded only once, so store contents changed outside this class after the first load are
      // not picked up.
      m_reports = m_store.readAll();
    }
    return m_reports;
  }

  public void removeReport(CustomReportSettings settings) throws GHException {
    CustomReportSettings cachedSettings = getReportById(settings.getId());
    m_store.delete(settings);
    // Removes the cached object found by id rather than the argument, so the entry is dropped even
    // when the caller passes a separate copy with the same id.
    m_reports.remove(cachedSettings);
    fireReportRemoved(settings);
  }

  public void addReport(CustomReportSettings settings) throws IOException {
    m_store.write(settings);
    m_reports.add(settings);

    fireReportAdded(settings);
  }

  public void saveReportChanges(CustomReportSettings settings) throws IOException {

    CustomReportSettings cachedSettings = getReportById(settings.getId());
    m_store.write(settings);
    // The old entry is dropped before the add, so the set ends up holding the caller's object
    // rather than the stale one.
    m_reports.remove(cachedSettings);
    m_reports.add(settings);

    fireReportChanged(settings);
  }

  /**
   * @param id
   *          The id of the report to retrieve.
   * @return The report with the specified ID. Null if such a report does not
   *         exist.
   */
  public CustomReportSettings getReportById(String id) {
    if (id == null) {
      return null;
    }
    Set<CustomReportSettings> reports = getAllReports();
    Iterator<CustomReportSettings> iterator = reports.iterator();
    while (iterator.hasNext()) {
      CustomReportSettings report = iterator.next();
      // Linear scan that returns the first report whose id matches.
      if (id.equals(report.getId())) {
        return report;
      }
    }
    return null;
  }

  public void addCustomReportRegistryListener(CustomReportRegistryListener listener) {
    // Duplicate registrations are ignored, so each listener receives each event once.
    if (!this.m_listeners.contains(listener)) {
      this.m_listeners.add(listener);
    }
  }

  public void removeCustomReportRegistryListener(CustomReportRegistryListener listener) {
    if (this.m_listeners.contains(listener)) {
      this.m_listeners.remove(listener);
    }

  }

  private void fireReportAdded(CustomReportSettings settings) {
    for (CustomReportRegistryListener listener : this.m_listeners) {
      listener.reportAdded(settings);
    }
  }

  private void fireReportRemoved(CustomReportSettings settings) {
    for (CustomReportRegistryListener listener : this.m_listeners) {
      listener.reportRemoved(settings);
    }
  }

  private void fireReportChanged(CustomReportSettings settings) {
    for (CustomReportRegistryListener listener : this.m_listeners) {
      listener.reportChanged(settings);
    }
  }
}
