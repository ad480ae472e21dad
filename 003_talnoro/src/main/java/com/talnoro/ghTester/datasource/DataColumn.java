/*
 * In-memory column keeping its values in insertion order. Rows past the end read as null, and
 * positioned adds pad any gap with empty strings.
 */
package com.talnoro.ghTester.datasource;

import java.util.ArrayList;
import java.util.List;

public class DataColumn extends TestDataColumn
{
     private final List<Object> data = new ArrayList<Object>();
     private final static Object DEFAULT_VALUE = "";

     @Override
     public String getStringValue(final int row, final DataSource testDataSet)
     {
          if (row < data.size())
          {
               final Object datum = data.get(row);
               return datum != null ? datum.toString() : null;
          }
          else
          {
               return null;
          }
     }

     @Override
     public int getSize()
     {
          return data.size();
     }

     @Override
     public void addValue(final Object value)
     {
          data.add(value);
     }

     @Override
     public void addValue(final Object value, final int index)
     {
          if (index >= data.size()) {
               // Adds index - size empty strings so the value lands at position index. With 2
               // values and index 5, i runs from 1 to 3 and pads the list to 5 entries, then the
               // value is appended at 5. An index below the size simply appends.
               for (int i = data.size() - 1; i < index - 1; i++){
                    data.add(DEFAULT_VALUE);
               }
          }
          addValue(value);
     }

     @Override
     public String toString()
     {
          return data.toString();
     }

}
