/*
 * Defines a task that runs against Services, which resolve EClass types by name and supply the
 * data object factory. ServicesFactory builds a Services over a given classifier collection and
 * creates and adds an EClass when a requested name is not found.
 */
package com.talnoro.ghTester.datamodel.create;

import com.talnoro.ghTester.datamodel.model.ECoreUtils;
import com.talnoro.ghTester.datamodel.model.data.EFactory;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;
import com.talnoro.lang.Functions;

import java.util.Collection;
import java.util.Map;

import com.google.common.base.Function;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;

@SuppressWarnings("rawtypes")
interface DataCreator {

    static class ServicesFactory{
        @SuppressWarnings("unchecked")
        static Services newInstance(final Collection<EClassifier> clazzes, final EFactory<ManagedEObject> factory){
            Services srv = new Services(){

                // Built once, when the Services object is created, keyed by classifier name.
                Map<String, EClassifier> map = Functions.asMap(clazzes, new Function<EClassifier, String>(){
                    @Override
                    public String apply(EClassifier from) {
                        return from.getName();
                    }
                });

                @Override
                public EClass getType(String name) {
                    // The cast throws ClassCastException if the classifier found under this name
                    // is not an EClass.
                    EClass rval = (EClass) map.get(name);
                    if (rval == null){
                        rval = ECoreUtils.createEClass(name);
                        clazzes.add(rval);
                    }
                    return rval;
                }

                @Override
                public EFactory<ManagedEObject> getDataFactory() {
                    return factory;
                }};
            return srv;
        }
    }

    interface Services{
        EClass getType(String name);
        EFactory<ManagedEObject> getDataFactory();
    }

    void run(Services services);

}
