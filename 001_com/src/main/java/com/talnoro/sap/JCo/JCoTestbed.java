/*
 * Prints the metadata of remote function modules through JCo, and can call a function and print
 * what it returns. describeBAPI fetches a function template from a destination's repository and
 * passes its four parameter lists to describe, which expands structure and table fields through
 * the recursive describeStructure. invokeRFC fills import values from name/value pairs, executes
 * the function, and prints its export and table lists through the equally recursive displayRecord.
 * main configures and registers a transport, then describes two functions.
 */
package com.talnoro.sap.JCo;

import com.talnoro.a3.sap.SAPRFCTransport;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoTable;

public class JCoTestbed {


    /**
     * Prints a header line for the list, then one line per parameter with its index, name, type
     * name, numeric type code, default and description. A null list prints a single "Nothing
     * found" line.
     */
    public static void describe(final JCoListMetaData listMD, final String title)
    {
        if (listMD == null)
        {
            System.out.println(title + ": Nothing found");
        }
        else
        {
            System.out.println(title + ": " + listMD.getName());
            for (int i = 0; i < listMD.getFieldCount(); i ++)
            {
                System.out.println("Param " + i +
                        ": " + listMD.getName(i) + "(" + listMD.getTypeAsString(i)
                + "[" + listMD.getType(i) + "])=" + listMD.getDefault(i) + "  {" + listMD.getDescription(i) + "}");

                // Only table and structure parameters carry record metadata, and those are
                // expanded with a three-space indent.
                if (listMD.getType(i) == JCoMetaData.TYPE_TABLE || listMD.getType(i) == JCoMetaData.TYPE_STRUCTURE)
                    describeStructure(listMD.getRecordMetaData(i), "   ");
            }
        }
    }

    /**
     * Adds three spaces of indent per nesting level. A structure parameter prints at three spaces
     * and a table inside it at six. Recursion stops at a definition that has no structure or table
     * fields.
     */
    public static void describeStructure(final JCoRecordMetaData sDef, final String indent)
    {
        if (sDef == null)
        {
            System.out.println(indent + " not found in SAP.");
        }
        else
        {
            System.out.println(indent + sDef.getName() + (sDef.getFieldCount() == 0? " Empty definition" : ":-"));
            for (int i = 0; i < sDef.getFieldCount(); i ++)
            {
                System.out.println(indent + "Param " + i +
                        ": " + sDef.getName(i) + "(" + sDef.getTypeAsString(i)
                + "[" + sDef.getType(i) + "])  {" + sDef.getDescription(i) + "} " + sDef.getRecordTypeName(i));
                if (sDef.getType(i) == JCoMetaData.TYPE_TABLE || sDef.getType(i) == JCoMetaData.TYPE_STRUCTURE)
                    describeStructure(sDef.getRecordMetaData(i), indent + "   ");
            }
        }
    }

    public static void describe(final AbapException ex, final String title)
    {
        System.out.println(title + ": " + ex.getMessage());
    }

    /**
     * Looks up the destination named "testing", so that name must resolve when this is called.
     * Lookup failures propagate as exceptions.
     */
    public static boolean describeBAPI(String bapi) throws Exception
    {
        JCoDestination destination = JCoDestinationManager.getDestination("testing");
        return describeBAPI(destination, bapi);
    }

    /**
     * Returns true after printing every parameter list and the exception list. Returns false after
     * printing the stack trace of a JCoException.
     */
    public static boolean describeBAPI(JCoDestination destination, String bapi)
    {
        JCoFunctionTemplate funcTemplate;


        try
        {
            // Upper-casing makes "rfc_read_table" and "RFC_READ_TABLE" find the same template.
            funcTemplate = destination.getRepository().getFunctionTemplate(bapi.toUpperCase());

            // This RuntimeException is not a JCoException, so it escapes the method instead of
            // producing false.
            if (funcTemplate == null)
                throw new RuntimeException(bapi + " not found in SAP.");

            describe(funcTemplate.getImportParameterList(), "Import Param List for " + funcTemplate.getName());
            describe(funcTemplate.getExportParameterList(), "Export Param List for " + funcTemplate.getName());
            describe(funcTemplate.getChangingParameterList(), "Changing Param List for " + funcTemplate.getName());
            describe(funcTemplate.getTableParameterList(), "Table Param List for " + funcTemplate.getName());

            AbapException[] excepts = funcTemplate.getExceptionList();
            if (excepts == null)
                System.out.println("No exceptions for " + funcTemplate.getName());
            else
                for (AbapException abEx : excepts)
                    describe(abEx, "Exception for " + funcTemplate.getName());


            return true;

        }
        catch (JCoException e)
        {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Params alternate name and value. invokeRFC("Z_FN", "A", 1, "B", "x") sets import parameter A
     * to 1 and B to "x". Returns false only on a JCoException; other failures propagate.
     */
    public static boolean invokeRFC(final String sapFunction, final Object... params)
    {
        JCoFunction fce;


        try
        {
            JCoDestination destination = JCoDestinationManager.getDestination("testing");


            fce = destination.getRepository().getFunction(sapFunction.toUpperCase());
            // Stepping by two makes params[i] the name, taken through toString, and params[i + 1]
            // its value.
            for (int i = 0; i < params.length; i+=2)
                fce.getImportParameterList().setValue(params[i].toString(), params[i + 1]); //Set up import params


            System.out.println("Invoking: " + sapFunction);
            fce.execute(destination);


            displayRecord(fce.getExportParameterList(), "  ");
            displayRecord(fce.getTableParameterList(), "  ");

            return true;



        } catch (JCoException e)
        {
           e.printStackTrace();
           return false;
        }
    }

    /**
     * Prints each field of a record as "name: value". Structures recurse with three more spaces,
     * and tables print a separator before each row. A null record prints nothing.
     */
    public static void displayRecord(final JCoRecord rec, final String indent)
    {
        if (rec == null)
            return;

        for (int idx = 0; idx < rec.getFieldCount(); idx++)
        {
            System.out.print(indent + " " + rec.getMetaData().getName(idx) + ": ");
            switch (rec.getMetaData().getType(idx))
            {
            case JCoMetaData.TYPE_INVALID:
                System.out.println("UNINITIALISED");
                break;
            case JCoMetaData.TYPE_CHAR:
            case JCoMetaData.TYPE_DATE:
            case JCoMetaData.TYPE_BCD:
            case JCoMetaData.TYPE_TIME:
            case JCoMetaData.TYPE_BYTE:
            case JCoMetaData.TYPE_ITAB:
            case JCoMetaData.TYPE_NUM:
            case JCoMetaData.TYPE_FLOAT:
            case JCoMetaData.TYPE_INT:
            case JCoMetaData.TYPE_INT2:
            case JCoMetaData.TYPE_INT1:
            case JCoMetaData.TYPE_DECF16:
            case JCoMetaData.TYPE_DECF34:
            case JCoMetaData.TYPE_STRING:
            case JCoMetaData.TYPE_XSTRING:
            case JCoMetaData.TYPE_EXCEPTION:
                System.out.println(rec.getValue(idx));
                break;
            case JCoMetaData.TYPE_STRUCTURE:
                System.out.println("");
                displayRecord(rec.getStructure(idx), indent + "   ");
                break;

            case JCoMetaData.TYPE_TABLE:
                // A JCoTable is a record positioned on one row at a time. setRow moves that
                // cursor, and the recursive call prints the current row's fields.
                JCoTable codes = rec.getTable(idx);
                if (codes.getNumRows() == 0)
                    System.out.println("NO DATA FOUND!");
                for (int i = 0; i < codes.getNumRows(); i++)
                {
                    codes.setRow(i);
                    System.out.println("\r\n-------------------------");
                    displayRecord(codes, indent + "   ");
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Sets connection details on a transport, registers it, then describes two functions separated
     * by a line of equals signs. Any exception, including an unknown function name, ends the run
     * with a stack trace.
     */
    public static void main(final String[] args)
    {
        try
        {
            SAPRFCTransport t =  new SAPRFCTransport();
            t.setClientNo("001");
            t.setHost("203.0.113.10");
            t.setUsername("SAPUSER");
            t.setPassword("<password>");
            t.setSystemNumber("02");

            // Registration comes before describeBAPI, whose lookups use the destination named
            // "testing".
            DestinationProvider.registerTransport(t);

            t.isAvailable();

            describeBAPI("RFC_GET_TABLE_ENTRIES");
            System.out.println("=========================");
            describeBAPI("RFC_READ_TABLE");

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
