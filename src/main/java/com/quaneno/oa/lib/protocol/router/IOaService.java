/*
 * The contract the OA module implements as an ARouter provider. Each abstract method opens a
 * screen or runs a task for the caller. Each default method only forwards to one of them, so an
 * implementation need supply only the abstract methods. Router uses getUriHandler for in-app links
 * that are not http or https.
 */
package com.quaneno.oa.lib.protocol.router;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.quaneno.oa.lib.protocol.router.uri.UriHandler;

import java.util.ArrayList;

/**
 * The OA module's service, found by ARouter at "/oa/service": what the common module and the web
 * pages ask of the OA screens. The default methods are the names some callers use for the same
 * work.
 */
public interface IOaService extends IProvider {

    /**
     * Router calls handle on this for every non-web link, before trying the common module's
     * router, and does not check it for null.
     */
    UriHandler getUriHandler();

    void openAttachmentDetail(Context context, String attUrl, String newsId);

    void share(Context context, String title, String content, String shareUrl);

    void showUpgradeTip(Activity activity);

    void selectContacts(Activity activity, String selectedData, boolean selectAll, boolean needSubDepartment, int maxSelectCount);

    String getUserInfoJson();

    void openAttachment(Context context, String attUrl, String attName);

    void openQrCode(Activity activity);

    /**
     * Takes the platform android.app.Fragment, not the AndroidX one.
     */
    void openQrCodeForResult(Fragment fragment, int requestCode);

    void previewPhotos(Activity activity, ArrayList<String> uriList, int position);

    void playVideo(Activity activity, String filePath);

    void downloadFile(Activity activity, String url, String cookie);

    void openLink(Activity activity, String url);

    default String getUserInfo() {
        return getUserInfoJson();
    }

    default void openImageDetail(Activity activity, ArrayList<String> uriList, int position) {
        previewPhotos(activity, uriList, position);
    }

    /**
     * Passes file URIs to the same photo preview that previewPhotos opens.
     */
    default void previewFiles(Activity activity, ArrayList<String> uriList, int position) {
        previewPhotos(activity, uriList, position);
    }

    default void openScan(Activity activity) {
        openQrCode(activity);
    }

    default void scanQrCode(Fragment fragment, int requestCode) {
        openQrCodeForResult(fragment, requestCode);
    }

    /**
     * Reorders its arguments for share: title stays, desc becomes content and url becomes
     * shareUrl.
     */
    default void openShare(Activity activity, String url, String title, String desc) {
        share(activity, title, desc, url);
    }

    /**
     * Forwards all arguments unchanged to selectContacts.
     */
    default void selectAddressBook(Activity activity, String selectedData, boolean selectAll, boolean needSubDepartment, int maxSelectCount) {
        selectContacts(activity, selectedData, selectAll, needSubDepartment, maxSelectCount);
    }
}
