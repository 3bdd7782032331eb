/*
 * Robolectric tests of AlarmSaveData's two stores. One keeps string values in preferences by alarm
 * ID. The other keeps alarm files, one per ID, under the save path. Launching the app first sets
 * both the save path and the preferences.
 */
package com.welrovo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;

import jp.live2d.myclo.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
public class AlarmSaveDataTest {

    @Before
    public void launch() {
        AppUnderTest.launch();
    }

    @Test
    public void preferencesSaveLoadAndDeleteById() {
        AlarmSaveData.Save(1, "7:30");
        assertEquals("7:30", AlarmSaveData.Load(1));
        // An ID that was never saved reads as null, not as an empty string.
        assertNull(AlarmSaveData.Load(2));

        AlarmSaveData.Delete(1);
        assertNull(AlarmSaveData.Load(1));
    }

    @Test
    public void storageKeepsOneFilePerIdAndOverwrites() throws Exception {
        AlarmInstance alarm = new AlarmInstance(6, 0, 5, true);
        alarm.ID = 1;
        AlarmSaveData.SaveToStorage(alarm);
        assertEquals(6, AlarmSaveData.LoadFromStorage(1).clock.hour);

        alarm.isActive = false;
        AlarmSaveData.SaveToStorage(alarm);
        // Loading by the full path, the save path plus "/" plus the ID, finds the same file as
        // loading by ID. The result also shows the second save replaced the first.
        assertFalse(AlarmSaveData.LoadFromStorage(AlarmSaveData.GetAlarmSaveDataPath() + "/1").isActive);

        // A raw JSON string can be stored under an ID and then loaded back as an AlarmInstance.
        AlarmSaveData.SaveToStorage(2, "{\"ID\":2,\"isActive\":true,\"snoozeTime\":9}");
        AlarmInstance fromString = AlarmSaveData.LoadFromStorage(2);
        assertTrue(fromString.isActive);
        assertEquals(9, fromString.snoozeTime);
    }

    @Test(expected = FileNotFoundException.class)
    public void missingIdThrows() throws Exception {
        // No file was saved for ID 4, so loading it throws FileNotFoundException rather than
        // returning null.
        AlarmSaveData.LoadFromStorage(4);
    }
}
