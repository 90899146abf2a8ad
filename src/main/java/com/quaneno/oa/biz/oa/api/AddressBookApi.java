/*
 * Builds address-book requests and sends them with the inherited get. Each method joins a fixed
 * path onto ServerUrls.getApiUrl() and adds any caller arguments as query parameters with
 * buildUrl. The parsed DefaultResponse is delivered to the caller's JsonResponseCallback. Callers
 * reach the methods through the shared object from getInstance. The class declares no per-request
 * fields, so calls can be made in any order.
 */
package com.quaneno.oa.biz.oa.api;

import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.lib.common.api.ApiRequest;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.Contact;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressBookApi extends ApiRequest{
    /**
     * This is the lazily created shared object. Because the constructor is private, getInstance is
     * the only way to obtain it.
     */
    private static AddressBookApi instance;

    private AddressBookApi() {
    }

    public static AddressBookApi getInstance() {
        // The object is created on the first call and the same one is returned on every later
        // call.
        if (instance == null) {
            instance = new AddressBookApi();
        }
        return instance;
    }
    /**
     * 根据邮箱获取联系人
     */
    public void getContactByEmail(String email, JsonResponseCallback<DefaultResponse<ContactPeople>,ContactPeople> jsonResponseCallback) {
        // Query parameters are collected as strings and then appended to the joined URL by
        // buildUrl.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("email", email);
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/addressBook/detailByEmail");
        url = buildUrl(url, param);
        get(url, jsonResponseCallback);
    }
    /**
     * 根据id获取组织架构节点
     */
    public void getOrganizationNode(long organizationId, JsonResponseCallback<DefaultResponse<Contact>,Contact> jsonResponseCallback) {
        HashMap<String, String> param = new HashMap<String, String>();
        // The map holds only strings, so the numeric id is converted to text. For example, 1024 is
        // stored as "1024".
        param.put("organizationId", String.valueOf(organizationId));
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/addressBook/node");
        url = buildUrl(url, param);
        get(url, jsonResponseCallback);
    }

    /**
     * 获取最近联系人
     */
    public void getRecentContacts(JsonResponseCallback<DefaultResponse<List<ContactPeople>>,List<ContactPeople>> jsonResponseCallback) {
        HashMap<String, String> param = new HashMap<String, String>();
        // The type is always "0", because 0+"" turns the int into text. It is the only parameter
        // this request carries.
        param.put("type", 0+"");
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/contact/recent/list");
        url = buildUrl(url, param);
        get(url, jsonResponseCallback);
    }

    /**
     * 获取联系人详情
     */
    public void getContactDetail(String userId, JsonResponseCallback<DefaultResponse<ContactPeople>,ContactPeople> jsonResponseCallback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", userId);
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/addressBook/contactsDetail");
        url = buildUrl(url, param);
        get(url, jsonResponseCallback);
    }
    /**
     * This request takes no caller arguments, and its result type is ArrayList rather than List.
     */
    public  void getMyDepartment(JsonResponseCallback<DefaultResponse<ArrayList<Contact>>,
            ArrayList<Contact>> jsonResponseCallback){
        // There are no query parameters, so the URL is just the joined path.
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/addressBook/myDepartment");
        get(url, jsonResponseCallback);
    }
}
