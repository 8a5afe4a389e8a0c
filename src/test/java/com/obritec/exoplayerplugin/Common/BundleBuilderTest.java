/*
 * Checks that a BundleBuilder wrapped around an existing Bundle writes every chained put straight
 * into that same Bundle, both before and after build is called.
 */
package com.obritec.exoplayerplugin.Common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleBuilderTest {
    @Test
    public void chainedPutsGoIntoTheOneAdoptedBundle() {
        Bundle adopted = new Bundle();
        Bundle extra = new Bundle();
        extra.putString("Extra", "kept");

        // Each put returns the builder, so the chain runs in order; the putString on "TrackIndex"
        // comes after the putInt on the same key, and only the later value may survive.
        BundleBuilder builder = new BundleBuilder(adopted)
                .putInt("TrackIndex", 2)
                .putFloat("VolumeValue", 0.5f)
                .putBooleanArray("PlayableTalesArray", new boolean[]{true, false})
                .putString("TrackIndex", "replaced")
                .putAll(extra);

        // build must hand back the adopted bundle itself, not a copy.
        assertSame(adopted, builder.build());
        assertEquals("replaced", adopted.getString("TrackIndex"));
        assertEquals(0.5f, adopted.getFloat("VolumeValue"), 0f);
        assertArrayEquals(new boolean[]{true, false}, adopted.getBooleanArray("PlayableTalesArray"));
        assertEquals("kept", adopted.getString("Extra"));

        // build does not close the builder, so a put made afterwards still lands in the same
        // bundle.
        builder.putLong("AfterBuild", 7L);
        assertEquals(7L, adopted.getLong("AfterBuild"));
    }
}
