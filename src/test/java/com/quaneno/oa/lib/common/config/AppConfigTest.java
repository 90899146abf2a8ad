/*
 * Checks how AppConfig reads the environment from the app_config preferences: an unknown stored
 * value falls back to 0, and a value set through setEnvType is read back by a newly built config.
 */
package com.quaneno.oa.lib.common.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppConfigTest {

    @Test
    public void anUnknownEnvironmentMeansProduction() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is in place when build reads the preferences.
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putInt("env_type", 7).commit();

        // 7 stands for an unknown environment here, and getEnvironment answers 0 for it.
        assertEquals(0, AppConfig.AppConfigBuilder.newBuilder().build(app).getEnvironment());
    }

    @Test
    public void theChosenEnvironmentSurvivesARestart() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.AppConfigBuilder.newBuilder().build(app).setEnvType(app, 2);

        // A freshly built config reads the stored choice back, and both getters give 2.
        AppConfig restarted = AppConfig.AppConfigBuilder.newBuilder().build(app);
        assertEquals(2, restarted.getEnvironment());
        assertEquals(2, restarted.getEnvType());
    }
}
