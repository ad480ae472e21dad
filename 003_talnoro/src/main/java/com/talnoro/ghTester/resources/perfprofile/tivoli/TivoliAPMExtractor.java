/*
 * Fetches performance data from a Tivoli REST service and returns it as CSVData. get turns the
 * identifier's provider, data source and data set names into ids through three list calls in a
 * row, each feeding its ids into the next URL. If asked, it then expands 'all' into every column
 * id, rewrites filter values that match enum labels, and requests the items. The identifier's
 * property list and filter values are changed in place along the way. After reading the items it
 * sends a DELETE for the staged request, then turns the timestamp column into minute durations
 * between consecutive rows.
 */
package com.talnoro.ghTester.resources.perfprofile.tivoli;

import com.talnoro.ghTester.resources.perfprofile.APMExtractor;
import com.talnoro.ghTester.resources.perfprofile.HttpClientException;
import com.talnoro.ghTester.resources.perfprofile.ProcessingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Utility class for Tivoli.
 */
public class TivoliAPMExtractor implements APMExtractor {

    private static final String SLASH = "/";
    private static final Logger logger = Logger.getLogger(TivoliAPMExtractor.class.getName());

    /**
     * Appended once in the constructor, so every request URL below is built on top of this root.
     */
    private static final String REST_CALL_ROOT = "ibm/tivoli/rest/";

    private final TivoliHttpClient client;
    private final String baseUrl;

    /**
     * Pairs a server-side id with its display label. get matches user-supplied names against
     * value, case-insensitively, and puts id into the request URLs.
     */
    static class Value{
        public String id;
        public String value;

        Value(String id, String value) {
            super();
            this.id = id;
            this.value = value;
        }

        @Override
        public String toString() {
            return "Value [id=" + id + ", value=" + value + "]";
        }
    }

    /**
     * Normalises the base so exactly one slash separates it from the REST root. Both x and x/ give
     * x/ibm/tivoli/rest/.
     */
    public TivoliAPMExtractor(TivoliHttpClient client, String baseUrl) {
        this.client = client;
        //construct the base URL for calls to Tivoli
        if(baseUrl.endsWith(SLASH)){
            this.baseUrl = baseUrl + REST_CALL_ROOT;
        } else {
            this.baseUrl = baseUrl + SLASH + REST_CALL_ROOT;
        }
        logger.finest("constructed with base URL: " + baseUrl);
    }

    @Override
    public CSVData get(DataIdentifier identifier) throws IOException, HttpClientException, ProcessingException {
        // Any other identifier type falls through to the exception at the end of the method.
        if(identifier instanceof TivoliDataIdentifier){
            TivoliDataIdentifier ident = (TivoliDataIdentifier) identifier;

            //get the provider
            List<Value> providers = getProviders();
            Value provider = null;
            // This loop has no break, so if several providers share a label (ignoring case), the
            // last one is used. The data source and data set lookups below stop at their first
            // match.
            for(Value value : providers){
                if(value.value != null && value.value.equalsIgnoreCase(ident.getProviderName())){
                    provider = value;
                }
            }
            // Reached when no label matches. This includes an empty list from a blank response or
            // one with no items array.
            if(provider == null){
                throw new ProcessingException("Unable to find the requested data provider: " + ident.getProviderName());
            }

            //get the data source

            List<Value> dataSources = getDataSources(provider.id);
            Value dataSource = null;
            for(Value value : dataSources){
                if(value.value != null && value.value.equalsIgnoreCase(ident.getDataSourceName())){
                    dataSource = value;
                    break;
                }
            }
            if(dataSource == null){
                throw new ProcessingException("Unable to find the requested data source: " + ident.getDataSourceName());
            }

            //get the data set

            List<Value> dataSets = getDatasetIds(provider.id, dataSource.id);
            Value dataSet = null;
            for(Value value : dataSets){
                if(value.value != null && value.value.equalsIgnoreCase(ident.getDataSetName())){
                    dataSet = value;
                    break;
                }
            }
            if(dataSet == null){
                throw new ProcessingException("Unable to find the requested data set: " + ident.getDataSetName());
            }

            //get all the property names if user wants 'all'

            if(ident.getProperties().size() == 1 && "all".equals(ident.getProperties().get(0))){
                logger.finest("User requested 'all' columns, getting list of all column names");
                getAllPropertyNames(provider.id, dataSource.id, dataSet.id, ident.getProperties());
            }

            //pre-process the filters in case they have enum values
            preProcessFilters(provider.id, dataSource.id, dataSet.id, ident.getFilters());

            //get the csv data
            CSVData data = getCSVData(ident, provider, dataSource, dataSet);
            return data;
        }
        throw new ProcessingException("Only supports TivoliDataIdentifier");
    }

    /**
     * Lists providers. A blank response or one without an items array gives an empty list. Items
     * without a text id are skipped, and a null label can never match in get because of its null
     * check.
     */
    List<Value> getProviders() throws IOException, HttpClientException {
        String result = client.get(this.baseUrl + "providers" + SLASH);
        List<Value> providerIds = new LinkedList<Value>();
        if(StringUtils.isBlank(result)){
            return providerIds;
        }

        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readValue(result, JsonNode.class);

        JsonNode itemArray = root.get("items");
        if(itemArray == null){
            return providerIds;
        }

        Iterator<JsonNode> elements = itemArray.getElements();
        while(elements.hasNext()){
            JsonNode node = elements.next();

            String id = node.path("id").getTextValue();
            String label = node.path("label").getTextValue();

            if(id != null){
                providerIds.add(new Value(id, label));
            }
        }
        return providerIds;
    }

    /**
     * Same parsing as getProviders, scoped to one provider's data sources.
     */
    List<Value> getDataSources(String providerId) throws IOException, HttpClientException {
        String result = client.get(this.baseUrl + "providers/" + providerId + "/datasources");
        List<Value> datasourceIds = new LinkedList<Value>();
        if(StringUtils.isBlank(result)){
            return datasourceIds;
        }

        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readValue(result, JsonNode.class);

        JsonNode itemArray = root.get("items");
        if(itemArray == null){
            return datasourceIds;
        }

        Iterator<JsonNode> elements = itemArray.getElements();
        while(elements.hasNext()){
            JsonNode node = elements.next();
            String id = node.path("id").getTextValue();
            String label = node.path("label").getTextValue();

            if(id != null){
                datasourceIds.add(new Value(id, label));
            }
        }
        return datasourceIds;
    }

    /**
     * Same parsing again, scoped to one provider and data source.
     */
    List<Value> getDatasetIds(String providerId, String dataSourceId) throws IOException, HttpClientException {
        String result = client.get(this.baseUrl + "providers/" + providerId + "/datasources/" + dataSourceId + "/datasets");
        List<Value> datasetIds = new LinkedList<Value>();
        if(StringUtils.isBlank(result)){
            return datasetIds;
        }

        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readValue(result, JsonNode.class);

        JsonNode itemArray = root.get("items");
        if(itemArray == null){
            return datasetIds;
        }

        Iterator<JsonNode> elements = itemArray.getElements();
        while(elements.hasNext()){
            JsonNode node = elements.next();
            String id = node.path("id").getTextValue();
            String label = node.path("label").getTextValue();

            if(id != null){
                datasetIds.add(new Value(id, label));
            }
        }
        return datasetIds;
    }

    /**
     * For each filter that has a value, fetches that column's metadata. If a possible value's
     * label equals the filter value exactly (case-sensitive), it replaces filter.value with that
     * entry's value. Only the first matching label is used.
     */
    private void preProcessFilters(String providerId, String dataSourceId, String dataSetId, List<TivoliDataIdentifier.Filter> filters) throws IOException, HttpClientException {
        logger.finest("Checking for enum values to convert");

        for(TivoliDataIdentifier.Filter filter : filters){
            if(filter == null || filter.value == null){
                continue;
            }
            String columnName = filter.property;
            StringBuilder builder = new StringBuilder();
            builder.append(this.baseUrl);
            builder.append("providers/");
            builder.append(providerId);
            builder.append("/datasources/");
            builder.append(dataSourceId);
            builder.append("/datasets/");
            builder.append(dataSetId);
            builder.append("/columns/");
            builder.append(columnName);
            builder.append("?metadata=true");

            String dataURL = builder.toString();
            String result = client.get(dataURL);
            // A blank metadata response leaves this filter unchanged and moves on to the next one.
            if(StringUtils.isBlank(result)){
                continue;
            }

            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readValue(result, JsonNode.class);
            // path never returns null, so a response without filter.possibleValues yields no
            // elements and the filter stays as it is.
            JsonNode possibleValues = root.path("filter").path("possibleValues");

            Iterator<JsonNode> elements = possibleValues.getElements();
            while(elements.hasNext()){
                JsonNode itemNode = elements.next();

                String enumLabel = itemNode.path("label").getTextValue();
                // getValueAsText lets numeric enum values become strings too.
                String enumValue = itemNode.path("value").getValueAsText();

                if(enumLabel != null){
                    if(filter.value.equals(enumLabel)){
                        filter.value = enumValue;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fills the given list in place with every column id of the data set, in the order the server
     * lists them.
     */
    private void getAllPropertyNames(String providerId, String dataSourceId, String dataSetId, List<String> properties) throws IOException, HttpClientException {
        StringBuilder builder = new StringBuilder();
        builder.append(this.baseUrl);
        builder.append("providers/");
        builder.append(providerId);
        builder.append("/datasources/");
        builder.append(dataSourceId);
        builder.append("/datasets/");
        builder.append(dataSetId);
        builder.append("/columns");

        String dataURL = builder.toString();
        String result = client.get(dataURL);
        if(StringUtils.isBlank(result)){
            return;
        }

        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readValue(result, JsonNode.class);
        JsonNode itemArray = root.path("items");

        Iterator<JsonNode> elements = itemArray.getElements();
        while(elements.hasNext()){
            JsonNode itemNode = elements.next();

            String value = itemNode.path("id").getValueAsText();
            if(value != null){
                // 'all' is removed only once a real column id turns up, so a blank or empty
                // response leaves ['all'] in place. For example, ['all'] with columns A and B
                // becomes [A, B].
                if(properties.contains("all")){
                    properties.remove("all");
                }
                properties.add(value);
            }
        }
    }

    /**
     * Requests the items, keeps only the requested properties per item, deletes the staged request
     * on the server, then post-processes the timestamp column. Rows keep the order of the
     * response.
     */
    CSVData getCSVData(TivoliDataIdentifier ident, Value provider, Value dataSource, Value dataSet) throws IOException, HttpClientException {

        StringBuilder builder = new StringBuilder();
        builder.append(this.baseUrl);
        builder.append("providers/");
        builder.append(provider.id);
        builder.append("/datasources/");
        builder.append(dataSource.id);
        builder.append("/datasets/");
        builder.append(dataSet.id);
        // The agent name is sent as the source token. Time, properties, refId and the optional
        // condition follow as further query parameters.
        builder.append("/items?param_SourceToken=");
        builder.append(ident.getAgentName());
        builder.append(getTimeParameter(ident));
        builder.append("&properties=");
        builder.append(commaSeparate(ident.getProperties()));
        // The same millisecond value goes into param_refId here and in the DELETE below, which
        // ties the cleanup call to this request.
        long timestamp = System.currentTimeMillis();
        builder.append("&param_refId=");
        builder.append(timestamp);
        builder.append(buildFilter(ident.getFilters()));

        String dataURL = builder.toString();
        String result = client.get(dataURL);

        CSVData data = new CSVData();

        //build the headers
        for(String header : ident.getProperties()){
            // The header follows the requested property order and is filled even when no rows come
            // back.
            data.header.add(header);
        }

        if(!StringUtils.isBlank(result)){

            //put the result data into a JSON node tree
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readValue(result, JsonNode.class);

            //get all items 
            JsonNode itemArray = root.get("items");
            if(itemArray != null){
                Iterator<JsonNode> elements = itemArray.getElements();

                while(elements.hasNext()){
                    JsonNode itemNode = elements.next();

                    //drill down into the property values
                    JsonNode properties = itemNode.path("properties");
                    if(properties != null){

                        // Each item becomes one map keyed by property id. Ids that were not
                        // requested are dropped, and requested ones the item lacks are simply
                        // absent from the map.
                        Map<String, String> rowData = new HashMap<String, String>();

                        Iterator<JsonNode> it = properties.getElements();
                        while(it.hasNext()){
                            JsonNode propertyNode = it.next();
                            String id = propertyNode.path("id").getTextValue();
                            String value = propertyNode.path("value").getValueAsText();

                            //if id not null, then we expect id and value to be there
                            if(id != null && ident.getProperties().contains(id)){
                                rowData.put(id, value);
                            }
                        }
                        data.rows.add(rowData);
                    }
                }
            }
        }

        //clean up the server side staged items
        StringBuilder deleteURLBuilder = new StringBuilder();
        // Same provider, source and set path, without /items. It carries the same token,
        // properties and refId but no time or condition parameters. It runs whether or not any
        // items came back.
        deleteURLBuilder.append(this.baseUrl);
        deleteURLBuilder.append("providers/");
        deleteURLBuilder.append(provider.id);
        deleteURLBuilder.append("/datasources/");
        deleteURLBuilder.append(dataSource.id);
        deleteURLBuilder.append("/datasets/");
        deleteURLBuilder.append(dataSet.id);
        deleteURLBuilder.append("?param_SourceToken=");
        deleteURLBuilder.append(ident.getAgentName());
        deleteURLBuilder.append("&properties=");
        deleteURLBuilder.append(commaSeparate(ident.getProperties()));
        deleteURLBuilder.append("&param_refId=");
        deleteURLBuilder.append(timestamp);

        String deleteUrl = deleteURLBuilder.toString();
        client.delete(deleteUrl);

        //convert all timestamps to a duration measured in minutes
        for (int k = 0; k < data.rows.size() - 1; k++) {
            Map<String, String> row = data.rows.get(k);
            Map<String, String> nextrow = data.rows.get(k+1);
            for (String key : row.keySet()) {
                if (key.equalsIgnoreCase(ident.getTimestampColumn())) {
                    String thisRowsTime = row.get(key);
                    String nextRowsTime = nextrow.get(key);
                    String duration = createDuration(thisRowsTime, nextRowsTime);
                    row.put(key, duration);
                }
            }
        }

        //the last row will have no duration associated with it
        if (data.rows.size() > 1) {
            // Dropping the last row keeps every remaining timestamp cell a duration. With one row
            // or none the result is emptied, so the header may come back with no rows.
            data.rows.remove(data.rows.size()-1);
        } else {
            data.rows.clear();
        }

        //finished
        return data;
    }
    
    /**
     * @return the duration in minutes between the provided times
     * or the original string if it couldn't be parsed or the
     * duration calculated was less than zero
     */
    String createDuration(String thisRowsTime, String nextRowsTime) {
        // Both values must match yyyy-MM-dd'T'HH:mm:ss. A parse failure on either side returns
        // thisRowsTime unchanged.
        DateTimeFormatter formatter = ISODateTimeFormat.dateHourMinuteSecond();
        DateTime thisDateTime;
        try {
            thisDateTime = formatter.parseDateTime(thisRowsTime);
        } catch(IllegalArgumentException e) {
            logger.finest("Failed to parse date value: " + thisRowsTime + ". Using original value");
            return thisRowsTime;
        }
        
        DateTime nextDateTime;
        try {
            nextDateTime = formatter.parseDateTime(nextRowsTime);
        } catch(IllegalArgumentException e) {
            logger.finest("Failed to parse date value: " + nextRowsTime + ". Using original value");
            return thisRowsTime; 
        }

        // The minutes-only period type folds hours and days into minutes and truncates seconds. On
        // the same day, 10:00:00 to 11:05:30 gives "65".
        Period p = new Period(thisDateTime, nextDateTime, PeriodType.minutes());
        Minutes standardMinutes = p.toStandardMinutes();
        int minutes = standardMinutes.getMinutes();
        if (minutes < 0) {
            return thisRowsTime;
        }
        return String.valueOf(minutes);
    }

    /**
     * A non-null period takes precedence. Otherwise the range is sent as from--to, for example
     * &param_Time=A--B.
     */
    String getTimeParameter(TivoliDataIdentifier ident) {
        StringBuilder builder = new StringBuilder();
        builder.append("&param_Time=");
        if(ident.getPeriod() != null){
            builder.append(ident.getPeriod());
        } else {
            builder.append(ident.getFromTime());
            builder.append("--");
            builder.append(ident.getToTime());
        }
        return builder.toString();
    }

    /**
     * Joins the complete filters into one condition parameter. For (CPU > 50) and (Name = foo) it
     * returns &condition=((CPU > 50) and (Name = 'foo')).
     */
    String buildFilter(List<TivoliDataIdentifier.Filter> filters) {
        if(filters == null || filters.isEmpty()){
            return "";
        }

        List<TivoliDataIdentifier.Filter> toProcess = new ArrayList<TivoliDataIdentifier.Filter>();
        for(TivoliDataIdentifier.Filter filter : filters){
            // Filters missing a property, operator or value are dropped without notice. If none
            // are complete, the result is an empty string and no condition parameter is sent.
            if(filter != null && filter.property != null && filter.operator != null && filter.value != null){
                toProcess.add(filter);
            }
        }

        if(toProcess.isEmpty()){
            return "";
        }

        logger.finest("building filter list from: " + toProcess);

        StringBuilder builder = new StringBuilder();
        builder.append("&condition=(");

        for(TivoliDataIdentifier.Filter filter : toProcess){
            boolean isNumeric = isNumeric(filter.value);
            builder.append("(");
            builder.append(filter.property);
            builder.append(" ");
            builder.append(filter.operator);
            builder.append(" ");
            if(!isNumeric){
                builder.append("'");
            }
            builder.append(filter.value);
            if(!isNumeric){
                builder.append("'");
            }
            builder.append(") and ");
        }
        // Strips the trailing " and " left by the last iteration before closing the outer
        // parenthesis.
        builder.delete((builder.length()-" and ".length()), builder.length());
        builder.append(")");

        return builder.toString();
    }

    /**
     * Anything Double.parseDouble accepts, such as "50" or "2.5", counts as numeric and is written
     * unquoted by buildFilter. Everything else is wrapped in single quotes.
     */
    private boolean isNumeric(String value){
        try {
            Double.parseDouble(value);
            return true;
        } catch(NumberFormatException e){
            return false;
        }
    }

    /**
     * Joins the property ids with commas, so [a, b] becomes "a,b". A null or empty list gives "",
     * which leaves the properties parameter empty.
     */
    String commaSeparate(List<String> properties) {
        if(properties == null || properties.isEmpty()){
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for(String property : properties){
            builder.append(property);
            builder.append(",");
        }
        // Removes the single trailing comma added after the last element.
        builder.deleteCharAt(builder.length()-1);
        return builder.toString();
    }
}
