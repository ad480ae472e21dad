/*
 * Reads and writes a project's cloud connection settings as a Clouds config element with one Cloud
 * child per setting. The type attribute of each child picks a serializer from CloudRegistry, and
 * that serializer does the type-specific load or save. Loaded models are indexed by type id, so a
 * project holds at most one setting per cloud type.
 */
package com.talnoro.ghTester.cloud;

import com.talnoro.config.Config;
import com.talnoro.ghTester.cloud.api.CloudModel;
import com.talnoro.ghTester.cloud.api.CloudSerializer;
import com.talnoro.ghTester.cloud.api.CloudTypeDescriptor;
import com.talnoro.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A model for the collection of cloud connection settings to be used for a project.
 */
public class CloudsModel {
    private static final String ATTRIBUTE_TYPE = "type";
    private static final String ELEMENT_CLOUD = "Cloud";
    private static final String ELEMENT_CLOUDS = "Clouds";

    /**
     * Returns null when there is no Clouds child, so callers can tell settings that are absent
     * from a list that is empty.
     */
    public static CloudsModel loadNested(Config configFactory) {
        CloudsModel result = null;
        Config clouds = configFactory.getChild(ELEMENT_CLOUDS);
        if (clouds != null) {
            result = load(clouds);
        }
        return result;
    }
    
    public static CloudsModel load(Config clouds) {
        final List<CloudModel> models = new ArrayList<CloudModel>();
        final Iterator<Config> children = clouds.getChildrenWithName_iterator(ELEMENT_CLOUD);
        while (children.hasNext()) {
            final Config child = children.next();
            final CloudSerializer<?> serializer = CloudRegistry.getInstance().getSerializer(child.getString(ATTRIBUTE_TYPE));
            // The serializer is null only when the type attribute is blank or missing, and such
            // children are skipped. Unknown types load through the placeholder serializer.
            if (serializer != null) {
            	models.add(serializer.load(child));
            }
        }
        return new CloudsModel(models);
    }
    
    public static Config saveNested(CloudsModel clouds, Config configFactory) {
        Config result = null;
        // Nothing is written for a null or empty model, and the null result tells the caller that
        // no element was made.
        if (clouds != null && !clouds.getClouds().isEmpty()) {
            Config config = configFactory.createNew(ELEMENT_CLOUDS);
            CloudsModel.save(clouds, config);
            result = config;
        }
        return result;
    }

    public static void save(CloudsModel clouds, Config config) {
    	for (final CloudModel cloud : clouds.getClouds()) {
    		final CloudTypeDescriptor descriptor = cloud.getTypeDescriptor();
    		@SuppressWarnings("unchecked")
			final CloudSerializer<CloudModel> serializer  = (CloudSerializer<CloudModel>) CloudRegistry.getInstance().getSerializer(descriptor.getId());
    		final Config child = serializer.save(cloud, config);
    		// The child returned by the serializer is named and tagged with its type id here. load
    		// later reads that tag to choose the serializer.
    		child.setName(ELEMENT_CLOUD);
    		child.set(ATTRIBUTE_TYPE, descriptor.getId());
    		config.addChild(child);
    	}
    }
	
	private final Map<String, CloudModel> m_IndexedClouds;

    public CloudsModel(Collection<CloudModel> clouds) {
        m_IndexedClouds = indexById(clouds);
    }
    
    private static Map<String, CloudModel> indexById(Collection<CloudModel> clouds) {
        final Map<String, CloudModel> index = new LinkedHashMap<String, CloudModel>();
        for (final CloudModel cloud : clouds) {
            // A later cloud with the same type id replaces the earlier one but keeps its position.
            // For example, two amazon entries leave only the second.
            index.put(cloud.getTypeDescriptor().getId(), cloud);
        }
        return index;
    }

    public Collection<CloudModel> getClouds() {
        return GeneralUtils.unmodifiable(m_IndexedClouds.values());
    }
    
    public CloudModel getCloud(String id) {
        return m_IndexedClouds.get(id);
    }
}
