/*
 * Reads one sample of the device's network state, tags it with the app type, and streams it to the
 * configured server as a length-delimited protobuf over a new TCP socket. If the send succeeds,
 * rows stored earlier as pending are retried and marked sent. If it fails, the sample is saved to
 * the database for a later run. A send is only attempted when a network is active, and the
 * Wi-Fi-only setting blocks it on any other network type.
 */
package net.gallebex.mobip.mobiplib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

import net.gallebex.mobip.mobiplib.storage.DbHelper;
import net.gallebex.mobip.mobiplib.storage.NetStateDataDBObject;
import net.gallebex.mobip.probe.protobuf.Probe;

/**
 * Class responsible to send information to the server
 * 
 */
public class SendInfoTask implements Runnable {
	private Context appContext = null;
	private DbHelper dbConn = null;
	private static final int CONNECT_TIMEOUT_MS = 10000;
	
	private final int appType;
	private final String ip;
	private final int port;
	
	/**
	 * Shared by all instances and used only to log the gap between successful reads. While it is
	 * still 0, the first logged delta equals the current epoch time in milliseconds.
	 */
	private static long lastSampleTime = 0;

	/**
	 * 
	 * Constructs a new SendInfoTask given the application context
	 * 
	 * @param context
	 *            the application context
	 */
	public SendInfoTask(Context context) {
		// The app type defaults to 0.
		this(context, 0);
	}
	
	public SendInfoTask(Context context, int appType) {
		this.appContext = context;
		this.dbConn = DbHelper.getInstance(context);
		this.appType = appType;
		
		// Host and port are read once here, but the Wi-Fi-only flag is read again on every run.
		Settings settings = new Settings(context);
		this.ip = settings.getServerHost();
		this.port = settings.getServerPort();
	}

	@Override
	public void run() {
		try{		
			Settings settings = new Settings(appContext);
			boolean iswifionly = settings.isWifiOnly();
	
			// Obtain the device state data from each provider
			Probe.NetworkStateData netData = null;
			// This is measured before the read, so reads at 1000 ms and 61000 ms log +60000.
			long delta = System.currentTimeMillis() - lastSampleTime;
			
			try {
				netData = DeviceInfoReader.getPhoneData(appContext);
				netData = netData.toBuilder().setAppType(appType).build();
				// This only advances after both the read and the tagging succeed, so a failed read
				// keeps the earlier time.
				lastSampleTime = System.currentTimeMillis();
			} catch (Exception e) {
				Log.e("CTXDATA", "Could not read the device data", e);
			}
			
			if (netData != null) {
				if (sendRegister(netData, iswifionly)) {
					Log.i("CTXDATA", "Data was sent Successfully (+"+ delta +")" + " Probe Time: " + new Date(netData.getProbeTime()));
					//Sending Register Ok, 
					//send a previous failed Register if any
					sendPendingRegisters(iswifionly);
				} else{					
					Log.e("CTXDATA", "Failed to send Data (+"+ delta +")" + " Probe Time: " + new Date(netData.getProbeTime()));
					
					// Unsent samples are stored so that a later successful run can resend them
					// through sendPendingRegisters.
					Long id = this.dbConn.addRegister(netData, 0, 0);
					Log.e("CTXDATA", "Stored with Id " + id + " Probe Time: " + new Date(netData.getProbeTime()));
				}
				// Pruning runs after both the sent branch and the stored branch.
				this.dbConn.deleteOldRegisters();
		    } else
		    	Log.e("CTXDATA", "Data was NULL");
		}catch(Exception e){
			if(e.getMessage() != null)
				Log.e("SENDING", e.getMessage());
			else
				Log.e("SENDING","NULLMESSAGEEXCEPTION");
		}
	}
	
	@SuppressLint("NewApi")
	private void sendPendingRegisters(boolean isWifiOnly) {
		// The lock on the class is shared by all tasks, so two runs at once cannot both walk and
		// resend the same pending rows.
		synchronized (SendInfoTask.class) {			
			ArrayList<NetStateDataDBObject> preg;
			// Any database read error ends the retry quietly, and the rows stay pending for a
			// later run.
			try{
				preg = dbConn.getPendingRegisters();
			}catch(SQLiteDiskIOException e){				
				return;
			}catch(SQLiteCantOpenDatabaseException f){
				return;
			} catch (SQLiteException e) {
				return;
			} catch (VerifyError e) { //Version conflict at SQLiteQueryBuilder.buildQueryString						
				return;
			}
			
			for (NetStateDataDBObject dto : preg) {
				Probe.NetworkStateData data = dto.getData();
				// A row that fails stays unmarked, and the loop goes on with the remaining rows.
				if (sendRegister(data, isWifiOnly)) {
					Log.i("CTXDATA", "Pending report sent " + dto.toString() + " - Probe Time: " + new Date(dto.getData().getProbeTime()));
					dbConn.markRegisterAsSent(dto.getId().longValue());
					Log.i("CTXDATA", "Marked as Sent");
				} else 
					Log.i("CTXDATA", "Failed to Send Pending Report " + dto.toString() + " - Probe Time: " + new Date(dto.getData().getProbeTime()));				
			}
		}//synchronized
	}

	
	private boolean sendRegister(Probe.NetworkStateData netData, boolean isWifiOnly){
		boolean ret = false;
		
		//Nothing is sent when there is no active network
		NetworkInfo ninfo = DeviceInfoReader.getActiveNetworkInfo(appContext);		
		// If there is no active network, this returns false without trying a connection.
		if(ninfo != null){
			int typeOfNetwork = ninfo.getType();
			if (isWifiOnly && typeOfNetwork!=ConnectivityManager.TYPE_WIFI) {
				ret = false;		
			} else if(sendData(netData, ip, port)){
				ret = true;
		  	}
		}		
		return ret;
	}
	
	/**
	 * Opens a new socket for each record and waits at most CONNECT_TIMEOUT_MS to connect. It
	 * writes the message prefixed with its varint length and returns true once the write returns.
	 * Any exception gives false, and both streams are closed in finally.
	 */
	private boolean sendData(Probe.NetworkStateData data, String dest_ip, int dest_port) {
		boolean ret = false;
		Socket sock = new Socket();
		OutputStream os = null;
		try {
			sock.connect(new InetSocketAddress(dest_ip, dest_port), CONNECT_TIMEOUT_MS);
			os = sock.getOutputStream();
			data.writeDelimitedTo(os);
			ret = true;
		} catch (IOException e) {
			
		} catch (Exception e) {

		} finally {
			try {
				if (os != null)
					os.close();
				if (sock != null)
					sock.close();
			} catch (Exception e) {
				;
			}
		}

		return ret;
	}
	
}
