package com.ralnelor.market.diarios.core.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

/**
 * Classe contendo codigo usado para verificar versoes do android
 */
public class CompatUtils
{

	/** Classe usada para encapsular o tamanho da tela do dispositivo */
	public static class ScreenDimension
	{
		public final int width;
		public final int height;

		public ScreenDimension(int width, int height)
		{
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Compativel com versoes do android >=4.0 e <4.0, define o tamanho do texto.
	 * 
	 * @param webSettings
	 *            a instancia de {@link WebSettings} que ira conter a fonte definida
	 * @param textSize
	 *            o tamanho da fonte como um inteiro no intervalo [0,4]
	 */
	@SuppressLint("NewApi")
	public static void setWebViewTextSize(WebSettings webSettings, int textSize)
	{
		// setTextZoom exists from API 14. Older versions only have the coarse TextSize enum.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// For example, textSize 3 becomes a 150% zoom.
			webSettings.setTextZoom(getTextSizeInPercent(textSize));
		} else
		{
			webSettings.setTextSize(getTextSize(textSize));
		}

	}

	/**
	 * Obtem o tipo de tamanho usado pelo android de acordo com a seguinte
	 * tabela:
	 * <ul>
	 * <li>0 -> SMALLEST</li>
	 * <li>1 -> SMALLER</li>
	 * <li>2 -> NORMAL</li>
	 * <li>3 -> LARGER</li>
	 * <li>4 -> LARGEST</li>
	 * </ul>
	 */
	private static TextSize getTextSize(int value)
	{
		TextSize result = null;

		switch (value)
		{
			case 0:
				result = TextSize.SMALLEST;
				break;
			case 1:
				result = TextSize.SMALLER;
				break;
			case 2:
				result = TextSize.NORMAL;
				break;
			case 3:
				result = TextSize.LARGER;
				break;
			case 4:
				result = TextSize.LARGEST;
				break;
			// Values outside [0,4] fall back to NORMAL.
			default:
				result = TextSize.NORMAL;
				break;
		}

		return result;
	}

	/**
	 * Converte o tamanho da fonte, um inteiro no intervalo [0,4], em percentual de acordo com a seguinte tabela:
	 * <ul>
	 * <li>0 -> 50</li> <li>1 -> 75</li> <li>2 -> 100</li> <li>3 -> 150</li>
	 * <li>4 -> 200</li>
	 * </ul>
	 */
	private static int getTextSizeInPercent(int value)
	{
		int result = 0;

		switch (value)
		{
			case 0:
				result = 50;
				break;
			case 1:
				result = 75;
				break;
			case 2:
				result = 100;
				break;
			case 3:
				result = 150;
				break;
			case 4:
				result = 200;
				break;
			// Values outside [0,4] fall back to 100%.
			default:
				result = 100;
				break;
		}

		return result;
	}

	/**
	 * Compativel com versoes do android >=3.0 e <3.0, envia uma tarefa
	 * assincrona para ser processada.
	 * 
	 * @param task
	 *            a tarefa a ser executada
	 * @param params
	 *            parametros para a execucao da tarefa
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <Params, Progress, Result> void startCompatibleTask(AsyncTask<Params, Progress, Result> task, Params... params)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// From Honeycomb on, execute() runs tasks one at a time on a single thread. The thread
			// pool lets this task run alongside other tasks.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else
		{
			task.execute(params);
		}
	}

	/**
	 * Compativel com versoes do android >=3.2 e <3.2, obtem o tamanho da tela
	 * do dispositivo.
	 * 
	 * @param context
	 *            a atividade atual
	 * @return as dimensoes da tela
	 * 
	 * @see {@link ScreenDimension}
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static ScreenDimension getScreenSize(Context context)
	{
		ScreenDimension result;
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// getSize exists from API 13. Older versions use the width/height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point size = new Point();
			display.getSize(size);
			result = new ScreenDimension(size.x, size.y);

		} else
		{
			result = new ScreenDimension(display.getWidth(), display.getHeight());
		}

		return result;

	}

	/**
	 * Verifica se um programa gerenciador de download existe e pode ser acessado através de um Intent
	 * @param context contexto usado para acessar o gerenciador de pacotes
	 * @return true se o gerenciador de download estiver disponivel
	 */
	public static boolean isDownloadManagerAvailable(Context context)
	{

		boolean res = false;
		try
		{
			// DownloadManager exists from API 9, so earlier versions always return false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Probes the stock Downloads UI activity by its explicit class, so other download
				// apps are not detected.
				intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
				List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				res = list.size() > 0;
			}
		}
		catch (Exception e)
		{
			res = false;
		}
		return res;
	}
	
	
    public static void setViewBackground(View view, Drawable drawable) {
        // setBackground exists only from API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }
    
    public static void setTextViewBackground(TextView textView, Drawable drawable) {
        // Same API 16 rule as setViewBackground, with the test reversed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
           textView.setBackground(drawable);
        } else {
           textView.setBackgroundDrawable(drawable);
        }
    }
    
    // Verificam a versão do Android do dispositivo
	public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
	
	public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
	
	public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
	
	public static boolean hasJellyBeanMR1() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}
	
	public static void clearWebView(WebView webView) {
        // Only replaces the content with a blank page. The WebView stays usable and is not
        // destroyed.
        webView.loadUrl("about:blank");
	}
	
	/**
	 * Define se o botão "Home/Up" na barra de título/ação fica ativo ou não.
	 *
	 * Isso não altera as responsabilidades do aplicativo para gerenciar o que este botão
	 * faz, mas em vez disso, permite apenas que sua utilização seja ativada.
	 *
	 * @param enabled {@code true} para ativá-lo, {@code false} caso contrário.
	 */
	public static void setActionBarHomeButtonEnabled(Activity context, boolean enabled) {
		// The activity must be an ActionBarActivity, or the cast throws ClassCastException. Its
		// support action bar is used on every version, since appcompat draws its own bar and the
		// native getActionBar returns null. Appcompat's bar shows the home button only as its
		// navigation (up) button, so that is shown along with enabling it.
		((ActionBarActivity) context).getSupportActionBar().setHomeButtonEnabled(enabled);
		((ActionBarActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
	}
}
