/*
 * Lets the user look up a place on the tracing map from a search bar, then mark it on the map or
 * pass it to an external map app for driving directions. A query goes to onSearch. It first tries
 * to read the query as a latitude and longitude pair and reverse-geocode it. Otherwise it searches
 * local cell data, and when that finds nothing it runs a paged POI search in the default city.
 * Every path fills the shared searchItems list and shows it through updateResultList, and
 * searchByGeo records which path filled it so a tapped row gets the matching marker icon.
 * setBaiduMap must be called before a row is tapped, since showMarker draws on that map.
 */
package com.hl.mromrs.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.hl.mromrs.base.BaseServiceFragment;
import com.hl.mromrs.adapter.SearchResultAdapter;
import com.hl.mromrs.map.LatLngCallback;
import com.hl.mromrs.model.AppInfo;
import com.hl.mromrs.model.CellEntry;
import com.hl.mromrs.model.GeoResult;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.ui.TracingActivity;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.HudFactory;
import com.hl.mromrs.util.NetUtil;
import com.hl.mromrs.util.ToastUtil;
import com.hl.mromrs.view.BottomMenuDialog;
import com.hl.mromrs.view.SearchView;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

/**
 * map自定义搜索栏fragment
 *
 */
public class SearchFragment extends BaseServiceFragment implements OnGetPoiSearchResultListener, LatLngCallback,
        SearchView.SearchListener {

    private View rootView;
    // 自定义搜索栏
    private SearchView searchView;
    /**
     * Last query text; onSearch sets it, and the coordinate parsing, the local lookup and the POI
     * search all read it.
     */
    private String keyword;
    private TextView addressView;
    // 结果listview
    private ListView resultList;

    private PoiSearch poiSearch;
    private SearchResultAdapter resultAdapter;

    private List<String> addresses;
    private ArrayAdapter<String> stringAdapter;
    /**
     * geoIcon marks geocoded or POI results and signalIcon marks local cell entries; both are
     * loaded in initViews and recycled in releaseWork.
     */
    private BitmapDescriptor geoIcon, signalIcon;
    private BaiduMap baiduMap;
    private MarkerOptions markerOptions;
    /**
     * Overlay added by the latest showMarker call, handed to the activity when a row is chosen.
     */
    private Overlay overlay;

    private TracingActivity activity;
    private KProgressHUD progressHud;
    /**
     * Point parsed from a coordinate query; the geocoder callback reads it again to build the
     * result's subtitle.
     */
    private LatLng location;
    // 结果是否来自反地理编码或poi搜索,否则为本地小区数据
    private boolean searchByGeo = false;
    /**
     * Shared by all search paths and the result adapter; each search clears and refills it before
     * the list is refreshed.
     */
    private List<GeoResult> searchItems = new ArrayList<>();
    // poi搜索需要分页查询
    private int pageIndex = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The cast means this fragment can only be hosted by TracingActivity, whose marker and
        // overlay methods are used later.
        activity = (TracingActivity)getActivity();
        rootView = LayoutInflater.from(activity).inflate(R.layout.serachfragment_layout,null);
        initViews();
        return rootView;
    }

    @Override
    public void onBack() {
        hideKeyboard(rootView);
        // The fragment is hidden rather than removed, so its fields and last results remain when
        // it is shown again.
        activity.getSupportFragmentManager().beginTransaction().hide(this).commit();
    }

    @Override
    public void onSearch(String name) {
        hideKeyboard(rootView);
        this.keyword = name;
        // Chooses between the coordinate, local-data and POI paths from the keyword just stored.
        reverseGeocodeKeyword();
    }

    @Override
    public void onPoint(LatLng point, String name) {

        // Receives the row's point and name through the navigate listener registered with the
        // result adapter in updateResultList.
        showMapChooser(point,name);
    }
    /**
     * 根据用户所选点调起地图应用
     * @param point
     */
    private void showMapChooser(final LatLng point,final String name){

        BottomMenuDialog dialog = new BottomMenuDialog(getActivity(),R.layout.custom_dialog,
                new int[]{R.id.baidu,R.id.gaode,R.id.cancel_tv});
        dialog.setListener(new BottomMenuDialog.MenuClickListener() {
            @Override
            public void onMenuClick(BottomMenuDialog dialog, View view) {

                switch (view.getId()){
                    case R.id.baidu:
                        openBaiduMap(point,name);
                        break;
                    case R.id.gaode:
                        // The point is taken as BD09LL and converted before the second app gets
                        // it, while the first app receives it unconverted.
                        LatLng amapPoint = new CoordinateConverter()
                                .from(CoordinateConverter.CoordType.BD09LL)
                                .coord(point)
                                .convert();
                        openAmap(amapPoint,name);
                        break;
                    default:
                        break;

                }
            }
        });

        dialog.show();

        // Each icon is replaced only when an installed app's label equals the listed name exactly;
        // otherwise the layout's image stays.
        ImageView baiduImg = (ImageView)dialog.findViewById(R.id.baidu_img);
        ImageView gaodeImg = (ImageView)dialog.findViewById(R.id.gaode_img);

        List<AppInfo> appInfos = getInstalledMapApps();
        for (AppInfo info : appInfos){

            if(info.getName().equals("百度地图")){

                baiduImg.setBackground(info.getIcon());
            }
            if(info.getName().equals("高德地图")){
                gaodeImg.setBackground(info.getIcon());
            }
        }
    }

    /**
     * 查询设备已经安装的地图应用列表
     * @return
     */
    private List<AppInfo> getInstalledMapApps(){

        // Only these two packages are looked for; the result holds those found, in this order, and
        // is empty when neither is installed.
        String[] packageNames = new String[]{"com.baidu.BaiduMap","com.autonavi.minimap"};
        List<AppInfo> appInfos = new ArrayList<>();
        AppInfo info = null;
        for(String str : packageNames){
            info = getMapAppInfo(getActivity(),str);
            if(info!=null){
                appInfos.add(info);
            }
        }

        return appInfos;
    }
    /**
     * 根据包名查询出APP信息
     * @param context
     * @param packageName
     * @return
     */
    public AppInfo getMapAppInfo(Context context, String packageName)
    {
        // 从pm中检索到当前设备中的应用程序
        PackageManager packageManager = context.getPackageManager();
        // 获取到当前设备中安装的所有的app信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // Scans every installed package and returns on the first name match; null means the
        // package is not installed.
        for (PackageInfo packageInfo : packageInfos)
        {
            if (packageName.equals(packageInfo.packageName))
            {
                AppInfo appInfo = new AppInfo();
                appInfo.setName(packageInfo.applicationInfo.loadLabel(packageManager)
                        .toString());
                appInfo.setPackageName(packageInfo.packageName);
                appInfo.setVersionName(packageInfo.versionName);
                appInfo.setVersionCode(packageInfo.versionCode);
                appInfo.setIcon(packageInfo.applicationInfo.loadIcon(packageManager));

                return appInfo;
            }
        }

        return null;
    }
    /**
     * 百度地图调起导航
     * @param point
     */
    public void openBaiduMap(LatLng point,String name){

        Intent intent = new Intent();
        // The destination is sent as "lat,lng" in that order. When no installed app handles the
        // scheme, the user is told so.
        intent.setData(Uri.parse("baidumap://map/direction?destination="
                + point.latitude+ "," + point.longitude + "&title=" + Uri.encode(name) + "&mode=driving"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, "未安装该地图应用");
        }

    }
    /**
     * 高德地图调起导航
     * @param point
     */
    public void openAmap(LatLng point,String name){

        Intent intent = new Intent();
        // The route starts at the user's position and ends at the given point; the name is
        // URI-encoded so spaces or symbols cannot break the query.
        intent.setData(Uri.parse("amapuri://route/plan/?" +
                "sid=BGVIS1&" +
                "sname=我的位置&" +
                "did=BGVIS2&dlat="
                + point.latitude+ "&dlon=" + point.longitude
                + "&dname=" + Uri.encode(name) + "&dev=0&t=0"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, "未安装该地图应用");
        }
    }

    private void initViews() {
        searchView = (SearchView) rootView.findViewById(R.id.searchview);
        searchView.setListener(this);

        addressView = (TextView) rootView.findViewById(R.id.tv_address);
        resultList = (ListView) rootView.findViewById(R.id.lv_result);

        geoIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
        signalIcon = BitmapDescriptorFactory.fromResource(R.mipmap.signalta);

        progressHud = HudFactory.create(activity, "正在搜索");
        // item点击后在地图上绘制该点,关闭当前fragment
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes searchItems directly, which lines up with the rows because the
                // adapter shows that same list.
                LatLng latLng = searchItems.get(position).getLocation();
                // searchByGeo was set by the last search, which is the one whose rows are on
                // screen.
                if (searchByGeo) {
                    showMarker(latLng, geoIcon);
                } else {
                    showMarker(latLng, signalIcon);
                }
                hideKeyboard(view);
                // The new overlay is handed to the activity before the fragment hides itself.
                activity.setCurrentOverlay(overlay);
                activity.getSupportFragmentManager().beginTransaction().hide(SearchFragment.this).commit();
            }
        });
    }

    public void setBaiduMap(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    /**
     * One MarkerOptions is reused and moved. Each call still adds a separate overlay, and only the
     * newest is kept in overlay. The map then animates to the point at zoom 19.
     */
    private void showMarker(LatLng point, BitmapDescriptor icon) {
        if (markerOptions == null) {
            markerOptions = new MarkerOptions()
                    .position(point)
                    .icon(icon);
        } else {
            markerOptions.position(point).icon(icon);
        }
        activity.setMarker(markerOptions);
        overlay = baiduMap.addOverlay(markerOptions);
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(point, 19f);
        baiduMap.animateMapStatus(update);
    }

    private void updateResultList() {
        // Rows are only shown when the network check passes, even for local cell data; without it
        // a toast appears and the old rows stay.
        if (NetUtil.isNetworkAvailable(connectivityManager, activity)) {
            if (resultAdapter == null) {
                // The first call creates the adapter around searchItems; later calls hand it the
                // same list and scroll back to the top.
                resultAdapter = new SearchResultAdapter(activity, searchItems);
                resultAdapter.setOnNavigateListener(this);
                resultList.setAdapter(resultAdapter);
            } else {
                resultAdapter.setResults(searchItems);
                resultList.setSelection(0);
            }
        } else {
            ToastUtil.show(activity, getResources().getString(R.string.checkNet));
        }
    }

    private void reverseGeocodeKeyword() {
        // 先尝试将关键字解析为经纬度
        String[] split = keyword.split(",");
        if(split.length == 2){
            // 解析成功,尝试解析为double值
            try {
                // Double.valueOf ignores surrounding spaces, so "30.5, 114.3" also parses; any
                // non-number throws and sends the query to the local search.
                double lat = Double.valueOf(split[0]);
                double lon = Double.valueOf(split[1]);
                location = new LatLng(lat, lon);
            }catch (Exception ex) {
                // 解析失败,尝试正常搜索
                loadLocalData();
                return;
            }
        } else {
            // 解析失败,尝试使用中文"，"分割
            String[] split1 = keyword.split("，");
            if(split1.length == 2){
                try {
                    double lat = Double.valueOf(split1[0]);
                    double lon = Double.valueOf(split1[1]);
                    location = new LatLng(lat, lon);
                }catch (Exception ex) {
                    // 解析失败,尝试正常搜索
                    loadLocalData();
                    return;
                }
            } else {
                loadLocalData();
                return;
            }
        }
        // 校验成功后,调用反地理编码api
        searchByGeo = true;
        // The typed pair is taken as GPS coordinates and converted into the map's system. The
        // converted point is both queried and stored in the result, while the subtitle shows the
        // numbers as typed.
        final CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(location);
        final LatLng converted = converter.convert();
        final GeoCoder instance = GeoCoder.newInstance();
        instance.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // The coder is released once its answer is in.
                instance.destroy();
                // On failure only a log line is written; searchItems and the list keep the
                // previous results.
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    DebugLog.logError("反地理编码结果","没有找到检索");
                    return;
                } else {
                    DebugLog.logError("反地理编码结果", reverseGeoCodeResult.getSematicDescription());
                    // 获取反地理编码结果
                    searchItems.clear();
                    GeoResult result = new GeoResult(converted, reverseGeoCodeResult.getSematicDescription(),
                            "纬度:" + location.latitude + " 经度:" + location.longitude);
                    searchItems.add(result);
                    updateResultList();
                }
            }
        });
        instance.reverseGeoCode(new ReverseGeoCodeOption().location(converted));
    }

    private void loadLocalData() {
        searchByGeo = false;
        searchItems.clear();
        // Matches the keyword against cell data in every table of workDb; an empty match falls
        // through to the POI search.
        List<CellEntry> entries = workDb.findCellsInAllTables(keyword);
        if(entries.size() == 0){
            // 模糊搜索无结果,使用poi搜索
            searchPoi(pageIndex);
            return;
        }
        for(CellEntry entry : entries){
            searchItems.add(new GeoResult(entry));
        }
        ToastUtil.show(activity,"总共查到" + entries.size() + "个相关小区");
        updateResultList();
    }

    /**
     * 分页poi搜索
     * @param pageIndex 页码
     */
    private void searchPoi(int pageIndex) {
        // Set so POI rows get the geo icon, like geocoded ones.
        searchByGeo = true;
        // Each query creates a new PoiSearch whose callbacks come to this fragment; releaseWork
        // destroys the one held here.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        // Searches only AppConstants.defaultCity, 20 results per page.
        poiSearch.searchInCity(new PoiCitySearchOption().city(AppConstants.defaultCity)
                .keyword(keyword).pageNum(pageIndex).pageCapacity(20));
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A null result or not-found ends the search with a message, and searchItems keeps its
        // previous contents.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            progressHud.dismiss();
            ToastUtil.show(activity, getResources().getString(R.string.result_no_found));
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // 检索结果正常返回
            List<PoiInfo> allPoi = poiResult.getAllPoi();
            if (searchItems.size() > 0) {
                searchItems.clear();
            }
            for (int i = 0; i < allPoi.size(); i++) {
                searchItems.add(new GeoResult(allPoi.get(i).location, allPoi.get(i).name, allPoi.get(i).address));
            }
            // The count is the total over all pages, so it can exceed the at most 20 rows listed.
            ToastUtil.show(activity, "总共查到" + poiResult.getTotalPoiNum() + "个兴趣点");
            // Dismissing the progress view and updating the adapter are posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressHud.dismiss();
                    updateResultList();
                }
            });
            return;
        }
        // Example: suggestions for cities A and B build the message from A and B, each followed by
        // a comma, before the closing text. Error codes other than the three handled here give no
        // feedback.
        if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            progressHud.dismiss();
            String strInfo = "在";
            for (CityInfo cityInfo : poiResult.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            ToastUtil.show(activity, strInfo);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
            progressHud.dismiss();
            ToastUtil.show(activity, getResources().getString(R.string.result_no_found));
        } else {
            ToastUtil.show(activity, poiDetailResult.getName() + ":" + poiDetailResult.getAddress());
        }
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void resumeWork() {
        com.umeng.analytics.MobclickAgent.onPageStart("searchFragment");
        // Each resume refreshes the address label from the shared constant.
        addressView.setText(AppConstants.currentAddress);
    }

    @Override
    public void pauseWork() {
        com.umeng.analytics.MobclickAgent.onPageEnd("searchFragment");
    }

    @Override
    public void releaseWork() {
        // poiSearch is still null if no POI search has run.
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        baiduMap = null;
        // Once recycled, the icons cannot be drawn again, so no marker may be placed after
        // release.
        geoIcon.recycle();
        geoIcon = null;
        signalIcon.recycle();
        signalIcon = null;
        stringAdapter = null;
        markerOptions = null;
        overlay = null;
    }
}
