/*
 * Drives the settings screen opened from the folder list's menu. It sets preferences on the header
 * pages, then checks that a fresh Settings reads them back and that a new drawing screen applies
 * them. The guide test also checks that resetting the guide touches only the guide state.
 */
package com.miletor.diagrafo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;

import com.miletor.diagrafo.util.Dimensions;
import com.miletor.diagrafo.util.ResourceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    /**
     * The settings screen's header at that position, opened as a tap on it opens it.
     */
    private static PreferenceFragment page(SettingsActivity settings, int position) {
        // The idle wait lets the page's fragment attach before the first fragment in the manager
        // is taken as that page.
        ListAdapter headers = settings.getListView().getAdapter();
        settings.onHeaderClick((PreferenceActivity.Header) headers.getItem(position), position);
        idle(100);
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    private static SettingsActivity open(FoldersActivity folders) {
        shadowOf(folders).clickMenuItem(R.id.settings);
        return follow(folders, SettingsActivity.class);
    }

    @Test
    public void storesWhatTheDrawingScreenReads() {
        FoldersActivity folders = start();
        SettingsActivity settings = open(folders);
        // There are three header pages: general at position 0, the page holding automove at 1, and
        // the guide at 2.
        assertEquals(3, settings.getListView().getAdapter().getCount());

        // Values are set through the preference objects themselves, which stores them where a
        // Settings built afterwards reads them.
        PreferenceFragment general = page(settings, 0);
        ((ListPreference) general.findPreference("background")).setValue("1");
        ((ListPreference) general.findPreference("grid_type")).setValue("2");
        ((ListPreference) general.findPreference("grid_size")).setValue("4");
        ((CheckBoxPreference) general.findPreference("show_grid")).setChecked(true);
        ((CheckBoxPreference) general.findPreference("snap_to_grid")).setChecked(true);
        ((CheckBoxPreference) page(settings, 1).findPreference("automove")).setChecked(true);

        Settings stored = new Settings(folders);
        assertEquals(Settings.GridType.Dots, stored.getGridType());
        assertEquals(Settings.GridSize.Tick, stored.getGridSize());
        assertTrue(stored.isGridShown());
        assertTrue(stored.isSnappedToGrid());

        DrawingActivity drawing = newDiagram(newFolder(folders, "Mine"), "First");
        DrawingView view = drawing.findViewById(R.id.diagrafoView);
        assertEquals(0xffffffff, view.getBackgroundColor());
        // The Tick grid size reaches the view as 30 dp converted to pixels, and the background
        // choice "1" as 0xffffffff.
        assertEquals(Dimensions.dp2px(drawing.getResources(), 30), view.getGridSize(), 0);
        assertTrue(view.isGridShown());
    }

    @Test
    public void guidePageTurnsTheGuideOffAndResetsIt() {
        FoldersActivity folders = start();
        Settings stored = new Settings(folders);
        // A nonzero step is stored first so that the reset to 0 can be seen.
        stored.setGuideStep(5);
        PreferenceFragment guide = page(open(folders), 2);

        ((CheckBoxPreference) guide.findPreference("guide_enabled")).setChecked(false);
        Preference reset = guide.findPreference("guide_reset");
        // The reset listener is called directly, as a click on that preference would call it.
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);

        assertFalse(stored.isGuideEnabled());
        assertEquals(0, stored.getGuideStep());
        assertEquals("The guide starts again", ShadowToast.getTextOfLatestToast());
        // The reset leaves the background color at its default.
        assertEquals(ResourceUtils.BACKGROUND, ResourceUtils.getBackgroundColor(folders));

        newDiagram(newFolder(folders, "Work"), "Plan");
        // With the guide turned off, creating a diagram shows no dialog.
        assertFalse(dialog().isShowing());
    }
}
