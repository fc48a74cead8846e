package com.sysavio.tstv.rcs.epg.sync.diff;

import com.sysavio.tstv.rcs.model.IEPGModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is the entry point of the diffing process. The implementation here compares two collections of
 * {@link IEPGModel} that can be of any kind. The generic equivalent implementation analyzes the two collections
 * filling different list depending on the state of each element: if present only in the present situation of db, put in
 * the <code>removed</code> list of the result; if present only in the incoming list, put in <code>added</code> list of
 * the result, and so on.
 * 
 * This class could be extended for specific diff implementations of between specific kind of models, if the
 * implementation of the generic equivalent is inefficient.
 * 
 */
public class EPGDiff {

    /**
     * Compares the two lists passed as parameters and returns a {@link EPGDiffResult} with lists to feed for adding,
     * updating or removing EPG models in the current database.
     * 
     * @param incoming the list of the all the incoming objects;
     * @param existing the list of all the existing object in database.
     * 
     * @return a class which holds the diff between upcoming and existing data.
     */
    public <M extends IEPGModel<M>> EPGDiffResult<M> compare(List<M> incoming, List<M> existing) {

        // The result starts with three empty lists, so an empty incoming or existing list still
        // gives a non-null result.
        EPGDiffResult<M> result = new EPGDiffResult<M>();

        // Both lists must be non-null and hold no null elements, since mapById reads getId() from
        // every element.
        Map<Object, M> incomingById = mapById(incoming);
        Map<Object, M> existingById = mapById(existing);

        // findChanged calls update() on existing elements in place. findRemoved reads only keys,
        // so the three passes can run in any order.
        findAdded(result, incomingById, existingById);
        findChanged(result, incomingById, existingById);
        findRemoved(result, incomingById, existingById);

        return result;
    }

    /**
     * Returns a <code>Map<Object, M></code> of all the elements of the List, keyed by their ID.
     * 
     * @param elements list of elements to map
     * @param <M> Type of elements on the list
     * @return a <code>{@link Map}</code> of the elements keyed by their ID.
     */
    private <M extends IEPGModel<M>> Map<Object, M> mapById(List<M> elements) {
        Map<Object, M> result = new HashMap<Object, M>();
        for (M element : elements) {
            // A repeated ID replaces the earlier element, so only the last element with a given ID
            // takes part in the diff. A null ID is allowed as a key.
            result.put(element.getId(), element);
        }
        return result;

    }

    /**
     * If present only in the incoming list, put in the <code>added</code> list of the result.
     * 
     * @param result object with the collections to be filled and later returned
     * @param incomingById all the new objects mapped by it's ID
     * @param existingById all the existing objects in database mapped by it's ID
     * @param <M> The type of list be evaluated
     */
    private <M extends IEPGModel<M>> void findAdded(EPGDiffResult<M> result, Map<Object, M> incomingById, Map<Object, M> existingById) {
        for (Object id : incomingById.keySet()) {
            M e = existingById.get(id);
            M i = incomingById.get(id);
            // This is null only when the ID is absent from the database side, because mapById
            // never stores a null value.
            if (e == null) {
                // The element is present only among the incoming elements
                result.getAdded().add(i);
            }
        }
    }

    /**
     * If present in both the list (and so in both, the db and incoming day) but with different data, update the
     * existing occurrence with the incoming data and put it in the <code>changed</code> list of the result.
     * 
     * @param result object with the collections to be filled and later returned
     * @param incomingById all the new objects mapped by it's ID
     * @param existingById all the existing objects in database mapped by it's ID
     * @param <M> The type of list be evaluated
     */
    private <M extends IEPGModel<M>> void findChanged(EPGDiffResult<M> result, Map<Object, M> incomingById, Map<Object, M> existingById) {
        // Elements are checked by ID first and then compared with equals(). The same ID with equal
        // data lands in none of the three lists.
        for (Object id : existingById.keySet()) {
            M e = existingById.get(id);
            M i = incomingById.get(id);

            if (i != null) {
                // Element has been found also among the incoming, so check if the headend has updated
                // this object

                // Compare element from xml vs de element in database
                if (!e.equals(i)) {
                    // Yes, something is different, update present one
                    e.update(i);
                    // The database instance is added after update(i), not the incoming one. Its
                    // identity is kept, so callers can persist it as an update.
                    result.getChanged().add(e);
                }
            }

        }
    }

    /**
     * If present only in the existing list, put in the <code>removed</code> list of the result.
     * 
     * @param result object with the collections to be filled and later returned
     * @param incomingById all the new objects mapped by it's ID
     * @param existingById all the existing objects in database mapped by it's ID
     * @param <M> The type of list be evaluated
     */
    private <M extends IEPGModel<M>> void findRemoved(EPGDiffResult<M> result, Map<Object, M> incomingById, Map<Object, M> existingById) {
        for (Object id : existingById.keySet()) {
            M e = existingById.get(id);
            M i = incomingById.get(id);

            // A database element whose ID is missing from the incoming data is removed, so a
            // partial incoming list removes everything it leaves out.
            if (i == null) {
                // Element not present on the incoming map, so it was somehow removed
                result.getRemoved().add(e);
            }
        }
    }
}
