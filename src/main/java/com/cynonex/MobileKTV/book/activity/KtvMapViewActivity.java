/*
 * Shows KTV venues as markers on an AMap map and lets the user follow or unfollow a venue from its
 * info window. It can also search a route from the user's current position to the first venue.
 * Venues arrive through the Intent, either as a Parcelable KtvInfo list or as a single KtvInfo.
 * Each marker keeps its list index as its title, and the info window adapter parses that index
 * back to find the venue. A location request starts from the my-location button or from the
 * transport radio group, and the first fix stops updates; mSearchRoute, set by startMyLocation,
 * decides whether that fix only frames the map or starts a background route calculation that
 * RouteOverlay draws. Follow edits go through a FollowedCompanyEditor, which is committed and
 * dropped in onPause and recreated in onResume.
 */
package com.cynonex.MobileKTV.book.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.route.Route;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.AMapUtil;
import com.cynonex.MobileKTV.book.FollowedCompanyInfo;
import com.cynonex.MobileKTV.book.RouteOverlay;
import com.cynonex.MobileKTV.book.Utils;
import com.cynonex.MobileKTV.book.data.DataHelper;
import com.cynonex.MobileKTV.book.data.FollowedCompanyEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来从地图显示KTV门店的界面
 **/
public class KtvMapViewActivity extends FragmentActivity implements
        AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
        AMapLocationListener {

    /** 日志 */
    private static final String TAG = KtvMapViewActivity.class.getSimpleName();

    /** 调试开关 */
    private static final boolean DEBUG = false;

    /**
     * 传入的包含list数据的Intent key值
     */
    public static final String INTENT_KEY_KTV_LIST = "ktv_list";

    /**
     * 传入的选中门店的key值
     */
    public static final String INTENT_KEY_SELECTED_KTV = "selected_ktv";

    /**
     * 传入的包含ktv数据的Intent key值
     */
    public static final String INTENT_KEY_KTV = "ktv";

    /**
     * 是否搜索路线
     */
    public static final String INTENT_KEY_SEARCH_PATH = "search_path";

    public static final String INTENT_KTY_TITLE = "title";

    /**
     * One venue passed between screens in Intent extras, with its fields parceled in a fixed
     * order.
     */
    public static class KtvInfo implements Parcelable {
        /** KTV的id */
        public String ktvId;

        /** KTV的名称 */
        public String ktvName;

        /** KTV的电话 */
        public String ktvPhone;

        /** KTV的地址 */
        public String ktvAddress;

        /**
         * KTV的坐标
         *
         * 纬度
         */
        public double ktvLatitude;

        /**
         * 经度
         */
        public double ktvLongitude;

        /**
         * Lets callers fill the public fields directly; until they do, the strings are null and
         * the coordinates are 0.0.
         */
        public KtvInfo() {
        }

        @Override
        public String toString() {
            StringBuilder ktvInfoBuilder = new StringBuilder();
            ktvInfoBuilder.append("ktvId = ").append(ktvId).append(", ktvName = ").append(ktvName)
                    .append(", ktvPhone = ").append(ktvPhone).append(", ktvAddress = ").append(ktvAddress)
                    .append(", ktvLatitude = ").append(ktvLatitude).append(", ktvLongitude = ")
                    .append(ktvLongitude);
            return ktvInfoBuilder.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order must match the read order in KtvInfo(Parcel); a new field has to go
            // in the same position in both methods, or every later value is read into the wrong
            // field.
            dest.writeString(ktvId);
            dest.writeString(ktvName);
            dest.writeString(ktvPhone);
            dest.writeString(ktvAddress);
            dest.writeDouble(ktvLatitude);
            dest.writeDouble(ktvLongitude);
        }

        /**
         * Parcelable needs CREATOR so that getParcelableArrayListExtra and getParcelableExtra in
         * onCreate can rebuild the instances.
         */
        public static final Creator<KtvInfo> CREATOR = new Creator<KtvInfo>() {
            @Override
            public KtvInfo createFromParcel(Parcel source) {
                return new KtvInfo(source);
            }

            @Override
            public KtvInfo[] newArray(int size) {
                return new KtvInfo[size];
            }
        };

        private KtvInfo(Parcel source) {
            ktvId = source.readString();
            ktvName = source.readString();
            ktvPhone = source.readString();
            ktvAddress = source.readString();
            ktvLatitude = source.readDouble();
            ktvLongitude = source.readDouble();
        }
    }

    /**
     * Because getInfoWindow returns null, AMap keeps its default window frame and asks
     * getInfoContents for the inner view.
     */
    class KtvInfoWindowAdapter implements AMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        /**
         * 生成门店信息窗口的内容，marker的title保存门店在列表中的下标
         */
        @Override
        public View getInfoContents(Marker marker) {
            // The view is inflated again each time a window opens, so every checkbox gets its own
            // listener bound to that marker's venue.
            View infoContent = LayoutInflater.from(KtvMapViewActivity.this).inflate(
                    R.layout.map_popup_view, null);

            infoContent.setBackgroundDrawable(null);
            TextView ktvNameText = (TextView) infoContent.findViewById(R.id.ktv_name);
            ktvNameText.setTextColor(Color.BLACK);
            TextView ktvPhoneText = (TextView) infoContent.findViewById(R.id.ktv_phone);
            ktvPhoneText.setTextColor(Color.BLACK);
            CheckBox followCheckBox = (CheckBox) infoContent.findViewById(R.id.follow);

            // The title is the decimal index that addMarkersToMap wrote, so a marker titled "2"
            // shows mKtvInfoList.get(2); this only works for markers whose title holds a list
            // index.
            int kvtIndex = Integer.valueOf(marker.getTitle());
            final KtvInfo ktvInfo = mKtvInfoList.get(kvtIndex);
            ktvNameText.setText(ktvInfo.ktvName);
            ktvPhoneText.setText(ktvInfo.ktvPhone);
            // The initial state is set before the listener is attached, so restoring it does not
            // add or remove a follow or show a toast.
            followCheckBox.setChecked(mFollowedCompanyEditor.isFollowedCompany(ktvInfo.ktvId));

            // 设置关注选项点击监听
            followCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        // 取消关注
                        mFollowedCompanyEditor.removeFollowedCompany(ktvInfo.ktvId);
                        EvToast.show(KtvMapViewActivity.this, R.string.unfollow_success_hint, EvToast.LENGTH_SHORT);
                    } else {
                        // 加入关注
                        FollowedCompanyInfo companyInfo = new FollowedCompanyInfo();
                        companyInfo.companyId = ktvInfo.ktvId;
                        companyInfo.name = ktvInfo.ktvName;
                        companyInfo.phone = ktvInfo.ktvPhone;
                        companyInfo.address = ktvInfo.ktvAddress;

                        // If addFollowedCompany returns false, the box is set back to unchecked
                        // and the toast shows the limit from
                        // DataHelper.getFollowedCompanyMaxCount().
                        if (mFollowedCompanyEditor.addFollowedCompany(companyInfo)) {
                            EvToast.show(KtvMapViewActivity.this, R.string.follow_success_hint, EvToast.LENGTH_SHORT);
                        } else {
                            // 取消勾选
                            buttonView.setChecked(!isChecked);
                            EvToast.show(KtvMapViewActivity.this,
                                getResources().getString(R.string.follow_failed_hint_format,
                                    DataHelper.getFollowedCompanyMaxCount()));
                        }
                    }
                }
            });

            return infoContent;
        }
    }

    /**
     * 高德地图控件引用
     */
    private AMap mAMap;

    /**
     * 我的坐标
     */
    private LatLng mMyLocation;

    /**
     * 包含所有KTV位置信息的数组
     */
    private List<KtvInfo> mKtvInfoList;

    /**
     * 获取我的位置
     */
    private ImageButton mMyLocationBtn;

    /**
     * Non-null only while a location request is active: startMyLocation creates it and
     * stopMyLocation destroys it and sets it to null.
     */
    private LocationManagerProxy mAMapLocationManager;

    /**
     * 用来标记我的位置
     */
    private Marker mMyLocationMarker;

    /**
     * Null between onPause and onResume, because onPause commits and drops it.
     */
    private FollowedCompanyEditor mFollowedCompanyEditor;

    /**
     * Overwritten by each startMyLocation call; onLocationChanged reads it to choose between
     * framing the map and searching a route.
     */
    private boolean mSearchRoute;

    /**
     * True when exactly one venue was passed or the search_path extra is set; it shows the path
     * button and switches the back button drawable.
     */
    private boolean  mEnablePath;

    private Route mRoute;

    /**
     * Written on the background thread in doInBackground and read back on the UI thread in
     * onPostExecute.
     */
    private List<Route> mRouteResult;

    private RadioGroup mNavibarGroup;

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;

    private RadioButton mWalking;

    private RadioButton mBusline;

    private RadioButton mDriving;

    private Button mPath;

    private Button mBack;

    /**
     * Passed as the mode argument to Route.calculateRoute; the navibar listener sets it from the
     * checked radio button.
     */
    private int mRouteMode;

    private ProgressDialog mDialog;

    /**
     * Read from the Intent: it shows the navibar at start, and onMapLoaded checks driving once the
     * map has loaded.
     */
    private boolean mSearchPath;

    /**
     * The most recent route task; it is cancelled before a new one starts, in onStop, and when the
     * progress dialog is cancelled.
     */
    private AsyncTask mSearchRouteTask;

    /**
     * 根据MapView创建AMap控件
     */
    private void setUpMap() {
        //不显示缩放控件
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.getUiSettings().setTiltGesturesEnabled(false);

        addMarkersToMap();

        // 设置Window显示的数据
        mAMap.setInfoWindowAdapter(new KtvInfoWindowAdapter());

        // 设置监听
        mAMap.setOnMarkerClickListener(this);
        mAMap.setOnInfoWindowClickListener(this);

        // 地图加载完成监听
        mAMap.setOnMapLoadedListener(this);
    }

    /**
     * 在Map上添加Markers
     */
    private void addMarkersToMap() {
        // Markers are added in list order, and each title carries its index i; that index is the
        // only link from a marker back to its KtvInfo.
        for (int i = 0; i < mKtvInfoList.size(); ++i) {
            KtvInfo ktvInfo = mKtvInfoList.get(i);
            LatLng location = new LatLng(ktvInfo.ktvLatitude, ktvInfo.ktvLongitude);
            mAMap.addMarker(new MarkerOptions().position(location).title(
                    String.valueOf(i)).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.map_point)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ktv_map_view);

        mFollowedCompanyEditor = new FollowedCompanyEditor(this);

        // 取出Intent传入的数据
        getIntent().getStringExtra(INTENT_KTY_TITLE);
        // The list extra takes precedence; if it is missing, the single venue extra is wrapped in
        // a one-element list, so later code can always index 0.
        mKtvInfoList = getIntent().getParcelableArrayListExtra(INTENT_KEY_KTV_LIST);
        KtvInfo selectedKtvInfo = getIntent().getParcelableExtra(INTENT_KEY_KTV);
        if (mKtvInfoList == null) {
            mKtvInfoList = new ArrayList<KtvInfo>();
            mKtvInfoList.add(selectedKtvInfo);
        }
        // The route always targets element 0, so route search is enabled only when exactly one
        // venue is shown.
        if (mKtvInfoList.size() == 1) {
            mEnablePath = true;
        }

        mSearchPath = getIntent().getBooleanExtra(INTENT_KEY_SEARCH_PATH, false);
        if (mSearchPath) {
            mEnablePath = true;
        }

        mBack = (Button) findViewById(R.id.back);
        if (mEnablePath) {
            mBack.setBackgroundResource(R.drawable.title_back_black);
        }
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPath = (Button) findViewById(R.id.path);
        // Checking driving fires the navibar listener, which starts a route search; if driving is
        // already checked, setChecked(true) changes nothing and no listener call or search
        // follows.
        mPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavibarGroup.setVisibility(View.VISIBLE);
                mDriving.setChecked(true);
            }
        });

        mMyLocationBtn = (ImageButton) findViewById(R.id.my_location);
        mMyLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With searchRoute false, the next fix only places the my-location marker and fits
                // the camera around all points.
                if (AMapUtil.checkReady(KtvMapViewActivity.this, mAMap)) {
                    startMyLocation(false);
                }
            }
        });

        mWalking = (RadioButton) findViewById(R.id.walking);
        mBusline = (RadioButton) findViewById(R.id.busline);
        mDriving = (RadioButton) findViewById(R.id.driving);
        mNavibarGroup = (RadioGroup) findViewById(R.id.navibar_group);
        // Stays hidden until the path button is pressed or the search_path extra shows it.
        mNavibarGroup.setVisibility(View.GONE);

        initNaviBarListener();

        if (mEnablePath) {
            mPath.setVisibility(View.VISIBLE);
        } else {
            mPath.setVisibility(View.INVISIBLE);
        }

        if (mSearchPath) {
            mNavibarGroup.setVisibility(View.VISIBLE);
        }

        // 获取MapView，初始化地图引用
        SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_view));
        mAMap = mapFragment.getMap();

        // setUpMap, and with it markers, the info window adapter and map listeners, only runs when
        // AMapUtil.checkReady accepts mAMap.
        if (AMapUtil.checkReady(this, mAMap)) {
            // 设置地图属性
            setUpMap();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreates the editor that onPause committed and dropped.
        if(mFollowedCompanyEditor == null) {
            mFollowedCompanyEditor = new FollowedCompanyEditor(this);
        }
    }

    @Override
    protected void onStop() {
        // Stopping location and cancelling the route task here keeps fixes and route results from
        // arriving while the activity is not visible.
        stopMyLocation();
        Utils.cancelAsyncTask(mSearchRouteTask);
        super.onStop();
    }

    /**
     * 初始化Navibar监听
     */
    private void initNaviBarListener() {
        mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // -1 means no button is checked, so nothing is searched.
                if (checkedId != -1) {
                    switch (checkedId) {
                        case R.id.walking:
                            // 步行
                            mRouteMode = 23;
                            break;
                        case R.id.busline:
                            // 公交
                            mRouteMode = 0;
                            break;
                        case R.id.driving:
                            // 驾车
                            mRouteMode = 10;
                            break;
                        default:
                            mRouteMode = 23;
                            break;
                    }
                    // Each new selection requests a fresh fix with searchRoute true; the route is
                    // calculated only after that fix arrives.
                    startMyLocation(true);
                }
            }
        };
        mNavibarGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    @Override
    protected void onPause() {
        // commit persists the follow changes made in info windows; the reference is cleared so
        // onResume builds a new editor.
        stopMyLocation();
        if (mFollowedCompanyEditor != null) {
            mFollowedCompanyEditor.commit();
            mFollowedCompanyEditor = null;
        }
        super.onPause();
    }

    /**
     * These LocationListener callbacks are required by the interface; fixes are handled in the
     * AMapLocation overload below.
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
    public void onLocationChanged(final AMapLocation location) {
        // Updates stop at the first fix, so each startMyLocation call yields at most one handled
        // position.
        stopMyLocation();
        mMyLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // The old marker is removed first, so the map never holds more than one my-location
        // marker.
        if (mMyLocationMarker != null) {
            mMyLocationMarker.remove();
            mMyLocationMarker = null;
        }

        if (!mSearchRoute) {
            mMyLocationMarker = mAMap.addMarker(new MarkerOptions().position(mMyLocation).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.my_location_icon)));

            // The bounds cover the user's position and every venue; the camera animates to fit
            // them with 20 pixels of padding.
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            bounds.include(mMyLocation);
            for (KtvInfo ktvInfo : mKtvInfoList) {
                bounds.include(new LatLng(ktvInfo.ktvLatitude, ktvInfo.ktvLongitude));
            }

            // 把所有的点显示在地图中
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 20));
        }

        if (mSearchRoute) {
            // 搜索路线
            Utils.cancelAsyncTask(mSearchRouteTask);
            // The route is calculated on a background thread because Route.calculateRoute is a
            // blocking call that can throw AMapException.
            mSearchRouteTask = new AsyncTask<Object, Object, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... params) {
                    // The route runs from the fix just received to the first venue only, whatever
                    // the list size.
                    Route.FromAndTo fromAndTo = new Route.FromAndTo(
                            new LatLonPoint(mMyLocation.latitude, mMyLocation.longitude),
                            new LatLonPoint(mKtvInfoList.get(0).ktvLatitude,
                                    mKtvInfoList.get(0).ktvLongitude));
                    try {
                        mRouteResult = Route.calculateRoute(
                                KtvMapViewActivity.this, fromAndTo, mRouteMode);
                    } catch (AMapException e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // mDialog is always non-null here, because startMyLocation(true) creates and
                    // shows it before any route search can start.
                    mDialog.dismiss();
                    if (result) {
                        // Only the first returned route is drawn; an empty or null result counts
                        // as success with no route found.
                        if (mRouteResult != null && mRouteResult.size() > 0) {
                            mRoute = mRouteResult.get(0);
                            if (mRoute != null) {
                                RouteOverlay routeOverlay = new RouteOverlay(
                                        KtvMapViewActivity.this, mAMap, mRoute,
                                        mKtvInfoList.get(0).ktvName);
                                routeOverlay.removeFormMap();
                                routeOverlay.addMarkerLine();
                            }
                        } else {
                            EvToast.show(KtvMapViewActivity.this, "找不到路线");
                        }
                    } else {
                        EvToast.show(KtvMapViewActivity.this, "搜索路线失败");
                        // Unchecking on failure lets the user pick the same mode again and still
                        // trigger the listener.
                        unCheckRadioButton();
                    }
                }
            };
            mSearchRouteTask.execute();
        }
    }

    /**
     * 对marker标注点点击响应事件
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Returning true consumes the click, so the map skips its default marker behavior, and a
        // second tap on the same marker closes its window.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.hideInfoWindow();
    }

    @Override
    public void onMapLoaded() {
        // 移动地图视角到合适的位置
        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
        // With several venues, the camera fits them all with 20 pixels of padding; with one, it
        // centers on that venue at zoom 16.
        if (mKtvInfoList.size() > 1) {
            for (KtvInfo ktvInfo : mKtvInfoList) {
                latLngBuilder.include(new LatLng(ktvInfo.ktvLatitude, ktvInfo.ktvLongitude));
            }
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(), 20));
        } else {
            KtvInfo ktvInfo = mKtvInfoList.get(0);
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ktvInfo.ktvLatitude,
                    ktvInfo.ktvLongitude), 16f));
        }

        if (mSearchPath) {
            // Checking driving triggers the route search through the navibar listener; this waits
            // until the map has loaded so the camera is placed first.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDriving.setChecked(true);
                }
            });
        }
    }

    /**
     * 定位我的位置
     */
    private void startMyLocation(boolean searchRoute) {
        // Each call overwrites the flag, so a later call decides how the pending fix is handled.
        mSearchRoute = searchRoute;
        if (mSearchRoute) {
            // The dialog is built once and reused; cancelling it stops location, cancels the route
            // task and clears the selection.
            if (mDialog == null) {
                mDialog = new ProgressDialog(this);
                mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mDialog.setMessage("正在搜索路线...");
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
        // A new request starts only when none is active; a repeated call while a fix is pending
        // just updates mSearchRoute and shows the dialog.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            mAMapLocationManager.requestLocationUpdates(
                    "lbs", 10, 5000, this);
        }
    }

    private void stopMyLocation() {
        // 结束位置获取
        if (mAMapLocationManager != null) {
            // Updates are removed before the proxy is destroyed, and the field is cleared so the
            // next startMyLocation creates a fresh proxy.
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
            mAMapLocationManager = null;
        }
    }

    private void unCheckRadioButton() {
        // The listener is detached while clearing so clearCheck does not start a search, then
        // reattached so later selections still work.
        mNavibarGroup.setOnCheckedChangeListener(null);
        mNavibarGroup.clearCheck();
        mNavibarGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }
}
