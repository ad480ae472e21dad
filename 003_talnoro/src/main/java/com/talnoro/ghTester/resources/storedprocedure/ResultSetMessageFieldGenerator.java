/*
 * Copies a JDBC result set into a message tree. Each row becomes a MESSAGE child of root, holding
 * one table-cell node per column, named and typed from that column. A null cell value marks the
 * node as null and drops certain field actions.
 */
package com.talnoro.ghTester.resources.storedprocedure;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.resources.sql.FixedResultSet;
import com.talnoro.ghTester.resources.sql.FormattingStrategy;
import com.talnoro.ghTester.resources.sql.TableCellMessageFieldNode;
import com.talnoro.jdbc.DbConnectionSchemaSource;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetMessageFieldGenerator
{
  public static void generate(MessageFieldNode root, ResultSet resultSet, FormattingStrategy formatting) throws SQLException {

    // Reading goes through FixedResultSet with the given formatting, so cell values arrive as
    // strings.
    FixedResultSet queryResults = new FixedResultSet(resultSet, formatting);
    
    for (int row = 0; row < queryResults.getRowCount(); row++) {
      
      MessageFieldNode newRow = root.createNewNode();
      newRow.setType(NativeTypes.MESSAGE.getInstance());

      for (int col = 0; col < queryResults.getColumnCount(); col++) {

        MessageFieldNode newCell = new TableCellMessageFieldNode(queryResults.getColumnName(col), queryResults.getColumnType(col));

        // Meta type derived from the column's JDBC type
        newCell.setMetaType(DbConnectionSchemaSource.getMetaType(queryResults.getJDBCType(col)));
        
        // The same string is stored as both the node's value and its expression.
        setNodeValue(newCell, queryResults.getValueAt(row, col), queryResults.getColumnType(col));
        
        newRow.addChild(newCell);

      }
      root.addChild(newRow);
    }
  }


  public static void setNodeValue(MessageFieldNode node, String value, Type type) {
    node.setValue(value, type);
    node.setExpression(value, type);
  
    // Only null values get this treatment; an empty string keeps its actions.
    if (value == null) {
      node.setIsNull(true);  
      
      // Remove field actions of type 0 from action group 1
      final FieldActionGroup fag = node.getFieldActionGroup().getActionsOfType( 1 );
      // Walks fag from its end and removes matches from the node's own group rather than from fag.
      for( int i = fag.size() - 1; i > -1; i-- ) {
      
        FieldAction action = fag.get( i );
        if( action.getActionType() == 0 ) {
          node.getFieldActionGroup().remove( fag.get( i ) );
        }
      }    
    }
  }

}
