// Stand-in for com.baidu.mapapi.search.core.SearchResult of the Baidu map SDK: what every search answer carries, its
// error state.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
    }

    public final ERRORNO error;

    protected SearchResult(ERRORNO error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + error + "]";
    }
}
