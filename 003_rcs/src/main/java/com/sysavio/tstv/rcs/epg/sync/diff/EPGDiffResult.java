package com.sysavio.tstv.rcs.epg.sync.diff;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is filled with the results obtained by comparing two collections of IEPGModel. Comparing two collections
 * results in three lists being filled: *) lists with the models just added *) lists with the models removed *) lists
 * with the models changed.
 * 
 */
public class EPGDiffResult<T> {

    /**
     * List with all the elements added on the incoming epg file.
     */
    List<T> added = new ArrayList<T>();

    /**
     * List with all the present elements in database which has been changed on the new epg.
     */
    List<T> changed = new ArrayList<T>();

    /**
     * List with all the elements that were in databse but has been removed in the new epg.
     */
    List<T> removed = new ArrayList<T>();

    /**
     * Returns the list holding all the added elements, ready to be stored in database.
     * 
     * @return list with all elements to be added into database
     */
    public List<T> getAdded() {
        // The getters return the live lists, not copies. EPGDiff fills them through these getters,
        // and callers can change them in place.
        return added;
    }

    /**
     * Returns the list holding all the changed elements, ready to be stored in database.
     * 
     * @return list with all elements to be altered in database
     */
    public List<T> getChanged() {
        // Each list starts empty and is never null. The package-private fields let classes in this
        // package replace or fill the lists directly.
        return changed;
    }

    /**
     * Returns the list holding all the removed elements, ready to be deleted in database.
     * 
     * @return list with all elements to be removed from database
     */
    public List<T> getRemoved() {
        return removed;
    }

}
