// Stand-in for com.baidu.mapapi.search.poi.PoiDetailResult of the Baidu map SDK: the answer to a detail search, which
// the app never asks for, so this stand-in never makes one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    PoiDetailResult(ERRORNO error) {
        super(error);
    }
}
