/*
 * Checks under Robolectric that the manifest's application is BootApp, that BootApp.getInstance
 * returns that same object, that the cache root path names an existing directory and that
 * BootApp's resources resolve the app name.
 */
package com.wellarel.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.wellarel.hotel.base.Constant;

@RunWith(RobolectricTestRunner.class)
public class BootAppTest {

    @Test
    public void startsFromTheManifestAndPreparesTheCacheRoot() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BootApp);
        // assertEquals compares the instance Robolectric created with the one BootApp keeps, so a
        // second, separately built application would fail here.
        assertEquals(RuntimeEnvironment.getApplication(), BootApp.getInstance());
        assertTrue(new File(Constant.getCacheRootPath()).isDirectory());
        assertEquals("Wellarel", BootApp.getAppResources().getString(R.string.app_name));
    }
}
