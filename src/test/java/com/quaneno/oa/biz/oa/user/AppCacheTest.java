/*
 * Checks that AppCache keeps the news filter flag for each signed-in user taken from UserCache and
 * that the flag survives re-initialising AppCache. Both caches are initialised on the same
 * application, and UserCache is cleared first so the test starts with nobody signed in.
 */
package com.quaneno.oa.biz.oa.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quaneno.oa.lib.common.api.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppCacheTest {

    /**
     * Builds a user with only id and name set; the two users below differ in both fields.
     */
    private static UserInfo user(String id, String name) {
        UserInfo info = new UserInfo();
        info.id = id;
        info.name = name;
        return info;
    }

    @Test
    public void theNewsFilterIsKeptPerSignedInUser() {
        Application app = RuntimeEnvironment.getApplication();
        UserCache.init(app);
        AppCache.init(app);
        UserCache.getInstance().clear();

        // nobody signed in: nothing is written
        assertFalse(AppCache.getInstance().setNewsFilter(true));
        assertFalse(AppCache.getInstance().hasNewsFilter());

        UserCache.getInstance().setUserInfo(user("u1", "张三"));
        assertTrue(AppCache.getInstance().setNewsFilter(true));
        assertTrue(AppCache.getInstance().hasNewsFilter());

        UserCache.getInstance().setUserInfo(user("u2", "李四"));
        // The second user sees no filter even though the first one set it.
        assertFalse(AppCache.getInstance().hasNewsFilter());

        // Switching back to the first user brings their flag back, so the second user's read did
        // not overwrite it.
        UserCache.getInstance().setUserInfo(user("u1", "张三"));
        assertTrue(AppCache.getInstance().hasNewsFilter());
        // kept in the preferences, not in memory
        AppCache.init(app);
        assertTrue(AppCache.getInstance().hasNewsFilter());
    }
}
