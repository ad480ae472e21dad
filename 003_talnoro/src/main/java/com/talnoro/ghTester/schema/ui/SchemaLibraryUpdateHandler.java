package com.talnoro.ghTester.schema.ui;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.SchemaSourceIDMapper;
import com.talnoro.ghTester.schema.SchemaSourceIDMapperRegistry;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A singleton listener for {@link ApplicationModelEvent}s and passes
 * notifications to {@link UpdateHandler}s.
 */
public final class SchemaLibraryUpdateHandler implements IApplicationModelListener {
  /**
   * Single shared instance. init must be called before events arrive, because getSchemaSources
   * reads project.
   */
  private final static SchemaLibraryUpdateHandler INSTANCE = new SchemaLibraryUpdateHandler();
  private final Map<SchemaType, List<UpdateHandler>> updateHandlers = new HashMap<SchemaType, List<UpdateHandler>>();
  private final Set<SchemaSourceIDMapper> idGenerators = new HashSet<SchemaSourceIDMapper>();
  /**
   * Each entry suppresses a selection for that resource ID. resourceAdded removes one occurrence
   * per handler it notifies.
   */
  private final List<String> ignoreSelectionList = new ArrayList<String>();
  /**
   * Last source added while the model was adjusting. END_BATCH_MODE selects it and clears it.
   */
  private final AtomicReference<String> previousSourceId = new AtomicReference<String>();
  /**
   * Set on every add and cleared by selectLastAdded.
   */
  private final AtomicReference<String> lastAddedSourceId = new AtomicReference<String>();
  private Project project;

  /**
   * A handler which is notified of schema model updates.
   */
  public interface UpdateHandler {
    /**
     * Called when a schema with the given {@code sourceID} is removed from the
     * project.
     * 
     * @param sourceID
     *          The removed resource ID.
     */
    void onRemoved(String sourceID);

    /**
     * Called when a schema with the given {@code sourceID} is added in the
     * project.
     * 
     * @param sourceID
     *          The added resource ID.
     */
    void onAdded(String sourceID);

    /**
     * Called when a schema with the given {@code sourceID} is changed in the
     * project.
     * 
     * @param sourceID
     *          The changed resource ID.
     */
    void onChanged(String sourceID);

    /**
     * The {@code sourceID} of a {@code Schema} that should be selected.
     * 
     * @param sourceID
     *          The resource ID to update the selection with.
     */
    void updateSelection(String sourceID);
  }

  private SchemaLibraryUpdateHandler() {
  }

  public void init(Project project) {
    this.project = project;
  }

  public static SchemaLibraryUpdateHandler getInstance() {
    return INSTANCE;
  }

  @Override
  public void applicationItemEvent(final ApplicationModelEvent event) {
    switch (event.getType()) {
    case END_BATCH_MODE:
      // Every case is posted to the event dispatch thread, so handler callbacks and the
      // unsynchronised collections are used on that thread.
      GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
        @Override
        public void run() {
          // getAndSet clears the value so a batch's selection is applied once.
          String lastUsedId = previousSourceId.getAndSet(null);
          resourceSelected(lastUsedId);
        }
      });
      break;
    case ITEM_ADDED:
      GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
        @Override
        public void run() {
          // During a batch, selection waits for END_BATCH_MODE, and only the last source added is
          // then selected.
          boolean adjusting = event.getSource().isAdjusting();
          for (SchemaSource source : getSchemaSources(event.getItem().getID())) {
            resourceAdded(source, event.getItem().getID(), !adjusting);
            lastAddedSourceId.set(source.getID());
            if (adjusting) {
              previousSourceId.set(source.getID());
            }
          }
        }
      });
      break;
    case ITEM_REMOVED:
      GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
        @Override
        public void run() {
          // Removal is reported only when no mapper still resolves the item to an existing source.
          if (getSchemaSources(event.getItem().getID()).isEmpty()) {
            resourceRemoved(event);
          }
        }
      });
      break;
    case ITEM_CHANGED:
      GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
        @Override
        public void run() {
          for (SchemaSource source : getSchemaSources(event.getItem().getID())) {
            resourceChanged(source);
          }
        }
      });
      break;
    default:
      break;
    }
  }

  /**
   * Register a {@link UpdateHandler} with this updater for a certain
   * {@link SchemaType}. The {@link UpdateHandler} will be called when a schema
   * of the {@code SchemaType} is added, removed, modified or selected.
   * 
   * @param type
   *          The {@link SchemaType} that the {@code UpdateHandler} is
   *          interested in.
   * @param handler
   *          The {@link UpdateHandler} receiving any updates.
   */
  public void registerHandler(SchemaType type, UpdateHandler handler) {
    List<UpdateHandler> handlers = updateHandlers.get(type);
    if (handlers == null) {
      handlers = new ArrayList<SchemaLibraryUpdateHandler.UpdateHandler>();
      updateHandlers.put(type, handlers);
    }
    handlers.add(handler);
    // One mapper per registered type. Mappers are never dropped, even by unRegisterHandler.
    idGenerators.add(SchemaSourceIDMapperRegistry.get(type));
  }

  public Set<SchemaSourceIDMapper> getSchemaSourceIDMappers() {
    return idGenerators;
  }

  public void unRegisterHandler(SchemaType type, UpdateHandler handler) {
    // The list stays in the map even when it becomes empty.
    List<UpdateHandler> handlers = updateHandlers.get(type);
    if (handlers != null) {
      handlers.remove(handler);
    }
  }

  /**
   * Ignore view selection of the given resource. The ignore will be triggered
   * only once.
   * 
   * @param id
   *          The resource id
   */
  public void ignoreSelection(String id) {
    ignoreSelectionList.add(id);
  }

  public void selectLastAdded() {
    if (lastAddedSourceId.get() != null) {
      // Cleared on use, so a second call selects nothing until another add.
      resourceSelected(lastAddedSourceId.getAndSet(null));
    }
  }

  private Set<SchemaSource> getSchemaSources(String itemId) {
    Set<SchemaSource> sources = new HashSet<SchemaSource>();
    SchemaProvider provider = project.getSchemaProvider();
    for (SchemaSourceIDMapper generator : idGenerators) {
      // One item ID can resolve to sources of several types, one per mapper. Unresolved IDs are
      // skipped.
      SchemaSource source = provider.getSource(generator.getSchemaSourceID(itemId));
      if (source != null) {
        sources.add(source);
      }
    }
    return sources;
  }

  private void resourceSelected(String sourceId) {
    SchemaSource source = sourceId == null ? null : project.getSchemaProvider().getSource(sourceId);
    if (source != null) {
      List<UpdateHandler> handlers = updateHandlers.get(source.getType());
      if (handlers != null) {
        for (UpdateHandler handler : handlers) {
          handler.updateSelection(source.getID());
        }
      }
    }
  }

  private void resourceAdded(SchemaSource source, String resourceId, boolean select) {
    List<UpdateHandler> handlers = updateHandlers.get(source.getType());
    if (handlers != null) {
      for (UpdateHandler handler : handlers) {
        handler.onAdded(source.getID());
        // Selects only outside batch mode, and only when the ID is not marked to be ignored.
        if (!ignoreSelectionList.contains(resourceId) && select) {
          handler.updateSelection(source.getID());
        }
        ignoreSelectionList.remove(resourceId);
      }
    }
  }

  private void resourceChanged(SchemaSource source) {
    List<UpdateHandler> handlers = updateHandlers.get(source.getType());
    if (handlers != null) {
      for (UpdateHandler handler : handlers) {
        handler.onChanged(source.getID());
      }
    }
  }

  private void resourceRemoved(ApplicationModelEvent event) {
    for (SchemaSourceIDMapper generator : idGenerators) {
      String sourceId = generator.getSchemaSourceID(event.getItem().getID());
      // The removed source can't be looked up to find its type, so handlers of every type get the
      // mapped ID.
      for (List<SchemaLibraryUpdateHandler.UpdateHandler> handlers : updateHandlers.values()) {
        for (UpdateHandler handler : handlers) {
          handler.onRemoved(sourceId);
        }
      }
    }
  }
}
