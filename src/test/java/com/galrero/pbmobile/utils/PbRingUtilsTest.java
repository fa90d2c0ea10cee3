/*
 * Checks that getSavedRingName and the two readers agree. For each name, including names that
 * already start with "local:" or "system:" or that contain a dot, a name saved with true is seen
 * as local and one saved with false is not. Both give back the plain name through getShowName. An
 * empty name gives an empty show name and is not local.
 */
package com.galrero.pbmobile.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PbRingUtilsTest {

    private final PbRingUtils rings = PbRingUtils.getInstance();

    @Test
    public void aSavedRingNameTellsItsListAndGivesBackItsName() {
        for (String name : new String[]{"叮咚", "local:x", "system:y", "a.b"}) {
            assertTrue(rings.isRingFromLocal(rings.getSavedRingName(true, name)));
            assertEquals(name, rings.getShowName(rings.getSavedRingName(true, name)));
            assertFalse(rings.isRingFromLocal(rings.getSavedRingName(false, name)));
            assertEquals(name, rings.getShowName(rings.getSavedRingName(false, name)));
        }
        assertEquals("", rings.getShowName(""));
        assertFalse(rings.isRingFromLocal(""));
    }
}
