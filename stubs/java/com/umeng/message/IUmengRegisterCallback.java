// Stand-in for the Umeng push SDK (com.umeng.umsdk:push), which is not served here: the
// registration result callback.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
