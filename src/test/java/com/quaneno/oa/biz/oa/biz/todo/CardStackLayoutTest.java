/*
 * Checks that reorderByTypes rearranges a CardStackLayout's children to follow a given array of
 * card types. Three cards of types 10, 20 and 30 go in, and the order 30, 10, 20 is requested. The
 * CardView at each index i must then carry the i-th requested type and have its tag set to i. So a
 * reorder moves the views and also renumbers their tags.
 */
package com.quaneno.oa.biz.oa.biz.todo;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.quaneno.oa.biz.oa.api.bean.TodoCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardStackLayoutTest {

    /**
     * Only type and typeName are filled, and the name is built from the type: type 20 gets the
     * name "卡片20".
     */
    private static TodoCard card(int type) {
        TodoCard card = new TodoCard();
        card.type = type;
        card.typeName = "卡片" + type;
        return card;
    }

    @Test
    public void theStackTakesTheOrderSetInTheTodoSettings() {
        CardStackLayout stack = new CardStackLayout(RuntimeEnvironment.getApplication());
        List<TodoCard> cards = new ArrayList<>();
        cards.add(card(10));
        cards.add(card(20));
        cards.add(card(30));
        stack.setData(cards);

        // the card types in the order the settings screen hands back
        stack.reorderByTypes(new int[]{30, 10, 20});

        int[] expected = {30, 10, 20};
        for (int i = 0; i < expected.length; i++) {
            CardView child = (CardView) stack.getChildAt(i);
            assertEquals(expected[i], child.getTodoCard().type);
            assertEquals(i, child.getTag());
        }
    }
}
