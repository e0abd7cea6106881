/*
 * Stand-in for IData of the maker's common data library, which is not served here.
 * Written from its caller in this project: a map read by name.
 */
package com.ailk.common.data;

public interface IData {

    String getString(String name);

    int getInt(String name);

    int getInt(String name, int defaultValue);

    IDataset getDataset(String name);
}
