package net.zaldatec.new_call_confirm;

import android.app.Application;

import app.core.AppDatabaseHelper;
import app.preference.KeyNotFoundException;
import app.preference.android.AndroidPreferenceStore;
import app.storage.ProviderStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import state.PreferencesWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The state store (AppDatabaseHelper over StorageProvider) that the outgoing-call check reads.
 */
@RunWith(RobolectricTestRunner.class)
public class StateStoreTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // StorageProvider comes from the manifest; each test starts with a fresh database.
        AppDatabaseHelper.instance = null;
    }

    @Test
    public void missingKeyThrowsAndWrittenFlagIsSharedInProcess() throws Exception {
        AppDatabaseHelper store = new PreferencesWrapper(app).preferences;
        assertSame(store, new PreferencesWrapper(app).preferences);
        assertThrows(KeyNotFoundException.class, () -> store.getBoolean("call"));

        store.putBoolean("call", true);
        assertTrue(store.getBoolean("call"));
        // A second helper finds the stored version equal to its own and reads the same row.
        AppDatabaseHelper second = new AppDatabaseHelper(app);
        assertTrue(second.getBoolean("call"));
        second.putBoolean("call", false);
        assertFalse(store.getBoolean("call"));
    }

    @Test
    public void anotherStoredVersionIsReplacedByTheStoresOwn() throws Exception {
        new ProviderStorage(app).setVersion(2);
        assertTrue(new AndroidPreferenceStore(app).initialized);
        assertEquals(1, new ProviderStorage(app).getVersion());
    }
}
