/*
 * Token and platform string together with the related UserInfo profile.
 */
package com.quaneno.oa.lib.common.api.bean;

public class AuthInfo extends BaseBean {

    public String token;

    public String platform;

    public UserInfo userInfo;

}
