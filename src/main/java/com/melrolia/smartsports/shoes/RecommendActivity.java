/*
 * Shows a recommended shoe next to a map of nearby shops. onCreate reads the "ShowType" extra to
 * pick which panel is visible, embeds a Baidu map, starts location updates and starts
 * GetShoesTask. Each location fix pans the map and runs a nearby POI search, and the results
 * become numbered markers that open an info window when tapped. GetShoesTask fetches the
 * suggestion JSON, parses it with Gson and fills in the shoe name. It then starts
 * GetShoeBitmapTask, which downloads the shoe picture and sets it. The map wrapper must exist
 * before tracking starts, because the location listener calls into it.
 */
package com.melrolia.smartsports.shoes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.service.gps.BaiduGpsTracker;
import com.melrolia.smartsports.service.gps.CustLocation;
import com.melrolia.smartsports.service.gps.GpsListener;
import com.melrolia.smartsports.service.gps.GpsUtils;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.List;

public class RecommendActivity extends AppCompatActivity {
    private MapFragment mMapFragment;
    LinearLayout buy_layout;
    TextView user_dialog;
    /**
     * Chooses between the buy panel and the user dialog; it is true unless the launching intent
     * passes ShowType=false.
     */
    boolean toShowBuy = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_shoes);

        // Must be read before initUI, which uses it to set panel visibility.
        toShowBuy = getIntent().getBooleanExtra("ShowType",true);

        initUI();
        // Order matters: mMapFragment must be assigned before startGpsTracking, since every
        // location fix calls animateTo and doSearch on it.
        initMapFragment();
        initGpsTracker();
        startGpsTracking();

        // The task keeps a reference to this activity and calls updateSuggestedShoeInfo on it when
        // a result arrives.
        new GetShoesTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        stopGpsTracking();
        super.onDestroy();
    }


    private void initUI() {
        Button onlineShopping = (Button) findViewById(R.id.online_shopping);
        onlineShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Hands the URL to whatever app handles ACTION_VIEW; if none exists, the
                    // exception is only logged and the screen stays as it is.
                    Uri uri = Uri.parse("http://m.shop.example");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    Log.e("ActivityNotFoundException", e.toString());
                }
            }
        });

        ImageView closeBtn = (ImageView) findViewById(R.id.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buy_layout = (LinearLayout)findViewById(R.id.buy_layout1);
        user_dialog = (TextView)findViewById(R.id.user_dialog);
        // INVISIBLE hides a panel but keeps its layout space, so the other panel does not shift
        // position.
        if (toShowBuy) {
            buy_layout.setVisibility(View.VISIBLE);
            user_dialog.setVisibility(View.INVISIBLE);
        } else {
            buy_layout.setVisibility(View.INVISIBLE);
            user_dialog.setVisibility(View.VISIBLE);
        }
    }

    private BaiduGpsTracker mGpsTracker;

    private void initGpsTracker() {
        mGpsTracker = new BaiduGpsTracker(getApplicationContext());
    }

    private void startGpsTracking() {
        // Each fix is delivered through mGpsListener to onLocationUpdate; tracking keeps running
        // until onLocationUpdate or onDestroy cancels it.
        mGpsTracker.requestLocationUpdate(1000, mGpsListener);
    }

    private void stopGpsTracking() {
        mGpsTracker.cancelLocationUpdate();
    }

    /**
     * Created as a field initializer, so it already exists when startGpsTracking registers it in
     * onCreate.
     */
    private GpsListener mGpsListener = new GpsListener() {
        @Override
        public void onReceiveLocation(CustLocation location) {
            Log.e("Location", "" + location.toString());
            onLocationUpdate(location);
        }
    };

    private void onLocationUpdate(CustLocation location) {
        // Stop tracking once the fix is accurate enough
        if (location.getRadius() < 1000) {
            Log.e("Location", "" + location.toString());
            stopGpsTracking();
        }
        // Runs on every fix, not only the accurate one: fixes with radius 1500 and then 30 pan the
        // map twice and start two searches, and tracking stops after the second.
        mMapFragment.animateTo(location);
        mMapFragment.doSearch(location, getResources().getString(R.string.search_anta_shops));
    }

    private void initMapFragment() {
        // getInstance keeps only the application context; inflating the info window later uses the
        // fragment's activity instead.
        mMapFragment = MapFragment.getInstance(this);
        mMapFragment.insertToContainer(getSupportFragmentManager(), R.id.map_container);
    }

    /**
     * A plain wrapper rather than a Fragment: it owns the SupportMapFragment and does all map
     * panning, POI searching and marker drawing on it.
     */
    static class MapFragment {
        /**
         * Applied only through the initial map options; later pans build a MapStatus with a target
         * only.
         */
        private static final float BAIDU_ZOOM_LEVEL = 13f;

        public static MapFragment getInstance(Context context) {
            return new MapFragment(context.getApplicationContext());
        }

        SupportMapFragment mBaiduMapFragment;

        protected MapFragment(Context context) {
            initBaiduFragment(context);
        }

        private void initBaiduFragment(Context context) {
            MapStatus mapStatus = new MapStatus.Builder().zoom(BAIDU_ZOOM_LEVEL).build();

            BaiduMapOptions baiduMapOptions = new BaiduMapOptions()
                    .mapStatus(mapStatus)
                    .mapType(BaiduMap.MAP_TYPE_NORMAL)
                    .zoomControlsEnabled(false)
                    .overlookingGesturesEnabled(false);

            mBaiduMapFragment = SupportMapFragment.newInstance(baiduMapOptions);
        }

        public void insertToContainer(FragmentManager fragManager, int containerViewId) {
            // replace removes any fragment already in the container before adding the map.
            fragManager.beginTransaction().replace(containerViewId, mBaiduMapFragment).commit();
        }

        public void removeFromContainer(FragmentManager fragmentManager) {
            fragmentManager.beginTransaction().remove(mBaiduMapFragment).commit();
        }


        public void animateTo(CustLocation location) {
            baiduAnimateTo(location);
        }

        private void baiduAnimateTo(CustLocation location) {
            // The location is converted to Baidu coordinates before it is used as a map target.
            LatLng ll = GpsUtils.convertToBaiduLatLng(location);
            MapStatus mapStatus = new MapStatus.Builder().target(ll).build();
            mBaiduMapFragment.getBaiduMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        }

        public void doSearch(CustLocation location, String searchName) {
            doBaiduSearch(GpsUtils.convertToBaiduLatLng(location), searchName);
        }

        private void doBaiduSearch(LatLng location, String searchName) {
            String keyword = searchName;
            Log.e("Search", "keyword: "+keyword);

            // A new PoiSearch is made for each search and destroyed in whichever callback fires;
            // it is final so the anonymous listener can reach it.
            final PoiSearch mPoiSearch = PoiSearch.newInstance();
            PoiNearbySearchOption optNearby = new PoiNearbySearchOption()
                    .keyword(keyword)
                    .location(location)
                    .radius(100000);
            OnGetPoiSearchResultListener ponSearchResultListener = new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
                    mPoiSearch.destroy();
                    Log.e("Search Detail", poiDetailResult.toString());
                }

                @Override
                public void onGetPoiResult(PoiResult poiResult) {
                    mPoiSearch.destroy();
                    Log.e("Search", poiResult.toString());
                    List<PoiInfo> pois = poiResult.getAllPoi();
                    drawBaiduMarkers(pois);
                }
            };
            mPoiSearch.setOnGetPoiSearchResultListener(ponSearchResultListener);
            try {
                // The results arrive later through the listener; the returned flag is only logged,
                // and a thrown exception only prints a stack trace, leaving the map unchanged.
                boolean result = mPoiSearch.searchNearby(optNearby);
                Log.e("Search", "" + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final void drawBaiduMarkers(List<PoiInfo> pois) {
            if (pois != null) {
                // Counts only POIs that have a location, so icon numbers stay consecutive: for
                // POIs A (no location), B and C, B gets Icon_mark1.png and C gets Icon_mark2.png.
                // An asset must exist for each index reached.
                int marker_index = 0;
                for (PoiInfo poi : pois) {
                    if (poi.location == null) {
                        Log.e("TAG", "poi.location == null");
                        continue;
                    }
                    // The name and address travel with the marker as extra info and are read back
                    // in the click listener below.
                    Bundle extraInfo = new Bundle();
                    extraInfo.putString("shop_name", poi.name);
                    extraInfo.putString("shop_address", poi.address);

                    marker_index++;
                    OverlayOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_mark" + marker_index + ".png")).extraInfo(extraInfo).position(poi.location);

                    // Markers are added without clearing the map, so each search result adds to
                    // the overlays already drawn.
                    mBaiduMapFragment.getBaiduMap().addOverlay(options);

                }
                // Set once per result after the loop; each call replaces the previous listener.
                // Returning true marks the click as handled.
                mBaiduMapFragment.getBaiduMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        Log.e("Marker", "" + "onMarkerClick: " + marker);
                        LatLng ll = marker.getPosition();

                        // The hosting activity from the map fragment supplies the context needed
                        // to inflate the info window layout.
                        View view = buildInfoWindow(mBaiduMapFragment.getActivity(), marker.getExtraInfo());

                        InfoWindow infoWindow = new InfoWindow(view, ll, -10);
                        mBaiduMapFragment.getBaiduMap().showInfoWindow(infoWindow);
                        return true;
                    }

                });
            } else {
                Log.e("TAG", "pois == null");
            }
        }

        final View buildInfoWindow(Context context, Bundle extraInfo) {

            // Inflated with no parent because the InfoWindow, not a view group, holds the view.
            View view = LayoutInflater.from(context).inflate(R.layout.baidu_map_marker_infowindow, null);

            TextView shopName = (TextView) view.findViewById(R.id.shop_name);
            TextView shopAddress = (TextView) view.findViewById(R.id.shop_address);
            shopName.setText(extraInfo.getString("shop_name"));
            shopAddress.setText(extraInfo.getString("shop_address"));

            return view;
        }

    }

    /**
     * Static, so it holds the activity only through the explicit parent field.
     */
    static class GetShoesTask extends AsyncTask<Void,Void,SuggestShoe> {
        private RecommendActivity parent;

        public GetShoesTask(RecommendActivity _parent) {
            parent = _parent;
        }

        @Override
        protected SuggestShoe doInBackground(Void... params) {
            SuggestShoe result = null;
            try {
                CloudApi api = new CloudApi(parent);
                CloudResponeseData response = api.getShoeSuggests();
                // Only a 200 status with data is parsed; any other status, a null result or a
                // thrown exception leaves result null, and then onPostExecute does nothing.
                if (response.getStatusCode() == 200 && response.getData() != null) {
                    Gson gson = new Gson();
                    // The data's string form is parsed as JSON into SuggestShoe, with its fields
                    // matched by name.
                    result = gson.fromJson(response.getData().toString(), SuggestShoe.class);
                    if (result == null) {
                        Log.e("FATEL", "SuggestShoe gson failt");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(SuggestShoe result) {
            if (result != null) {
                parent.updateSuggestedShoeInfo(result);
            }
        }
    }

    public void updateSuggestedShoeInfo(SuggestShoe result) {
        TextView shoeDesc = (TextView) findViewById(R.id.shoes_description);
        shoeDesc.setText(result.item.name);

        // The image URL comes from the serial number: serialNum "X1" gives BaseUri +
        // "/files/download/anta/X1.png".
        String path = CloudApi.BaseUri+"/files/download/anta/"+result.item.serialNum+".png";

        Log.d("DBG", "shoe image path: " + path);
        new GetShoeBitmapTask(this).execute(path);
    }

    /**
     * An inner class that also receives the activity explicitly; parent and the outer instance are
     * the same object when started from updateSuggestedShoeInfo.
     */
    class GetShoeBitmapTask extends AsyncTask<String,Void,Bitmap> {
        private RecommendActivity parent;

        public GetShoeBitmapTask(RecommendActivity _parent) {
            parent = _parent;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
         Bitmap bitmap = null;
            // Only logs; an empty array still reaches params[0] below, whose exception is caught,
            // so null is returned.
            if (params == null || params.length < 1) {
                Log.e("FATEL", "picture path is empty");
            }
            try {
                String picPath = params[0];
                CloudApi api = new CloudApi(parent);
                CloudResponeseData response = api.downloadImage(picPath);
                if (response.getStatusCode() == 200 && response.getData() != null) {
                    // The response data is cast to an InputStream and decoded; data that cannot be
                    // decoded yields null, which is logged.
                    bitmap = BitmapFactory.decodeStream((InputStream) response.getData());
                    if (bitmap == null) {
                        Log.e("FATEL", "picture decode failt");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed download or decode leaves the image view as it was.
            if (result != null) {
                parent.showSuggestedShoe(result);
            }
        }
    }

    public void showSuggestedShoe(Bitmap result) {
        ImageView shoeImage = (ImageView) findViewById(R.id.shoes_image);
        shoeImage.setImageBitmap(result);
    }

    /**
     * The JSON shape Gson fills in: an item object plus a status code.
     */
    static class SuggestShoe {
        SuggestShoeInfo item;
        int statusCode;
    }

    /**
     * Of these fields, only name and serialNum are read, in updateSuggestedShoeInfo.
     */
    static class SuggestShoeInfo {
        String _id;
        String childEle;
        String color;
        String gender;
        String name;
        String point;
        int retailPri;
        String season;
        String serialNum;
        boolean smart;
        String tag;
        String tech;
    }

}
