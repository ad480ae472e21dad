/*
 * Loads a Config into an UnknownModel tagged with this serializer's type id, and saves by copying
 * the model's held Config into a fresh Config made from the given factory.
 */
package com.talnoro.ghTester.cloud.unknown;

import com.talnoro.config.Config;
import com.talnoro.ghTester.cloud.api.CloudSerializer;

public class UnknownSerializer implements CloudSerializer<UnknownModel> {
   private final String m_typeId;

   public UnknownSerializer(String id) {
      m_typeId = id;
   }
   
   @Override
   public UnknownModel load(final Config config) {
      return new UnknownModel(m_typeId, config);
   }

   @Override
   public Config save(final UnknownModel cloud, final Config factory) {
      final Config config = factory.createNew();
      cloud.saveState().copyTo(config);
      return config;
   }
}
