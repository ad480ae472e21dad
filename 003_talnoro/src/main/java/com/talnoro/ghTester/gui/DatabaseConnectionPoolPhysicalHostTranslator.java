/*
 * Turns a connection pool's JDBC URL into the host name it points at. getHost reads the URL from
 * the pool parameters and passes it to DriverMatcher.getHostname. That method strips whitespace
 * and tries each driver constant in declaration order, and within a constant each regex in array
 * order. It returns the last capture group of the first regex found anywhere in the URL. Each
 * constant compiles its regexes once, from its prefix and the delimiter expected after the port.
 * MYSQL address lists and Oracle TNS descriptors get extra group handling, and SQL Server URLs
 * with no :port; segment fall back to a per-property check.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translates Database Connection Pool URLs into physical hosts.
 */
public class DatabaseConnectionPoolPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {
    /**
     * Recognises the JDBC URL of each supported driver and extracts the host
     * name (or bracketed IPv6 address) from it.
     */
    public enum DriverMatcher {
        
        JTDS_SQLSERVER("jdbc:jtds:sqlserver://", "") {
            @Override
            protected Pattern[] getPatterns(String p_prefix, String p_middle) {
                Pattern ipv6 = Pattern.compile("\\Q" + p_prefix + "\\E\\[([:\\da-fA-F]+)\\]:\\d+\\Q" + p_middle + "\\E");
                Pattern normal = Pattern.compile("\\Q" + p_prefix + "\\E(.+):\\d+\\Q" + p_middle + "\\E");
                // The IPv6 pattern must come first. The generic one also matches a bracketed
                // address but keeps the brackets, and a zone suffix such as %12 is outside the
                // hex-and-colon class, so such an address always falls through to the generic
                // pattern.
                return new Pattern[] {
                        ipv6,
                        normal
                };
            }
        },

        
        //jdbc:mysql://[fe80::529a:4cff:fea3:7450%12]:1521
        MYSQL("jdbc:mysql://", "/") {
            // The first pattern captures the whole run of (key=value) pairs between address= and
            // the slash, and getHostname picks the host pair out of it. If there is no host pair,
            // the generic host:port/ pattern is tried next.
            @Override
            protected Pattern[] getPatterns(String p_prefix, String p_middle) {
                //address=(host=dbhost.example)(port=3306)(key=29)
                Pattern ipv6 = Pattern.compile("\\Q" + p_prefix + "address=\\E((?:\\([^=]+=[^=]+\\))+)\\Q" + p_middle + "\\E");
                Pattern normal = Pattern.compile("\\Q" + p_prefix + "\\E(.+):\\d+\\Q" + p_middle + "\\E");
                return new Pattern[] {
                        ipv6,
                        normal,
                };
            }
        },
        
        //jdbc:derby://[fe80::529a:4cff:fea3:7450%12]:1521/wombat
        DERBY("jdbc:derby://", "/"),
        
        DB2("jdbc:db2://", "/") {
            @Override
            protected Pattern[] getPatterns(String p_prefix, String p_middle) {
                // Same as JTDS, except that a slash must follow the port.
                Pattern ipv6 = Pattern.compile("\\Q" + p_prefix + "\\E\\[([:\\da-fA-F]+)\\]:\\d+\\Q" + p_middle + "\\E");
                Pattern normal = Pattern.compile("\\Q" + p_prefix + "\\E(.+):\\d+\\Q" + p_middle + "\\E");
                return new Pattern[] {
                        ipv6,
                        normal
                };
            }
        },

        DB2iSeries("jdbc:as400://", "/") {

            @Override
            protected Pattern[] getPatterns(String p_prefix, String p_middle) {

                Pattern ipv6WithoutSlash = Pattern.compile("\\Q" + p_prefix + "\\E\\[([:\\da-fA-F]+)\\](?:\\Q" + p_middle + "\\E)?"); //jdbc:as400://dbhost - the trailing part is recognised as a hostname, rather than part of the driver protocol
                // Takes everything up to the first "/", ";" or ":" as the host.
                Pattern withoutSemi = Pattern.compile("\\Q" + p_prefix + "\\E([^/;:]+)(?:\\Q" + p_middle + "\\E)?");

                // The bracketed form must come first, because the next pattern's class stops at
                // the first colon, so [fe80::1] would yield only [fe80.
                return new Pattern[] {
                        ipv6WithoutSlash,
                        withoutSemi,
                };
            }
        },
        
        SQLSERVER("jdbc:sqlserver://", ";") {
            @Override
            protected Pattern[] getPatterns(String p_prefix, String p_middle) {
                Pattern alpha = Pattern.compile("\\Q"+ p_prefix + "\\E([^\\\\]+)(?:\\\\\\S+)?:\\d+\\Q" + p_middle + "\\E"); //the named instance is optional
                return new Pattern[] {
                        alpha,
                };
            }
            
            @Override
            protected Pattern[] getSubPatterns() {
                //jdbc:sqlserver://dbhost.example:1433;databaseName=Northwind
                //jdbc:sqlserver://dbhost.example:1433;serverName=[fe80::de2:af61:943b:4242];databaseName=Northwind

                Pattern left = Pattern.compile("\\QserverName=\\E\\[?([^\\[\\]]+)\\]?", Pattern.CASE_INSENSITIVE);
                Pattern middle = Pattern.compile("\\Qport=\\E\\d+", Pattern.CASE_INSENSITIVE);
                Pattern right = Pattern.compile("\\QdatabaseName=\\E.+", Pattern.CASE_INSENSITIVE);

                // getHostname relies on this index order. Entry 0 yields the serverName value with
                // brackets stripped, while 1 and 2 only check that port is numeric and that a
                // database name is present.
                return new Pattern[] {
                        left,
                        middle,
                        right
                };
            }
        },
        
        POSTGRESQL("jdbc:postgresql://", "/"),
        
        //jdbc:oracle:thin:user/password@//dbhost.example:1521/XE
        //jdbc:oracle:thin:@dbhost.example:1521:XE
        //jdbc:oracle:thin:user/password@[fe80::49fe:e9d4:7ad6:d0aa]:1521:XE

        //LDAP
        //jdbc:oracle:thin:user/password@ldap://dbhost.example:7777/mydb,cn=OracleContext,dc=com
        //jdbc:oracle:thin:user/password@ldap://[fe80::2a3b:dd75:9ec:eb5f%12]:7777/mydb,cn=OracleContext,dc=com
        
        //TNS SERVER LOOKUP
        //jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=dbhost.example)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=sid)))
        //jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=[fe80::5945:8e2d:f1dd:90e1%12])(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=sid)))
        
        ORACLE("jdbc:oracle:thin:", ":") {

            @Override
            protected Pattern[] getPatterns(String p_prefix, String p_middle) {
                
                // The embedded forms need a colon after the port, as in the SID form
                // @host:1521:XE. The remote and LDAP forms need a slash instead.
                Pattern embeddedIPv6 = Pattern.compile("\\Q" + p_prefix + "\\E[^@]*@\\[([:\\da-fA-F]+)\\]:\\d+\\Q" + p_middle + "\\E");
                Pattern remoteIpv6 = Pattern.compile("\\Q" + p_prefix + "\\E[^@]*@//\\[([:\\da-fA-F]+)\\]:\\d+\\Q/\\E");
                Pattern ldapipv6 = Pattern.compile("\\Q" + p_prefix + "\\E[^@]*@\\Qldap\\E[s]?://\\[([:\\da-fA-F]+)\\]:\\d+\\Q/\\E");
                // Group 2 is set for a plain bracketed IPv6 host, and group 3 for anything else,
                // taken lazily up to the first closing parenthesis. A zoned address such as
                // [fe80::1%12] lands in group 3 with brackets kept.
                Pattern tnsServerIpv6 = Pattern.compile("\\Q" + p_prefix + "\\E[^@]*@(.+?)\\Q(HOST=\\E(?:\\[([:\\da-fA-F]+)\\]|(.+?))\\Q)\\E");
                Pattern embeddedIpv4 = Pattern.compile("\\Q" + p_prefix + "\\E[^@]*@(.+):\\d+\\Q" + p_middle + "\\E");
                Pattern remoteIpv4 = Pattern.compile("\\Q" + p_prefix + "\\E[^@]*@//(.+):\\d+\\Q/\\E");
                Pattern ldapIpv4 = Pattern.compile("\\Q" + p_prefix + "\\E[^@]*@\\Qldap\\E[s]?://(.+):\\d+\\Q/\\E");
                
                // TNS must be tried before embeddedIpv4. In the bracketed TNS example, :5945:
                // inside the address satisfies that pattern's :digits: tail, so it would return a
                // fragment of the descriptor starting at (DESCRIPTION=.
                return new Pattern[] {
                        embeddedIPv6,
                        remoteIpv6,
                        ldapipv6,
                        tnsServerIpv6,
                        embeddedIpv4,
                        remoteIpv4,
                        ldapIpv4
                };
            }
        },
        
        COMPOSITESW("jdbc:compositesw:dbapi@", "?"),

        SYBASE("jdbc:sybase:Tds:", "/"),
        
        SQLLITE("jdbc:sqlite:///", "/"),
        ;
        
        private final Pattern[] patterns;
        private final Pattern[] subPatterns;
        private final String prefix;
        
        /**
         * The patterns are built here from the constant-body overrides. The prefix is kept so that
         * getHostname can test SQLSERVER URLs.
         */
        DriverMatcher(String prefix, String middle) {
            this.prefix = prefix;
            this.patterns = getPatterns(prefix, middle);
            this.subPatterns = getSubPatterns();
        }
        
        protected Pattern[] getPatterns(String p_prefix, String p_middle) {
            
            Pattern ipv6 = Pattern.compile("\\Q" + p_prefix + "\\E(.+):\\d+\\Q" + p_middle + "\\E");
            return new Pattern[] { ipv6 };
        }
        
        /**
         * Only SQLSERVER overrides this. Null elsewhere makes the constant skip the property
         * fallback.
         */
        protected Pattern[] getSubPatterns() {
            return null;
        }
        
        /**
         * Returns null for null or blank input, or when no constant yields a host.
         */
        public static String getHostname(String p_driver) {
            
            if (StringUtils.isBlankOrNull(p_driver)) {
                return null;
            }
            
            //remove all whitespace
            p_driver = p_driver.replaceAll("\\s", "");
            
            // Declaration order is the precedence order. Because matching uses find, the prefix
            // may appear anywhere in the URL, not only at its start.
            for(DriverMatcher driverMatcher : values()) {
                Matcher matches = null;
                for(Pattern pattern : driverMatcher.patterns) {
                    matches = pattern.matcher(p_driver);
                    
                    if (matches.find()) {
                        //Can't apply the generic pattern as the host has to be picked out of the address pairs
                        if (driverMatcher == MYSQL && pattern == MYSQL.patterns[0]) {
                            String address = matches.group(matches.groupCount());
                            // For example, (host=dbhost.example)(port=3306)(key=29) splits into an
                            // empty string, host=dbhost.example, port=3306 and key=29. The host=
                            // test is case-sensitive.
                            String[] groups = address.split(Pattern.quote("(") + "|" +  Pattern.quote(")(") + "|" +Pattern.quote(")"));
                            
                            for(String group : groups) {
                                if (group.startsWith("host=")) {
                                    return group.substring(new String("host=").length());
                                }
                            }
                            
                            // With no host pair, the loop moves on to MYSQL's generic pattern
                            // instead of returning.
                            continue;
                        } else {
                            String hostname = matches.group(matches.groupCount());
                            // In a TNS match with a plain bracketed IPv6 host, group 3 is null, so
                            // the host comes from group 2.
                            if (hostname == null && driverMatcher == ORACLE && pattern == ORACLE.patterns[3]) {
                                hostname = matches.group(matches.groupCount()-1);
                            }
                            return hostname;
                        }       
                    }
                }
                        
                // This is reached only when no SQLSERVER pattern matched, and only for URLs that
                // begin with its prefix.
                if (p_driver.startsWith(SQLSERVER.prefix) && driverMatcher == SQLSERVER && driverMatcher.subPatterns != null) {
                    //left, middle, then right
                    
                    boolean proceed = true;
                    String hostname = null;
                    
                    // Property names are compared case-insensitively. Any serverName, port or
                    // databaseName entry that fails its pattern, such as port=abc, blocks the
                    // result, and the search goes on to later constants.
                    for(String part : p_driver.split(";")) {
                        if (part.toLowerCase().startsWith("servername")) {
                            matches = driverMatcher.subPatterns[0].matcher(part);
                            if (matches.find()) {
                                hostname = matches.group(matches.groupCount());
                            } else {
                                proceed = false;
                            }
                        } else if (part.toLowerCase().startsWith("port")) {
                            matches = driverMatcher.subPatterns[1].matcher(part);
                            if (!matches.find()) {
                                proceed = false;
                            }
                        }
                        else if (part.toLowerCase().startsWith("databasename")) {
                            matches = driverMatcher.subPatterns[2].matcher(part);
                            if (!matches.find()) {
                                proceed = false;
                            }
                        }
                    }
                    
                    // If every present property passed, hostname is returned even when it is null
                    // because no serverName was given. That ends the search without trying later
                    // constants.
                    if (proceed) {
                        return hostname;
                    }
                }
            }
            
            return null;
        }
    }

    @Override
    public String getHost(EditableResource resource) {
        // The resource must be a DatabaseConnectionPoolResource, or the cast throws
        // ClassCastException.
        return getHost(((DatabaseConnectionPoolResource)resource).getParameters());
    }

    public String getHost(DbConnectionPoolParameters parameters) {
        String driver = parameters.getURL();
        // A null or empty URL gives null. A whitespace-only URL passes here but is rejected by
        // getHostname.
        if(driver != null && !driver.equals("")) {
            return DriverMatcher.getHostname(driver);
        }
        return null;
    }
}
