/*
 * Stand-in for IDataset of the maker's common data library, which is not served here.
 * Written from its caller in this project: a list of IData.
 */
package com.ailk.common.data;

public interface IDataset {

    int size();

    IData getData(int index);
}
