/*
 * Models a business object with a type, a name, a description and a read-only list of BAPIs, plus
 * the inherited selection flag. Instances come only from the Builder, filled either by setters or
 * from a Config whose "bapi" children are each rebuilt by BAPI.Restorer; Restorer wraps that
 * Config path. The constructor makes this object the parent of every BAPI. saveState writes the
 * same keys and "bapi" children back, so its output can be restored by the Builder again.
 */
package com.talnoro.sap.utils;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BusinessObject extends BaseSelectable implements Comparable<BusinessObject> {

    public static class Builder extends BaseSelectable.Builder<BusinessObject.Builder> {
        private String type;
        private String name;
        private String description;
        private List<BAPI> bapis = Collections.emptyList();

        public Builder() {
        }

        /**
         * Reads the same keys that saveState writes ("type", "name", "desc", plus "import" in the
         * superclass) and rebuilds one BAPI per "bapi" child, in child order.
         */
        public Builder(Config config) {
            super(config);
            this.type = config.getString("type");
            this.name = config.getString("name");
            this.description = config.getString("desc");
            Iterator<Config> bapiIt = config.getChildrenCalled("bapi").iterator();
            List<BAPI> bapiList = new ArrayList<BAPI>();
            // The null check lets the loop end at once when there is no iterator, which leaves an
            // empty list.
            while (bapiIt != null && bapiIt.hasNext()) {
                bapiList.add(new BAPI.Restorer().restore(bapiIt.next()));
            }
            this.bapis = Collections.unmodifiableList(bapiList);
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setBAPIs(List<BAPI> bapis) {
            // Wraps the given list as a read-only view. A null list throws NullPointerException
            // here, while setBapis turns null into an empty list.
            this.bapis = Collections.unmodifiableList(bapis);
            return this;
        }

        public BusinessObject build() {
            return new BusinessObject(this);
        }
    }

    public static class Restorer implements Factory<BusinessObject> {

        @Override
        public BusinessObject restore(Config config) {
            return new BusinessObject.Builder(config).build();
        }
    }

    public final String objectType;
    public final String objectName;
    public final String description;
    /**
     * Starts as an empty list so that getBapis never returns null, even before setBapis runs.
     */
    private List<BAPI> bapis = Collections.emptyList();

    private BusinessObject(BusinessObject.Builder builder) {
        super(builder);
        this.objectType = builder.type;
        this.objectName = builder.name;
        this.description = builder.description;
        setBapis(builder.bapis);
    }

    @Override
    public String toString() {
        return objectName + "(" + objectType + ") - " + description;
    }

    public List<BAPI> getBapis() {
        return bapis;
    }

    public void setBapis(List<BAPI> bapis) {
        // Null becomes an empty list, and any other list is exposed read-only. Each BAPI is then
        // given this object as its parent, so setting a list again re-parents its elements.
        this.bapis = bapis == null ? Collections.<BAPI> emptyList() : Collections.unmodifiableList(bapis);

        for (BAPI bapi : this.bapis) {
            bapi.setParent(this);
        }
    }

    @Override
    public void saveState(Config cfg) {
        // Runs first because the superclass clears the Config; the fields and "bapi" children
        // added after it would otherwise be lost.
        super.saveState(cfg);
        cfg.set("type", objectType);
        cfg.set("name", objectName);
        cfg.set("desc", description);
        for (BAPI bapi : getBapis()) {
            // Each BAPI writes into a fresh "bapi" node, which is then attached as a child of this
            // object's node.
            Config bapiCfg = cfg.createNew("bapi");
            bapi.saveState(bapiCfg);
            cfg.addChild(bapiCfg);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((objectType == null) ? 0 : objectType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BusinessObject other = (BusinessObject) obj;
        if (objectType == null) {
            if (other.objectType != null)
                return false;
        } else if (!objectType.equals(other.objectType))
            return false;
        return true;
    }

    @Override
    public int compareTo(BusinessObject o) {
        // Orders by objectName, so sorting puts objects in name order. A null argument gives 1,
        // placing this object after null.
        return o == null ? 1 : this.objectName.compareTo(o.objectName);
    }
}
