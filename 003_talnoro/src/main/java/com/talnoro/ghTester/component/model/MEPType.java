package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.nls.GHMessages;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The type of MEP an in/out component exchange represents.
 */
public enum MEPType {

    /**
     * The argument order fixes the indices: 0 is the first action and 1 the second. IN_ONLY and
     * OUT_ONLY have only index 0.
     */
    IN_OUT(Action.SEND_REQUEST, Action.RECEIVE_REPLY),
    IN_OUT_PUBLISH(Action.PUBLISH, Action.SUBSCRIBE),
    IN_ONLY(Action.PUBLISH),
    OUT_ONLY(Action.SUBSCRIBE);

    public enum Action {


        SUBSCRIBE(GHMessages.MEPType_subscribe, "subscribe_action") {
            @Override public boolean isProducer() {
                return false;
            }
            @Override public Action getCompliment() {
                return PUBLISH;
            }
        },
        PUBLISH(GHMessages.MEPType_publish, "publish_action") {
            @Override public boolean isProducer() {
                return true;
            }
            @Override public Action getCompliment() {
                return SUBSCRIBE;
            }
        },
        SEND_REQUEST(GHMessages.MEPType_request, "send_request_action") {
            @Override public boolean isProducer() {
                return true;
            }
            @Override public Action getCompliment() {
                return RECEIVE_REQUEST;
            }
        },
        RECEIVE_REPLY(GHMessages.MEPType_reply, "receive_reply_action") {
            @Override public boolean isProducer() {
                return false;
            }
            @Override public Action getCompliment() {
                return SEND_REPLY;
            }
        },
        /**
         * This action and SEND_REPLY have no display name. No MEPType constant lists them; they
         * are reached only as compliments.
         */
        RECEIVE_REQUEST(null, "message_switch_action") {
            @Override public boolean isProducer() {
                return false;
            }
            @Override public Action getCompliment() {
                return SEND_REQUEST;
            }
        },
        SEND_REPLY(null, "send_reply_action") {
            @Override public boolean isProducer() {
                return true;
            }
            @Override public Action getCompliment() {
                return RECEIVE_REPLY;
            }
        };

        abstract public boolean isProducer();

        public final boolean isConsumer() {
            return !isProducer();
        }

        private String displayName;

        private String actionTypeID;

        Action(String displayName, String actionTypeID) {
            this.displayName = displayName;
            this.actionTypeID = actionTypeID;
        }

        /**
         * @return the action that forms the counterpart of this action in a pair.
         */
        public Action getCompliment() {
            // Every constant overrides this, so none of them returns null here.
            return null;
        }

        /**
         * @return the display name of this action, may be {@code null}.
         */
        public String getDisplayName() {
            return displayName;
        }

        /**
         *
         * @return the action type id of the action.
         */
        public String getActionTypeID() {
            return actionTypeID;
        }

        /**
         * @param actionTypeId
         * @return the action that matches the provided type ID, or {@code null} if there is none.
         */
        public static Action getActionForTypeId(String actionTypeId) {
            for (Action action : values()) {
                // Matching is exact and case sensitive; a null or unknown ID gives null.
                if (action.getActionTypeID().equals(actionTypeId)) {
                    return action;
                }
            }
            return null;
        }

    }

    private List<Action> actions;

    MEPType(Action... actions) {
        // The list cannot be changed later, so size() and the indices stay fixed.
        this.actions = Collections.unmodifiableList(Arrays.asList(actions));
    }

    /**
     * @param index
     * @param asOriginallyProduced
     *            whether to return the action at index or its compliment.
     * @return the type of action this MEP represents for the given index. This will return
     *         {@code null} if no action is present.
     */
    public String getActionTypeID(int index, boolean asOriginallyProduced) {
        // Indices past the end give null, but a negative index passes this check and throws from
        // List.get.
        if (this.size() > index) {
            Action action = get(index);
            // For example, with IN_OUT and index 0, passing false gives RECEIVE_REQUEST, whose ID
            // is "message_switch_action".
            if (!asOriginallyProduced) {
                action = action.getCompliment();
            }
            return action.getActionTypeID();
        }
        return null;
    }

    public String getDisplayName(int index) {
        return this.size() > index ? get(index).getDisplayName() : null;
    }

    /**
     * Whether the given index represents a producing action for this MEP type.
     *
     * @param index
     * @return {@code true} if the given index is a producer, {@code false} otherwise (including
     *         when there is no action at the index).
     */
    public boolean isProducer(int index) {
        return this.size() > index ? get(index).isProducer() : false;
    }

    /**
     * Whether the given index represents a consuming action for this MEP type.
     *
     * @param index
     * @return {@code true} if the given index is a consumer, {@code false} otherwise (including
     *         when there is no action at the index).
     */
    public boolean isConsumer(int index) {
        return this.size() > index ? get(index).isConsumer() : false;
    }

    /**
     * @return a human readable description of the MEP, or {@code null} if no actions are
     *         contained here.
     */
    public String getDisplayName() {
        switch (actions.size()) {
        case 0:
            return null;
        case 1:
            return get(0).getDisplayName();
        default:
            // Each name gets a leading slash, and substring(1) then drops the first one. For
            // IN_OUT this gives the request name, a slash, then the reply name.
            StringBuilder sb = new StringBuilder();
            for (Action action : actions) {
                sb.append('/');
                sb.append(action.getDisplayName());
            }
            return sb.substring(1);
        }
    }

    public int size() {
        return actions.size();
    }

    public Action get(int index) {
        return actions.get(index);
    }
}
