/*
 * Immutable snapshot of a DefaultCursor behaviour and a row. The one-argument constructor starts
 * at row 0, and all accessors are package-private.
 */
package com.talnoro.ghTester.datasource;

public class CursorState {
     
     private final DefaultCursor.Behaviour behaviour;
     private final int row;

     CursorState(final DefaultCursor.Behaviour behaviour) {
          this(behaviour, 0);
     }
     
     CursorState(final DefaultCursor.Behaviour behaviour, final int row) {
          this.behaviour = behaviour;
          this.row = row;
     }
     
     DefaultCursor.Behaviour getBehaviour() {
          return behaviour;
     }
     
     int getRow() {
          return row;
     }

}
