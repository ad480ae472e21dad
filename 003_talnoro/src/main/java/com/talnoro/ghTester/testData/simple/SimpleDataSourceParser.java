/*
 * Reads delimited text from a Reader and pushes it to a SimpleDataSourceHandler: first either
 * header names or a column count, then numbered data rows. parse checks the separator and picks a
 * line source: opencsv's CSVReader when quoted separators must be honoured and the separator is a
 * single character, otherwise a BufferedReader split by hand. readAll then drives that source,
 * reading the header, skipping configured rows and streaming the rest while reporting progress.
 * Each source discards the lines before the header itself, so the first nextLine already returns
 * the header line or the first candidate data line.
 */
package com.talnoro.ghTester.testData.simple;

import au.com.bytecode.opencsv.CSVReader;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.ghTester.testData.util.SimpleDataSourceHandler;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

public class SimpleDataSourceParser
{
  /**
   * Line source used by readAll: nextLine yields the fields of the next line, or null at end of
   * input, and skipLine consumes a line without returning it.
   */
  private interface NextLine extends Closeable
  {
    String [] nextLine() throws IOException;
    void skipLine() throws IOException;
  }

  /**
   * Lines before the header row; null means the input has no header row and default column names
   * are used instead.
   */
  private final Integer numOfRowsBeforeColumnNames;
  private final String separator;
  /**
   * Rows discarded after the header, or at the start of the data when there is no header.
   */
  private final int numOfRowsToSkip;
  private final boolean escapeQuotedSeparators;

  public SimpleDataSourceParser(String separator, Integer numOfRowsBeforeColumnNames, int numOfRowsToSkip, boolean escapeQuotedSeparators)
  {
    this.separator = separator;
    this.numOfRowsToSkip = numOfRowsToSkip;
    this.escapeQuotedSeparators = escapeQuotedSeparators;
    this.numOfRowsBeforeColumnNames = numOfRowsBeforeColumnNames;
  }

  public void parse(Reader in, long maxLines, SimpleDataSourceHandler handler, IProgressMonitor monitor)
      throws IOException, DataSetParseException, InterruptedException
  {
    if(separator != null && separator.length() > 0) {
      // Leading lines each line source drops before its first read; with no header count nothing
      // is dropped here and numOfRowsToSkip alone applies.
      int skip = numOfRowsBeforeColumnNames == null ? 0 : numOfRowsBeforeColumnNames.intValue();
        
      int rowsRead = 0;
      NextLine nextLine = null;
      // The separator is known to be non-empty here, so this means exactly one character; a
      // multi-character separator uses the hand-written splitter even when escaping is requested.
      if(escapeQuotedSeparators && separator.length() <= 1){
        nextLine = new NextCsvLine(in, separator, skip);
      }
      else{
        nextLine = new NextSimpleLine(in, separator, skip);
      }
      rowsRead = readAll(nextLine, handler, monitor, maxLines);

      // rowsRead counts data rows only, so input holding just a header, or nothing at all, fails
      // here.
      if(rowsRead == 0) {
        throw new DataSetParseException("No data parsed");
      }
    }
    else {
      throw new DataSetParseException("The delimiter must be at least one character!");
    }
  }

  private int readAll(NextLine iterator, SimpleDataSourceHandler handler, IProgressMonitor monitor, long m_maxLines) throws IOException, DataSetParseException, InterruptedException
  {
    int lineNum = 0;
    String line[];
    // This first line is the header when a header count is configured, otherwise the first line
    // that may be data.
    if((line = iterator.nextLine()) != null) {
      if(this.numOfRowsBeforeColumnNames != null) {
        // Model will create colum names
        handler.columns(line);
        skipLines(iterator, numOfRowsToSkip);
      }
      else {
        // Model will create default colum names (e.g. "Column 1")
        if(this.numOfRowsToSkip > 0) {
          // The line already read counts as the first skipped row, so only n-1 more are skipped:
          // with numOfRowsToSkip 3, lines one to three are dropped and line four becomes row 0.
          skipLines(iterator, this.numOfRowsToSkip - 1);
          if((line = iterator.nextLine()) == null) {
            return lineNum;
          }
        }
        handler.unknownColumns(line.length);

        // Row numbers start at 0 with the first data row; a header line never takes a number.
        handler.rowData(lineNum++, line);
      }
    }
    int rowDataCount = 1;
    // A maxLines of zero or less means no limit; otherwise maxLines 10 delivers rows 0 to 9. The
    // next line is read before the limit is tested, so reading stops one line past the last row
    // delivered.
    while((line = iterator.nextLine()) != null && (m_maxLines <= 0 || lineNum < m_maxLines)) {
      // report status
      monitor.subTask(MessageFormat.format(GHMessages.SimpleDataSourceParser_analysingTestDataRow, rowDataCount));
      // Cancellation is checked before each row is handed on, so rows already delivered stay with
      // the handler when the InterruptedException is thrown.
      if(monitor.isCanceled()){
        throw new InterruptedException("Simple Data Source interrupted");
      }
      handler.rowData(lineNum++, line);
      monitor.worked(1);
      rowDataCount++;
    }
    return lineNum;
  }

  /**
   * A count of zero or less consumes nothing.
   */
  private static void skipLines(NextLine iterator, int numOfRowsToSkip) throws IOException
  {
    while(numOfRowsToSkip > 0) {
      iterator.skipLine();
      numOfRowsToSkip--;
    }
  }

  private static class NextSimpleLine implements NextLine{

    private final BufferedReader reader;
    private final String separator;
    private boolean hasSkipped = false;
    private int skip;

    public NextSimpleLine(Reader in, String separator, int skip){
      this.reader = new BufferedReader(in);
      this.separator = separator;
      this.skip = skip;
    }

    public String[] nextLine() throws IOException{
      skipToHeader();
      return parseLine(reader.readLine(), separator);
    }

    public void skipLine() throws IOException{
      skipToHeader();
      reader.readLine();
    }

    @Override
    public void close() throws IOException{
      reader.close();
    }

    /**
     * Runs its loop only on the first nextLine or skipLine, dropping skip lines so the next read
     * is the header; skip ends at -1 and is not used again.
     */
    private void skipToHeader() throws IOException
    {
      if(!hasSkipped) {
        /*
         * just skip to the last header line and ignore
         * the rest of the header text.
         */
        while(skip-- > 0) {
          reader.readLine();
        }

        hasSkipped = true;
      }
    }

    /**
     * Returns null for a null line, which is how end of input reaches readAll's loops.
     */
    private static String[] parseLine(String line, String delim)
    {
      if (line != null)
      {
        List<String> ret = new ArrayList<>();

        if (delim.length() > 1)
        {
          // String.split drops trailing empty strings, so "a::b::" with delimiter "::" gives two
          // fields, not three.
          String[] tokens = line.split(Pattern.quote(delim));
          for (int i=0; i<tokens.length; i++)
          {
            ret.add(tokens[i]);
          }
        }
        else
        {
          // Delimiters come back as tokens; a delimiter met while a value is expected is an empty
          // field. "a,,b" gives a, "", b and ",a" gives "", a, but a trailing delimiter adds
          // nothing, so "a," gives only a.
          StringTokenizer st = new StringTokenizer(line, delim, true);

          boolean expectingToken = true;
          while(st.hasMoreTokens()) {
            String token = st.nextToken();
            if(expectingToken) {
              if(token.length() == 1 && delim.indexOf(token) != -1) {
                // but we were expecting something so we assume its an empty string
                ret.add("");
              }
              else {
                // we found a token so we don't expect to find another one until we have found a delimiter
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
        return ret.toArray(new String[ret.size()]);
      }
      return null;
    }
  }

  private static class NextCsvLine implements NextLine{

    private final CSVReader reader;

    public NextCsvLine(final Reader in, String separator, int skip){
      // Double quote is the quote character, and the leading-line count is passed to CSVReader,
      // which drops those lines itself.
      this.reader = new CSVReader(in,separator.charAt(0), '"', '\0', skip);
    }

    @Override
    public String[] nextLine() throws IOException{
      return reader.readNext();
    }

    @Override
    public void skipLine() throws IOException{
      // Reads and discards a whole CSV record, which may span several physical lines when a quoted
      // field contains line breaks.
      nextLine();
    }

    @Override
    public void close() throws IOException{
      reader.close();
    }
  }
}
