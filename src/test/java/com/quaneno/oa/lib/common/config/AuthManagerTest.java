/*
 * Takes AuthManager through log-in, reload and log-out on one application, calling init again
 * after each change so that the assertions read the state init loads. With no session, the token
 * and platform read as empty strings rather than null.
 */
package com.quaneno.oa.lib.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quaneno.oa.lib.common.api.bean.AuthInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthManagerTest {

    @Test
    public void aSessionIsKeptUntilClearedAndTheTokenIsEmptyWhenLoggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        AuthManager.init(app);
        assertFalse(AuthManager.getInstance().isLoggedIn());
        assertEquals("", AuthManager.getInstance().getToken());
        assertEquals("", AuthManager.getInstance().getPlatform());

        AuthInfo info = new AuthInfo();
        info.token = "tok-1";
        info.platform = "QIANMO";
        // saveAuth takes the whole AuthInfo; after the reload, the platform given here is what
        // getCompanyCode returns.
        AuthManager.getInstance().saveAuth(info);

        AuthManager.init(app);
        assertTrue(AuthManager.getInstance().isLoggedIn());
        assertEquals("tok-1", AuthManager.getInstance().getToken());
        assertEquals("QIANMO", AuthManager.getInstance().getCompanyCode());

        AuthManager.getInstance().clear();
        // Checked after another init, so the cleared state is the one init finds.
        AuthManager.init(app);
        assertFalse(AuthManager.getInstance().isLoggedIn());
        assertEquals("", AuthManager.getInstance().getToken());
    }
}
