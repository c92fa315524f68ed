/*
 * Checks that launching MainActivity under Robolectric lets Cordova's plugin manager return
 * SaveToGallery and SaveToDownloads for the service names that config.xml registers.
 */
package com.melvonor.Planifut;

import static org.junit.Assert.assertTrue;

import com.torvefen.saveimage.SaveToGallery;
import com.torvefen.savepdf.SaveToDownloads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersBothPluginsFromConfigXml() {
        assertTrue(CordovaExec.plugin("SaveToGallery") instanceof SaveToGallery);
        assertTrue(CordovaExec.plugin("SaveToDownloads") instanceof SaveToDownloads);
    }
}
