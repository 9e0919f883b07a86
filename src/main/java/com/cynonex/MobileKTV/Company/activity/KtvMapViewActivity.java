/*
 * Shows one or more KTV venues as markers on an AMap map, lets the user follow or unfollow a venue
 * from its info window, and plans walking, bus or driving routes from the device's location to the
 * first venue. The venue list arrives as Parcelable KtvInfo extras; onCreate reads them, setUpMap
 * places index-titled markers, and onMapLoaded frames them. A location request started by
 * startMyLocation yields one fix, after which onLocationChanged either frames the user and the
 * venues or runs a background route search whose result onPostExecute draws. Follow changes either
 * go to the server as message D620, answered through mDataListener, or are stored locally, and
 * finishing reports whether anything changed. The Path button prefers an installed map app and
 * falls back to the in-app route bar.
 */
package com.cynonex.MobileKTV.Company.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.BusRouteOverlay;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvProcessingHintView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.AMapUtil;
import com.cynonex.MobileKTV.Company.FollowedCompanyInfo;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.Company.widget.FollowToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * KTV地图显示类
 */
public class KtvMapViewActivity extends FragmentActivity implements AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener,AMapLocationListener {

    private static final String TAG = KtvMapViewActivity.class.getSimpleName();

    /**
     * Mode value passed to every route query; the radio listener sets 0 for the bus button and 1
     * for every other button.
     */
    private int mRouteMode;  //线路模式
    /**
     * View id of the checked route button; the background search compares it with the bus, driving
     * and walking ids to pick the query type, and any other id makes the search report failure.
     */
    private int mRouteTypeId; //模式ID

    /**
     * Preferences file and key holding the package name of the map app chosen with the picker's
     * forever button; an empty string means no choice is remembered.
     */
    private static final String SHARED_FILE = "map_info";
    private static final String KEY_MAP_APP_PACKAGE_NAME = "map_app_package_name";
    /**
     * The list, single-venue, title, follow and search_path keys are read in onCreate, while the
     * follow-changed, enter-home, id and code keys are written into result intents.
     */
    public static final String INTENT_KEY_KTV_LIST = "ktv_list"; // ktvlist
    public static final String INTENT_KEY_KTV = "ktv"; // single ktv
    public static final String INTENT_KTY_TITLE = "title"; // title
    public static final String INTENT_KEY_ENABLE_FOLLOW = "enable_follow"; // 是否支持关注
    public static final String INTENT_KEY_IS_FOLLOW_CHANGED = "is_follow_changed"; // 关注是否更改
    public static final String INTENT_KEY_IS_ENTER_KTV_HOME = "is_enter_ktv_home";
    public static final String INTENT_KEY_KTV_ID = "ktv_id";
    public static final String INTENT_KEY_KTV_CODE = "ktv_code";
    public static final String INTENT_KEY_SEARCH_PATH = "search_path";
    public static final String INTENT_KEY_SELECTED_KTV = "selected_ktv";

    /**
     * Latest fix, set in onLocationChanged and used both as the route start and as one corner of
     * the framing bounds.
     */
    private LatLng mMyLocation; // my location;
    /**
     * Marker for the user's position; the previous one is removed on every fix, so at most one is
     * on the map.
     */
    private Marker mMyLocationMarker;
    private ImageButton mMyLocationBtn;

    private AMap mAMap;

    private EvButton mBack;
    private EvButton mPath;

    private EvProcessingHintView mProcessingHintView;

    /**
     * Venues in marker order: a marker's title is its index here, and route search and external
     * navigation always use element 0.
     */
    private List<KtvInfo> mKtvInfoList; // location of ktv

    private Marker mFirstMarker; // 当只有一家商家的时候，显示这家商家的信息框

    /**
     * Spinner shown only while a route search runs; created on the first route request and
     * dismissed in onPostExecute.
     */
    private ProgressDialog mDialog;

    /**
     * True when exactly one venue was passed or search_path was requested; it sets the Path
     * button's visibility and the back icon.
     */
    private boolean mEnablePath; // enable searching the path;

    private boolean mEnableFollowed = false; // 为true则支持关注，客户端展示关注的按钮

    /**
     * Returned in the result intent only when mEnableFollowed is set.
     */
    private boolean mIsFollowChanged = false; // 商家的关注状态是否变更

    private boolean mIgnoreFollowCheck = false; // 为true时，关注复选框的状态变化不发送请求

    private RadioButton mDriving;

    private RadioButton mBusline;

    private RadioButton mWalking;

    private RadioGroup mNavibarGroup;

    /**
     * Kept in a field so unCheckRadioButton can detach and later reattach this same listener.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * Non-null only while a location request is active; stopMyLocation destroys it and sets it
     * back to null, so the next startMyLocation builds a new one.
     */
    private LocationManagerProxy mAMapLocationManager;

    private LocationSource.OnLocationChangedListener mListener;

    /**
     * Set by every startMyLocation call and read by the next fix: false frames the user and
     * venues, true runs a route search.
     */
    private boolean mSearchRoute;

    /**
     * From the search_path extra; when true the route bar shows from the start and onMapLoaded
     * checks the driving button, which starts a driving search.
     */
    private boolean mSearchPath;

    /**
     * Created on the first route search and reused for later ones.
     */
    private RouteSearch mRouteSearch;

    /**
     * Written by the background task and read in onPostExecute; holds the result of whichever
     * query type ran last.
     */
    private RouteResult mRouteResult;

    /**
     * At most one route task is kept: a new fix cancels the previous task, and onStop and the
     * dialog's cancel also cancel it.
     */
    private AsyncTaskCompat mSearchRouteTask;

    /**
     * Built on the first time several map apps are found with no remembered choice, then reshown
     * on later calls.
     */
    private AlertDialog mMapPickerDialog;

    /**
     * Picker row currently selected; starts at 0, is kept between showings, and both dialog
     * buttons launch the app at this position.
     */
    private int mMapPickerPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EvLog.i(TAG, "oncreate");

        setContentView(R.layout.activity_ktv_map_view);
        String title = getIntent().getStringExtra(INTENT_KTY_TITLE);
        EvLog.i(TAG, title);
        // The list extra wins; when it is absent, the single-venue extra, which may be null,
        // becomes a one-element list so later code can index element 0.
        mKtvInfoList = getIntent().getParcelableArrayListExtra(INTENT_KEY_KTV_LIST);
        KtvInfo ktv = getIntent().getParcelableExtra(INTENT_KEY_KTV);
        if (ktv == null) {
            EvLog.i(TAG, "ktvInfo is null");
        }

        if (mKtvInfoList == null) {
            mKtvInfoList = new ArrayList<KtvInfo>();
            mKtvInfoList.add(ktv);
        }

        // Routing needs a single destination, so path features turn on here only for exactly one
        // venue, or below for the explicit search_path flag.
        if (mKtvInfoList.size() == 1) {
            EvLog.i(TAG, "only one ktv , path enable");
            mEnablePath = true;
        }

        mEnableFollowed = getIntent().getBooleanExtra(INTENT_KEY_ENABLE_FOLLOW, false);

        mSearchPath = getIntent().getBooleanExtra(INTENT_KEY_SEARCH_PATH, false);
        EvLog.i(TAG, "mSearchPath = " + mSearchPath);
        if (mSearchPath) {
            EvLog.i(TAG, "mSearchPath is true , set mEnablePath true");
            mEnablePath = true;
        }
        mBack = (EvButton) findViewById(R.id.back);
        mBack.setBackgroundDrawable(KTVTool.getStateListDrawableForTopButtonBg());
        // In path mode the back button shows a back arrow, otherwise a list icon; both go through
        // finishKtvMapViewActivity.
        if (mEnablePath) {
            mBack.setIcon(this.getResources().getDrawable(R.drawable.title_back_icon));
        }
        else {
            mBack.setIcon(this.getResources().getDrawable(R.drawable.title_listmodel_icon));
        }
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishKtvMapViewActivity();
            }

        });

        mPath = (EvButton) findViewById(R.id.path);
        mPath.setBackgroundDrawable(KTVTool.getStateListDrawableForTopButtonBg());
        mPath.setTextColor(KTVTool.getColorStateListForTopButtonText());
        mPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNavigation();
            }
        });

        mMyLocationBtn = (ImageButton)findViewById(R.id.my_location);
        mMyLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location button only frames the user and venues (searchRoute false), and
                // only when the map passes the readiness check.
                if (AMapUtil.checkReady(KtvMapViewActivity.this, mAMap)) {
                    startMyLocation(false);
                }
            }
        });

        mWalking = (RadioButton) findViewById(R.id.walking);
        mBusline = (RadioButton) findViewById(R.id.busline);
        mDriving = (RadioButton) findViewById(R.id.driving);

        mNavibarGroup = (RadioGroup) findViewById(R.id.navibar_group);
        // The route bar starts hidden; it appears here for search_path or later through
        // showNaviViewInner.
        mNavibarGroup.setVisibility(View.GONE);
        // The listener is attached before any check change, including the one onMapLoaded makes
        // for search_path, so that change starts a search.
        initNaviBarListener();
        if (mEnablePath) {
            mPath.setVisibility(View.VISIBLE);
        }
        else {
            mPath.setVisibility(View.INVISIBLE);
        }

        if (mSearchPath) {
            mNavibarGroup.setVisibility(View.VISIBLE);
        }

        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_view);
        // Markers, the info-window adapter and the map listeners are installed only when
        // AMapUtil.checkReady accepts the map.
        mAMap = fm.getMap();
        if (AMapUtil.checkReady(this, mAMap)) {
            setUpMap();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and removed in onStop, so follow replies arriving while the activity is
        // stopped are not handled.
        DataProxy.getInstance().addDataEventListener(mDataListener, "D620");
    }

    @Override
    protected void onResume() {
        EvLog.i(TAG, "onResume");
        super.onResume();

        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("商家地图");
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishKtvMapViewActivity so the follow-changed result is set before
        // finishing.
        finishKtvMapViewActivity();
    }

    private void finishKtvMapViewActivity() {

        EvLog.i(TAG,"finish the Activity");
        // A result is set only when following was enabled; otherwise the caller gets the
        // platform's default canceled result.
        if (mEnableFollowed) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(INTENT_KEY_IS_FOLLOW_CHANGED, mIsFollowChanged);
            setResult(RESULT_OK, returnIntent);
        }
        KtvMapViewActivity.this.finish();
    }

    @Override
    protected void onStop() {
        // Any pending fix and running route search are abandoned when the activity stops; pressing
        // a button again restarts them.
        stopMyLocation();
        Utils.cancelAsyncTask(mSearchRouteTask);

        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onStop();
    }



	/**
     * 初始化导航栏按钮方式
     */

    private void initNaviBarListener() {

    	mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck reports -1, which is ignored here so clearing the buttons never
                // starts a search.
                if (checkedId != -1) {
                    // Walking, driving and any unknown id use mode 1; only the bus button uses
                    // mode 0.
                    switch (checkedId) {
                        case R.id.walking:
                            mRouteMode = 1;
                            break;
                        case R.id.busline:
                            mRouteMode = 0;
                            break;
                        case R.id.driving:
                            mRouteMode = 1;
                            break;
                        default:
                            mRouteMode = 1;
                            break;
                    }

                    mRouteTypeId = checkedId;

                    // Each selection asks for a fresh fix, and that fix then starts a search of
                    // the chosen type.
                    startMyLocation(true);
                }
            }
        };

        mNavibarGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    @Override
    protected void onPause() {
        // Location updates stop whenever the activity leaves the foreground, so a fix still
        // pending is dropped.
        stopMyLocation();

        MobclickAgent.onPageEnd("商家地图");

        super.onPause();
    }

    /**
     * Platform location callbacks required by the listener interface; fixes are handled only by
     * the AMapLocation overload.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationChanged(AMapLocation location) {

        EvLog.i(TAG,"location change , latitude : " + location.getLatitude() + ", longtitude : " +
                        location.getLongitude() +", city = " + location.getCity() + ", cityCode = " + location
                .getCityCode() );
        // The first fix ends the request, which makes every startMyLocation call a one-shot
        // lookup.
        stopMyLocation();
        mMyLocation = new LatLng(location.getLatitude(), location.getLongitude());
        if (mMyLocationMarker != null) { // 每次定位完成之后，去掉上一次的定位点覆盖物

            mMyLocationMarker.remove();
            mMyLocationMarker = null;
        }

		if (!mSearchRoute) { // 不搜索路线，显示自己和商家的位置
            EvLog.i(TAG,"mSearchRoute : " + mSearchRoute);
			mMyLocationMarker = mAMap.addMarker(new MarkerOptions().position(mMyLocation)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_icon)));

			// The bounds cover the user and every venue, padded by 20 pixels; with the user to the
			// north and two venues to the south, all three end up on screen.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(mMyLocation);
			for (KtvInfo info : mKtvInfoList)//将所有的ktv的位置都加入builder中
			{
				builder.include(new LatLng(info.ktvLatitude, info.ktvLongitude));
			}

			mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 20));
		}
		else if (mSearchRoute) { // 自己位置已知，搜索路线
            // Created on the first route search and reused afterwards.
            if (mRouteSearch == null) {
                mRouteSearch = new RouteSearch(this);
            }
            EvLog.i(TAG,"mSearchRoute : " + mSearchRoute);

            // Cancelling first means only the search started by the latest fix can report back.
            Utils.cancelAsyncTask(mSearchRouteTask);
            mSearchRouteTask = new AsyncTaskCompat<Object, Object, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... params) {
                    // The route always runs from this fix to venue 0, whatever the number of
                    // venues in the list.
                    RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(mMyLocation.latitude,
                            mMyLocation.longitude), new LatLonPoint(mKtvInfoList.get(0).ktvLatitude,
                            mKtvInfoList.get(0).ktvLongitude));
                    RouteSearch.BusRouteQuery query = null; // busroute's query
                    RouteSearch.DriveRouteQuery query2 = null;// driveroute's query
                    RouteSearch.WalkRouteQuery query3 = null;// walkroute's query
                    // Each branch blocks on a network search on the background thread and stores
                    // the result in mRouteResult; an AMapException or an unknown button id returns
                    // false.
                    try {
                        if (mRouteTypeId == R.id.busline) { // 是否是公交路线规划
                            query = new RouteSearch.BusRouteQuery(fromAndTo,
                                    mRouteMode, location.getCityCode(), 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
                            mRouteResult = mRouteSearch.calculateBusRoute(query);// 路径规划公交模式查询
                        }
                        else if (mRouteTypeId == R.id.driving) {// 是否是驾车路线规划
                            query2 = new RouteSearch.DriveRouteQuery(fromAndTo, mRouteMode, null,
                                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
                            mRouteResult = mRouteSearch.calculateDriveRoute(query2);// 路径规划驾车模式查询
                        }
                        else if (mRouteTypeId == R.id.walking) {// 是否是步行路线规划
                            query3 = new RouteSearch.WalkRouteQuery(fromAndTo, mRouteMode);
                            mRouteResult = mRouteSearch.calculateWalkRoute(query3);// 路径规划步行模式查询
                        }
                        else {
                            return false;
                        }
                    } catch (AMapException e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    // The dialog exists here because this task is built only when mSearchRoute is
                    // true, and startMyLocation creates the dialog in that case.
                    mDialog.dismiss();
                    EvLog.v(TAG, "success = " + success + ", mRouteResult = " + mRouteResult);
                    // Success with a null result or no paths only shows the not-found toast; only
                    // an outright failure also clears the route buttons.
                    if (success) {
                        if (mRouteResult != null) {

                            // The result's runtime type, set by whichever calculate method ran,
                            // picks the overlay class, and each branch draws only the first path.
                            if (mRouteResult instanceof WalkRouteResult) {
                                WalkRouteResult walkRouteResult =
                                        (WalkRouteResult) mRouteResult;
                                if (walkRouteResult.getPaths() != null
                                        && walkRouteResult.getPaths().size() > 0) {
                                    WalkPath walkPath = walkRouteResult.getPaths()
                                            .get(0);
                                    mAMap.clear();// 清理地图上的所有覆盖物
                                    // Because the map was just cleared, the venue markers and the
                                    // user marker no longer show once a route is drawn.
                                    WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(KtvMapViewActivity.this, mAMap,
                                            walkPath, walkRouteResult.getStartPos(),
                                            walkRouteResult.getTargetPos());
                                    // removeFromMap before addToMap clears any lines this overlay
                                    // holds, then the route is drawn and the camera fitted to it;
                                    // the bus and driving branches follow the same order.
                                    walkRouteOverlay.removeFromMap();
                                    walkRouteOverlay.addToMap();
                                    walkRouteOverlay.zoomToSpan();
                                }
                                else {
                                    EvToast.show(KtvMapViewActivity.this,
                                            getResources().getString(R.string.em_line_not_found));
                                }
                            } else if (mRouteResult instanceof BusRouteResult) {
                                BusRouteResult busRouteResult =
                                        (BusRouteResult) mRouteResult;
                                if (busRouteResult != null && busRouteResult.getPaths() != null
                                        && busRouteResult.getPaths().size() > 0) {
                                    BusPath busPath = busRouteResult.getPaths().get(0);
                                    mAMap.clear();// 清理地图上的所有覆盖物
                                    BusRouteOverlay routeOverlay = new BusRouteOverlay(KtvMapViewActivity.this,
                                            mAMap, busPath, busRouteResult.getStartPos(),
                                            busRouteResult.getTargetPos());
                                    routeOverlay.removeFromMap();
                                    routeOverlay.addToMap();
                                    routeOverlay.zoomToSpan();
                                }
                                else {
                                    EvToast.show(KtvMapViewActivity.this,
                                            getResources().getString(R.string.em_line_not_found));
                                }
                            } else if (mRouteResult instanceof DriveRouteResult) {
                                DriveRouteResult driveRouteResult =
                                        (DriveRouteResult) mRouteResult;
                                if (driveRouteResult != null && driveRouteResult.getPaths() != null
                                        && driveRouteResult.getPaths().size() > 0) {
                                    DrivePath drivePath = driveRouteResult.getPaths()
                                            .get(0);
                                    mAMap.clear();// 清理地图上的所有覆盖物
                                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                                            KtvMapViewActivity.this, mAMap, drivePath,
                                            driveRouteResult.getStartPos(),
                                            driveRouteResult.getTargetPos());
                                    drivingRouteOverlay.removeFromMap();
                                    drivingRouteOverlay.addToMap();
                                    drivingRouteOverlay.zoomToSpan();
                                }
                                else {
                                    EvToast.show(KtvMapViewActivity.this,
                                            getResources().getString(R.string.em_line_not_found));
                                }
                            }
                        }
                        else {
                            EvToast.show(KtvMapViewActivity.this,
                                    getResources().getString(R.string.em_line_not_found));
                        }

                    }
                    else {
                        EvToast.show(KtvMapViewActivity.this,
                                getResources().getString(R.string.em_search_line_fail));
                        // The buttons are cleared without firing the listener, so choosing the
                        // same mode again retries the search.
                        unCheckRadioButton();
                    }
                }

            };
            mSearchRouteTask.executeParallely();
		}

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        EvLog.i(TAG, "info window is been clicked");
        // Tapping the info window only closes it; entering the venue is done through its own
        // button.
        marker.hideInfoWindow();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // 点击标志物下的信息窗显示或隐藏
        EvLog.i(TAG, "marker is been clicked");
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        }
        else {
            marker.showInfoWindow();
        }
        // Returning true marks the click as handled, so only this toggle runs and the map adds no
        // default response of its own.
        return true;
    }

    // 当Map 加载完毕之后，缩放地图，让Map显示所有的KTV 位置信息
    @Override
    public void onMapLoaded() {
        EvLog.i(TAG, "map has loaded");
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (mKtvInfoList.size() > 1) {
            for (KtvInfo info : mKtvInfoList) {
                builder.include(new LatLng(info.ktvLatitude, info.ktvLongitude));
            }
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 20)); // 包含所有点的地图的显示范围
        }
        else {
            // A single venue cannot form a useful bounds box, so the camera centres on it at zoom
            // 16 and its info window is opened through mFirstMarker.
            KtvInfo info = mKtvInfoList.get(0);
            if (mFirstMarker != null) {

                this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mFirstMarker.showInfoWindow();
                    }

                });
            }
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(info.ktvLatitude,
                    info.ktvLongitude), 16));
        }

        // For search_path, checking the driving button fires the route listener, which starts a
        // driving search once a fix arrives.
        if (mSearchPath) {
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mDriving.setChecked(true);
                }

            });

        }
    }

    /**
     * Runs from onCreate before the map has loaded: addMarkersToMap sets mFirstMarker, which
     * onMapLoaded reads, and onMapLoaded is called only if registered here.
     */
    private void setUpMap() {
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.getUiSettings().setTiltGesturesEnabled(false);// 把地图的偏移角度禁止

        addMarkersToMap();// 往地图上添加标志物

        mAMap.setInfoWindowAdapter(new KtvInfoWindowAdapter());// 添加信息窗的视图到地图上
        mAMap.setOnMarkerClickListener(this);
        mAMap.setOnInfoWindowClickListener(this);
        mAMap.setOnMapLoadedListener(this); // 当地图加载之后，移动视图，显示ktv所在范围
    }

    /**
     * Builds the popup for a venue marker from the list entry its title indexes, wiring the follow
     * checkbox and the enter button to that venue.
     */
    class KtvInfoWindowAdapter implements AMap.InfoWindowAdapter {

        /**
         * Created on first need and reused for later follows from any info window.
         */
        private FollowToast mFollowToast;

        @Override
        public View getInfoContents(final Marker marker) {
            View infoContent = LayoutInflater.from(KtvMapViewActivity.this).inflate(
                    R.layout.map_popup_view, null);

            // With the layout's background removed, the contents sit inside the map's default
            // frame, which getInfoWindow returning null keeps.
            infoContent.setBackgroundDrawable(null);
            TextView name = (TextView) infoContent.findViewById(R.id.ktv_name);
            name.setTextColor(Color.BLACK);
            TextView ph = (TextView) infoContent.findViewById(R.id.ktv_phone);
            ImageButton enter = (ImageButton) infoContent.findViewById(R.id.ktv_entry);
            ph.setTextColor(Color.BLACK);
            final CheckBox followed = (CheckBox) infoContent.findViewById(R.id.follow);

            // 每个信息窗口对应到本地一个ktvInfo的实体上。

            int markIndex = Integer.valueOf(marker.getTitle()); // marker 加入地图的时候，设置的Title就是list的索引
            final KtvInfo ktvInfo = mKtvInfoList.get(markIndex);
            name.setText(ktvInfo.ktvName);
            ph.setText(ktvInfo.ktvPhone);

            // Without follow support the checkbox is hidden and no listener is attached.
            if (!mEnableFollowed) {
                followed.setVisibility(View.GONE);
            } else {
                // The initial state is set before the listener is attached, so building the popup
                // sends no request.
                followed.setChecked(ktvInfo.isFollowed);
                followed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (mIgnoreFollowCheck) {
                            return;
                        }

                        // With a customer id the change goes to the server as D620; without one it
                        // is stored locally through DataHelper.
                        if (EvAppState.getInstance().getCustomerState().getCustomID() != null) {

                            // companyListToastEnabled picks between the FollowToast and a
                            // committing hint; mDataListener hides the hint when the reply
                            // arrives.
                            if (DataHelper.companyListToastEnabled(KtvMapViewActivity.this, true)) {

                                if (mFollowToast == null) {
                                    mFollowToast = new FollowToast(KtvMapViewActivity.this);
                                }
                                mFollowToast.show();
                            } else {
                                if (mProcessingHintView == null) {
                                    mProcessingHintView = new EvProcessingHintView(KtvMapViewActivity.this);
                                    mProcessingHintView.setText(getResources().getString(R.string.ct_committing));
                                }

                                mProcessingHintView.show();
                            }

                            RequestParam requestParam = new RequestParam();
                            requestParam.mMsgID = "D620";

                            // type is "0" when the box becomes checked (follow) and "1" when
                            // unchecked; for example, unchecking sends type 1 with this venue's id
                            // as companyid.
                            String type = "1";
                            if (isChecked) {
                                type = "0";
                            }
                            requestParam.mRequestMap.put("type", type);
                            requestParam.mRequestMap.put("companyid", ktvInfo.ktvId);
                            // The checkbox travels with the request so mDataListener can read its
                            // state and toggle it back if the request fails.
                            requestParam.exMsg = followed;
                            DataProxy.getInstance().requestData(requestParam);
                        } else {
                            // Local removal is reported as success without checking an outcome,
                            // and the follow state is marked changed.
                            if (!isChecked) {
                                DataHelper.removeFollowedCompany(KtvMapViewActivity.this, ktvInfo.ktvId);
                                EvToast.show(KtvMapViewActivity.this, R.string.unfollow_success_hint, Toast.LENGTH_SHORT);
                                mIsFollowChanged = true;
                            } else {
                                FollowedCompanyInfo companyInfo = new FollowedCompanyInfo();
                                companyInfo.companyId  = ktvInfo.ktvId;
                                companyInfo.name  = ktvInfo.ktvName;
                                companyInfo.phone = ktvInfo.ktvPhone;
                                companyInfo.address = ktvInfo.ktvAddress;

                                // A false return from addFollowedCompany is handled as hitting the
                                // limit from getFollowedCompanyMaxCount: the box is set back and
                                // the limit appears in the message.
                                if (DataHelper.addFollowedCompany(KtvMapViewActivity.this, companyInfo)) {
                                    if (DataHelper.companyListToastEnabled(KtvMapViewActivity.this, true)) {
                                        if (mFollowToast == null) {
                                            mFollowToast = new FollowToast(KtvMapViewActivity.this);
                                        }
                                        mFollowToast.show();
                                    } else {
                                        EvToast.show(KtvMapViewActivity.this, R.string.follow_success_hint, Toast.LENGTH_SHORT);
                                    }

                                    mIsFollowChanged = true;
                                } else {
                                    buttonView.setChecked(!isChecked);
                                    int count = DataHelper.getFollowedCompanyMaxCount();
                                    EvToast.show(KtvMapViewActivity.this, getResources().getString(R.string.follow_failed_hint_format, count));
                                }
                            }
                        }
                    }
                });
            }

            // Entering a venue returns its id and code with RESULT_OK and the enter-home flag,
            // then closes the map.
            enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(INTENT_KEY_IS_ENTER_KTV_HOME, true);
                    intent.putExtra(INTENT_KEY_KTV_ID, ktvInfo.ktvId);
                    intent.putExtra(INTENT_KEY_KTV_CODE, ktvInfo.ktvCode);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            return infoContent;
        }

        /**
         * Returning null makes the map use its default window frame with getInfoContents inside.
         */
        @Override
        public View getInfoWindow(Marker arg0) {
            return null;
        }

    }

    /**
     * 开启定位服务，各类线路查询，需要根据自己的实时位置，搜索到最优的线路
     *
     * @param searchRoute
     */

    private void startMyLocation(boolean searchRoute) {

        mSearchRoute = searchRoute;
        // Only route requests show the progress dialog; a plain framing request runs with no
        // dialog.
        if (mSearchRoute) {
            if (mDialog == null) {
                mDialog = new ProgressDialog(this);
                mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mDialog.setMessage(getResources().getString(R.string.ct_searching_line));
                // Cancelling the dialog abandons both the pending fix and any running search, and
                // clears the buttons so the same mode can be chosen again.
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        stopMyLocation();
                        Utils.cancelAsyncTask(mSearchRouteTask);
                        unCheckRadioButton();
                    }
                });
            }
            mDialog.show();
        }

        // If a request is already active, only mSearchRoute changes, and the pending fix follows
        // the new mode.
        if (mAMapLocationManager == null) {
            // GPS is enabled on the proxy before updates are requested from the lbs provider; the
            // first delivered fix ends the request.
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            mAMapLocationManager.setGpsEnable(true);
            // 此方法为每5秒进行一次定位
            mAMapLocationManager.requestLocationUpdates(
                    "lbs", 5000, 10, this);
        }

    }

    private void addMarkersToMap() {
        // Each venue's marker gets its list index as title, for example the third venue is titled
        // "2", which is how getInfoContents finds its data.
        for (int i = 0; i < mKtvInfoList.size(); i++) {
            KtvInfo info = mKtvInfoList.get(i);
            LatLng point = new LatLng(info.ktvLatitude, info.ktvLongitude);
            if (i == 0) {
                // 将第一家商家的marker 保存出来。当只有一家商家，地图加载之后，显示它的信息窗
                mFirstMarker = mAMap.addMarker(new MarkerOptions()
						.position(point).title(String.valueOf(i))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point)));
            }
            else {
            	mAMap.addMarker(new MarkerOptions().position(point).title(String.valueOf(i))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point)));
            }
        }

    }

    /**
     * Does nothing when no request is active; otherwise removes this listener, destroys the proxy
     * and clears the field so startMyLocation builds a new one.
     */
    private void stopMyLocation() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
            mAMapLocationManager = null;
        }
    }

    private void unCheckRadioButton() {
        // The listener is detached during clearCheck so the change events it raises do not reach
        // the route handler, then restored.
        mNavibarGroup.setOnCheckedChangeListener(null);
        mNavibarGroup.clearCheck();// 把路径规划按钮都设置为未选中状态
        mNavibarGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * Handles server replies to follow requests; null packets, packets without an id and other
     * message ids are ignored.
     */
    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            if (recvInfo != null && recvInfo.mMsgID != null) {

                if (recvInfo.mMsgID.equals("D620")) {

                    if (mProcessingHintView != null) {
                        mProcessingHintView.hide();
                    }

                    // The reply's extra object is cast to the CheckBox attached to the request, so
                    // its state shows what the user asked for.
                    CheckBox follow = (CheckBox) recvInfo.mExObject;

                    // Error code 0 means success; the message follows the box's current state, for
                    // example a checked box gives the follow-success text.
                    if (nErrorCode == 0) {

                        String text;
                        if (follow.isChecked()) {
                            text = getResources().getString(R.string.em_follow_success);
                        } else {
                            text = getResources().getString(R.string.em_unfollow_success);
                        }
                        EvToast.show(KtvMapViewActivity.this, text, Toast.LENGTH_SHORT);

                        mIsFollowChanged = true;

                    }
                    else {

                        String text;
                        if (follow.isChecked()) {
                            // Follow failures add a colon before the server's message, while
                            // unfollow failures join it directly.
                            text = getResources().getString(R.string.em_follow_fail) + "：";
                        }
                        else {
                            text = getResources().getString(R.string.em_unfollow_fail);
                        }
                        // On failure the checkbox is toggled back to its state before the request.
                        // The follow listener ignores this toggle, so no request is sent in the
                        // opposite direction.
                        mIgnoreFollowCheck = true;
                        follow.toggle();
                        mIgnoreFollowCheck = false;
                        EvToast.show(KtvMapViewActivity.this, text
                                + recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    };

    /**
     * 展示导航选项
     */
    private void showNavigation() {
        final PackageManager pm = getPackageManager();
        // A zero-coordinate geo intent is used only to list the activities that can view map
        // locations; it is never started.
        Intent locationIntent = new Intent(Intent.ACTION_VIEW);
        locationIntent.setData(Uri.parse("geo:0,0;crs=gcj02?q=0,0"));
        final List<ResolveInfo> infoList = pm.queryIntentActivities(locationIntent, 0);
        // With no map app, navigation stays inside this screen; with exactly one, it opens
        // directly; with several, the remembered choice or the picker decides.
        if (infoList.size() == 0) {
            showNaviViewInner();
        }
        else if (infoList.size() == 1) {
            enterMapApp(infoList.get(0));
        }
        else {
            final SharedPreferences sp = getSharedPreferences(SHARED_FILE, Context.MODE_PRIVATE);
            String packageName = sp.getString(KEY_MAP_APP_PACKAGE_NAME, "");

            // A remembered package that is still installed opens without asking; for example, with
            // three apps where the second matches, the second opens at once.
            for (ResolveInfo info : infoList) {
                if (packageName.equals(info.activityInfo.packageName)) {
                    enterMapApp(info);
                    return;
                }
            }

            // A remembered package that no longer resolves is cleared so the picker appears
            // instead.
            if (!"".equals(packageName)) {
                sp.edit().putString(KEY_MAP_APP_PACKAGE_NAME, "").commit();
            }

            // The dialog and its adapter are built once and keep this call's infoList and
            // preferences for later showings.
            if (mMapPickerDialog == null) {
                mMapPickerDialog = new AlertDialog.Builder(this).setTitle(
                        getResources().getString(R.string.ct_please_select)).
                        setAdapter(new BaseAdapter() {

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                MapSingleChoiceItem item = null;
                                if (convertView != null) {
                                    item = (MapSingleChoiceItem) convertView;
                                }
                                else {
                                    item = new MapSingleChoiceItem(KtvMapViewActivity.this);
                                }
                                item.setMapIcon(infoList.get(position).loadIcon(pm));
                                item.setMapName(infoList.get(position).loadLabel(pm));
                                // Rows are recycled, so the checked state is set in both branches
                                // to match mMapPickerPos.
                                if (position == mMapPickerPos) {
                                    item.setChecked(true);
                                }
                                else {
                                    item.setChecked(false);
                                }
                                return item;
                            }

                            @Override
                            public long getItemId(int arg0) {
                                return 0;
                            }

                            @Override
                            public Object getItem(int arg0) {
                                return null;
                            }

                            @Override
                            public int getCount() {
                                return infoList.size();
                            }
                        }, null).
                        setNegativeButton(R.string.ct_just_once, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Launches the selected app without remembering it.
                                enterMapApp(infoList.get(mMapPickerPos));
                            }
                        }).
                        setPositiveButton(R.string.ct_forever, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saves the selected package so later calls skip the picker, then
                                // launches that app.
                                SharedPreferences.Editor e = sp.edit();
                                e.putString(KEY_MAP_APP_PACKAGE_NAME, infoList.get(mMapPickerPos).activityInfo.packageName);
                                e.commit();
                                enterMapApp(infoList.get(mMapPickerPos));
                            }
                        }).create();
                mMapPickerDialog.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                mMapPickerDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // Row taps only move the selection and redraw the rows; launching waits
                        // for one of the two buttons.
                        mMapPickerPos = arg2;
                        BaseAdapter adapter = (BaseAdapter) mMapPickerDialog.getListView().getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            mMapPickerDialog.show();
        }
    }

    private void showNaviViewInner() {
        // Checking driving starts a driving search through the route listener when driving was not
        // already checked.
        mNavibarGroup.setVisibility(View.VISIBLE);
        mDriving.setChecked(true);
    }

    private void enterMapApp(ResolveInfo info) {
        // The destination is always venue 0, formatted as "lat,lng"; for example, 31.2 and 121.5
        // give "31.2,121.5".
        String name = mKtvInfoList.get(0).ktvName;
        String location = mKtvInfoList.get(0).ktvLatitude + "," + mKtvInfoList.get(0).ktvLongitude;
        String packageName = info.activityInfo.packageName;
        // Packages whose name contains the checked substring get their own marker URI carrying
        // location, title, the GCJ-02 coordinate type and this app's label as src; all others get
        // a standard geo URI.
        if (packageName.contains("baidu")) {
            try {
                StringBuilder builder = new StringBuilder("bdapp://map/marker?");
                builder.append("location=")
                        .append(location)
                        .append("&title=")
                        .append(name)
                        .append("&coord_type=gcj02")
                        .append("&src=")
                        .append(getApplicationInfo().loadLabel(getPackageManager()));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.toString()));
                // Pinning the package sends the intent only to the chosen app; if it cannot be
                // resolved, the in-app route bar is used instead.
                intent.setPackage(packageName);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showNaviViewInner();
            }
        }
        else {
            try {
                // For example, venue name Star at the location above gives
                // geo:31.2,121.5;crs=gcj02?q=31.2,121.5(Star).
                Uri uri = Uri.parse("geo:" + location + ";crs=gcj02?q=" + location + "(" + name + ")");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(packageName);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showNaviViewInner();
            }
        }
    }

    /**
     * 显示KTV列表需要的数据结构
     */
    public static class KtvInfo implements Parcelable {

        public String ktvId;
        public String ktvCode;
        public String ktvName;
        public String ktvPhone;
        public String ktvAddress;
        /**
         * Coordinates used for markers, camera bounds, the route destination and the external map
         * URIs, which label them as GCJ-02.
         */
        public double ktvLatitude;
        public double ktvLongitude;
        /**
         * Sets the follow checkbox's initial state when the info window is built.
         */
        public boolean isFollowed;

        public KtvInfo() {
        }

        @Override
        public String toString() {

            StringBuilder infoStr = new StringBuilder();
            infoStr.append("ktvId = ").append(ktvId).append("ktvCode = ").append(ktvCode).append(", ktvName = ").append(ktvName).append(", ktvPhone = ").append(
                    ktvPhone).append(", ktvAddress = ").append(ktvAddress).append(
                    ", ktvLatitude = ").append(ktvLatitude).append(", ktvLongitude = ").append(
                    ktvLongitude).append(", isFollowed = ").append(isFollowed);

            return infoStr.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the Parcel constructor exactly, since fields are read back by
            // position.
            dest.writeString(ktvId);
            dest.writeString(ktvCode);
            dest.writeString(ktvName);
            dest.writeString(ktvPhone);
            dest.writeString(ktvAddress);
            dest.writeDouble(ktvLatitude);
            dest.writeDouble(ktvLongitude);
            // The flag is written as a one-element boolean array and read back the same way.
            dest.writeBooleanArray(new boolean[]{isFollowed});
        }

        /**
         * Used by the platform to rebuild KtvInfo objects from intent extras, such as the list
         * passed under ktv_list.
         */
        public static final Parcelable.Creator<KtvInfo> CREATOR = new Parcelable.Creator<KtvInfo>() {
            @Override
            public KtvInfo createFromParcel(Parcel in) {
                return new KtvInfo(in);
            }


            @Override
            public KtvInfo[] newArray(int size) {
                return new KtvInfo[size];
            }
        };

        /**
         * Reads the fields in the same order writeToParcel wrote them, ending with the one-element
         * flag array.
         */
        private KtvInfo(Parcel in) {
            ktvId = in.readString();
            ktvCode = in.readString();
            ktvName = in.readString();
            ktvPhone = in.readString();
            ktvAddress = in.readString();
            ktvLatitude = in.readDouble();
            ktvLongitude = in.readDouble();
            boolean[] booleanArrray = new boolean[1];
            in.readBooleanArray(booleanArrray);
            isFollowed = booleanArrray[0];
        }
    }
}
