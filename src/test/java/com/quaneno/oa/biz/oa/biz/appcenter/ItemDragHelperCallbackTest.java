/*
 * Puts an AppAdapter in edit mode inside a laid-out four-column grid and calls
 * ItemDragHelperCallback.onMove directly to check how my apps are reordered. A move onto the
 * header is refused and leaves the order unchanged. A move onto another app returns true and moves
 * the dragged app to that position.
 */
package com.quaneno.oa.biz.oa.biz.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.api.bean.AppInfo;
import com.quaneno.oa.biz.oa.biz.appcenter.helper.ItemDragHelperCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemDragHelperCallbackTest {

    /**
     * A minimal AppInfo holding only an id and a name built from it; the order checks read the ids
     * back through getMyAppIds.
     */
    private static AppInfo app(String id) {
        AppInfo info = new AppInfo();
        info.id = id;
        info.name = "应用" + id;
        return info;
    }

    @Test
    public void draggingAnAppOntoAnotherReordersMyAppsButNotOntoTheHeader() {
        Application context = RuntimeEnvironment.getApplication();
        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        AppAdapter adapter = new AppAdapter(context, new ItemTouchHelper(callback), null);
        adapter.setAppData(new ArrayList<>(Arrays.asList(app("a"), app("b"), app("c"))), null);
        // edit mode: row 0 is the header, rows 1..3 my apps
        adapter.enterEditMode();

        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new GridLayoutManager(context, 4));
        list.setAdapter(adapter);
        // A full measure and layout pass makes the RecyclerView create and place its view holders;
        // findViewHolderForAdapterPosition finds only holders that are laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(1);
        assertFalse(callback.onMove(list, first, list.findViewHolderForAdapterPosition(0)));
        assertEquals(Arrays.asList("a", "b", "c"), adapter.getMyAppIds());

        // Dragging a from row 1 onto row 3 moves it to the end, and b and c shift up one place
        // each: a, b, c becomes b, c, a.
        assertTrue(callback.onMove(list, first, list.findViewHolderForAdapterPosition(3)));
        assertEquals(Arrays.asList("b", "c", "a"), adapter.getMyAppIds());
    }
}
