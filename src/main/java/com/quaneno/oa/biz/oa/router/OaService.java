/*
 * Exposes OA features to other modules through the IOaService interface, registered with ARouter
 * under "/oa/service". Most methods are thin entry points that start an activity, show a dialog or
 * serialise cached data. getUriHandler hands out the handler that maps OA links to screens.
 * showUpgradeTip is the one asynchronous method: it requests update info and later shows a prompt
 * on the main thread.
 */
package com.quaneno.oa.biz.oa.router;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.biz.contact.image.PhotoDetailActivity;
import com.quaneno.oa.biz.oa.biz.contact.image.VideoDetailActivity;
import com.quaneno.oa.biz.oa.biz.contact.select.ContactSelectActivity;
import com.quaneno.oa.biz.oa.biz.news.NewsRouter;
import com.quaneno.oa.biz.oa.biz.news.attachment.AttachmentActivity;
import com.quaneno.oa.biz.oa.biz.qrcode.QrCodeActivity;
import com.quaneno.oa.biz.oa.biz.setting.ShareDialog;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.biz.oa.version.CheckUpdateInfo;
import com.quaneno.oa.biz.oa.version.VersionChecker;
import com.quaneno.oa.lib.common.api.bean.ContactSelectResult;
import com.quaneno.oa.lib.common.util.ActivityStackManager;
import com.quaneno.oa.lib.core.storage.MainThreads;
import com.quaneno.oa.lib.protocol.router.IOaService;
import com.quaneno.oa.lib.protocol.router.core.Router;
import com.quaneno.oa.lib.protocol.router.uri.UriHandler;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@Route(path = "/oa/service")
public class OaService implements IOaService {

    @Override
    public UriHandler getUriHandler() {
        // A new handler is built on every call; it keeps no fields, so any instance behaves the
        // same.
        return new OaRouteHandler();
    }


    @Override
    public void openAttachmentDetail(Context context, String attUrl, String newsId) {
        String title = context.getString(R.string.oa_attachment_detail);
        // The two trailing empty strings fill the launcher's last two parameters; downloadFile
        // below uses a four-argument form that passes a cookie instead.
        AttachmentActivity.AttachmentLauncher.start(context, attUrl, title, newsId, "", "");
    }

    @Override
    public void share(Context context, String title, String content, String shareUrl) {
        ShareDialog dialog = new ShareDialog(context);
        // All settings are applied before show(), so the dialog already has its content and save
        // mode when it appears.
        dialog.setPendingSave(true);
        dialog.setShareContent(content, title, shareUrl);
        dialog.show();
    }

    @Override
    public void showUpgradeTip(Activity activity) {
        // Only a weak reference is captured, so the activity can be collected while the update
        // request is in flight; the callback then finds null and shows nothing.
        final WeakReference<Activity> reference = new WeakReference<>(activity);
        VersionChecker.requestUpdateInfo(new VersionChecker.UpdateInfoCallback() {
            @Override
            public void onResult(final CheckUpdateInfo info) {
                // No prompt appears when the request yields null or reports that no update is
                // needed.
                if (info != null && info.isUpdate) {
                    MainThreads.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            final Activity activity = reference.get();
                            // The tip is shown only if the same activity is still alive and still
                            // on top, so it never appears over a screen the user has moved to
                            // since the request.
                            if (activity == null || activity != ActivityStackManager.getInstance().getTopActivity()) {
                                return;
                            }
                            new AlertDialog.Builder(activity)
                                    .setMessage("暂不支持，请升级到最新版本以获取完整功能")
                                    .setPositiveButton("去升级", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Tapping the button hands the already fetched info to
                                            // a new VersionChecker bound to the activity, reusing
                                            // the result of the first request.
                                            VersionChecker.create(activity).showUpdate(info);
                                        }
                                    })
                                    .show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void selectContacts(Activity activity, String selectedData, boolean selectAll, boolean needSubDepartment, int maxSelectCount) {
        // selectedData must be JSON for a ContactSelectResult; Gson returns null for null or empty
        // input, and reading selectResult.contacts would then throw a NullPointerException.
        ContactSelectResult selectResult = new Gson().fromJson(selectedData, ContactSelectResult.class);
        // Preselected contacts and organizations come from the parsed JSON; the third list is
        // always null here.
        ContactSelectActivity.Companion.start(activity,
                selectResult.contacts, selectResult.organizations,
                null, selectAll, needSubDepartment, maxSelectCount);
    }

    @Override
    public String getUserInfoJson() {
        // Gson writes the literal text "null" when no user info is cached.
        return new Gson().toJson(UserCache.getInstance().getUserInfo());
    }

    @Override
    public void openAttachment(Context context, String attUrl, String attName) {
        NewsRouter.openFile(context, attUrl, attName);
    }

    @Override
    public void openQrCode(Activity activity) {
        QrCodeActivity.start(activity);
    }

    @Override
    public void openQrCodeForResult(Fragment fragment, int requestCode) {
        // This uses the framework android.app.Fragment, so the scan result returns to that
        // fragment's onActivityResult with requestCode.
        QrCodeActivity.startForResult(fragment, requestCode);
    }

    @Override
    public void previewPhotos(Activity activity, ArrayList<String> uriList, int position) {
        PhotoDetailActivity.PhotoDetailLauncher.startWithUrls(activity, uriList, position);
    }

    @Override
    public void playVideo(Activity activity, String filePath) {
        VideoDetailActivity.VideoDetailLauncher.startWithUrl(activity, filePath);
    }

    @Override
    public void downloadFile(Activity activity, String url, String cookie) {
        // The cookie is forwarded to the attachment screen, which is titled with the
        // attachment-detail string.
        AttachmentActivity.AttachmentLauncher.start(activity, url, activity.getString(R.string.oa_attachment_detail), cookie);
    }

    @Override
    public void openLink(Activity activity, String url) {
        // Links are resolved by the shared Router, not by this class.
        Router.open(activity, url);
    }

    /**
     * Nothing is set up here; no method above depends on init having run.
     */
    @Override
    public void init(Context application) {

    }
}
