/*
 * Holds on-screen rectangles for control buttons under one namespace key, stored as JSON in the
 * "control_location" shared preferences. A lookup by key name checks pending edits first, then
 * saved rects, then a default computed by layout. layout must run before any lookup that passes an
 * icon index, because iconRects starts with null entries. getKeyRect, getLocatedRect and
 * getButtonRect scale the chosen rect about its centre by the percentage scale, writing into a
 * reused rect per name. Leaving edit mode saves the rects and asks the application to apply the
 * layout.
 */
package com.valranex.app.control2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valranex.app.EmuApplication;
import com.valranex.app.k.Dimens;
import com.valranex.app.k.InputDirection;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ControlLocation {
    public static final String NAME = "control_location";
    public static final int GLOBAL_INDEX = -1;
    public static final int BUTTON_COUNT = 9;
    public static final int DEFAULT_SCALE = 100;
    public static final int DEFAULT_BUTTON_SIZE = 75;
    public static final int DEFAULT_LARGE_SIZE = 125;
    private static final String KEY_LOCATION = "location";
    private static final String KEY_KEY = "key";
    private static final String KEY_LEFT = "left";
    private static final String KEY_TOP = "top";
    private static final String KEY_RIGHT = "right";
    private static final String KEY_BOTTOM = "bottom";
    private static final String KEY_SCALE = "scale";
    public static final ControlLocation instance = new ControlLocation();
    private int scale = DEFAULT_SCALE;
    private SharedPreferences prefs;
    private boolean editing;
    private String locationKey;
    private Rect defaultRect = new Rect();
    private Rect[] buttonRects = new Rect[]{new Rect(),new Rect()};
    private HashMap<String,Rect> savedRects = new HashMap<>();
    private HashMap<String,Rect> tempRects = new HashMap<>();
    private Rect[] iconRects = new Rect[BUTTON_COUNT];
    /**
     * Grid cell i (row-major, 0 at top-left) is stored at iconRects[iconOrder[i]], so icon 8 lands
     * top-left, icon 0 bottom-middle and icon 1 bottom-right.
     */
    private int[] iconOrder = new int[]{8,4,5,7,2,3,6,0,1};
    /**
     * adjustRect returns the same Rect object for a name on every call, so a rect a caller holds
     * changes on the next call for that name.
     */
    private HashMap<String,Rect> overlayRects = new HashMap<>();
    private Paint paint = new Paint();
    private ControlLocation(){}
    /**
     * The collections are reset before parsing, so a missing or bad entry leaves no saved rects
     * and the default scale. With no stored entry the lookup yields "" and new JSONObject throws,
     * which is caught. A malformed item midway stops the loop: earlier items stay, and scale stays
     * at the default because optInt is never reached.
     */
    public void load(Application app,String namespace){
        locationKey = namespace;
        prefs = app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        scale = DEFAULT_SCALE;
        savedRects.clear();
        tempRects.clear();
        try {
            JSONObject json = new JSONObject(prefs.getString(namespace,""));
            JSONArray array = json.optJSONArray(KEY_LOCATION);
            if (array!=null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    String key = item.getString(KEY_KEY);
                    int left = item.getInt(KEY_LEFT);
                    int top = item.getInt(KEY_TOP);
                    int right = item.getInt(KEY_RIGHT);
                    int bottom = item.getInt(KEY_BOTTOM);
                    Rect r = new Rect(left, top, right, bottom);
                    savedRects.put(key, r);
                }
            }
            scale = json.optInt(KEY_SCALE,DEFAULT_SCALE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Drops saved rects and the stored entry but keeps tempRects and scale, so a later save writes
     * pending edits back.
     */
    public void remove(){
        savedRects.clear();
        prefs.edit().remove(locationKey).apply();
    }
    /**
     * Returns the unscaled rect, unlike the get*Rect methods that pass through adjustRect.
     */
    public Rect getRect(String key, int iconIndex){
        if (iconIndex==GLOBAL_INDEX) {
            return findRect(key, defaultRect);
        }
        return findRect(key, iconRects[iconIndex]);
    }
    private Rect findRect(String key, Rect defaultRect) {
        Rect r = tempRects.get(key);
        if (r != null) return r;
        Rect savedRect = savedRects.get(key);
        if (savedRect == null) return defaultRect;

        return savedRect;
    }
    /**
     * putAll copies references, so afterwards the same Rect objects sit in both maps. Later
     * setTempRect calls, which update in place, therefore also change the saved copy. tempRects is
     * not cleared and keeps precedence in findRect.
     */
    public void save() {
        savedRects.putAll(tempRects);
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_SCALE, scale);
            JSONArray arr = new JSONArray();
            for (String key : savedRects.keySet()) {
                Rect r = savedRects.get(key);
                if (r == null) continue;
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(KEY_KEY, key);
                jsonObj.put(KEY_LEFT, r.left);
                jsonObj.put(KEY_TOP, r.top);
                jsonObj.put(KEY_RIGHT, r.right);
                jsonObj.put(KEY_BOTTOM, r.bottom);
                arr.put(jsonObj);
            }
            json.put(KEY_LOCATION,arr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Writes even when building the JSON threw, storing whatever had been added before the
        // failure.
        prefs.edit().putString(locationKey,json.toString()).apply();
    }
    private int width,height;
    public void layout(int width,int height,
                       int defaultWidth, int defaultHeight,
                       int largeWidth, int largeHeight,
                       int iconWidth, int iconHeight) {
        // Centres the two buttons as a pair with a 20dp gap between them. For example, a width of
        // 1000 with widths 150 and 250 and dp(20)=40 gives paddingX=(1000-150-250-40)/2=280, and
        // the large button starts at 280+150+40=470.
        int paddingX = (width-defaultWidth-largeWidth-Dimens.instance.dp(20)) / 2;
        int top = height - Dimens.instance.dp(56) - defaultHeight;
        buttonRects[0].set(paddingX,top,paddingX+defaultWidth,top+defaultHeight);
        paddingX += defaultWidth+Dimens.instance.dp(20);
        buttonRects[1].set(paddingX,top,paddingX+largeWidth,top+largeHeight);

        int left = Dimens.instance.dp(60);
        top = height - Dimens.instance.dp(50) - iconHeight;
        defaultRect.set(left,top,left+iconWidth,top+iconHeight);

        int iconSpacing = Dimens.instance.dp(75);
        int padding = Dimens.instance.dp(13);
        left = Dimens.instance.dp(25);
        top = Dimens.instance.dp(15);
        // Anchors the grid to the bottom-right corner. For example, if dp gives spacing 150,
        // padding 26 and margin 50, the left edge is width-450-52-50 = width-552.
        left = width - iconSpacing * 3 - padding * 2 - left;
        top = height - iconSpacing * 3 - padding * 2 - top;
        // 3x3 grid anchored to the bottom-right corner
        for (int i = 0;i<iconRects.length;i++) {
            int col = i % 3;
            int row = i / 3;
            int l = left + col * (iconSpacing + padding);
            int t = top + row * (iconSpacing + padding);
            int r = l + iconSpacing;
            int b = t + iconSpacing;
            Rect rect = new Rect(l,t,r,b);
            iconRects[iconOrder[i]] = rect;
        }
        // A zero size leaves the stored size unchanged and skips shifting.
        if (width==0||height==0) return;
        // On a size change, rects move by the size difference so they keep their distance from the
        // bottom-right corner. For example, going from 1000x600 to 1200x700 offsets each rect by
        // (200,100). Saved rects shift only once a previous size is known, so the first layout
        // after load keeps them as stored.
        for (Rect r:overlayRects.values()){
            if (r==null) continue;
            r.offset(width-this.width,height-this.height);
        }
        if (this.width>0&&this.height>0) {
            for (Rect r : savedRects.values()) {
                if (r == null) continue;
                r.offset(width - this.width, height - this.height);
            }
        }
        this.width = width;
        this.height = height;
    }
    public Rect getKeyRect(InputDirection inputKey,int iconIndex) {
        String name = inputKey.name();
        Rect r = findRect(name,iconRects[iconIndex]);
        return adjustRect(name,r);
    }

    public Rect getLocatedRect(String buttonName) {
        Rect r = findRect(buttonName,defaultRect);
        return adjustRect(buttonName,r);
    }

    public Rect getButtonRect(InputDirection key, int index) {
        String name = key.name();
        Rect r = findRect(name,buttonRects[index]);
        return adjustRect(name,r);
    }
    /**
     * COIN and START come back as the found rect itself, unscaled. For other names, a 100x80 rect
     * at (200,300) with scale 150 becomes 150x120 around centre (250,340), giving
     * (175,280,325,400). Integer division can drop a pixel on odd sizes.
     */
    protected Rect adjustRect(String name,Rect r) {
        if (InputDirection.INPUT_COIN.name().equals(name)) {
            return r;
        }
        if (InputDirection.INPUT_START.name().equals(name)) {
            return r;
        }
        Rect rect = overlayRects.get(name);
        if (rect == null) {
            rect = new Rect();
            overlayRects.put(name, rect);
        }
        int width = r.width();
        int height = r.height();
        int scaledWidth = width * scale / 100;
        int scaledHeight = height * scale / 100;
        int centerX = r.left + width / 2;
        int centerY = r.top + height / 2;
        int halfWidth = scaledWidth / 2;
        int halfHeight = scaledHeight / 2;
        rect.set(centerX-halfWidth,centerY-halfHeight,centerX+halfWidth,centerY+halfHeight);
        return rect;
    }
    public void onDraw(Canvas canvas){
    }

    /**
     * Only F1 to F4 are dropped; the next adjustRect for them creates new Rect objects, so
     * references callers already hold stop updating.
     */
    public void resetFunctionKeys() {
        overlayRects.remove(InputDirection.INPUT_F1.name());
        overlayRects.remove(InputDirection.INPUT_F2.name());
        overlayRects.remove(InputDirection.INPUT_F3.name());
        overlayRects.remove(InputDirection.INPUT_F4.name());
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Keeps the centre of rect but takes the size from size. For example, rect (100,100,200,160)
     * has centre (150,130), and with an 80x40 size this gives (110,110,190,150). An existing temp
     * rect is updated in place.
     */
    public void setTempRect(String key, Rect rect, Rect size) {
        int width = rect.width();
        int height = rect.height();
        int centerX = rect.left + width / 2;
        int centerY = rect.top + height / 2;
        int halfWidth = size.width() / 2;
        int halfHeight = size.height() / 2;
        int l = centerX - halfWidth;
        int t = centerY - halfHeight;
        int r = l + size.width();
        int b = t + size.height();
        Rect tempRect = tempRects.get(key);
        if (tempRect == null) {
            tempRect = new Rect();
            tempRects.put(key, tempRect);
        }
        tempRect.set(l, t, r, b);
    }

    /**
     * Only leaving edit mode has side effects: it saves the current rects and re-applies the
     * layout.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        if (!editing) {
            instance.save();
            EmuApplication.instance.applyControlLayout();
        }
    }

    /**
     * Clears the rects and scale in memory only; the stored preference stays until the next save.
     */
    public void reset() {
        scale = DEFAULT_SCALE;
        tempRects.clear();
        savedRects.clear();
        EmuApplication.instance.resetControlLayout();
    }

    /**
     * Order matters: both count stores are cleared and positions reset first. setEditing(false)
     * then saves the now-empty rect set, writing only the default scale, and applies the layout.
     */
    public void exitAll() {
        ControlCountStore.instance.clear();
        ControlKeyStore.instance.clear();
        reset();
        setEditing(false);
    }
}
