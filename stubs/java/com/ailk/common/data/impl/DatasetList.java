/*
 * Stand-in for the IDataset of the maker's common data library, which is not served here.
 * Written from its caller in this project: a JSON array of objects.
 */
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;

import org.json.JSONArray;

public class DatasetList implements IDataset {

    private final JSONArray array;

    public DatasetList(JSONArray array) {
        this.array = array;
    }

    @Override
    public int size() {
        return array.length();
    }

    @Override
    public IData getData(int index) {
        return new DataMap(array.optJSONObject(index));
    }
}
