/*
 * Gives every view model one LiveData stream of pooled ActionState values. Each post method
 * obtains a fresh state, fills in its code, message or sub-code, and posts it for delivery on the
 * main thread. observeState attaches a lifecycle-bound observer.
 */
package com.quaneno.oa.lib.common.framework

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel() {
    private val stateLiveData = MutableLiveData<ActionState>()

    @MainThread
    fun observeState(lifecycleOwner: LifecycleOwner, observer: Observer<ActionState>) {
        stateLiveData.observe(lifecycleOwner, observer)
        // setValue delivers a code-0 state at once, so this must run on the main thread.
        stateLiveData.value = ActionState.ActionStateFactory.obtain(0)
    }

    fun postStatusDetail(status: Int, subCode: Int, msg: String) {
        val state = ActionState.ActionStateFactory.obtain(status)
        state.subCode = subCode
        state.message = msg
        postState(state)
    }

    fun postStatus(status: Int) {
        stateLiveData.postValue(ActionState.ActionStateFactory.obtain(status))
    }


    /**
     * subCode comes before status here, and it goes to setExtra rather than to the subCode field.
     */
    fun postStatusWithSubCode(subCode: Int, status: Int, msg: String) {
        val state = ActionState.ActionStateFactory.obtain(status)
        state.setExtra(subCode)
        state.message = msg
        postState(state)
    }


    fun postMessage(status: Int, msg: String) {
        val state = ActionState.ActionStateFactory.obtain(status)
        state.message = msg
        stateLiveData.postValue(state)
    }


    /**
     * postValue keeps only the latest value until the main thread runs, so rapid posts can
     * overwrite one another.
     */
    fun postState(state: ActionState) {
        stateLiveData.postValue(state)
    }


}
