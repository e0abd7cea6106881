/*
 * Stand-in for DataMap of the maker's common data library, which is not served here.
 * Written from its caller in this project: a JSON object parsed with Android's org.json.
 */
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataMap implements IData {

    private final JSONObject object;

    public DataMap(String json) {
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    DataMap(JSONObject object) {
        this.object = object;
    }

    @Override
    public String getString(String name) {
        return object.optString(name, null);
    }

    @Override
    public int getInt(String name) {
        return object.optInt(name);
    }

    @Override
    public int getInt(String name, int defaultValue) {
        return object.optInt(name, defaultValue);
    }

    /** @return null when there is no list of that name */
    @Override
    public IDataset getDataset(String name) {
        JSONArray array = object.optJSONArray(name);
        return array == null ? null : new DatasetList(array);
    }
}
