/*
 * Keeps a static map from key to Channel, a MutableLiveData that counts setValue calls. Each
 * Channel wraps every observer so that the observer ignores values set before it subscribed. Every
 * lookup overload returns the same instance for a key. Removing an observer goes through the
 * wrapper map, so callers can pass the observer they registered.
 */
package com.quaneno.oa.lib.protocol.bus;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide event bus: one LiveData channel per key, shared by everyone who asks for that key.
 * An event reaches the observers that are there when it is posted; an observer that comes later
 * is not handed the last value (callers may still pass sticky=false, which is the same).
 */
public final class EventBus {

    /**
     * Entries are never removed, so each key's channel and its last value live as long as the
     * process. Access is guarded by the synchronized channel method.
     */
    private static final Map<String, Channel<?>> CHANNELS = new HashMap<>();

    private EventBus() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> MutableLiveData<T> channel(String key, Class<T> type, boolean sticky) {
        // The cast is unchecked. Asking for an existing key with a different type returns the same
        // channel, and a type mismatch surfaces only as a ClassCastException in an observer.
        Channel<T> channel = (Channel<T>) CHANNELS.get(key);
        if (channel == null) {
            channel = new Channel<>();
            CHANNELS.put(key, channel);
        }
        return channel;
    }

    public static <T> MutableLiveData<T> get(String key, Class<T> type) {
        return channel(key, type, false);
    }

    public static <T> MutableLiveData<T> get(String key) {
        return channel(key, null, false);
    }

    public static <T> MutableLiveData<T> with(String key, Class<T> type) {
        return get(key, type);
    }

    public static <T> MutableLiveData<T> on(String key, Class<T> type) {
        return get(key, type);
    }

    public static <T> MutableLiveData<T> typedChannel(String key, Class<T> type) {
        return get(key, type);
    }

    public static <T> MutableLiveData<T> channel(String key, Class<T> type) {
        return get(key, type);
    }

    public static <T> MutableLiveData<T> channel(String key) {
        return get(key);
    }

    public static <T> MutableLiveData<T> getChannel(String key, Class<T> type) {
        return get(key, type);
    }

    public static <T> MutableLiveData<T> getChannel(String key) {
        return get(key);
    }

    public static <T> MutableLiveData<T> of(String key) {
        return get(key);
    }

    private static final class Channel<T> extends MutableLiveData<T> {
        /**
         * Maps each caller's observer to the wrapper that LiveData actually holds, so
         * removeObserver can find the wrapper.
         */
        private final Map<Observer<? super T>, Observer<T>> wrappers = new HashMap<>();
        /**
         * Counts setValue calls. postValue ends in setValue on the main thread, so posted values
         * count too.
         */
        private int version;

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
            // Both observe paths register the wrapper, never the caller's observer.
            super.observe(owner, wrap(observer));
        }

        @Override
        public void observeForever(@NonNull Observer<? super T> observer) {
            super.observeForever(wrap(observer));
        }

        @Override
        public void removeObserver(@NonNull Observer<? super T> observer) {
            // A caller's observer finds its wrapper here. LiveData itself passes the wrapper when
            // the lifecycle owner is destroyed; that case misses this lookup, so the entry is
            // removed by value instead.
            Observer<T> wrapper = wrappers.remove(observer);
            if (wrapper == null) {
                wrappers.values().remove(observer);
            }
            super.removeObserver(wrapper != null ? wrapper : observer);
        }

        private Observer<? super T> wrap(final Observer<? super T> observer) {
            // The count is captured at subscription. observe delivers the current value on attach,
            // but version still equals since then, so that value is dropped. Example: with version
            // 3 at subscription, the next setValue makes it 4 and is delivered.
            final int since = version;
            Observer<T> wrapper = new Observer<T>() {
                @Override
                public void onChanged(T value) {
                    // a value set before this observer came is not delivered to it
                    if (version > since) {
                        observer.onChanged(value);
                    }
                }
            };
            wrappers.put(observer, wrapper);
            return wrapper;
        }
    }
}
