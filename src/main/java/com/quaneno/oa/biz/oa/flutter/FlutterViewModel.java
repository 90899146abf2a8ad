/*
 * A BaseViewModel subclass with a no-argument constructor and no fields of its own.
 */
package com.quaneno.oa.biz.oa.flutter;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.lib.common.framework.BaseViewModel;

public class FlutterViewModel extends BaseViewModel {

    public FlutterViewModel() {
        new MutableLiveData<>();
        new MutableLiveData<>();
    }
}
