/*
 * Feeds synthetic touches to the game's touch control view on an 800x480 canvas and reads back the
 * pad bits the emulator shadow records, the per-game layout the editor saves and the pixels the
 * buttons draw. Setup draws the view once before any touch and switches editing off, so touches
 * press controls rather than move them. touch builds one MotionEvent whose pointers get ids from 0
 * upward in the order given and returns the pad straight after dispatch, while second marks an
 * action as belonging to pointer index 1.
 */
package com.lanraren.emu.helpers;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.lanraren.emu.MAMEGameActivity;
import com.lanraren.emu.Waits;
import com.valranex.app.control.ButtonDrawable;
import com.valranex.app.control2.ControlCountStore;
import com.valranex.app.control2.ControlLocation;
import com.valranex.app.k.InputDirection;
import com.valranex.app.widget.control.TouchControlView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.AndroidRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AndroidRunner.class)
public class TouchControlTest {

    // the default layout on an 800x480 screen: stick centre, buttons A and C, coin, start
    private static final float[] STICK = {135, 355};
    /**
     * A and C also serve as pixel positions in the drawing test.
     */
    private static final float[] A = {649, 427};
    private static final float[] C = {649, 339};
    private static final float[] COIN = {350, 404};
    private static final float[] START = {450, 404};

    private final Application app = RuntimeEnvironment.getApplication();
    private MAMEGameActivity activity;
    private TouchControlView controls;

    @Before
    public void openGameScreen() throws Exception {
        activity = Robolectric.buildActivity(MAMEGameActivity.class, Waits.gameIntent("{\"romName\":\"game\",\"showTime\":30}")).setup().get();
        controls = activity.findViewById(cc.emu.res.R.id.activity_game_control);
        // The view is drawn once at 800x480 before any touch, the screen size the positions above
        // assume.
        controls.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
        // In editing mode touches would move controls; the layout editor test turns it on itself.
        ControlLocation.instance.setEditing(false);
    }

    private long touch(int action, float[]... points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Times, meta and button state, device, edge flags, source and flags are all 0 and
        // precision is 1; reading the pad right after dispatch shows the state this one event
        // left.
        controls.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        return ShadowEmulator.pad;
    }

    private static int second(int action) {
        // Puts pointer index 1 into the action: with a shift of 8, second(ACTION_POINTER_DOWN) is
        // 5 | 256 = 261, a pointer-down for the second pointer.
        return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    @Test
    public void stickAndButtonsReachTheCore() {
        // Button A sets 0x2000 on down, keeps it on move and clears it on up.
        assertEquals(0x2000, touch(MotionEvent.ACTION_DOWN, A));
        assertEquals(0x2000, touch(MotionEvent.ACTION_MOVE, A));
        assertEquals(0, touch(MotionEvent.ACTION_UP, A));

        touch(MotionEvent.ACTION_DOWN, STICK);
        // From the stick centre (135, 355) this point is 35 left and 35 up, and 0x05 is the up bit
        // 0x01 of the next line plus the left bit 0x04 of the line after.
        assertEquals(0x05, touch(MotionEvent.ACTION_MOVE, new float[]{100, 320}));
        assertEquals(0x01, touch(MotionEvent.ACTION_MOVE, new float[]{136, 300}));
        // 35 right and 35 down give 0x50, the two bits not used by up or left.
        assertEquals(0x50, touch(MotionEvent.ACTION_MOVE, new float[]{170, 390}));
        assertEquals(0x04, touch(MotionEvent.ACTION_MOVE, new float[]{90, 355}));
        // The second pointer lands on C while the first stays left, so C's 0x1000 joins the
        // stick's 0x04 on the next move.
        touch(second(MotionEvent.ACTION_POINTER_DOWN), new float[]{90, 355}, C);
        assertEquals(0x1004, touch(MotionEvent.ACTION_MOVE, new float[]{90, 355}, C));
        // Lifting pointer 1 releases C only, leaving the left bit held by pointer 0.
        assertEquals(0x04, touch(second(MotionEvent.ACTION_POINTER_UP), new float[]{90, 355}, C));
        assertEquals(0, touch(MotionEvent.ACTION_UP, new float[]{90, 355}));
    }

    @Test
    public void buttonIconIsPlacedWhicheverFormSetsTheBounds() {
        Drawable icon = app.getDrawable(cc.emu.app.R.drawable.icon_btn_show_a);
        new ButtonDrawable(icon).setBounds(0, 0, 150, 150);
        // The icon is an 80x80 square centred in the 150x150 bounds: (150 - 80) / 2 = 35 on each
        // side.
        assertEquals(new Rect(35, 35, 115, 115), icon.getBounds());
    }

    @Test
    public void buttonsShowTheirNamesInTheirOwnColours() {
        Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        controls.draw(new Canvas(screen));
        // below the letter, on each button's own disc
        int a = screen.getPixel((int) A[0], (int) A[1] + 17);
        // A fully opaque pixel shows a disc is drawn there; C's pixel at the same offset must
        // differ, so the two buttons have their own colours.
        assertEquals(0xFF, Color.alpha(a));
        assertNotEquals(a, screen.getPixel((int) C[0], (int) C[1] + 17));
        // Counts pure white pixels in the 40x40 square around A's centre; at least one must be
        // found for the letter.
        int word = 0;
        for (int x = (int) A[0] - 20; x < A[0] + 20; x++) {
            for (int y = (int) A[1] - 20; y < A[1] + 20; y++) {
                if (screen.getPixel(x, y) == Color.WHITE) word++;
            }
        }
        assertTrue(word > 0);
    }

    @Test
    public void coinHeldBlocksStart() {
        assertEquals(0x200, touch(MotionEvent.ACTION_DOWN, COIN));
        // While coin is held, a second finger on start adds nothing and the pad stays 0x200.
        assertEquals(0x200, touch(second(MotionEvent.ACTION_POINTER_DOWN), COIN, START));
        assertEquals(0, touch(MotionEvent.ACTION_UP, COIN));
        // Start on its own gives 0x100, so it is only blocked while coin is down.
        assertEquals(0x100, touch(MotionEvent.ACTION_DOWN, START));
        assertEquals(0, touch(MotionEvent.ACTION_UP, START));
    }

    @Test
    public void turboKeyTogglesWhileHeldAndStopsOnRelease() throws Exception {
        // With this count set for A, holding the button makes the pad toggle.
        ControlCountStore.instance.setCount(InputDirection.INPUT_A.name(), 0x2000);
        touch(MotionEvent.ACTION_DOWN, A);
        Set<Long> seen = new HashSet<>();
        // Forty samples about 10 ms apart, moving both the main looper clock and real time, must
        // catch A both set and cleared.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            seen.add(ShadowEmulator.pad);
        }
        assertTrue(seen.toString(), seen.contains(0x2000L) && seen.contains(0L));
        assertEquals(0, touch(MotionEvent.ACTION_UP, A));
        // Time is advanced after the release to check that no leftover toggle sets the bit again.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Thread.sleep(100);
        assertEquals(0, ShadowEmulator.pad);

        ControlCountStore.instance.setCount(InputDirection.INPUT_A.name(), 0);
        touch(MotionEvent.ACTION_DOWN, A);
        // With the count back at 0 the bit simply stays set while A is held.
        Thread.sleep(150);
        assertEquals(0x2000, ShadowEmulator.pad);
        touch(MotionEvent.ACTION_UP, A);
    }

    @Test
    public void layoutEditorDragsScalesSavesPerGameAndResets() throws Exception {
        ControlLocation.instance.setEditing(true);
        // The same tap at (518, 179) comes before both the scaling here and the reset near the
        // end.
        touch(MotionEvent.ACTION_DOWN, new float[]{518, 179});
        touch(MotionEvent.ACTION_UP, new float[]{518, 179});

        touch(MotionEvent.ACTION_DOWN, new float[]{500, 95});
        // A touch at x 500 sets the scale to 122; dragging right clamps it at 125 and dragging
        // left at 75, so it stays within 75 to 125.
        assertEquals(122, ControlLocation.instance.getScale());
        touch(MotionEvent.ACTION_MOVE, new float[]{790, 95});
        assertEquals(125, ControlLocation.instance.getScale());
        touch(MotionEvent.ACTION_MOVE, new float[]{5, 95});
        assertEquals(75, ControlLocation.instance.getScale());
        touch(MotionEvent.ACTION_UP, new float[]{5, 95});

        touch(MotionEvent.ACTION_DOWN, STICK);
        touch(MotionEvent.ACTION_MOVE, new float[]{235, 305});
        Rect dragged = ControlLocation.instance.getLocatedRect(InputDirection.INPUT_DIRECTION.name());
        // At scale 75 the 150-wide default stick becomes 150 * 75 / 100 = 112.5, cut to 112, and
        // the dragged control is centred on the finger.
        assertEquals(112, dragged.width());
        assertEquals(235, dragged.centerX());
        assertEquals(305, dragged.centerY());
        // Dragging far off screen clamps the control to the left and bottom edges: left 0, bottom
        // 480.
        touch(MotionEvent.ACTION_MOVE, new float[]{-1000, 2000});
        touch(MotionEvent.ACTION_UP, new float[]{-1000, 2000});
        dragged = ControlLocation.instance.getLocatedRect(InputDirection.INPUT_DIRECTION.name());
        assertEquals(0, dragged.left);
        assertEquals(480, dragged.bottom);

        touch(MotionEvent.ACTION_DOWN, new float[]{434, 39});
        // The tap at (434, 39) leaves editing and saves the layout under the rom name "game".
        touch(MotionEvent.ACTION_UP, new float[]{434, 39});
        assertFalse(ControlLocation.instance.isEditing());
        // The layout is stored as JSON with the scale and, for the first control, a left and top
        // equal to the dragged centre less 75.
        JSONObject saved = new JSONObject(app.getSharedPreferences(ControlLocation.NAME, 0).getString("game", ""));
        assertEquals(75, saved.getInt("scale"));
        assertEquals(dragged.centerX() - 75, saved.getJSONArray("location").getJSONObject(0).getInt("left"));
        assertEquals(dragged.centerY() - 75, saved.getJSONArray("location").getJSONObject(0).getInt("top"));

        Rect own = new Rect(dragged);
        // gameIntent also loads the layout of the named rom: sf2 has none saved and gets scale 100
        // and the default stick rect, whose centre (135, 355) is STICK.
        Waits.gameIntent("{\"romName\":\"sf2\"}");
        assertEquals(100, ControlLocation.instance.getScale());
        assertEquals(new Rect(60, 280, 210, 430), ControlLocation.instance.getLocatedRect(InputDirection.INPUT_DIRECTION.name()));
        // Returning to "game" restores its saved scale and stick position.
        Waits.gameIntent("{\"romName\":\"game\"}");
        assertEquals(75, ControlLocation.instance.getScale());
        assertEquals(own, ControlLocation.instance.getLocatedRect(InputDirection.INPUT_DIRECTION.name()));

        ControlLocation.instance.setEditing(true);
        touch(MotionEvent.ACTION_DOWN, new float[]{518, 179});
        touch(MotionEvent.ACTION_UP, new float[]{518, 179});
        // The tap at (366, 39) resets the layout: scale and stick go back to the defaults and the
        // saved entry is removed.
        touch(MotionEvent.ACTION_DOWN, new float[]{366, 39});
        touch(MotionEvent.ACTION_UP, new float[]{366, 39});
        assertEquals(100, ControlLocation.instance.getScale());
        assertEquals(new Rect(60, 280, 210, 430), ControlLocation.instance.getLocatedRect(InputDirection.INPUT_DIRECTION.name()));
        assertFalse(app.getSharedPreferences(ControlLocation.NAME, 0).contains("game"));
    }

    @Test
    public void hideAndShowTheButtons() throws Exception {
        View menu = activity.findViewById(cc.emu.res.R.id.activity_game_menu);
        View show = activity.findViewById(cc.emu.res.R.id.activity_game_show);
        // The cheat button starts gone because this game's JSON has no cheat list.
        assertEquals(View.GONE, activity.findViewById(cc.emu.res.R.id.activity_game_cheat).getVisibility());
        activity.findViewById(cc.emu.res.R.id.activity_game_hide).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, show.getVisibility());
        show.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, show.getVisibility());

        // A game whose JSON lists a cheat shows the cheat button from the start.
        MAMEGameActivity cheats = Robolectric.buildActivity(MAMEGameActivity.class,
                Waits.gameIntent("{\"romName\":\"game\",\"cheat\":[{\"name\":\"无敌\",\"index\":1,\"value\":1}]}")).setup().get();
        assertEquals(View.VISIBLE, cheats.findViewById(cc.emu.res.R.id.activity_game_cheat).getVisibility());
    }
}
