package com.ralnelor.market.diarios.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Classe que permite obter alguns dados específicos do dispositivo e também verificar alguns
 * detalhes sobre o dispositivo atual. <br /> Tabela de Conversão de versão:
 * <ul>
 * <li>Cupcake -> 1.5 - API 3</li>
 * <li>Donut -> 1.6 - API 4</li>
 * <li>Eclair -> 2.1 - API 7</li>
 * <li>Froyo -> 2.2 - API 8</li>
 * <li>Gingerbread -> 2.3.3 - API 10</li>
 * <li>Honeycomb -> 3.2 - API 13</li>
 * <li>IceCreamSandwitch -> 4.0.3 - API 15</li>
 * <li>JellyBean -> 4.1.x - API 16</li>
 * </ul>
 */
public class DeviceHelper {

	/**
	 * These match the TelephonyManager subtype codes, so the switch below can compile against SDKs
	 * that lack them.
	 */
	public static final int NETWORK_TYPE_IDEN = 11;
	public static final int NETWORK_TYPE_EVDO_B = 12;
	public static final int NETWORK_TYPE_LTE = 13;
	public static final int NETWORK_TYPE_EHRPD = 14;
	public static final int NETWORK_TYPE_HSPAP = 15;
	public static final String MIME_TYPE_PDF = "application/pdf";
	
	 /* Request code usado no dialogo de erro do Google Play Services. */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1001;

	/**
	 * Verifica se o dispositivo possui uma aplicação que consegue visualizar pdf.
	 * @param context atividade que será utilizada para acessar o sistema operacional.
	 * @return true - se o dispositivo possuir alguma aplicação que possa visualizar pdf.
	 */
	public static boolean canDisplayPdf(Context context) {
	    // The query uses only a MIME type and no data URI. MATCH_DEFAULT_ONLY keeps only
	    // activities that startActivity could reach.
	    PackageManager packageManager = context.getPackageManager();
	    Intent testIntent = new Intent(Intent.ACTION_VIEW);
	    testIntent.setType(MIME_TYPE_PDF);
	    
	    return packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}
	
	/**
     * Obtem a versão da aplicação atual.
     *
     * @param context atividade a ser acessada.
     * @return versão como uma string ou null se não for possível cumprir o acesso ao recurso
     */
    public static String getAppVersion(Context context) {
        // Stays null only if the package lookup throws NameNotFoundException.
        String result = null;

        try {
            PackageInfo packageInfo =
                            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            result = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
           ex.printStackTrace();
        }
            
        return result;
    }
    
	
	/**
     * Obtem o identificador do dispositivo.
     *
     * @return como uma string
     */
    public static String getDeviceId(Context context) {
    	// ANDROID_ID can be null on some devices. The fallback then asks telephony for the device
    	// id, which needs READ_PHONE_STATE and can itself return null.
    	String deviceId =
    		    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    	
    	if(deviceId == null) {
    		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		deviceId = tm.getDeviceId();
    	}
    	
    	return deviceId;
    }
    
    
    /**
     * Retorna o tipo de conexão do dispositivo
     * @param context contexto usado para acessar o servico de conectividade
     * @return Tipo de conexão como texto. Exemplo: NETWORK_TYPE_HSDPA [2-14 Mbps] [FAST] (WIFI também suportado)
     */
    public static String getNetworkType(Context context){
            // Returns a display label, and the speeds in it are fixed text, not measurements. No
            // active network, a type that is neither Wi-Fi nor mobile, and an unknown subtype all
            // give the same UNKNOWN label.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
            
            NetworkInfo ni = cm.getActiveNetworkInfo();
            String networkType;

            if (ni == null) {
                    // There are no active networks.
                    networkType = "NETWORK_TYPE_UNKNOWN [?] [SLOW]";
            }
            else
            if (ni.getType() == ConnectivityManager.TYPE_WIFI)
            	networkType = "WIFI";
            else
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE){
                    // The subtype is only meaningful for mobile connections, which is why it is
                    // read only here.
                    switch (ni.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                            networkType = "NETWORK_TYPE_1xRTT [50-100 kbps] [SLOW]";
                            break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                            networkType = "NETWORK_TYPE_CDMA [14-64 kbps] [SLOW]";
                            break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                            networkType = "NETWORK_TYPE_EDGE [50-100 kbps] [SLOW]";
                            break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            networkType = "NETWORK_TYPE_EVDO_0 [400-1000 kbps] [FAST]";
                            break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            networkType = "NETWORK_TYPE_EVDO_A [600-1400 kbps] [FAST]";
                            break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                            networkType = "NETWORK_TYPE_GPRS [100 kbps] [SLOW]";
                            break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                            networkType = "NETWORK_TYPE_HSDPA [2-14 Mbps] [FAST]";
                            break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                            networkType = "NETWORK_TYPE_HSPA [700-1700 kbps] [FAST]";
                            break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                            networkType = "NETWORK_TYPE_HSUPA [1-23 Mbps] [FAST]";
                            break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                            networkType = "NETWORK_TYPE_UMTS [400-7000 kbps] [FAST]";
                            break;
                    case NETWORK_TYPE_EHRPD:
                            networkType = "NETWORK_TYPE_EHRPD [1-2 Mbps] [FAST]";
                            break;
                    case NETWORK_TYPE_EVDO_B:
                            networkType = "NETWORK_TYPE_EVDO_B [5 Mbps] [FAST]";
                            break;
                    case NETWORK_TYPE_HSPAP:
                            networkType = "NETWORK_TYPE_HSPAP [10-20 Mbps] [FAST]";
                            break;
                    case NETWORK_TYPE_IDEN:
                            networkType = "NETWORK_TYPE_IDEN [25 kbps] [SLOW]";
                            break;
                    case NETWORK_TYPE_LTE:
                            networkType = "NETWORK_TYPE_LTE [10+ Mbps] [FAST]";
                            break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                            networkType = "NETWORK_TYPE_UNKNOWN [?] [SLOW]";
                            break;
                    }
            }
            else 
            	networkType = "NETWORK_TYPE_UNKNOWN [?] [SLOW]";
            
            return networkType;
    }
	

	/**
	 * Pega o modelo do dispositivo
	 * @return modelo do dispositivo
	 */
	public static String getModel() {
		// Gives "BRAND - MODEL" with both values joined by " - ".
		return String.format("%s - %s", Build.BRAND, Build.MODEL);
	}

	
	public static String getAndroidVersion() 
	{
	    // This is the user-visible release string, not the API level.
	    return Build.VERSION.RELEASE;
	}
	
	/**
	 * Esconde um teclado se houver algum na tela.
	 * 
	 * @param context
	 *            atividade sendo executada
	 * @param view
	 *            token da janela que possui o campo de texto
	 */
	public static void hideKeyboard(Context context, IBinder view) {
		// Failures are only printed. view is a window token, such as the one returned by
		// View.getWindowToken().
		try {
			InputMethodManager mgr = (InputMethodManager)
					context.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(view, 0);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mostra um teclado mesmo se já houver um na tela.
	 * 
	 * @param context
	 *            atividade sendo executada
	 * @param view
	 *            view possuindo um campo de texto
	 */
	public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager)
				context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	
	 /**
     * Verifica se os serviços do google play estão ativados/instalados no dispositivo
     */
    public static boolean checkPlayServices(Activity context) {
        // Returns false for any result other than SUCCESS. Recoverable errors show a dialog whose
        // result comes back with request code 1001, and any other error finishes the activity, so
        // callers should stop setup when this is false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, context,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
            	context.finish();
            }
            
            return false;
        }
        
        return true;
    }
}
