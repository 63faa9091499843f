/*
 * Maps the letter and function keys between display name, InputDirection and icon id through
 * parallel static tables, and keeps a per-key combo count backed by ComboStore. The static block
 * builds its lookup maps by index, so position i in inputKeys, iconIds and keyNames must describe
 * the same key. Counts follow the same zero-means-absent rule as ControlCountStore. Setting a
 * combo to zero also zeroes the key's count there, and every setCount notifies the registered
 * listeners with the changed key.
 */
package com.valranex.app.control2;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Pair;

import cc.emu.app.res.IconResources;

import com.valranex.app.k.InputDirection;
import com.valranex.app.providers.control.ComboStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ControlKeyStore {
    public static final ControlKeyStore instance = new ControlKeyStore();
    public static final int[] iconIds;
    public static final InputDirection[] inputKeys;
    public static final HashMap<String, String> nameByKey;
    public static final HashMap<String, Integer> iconIdByName;
    public static final HashMap<String,InputDirection> keyByName;
    public static final String[] keyNames;
    static {
        // This order is the shared index for all three tables: F1 to F12 sit at 0 to 11 and A to Z
        // at 12 to 37, 38 entries in all.
        inputKeys = new InputDirection[]{
                InputDirection.INPUT_F1,
                InputDirection.INPUT_F2,
                InputDirection.INPUT_F3,
                InputDirection.INPUT_F4,
                InputDirection.INPUT_F5,
                InputDirection.INPUT_F6,
                InputDirection.INPUT_F7,
                InputDirection.INPUT_F8,
                InputDirection.INPUT_F9,
                InputDirection.INPUT_F10,
                InputDirection.INPUT_F11,
                InputDirection.INPUT_F12,

                InputDirection.INPUT_A,
                InputDirection.INPUT_B,
                InputDirection.INPUT_C,
                InputDirection.INPUT_D,
                InputDirection.INPUT_E,
                InputDirection.INPUT_F,
                InputDirection.INPUT_G,
                InputDirection.INPUT_H,
                InputDirection.INPUT_I,
                InputDirection.INPUT_J,
                InputDirection.INPUT_K,
                InputDirection.INPUT_L,
                InputDirection.INPUT_M,
                InputDirection.INPUT_N,
                InputDirection.INPUT_O,
                InputDirection.INPUT_P,
                InputDirection.INPUT_Q,
                InputDirection.INPUT_R,
                InputDirection.INPUT_S,
                InputDirection.INPUT_T,
                InputDirection.INPUT_U,
                InputDirection.INPUT_V,
                InputDirection.INPUT_W,
                InputDirection.INPUT_X,
                InputDirection.INPUT_Y,
                InputDirection.INPUT_Z,
        };
        // Must stay aligned entry for entry with inputKeys; icon_btn_show_f at index 17 belongs to
        // the letter INPUT_F, not to a function key.
        iconIds = new int[]{
                IconResources.icon_btn_show_f1,
                IconResources.icon_btn_show_f2,
                IconResources.icon_btn_show_f3,
                IconResources.icon_btn_show_f4,
                IconResources.icon_btn_show_f5,
                IconResources.icon_btn_show_f6,
                IconResources.icon_btn_show_f7,
                IconResources.icon_btn_show_f8,
                IconResources.icon_btn_show_f9,
                IconResources.icon_btn_show_f10,
                IconResources.icon_btn_show_f11,
                IconResources.icon_btn_show_f12,

                IconResources.icon_btn_show_a,
                IconResources.icon_btn_show_b,
                IconResources.icon_btn_show_c,
                IconResources.icon_btn_show_d,
                IconResources.icon_btn_show_e,
                IconResources.icon_btn_show_f,
                IconResources.icon_btn_show_g,
                IconResources.icon_btn_show_h,
                IconResources.icon_btn_show_i,
                IconResources.icon_btn_show_j,
                IconResources.icon_btn_show_k,
                IconResources.icon_btn_show_l,
                IconResources.icon_btn_show_m,
                IconResources.icon_btn_show_n,
                IconResources.icon_btn_show_o,
                IconResources.icon_btn_show_p,
                IconResources.icon_btn_show_q,
                IconResources.icon_btn_show_r,
                IconResources.icon_btn_show_s,
                IconResources.icon_btn_show_t,
                IconResources.icon_btn_show_u,
                IconResources.icon_btn_show_v,
                IconResources.icon_btn_show_w,
                IconResources.icon_btn_show_x,
                IconResources.icon_btn_show_y,
                IconResources.icon_btn_show_z,
        };
        // Display names in the same order; the letter "F" and "F1" are distinct strings, so
        // keyByName and iconIdByName keep them apart.
        keyNames = new String[]{
                "F1",
                "F2",
                "F3",
                "F4",
                "F5",
                "F6",
                "F7",
                "F8",
                "F9",
                "F10",
                "F11",
                "F12",

                "A",
                "B",
                "C",
                "D",
                "E",
                "F",
                "G",
                "H",
                "I",
                "J",
                "K",
                "L",
                "M",
                "N",
                "O",
                "P",
                "Q",
                "R",
                "S",
                "T",
                "U",
                "V",
                "W",
                "X",
                "Y",
                "Z",
        };
        keyByName = new HashMap<>();
        nameByKey = new HashMap<>();
        iconIdByName = new HashMap<>();
        // The bound is inputKeys.length, so iconIds and keyNames need at least as many entries or
        // class initialisation fails with an index error. nameByKey is keyed by the enum
        // constant's name, so "INPUT_A" maps to "A". The other two maps are keyed by display name,
        // so "A" maps to INPUT_A and to icon_btn_show_a.
        for (int i = 0; i < inputKeys.length; i++) {
            keyByName.put(keyNames[i], inputKeys[i]);
            nameByKey.put(inputKeys[i].name(), keyNames[i]);
            iconIdByName.put(keyNames[i], iconIds[i]);
        }
    }
    /**
     * A TreeSet, so getKeys iterates in natural string order; for example "F10" sorts before "F2".
     */
    public TreeSet<String> keys = new TreeSet<>();
    public HashMap<String,Integer> counts = new HashMap<>();
    private ControlKeyStore(){
    }
    /**
     * Ignores both arguments and replaces the collections with the pair ComboStore returns.
     */
    public void load(Application app, String namespace){
        Pair<TreeSet<String>,HashMap<String,Integer>> p = ComboStore.loadCombos();
        keys = p.first;
        counts = p.second;
    }
    public int getCount(String key){
        Integer count = counts.get(key);
        if (count==null) return 0;
        return count;
    }
    /**
     * Returns the live set rather than a copy, so callers see later changes, and changes they make
     * alter the store's set.
     */
    public Set<String> getKeys(){
        return keys;
    }
    public void setCount(String key,int count){
        if (count==0){
            keys.remove(key);
            counts.remove(key);
            ComboStore.remove(key);
            // Removing a combo also zeroes the key in ControlCountStore, which drops it from
            // LongHintStore and triggers refreshMultipleKeys.
            ControlCountStore.instance.setCount(key,0);
        }else{
            keys.add(key);
            counts.put(key,count);
            ComboStore.putCombo(key,count);
        }
        // Runs after both removal and insertion, passing null as the preferences argument and the
        // key as the changed key. Each call is wrapped so that one listener throwing only prints a
        // trace and the rest still run.
        for (SharedPreferences.OnSharedPreferenceChangeListener l:listeners){
            try {
                l.onSharedPreferenceChanged(null,key);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Unlike setCount, this notifies no listeners and leaves ControlCountStore untouched;
     * ControlLocation.exitAll clears that store separately.
     */
    public void clear(){
        keys.clear();
        counts.clear();
        ComboStore.clear();
    }
    private List<SharedPreferences.OnSharedPreferenceChangeListener> listeners = new ArrayList<>();
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The contains check uses equals, so registering the same listener twice still gives one
        // call per change.
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }
}
