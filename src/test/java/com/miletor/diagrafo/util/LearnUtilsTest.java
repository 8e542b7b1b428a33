/*
 * Checks that LearnUtils.fillMenuByShapeTypes puts 13 titled items into a menu, with "reset"
 * first, "rectangle" third and "x" last.
 */
package com.miletor.diagrafo.util;

import static org.junit.Assert.assertEquals;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LearnUtilsTest {

    @Test
    public void fillsAMenuWithTheShapeNames() {
        // Robolectric supplies the context and view a PopupMenu needs; its getMenu() serves as an
        // empty real Menu to fill.
        Menu menu = new PopupMenu(RuntimeEnvironment.getApplication(), new View(RuntimeEnvironment.getApplication())).getMenu();

        LearnUtils.fillMenuByShapeTypes(menu);

        assertEquals(13, menu.size());
        assertEquals("reset", menu.getItem(0).getTitle());
        assertEquals("rectangle", menu.getItem(2).getTitle());
        assertEquals("x", menu.getItem(12).getTitle());
    }
}
