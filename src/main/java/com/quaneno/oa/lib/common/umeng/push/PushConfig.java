/*
 * Immutable push settings made through Builder, whose setters fill values in pairs before build
 * copies them into a new PushConfig. Values never set stay 0 for the icons and null for the keys,
 * and nothing is checked. A builder can build again, and each config keeps the values it had when
 * built.
 */
package com.quaneno.oa.lib.common.umeng.push;

/**
 * Push set-up: the notification icons and the vendor channel keys.
 */
public class PushConfig {
    private final int largeIconRes;
    private final int smallIconRes;
    private final String miPushAppId;
    private final String miPushAppKey;
    private final String channelAppKey;
    private final String channelAppSecret;

    /**
     * Copies every builder value, so later builder changes don't reach this config.
     */
    private PushConfig(Builder builder) {
        largeIconRes = builder.largeIconRes;
        smallIconRes = builder.smallIconRes;
        miPushAppId = builder.miPushAppId;
        miPushAppKey = builder.miPushAppKey;
        channelAppKey = builder.channelAppKey;
        channelAppSecret = builder.channelAppSecret;
    }

    public int getLargeIconRes() {
        return largeIconRes;
    }

    public int getSmallIconRes() {
        return smallIconRes;
    }

    public String getMiPushAppId() {
        return miPushAppId;
    }

    public String getMiPushAppKey() {
        return miPushAppKey;
    }

    public String getChannelAppKey() {
        return channelAppKey;
    }

    public String getChannelAppSecret() {
        return channelAppSecret;
    }

    /**
     * Setters return the builder for chaining, and each sets its pair together, so both values are
     * given in one call.
     */
    public static class Builder {
        private int largeIconRes;
        private int smallIconRes;
        private String miPushAppId;
        private String miPushAppKey;
        private String channelAppKey;
        private String channelAppSecret;

        public Builder setIconRes(int largeIconRes, int smallIconRes) {
            this.largeIconRes = largeIconRes;
            this.smallIconRes = smallIconRes;
            return this;
        }

        public Builder setMiPushIds(String appId, String appKey) {
            this.miPushAppId = appId;
            this.miPushAppKey = appKey;
            return this;
        }

        public Builder setChannel(String appKey, String appSecret) {
            this.channelAppKey = appKey;
            this.channelAppSecret = appSecret;
            return this;
        }

        /**
         * No value is required; build succeeds whatever has been set.
         */
        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
