/*
 * Keeps an in-memory set of keys with a count per key, loaded from LongHintStore, and writes every
 * change back to LongHintStore before asking the application to refresh its multiple-key display.
 * A count of zero means the key is absent: setCount with zero removes it from both collections and
 * from the backing store, and getCount reports zero for keys never set.
 */
package com.valranex.app.control2;

import android.app.Application;
import android.util.Pair;

import com.valranex.app.EmuApplication;
import com.valranex.app.providers.control.LongHintStore;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class ControlCountStore {
    public static final ControlCountStore instance = new ControlCountStore();
    public TreeSet<String> keys = new TreeSet<>();
    public HashMap<String,Integer> counts = new HashMap<>();
    private ControlCountStore(){
    }
    /**
     * Replaces both collections outright with the pair LongHintStore returns; the app argument is
     * not used.
     */
    public void load(Application app){
        Pair<TreeSet<String>,HashMap<String,Integer>> p = LongHintStore.loadLongHints();
        keys = p.first;
        counts = p.second;
    }
    public boolean isActive(String key) {
        return getCount(key)!=0;
    }

    public int getCount(String key){
        Integer count = counts.get(key);
        if (count==null) return 0;
        return count;
    }
    public Set<String> getKeys(){
        return keys;
    }
    public void setCount(String key,int count){
        if (count==0){
            keys.remove(key);
            counts.remove(key);
            LongHintStore.removeLongHint(key);
        }else{
            keys.add(key);
            counts.put(key,count);
            LongHintStore.putLongHint(key,count);
        }
        EmuApplication.instance.refreshMultipleKeys();
    }
    public void clear(){
        keys.clear();
        counts.clear();
        LongHintStore.clear();
        EmuApplication.instance.refreshMultipleKeys();
    }
}
