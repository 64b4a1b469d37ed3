/*
 * Keeps a list of post strings in ascending order without duplicates, round-tripped through JSON
 * under the key post_table. addItem keeps the order and uniqueness. decodeFromJSON and the copy
 * constructor take entries as given, so the sorted order holds only if the source was sorted.
 */
package com.zenvora.soop.structs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflinePostTable {
    ArrayList<String> table = new ArrayList<>();

    public OfflinePostTable() {

    }

    /**
     * Copies the list contents into this object's own list, so later adds or removes on either
     * table do not affect the other.
     */
    public OfflinePostTable(OfflinePostTable aTable) {
        this.table.clear();
        this.table.addAll(aTable.table);
    }

    public static OfflinePostTable decodeFromJSON(JSONObject aJSONOfflinePostTable) {
        OfflinePostTable sOfflinePostTable = new OfflinePostTable();

        try {
            JSONArray jsonArray = aJSONOfflinePostTable.getJSONArray("post_table");

            // If reading fails partway, the entries added before the failure are kept.
            for (int i = 0; i < jsonArray.length(); i ++) {
                sOfflinePostTable.table.add(jsonArray.getString(i));
            }
        }
        catch(JSONException ex) {
            ex.printStackTrace();
        }

        return sOfflinePostTable;
    }
    public JSONObject encodeToJSON() {
        JSONObject sJSON = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < table.size(); i ++) {
            jsonArray.put(table.get(i));
        }
        try {
            sJSON.put("post_table", jsonArray);
        }catch(Exception ex) {
            ex.printStackTrace();
        }

        return sJSON;
    }

    public void addItem(String item) {
        if (item.isEmpty()) {
            return;
        }

        //sorted insert, duplicates are skipped
        int location = 0;
        boolean overlapped = false;
        // Given [a, c], adding b stops at index 1 and is inserted there, adding c is skipped, and
        // adding d reaches the end and is appended.
        for (location = 0; location < table.size(); location ++) {
            if (item.compareTo(table.get(location)) == 0) {
                overlapped = true;
                break;
            }
            if (item.compareTo(table.get(location)) < 0) {
                break;
            }
        }

        if (overlapped == false) {
            if (location == table.size()) {
                table.add(item);
            }
            else {
                table.add(location, item);
            }
        }
    }

    /**
     * Returns false only for an empty string. For any other item it returns true whether or not a
     * match was found and removed.
     */
    public boolean removeItem(String item) {
        if (item.isEmpty()) {
            return false;
        }

        //linear search
        int location = -1;
        for (int i = 0; i < table.size(); i ++) {
            if (table.get(i).compareTo(item) == 0) {
                location = i;
                break;
            }
        }

        if (location != -1) {
            table.remove(location);
        }

        return true;
    }
    public int size() {
        return this.table.size();
    }
    public String get(int index) {
        // Out-of-range indexes return null instead of throwing.
        return index < 0 || index >= this.table.size() ? null : this.table.get(index);
    }
}
