/*
 * Builds and checks proxy rule conditions for DB2 connections that have z/OS options. It turns a
 * connection's parallel lists of host aliases and subsystem ids into an OR of (HOST AND SYSID)
 * pairs. In the other direction, it walks a condition tree recursively to collect those pairs as
 * lower-cased keys, then decides whether any key equals one of the connection's own pairs. While
 * walking, populateRuleConfigurations also gathers LOCATION, URL and FILTER strings into sets
 * through extractZConfigurationValues.
 */
package com.talnoro.ghTester.proxy.utils;

import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.DriverTemplate;
import com.greenhat.vie.comms.proxy.Proxy;
import com.greenhat.vie.comms.proxy.Proxy.Condition;
import com.greenhat.vie.comms.proxy.Proxy.Condition.Builder;
import com.greenhat.vie.comms.proxy.Proxy.Condition.Type;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JDBCConditionBuilder {

    /**
     * Check the DB2 type connection with zOS options selected and build a
     * condition from its HOST.ALIAS,SUBSYSTEMID mappings.
     * 
     * @param dbConnPoolParam
     *            connection parameters to build the condition from
     * @return the zOS configuration condition, or null if there is none
     */
    public Condition buildZOSConfigurationConditionForDB2(DbConnectionPoolParameters dbConnPoolParam) {

        // Only a connection using the IBM DB2 driver class with the z/OS option set gets a
        // condition; every other connection yields null.
        if (DriverTemplate.IBM_DB2.getDriverClass().equals(dbConnPoolParam.getDriverClass())
                && dbConnPoolParam.isZosEnvOption()) {
            List<Proxy.Condition> zosConfigurationConditions = new ArrayList<Proxy.Condition>();

            Proxy.Condition mappingCondition = buildHostAliasSubsysIdMappingConditionForDB2(dbConnPoolParam);

            // add this to the main array
            if (mappingCondition != null)
                zosConfigurationConditions.add(mappingCondition);

            // now depending on the elements in the array - create a series of
            // AND statements to append together to create and return the
            // condition.

            if (zosConfigurationConditions.size() == 0)
                return null;

            // The list can hold only the single mapping condition, so the result is that mapping
            // or null. The chaining below runs only when there are two or more entries.
            if (zosConfigurationConditions.size() == 1)
                return zosConfigurationConditions.get(0);

            Condition.Builder builder = Condition.newBuilder();

            builder.setType(Condition.Type.AND);
            builder.setFirstCondition(zosConfigurationConditions.get(0));
            builder.setSecondCondition(zosConfigurationConditions.get(1));
            // Chains leftward: entries [a, b, c] become AND(AND(a, b), c).
            for (int i = 2; i < zosConfigurationConditions.size(); i++) {
                Proxy.Condition.Builder cbComp = Condition.newBuilder();
                cbComp.setType(Condition.Type.AND);
                cbComp.setFirstCondition(builder);
                cbComp.setSecondCondition(zosConfigurationConditions.get(i));
                builder = cbComp;
            }

            return builder.build();
        } else {

            return null;
        }

    }

    /**
     * @param c
     *            proxy rules condition
     * @param dbConnPoolParam
     *            - passed as a param to deriving proxy rule configurations -
     *            assumed that this was a zos like connection??
     * @return whether the condition matches the connection parameters
     */
    public boolean doesZOSConditionMatchDBParams(Condition c, DbConnectionPoolParameters dbConnPoolParam) {

        // A missing condition or missing parameters never match.
        if (c == null || dbConnPoolParam == null)
            return false;

        Set<DatabaseKey> keys = new HashSet<DatabaseKey>();
        Set<String> dbrmLocations = new HashSet<String>();
        Set<String> cadpWebURLs = new HashSet<String>();
        Set<String> filters = new HashSet<String>();

        populateRuleConfigurations(c, keys, dbrmLocations, cadpWebURLs, filters);

        // If either list is null, or the connection has no aliases and the rule has no keys, the
        // match depends only on the rule. Aliases null with no keys gives true; aliases null with
        // key (h, s) gives false.
        if (dbConnPoolParam.getHostAlias() == null ||
                dbConnPoolParam.getSubSysIds() == null ||
                dbConnPoolParam.getHostAlias().size() == 0 && keys.size() == 0) {
            if (keys.size() > 0) {
                return false;
            } else
                return true;
        } else if (dbConnPoolParam.getHostAlias().size() == 0 || keys.size() == 0) {
            return false;
        }

        // Pairs entries by index, so subSysIds must have at least as many entries as hostAlias.
        for (int i = 0; i < dbConnPoolParam.getHostAlias().size(); i++) {
            // DatabaseKey lower-cases both parts, so ("HOSTA", "DB1A") matches a rule key built
            // from "hosta" and "db1a".
            DatabaseKey myKey = new DatabaseKey(dbConnPoolParam.getHostAlias().get(i), dbConnPoolParam.getSubSysIds().get(i));
            if (keys.contains(myKey))
                return true;
        }

        return false;
    }

    /**
     * Build structure of condition of the form of: (alias1 and subsys1 OR
     * alias2 and subsys2 OR ...)
     */
    private Condition buildHostAliasSubsysIdMappingConditionForDB2(DbConnectionPoolParameters dbConnPoolParam) {
        if (dbConnPoolParam == null)
            return null;

        List<String> hostAlias = dbConnPoolParam.getHostAlias();
        List<String> subsysmIds = dbConnPoolParam.getSubSysIds();

        // Either list being null or empty means there are no pairs to express, so no condition is
        // built.
        if (hostAlias == null || hostAlias.size() == 0 || subsysmIds == null || subsysmIds.size() == 0)
            return null;

        Builder aliasbuilder = Condition.newBuilder();
        aliasbuilder.setType(Condition.Type.HOST);
        aliasbuilder.setStringCondition(hostAlias.get(0));

        Builder subsysIdbuilder = Condition.newBuilder();
        subsysIdbuilder.setType(Condition.Type.SYSID);
        subsysIdbuilder.setStringCondition(subsysmIds.get(0));

        Builder mappingbuilder = Condition.newBuilder();
        mappingbuilder.setType(Condition.Type.AND);
        mappingbuilder.setFirstCondition(aliasbuilder);
        mappingbuilder.setSecondCondition(subsysIdbuilder);

        Builder root = mappingbuilder;

        // The loop length comes from hostAlias, and subsysmIds is read at the same index, so it
        // needs at least as many entries.
        for (int i = 1; i < hostAlias.size(); i++) {
            aliasbuilder = Proxy.Condition.newBuilder();
            aliasbuilder.setType(Condition.Type.HOST);
            aliasbuilder.setStringCondition(hostAlias.get(i));

            subsysIdbuilder = Condition.newBuilder();
            subsysIdbuilder.setType(Condition.Type.SYSID);
            subsysIdbuilder.setStringCondition(subsysmIds.get(i));

            mappingbuilder = Condition.newBuilder();
            mappingbuilder.setType(Condition.Type.AND);
            mappingbuilder.setFirstCondition(aliasbuilder);
            mappingbuilder.setSecondCondition(subsysIdbuilder);

            Builder mappingsBuilder = Condition.newBuilder();
            mappingsBuilder.setType(Condition.Type.OR);
            // The tree so far becomes the first operand. Pairs (h1,s1), (h2,s2), (h3,s3) give
            // OR(OR(AND(h1,s1), AND(h2,s2)), AND(h3,s3)).
            mappingsBuilder.setFirstCondition(root);
            mappingsBuilder.setSecondCondition(mappingbuilder);
            root = mappingsBuilder;

        }
        return root.build();
    }

    /**
     * A host and subsystem-id pair, lower-cased on construction. Here databaseName always carries
     * the SYSID value. Equality and hashing use both fields, so a HashSet keeps one key per
     * case-insensitive pair.
     */
    class DatabaseKey {

        public String hostname;
        public String databaseName;

        public DatabaseKey(String hostname, String databaseName) {
            this.hostname = hostname != null ? hostname.toLowerCase() : null;
            this.databaseName = databaseName != null ? databaseName.toLowerCase() : null;
        }

        @Override
        public int hashCode() {
            // Combines both fields with the usual multiplier 31; a null field contributes 0.
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + ((databaseName == null) ? 0 : databaseName.hashCode());
            result = prime * result
                    + ((hostname == null) ? 0 : hostname.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Exact class comparison, so a subclass instance never equals a DatabaseKey.
            if (getClass() != obj.getClass())
                return false;
            DatabaseKey other = (DatabaseKey) obj;
            if (databaseName == null) {
                if (other.databaseName != null)
                    return false;
            } else if (!databaseName.equals(other.databaseName))
                return false;
            if (hostname == null) {
                if (other.hostname != null)
                    return false;
            } else if (!hostname.equals(other.hostname))
                return false;
            return true;
        }
    }

    /**
     * a simple recursive method to obtain the rule configurations params on a
     * per proxy rule basis with keys used to prevent duplication of rule
     * configurations throughout different proxy rules
     */
    private void populateRuleConfigurations(Condition c, Set<DatabaseKey> keys, Set<String> dbrmLocations, Set<String> cadpWebURLs, Set<String> filters) {
        // Nodes other than OR and AND are leaves and end the recursion. An OR node extracts values
        // from its direct children unless its first child is a URL, then descends into both sides.
        if (Condition.Type.OR == c.getType()) {

            if (Condition.Type.URL != c.getFirstCondition().getType()) {
                extractZConfigurationValues(c, dbrmLocations, Condition.Type.LOCATION);
                extractZConfigurationValues(c, cadpWebURLs, Condition.Type.URL);
                extractZConfigurationValues(c, filters, Condition.Type.FILTER);
            }
            populateRuleConfigurations(c.getFirstCondition(), keys, dbrmLocations, cadpWebURLs, filters);
            populateRuleConfigurations(c.getSecondCondition(), keys, dbrmLocations, cadpWebURLs, filters);
        } else if (Condition.Type.AND == c.getType()) {
            // Only the order HOST first, SYSID second forms a key, and that branch stops
            // descending. A SYSID-then-HOST pair falls to the else branch, whose two leaves add
            // nothing.
            if (Condition.Type.HOST == c.getFirstCondition().getType()
                    && Condition.Type.SYSID == c.getSecondCondition().getType()) {

                DatabaseKey key = new DatabaseKey(c.getFirstCondition().getStringCondition(), c.getSecondCondition().getStringCondition());
                keys.add(key);

            } else {
                // Any other AND node contributes the LOCATION, URL and FILTER values of its direct
                // children, then recurses into both sides.
                extractZConfigurationValues(c, dbrmLocations, Condition.Type.LOCATION);
                extractZConfigurationValues(c, cadpWebURLs, Condition.Type.URL);
                extractZConfigurationValues(c, filters, Condition.Type.FILTER);
                populateRuleConfigurations(c.getFirstCondition(), keys, dbrmLocations, cadpWebURLs, filters);
                populateRuleConfigurations(c.getSecondCondition(), keys, dbrmLocations, cadpWebURLs, filters);

            }
        }
    }

    private void extractZConfigurationValues(Condition c, Set<String> valueList, Type valueType) {
        // Looks only at the two direct children. Null or empty strings are skipped, and the sets
        // drop duplicates.
        if (valueType == c.getFirstCondition().getType() ||
                valueType == c.getSecondCondition().getType()) {
            if (valueType == c.getFirstCondition().getType()) {
                String value = c.getFirstCondition().getStringCondition();
                if (value != null && value.length() > 0) {
                    //jdbc:db2:// url connections are not considered zOS Configuration connections
                    if (valueType == Condition.Type.URL) {
                        if (!value.startsWith("jdbc:db2://")) {
                            valueList.add(value);
                        }
                    } else
                        valueList.add(value);
                }
            }

            if (valueType == c.getSecondCondition().getType()) {
                String value = c.getSecondCondition().getStringCondition();
                if (value != null && value.length() > 0) {
                    //jdbc:db2:// url connections are not considered zOS Configuration connections
                    if (valueType == Condition.Type.URL) {
                        // The same prefix rule applies to the second child.
                        if (!value.startsWith("jdbc:db2://")) {
                            valueList.add(value);
                        }
                    } else
                        valueList.add(value);
                }
            }
        }
    }
}
