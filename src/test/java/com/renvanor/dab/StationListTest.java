/*
 * Robolectric UI tests for the DAB screen. Each test first loads four stations through the
 * inherited start and table helpers, then clicks buttons and list rows. They check both the views
 * and the commands the module recorded. The helpers force a layout before reading list rows,
 * because holders exist only once laid out. played reads the station index from the last PLAY
 * command and also asserts that the shown row is highlighted. page opens the setup panel and picks
 * one of its menu rows. The tests cover prev/next wrap-around, favourites, the setup panel's hole
 * and pages, PTY filtering, the linking setting and reset.
 */
package com.renvanor.dab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvanor.dab.protocol.Protocol;
import com.renvanor.dab.stub.DabModule;
import com.renvanor.dab.view.HomeBgGuideView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StationListTest extends DabScreen {

    private void open() throws Exception {
        // The last column is each station's DLS text. The third column holds 10, 4, 10 and 1, and
        // the PTY test filters on those values.
        start(table("A | M | 10 | 225.648 | 4 | a", "B | M | 4 | 225.648 | 4 | b",
                "C | N | 10 | 222.064 | 4 | c", "D | N | 1 | 222.064 | 4 | d"), true);
        // the first poll's answers are in once station A's DLS shows
        waitFor(() -> count() == 4 && "a".contentEquals(binding.dls.getText()));
    }

    private int count() {
        return binding.rv.getAdapter().getItemCount();
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones, so name must be declared on o's exact class.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static View row(RecyclerView rv, int i) {
        View w = rv.getRootView();
        // Measuring and laying out the whole window at its current size makes the RecyclerView
        // bind holders for the adapter's current items. Without it,
        // findViewHolderForAdapterPosition can return null right after a click changes the list.
        w.measure(View.MeasureSpec.makeMeasureSpec(w.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(w.getHeight(), View.MeasureSpec.EXACTLY));
        w.layout(0, 0, w.getWidth(), w.getHeight());
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String title(RecyclerView rv, int i) {
        return ((TextView) row(rv, i).findViewById(R.id.title)).getText().toString();
    }

    /** Index of the last PLAY the module got; the row showing it is highlighted. */
    private int played(int row) {
        // The highlight is asserted first, so every call also checks that the shown row at that
        // position is selected.
        assertTrue(row(binding.rv, row).findViewById(R.id.item_title).isSelected());
        List<DabModule.Command> c = module.commands();
        // Keeps only PLAY commands, so the last one left is the most recent choice.
        c.removeIf(x -> x.code() != Protocol.command.PLAY);
        byte[] p = c.get(c.size() - 1).payload();
        // The first two payload bytes form a big-endian index, e.g. 0x00 0x03 gives 3. It is the
        // station's place in the full list, not in a filtered one, which is why the favourites
        // test expects 1 for row 0.
        return (p[0] & 0xff) << 8 | p[1] & 0xff;
    }

    private <T extends View> T panel(int id) {
        return binding.scv.findViewById(id);
    }

    private void page(int menuRow) {
        // Clicking setup opens the panel, and menuRow picks one of the rows in its menu.
        binding.setup.performClick();
        row(panel(R.id.rv_menu), menuRow).performClick();
    }

    @Test
    public void prevNextStepThroughStationsWithWrapAround() throws Exception {
        open();
        // From station 0, next plays 1 and moves the highlight off row 0.
        binding.next.performClick();
        assertEquals(1, played(1));
        assertFalse(row(binding.rv, 0).findViewById(R.id.item_title).isSelected());
        binding.prev.performClick();
        // Two steps back from 1 pass 0 and wrap to the last station, 3.
        binding.prev.performClick();
        assertEquals(3, played(3));
        // Next from the last station wraps round to 0.
        binding.next.performClick();
        assertEquals(0, played(0));
    }

    @Test
    public void favouritesToggleFilterFollowUnmarkingAndComeBack() throws Exception {
        open();
        // A long click toggles a station's favourite mark on the module.
        row(binding.rv, 1).performLongClick();
        row(binding.rv, 3).performLongClick();
        assertEquals(Arrays.asList(1, 3), module.favors());
        assertEquals(View.VISIBLE, row(binding.rv, 3).findViewById(R.id.favor).getVisibility());
        assertEquals(View.INVISIBLE, row(binding.rv, 2).findViewById(R.id.favor).getVisibility());
        // Showing favourites filters the list to stations 1 and 3 and plays the first of them.
        // Next then steps 1, 3 and wraps back to 1.
        binding.favors.performClick();
        assertEquals(2, count());
        assertEquals(1, played(0));
        binding.next.performClick();
        assertEquals(3, played(1));
        binding.next.performClick();
        assertEquals(1, played(0));
        binding.stations.performClick();
        assertEquals(4, count());
        binding.favors.performClick();
        // Unmarking station 1 while favourites are shown removes its row, leaving station 3
        // playing at row 0.
        row(binding.rv, 0).performLongClick();
        assertEquals(Collections.singletonList(3), module.favors());
        assertEquals(3, played(0));
        // the app asks for the version and the list again, as when the module opens
        Object d = row(binding.rv, 0).getTag();
        ((DabManager) field(controller.get(), "dabManager")).version();
        // The tag changes identity when the row is bound again after the reload, so the reference
        // comparison waits for the fresh list.
        waitFor(() -> row(binding.rv, 0).getTag() != d);
        assertEquals(1, count());
        // D is station 3 in the full list, the only favourite left.
        assertEquals("D", title(binding.rv, 0));
        row(binding.rv, 0).performLongClick();
        // Unmarking the last favourite empties the filter, so the screen falls back to the full
        // station list.
        assertTrue(module.favors().isEmpty());
        assertTrue(binding.stations.isSelected());
        assertEquals(4, count());
    }

    @Test
    public void setupPanelOpensOverHoleShowsInfoAndEpgAndClosesOnDim() throws Exception {
        open();
        page(5);
        assertEquals(View.VISIBLE, binding.scv.getVisibility());
        assertEquals(controller.get().getString(R.string.ver_fmt, "DAB module stand-in 1.0", "23/12/20 11:35"),
                ((TextView) panel(R.id.ver)).getText().toString());
        assertEquals(View.VISIBLE, panel(R.id.ver).getVisibility());
        View hgv = panel(R.id.hgv);
        int[] s = new int[2], h = new int[2];
        // Both locations are window coordinates, and their difference places the setup button
        // inside hgv. For example, setup at (700, 40) with hgv at (0, 0) gives a hole from (700,
        // 40) to (700 + width, 40 + height).
        binding.setup.getLocationInWindow(s);
        hgv.getLocationInWindow(h);
        RectF hole = (RectF) field(field(hgv, "mHollowingInfo"), "rectF");
        assertEquals(new RectF(s[0] - h[0], s[1] - h[1], s[0] - h[0] + binding.setup.getWidth(),
                s[1] - h[1] + binding.setup.getHeight()), hole);
        // a bitmap makes a hole of its shape; the rect alone clears the rect again
        Bitmap shape = Bitmap.createBitmap(4, 4, Bitmap.Config.ALPHA_8);
        List<Object> cut = new ArrayList<>();
        // The canvas records the two calls that cut a hole and draws nothing.
        Canvas canvas = new Canvas() {
            @Override public void drawBitmap(Bitmap b, Rect src, RectF dst, Paint p) { cut.add(b); }
            @Override public void drawRect(RectF r, Paint p) { cut.add(r); }
        };
        ((HomeBgGuideView) hgv).setHollowing(hole, shape);
        hgv.draw(canvas);
        ((HomeBgGuideView) hgv).setHollowing(hole);
        hgv.draw(canvas);
        // Each draw made exactly one recorded call: the bitmap while a shape was set, and the rect
        // once only the rect was given.
        assertEquals(List.of(shape, hole), cut);
        // Menu row 3 swaps the version text for the EPG tip.
        row(panel(R.id.rv_menu), 3).performClick();
        assertEquals(View.VISIBLE, panel(R.id.epg).getVisibility());
        assertEquals(View.GONE, panel(R.id.ver).getVisibility());
        assertEquals(controller.get().getString(R.string.setup_EPG_tip), ((TextView) panel(R.id.epg)).getText());
        // A click on the dim layer around the hole hides the whole panel.
        hgv.performClick();
        assertEquals(View.INVISIBLE, binding.scv.getVisibility());
    }

    @Test
    public void ptyPageListsTypesInIdOrderAndFilters() throws Exception {
        open();
        page(4);
        RecyclerView rv = panel(R.id.rv);
        // The values 10, 4 and 1 give three types, listed by ascending id rather than in station
        // order.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("News", title(rv, 0));
        assertEquals("Sport", title(rv, 1));
        assertEquals("Pop Music", title(rv, 2));
        // Choosing the last type closes the panel and keeps only A and C. Next from A then plays
        // C, which is index 2 in the full list.
        row(rv, 2).performClick();
        assertEquals(View.INVISIBLE, binding.scv.getVisibility());
        assertEquals(2, count());
        assertEquals("C", title(binding.rv, 1));
        binding.next.performClick();
        assertEquals(2, played(1));
    }

    @Test
    public void linkingRadioButtonsSetModuleAndPanelShowsIt() throws Exception {
        open();
        page(2);
        RadioButton on = panel(R.id.r10), off = panel(R.id.r11);
        // Off starts checked because the module's setting starts false.
        assertTrue(off.isChecked());
        on.performClick();
        assertTrue(module.linkSetting());
        // The panel reads the setting back when it is reopened. Each pass closes and opens it,
        // until the module's answer has arrived.
        waitFor(() -> {
            binding.setup.performClick();
            binding.setup.performClick();
            return on.isChecked();
        });
        row(panel(R.id.rv_menu), 2).performClick();
        off.performClick();
        // Each radio click sends one SET_LINK_TAG with 1 or 0, so three such commands are
        // expected, the request from opening first.
        assertFalse(module.linkSetting());
        // the empty one asked for the setting when the module opened
        assertEquals("[[], [1], [0]]", module.commands().stream()
                .filter(c -> c.code() == Protocol.command.SET_LINK_TAG)
                .map(c -> Arrays.toString(c.payload())).toList().toString());
    }

    @Test
    public void resetAsksNoClosesYesClearsAndShowsScanTip() throws Exception {
        open();
        page(1);
        assertEquals(View.VISIBLE, panel(R.id.dlg_confirm).getVisibility());
        assertEquals(controller.get().getString(R.string.dlg_reset),
                ((TextView) panel(R.id.dlg_confirm).findViewById(R.id.title)).getText());
        // No closes the panel without sending RESET and keeps all four stations.
        panel(R.id.no).performClick();
        assertEquals(View.INVISIBLE, binding.scv.getVisibility());
        assertFalse(module.codes().contains(Protocol.command.RESET));
        assertEquals(4, count());
        page(1);
        panel(R.id.yes).performClick();
        assertEquals(View.INVISIBLE, binding.scv.getVisibility());
        // After RESET the list empties and the scan tip takes its place. waitFor gives the
        // module's answer time to arrive.
        waitFor(() -> count() == 0 && binding.tip.getVisibility() == View.VISIBLE);
        assertTrue(module.codes().contains(Protocol.command.RESET));
        assertEquals(controller.get().getString(R.string.tip_scan), binding.tip.getText());
    }
}
