/*
 * Builds an AppConfig for a bare Application, switches its environment type and checks the API,
 * BPM and mail hosts and the RSA key that ServerUrls returns for each. Types 1 and 0 share one
 * key, while type 2 has a different one.
 */
package com.quaneno.oa.biz.oa.api.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.quaneno.oa.lib.common.config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerUrlsTest {

    @After
    public void tearDown() {
        // AppConfig.init holds static state; resetting it to null keeps this config from reaching
        // later tests.
        AppConfig.init(null);
    }

    @Test
    public void theChosenEnvironmentPicksTheHostsAndTheLoginKey() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig config = AppConfig.AppConfigBuilder.newBuilder().build(app);
        AppConfig.init(config);

        config.setEnvType(app, 1);
        assertEquals("https://pre-api.company-oa.example", ServerUrls.getApiUrl());
        assertEquals("https://pre-bpm.company-oa.example", ServerUrls.getBpmUrl());
        // The key read with getPK under type 1 must equal the one getRsaPublicKey gives under type
        // 0.
        String productionKey = ServerUrls.getPK();
        assertEquals("https://mailservice.company.example", ServerUrls.getMailUrl());

        config.setEnvType(app, 2);
        assertEquals("https://test-api.company-oa.example", ServerUrls.getApiUrl());
        // Of all the hosts checked, only the type 2 BPM host uses plain http.
        assertEquals("http://test-bpm.company-oa.example", ServerUrls.getBpmUrl());
        assertEquals("https://mail-test.test.company.example", ServerUrls.getMailUrl());
        String testKey = ServerUrls.getPK();

        config.setEnvType(app, 0);
        assertEquals("https://api.company-oa.example", ServerUrls.getApiUrl());
        assertEquals(productionKey, ServerUrls.getRsaPublicKey());
        assertEquals(false, productionKey.equals(testKey));
    }
}
