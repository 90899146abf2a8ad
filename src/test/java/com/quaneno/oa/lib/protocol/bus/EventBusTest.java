/*
 * Checks the EventBus channel registry in two tests. Every lookup style for one key (get, with,
 * of, channel) is expected to give the same channel object, and different keys stay apart. A value
 * set before an observer subscribes is not replayed to that observer, which plain LiveData would
 * do on observeForever.
 */
package com.quaneno.oa.lib.protocol.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import androidx.lifecycle.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {

    @Test
    public void everyGetterOfAKeyIsOneChannelAndKeysStayApart() {
        assertSame(EventBus.get("t_key_a", String.class), EventBus.with("t_key_a", String.class));
        // Both the untyped get and the three-argument channel with false give the same object as
        // the typed getter.
        assertSame(EventBus.get("t_key_a"), EventBus.channel("t_key_a", String.class, false));

        List<String> seenA = new ArrayList<>();
        List<String> seenB = new ArrayList<>();
        EventBus.get("t_key_a", String.class).observeForever(seenA::add);
        EventBus.get("t_key_b", String.class).observeForever(seenB::add);
        // setValue is called straight from the test body, which Robolectric runs on the main
        // looper, as LiveData's setValue requires.
        EventBus.of("t_key_b").setValue("to b");

        assertEquals(0, seenA.size());
        assertEquals(1, seenB.size());
        assertEquals("to b", seenB.get(0));
    }

    @Test
    public void anEventReachesOnlyTheObserversThereWhenItIsPosted() {
        // Set while nobody observes; the size check after subscribing shows this value is not
        // delivered late.
        EventBus.get("t_fresh", Integer.class).setValue(1);

        List<Integer> fresh = new ArrayList<>();
        Observer<Integer> freshObserver = fresh::add;
        EventBus.get("t_fresh", Integer.class).observeForever(freshObserver);
        assertEquals(0, fresh.size());

        EventBus.channel("t_fresh", Integer.class).setValue(2);
        assertEquals(List.of(2), fresh);

        // Removing through channel() detaches the observer that was added through get(), because
        // both name the same channel.
        EventBus.channel("t_fresh", Integer.class).removeObserver(freshObserver);
        EventBus.channel("t_fresh", Integer.class).setValue(3);
        assertEquals(List.of(2), fresh);
    }
}
