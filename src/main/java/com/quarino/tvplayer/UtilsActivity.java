package com.quarino.tvplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.holoeverywhere.widget.Toast;

/**
 * Shared helpers for the activities: Flash detection, stored settings, server reachability,
 * channel data download and promotion postponement.
 */
public class UtilsActivity extends SherlockActivity {
	
    //Variables globales
	public Socket socket;
	public int counter;
	public String flashStatus;
	
	//Método para verificar si el dispositivo cuenta con Flash Player o no
	public final void checkFlash(Context c) {

		//Crear intent a una actividad ficticia de Flash Player
		Intent f = new Intent();
		// The component is never launched; it only serves as a probe, since queryIntentActivities
		// returns a match only when that package and activity are installed.
		f.setComponent(new ComponentName("com.adobe.flashplayer", "com.adobe.flashplayer.FlashExpandableFileChooser"));
        final PackageManager packageManager = c.getPackageManager();
    	
    	//Consultar los activities que responden al intent ficticio
    	List<ResolveInfo> list = packageManager.queryIntentActivities(f, 0);
        
    	//La lista no está vacía si Flash está instalado
    	if (list != null && list.size() > 0) {
    		
    		// Both branches store the result so later launches can read "flashplayer" from
    		// "otherConfig" instead of probing again.
    		Toast.makeText(c.getApplicationContext(), "Flash está instalado!", Toast.LENGTH_LONG).show();
    		// The stored values are the strings "si" and "no", which other classes compare
    		// against, so the spelling must stay the same.
    		flashStatus = "si";
    		saveFlashStatus(c);
			
		}else {
			
			//Flash NO está instalado
			Toast.makeText(c.getApplicationContext(), "Flash no instalado!", Toast.LENGTH_LONG).show();
			flashStatus = "no";
			saveFlashStatus(c);
			
		}
	}
	
	//Método para almacenar el estado de la instalación de Flash
	private void saveFlashStatus(Context c) {
		SharedPreferences preferences = c.getSharedPreferences("otherConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("flashplayer", flashStatus);
		// commit() writes synchronously and blocks the caller until the value is on disk.
		editor.commit();
	}
	
	//Método para guardar el número de versión de los canales
	public static void saveChannelVersion(Context c, int v) {
		SharedPreferences preferences = c.getSharedPreferences("otherConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Uses the same "otherConfig" file as the Flash status, not the default preferences.
		editor.putInt("channelVersion", v);
		editor.commit();
	}
	
	//Método para verificar si está disponible la conexión a TV Player
	public final boolean canReachServer() {
    	try {
			// A new Socket replaces the field on every call, and it is closed once it connected.
			socket = new Socket();
			// Waits up to 2000 ms; any failure, including no network, an unknown host or a
			// timeout, returns false.
			socket.connect(new InetSocketAddress("dl.dropboxusercontent.com", 443), 2000);
			socket.close();
    		return true;
		} catch (Exception e) {
			return false;
		}
    }
	
	//Método para recuperar la categoría seleccionada
	public static String getSelectedCategory(Context c) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
		return pref.getString("selectedCategory", "Todos");
	}
	
	//Método para descargar los datos de los canales
	public static String downloadChannelData() {
	     
	        // Inicializar variables
	        HttpClient client = new DefaultHttpClient();
	        
	        //nueva Url
	        HttpGet httpGet = new  HttpGet("https://dl.dropboxusercontent.com/u/10000001/TVPlayer/TVPlayer/TVPlayer_data.txt");
	        // On any failure the builder stays empty, so callers get "" rather than null and must
	        // treat an empty string as a failed download.
	        StringBuilder builder = new StringBuilder();
	 
	        try {
	            HttpResponse response = client.execute(httpGet);
	            StatusLine statusLine = response.getStatusLine();
	            int statusCode = statusLine.getStatusCode();
	            if (statusCode == 200) {
	                HttpEntity entity = response.getEntity();
	                InputStream content = entity.getContent();
	                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	                String line;
	                // readLine drops the line breaks and append adds none, so the lines are joined
	                // with no separator.
	                while ((line = reader.readLine()) != null) {
	                    builder.append(line);
	                }
	            } else {
	                // A status other than 200 is only logged, and an empty string is returned.
	                Log.e(UtilsActivity.class.toString(), "Failed to download file");
	            }
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	            // A download cut short returns "" too, not the part that arrived.
	            builder.setLength(0);
	        } finally {
	            // Closes the response's connection.
	            client.getConnectionManager().shutdown();
	        }
	        return builder.toString();
	    }
	
	//Método para verificar si una aplicación está o no instalada
	public static boolean isAppInstalled(Context c, String packName, String activityClass) {
		
		Intent intent = new Intent();
		
		intent.setComponent(new ComponentName(packName, packName + "." + activityClass));
        
		final PackageManager packageManager = c.getPackageManager();
    	
    	//Consultar los activities que responden al intent ficticio
    	List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
		
	   	//La lista no está vacía si la aplicación está instalada
    	if (list != null && list.size() > 0) return true;
    	else return false;
    	
	}
	
	//Método para comprobar si fue pospuesta la promoción
	public static boolean isPromoPostponeExpired(Context c){
    	Date date = new Date();
    	// postponePromo stores now + 2 days, so the promotion shows again two days after postponing.
    	long today = date.getTime();
    		    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
    	// With no stored value the default equals today, so the check passes and an unpostponed
    	// promotion counts as expired.
    	long pendingUntil = prefs.getLong("pendingUntil", today);
    	
    	if (pendingUntil <= today) return true;
    	else return false;
    	 	
	}
	
	//Método para obtener el último estado de la promoción
	public static boolean isLastPromoEnabled(Context c){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
    	return prefs.getBoolean("lastPromoStateEnabled", false);
	}
	
	//Método para guardar el último estado de la promoción
	public static void saveLastPromoState(Context c, boolean b) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean("lastPromoStateEnabled", b);
	    editor.commit();
	}
	
	//Método para posponer la promoción
	public static void postponePromo(Context appContext) {
		Date date = new Date();
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    calendar.add(Calendar.DAY_OF_MONTH, 2);
	    date.setTime(calendar.getTime().getTime());
	    long pendingUntil = date.getTime();
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putLong("pendingUntil", pendingUntil);
	    editor.commit();
	}
	
	//Método para lanzar la tarea de actualización
	public static void launchUpdateTask(final String apkFileName, final String apkPath, final String sdCard, final String downloadUrl) {
		// Runs on its own thread, so this call returns at once, before any download has finished.
		new UpdateThread(apkFileName, apkPath, sdCard, downloadUrl).start();
	}
	
}
