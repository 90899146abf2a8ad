/*
 * Observer that hands each value, null included, to handleValue and logs any Exception it throws
 * instead of letting it reach the caller.
 */
package com.quaneno.oa.lib.common.framework;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.quaneno.oa.lib.core.log.Logger;

public abstract class UiCatchObserver<T> implements Observer<T> {
    @Override
    public void onChanged(@Nullable T t) {
        try {
            handleValue(t);
        } catch (Exception e) {
            Logger.error("ui线程异常", e.getMessage());
        }

    }

    public abstract void handleValue(T t);
}
