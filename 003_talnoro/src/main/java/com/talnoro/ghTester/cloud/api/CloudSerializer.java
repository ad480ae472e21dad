package com.talnoro.ghTester.cloud.api;

import com.talnoro.config.Config;

/**
 * One serializer per cloud type, supplied by CloudExtension.getSerializer().
 */
public interface CloudSerializer<T extends CloudModel> {

    /** @return a config for the given cloud. */
    Config save(T cloud, Config config);

    /** Load a cloud definition from the given config
     *
     * @param config is expected to have been previously saved by {@link #save(CloudModel, Config)}.
     * @return the loaded cloud
     */
    T load(Config config);
}
