/*
 * Defines an Excel test data set resource. It keeps the file path in inherited properties and the
 * sheet name in its own field, persists both through its inner properties class, and builds data
 * sources on demand. createTransformedDataSourceFactory resolves tags in the path and sheet name.
 * It then returns a cached factory whose newInstance opens the file, builds an ExcelDataSource and
 * attaches a staleness check. That check shares the m_panelChanged flag with propertyChange, so an
 * editor update forces exactly one reload before file modification is consulted again.
 */
package com.talnoro.ghTester.datasource.excel;

import com.talnoro.config.Config;
import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.datasource.TransformedDataSource;
import com.talnoro.ghTester.datasource.TransformedDataSourceFactory;
import com.talnoro.ghTester.datasource.cache.DataSourceCache;
import com.talnoro.ghTester.datasource.cache.HSqlDbTestDataSetCache;
import com.talnoro.ghTester.datasource.file.AbstractFileDataSourceDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.testdata.excel.ExcelDataSourceEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.TagUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

import org.eclipse.core.runtime.IProgressMonitor;

public class ExcelDataSourceDefinition extends AbstractFileDataSourceDefinition implements PropertyChangeListener {
	public static final FileFilter FILE_FILTER = new FileFilter() {
		@Override
		public boolean accept(final File pathname) {
			// Suffixes are matched case-sensitively on the absolute path, and directories are
			// always accepted so that a chooser can navigate into them.
			if ((pathname.getAbsolutePath().endsWith(".xls")) || (pathname.getAbsolutePath().endsWith(".xlsx")) || (pathname.isDirectory())) {
				return true;
			}

			return false;
		}

        @Override
		public String getDescription() {
			return GHMessages.ExcelDataSourceDefinition_Excel;
		}
	};

	public static final String TEMPLATE_TYPE = "excel_test_data";
	public static final String NEW_ACTION_LABEL = GHMessages.ExcelDataSourceDefinition_CreateTooltip;
	public static final String RENAME_ACTION_LABEL = GHMessages.ExcelDataSourceDefinition_RenameTooltip;
	public static final String NEW_NAME_HINT = GHMessages.ExcelDataSourceDefinition_NewNameHint;
	public static final String CHANGE_NAME_HINT = GHMessages.ExcelDataSourceDefinition_ChangeNameHint;
	private static final String SHEET_NAME = "sheetName";
	private String m_sheetName = "";
	 /**
	  * Set by propertyChange and consumed by the staleness check built in
	  * createTransformedDataSourceFactory.
	  */
	 boolean m_panelChanged = false;

	private final ExcelDataSourceProperties properties;

	public ExcelDataSourceDefinition(final Project project) {
        super(project);
        this.properties = new ExcelDataSourceProperties();
	}

	@Override
    public boolean isDynamic(final TagDataStore tds) {
        // Tags are collected from both the file path and the sheet name, so a tag in either one
        // makes the definition dynamic. The linked set drops duplicates while keeping first-seen
        // order.
        final Set<String> tags = new LinkedHashSet<String>();
        TagUtils.extractTagNames(getProperties().getFilePath(), tags);
        TagUtils.extractTagNames(getSheetName(), tags);
        return isDynamic(tds, tags);
    }

	@Override
    public ExcelDataSourceProperties getProperties() {
        return this.properties;
    }

    @Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	protected TransformedDataSourceFactory createTransformedDataSourceFactory(final TestDataSetOptions options, final int previewRows) {


		// Tags are substituted once, when the factory is built. path and name serve as the
		// factory's keys, while newInstance reads the file through getFilePath with the tag store.
		final String path = TagDataStores.withTagsReplaced(options.getTagDataStore(), getProperties().getFilePath());
		final String name = TagDataStores.withTagsReplaced(options.getTagDataStore(), getSheetName());

		return new HSqlDbTestDataSetCache(new TransformedDataSourceFactory() {
			@Override
			public TransformedDataSource newInstance(IProgressMonitor monitor, boolean forCache) throws DataSourceException {

				checkFileDefined();
				checkFileExists(options);

				try {
					// One-element arrays act as out-parameters: getDataInputStream fills in the
					// modification value and any error, and the staleness check below keeps hold
					// of modified.
					final Long[] modified = new Long[1];
					final Throwable[] thrown = new Throwable[1];
					final InputStream is = getProject().getDataInputStream(
							getProperties().getFilePath(), options.getTagDataStore(), modified, thrown);
					// An error reported through the array is thrown here. Unless it is already a
					// DataSourceException, the catch at the end wraps it.
					if (thrown[0] != null) throw thrown[0];

					monitor.subTask(GHMessages.ExcelDataSourceDefinition_readingExcelDataFromFile);
					final DataSource dataSet = createXLSTestDataSet(is, name);
					// The two worked(1) calls report progress in two units, one for reading and
					// one for caching.
					monitor.worked(1);

					monitor.subTask(GHMessages.ExcelDataSourceDefinition_cachingExcelData);

					monitor.worked(1);

					return TransformedDataSource.create(dataSet, new TransformedDataSource.StaleEvaluator() {
						@Override
						public boolean isStale() {
							// The flag is cleared as it is read, so one editor update reports
							// stale once; later calls depend on isStaleFile alone.
							if (m_panelChanged) {
								m_panelChanged = false;
								return true;
							}
							return isStaleFile(options, modified);
						}
					});
				} catch (final DataSourceException e) {
					throw e;
				} catch (final Throwable e) {
					throw new DataSourceException(e.getMessage(), e);
				}
			}

			@Override
			public Object getTagBasedKeys() {
				return Arrays.asList(path, name);
			}

			@Override
			public DataSourceCache getCache() {
				// A previewRows value of -1 marks a full load, which uses the project-wide cache;
				// any preview row count skips caching.
				return previewRows == -1 ? getProject().getDataSourceCache() : DataSourceCache.NONE;
			}
		});
	}

	DataSource createXLSTestDataSet(final InputStream stream, final String sheetName) throws DataSourceException, IOException {
        // The sheet name passed in is the tag-resolved one, not m_sheetName; the header and skip
        // row counts come from the inherited settings.
        return new ExcelDataSource(stream, new ExcelTestDataSetParameter(getRowsBeforeColumnNamesAsInteger(), getRowsToSkipAsInt(), sheetName), this.getProperties());
    }

	@Override
	public EditableResource create(final Project project) {
		return new ExcelDataSourceDefinition(project);
	}

	@Override
	public ExcelDataSourceEditor getResourceViewer() {
		final TagSupport tagSupport = new TagSupport(new ProjectTagDataStore(getProject()));
		return new ExcelDataSourceEditor(this, tagSupport);
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	public String getSheetName() {
		return m_sheetName;
	}

	public void setSheetName(final String sheetName) {
		m_sheetName = sheetName;
	}



	class ExcelDataSourceProperties  extends AbstractFileDataSourceProperties {
		public ExcelDataSourceProperties() {
		}

		@Override
        public void load(final Config config) {
			// A null config is ignored on both load and save. A missing sheetName key loads as an
			// empty string, which ExcelDataSource treats as the first sheet.
			if (config != null) {
				super.load(config);
				ExcelDataSourceDefinition.this.setSheetName(config.getString(SHEET_NAME,""));
			}
		}
		@Override
        public void save(final Config config) {
			if (config != null) {
				super.save(config);
				config.set(SHEET_NAME, ExcelDataSourceDefinition.this.getSheetName());
			}
		}
	}


	@Override
	public void propertyChange(final PropertyChangeEvent evt) {

		// Only the editor's update event marks the data as changed; every other property name is
		// ignored.
		if ("editorpanelupdated".equals(evt.getPropertyName())) {

			m_panelChanged = true;
		}
	}
}
