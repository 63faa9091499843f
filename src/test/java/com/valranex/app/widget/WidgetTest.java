/*
 * Checks custom views under Robolectric by feeding them measure passes, touches, attributes and
 * state changes, then reading back sizes, positions, listener calls and drawn pixels. One test
 * also formats a relative date under a shifted default time zone. Each test builds its widget on a
 * fresh activity. Where size matters, the widget goes through layout(), which fixes the width and
 * lets the height grow up to a cap.
 */
package com.valranex.app.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valranex.app.k.TimeUtils;
import com.valranex.app.widget.icon.RatioColorFilterImageView;
import com.valranex.app.widget.icon.RatioImageView;
import com.valranex.app.widget.text.CheckView;
import com.valranex.app.widget.text.TagsGridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import host.AndroidRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AndroidRunner.class)
public class WidgetTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void layout(View view, int width, int height) {
        // EXACTLY pins the width while AT_MOST lets a view choose its own height up to the cap,
        // which ratio and wrapping views need.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void checkViewTogglesOnClickAndTellsItsListener() {
        CheckView check = new CheckView(activity, Robolectric.buildAttributeSet().build());
        final List<Boolean> told = new ArrayList<>();
        check.setOnCheckListener((owner, checked) -> told.add(checked));
        layout(check, 100, 40);
        // A down and an up at the same point inside the 100 by 40 view make one tap.
        check.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        check.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 20, 0));
        assertTrue(check.isChecked());
        check.setCheck(false);
        assertFalse(check.isChecked());
        // The listener is called twice: true from the tap, then false from setCheck, so setting
        // the state in code notifies it too.
        assertEquals(2, told.size());
        assertTrue(told.get(0));
    }

    @Test
    public void tagsGridWrapsItsChildrenIntoRows() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(cc.emu.res.R.attr.CustomTagsGridView_horizontalSpacing, "10px")
                .addAttribute(cc.emu.res.R.attr.CustomTagsGridView_verticalSpacing, "5px").build();
        TagsGridLayout<String> grid = new TagsGridLayout<String>(activity, attrs) {
        };
        for (int i = 0; i < 3; i++) {
            TextView tag = new TextView(activity);
            tag.setWidth(60);
            grid.addView(tag, new ViewGroup.LayoutParams(60, 20));
        }
        assertEquals(10, grid.getHorizontalSpacing());
        // Tags are 60 wide in a 150-wide row. The second starts at 65, so a third would end at
        // 190, past 150, and wraps to a new row at 0.
        layout(grid, 150, 1000);
        assertEquals(1, grid.getCurrentLines());
        assertEquals(65, grid.getChildAt(1).getLeft());
        assertEquals(0, grid.getChildAt(2).getLeft());
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getTop());

        // Selecting one index clears the selection from the others.
        grid.setSelection(2);
        assertTrue(grid.getChildAt(2).isSelected());
        grid.setSelection(0);
        assertFalse(grid.getChildAt(2).isSelected());
    }

    @Test
    public void ratioImageViewTakesItsHeightFromItsWidth() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(cc.emu.res.R.attr.RatioImageView_X, "4")
                .addAttribute(cc.emu.res.R.attr.RatioImageView_Y, "3").build();
        RatioImageView image = new RatioImageView(activity, attrs);
        // A 4:3 ratio on a width of 200 gives 200 * 3 / 4 = 150.
        layout(image, 200, 1000);
        assertEquals(150, image.getMeasuredHeight());
    }

    @Test
    public void yesterdayEndsAtLocalMidnightEastOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // a zone where it is now 01:00, a day after the UTC date
        TimeZone.setDefault(new SimpleTimeZone((int) (86400000 - now % 86400000 + 3600000), "east"));
        try {
            // Two hours before 01:00 local is 23:00 on the previous local day, though still the
            // same UTC date, so only a zone-aware check calls it yesterday.
            assertEquals("昨天", TimeUtils.formatRelativeTimeYesterday(now - 2 * 3600000));
        } finally {
            // The default zone is JVM-wide, so it is restored even when the assert fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void keyButtonLooksPressedAndSelected() {
        RatioColorFilterImageView key = (RatioColorFilterImageView) LayoutInflater.from(activity).inflate(cc.app.res.R.layout.dlg_key_btn, null);
        key.setImageResource(cc.emu.app.R.drawable.icon_btn_show_a);
        // Pressing adds a color filter to the drawable, and releasing removes it.
        key.setPressed(true);
        assertNotNull(key.getDrawable().getColorFilter());
        key.setPressed(false);
        assertNull(key.getDrawable().getColorFilter());

        // The view must be laid out at 75 by 75 before draw, since a zero-sized view draws
        // nothing. The top-centre pixel must change once the view is selected.
        key.layout(0, 0, 75, 75);
        Bitmap shown = Bitmap.createBitmap(75, 75, Bitmap.Config.ARGB_8888);
        key.draw(new Canvas(shown));
        key.setSelected(true);
        Bitmap selected = Bitmap.createBitmap(75, 75, Bitmap.Config.ARGB_8888);
        key.draw(new Canvas(selected));
        assertNotEquals(shown.getPixel(37, 3), selected.getPixel(37, 3));
    }
}
