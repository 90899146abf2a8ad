/*
 * Chooses the screen that opens a news entry or a file. openNews decides by the entry's
 * attachments: a single zip opens the ZIP viewer, a single other file opens the attachment viewer,
 * several open the attachment list, and otherwise miniAppUrl is routed. openFile decides by
 * fileType first, then by the FileTypeMap code of the URL.
 */
package com.quaneno.oa.biz.oa.biz.news;

import android.app.Activity;
import android.content.Context;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.NewsInfo;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.biz.oa.biz.news.attachment.AttachmentActivity;
import com.quaneno.oa.biz.oa.biz.news.attachment.AttachmentListActivity;
import com.quaneno.oa.biz.oa.biz.news.zip.ZIPActivity;
import com.quaneno.oa.lib.common.util.FileTypeMap;
import com.quaneno.oa.lib.protocol.ServiceRouter;
import com.quaneno.oa.lib.protocol.router.IOaService;
import com.quaneno.oa.lib.protocol.router.core.Router;

import java.util.ArrayList;

public class NewsRouter {
  public static void openNews(final Context context, NewsInfo info) {
    if (info.isSingleAttachment()) {
      if (info.isZipAttachment()) {
        // Attachment URLs are relative, so they are prefixed with ServerUrls.getApiUrl(), and only
        // the first attachment is used.
        ZIPActivity.Companion.startWithNews(
            context,
            ServerUrls.getApiUrl() + info.attachs.get(0).url,
            info.attachs.get(0).fileName,
            info.id);
      } else {
        AttachmentActivity.AttachmentLauncher.start(
            context,
            ServerUrls.getApiUrl() + info.attachs.get(0).url,
            context.getResources().getString(R.string.oa_news_detail),
            info.id,
            "",
            info.attachs.get(0).type);
      }
    } else if (info.isMultiAttachment()) {
      AttachmentListActivity.Companion.start(context, info.id);
    } else {
      Router.open(
          context,
          info.miniAppUrl,
          context.getResources().getString(R.string.oa_news_detail));
    }
  }

  public static void openFile(final Context context, String fileUrl, String fileType) {
    // A null fileType is never treated as zip, and any type string containing "zip" is.
    boolean zip = fileType != null && fileType.contains("zip");
    if (zip) {
      ZIPActivity.Companion.start(context, fileUrl, "");
    } else if (FileTypeMap.getFileType(fileUrl) == 3) {
      IOaService service = (IOaService) ServiceRouter.getService("/oa/service");
      if (service == null) return;
      ArrayList<String> urlList = new ArrayList<>();
      urlList.add(fileUrl);
      service.previewFiles((Activity) context, urlList, 0);
    } else if (FileTypeMap.getFileType(fileUrl) == 8) {
      IOaService service = (IOaService) ServiceRouter.getService("/oa/service");
      if (service == null) return;
      service.openLink((Activity) context, fileUrl);
    } else {
      // Any other file opens in the attachment viewer with empty strings for the id and the
      // following argument.
      AttachmentActivity.AttachmentLauncher.start(
          context,
          fileUrl,
          context.getResources().getString(R.string.oa_file_preview),
          "",
          "",
          fileType);
    }
  }
}
