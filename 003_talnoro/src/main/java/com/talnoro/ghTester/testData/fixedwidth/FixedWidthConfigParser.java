/*
 * Turns pasted column-definition text into FixedWidthColumn objects, one per usable line. Each
 * line that does not start with # is split on tabs, and X_parseLine keeps its first three
 * non-empty pieces. Only lines that yield exactly three pieces become columns. The type decides
 * whether the two numbers are read as offset and width or as start and end characters. The
 * caller's Reader is closed on every exit path.
 */
package com.talnoro.ghTester.testData.fixedwidth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FixedWidthConfigParser
{
    public FixedWidthConfigParser()
    {
    }

    /**
     * @param in The configuration to parse
     * @param type The configuration type
     * @return The list of parsed FixedWidthColumns
     * @throws IOException
     */
    public Collection<FixedWidthColumn> parse(Reader in, FixedWidthConfigType type) throws IOException
    {
        try
        {
            List<FixedWidthColumn> columns = new ArrayList<FixedWidthColumn>();
            BufferedReader config = new BufferedReader(in);
            String line;
            // Zero-based index of the physical line, counting comment and skipped lines too; it is
            // used only in the error message.
            int count = 0;
            while ((line = config.readLine()) != null)
            {
                if (!line.startsWith("#"))
                {
                	String[] tokens = X_parseLine(line.split("\t"));
                    if(tokens.length == 3)
                    {
                        FixedWidthColumn column = new FixedWidthColumn();
                        column.setColumnName(tokens[0].trim());
                        try
                        {
                            if (type == FixedWidthConfigType.OffsetLength)
                            {
                                column.setOffset(Integer.parseInt(tokens[1].trim()));
                                column.setWidth(Integer.parseInt(tokens[2].trim()));
                            }
                            else
                            {
                                Integer startChar = Integer.parseInt(tokens[1].trim());
                                Integer endChar = Integer.parseInt(tokens[2].trim());
                                column.setOffset(startChar);
                                // Converts a start/end pair to offset and width: start 3 and end 9
                                // give offset 3 and width 6.
                                column.setWidth(endChar-startChar);
                            }
                            columns.add(column);
                        }
                        catch (NumberFormatException e)
                        {
                            // A non-numeric value aborts the whole parse, and the columns already
                            // read are discarded with the list.
                            throw new IOException("The column definition at row " + count + " contains invalid numeric data");
                        }
                    }
                }
                count++;
            }
            return columns;
        }
        finally
        {
            in.close();
        }
    }

    private String[] X_parseLine(String[] tokens)
    {
        ArrayList<String> parsedTokens = new ArrayList<String>();
        int tokensFound = 0;
        // Consecutive tabs produce empty pieces, so a line like "Lname\t\t10\t5" still yields
        // three tokens; anything after the third non-empty piece is ignored.
        for (int i = 0; i < tokens.length; i++)
        {
            if (tokensFound == 3)
            {
                break;
            }
            if (tokens[i].length()>0)
            {
                parsedTokens.add(tokens[i]);
                tokensFound++;
            }
        }
        return parsedTokens.toArray(new String[0]);
    }
}
