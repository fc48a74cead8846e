package com.sysavio.tstv.rcs.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * A right's RM mappings are a set keyed by RightRmMapId: RightsHelper removes a mapping through a
 * key built again from the right and rm ids, and adds new ones without duplicating a stored one.
 */
public class RightRmMapIdTest {

    @Test
    public void aKeyBuiltFromTheSameIdsFindsTheStoredMappingAndNoOther() {
        Set<RightRmMap> mappings = new HashSet<RightRmMap>();
        mappings.add(mapping(7L, 1L));
        mappings.add(mapping(7L, 2L));

        assertEquals(new RightRmMapId(7L, 1L).hashCode(), new RightRmMapId(7L, 1L).hashCode());
        assertFalse("an equal key adds no second mapping", mappings.add(mapping(7L, 1L)));
        assertFalse(mappings.contains(mapping(7L, 3L)));
        assertFalse(mappings.contains(mapping(8L, 1L)));

        assertTrue(mappings.remove(mapping(7L, 1L)));
        assertEquals(1, mappings.size());
        assertEquals(Long.valueOf(2L), mappings.iterator().next().getId().getRmId());
    }

    private static RightRmMap mapping(Long rightId, Long rmId) {
        return new RightRmMap(new RightRmMapId(rightId, rmId), null, null, null, null, null, null);
    }
}
