/*
 * Lets the user pick a place by panning a map and hands it on as a Location. While the camera
 * moves, onCameraChange records the center and shows its coordinates. When the camera stops,
 * onCameraChangeFinish starts an asynchronous reverse geocode, and onRegeocodeSearched stores the
 * address, province and city. Submitting packs these with the center into a Location, which is
 * either returned to the caller or passed to AddStationActivity. Separately, a location client
 * started in onResume and stopped in onPause supplies the device fix, which the locate button and
 * the country field use.
 */
package com.lanmevia.solarsystem.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.app.BaseActivity;
import com.lanmevia.solarsystem.model.Location;

import java.util.Locale;

public class MapActivity extends BaseActivity implements
		View.OnClickListener, AMap.OnCameraChangeListener,
		GeocodeSearch.OnGeocodeSearchListener {
	private static final String TAG = MapActivity.class.getSimpleName();
	/**
	 * Center of the map camera, updated on every camera change. These values, not the device fix,
	 * are what putLocationMsg sends and what a reverse-geocode reply must match to be accepted.
	 */
	private double mCurrentLatitude;
	private double mCurrentLongitude;

	public static final String START_FOR_RESULT = "start_for_result";
	/**
	 * Read from the START_FOR_RESULT intent extra, defaulting to false; it decides whether
	 * submitting returns a result or opens AddStationActivity.
	 */
	private boolean isStartForResult;

	private MapView mMapView = null;
	private AMap aMap;

	// 定位需要的声明
	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Device fix from mLocationClient; both stay 0.0 until the first successful fix, which onClick
	 * treats as having no fix yet.
	 */
	private double mLocationLatitude;  //定位位置的经纬度
	private double mLocationLongitude;
	/**
	 * address, mProvince and city come from the last accepted reverse-geocode reply, but country
	 * comes from the device fix, so it can describe a different place than the picked point.
	 */
	private String address;
	private String country;
	private String mProvince;
	private String city;

	private GeocodeSearch mGeocodeSearch;

	private TextView mTexAddress;
	private TextView mTexLongitude;
	private TextView mTexLatitude;
	public static final String LOCATION_INFORMATION = "location_information";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		setView(savedInstanceState);

	}

	private void setView(Bundle savedInstanceState) {
		initToolBar();
		isStartForResult=getIntent().getBooleanExtra(START_FOR_RESULT, false);
		mGeocodeSearch = new GeocodeSearch(this);
		mGeocodeSearch.setOnGeocodeSearchListener(this);

		mMapView = (MapView) findViewById(R.id.station_map);
		if (mMapView != null) {
			// MapView needs each activity lifecycle call forwarded (onCreate here, then onResume,
			// onPause, onDestroy and onSaveInstanceState below) to render and restore its state.
			mMapView.onCreate(savedInstanceState);
			aMap = mMapView.getMap();
			//设置SDK 自带定位消失
			aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示，非必需设置。
			aMap.getUiSettings().setTiltGesturesEnabled(false);//设置倾斜手势不可用
			aMap.getUiSettings().setZoomControlsEnabled(false);
			// Panning drives the picking flow: onCameraChange runs during movement and
			// onCameraChangeFinish starts the address lookup.
			aMap.setOnCameraChangeListener(this);
			// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.setMyLocationEnabled(true);
			MyLocationStyle myLocationStyle = new MyLocationStyle();

			// Refresh interval of 2000 ms for the map's own location layer, separate from the 8000
			// ms interval set on mLocationClient.
			myLocationStyle.interval(2000);

			// 自定义系统定位蓝点
			myLocationStyle.myLocationType(1);
			BitmapDescriptor des = BitmapDescriptorFactory
					.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.location_marker));
			myLocationStyle.myLocationIcon(des);
			aMap.setMyLocationStyle(myLocationStyle);

			aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
		}


		findViewById(R.id.location).setOnClickListener(this);
		findViewById(R.id.address_submit).setOnClickListener(this);
		mTexAddress = (TextView) findViewById(R.id.address);
		mTexLongitude = (TextView) findViewById(R.id.longitude);
		mTexLatitude = (TextView) findViewById(R.id.latitude);

		// The client is only configured here; positioning starts in onResume.
		initLocation();

	}

	/**
	 * Creates the location client with the options from getDefaultOption and attaches
	 * locationListener, without starting positioning.
	 */
	private void initLocation() {
		//初始化定位
		mLocationClient = new AMapLocationClient(getApplicationContext());
		//初始化定位参数
		mLocationOption = getDefaultOption();
		//设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		// 设置定位监听
		mLocationClient.setLocationListener(locationListener);
	}

	/**
	 * 默认的定位参数
	 *
	 */
	private AMapLocationClientOption getDefaultOption() {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
		mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
		mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
		// Continuous positioning every 8000 ms while resumed, because setOnceLocation is false
		// below.
		mOption.setInterval(8000);//可选，设置定位间隔。默认为2秒
		mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
		mOption.setOnceLocation(false);//可选，设置是否单次定位。默认是false
		mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
		// setLocationProtocol is a static call, so this setting is not stored in mOption.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
		mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
		mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
		mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
		return mOption;
	}

	/**
	 * 销毁定位

	 */
	private void destroyLocation() {
		if (null != mLocationClient) {
			/**
			 * 如果AMapLocationClient是在当前Activity实例化的，
			 * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
			 */
			mLocationClient.onDestroy();
			// Nulling the client makes the null checks in onResume and onPause skip it after
			// destruction.
			mLocationClient = null;
			mLocationOption = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		destroyLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// Starts positioning each time the activity comes to the foreground; onPause stops it, so
		// fixes arrive only while the screen is visible.
		if (mLocationClient != null) {
			Log.d(TAG, "mLocationClient startLocation");
			mLocationClient.startLocation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Resets the tilt, then recenters at zoom 15 on the last device fix; with no fix yet (both
		// coordinates 0.0) only the tilt reset happens.
		if (v.getId() == R.id.location) {
			aMap.animateCamera(CameraUpdateFactory.changeTilt(0));
			if (mLocationLatitude != 0.0 || mLocationLongitude != 0.0) {
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(mLocationLatitude, mLocationLongitude), 15));
			}
		} else if (v.getId() == R.id.address_submit) {
			String address = mTexAddress.getText().toString();
			// The address view shows a placeholder while a lookup is pending and the failure
			// string after an empty reply, so submitting is only allowed once a real address is
			// shown.
			if (!address.equals(getString(R.string.get_current_address)) && !"".equals(address)
					&& !address.equals(getString(R.string.unable_get_address))) {
				putLocationMsg();
			} else {
				showToastLong(R.string.unable_get_address_please_skip);
			}
		}
	}


	private void putLocationMsg() {
		// Combines the picked camera center with the fields from the last accepted geocode reply
		// and the device country.
		Location mLocation = new Location();
		mLocation.country = country;
		mLocation.address = address;
		mLocation.city = city;
		mLocation.province = mProvince;
		mLocation.latitude = mCurrentLatitude;
		mLocation.longitude = mCurrentLongitude;
		Intent intent = new Intent(this, AddStationActivity.class);
		intent.putExtra(LOCATION_INFORMATION, mLocation);
		// Started for result, the Location goes back to the caller; otherwise AddStationActivity
		// opens with it. finish() runs in both cases.
		if (isStartForResult) {
			setResult(RESULT_OK, intent);
			Log.d(TAG, "onClick: AddStationUnits  back  to  AddStation");
		} else {
			startActivity(intent);
		}
		finish();
	}

	/**
	 * 地图镜头改变过程中
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Fires repeatedly while the camera moves; showing the placeholder blocks submitting until
		// the new address arrives.
		mTexAddress.setText(getString(R.string.get_current_address));
		LatLng latLng = cameraPosition.target;
		mCurrentLongitude = latLng.longitude;
		mCurrentLatitude = latLng.latitude;
		// Six decimals, e.g. 113.3245 shows as 113.324500; Locale.CHINA keeps '.' as the decimal
		// separator whatever the device locale.
		String x = String.format(Locale.CHINA,"%.6f", latLng.longitude);
		String y = String.format(Locale.CHINA,"%.6f", latLng.latitude);
		mTexLongitude.setText(getString(R.string.longitude) + " " + x );
		mTexLatitude.setText(getString(R.string.latitude) + " " + y );
	}

	/**
	 * 定位完成后的回调

	 */
	private AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			Log.d(TAG, "locationListener 回调");
			if (location != null) {
				// Error code 0 marks a successful fix; only then are the coordinates and country
				// updated, while other codes are logged and keep the previous values.
				if (location.getErrorCode() == 0) {
					mLocationLatitude = location.getLatitude(); // 获取纬度
					mLocationLongitude = location.getLongitude(); // 获取经度
					country = location.getCountry();

				} else {
					Log.e("AmapErr", "Location ERR:" + location.getErrorCode());
				}
			} else {
				Log.e("AmapErr", "location = null");
			}
		}
	};

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		LatLng latLng = cameraPosition.target;
		// Reverse-geocodes the final camera center with a radius of 200 in AMap coordinates; the
		// reply arrives later in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude,
						latLng.longitude), 200, GeocodeSearch.AMAP);
		mGeocodeSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
		System.out.print(resultCode);
		// Replies with any code other than 1000 are ignored, leaving the placeholder shown, so
		// submitting stays blocked.
		if (resultCode == 1000) {
			// The query point must equal the current camera center exactly. A reply for an earlier
			// position, where the camera moved again before it arrived, fails this test and is
			// dropped, so it never overwrites a newer address.
			if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
					&& regeocodeResult.getRegeocodeAddress().getFormatAddress() != null
					&& regeocodeResult.getRegeocodeQuery() != null
					&& regeocodeResult.getRegeocodeQuery().getPoint().getLatitude() == mCurrentLatitude
					&& regeocodeResult.getRegeocodeQuery().getPoint().getLongitude() == mCurrentLongitude) {
				String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
				if (addressName == null || "".equals(addressName)) {
					mTexAddress.setText(R.string.unable_get_address);
				} else {
					mTexAddress.setText(addressName);
				}
				// address is stored even when empty. The submit check reads the TextView, which
				// then shows unable_get_address and blocks submitting.
				address=addressName;

				mProvince = regeocodeResult.getRegeocodeAddress().getProvince();
				city = regeocodeResult.getRegeocodeAddress().getCity();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_skip, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.next) {
			// The skip item continues without a location. It opens AddStationActivity only when
			// not started for result; when started for result, finishing without setResult returns
			// no OK result.
			if (!isStartForResult) {
				Intent intent = new Intent(this, AddStationActivity.class);
				startActivity(intent);
			}
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
