/*
 * Resolves each backend's base URL and the RSA public key from the environment code, which is read
 * from AppConfig's singleton on every call, so a changed environment takes effect on the next
 * call. Each getter is a switch whose default branch shares the production value, so an unknown
 * code falls back to production. Most services share one host for production and pre-release and
 * another for test and development. The BPM host gives pre-release a host of its own, and the API
 * host has a separate host for each of the four codes.
 */
package com.quaneno.oa.biz.oa.api.config;

import com.quaneno.oa.lib.common.config.AppConfig;

// Base URLs and keys per environment (0 production, 1 pre-release, 2 test, 3 development).
public class ServerUrls {
    /**
     * Codes 0 and 1 fall through to the default branch, so an unknown code such as 7 returns the
     * same host as production.
     */
    public static String getSafetyUrl() {
        switch (AppConfig.getInstance().getEnvironment()) {
            case 0:
            case 1:
            default:
                return "https://aq.company.example";
            // Test and development share one host, reached over plain HTTP.
            case 2:
            case 3:
                return "http://aq-test.company.example";
        }
    }

    /**
     * Unlike the safety host, pre-release (1) gets its own host; only 0 and unknown codes get the
     * production one.
     */
    public final static String getBpmUrl() {
        switch (AppConfig.getInstance().getEnvironment()) {
            case 0:
            default:
                return "https://bpm.company-oa.example";
            case 1:
                return "https://pre-bpm.company-oa.example";
            case 2:
            case 3:
                return "http://test-bpm.company-oa.example";
        }
    }

    public static String getMailUrl() {
        switch (AppConfig.getInstance().getEnvironment()) {
            case 0:
            case 1:
            default:
                return "https://mailservice.company.example";
            case 2:
            case 3:
                return "https://mail-test.test.company.example";
        }
    }

    /**
     * Uses the same hosts as getMailUrl with the exchangeapi path appended, so a host change must
     * be made in both getters.
     */
    public static String getMailExchangeUrl() {
        switch (AppConfig.getInstance().getEnvironment()) {
            case 0:
            case 1:
            default:
                return "https://mailservice.company.example/exchangeapi";
            case 2:
            case 3:
                return "https://mail-test.test.company.example/exchangeapi";
        }
    }

    public static String getAbsUrl() {
        switch (AppConfig.getInstance().getEnvironment()) {
            case 0:
            case 1:
            default:
                return "https://abs.company.example";
            case 2:
            case 3:
                return "http://10.86.96.31:18080";
        }
    }

    /**
     * Production and pre-release share one Base64 key, and test and development share the other,
     * matching the host split of most getters.
     */
    public static String getRsaPublicKey() {
        switch (AppConfig.getInstance().getEnvironment()) {
            case 0:
            case 1:
            default:
                return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCynL+yExsANXQSImBqcVmuxOQlKnx7FjnW9c+CRGuNaVmdabZSg5s7w2uE+PbKN73MdCl2hSreH8t5+khdbSFdUQ4nHAu9As78QovyQeKCGxtT/IJ4/TqBX//+/GC/B2m4ush/74rnR3KkIyotoaMZZQEWNS9ZvvESznyovLBa+wIDAQAB";
            case 2:
            case 3:
                return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCIuV2Gn0Rq983t41u2G0CJgYwjn/HzSgDev0/D4dedg7B8uLnFrsVXl//1uBT0vDSXSN8sFU2D4wN4eciUSzMozdniWojKBsZdQVrSDbv2nWWzI0zcJhk+06cpe9C7Gh0L27rq+/OVLNl83mBWU2TS9RAbMzDNu1n3Vo6LIfyICQIDAQAB";
        }
    }

    /**
     * Delegates to getRsaPublicKey, so both always return the same key.
     */
    public static String getPK() {
        return getRsaPublicKey();
    }

    /**
     * The only getter with four distinct hosts, one per environment code; unknown codes get
     * production.
     */
    public static String getApiUrl() {
        switch (AppConfig.getInstance().getEnvironment()) {
            case 0:
            default:
                return "https://api.company-oa.example";
            case 1:
                return "https://pre-api.company-oa.example";
            case 2:
                return "https://test-api.company-oa.example";
            case 3:
                return "http://dev-api.company-oa.example";
        }
    }

    public final static String getSscUrl() {
        switch (AppConfig.getInstance().getEnvironment()) {
            case 0:
            case 1:
            default:
                return "https://ssc.company.example";
            case 2:
            case 3:
                return "http://ssc.test.company.example";
        }
    }

    /**
     * Ignores the environment, so every environment gets the same host.
     */
    public static String getMobileUrl() {
        return "https://m.company-oa.example";
    }

}
