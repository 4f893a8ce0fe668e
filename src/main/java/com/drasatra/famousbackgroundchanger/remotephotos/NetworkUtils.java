/*
 * Two connectivity checks that return false instead of throwing. isConnected asks the
 * ConnectivityManager whether an active network is connected. connectionReachable opens a plain
 * TCP socket to a configurable host and port to see whether the Internet is actually reachable.
 * Failures are logged through Logger. The socket check does blocking network I/O, so it belongs on
 * a background thread, as the image list task uses it.
 */
package com.drasatra.famousbackgroundchanger.remotephotos;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class NetworkUtils {

	public static final String TAG = NetworkUtils.class.getSimpleName();
	
	public static boolean isConnected(Context mContext) {
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null) {
					if (info.isConnected()) {
						return true;
					}
				}
			}
		} catch (Exception ex) {
			// Any exception, for example from a null context, lands here, and the method reports
			// not connected.
			Logger.writeLog(NetworkUtils.class, ex.getMessage());
		}
		return false;

	}
	
	/**
	 * The device can be connected to a network while the Internet is still not reachable,
	 * so this opens a test socket to a public host.
	 * 
	 * @return true if the test socket connected
	 */
	public static boolean connectionReachable() {
		boolean status = false;
        Socket socket = null;
		try {
            // Host and port come from system properties, with port 80 as the default. The
            // constructor connects at once and throws on failure, so reaching the next line means
            // the connection succeeded.
            socket = new Socket(System.getProperty("famousbackgroundchanger.probe.host", "google.com"), Integer.getInteger("famousbackgroundchanger.probe.port", 80));
            status = socket.isConnected();
        }catch (UnknownHostException ex) {
            Logger.writeLog(NetworkUtils.class, "Error connecting to server");
        }catch (IOException ex) {
            Logger.writeLog(NetworkUtils.class, "Error connecting to server");
        }finally {
            // Closing in finally releases the probe socket whether or not the connect succeeded. A
            // close failure is only logged and does not change the result.
            if (socket != null) {
                try {
                    socket.close();
                }catch (IOException ex) {
                    Logger.writeLog(NetworkUtils.class, "Error closing connecting socket test");
                }
            }
        }
		Logger.writeLog(NetworkUtils.class,"Data connectivity change detected, ping test="+status);
        return status;
    }
}
