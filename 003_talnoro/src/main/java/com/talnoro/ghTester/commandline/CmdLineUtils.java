package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Helpers for parsing command line arguments and finding run targets.
 */
@SuppressWarnings("deprecation")
public class CmdLineUtils {

    /**
     * Splits a command line into arguments, honouring single and double quotes.
     */
    public static class StringParser
    {
        public static class ParseException extends RuntimeException
        {
            public ParseException(String msg)
            {
                super(msg);
            }
        }

        /**
         * Consumes tokens up to the matching quote. Spaces and the other quote kind inside are
         * kept verbatim, so the tokens a, space, b, " give "a b". With no closing quote it throws,
         * and the message shows the text read so far.
         */
        public static String getQuotedString( StringTokenizer st, String quote ) throws ParseException
        {
            StringBuffer ret = new StringBuffer();

            boolean found = false;
            while( st.hasMoreTokens() && !found )
            {
                String token = st.nextToken();
                if ( token.equals(quote) )
                {
                    found = true;
                }
                else
                {
                    ret.append(token);
                }
            }

            if ( !found )
            {
                throw new ParseException("Expecting " + quote + "\n" + quote + ret.toString() );
            }

            return ret.toString();
        }

        /**
         * Example: -p "my proj" 'x y' gives [-p, my proj, x y]. Runs of blanks are skipped, and ""
         * yields an empty argument. Pieces with no blank between them form one argument: ab"c d"
         * gives [abc d], and "a";"b" gives [a;b].
         */
        public static String[] getArguments( String line ) throws ParseException
        {
            List<String> args = new ArrayList<>();
            String quotes = "\"\'";
            String space  = " \t";
            StringTokenizer st = new StringTokenizer( line, quotes + space, true );
            boolean joined = false;

            while( st.hasMoreTokens() )
            {
                String token = st.nextToken();

                // Delimiters come back as one-character tokens. A one-character word such as x
                // falls through and is added.
                if ( token.length() == 1 )
                {
                    if ( quotes.indexOf(token) >= 0 )
                    {
                        token = getQuotedString( st, token );
                    }
                    else if ( space.indexOf(token) >= 0 )
                    {
                        // don't add it
                        joined = false;
                        continue;
                    }
                }
                if ( joined ) {
                    args.set( args.size() - 1, args.get( args.size() - 1 ) + token );
                } else {
                    args.add(token);
                }
                joined = true;
            }

            return args.toArray(new String[args.size()]);
        }
    }

    /**
     * Gets the run targets for specified type resource from the specified project.
     * @param project the project
     * @param runType run type e.g test/suite
     * @param pattern the pattern to match items against
     * @return the matching run targets
     */
    public static List<RunTarget> getRunTargetsForMultiTypeResource(Project project, String runType, String pattern)
    {
        // A null runType throws NullPointerException in the switch.
        String type = getType(runType);
        List<RunTarget> listOftargets = new ArrayList<>();
        List<IApplicationItem> listOfApplicationItems = ApplicationModelUtils.getMatchedItems(project.getApplicationModel(),
                                                                                              ApplicationModelUtils.Executables,
                                                                                              pattern);
        for(IApplicationItem item : listOfApplicationItems)
        {
            if(item.getType().equals(type))
            {
                listOftargets.add(new StringRunTarget(item));
            }
        }
        return listOftargets;
    }

    /**
     * Gets the run targets for the run path of the given settings.
     *
     * @param execSettings settings whose run path refers to an Application Model node. Must not be <code>null</code>.
     */
    public static List<RunTarget> getRunTargetsForRunPath( Project project, ExecutionSettings execSettings) throws ApplicationModelException {

        // The run path must match exactly one non-executable node. Zero matches or several matches
        // throw.
        List<IApplicationItem> getMatchedItems = ApplicationModelUtils.getMatchedItems(project.getApplicationModel(), ApplicationModelUtils.NonExecutables, execSettings.getRunPath());
        if (getMatchedItems.isEmpty()) {
            throw new ApplicationModelException("No path was found that matched the supplied runPath argument: " + execSettings.getRunPath() );
        }
        else {
            List<RunTarget> listOftargets = new ArrayList<>();
            if (getMatchedItems.size() == 1){

                Collection<IApplicationItem> listOfDescendants = ApplicationModelUtils.getDescendants(getMatchedItems.get(0), getType(execSettings.getRunType()));
                for (IApplicationItem item : listOfDescendants){

                    if (! StringUtils.isBlankOrNull(execSettings.getPattern())) {
                        // Matches in both directions: pattern "Login" keeps item "LoginTest", and
                        // pattern "LoginTests" keeps item "Login". Matching is case-sensitive.
                        if (execSettings.getPattern().contains(item.getName()) || item.getName().contains(execSettings.getPattern())) {
                            listOftargets.add(new StringRunTarget(item));
                        }
                    } else {
                        listOftargets.add(new StringRunTarget(item));
                    }
                }
                return listOftargets;
            }
            else {

                // Lists every candidate with its display path and file extension, so the caller
                // can pick a narrower run path.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                pw.println("multiple path were found that matched the given runPath: " + execSettings.getRunPath() );
                for (IApplicationItem item : getMatchedItems ) {
                    pw.println("\t" + ApplicationModelPathUtils.getDisplayPathForItem(item) + "." + EditableResourceManager.getInstance().getEditableResourceFileExtension(item.getType()) );
                }
                pw.flush();
                throw new ApplicationModelException(sw.toString());
            }
        }
    }

    /**
     * Retrieves the type string for project item based on selected run type.
     * @param runType run type e.g test/suite
     * @return type
     */
    private static String getType(String runType) {
        // Matching is exact and case-sensitive. Any unlisted run type, e.g. "Test", yields the
        // initial value.
        String type = "";
        switch(runType) {
               case "test":
                type = "test_resource";
                break;
              case "suite":
                type = "test_suite_resource";
                break;
              case "stub":
                type = "stub_resource";
                break;
              case "perf":
                type = "performance_test_resource";
        }

        return type;
    }
}
