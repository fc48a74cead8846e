package com.sysavio.tstv.rcs.epg.sync.utils;

import com.sysavio.tstv.rcs.epg.parser.model.UserDataElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Utils for Java Collections
 */
public class CollectionUtils {
    /**
     * Returns the element of the list in the position denoted by the specified index or null if the index is not in the
     * range 0..list.size()-1. If list is null, it also returns null.
     * 
     * @param list the list
     * @param index the index
     * 
     * @return the element at the specified position in this list, or <code>null</code> if the index is not in the range
     *         0..list.size()-1, or the list is <code>null</code>
     */
    public <T> T getOrNull(List<T> list, int index) {
        // A null list or any index outside 0..size()-1 gives null rather than an exception. A null
        // element stored in the list also gives null.
        if (list == null) {
            return null;
        } else if (index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /**
     * Returns a string list with the USER_DATA elements ordered according to their order attribute. The gaps between
     * them are replaced with <code>null</code>.
     * 
     * @param userData the list of USER_DATA elements of an epg entity
     * @return list of the values of the userData ordered according to their order attribute
     * @throws IllegalArgumentException if some (and not all) USER_DATAs dont have order attribute set OR if order
     *             attribute is <= 0
     */
    public List<String> getSortedUserData(List<UserDataElement> userData) {
        // A null input returns null, while an empty list returns an empty list.
        if (userData == null) {
            return null;
        }
        boolean foundElementWithOrder = false;
        boolean foundElementWithoutOrder = false;
        int maxOrder = 0;
        for (UserDataElement ud : userData) {
            Integer order = ud.getOrder();
            // Orders are 1-based. Zero or a negative order is rejected before any output is built.
            if (order != null && order < 1) {
                throw new IllegalArgumentException("The Order attribute of an USER_DATA element should be at least 0");
            }
            if (order != null) {
                foundElementWithOrder = true;
            } else {
                foundElementWithoutOrder = true;
            }
            if (order != null && order > maxOrder) {
                maxOrder = order;
            }
        }
        // Mixing elements with and without an order is rejected, so every element either has an
        // order or none do.
        if (foundElementWithOrder && foundElementWithoutOrder) {
            throw new IllegalArgumentException(
                    "USER_DATAs of an element should have all either or no Order attributes set");
        }
        List<String> result = new ArrayList<String>();
        // Orders 3 and 1 with values "a" and "b" give ["b", null, "a"]. The list size is the
        // largest order, and gaps stay null.
        if (foundElementWithOrder) { // order the userdatas
            // fill array with related values for each index
            for (int i = 0; i < maxOrder; i++) {
                result.add(null);
            }
            for (UserDataElement ud : userData) {
                // The index is always 0..maxOrder-1 because each order is between 1 and maxOrder.
                // With duplicate orders, the later element overwrites the earlier one.
                result.set(ud.getOrder() - 1, ud.getValue());
            }
        } else {
            // With no orders, values keep the input list's order.
            for (UserDataElement ud : userData) {
                result.add(ud.getValue());
            }
        }
        return result;
    }
}
