// Stand-in for com.baidu.mapapi.map.MapPoi of the Baidu map SDK: a place of the base map. This stand-in draws no base
// map, so none is ever handed to OnMapClickListener.onMapPoiClick.
package com.baidu.mapapi.map;

public class MapPoi {
    MapPoi() {
    }
}
