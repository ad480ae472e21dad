/*
 * Data mask of action type 201 whose masked values come from a column of a data source through a
 * provider keyed by the source. Its integrity properties also hold what it does when the data runs
 * out, and the fixed value for that case, so saving, restoring and the end-of-data value all go
 * through them.
 */
package com.talnoro.fieldactions.masking;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.masking.integrity.DataSourceIntegrityProperties;

/** Masks a field with the values of a column of a data source, row by row. */
public class DataSourceSubstitutionFieldAction extends DataMaskFieldAction<DataSourceIntegrityProperties> {

	public static final String NAME = "Data Source Substitution"; //$NON-NLS-1$

	private static final String SOURCE = "sourceId"; //$NON-NLS-1$
	private static final String COLUMN = "column"; //$NON-NLS-1$
	private static final String END_OF_DATA = "endOfData"; //$NON-NLS-1$
	private static final String FIXED_VALUE = "fixedValue"; //$NON-NLS-1$

	private String m_sourceId;
	private int m_column;

	public DataSourceSubstitutionFieldAction() {
		// Defaults: no source, column 0, integrity off, no group, and return to start at the end
		// of data.
		this(null, 0, new DataSourceIntegrityProperties(false, null, EndOfData.RETURN_TO_START, null));
	}

	public DataSourceSubstitutionFieldAction(final String sourceId, final int column, final DataSourceIntegrityProperties integrityProperties) {
		super(integrityProperties);
		m_sourceId = sourceId;
		m_column = column;
	}

	/** @return the ID of the data source resource */
	public String getSourceId() {
		return m_sourceId;
	}

	/** @return the index of the column whose values mask the field */
	public int getColumn() {
		return m_column;
	}

	@Override
	public int getActionType() {
		return 201;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public String getValueProviderKey() {
		// The key holds the source but not the column, so masks on different columns of one source
		// share a provider.
		return NAME + ":" + m_sourceId; //$NON-NLS-1$
	}

	@Override
	protected String getEndOfDataValue() {
		final DataSourceIntegrityProperties props = getIntegrityProperties();
		// Only USE_FIXED_VALUE gives a value. With RETURN_TO_START, or with no properties, the
		// result is null, so mask passes the end-of-data exception on.
		return props != null && props.getEndOfData() == EndOfData.USE_FIXED_VALUE ? props.getFixedValue() : null;
	}

	@Override
	public void saveState(final Config config) {
		super.saveState(config);
		if (m_sourceId != null) {
			config.set(SOURCE, m_sourceId);
		}
		// The column is always written; restoreState reads a missing key as 0.
		config.set(COLUMN, m_column);
		final DataSourceIntegrityProperties props = getIntegrityProperties();
		if (props != null) {
			// The end of data and its fixed value live in the integrity properties, so they are
			// saved only where those exist.
			config.set(END_OF_DATA, props.getEndOfData());
			if (props.getFixedValue() != null) {
				config.set(FIXED_VALUE, props.getFixedValue());
			}
		}
	}

	@Override
	public void restoreState(final Config config) {
		super.restoreState(config);
		m_sourceId = config.getString(SOURCE, null);
		m_column = config.getInt(COLUMN, 0);
		// A missing end of data restores as RETURN_TO_START; a stored name that matches no
		// constant makes valueOf throw IllegalArgumentException.
		final String endOfData = config.getString(END_OF_DATA, null);
		setIntegrityProperties(new DataSourceIntegrityProperties(config.getBoolean(INTEGRITY, false), config.getString(GROUP, null),
				endOfData == null ? EndOfData.RETURN_TO_START : EndOfData.valueOf(endOfData), config.getString(FIXED_VALUE, null)));
	}

	@Override
	public FieldAction cloneAction() {
		// The clone shares the integrity properties object, whose fields are final.
		return copyBaseTo(new DataSourceSubstitutionFieldAction(m_sourceId, m_column, getIntegrityProperties()));
	}
}
