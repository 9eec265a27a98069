package com.telraria.magicbox.home;

import static org.junit.Assert.assertTrue;

import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;

import org.junit.Test;

/** J16: usage statements stored while reading are sent to the server on sync and then dropped. */
public class TinCanTest extends HomeTestBase {

    @Test
    public void storedStatementsAreSentAndRemoved() {
        signInHome("student1", "Lighthouse#1");
        UIUtil.dismissDialog();
        ReadOfflineDatabaseHandler db = ReadOfflineDatabaseHandler.getInstance(app());
        db.insertInTincan("insert into ProductTincanInformation ('TinCanType','Transaction_ID','TinCanObject') values "
                + "('','stmt-1','{\"id\":\"stmt-1\",\"verb\":{\"id\":\"http://adlnet.gov/expapi/verbs/experienced\"}}')");

        HomeActivity.syncAnnotations();
        settle(db::isTinCanSynced);
        assertTrue(server.tinCanStatements().toString(), server.tinCanStatements().toString().contains("stmt-1"));
    }
}
