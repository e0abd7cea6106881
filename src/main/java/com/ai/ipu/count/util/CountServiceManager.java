/*
 * Fetches the lists of counting-service addresses at class load and hands out one address per
 * request through a load balancer. The static block merges two classpath property files and posts
 * to the two configured URLs. Each response is parsed into a host and port list plus a strategy
 * number, and a LoadBalanceHelper is built for each non-empty list. The getters return null when
 * no balancer was built; otherwise they pick an address by the stored strategy.
 */
package com.ai.ipu.count.util;

import com.ai.ipu.basic.file.PropertiesHelper;
import com.ai.ipu.mobile.net.balance.LoadBalanceHelper;
import com.ai.ipu.mobile.net.http.UnirestUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/***
 *统计服务的负载均衡
 */
public class CountServiceManager {
	public static final String DEFAULT_COUNT_CONFIG = "com/ai/ipu/count/config/count-service.properties";
	public static final String DEFINE_COUNT_CONFIG = "count-service.properties";
	public static LoadBalanceHelper defaultLoadBalance;//平台负载均衡
	public static LoadBalanceHelper defineLoadBalance;

	public static int defaultStrategy; //负载策略
	public static int defineStrategy;

	public static List<InetSocketAddress> defaultAddresses;
	public static List<InetSocketAddress> defineAddresses;

	static {
		try {
			PropertiesHelper defaultConfig = new PropertiesHelper(CountServiceManager.class.getClassLoader().getResourceAsStream(DEFAULT_COUNT_CONFIG));
			PropertiesHelper defineConfig = new PropertiesHelper(CountServiceManager.class.getClassLoader().getResourceAsStream(DEFINE_COUNT_CONFIG));
			// putAll lets a key in count-service.properties override the same key from the bundled
			// default file.
			defaultConfig.putAll(defineConfig);
			try{
				// Errors from the service lookup are printed here. Any fields set before the
				// failure stay set.
				initCountServiceList(defaultConfig);
			}catch (Exception e){
				e.printStackTrace();
			}
			// An empty or missing list leaves the balancer null, which the getters turn into a
			// null address.
			if(defaultAddresses != null && defaultAddresses.size()>0)
				defaultLoadBalance = new LoadBalanceHelper(defaultAddresses);
			if(defineAddresses != null && defineAddresses.size()>0)
				defineLoadBalance = new LoadBalanceHelper(defineAddresses);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static InetSocketAddress getDefaultServiceAddress()
	{
		if(defaultLoadBalance == null)
			return null;
		return getServiceAddress(defaultLoadBalance,defaultStrategy);
	}

	public static InetSocketAddress getDefineServiceAddress()
	{
		if(defineLoadBalance == null)
			return null;
		return getServiceAddress(defineLoadBalance,defineStrategy);
	}

	private static InetSocketAddress getServiceAddress(LoadBalanceHelper loadBalanceHelper,int strategy) {
		// Strategy 1 polls, 2 picks at random and 3 uses the hashcode strategy; 0, a negative
		// number or anything above 3 falls back to polling.
		switch (strategy) {
			case 1:
				return loadBalanceHelper.getHost(LoadBalanceHelper.Strategy.polling);
			case 2:
				return loadBalanceHelper.getHost(LoadBalanceHelper.Strategy.random);
			case 3:
				return loadBalanceHelper.getHost(LoadBalanceHelper.Strategy.hashcode);
			default:
				return loadBalanceHelper.getHost(LoadBalanceHelper.Strategy.polling);
		}
	}

	private static void initCountServiceList(Properties countServiceConfig) throws IOException, UnirestException {
		String defaultUrl = countServiceConfig.getProperty("ipu_count_service");
		String result = UnirestUtil.requestByPost(defaultUrl, null);
		IData serviceConfig = new DataMap(result);
		IDataset datas = serviceConfig.getDataset("COUNT_SERVICE_CONFIG");

		List<InetSocketAddress> serviceAddresses = new ArrayList<InetSocketAddress>();
		// Each row of COUNT_SERVICE_CONFIG gives one address; rows for host a port 9000 and host b
		// port 9001 yield a two-entry list in that order.
		for(int i=0,len=datas.size();i<len;i++){
			String host = datas.getData(i).getString("COUNT_SERVICE_HOST");
			int port = datas.getData(i).getInt("COUNT_SERVICE_PORT");
			InetSocketAddress serviceAddress = new InetSocketAddress(host, port);
			serviceAddresses.add(serviceAddress);
		}

		// When COUNT_SERVICE_STRATEGY is absent the default 1 applies, so polling is used.
		defaultStrategy = serviceConfig.getInt("COUNT_SERVICE_STRATEGY",1);
		defaultAddresses = serviceAddresses;

		// The second lookup repeats the same parsing against the URL under define_count_service
		// and fills the define fields.
		String defineUrl = countServiceConfig.getProperty("define_count_service");
		result = UnirestUtil.requestByPost(defineUrl, null);
		serviceConfig = new DataMap(result);
		datas = serviceConfig.getDataset("COUNT_SERVICE_CONFIG");

		serviceAddresses = new ArrayList<InetSocketAddress>();
		for(int i=0,len=datas.size();i<len;i++){
			String host = datas.getData(i).getString("COUNT_SERVICE_HOST");
			int port = datas.getData(i).getInt("COUNT_SERVICE_PORT");
			InetSocketAddress serviceAddress = new InetSocketAddress(host, port);
			serviceAddresses.add(serviceAddress);
		}

		defineStrategy = serviceConfig.getInt("COUNT_SERVICE_STRATEGY", 1);
		defineAddresses = serviceAddresses;

	}
}
