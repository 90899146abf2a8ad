/*
 * Picks user-related visuals: a watermark text built from the cached user, and an avatar drawable
 * chosen by sex code.
 */
package com.quaneno.oa.biz.oa.utils;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.api.bean.UserInfo;
import com.quaneno.oa.lib.common.ui.widgets.watermask.WaterMaskView;

/**
 * 显示用户头像和信息，或者显示占位图片
 */
public class UserDisplayUtil {

    /**
     * 应用用户水印
     */
    public static void applyUserWatermark(WaterMaskView watermaskView) {
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        // With no cached user, the view's watermark is left as it was.
        if (userInfo == null) {
            return;
        }

        // The text is the name and the employee number joined by a dot; for example "A" and "42"
        // give "A.42".
        String nameString = userInfo.name + "." + userInfo.empNo;
        watermaskView.setWatermarkText(nameString);
    }

    public static int getAvatarResId(Integer sex) {
        if (sex == null) {
            return R.drawable.oa_header_placeholder;
        }

        switch (sex) {
            //性别 0 男 1 女
            case 0:
                return R.drawable.oa_avatar_male;
            case 1:
                return R.drawable.oa_avatar_female;
        }

        // Any code other than 0 or 1 gets the placeholder, the same as null.
        return R.drawable.oa_header_placeholder;
    }

}
