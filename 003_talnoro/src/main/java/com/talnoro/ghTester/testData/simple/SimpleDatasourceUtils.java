package com.talnoro.ghTester.testData.simple;

import au.com.bytecode.opencsv.CSVReader;

import com.talnoro.ghTester.testData.DataSetParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class SimpleDatasourceUtils
{

  /**
   * Determines the maximum number of columns in the simple data source.
   * This is determined by reading through lines until the end is reached.
   * The column count for a line is determined by how many delimeters are on that line.
   */
  public static int getMaximumColumnCount(Reader in, String seperator, boolean escapeQuotedSeparators, boolean treatEmptyStringAsNull, boolean treatTextAsNull, String treatTextAsNullValue) throws IOException, DataSetParseException
  {
    // Stays 0 for empty input.
    int maxColumns = 0;

    String delim = seperator;

    if(delim.length() > 0) {

      // This uses the same reader choice as SimpleDataSourceParser, so the count matches how lines
      // are later split. No header lines are skipped here, so they count too.
      if(escapeQuotedSeparators && delim.length() <= 1){
        CSVReader csvReader = new CSVReader(in, delim.charAt(0),'"', '\0');
        String[] line;
        while((line = csvReader.readNext())!=null){
          if(line.length > maxColumns) {
            maxColumns = line.length;
          }
        }
      }
      else {
        int lineNum = 0;
        String line;
        BufferedReader reader = new BufferedReader(in);
        while((line = reader.readLine()) != null) {
          // Only the size is used, so null substitution never changes the result.
          int count = parseLine(line, delim, lineNum, false, treatEmptyStringAsNull, treatTextAsNull, treatTextAsNullValue).size();
          if(count > maxColumns) {
            maxColumns = count;
          }
          lineNum++;
        }
      }
    }
    else {
      throw new DataSetParseException("The delimiter must be at least one character!");
    }

    return maxColumns;
  }

  private static ArrayList<String> parseLine(String line, String delim, int lineNum, boolean isColumnHeader, boolean treatEmptyStringAsNull, boolean treatTextAsNull, String treatTextAsNullValue) throws DataSetParseException
  {
    ArrayList<String> ret = new ArrayList<>();

    if (delim.length() > 1)
    {
      // we have a multi-character delimiter so we split on the literal delimiter
      String[] tokens = line.split(escapeDelimiter(delim));
      for (int i=0; i<tokens.length; i++)
      {
        String token = tokens[i];
        if (!isColumnHeader && token != null)
        {
          if(treatTextAsNull && token.equals(treatTextAsNullValue)) {
            token = null;
          }
        }
        ret.add(token);
      }
    }
    else
    {
      // otherwise we have a single character delimiter so we can tokenise with the delimiter returned too
      // we basically interrogate all tokens and consume every other token
      // e.g. "apple,orange,strawberry" with delimiter "," will be tokenised as "apple" then "," then "orange" then ",", then "strawberry"
      // this tells us that "apple" and "orange" are values and "strawberry" is a value (at the end of string when hasMoreTokens() is false)
      // an empty string is represented as the next token is the delimiter straight away
      // so "apple,,strawberry" with delimiter "," will be tokenised as "apple" then "," then "," then "strawberry"
      // again this tells us that "apple" is a value, the empty string is a value and "strawberry" is a value
      StringTokenizer st = new StringTokenizer(line, delim, true);

      boolean expectingToken = true;
      while(st.hasMoreTokens()) {
        String token = st.nextToken();
        if(expectingToken) {
          if(token.length() == 1 && delim.indexOf(token) != -1) {
            // we are expecting a token but we found the delimiter so we assume its an empty string
            if (!isColumnHeader)
            {
              // An empty field becomes null only when the null text is itself the empty string.
              if(treatTextAsNull && "".equals(treatTextAsNullValue)) {
                token = null;
              }
            }
            ret.add(token);
          }
          else {
            // we found a token so we don't expect to find another one until we have found a delimiter
            if (!isColumnHeader)
            {
              if(treatTextAsNull && token.equals(treatTextAsNullValue)) {
                token = null;
              }
            }
            ret.add(token);
            expectingToken = false;
          }
        }
        else {
          // we're just waiting until we see another delimiter
          expectingToken = true;
        }
      }
    }
    return ret;
  }

  private static String escapeDelimiter(String delim)
  {
    // Wrapping in \Q and \E makes regex metacharacters match literally. For example, "|" becomes
    // \Q|\E.
    return new StringBuilder("\\Q").append(delim).append("\\E").toString();
  }

}
