/*
 * Bundles what the extractor needs to find and request one Tivoli data set: the provider, data
 * source and data set names (matched against labels), the agent token, the requested property ids,
 * a from/to range or a period, column filters, and the name of the timestamp column. The
 * constructor splits the comma-separated property string; every other value is stored exactly as
 * passed, and the getters return these same objects.
 */
package com.talnoro.ghTester.resources.perfprofile.tivoli;

import com.talnoro.ghTester.resources.perfprofile.APMExtractor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tivoli does not have a single unique identifier for its data.
 */
public class TivoliDataIdentifier implements APMExtractor.DataIdentifier {
    
    /**
     * property and operator are fixed. value is not final because the extractor replaces a
     * matching enum label with its underlying value in place.
     */
    public static class Filter {
        public final String property;
        public final String operator;
        public String value;
        
        public Filter(String property, String operator, String value) {
            super();
            this.property = property;
            this.operator = operator;
            this.value = value;
        }
        
        @Override
        public String toString() {
            return "Filter ["+property+operator+value+"]";
        }
    }
    
    private final String providerName, dataSourceName, dataSetName;
    private final String agentName;

    /**
     * getProperties returns this list itself, and the extractor replaces a lone 'all' entry with
     * column ids in place.
     */
    private final List<String> properties;
    private final String fromTime, toTime;
    private final List<Filter> filters;
    /**
     * When non-null, sent instead of the from/to range as the time parameter.
     */
    private final String period;
    private final String timestampColumn;
    
    public TivoliDataIdentifier(String providerName, String dataSourceName, String dataSetName, String agentName, String properties, String fromTime, String toTime, List<Filter> filter, String period, String timestampColumn) {
        this.providerName = providerName;
        this.dataSourceName = dataSourceName;
        this.dataSetName = dataSetName;
        this.agentName = agentName;
        
        this.properties = splitString(properties);
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.filters = filter;
        this.period = period;
        this.timestampColumn = timestampColumn;
    }

    /**
     * @param properties
     * @return a list of strings that are split on commas or an empty list if the properties param evaluates to null or empty
     */
    private List<String> splitString(String properties) {
        // No trimming is done, so "a, b" gives "a" and " b". String.split drops trailing empty
        // parts, so "a,b," gives [a, b]. The empty case returns an immutable list.
        if(properties == null || properties.isEmpty()){
            return Collections.emptyList();
        }
        String[] split = properties.split(",");
        List<String> result = new ArrayList<String>(split.length);
        for(String string : split){
            result.add(string);
        }
        return result;
    }

    public String getProviderName() {
        return providerName;
    }
    
    public String getDataSourceName() {
        return dataSourceName;
    }
    
    public String getDataSetName() {
        return dataSetName;
    }

    public String getAgentName() {
        return agentName;
    }

    public List<String> getProperties() {
        return properties;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getToTime() {
        return toTime;
    }
    
    public List<Filter> getFilters() {
        return filters;
    }

    public String getPeriod() {
        return period;
    }
    
    public String getTimestampColumn() {
        return timestampColumn;
    }
}
