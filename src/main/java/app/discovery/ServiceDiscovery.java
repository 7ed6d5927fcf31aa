/*
 * Scans the local network over mDNS for services of type serviceType and keeps only instances
 * whose name starts with "MiCO" or "MX1290". Each kept service becomes a JSON object holding its
 * name, first IPv4 address, port and TXT key/value pairs, which is posted through
 * AppUtils.postEventMessage with code 154 and logged. startPolling repeats discoverDevices on a
 * background thread every 3 seconds while the running flag reads true. Each pass creates and
 * closes its own JmDNS instance, so no network state carries over between passes.
 */
package app.discovery;

import app.badge.AppUtils;
import app.badge.LogUtils;

import java.net.Inet4Address;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import org.json.JSONException;
import org.json.JSONObject;

// Discovers EasyLink devices on the local network via mDNS.
public class ServiceDiscovery {

	public String serviceType = "_easylink._tcp.local.";
	/**
	 * Read by the polling thread before every scan; if it is false when the thread starts, no scan
	 * runs and the thread ends.
	 */
	public boolean running = false;

	public class ServiceEventListener implements ServiceListener {


		@Override
		public void serviceRemoved(ServiceEvent serviceEvent) {

		}

		@Override
		public void serviceResolved(ServiceEvent serviceEvent) {

		}

		@Override
		public void serviceAdded(ServiceEvent serviceEvent) {

		}
	}

	public void startPolling() {

		// Each call starts a separate thread, so two calls give two loops scanning side by side.
		Thread discoveryThread = new Thread() {
			public void run() {
				while (isRunning(ServiceDiscovery.this)) {
					try {
						discoverDevices();
						Thread.sleep(3000);
					} catch (InterruptedException error) {
                        LogUtils.logDebug("JmDNS runnable" + error.toString());
						error.printStackTrace();
					}
				}
			}

		};

		discoveryThread.start();
	}

	public static boolean isRunning(ServiceDiscovery discovery) {
		return discovery.running;
	}

	public void discoverDevices() {


		ServiceListener serviceListener = new ServiceListener() {
			public void serviceAdded(ServiceEvent ev) {

			}

			public void serviceRemoved(ServiceEvent event) {
			}

			public void serviceResolved(ServiceEvent ev) {
			}
		};

		JmDNS jmDNS = null;
		try {

			// A fresh instance per pass; it is closed at the end of the try or in the catch, so a
			// failed pass does not leave it open.
			jmDNS = JmDNS.create();
			jmDNS.addServiceListener(serviceType, serviceListener);

			// list waits for mDNS responses before returning, so this call takes most of each
			// pass's time.
			ServiceInfo[] infos = jmDNS.list(serviceType);
			for (ServiceInfo obj : infos) {
				// Entries whose getName() value starts with neither prefix are skipped and produce no
				// event.
				if(obj.getName().startsWith("MiCO") || obj.getName().startsWith("MX1290")){
					ArrayList<String> detailList = new ArrayList<>();
					byte[] infobyte = obj.getTextBytes();
					// TXT data: each entry is a length byte followed by that many bytes
					int index=0,len=infobyte.length;
					while(index<len) {
						// Masking with 0xFF reads the length byte as 0..255 instead of a negative
						// number. For infobyte {3,'a','=','1',1,'x'}: index 0 gives datalen 3 and
						// copies "a=1", index becomes 4; datalen 1 copies "x", index becomes 6 ==
						// len and the loop stops. A length running past the array end makes
						// arraycopy throw, which the outer catch handles, ending the whole pass.
						int datalen = infobyte[index] & 0xFF;
						byte[] nrdata = new byte[datalen];
						System.arraycopy(infobyte, index + 1, nrdata, 0, datalen);
						try {
							detailList.add(new String(nrdata, StandardCharsets.UTF_8));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						index = index + datalen + 1;
						// True when exactly one byte is left after the entry just read, that is,
						// the last entry is followed by one trailing byte.
						if(index == len-1){
                            LogUtils.logDebug("++++mdns5:temp" + new String(nrdata, StandardCharsets.UTF_8));
						}
					}
                    LogUtils.logDebug("++++mdns5:allinfobyte "+ new String(infobyte, StandardCharsets.UTF_8));
					try {
						JSONObject deviceinfo = new JSONObject();
						String ip = "";
						Inet4Address[] inet4Addresses = obj.getInet4Addresses();
						if(inet4Addresses.length>0){
							ip = inet4Addresses[0].toString();
							int pos = ip.indexOf("/");
							if(pos>-1){
								ip = ip.substring(pos+1);
							}
						}
						deviceinfo.put("Name", obj.getName());
						deviceinfo.put("IP", ip);
						deviceinfo.put("Port", obj.getPort());
						// Put after Name, IP and Port, so a TXT key of the same name replaces that
						// value in the JSON.
						for(String s:detailList){// key=value TXT entries
							if(!"".equals(s)){
								// The -1 limit keeps empty fields: "ver=" gives key "ver" and
								// value "", "flag" gives value "", and "a=b=c" gives key "a" and
								// value "b", dropping the rest.
								String[] keyvalue = s.split("=", -1);
								deviceinfo.put(keyvalue[0], keyvalue.length > 1 ? keyvalue[1] : "");
							}
						}
                        AppUtils.postEventMessage(154, 0, deviceinfo.toString());
                        LogUtils.logDebug("JmDNS: " + deviceinfo.toString());
					}catch (JSONException error){
                        LogUtils.logDebug("JmDNS inside" + error.toString());
						error.printStackTrace();
					}
				}
			}
			// Runs only when the whole list was handled without an exception; otherwise the catch
			// below closes the instance.
			jmDNS.removeServiceListener(serviceType, serviceListener);
			jmDNS.close();
		} catch (Exception error) {
            LogUtils.logDebug("JmDNS outside" + error.toString());
			error.printStackTrace();
			if (jmDNS != null) {
				try {
					jmDNS.close();
				} catch (Exception closeError) {
					closeError.printStackTrace();
				}
			}
		}
	}

	public void stopPolling() {

	}

}
