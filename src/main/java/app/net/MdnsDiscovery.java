/*
 * Discovers mDNS services on the Wi-Fi network with JmDNS and reports them as a JSON array to a
 * SearchDeviceCallBack. startDiscovery checks its inputs and starts a loop thread that, each
 * round, closes the previous JmDNS, starts a fresh one on another thread, waits three seconds and
 * reports services. The listener parses each resolved service's address, port and TXT pairs into a
 * JSONObject kept in serviceMap and posts a message so the handler rebuilds services. stop clears
 * running and the loop closes JmDNS after its current round.
 */
package app.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import io.fogcloud.sdk.mdns.helper.SearchDeviceCallBack;
import io.fogcloud.sdk.mdns.helper.CommonFunc;
import io.fogcloud.sdk.mdns.helper.MDNSErrCode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MdnsDiscovery 
{
	/**
	 * Service type used for listener registration, lookups and removal.
	 */
	public String serviceName;
	public JmDNS jmdns;
	public MdnsServiceListener listener;
	/**
	 * Array rebuilt by updateServices; each round's restart replaces it with an empty one, so a
	 * report holds only services resolved since that restart.
	 */
	public JSONArray services;
	public String serviceType = "";
	public CommonFunc logger = new CommonFunc();
	/**
	 * Set by launchDiscovery and cleared by stopDiscovery; the loop thread checks it before each
	 * round.
	 */
	public boolean running = false;
	public Context context;
	public WifiManager wifiManager = null;
	public WifiManager.MulticastLock lockMulticast;
	/**
	 * Keyed by service instance name; replaced by a new map at each restart.
	 */
	public Map<String, JSONObject> serviceMap = null;
	public SearchDeviceCallBack callback;
	/**
	 * These are constant variables, which lets the handler use them as switch case labels.
	 */
	public final int messageAdded = 1002;
	public final int messageRemoved = 1003;

	public class MdnsServiceListener implements ServiceListener 
	{

		public ServiceInfo serviceInfo;

		@Override
		public void serviceAdded(ServiceEvent serviceEvent) 
		{
		}

		@Override
		public void serviceRemoved(ServiceEvent serviceEvent) 
		{
	        // Posts messageRemoved so the handler rebuilds services without the removed entry.
	        serviceMap.remove(serviceEvent.getName());
	        
	 		Message msg =  new Message();
			msg.what = messageRemoved;
			
			getHandler(MdnsDiscovery.this).sendMessage(msg);
		}
	
		@Override
		public void serviceResolved(ServiceEvent serviceEvent) 
		{
			String serviceName = serviceEvent.getName();
			// A name already in the map is skipped, so the first resolution stays until the map is
			// reset.
			if (!serviceMap.containsKey(serviceName)) 
			{
				serviceInfo = jmdns.getServiceInfo(getServiceName(MdnsDiscovery.this), serviceName);
				
				// No info means no entry and no message.
				if (serviceInfo == null)
					return;

				// TXT record: each entry is a length byte followed by that many bytes
				byte[] buf = serviceInfo.getTextBytes();
				ArrayList<String> tmpDataArray = new ArrayList<String>();
				{
					int i = 0;
					int loop = buf.length;
					while(i < loop) 
					{
						// Masking with 0xff turns the signed byte into 0 to 255; for bytes {3,
						// 'a', '=', 'b'} the length is 3 and the entry is "a=b".
						int len = buf[i++] & 0xff;
						// An entry longer than the remaining bytes ends parsing instead of reading
						// past the array.
						if (len > loop - i)
							break;
						byte[] tmpBuf = new byte[len];
						System.arraycopy(buf, i, tmpBuf, 0, len);
						try {
							tmpDataArray.add(new String(tmpBuf, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
						i = i + len;
					}
				}
				
				try {
					JSONObject jsonObj = new JSONObject();
					String ip = "";
					Inet4Address[] inetAddress = serviceInfo.getInet4Addresses();
					if(inetAddress.length > 0)
					{
						ip = inetAddress[0].toString();
						int index = ip.indexOf("/");
						if(index > -1)
							ip = ip.substring(index + 1);
					}
					jsonObj.put("Name", serviceInfo.getName());
					jsonObj.put("IP", ip);
					jsonObj.put("Port", serviceInfo.getPort());
					for (String str : tmpDataArray) 
					{
						if(!"".equals(str)) {
							// "key=value" stores key and value; an entry without "=" is skipped,
							// and "a=b=c" stores only "b".
							String[] strArr = str.split("=");
							if (strArr.length > 1)
								jsonObj.put(strArr[0], strArr[1]);
						}
					}
					// On JSONException the entry is not stored, but messageAdded is still sent
					// below.
					serviceMap.put(serviceEvent.getName(), jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Posting to the handler rebuilds services on the handler's thread instead of the
				// JmDNS callback thread.
				Message msg = new Message();
				msg.what = messageAdded;
				getHandler(MdnsDiscovery.this).sendMessage(msg);
			}
		}

	}
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so this object must be
	 * built on a thread that has one.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case messageAdded:
					updateServices();
					break;
				case messageRemoved:
					updateServices();
					break;
			}
		}
	};

	public MdnsDiscovery(Context context) 
	{
		this.context = context;
	}
	
	/**
	 * serviceName and callback are replaced even when a search is running and the call is answered
	 * with BUSY_CODE.
	 */
	private void launchDiscovery(String serviceName, SearchDeviceCallBack observer)
	{
		this.serviceName = serviceName;
		this.callback = observer;
		if (!running) 
		{
			running = true;
			if (wifiManager == null) 
				wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			new Thread() {
				@Override
				public void run() {
					// Each round lasts about three seconds, so the callback gets a fresh list
					// roughly that often.
					while (isRunning(MdnsDiscovery.this)) {
						try {
							closeJmdnsFor(MdnsDiscovery.this);
							startJmdnsFor(MdnsDiscovery.this);
							Thread.sleep(3000);
							notifyServices(MdnsDiscovery.this);
						} 
						catch (InterruptedException e) 
						{
							// An interrupted sleep is reported through successCBmDNS with
							// EXCEPTION_CODE and the loop carries on.
							getLogger(MdnsDiscovery.this).successCBmDNS(MDNSErrCode.EXCEPTION_CODE, e.getMessage(), observer);
							e.printStackTrace();
						}
					}
					// the last instance closes once the search stops
					closeJmdnsFor(MdnsDiscovery.this);
				}
			}.start();
		} else
			logger.failureCBmDNS(MDNSErrCode.BUSY_CODE, MDNSErrCode.BUSY, observer);
	}
	
	private void startJmdns()
	{
		// Runs on its own thread and returns at once; the caller's three-second sleep gives it
		// time to set up.
		new Thread() 
		{
			@Override
			public void run() 
			{
				InetAddress inetAddr = null;
				int nLoop = 1;

				setJmdns(MdnsDiscovery.this, null);
				setListener(MdnsDiscovery.this, null);
				setServices(MdnsDiscovery.this, new JSONArray());
				setServiceMap(MdnsDiscovery.this, new HashMap<String, JSONObject>());

				// The first pass resolves the address and creates JmDNS; the next pass registers
				// the listener and ends the loop. Any exception abandons this setup until the next
				// round.
				while (nLoop != 0)
				{
					try 
					{
						if(inetAddr == null || getJmdns(MdnsDiscovery.this) == null)
						{
							if (inetAddr == null)
								inetAddr = resolveLocalAddress(getContext(MdnsDiscovery.this));
							
							if(getJmdns(MdnsDiscovery.this) == null) 
								setJmdns(MdnsDiscovery.this, JmDNS.create(inetAddr));
						}
						else
						{
							nLoop = 0;
							// multicast lock so the Wi-Fi interface delivers mDNS packets
							lockMulticast = getWifiManager(MdnsDiscovery.this).createMulticastLock("mylock");
							// With reference counting each acquire needs a matching release, which
							// closeJmdns supplies once per round.
							lockMulticast.setReferenceCounted(true);
					        lockMulticast.acquire();
							setListener(MdnsDiscovery.this, new MdnsServiceListener());
							getJmdns(MdnsDiscovery.this).addServiceListener(getServiceName(MdnsDiscovery.this), getListener(MdnsDiscovery.this));
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
						break;
					}
				}
			}
		}.start();
	}
	
	private void closeJmdns()
	{
		if (jmdns != null) 
		{
			try {
				jmdns.removeServiceListener(serviceName, listener);
				jmdns.unregisterAllServices();
				jmdns.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// each start acquires a new lock, so the previous one is released here
		if (lockMulticast != null && lockMulticast.isHeld())
			lockMulticast.release();
	}

	public void startDiscovery(String serviceName, SearchDeviceCallBack callback) 
	{
		// A name rejected by checkPara is reported with EMPTY_CODE and a null context with
		// CONTEXT_CODE; only when both pass does discovery launch.
		if (logger.checkPara(serviceName)) 
		{
			if (context != null) 
			{
				launchDiscovery(serviceName, callback);
			} else {
				logger.failureCBmDNS(MDNSErrCode.CONTEXT_CODE, MDNSErrCode.CONTEXT, callback);
			}
		} else {
			logger.failureCBmDNS(MDNSErrCode.EMPTY_CODE, MDNSErrCode.EMPTY, callback);
		}
	}
	
	/**
	 * Only clears the flag; the loop thread closes JmDNS when it next checks running, up to one
	 * round later.
	 */
	private void stopDiscovery(SearchDeviceCallBack callback) 
	{
		if (running)
		{
			running = false;
			logger.successCBmDNS(MDNSErrCode.SUCCESS_CODE, MDNSErrCode.SUCCESS, callback);
		} else {
			logger.failureCBmDNS(MDNSErrCode.CLOSED_CODE, MDNSErrCode.CLOSED, callback);
		}
	}

	public void stop(SearchDeviceCallBack callback) {
		stopDiscovery(callback);
	}

	/**
	 * Builds a new array from the map values and then swaps the reference, so reportServices never
	 * sees a half-filled array.
	 */
	public void updateServices() 
	{
		JSONArray jsonArr = new JSONArray();
		try 
		{
			for (Map.Entry<String, JSONObject> entry : serviceMap.entrySet()) 
			{
				jsonArr.put(entry.getValue());
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		services = jsonArr;
	}

	private void reportServices() 
	{
		logger.onDevsFindmDNS(services, callback);
	}

	public InetAddress resolveLocalAddress(Context context) throws Exception 
	{
		if (wifiManager == null)
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// getIpAddress returns 0 while not connected, which yields 0.0.0.0.
		int ip = wifiInfo.getIpAddress();
		// the Wi-Fi address is a little-endian int
		byte[] ipAddress = new byte[] { (byte) (ip & 0xff), (byte) (ip >> 8 & 0xff), (byte) (ip >> 16 & 0xff),
				(byte) (ip >> 24 & 0xff) };
		return InetAddress.getByAddress(ipAddress);
	}

	/**
	 * These static accessors give the inner and anonymous classes access to the outer instance's
	 * fields and methods.
	 */
	public static boolean isRunning(MdnsDiscovery obj) {
		return obj.running;
	}

	public static void closeJmdnsFor(MdnsDiscovery obj) {
		obj.closeJmdns();
	}

	public static String getServiceName(MdnsDiscovery obj) {
		return obj.serviceName;
	}

	public static Context getContext(MdnsDiscovery obj) {
		return obj.context;
	}

	public static Handler getHandler(MdnsDiscovery obj) {
		return obj.handler;
	}

	public static void startJmdnsFor(MdnsDiscovery obj) {
		obj.startJmdns();
	}

	public static void notifyServices(MdnsDiscovery obj) {
		obj.reportServices();
	}

	public static CommonFunc getLogger(MdnsDiscovery obj) {
		return obj.logger;
	}

	public static JmDNS setJmdns(MdnsDiscovery obj, JmDNS newValue) {
		obj.jmdns = newValue;
		return newValue;
	}

	public static JmDNS getJmdns(MdnsDiscovery obj) {
		return obj.jmdns;
	}

	public static MdnsServiceListener setListener(MdnsDiscovery obj, MdnsServiceListener newValue) {
		obj.listener = newValue;
		return newValue;
	}

	public static MdnsServiceListener getListener(MdnsDiscovery obj) {
		return obj.listener;
	}

	public static JSONArray setServices(MdnsDiscovery obj, JSONArray newValue) {
		obj.services = newValue;
		return newValue;
	}

	public static Map setServiceMap(MdnsDiscovery obj, Map newValue) {
		obj.serviceMap = newValue;
		return newValue;
	}

	public static Map getServiceMap(MdnsDiscovery obj) {
		return obj.serviceMap;
	}

	public static WifiManager getWifiManager(MdnsDiscovery obj) {
		return obj.wifiManager;
	}

}
