/*
 * Starts the app through AppLauncher as the launcher would and checks which activity ends up in
 * front. When the two permissions are granted and nobody is signed in, login comes up; when they
 * are not, the splash stays.
 */
package com.quaneno.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.quaneno.oa.biz.oa.biz.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J1, the app's start from the manifest's launcher activity (with the real OaApplication), as
 * the start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void fromTheLauncherTheSplashLeadsToTheLoginScreenWhenNoOneIsLoggedIn() throws Exception {
        Activity shown = AppLauncher.launch(true);

        assertEquals(LoginActivity.class, shown.getClass());
    }

    @Test
    public void withoutTheTwoPermissionsTheAppStaysOnTheSplash() throws Exception {
        Activity shown = AppLauncher.launch(false);

        assertEquals(SplashActivity.class, shown.getClass());
        // The splash is not finishing, so without the permissions it waits on screen rather than
        // closing.
        assertFalse(shown.isFinishing());
    }
}
