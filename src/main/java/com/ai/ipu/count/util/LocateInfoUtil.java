/*
 * Starts a single Amap location fix and keeps the latest result in a static LocateInfo, which
 * getLocationInfo flattens into one '###'-separated string. locate() replaces any earlier client,
 * sets up high-accuracy, one-time positioning that includes the address, and starts it. The fix
 * arrives later in the listener, which copies the fields into the shared info or, on an error
 * code, writes the error text into the country field. getInstance returns the lazily created
 * singleton and refreshes its context from IpuCount each time.
 */
package com.ai.ipu.count.util;

import android.content.Context;
import android.widget.Toast;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.info.LocateInfo;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocateInfoUtil {

	protected final String TAG = getClass().getSimpleName();
	private Context context;

	private LocateInfoUtil(){}

	/**
	 * The holder class is loaded only on first use, so the singleton is created lazily and once.
	 */
	private static class InstanceHolder {
		private static LocateInfoUtil instance = new LocateInfoUtil();
	}

	public static LocateInfoUtil getInstance() {
		LocateInfoUtil instance = InstanceHolder.instance;
		// The context is reassigned on every call, so it follows whatever IpuCount currently
		// returns.
		instance.context = IpuCount.getContext();
		return instance;
	}

	private static AMapLocationClient client = null;
	private static AMapLocationClientOption clientOption = null;
	private static AMapLocationListener locationListener = null;
	private static LocateInfo info = new LocateInfo();

	public static void locate() {
		// Each call builds a new client and listener and replaces the static references, after the
		// previous client is destroyed.
		if (client != null) {
			client.onDestroy();
		}
		client = new AMapLocationClient(IpuCount.getContext());
		clientOption = new AMapLocationClientOption();
		//高精度定位模式：会同时使用网络定位和GPS定位，优先返回最高精度的定位结果，以及对应的地址描述信息;
		clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		clientOption.setNeedAddress(true);
		clientOption.setOnceLocation(true);
		clientOption.setWifiActiveScan(true);
		// 设置定位间隔,单位毫秒
		clientOption.setInterval(2000);
		//设置是否允许模拟定位
		clientOption.setMockEnable(false);
		locationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if(null != amapLocation){
					// Error code 0 means success; only then are the twelve fields overwritten, so
					// a failed fix keeps the earlier values except country.
					if(amapLocation.getErrorCode() == 0){
						info.setCountry(amapLocation.getCountry());                 
						info.setProvince(amapLocation.getProvince());               
						info.setCity(amapLocation.getCity());                      
						info.setDistrict(amapLocation.getDistrict());               
						info.setAdCode(amapLocation.getAdCode());                   
						info.setCity_Code(amapLocation.getCityCode());              
						info.setLocate_desc(amapLocation.getDescription());        
						info.setLongitude(String.valueOf(amapLocation.getLongitude()));               
						info.setLatitude(String.valueOf(amapLocation.getLatitude()));                
						info.setAccuracy(String.valueOf(amapLocation.getAccuracy()));                
						info.setProvider(amapLocation.getProvider());             
						info.setAltitude(String.valueOf(amapLocation.getAltitude()));               

						// The toast uses the singleton's context, which is set by getInstance
						// rather than by locate.
						Toast.makeText(InstanceHolder.instance.context,"定位成功："+amapLocation.toString(),3000).show();
					}else {
						info.setCountry(amapLocation.getErrorInfo());
					}
				}
			}
		};

		client.setLocationOption(clientOption);
		client.setLocationListener(locationListener);
		client.startLocation();
	}

	/**
	 * 获取当前位置信息，请查看LocateInfo对象
	 * @return 以###分隔的位置信息
	 */
	public String getLocationInfo() {
		StringBuilder reportInfo = new StringBuilder();
		// Fields are appended in a fixed order of twelve, each null shown as empty, with '###'
		// between them; if only country is 'CN', the result is 'CN' followed by eleven '###'
		// separators.
		if (info != null) {
			reportInfo.append(info.getCountry() == null ? "" : info.getCountry()).append("###");
			reportInfo.append(info.getProvince() == null ? "" : info.getProvince()).append("###");
			reportInfo.append(info.getCity() == null ? "" : info.getCity()).append("###");
			reportInfo.append(info.getDistrict() == null ? "" : info.getDistrict()).append("###");
			reportInfo.append(info.getAdCode() == null ? "" : info.getAdCode()).append("###");
			reportInfo.append(info.getCity_Code() == null ? "" : info.getCity_Code()).append("###");
			reportInfo.append(info.getLocate_desc() == null ? "" : info.getLocate_desc()).append("###");
			reportInfo.append(info.getLongitude() == null ? "" : info.getLongitude()).append("###");
			reportInfo.append(info.getLatitude() == null ? "" : info.getLatitude()).append("###");
			reportInfo.append(info.getAccuracy() == null ? "" : info.getAccuracy()).append("###");
			reportInfo.append(info.getProvider() == null ? "" : info.getProvider()).append("###");
			reportInfo.append(info.getAltitude() == null ? "" : info.getAltitude());
		}
		// Because the fix arrives asynchronously, a call made before the listener fires returns
		// the earlier or empty values.
		return reportInfo.toString();
	}

}
