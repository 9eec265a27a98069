package com.telraria.magicbox.common;

import android.app.Application;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.util.DBUtils;
import com.telraria.magicbox.common.util.UIUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sets up the app's storage as sign-in does (DBUtils copies the shipped databases into the app
 * folder), in a new folder and with new database handlers for each test, as in a new install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CommonDataTestBase {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    protected Application app;

    @Before
    public void newInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setStatic(SqliteHandler.class, "sqliteHandler", null);
        setStatic(ReadOfflineDatabaseHandler.class, "mreadOfflineDBHandler", null);
        UIUtil.dialog = null;
        UIUtil.count = 0;
        AppConstants.basePackagePath = storage.getRoot().getAbsolutePath();
        DBUtils.setUpInitialDatabasePaths(false, null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static SqliteHandler shelf() {
        return DBConstants.dbHelper;
    }
}
