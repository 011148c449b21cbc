/*
 * Stores key-value pairs readable by key or by insertion position: the map holds values and the
 * list holds keys in first-added order. add and remove update both, so they hold the same keys;
 * re-adding a key replaces its value but keeps its position.
 */
package com.calbedor.idm.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyValuePairs {
    private Map map = new HashMap();
    private List lst = new ArrayList();

    public void add(String key, Object value) {
        if (key != null) {
            if (!map.containsKey(key)) {
                lst.add(key);
            }
            map.put(key, value);
        }
    }

    public void remove(String key) {
        if (key != null) {
            map.remove(key);
            lst.remove(key);
        }
    }

    public void clear() {
        map.clear();
        lst.clear();
    }

    public Object getValue(String key) {
        return map.get(key);
    }

    public int size() {
        return map.size();
    }

    public String getKey(int index) {
        // An out-of-range index gives null, which getValue(int) turns into a null value.
        return ((index >= 0) && (index < lst.size())) ? (String) lst.get(index) : null;
    }

    public Object getValue(int index) {
        String key = getKey(index);
        return getValue(key);
    }

    public boolean containsKey(String key) {
        return key == null ? false : map.containsKey(key);
    }

}
