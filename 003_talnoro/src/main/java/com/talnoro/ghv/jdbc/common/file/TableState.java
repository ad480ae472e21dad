package com.talnoro.ghv.jdbc.common.file;

import com.talnoro.ghv.jdbc.common.DataTypeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table as it was written out for editing: its columns in order, and the handler that wrote the
 * values of each column, by column name.
 */
public class TableState {

	public final List<String> columns = new ArrayList<String>();

	public final Map<String, DataTypeHandler> handlers = new HashMap<String, DataTypeHandler>();
}
