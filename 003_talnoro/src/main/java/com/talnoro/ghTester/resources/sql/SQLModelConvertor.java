package com.talnoro.ghTester.resources.sql;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.node.NodeActionType;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * A collection of static methods that will translate the MessageFieldNode <br>
 * containing the results of a select into the SQLSelectDataModel for the UI;<br>
 * and vice versa for processing of the action.
 */
public final class SQLModelConvertor {
	
	/**
	 * Row and root nodes refuse edit and reordering, so the user cannot change the result table's
	 * shape from the message tree.
	 */
	private static final Set<NodeActionType> UNSUPPORTED_NODE_ACTIONS = EnumSet.of(NodeActionType.EDIT, NodeActionType.MOVE_UP, NodeActionType.MOVE_DOWN);
	/**
	 * Column fields may still be edited, but not reordered, because cells are matched to columns
	 * by position.
	 */
	private static final Set<NodeActionType> UNSUPPORTED_FIELD_ACTIONS = EnumSet.of(NodeActionType.MOVE_UP, NodeActionType.MOVE_DOWN);

	/**
	 * Set the output message from the model
	 * @param model
	 * @param root
	 */
	public static void setMessageFromModel(final SQLSelectDataModel model, final MessageFieldNode root) {
		// The root is rebuilt from scratch, so any children it held before are discarded.
		root.removeAllChildren();
		for(int i = 0; i< model.getRowCount(); i++) {
			// Row nodes are named by their zero-based index: "0", "1", and so on.
			final MessageFieldNode rowNode = SubscriberMessageFieldNodes.create(String.valueOf(i), NativeTypes.MESSAGE.getInstance());
			for(int j = 0; j < model.getColumnCount(); j++) {
				// The model is indexed column first: getRowData takes the column index j, and the
				// returned list is indexed by the row i.
				final TableCell targetCell = model.getRowData(j).get(i);
				final TableColumn column = model.getColumn(j);
				rowNode.addChild(X_createColumnField(column.getColumnName(), targetCell.getValue(), column.getColumnType(), targetCell.getCellValidationNode()));
				rowNode.setSupportedAction(UNSUPPORTED_NODE_ACTIONS, false);
			}
			root.addChild(rowNode);
		}
		// Defaults are applied before the root's own restriction, so the restriction on the root
		// is not replaced by them.
		MessageFieldNodes.ensureActionDefaults(root);
		root.setSupportedAction(UNSUPPORTED_NODE_ACTIONS, false);
	}
	
	/**
	 * Set the received message from the model
	 * @param name
	 * @param model
	 * @param root a MessageFieldNode.
	 */
	public static void decorateMessageWithModel(String name, final SQLSelectDataModel model, final MessageFieldNode root) {
		
		// Unlike setMessageFromModel, the rows go under a new ResultSet node that is added to
		// root. Existing children of root are kept.
		final MessageFieldNode resultSetNode = SubscriberMessageFieldNodes.create(name, NativeTypes.MESSAGE.getInstance());
		resultSetNode.setMetaType("ResultSet"); //$NON-NLS-1$
		
		for(int i = 0; i< model.getRowCount(); i++) {
			final MessageFieldNode rowNode = SubscriberMessageFieldNodes.create(String.valueOf(i), NativeTypes.MESSAGE.getInstance());
			rowNode.setMetaType("Row"); //$NON-NLS-1$
			for(int j = 0; j < model.getColumnCount(); j++) {
				final TableCell targetCell = model.getRowData(j).get(i);
				final TableColumn column = model.getColumn(j);
				
				final Object value = targetCell.getValue();
				final Type columnType = column.getColumnType();
				final MessageFieldNode child = X_createColumnField(column.getColumnName(), value, columnType, targetCell.getCellValidationNode());
				
				// A null cell keeps only the null flag and expression set by X_createColumnField.
				// Non-null values are also stored as typed values.
				if (value != null) {
					child.setValue(value, columnType);
				}
				
				rowNode.addChild(child);
				rowNode.setSupportedAction(UNSUPPORTED_NODE_ACTIONS, false);
			}
			resultSetNode.addChild(rowNode);
		}
		root.addChild(resultSetNode);
		MessageFieldNodes.ensureActionDefaults(root);
		root.setSupportedAction(UNSUPPORTED_NODE_ACTIONS, false);
	}
	
	/**
	 * Create a node for a particular Column Value.
	 * 
	 * This node is tied to the type, data values and actions defined in the underpinning model.
	 * 
	 * @param name
	 * @param value
	 * @param type
	 * @param cellNode which is holding the action information
	 * @return a newly created node, never <code>null</code>
	 */
	private static MessageFieldNode X_createColumnField(final String name, final Object value, final Type type, final MessageFieldNode cellNode) {
		// The field shares the cell node's action and filter groups rather than building its own.
		// Actions defined in the table therefore apply to the message field.
		final MessageFieldNode field = SubscriberMessageFieldNodes.create();
		field.setName(name);
		// The null flag is set before the expression, so a null value is marked as a database
		// null.
		field.setIsNull(value == null);
		field.setExpression(value, type);
		field.setFieldActionGroup(cellNode.getFieldActionGroup());
		field.setFilterActionGroup(cellNode.getFilterActionGroup());
		field.setSupportedAction(UNSUPPORTED_FIELD_ACTIONS, false);
		return field;
	}

	/**
	 * Set the model from the received message. 
	 * 
	 * <pre>
	 * The tree is assumed to be constructed as follows. There may be many rows returned 
	 *    Header 
	 *        Row 0
	 *            Field 0 value 0 with cellNode
	 *            field 1 value 0 with cellNode
	 *         Row 1
	 *            Field 0 value 1 with cellNode
	 *            Field 1 value 1 with cellNode
	 *</pre>
	 * @param model
	 * @param messageRoot
	 */
	public static void setModelFromMessage(final SQLSelectDataModel model, final MessageFieldNode messageRoot) {
		// Columns must be set first. X_addRowData creates rows and looks up their cells by column
		// index, which relies on the column structure.
		X_setColumnStructure(messageRoot, model);
		X_addRowData(messageRoot, model);
	}

	/**
	 * Add a row to the model for each row of the received message and copy the column nodes into its cells.
	 * @param receivedBody
	 * @param model
	 */
	private static void X_addRowData(final MessageFieldNode receivedBody, final SQLSelectDataModel model) {
		// Every child of the received body is taken as a row, in order. Row i of the message
		// becomes row i of the model.
		final int rowCount = receivedBody.getChildCount();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			final List<MessageFieldNode> columnsForRow = receivedBody.getChild(rowIndex).getChildren();
			model.createNewEmptyRow();
			int colIndex = 0;
			// Cells are filled by position, not by name. Each row is expected to list its columns
			// in the same order as the first row, which defined the columns.
			for (final MessageFieldNode colNode : columnsForRow) {
				final TableCell tableCell = model.getTableCell(colIndex, rowIndex);
				tableCell.getCellValidationNode().copyOf(colNode);
				colIndex++;
			}
		}
	}
	
	/**
	 * Get the names of the columns from the received message
	 * @param receivedRoot
	 * @return a string array, which is at least zero length.
	 */
	private static String[] X_getColumnNames(final MessageFieldNode receivedRoot) {
		// Names are taken from the first row only. When getChild(0) gives null, the result is an
		// empty array and the model gets no columns.
		final MessageFieldNode rowNode = receivedRoot.getChild(0);
		
		final String[] names;
		// Same first-row rule as X_getColumnTypes, so the names and types arrays always have equal
		// length.
		if( rowNode != null ) {
			final int columnCount = rowNode.getChildCount();
			names = new String[columnCount];

			for (int colIndex = 0; colIndex < columnCount; colIndex++) {
				final MessageFieldNode colNode = rowNode.getChild(colIndex);
				names[colIndex] =  colNode.getName();
			}
		} else {
			names = new String[0];
		}
		return names;
	}
	
	/**
	 * Get the type information for the columns from the received message
	 * @param receivedRoot
	 * @return a type array, which is at least zero length.
	 */
	private static Type[] X_getColumnTypes(final MessageFieldNode receivedRoot) {
		final MessageFieldNode rowNode = receivedRoot.getChild(0);
		
		final Type[] types;
		if( rowNode != null ) {
			final int columnCount = rowNode.getChildCount();
			types = new Type[columnCount];

			for (int colIndex = 0; colIndex < columnCount; colIndex++) {
				final MessageFieldNode colNode = rowNode.getChild(colIndex);
				types[colIndex] =  colNode.getType();
			}
		} else {
			types = new Type[0];
		}
		return types;
	}

	/**
	 * Set the model's columns from the names and types of the first row of the received message.
	 */
	private static void X_setColumnStructure(final MessageFieldNode receivedBody, final SQLSelectDataModel model) {
		// Names and types come from the same first row, so entry i of each array describes the
		// same column.
		final String[] names = X_getColumnNames(receivedBody);
		final Type[] types = X_getColumnTypes(receivedBody);
		model.setColumns(names, types);
	}
}
