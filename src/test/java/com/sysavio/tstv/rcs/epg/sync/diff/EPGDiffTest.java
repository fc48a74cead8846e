/*
 * Checks that EPGDiff.compare sorts an incoming list against a stored one by ID. ID 4 is only
 * incoming and so is added, and ID 3 is only stored and so is removed. ID 2 differs and is
 * changed, while ID 1 is equal and appears in no list.
 */
package com.sysavio.tstv.rcs.epg.sync.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import org.junit.Test;

import com.sysavio.tstv.rcs.model.IEPGModel;

public class EPGDiffTest {

    /**
     * Equality covers both ID and title, so the two ID 1 items are equal and the two ID 2 items
     * are not.
     */
    static class Item implements IEPGModel<Item> {
        final Integer id;
        String title;

        Item(Integer id, String title) {
            this.id = id;
            this.title = title;
        }

        /**
         * Copies the incoming title onto this stored item; the test checks that the stored ID 2
         * item ends with the title "new".
         */
        public void update(Item other) {
            title = other.title;
        }

        public Serializable getId() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Item && Objects.equals(((Item) o).title, title) && Objects.equals(((Item) o).id, id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, title);
        }
    }

    @Test
    public void sortsIncomingAgainstExistingIntoAddedChangedRemoved() {
        Item kept = new Item(1, "same");
        Item changed = new Item(2, "old");
        Item removed = new Item(3, "gone");
        EPGDiffResult<Item> result = new EPGDiff().compare(
                Arrays.asList(new Item(1, "same"), new Item(2, "new"), new Item(4, "added")),
                Arrays.asList(kept, changed, removed));

        assertEquals(1, result.getAdded().size());
        assertEquals(4, result.getAdded().get(0).getId());
        assertEquals(1, result.getChanged().size());
        assertSame("the stored instance is updated in place", changed, result.getChanged().get(0));
        assertEquals("new", changed.title);
        assertEquals(Arrays.asList(removed), result.getRemoved());
    }
}
