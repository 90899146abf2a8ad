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
        assertSame(EventBus.get("t_key_a"), EventBus.channel("t_key_a", String.class, false));

        List<String> seenA = new ArrayList<>();
        List<String> seenB = new ArrayList<>();
        EventBus.get("t_key_a", String.class).observeForever(seenA::add);
        EventBus.get("t_key_b", String.class).observeForever(seenB::add);
        EventBus.of("t_key_b").setValue("to b");

        assertEquals(0, seenA.size());
        assertEquals(1, seenB.size());
        assertEquals("to b", seenB.get(0));
    }

    @Test
    public void aStickyChannelReplaysItsLastValueAndANonStickyOneDoesNot() {
        EventBus.get("t_sticky", Integer.class).setValue(1);
        EventBus.channel("t_fresh", Integer.class, false).setValue(1);

        List<Integer> sticky = new ArrayList<>();
        List<Integer> fresh = new ArrayList<>();
        EventBus.get("t_sticky", Integer.class).observeForever(sticky::add);
        Observer<Integer> freshObserver = fresh::add;
        EventBus.channel("t_fresh", Integer.class, false).observeForever(freshObserver);
        assertEquals(1, sticky.size());
        assertEquals(0, fresh.size());

        EventBus.channel("t_fresh", Integer.class).setValue(2);
        assertEquals(1, fresh.size());
        assertEquals(Integer.valueOf(2), fresh.get(0));

        EventBus.channel("t_fresh", Integer.class).removeObserver(freshObserver);
        EventBus.channel("t_fresh", Integer.class).setValue(3);
        assertEquals(1, fresh.size());
    }
}
