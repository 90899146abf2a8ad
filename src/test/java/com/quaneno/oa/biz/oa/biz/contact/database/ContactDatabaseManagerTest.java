/*
 * Checks that applying two contact updates in a row leaves the Room tables showing the second.
 * After it, a department flagged deleted is gone, a renamed one shows its new name and a new one
 * appears; a user flagged quit has left its department and a moved user is found under the new
 * one. The factory helpers build Contact, ContactPeople and ContactUpdateInfo beans with only the
 * fields the update needs. All database work runs through offMain on one background thread, and
 * the after-hook closes the manager's database and stops that thread.
 */
package com.quaneno.oa.biz.oa.biz.contact.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.quaneno.oa.biz.oa.api.bean.ContactUpdateInfo;
import com.quaneno.oa.biz.oa.user.AppCache;
import com.quaneno.oa.lib.common.api.bean.Contact;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactDatabaseManagerTest {

    // Room refuses the main thread, which is the test thread under Robolectric.
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    /**
     * The manager is reached through getInstance, so its database is closed after every test;
     * shutdownNow ends the worker thread so a new test class instance starts with its own.
     */
    @After
    public void close() {
        ContactDatabaseManager.getInstance().closeDatabase();
        io.shutdownNow();
    }

    /**
     * Builds a department under parent 10 whose path lists parent and self, e.g. id 11 gives
     * |10|11|; order goes to orgOrder, and deleted 1 flags it as dissolved in an update.
     */
    private static Contact org(long id, String name, int order, int deleted) {
        Contact contact = new Contact(id, name);
        contact.parentId = "10";
        contact.path = "|10|" + id + "|";
        contact.orgOrder = order;
        contact.isDeleted = deleted;
        return contact;
    }

    /**
     * Builds a user whose depId is a pipe-delimited list of departments, e.g. |11|12| for two;
     * mainDep is always 11 and quit 1 flags the user as gone.
     */
    private static ContactPeople user(long id, String name, String depId, int quit) {
        ContactPeople people = new ContactPeople();
        people.id = id;
        people.name = name;
        people.depId = depId;
        people.mainDep = 11;
        people.isQuit = quit;
        return people;
    }

    /**
     * Wraps one batch with its timestamp ts, which the test later expects to find as the stored
     * contact update time.
     */
    private static ContactUpdateInfo update(String ts, List<Contact> orgs, List<ContactPeople> users) {
        ContactUpdateInfo info = new ContactUpdateInfo();
        info.ts = ts;
        info.organizations = orgs;
        info.users = users;
        return info;
    }

    /**
     * Runs the work on the single io thread and blocks for the result; get rethrows a failure
     * inside the work as ExecutionException, so a failing DAO call fails the test.
     */
    private <T> T offMain(Callable<T> work) throws Exception {
        return io.submit(work).get();
    }

    private static List<String> names(List<Contact> contacts) {
        List<String> names = new ArrayList<>();
        for (Contact contact : contacts) {
            names.add(contact.name);
        }
        return names;
    }

    @Test
    public void updatesAddChangeAndRemoveRowsOfTheAddressBook() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // AppCache is initialised before any update because the last assertion reads the update
        // time back from it.
        AppCache.init(context);
        final ContactDatabaseManager manager = ContactDatabaseManager.getInstance();
        manager.openDatabase(context);

        // Both updates go in one task on the io thread, so the second is always applied after the
        // first has finished.
        offMain(() -> {
            manager.applyUpdate(update("100",
                    Arrays.asList(org(11, "研发部", 2, 0), org(12, "财务部", 1, 0)),
                    Arrays.asList(user(1, "张三", "|11|", 0), user(2, "李四", "|11|12|", 0))));
            // 12 is dissolved, 11 renamed and 13 added; 李四 leaves and 张三 moves to 13
            manager.applyUpdate(update("200",
                    Arrays.asList(org(12, "财务部", 1, 1), org(11, "研发中心", 2, 0), org(13, "市场部", 3, 0)),
                    Arrays.asList(user(2, "李四", "|11|12|", 1), user(1, "张三", "|13|", 0))));
            return null;
        });

        final ContactDataBase db = manager.getDatabase();
        // 财务部 is missing because its second version has isDeleted 1; the expected order, 研发中心 then
        // 市场部, matches their orgOrder 2 and 3.
        assertEquals(Arrays.asList("研发中心", "市场部"), names(offMain(() -> db.getOrganizationDao().findByParentId(10))));
        // Department 11 ends up empty: 李四 quit and 张三's depId became |13|.
        assertEquals(0, offMain(() -> db.getContactPeopleDao().findUsersByDepartment("11")).size());
        List<ContactPeople> market = offMain(() -> db.getContactPeopleDao().findUsersByDepartment("13"));
        assertEquals(1, market.size());
        assertEquals("张三", market.get(0).name);
        // Id 99 was never inserted, so findById is expected to return null rather than throw.
        assertNull(offMain(() -> db.getOrganizationDao().findById(99)));
        // The stored time is that of the last applied update, 200, not the first one's 100.
        assertEquals("200", AppCache.getInstance().getContactUpdateTime());
    }
}
