package com.ralnelor.market.diarios.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapterExtras;
import com.ralnelor.market.diarios.core.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper para exibicão de banners na aplicação. Os banners podem ser do google
 * admob ou custom (URL, a partir de um serviço).
 * 
 *      Sempre deve-se chamar o metod destroy para liberar recursos.
 */
public class BannerHelper
{
	/**
	 * The activity is held in a static field and replaced on every getInstance call, so every
	 * instance draws into whichever activity asked last, and that activity stays referenced until
	 * the next call.
	 */
	private static Activity context;
	private static BannerHelper instance = new BannerHelper();
	private AdView adView;
	private WebView webView;
	private FrameLayout customBanner;
	/**
	 * Group sent in the banner query. It stays 0 until setIdGroup is called and is read only when
	 * the request is built.
	 */
	private int idGroup = 0;

	private BannerHelper()
	{}

	/**
	 * Obtém uma instância singleton da classe
	 * 
	 * @param context
	 *            atividade que será usada para exibição de um banner
	 * @return singleton
	 */
	public static BannerHelper getInstance(Activity context)
	{
		// Overwrites the shared activity and then returns the same instance, so calls from two
		// activities share one set of banner views.
		BannerHelper.context = context;
		return instance;
	}

	/**
	 * Cria uma nova instância da classe
	 * 
	 * @return a nova instância
	 */
	public BannerHelper newInstance()
	{
		// Replaces the shared singleton. Later getInstance calls return this new object, while the
		// previous one keeps its views until destroy is called on it.
		instance = new BannerHelper();
		return instance;
	}

	private String getServiceURL()
	{
		// country_id has to be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException.
		int country=Integer.valueOf(context.getString(R.string.country_id));
		
		// With country 3 and group 0 the result is url_get_service followed by
		// "bannersByCountry?idCountry=3&idGroup=0". Nothing is inserted between the two, so
		// url_get_service has to end with its own slash.
		return context.getString(R.string.url_get_service).concat(
				String.format("bannersByCountry?idCountry=%d&idGroup=%d", country, idGroup));

	}

	/**
	 * Never returns null. Any network, HTTP or JSON failure, or a failure while closing the
	 * stream, gives an empty list, and LoadTask then falls back to AdMob. The HTTP status is not
	 * checked, so a non-JSON error body ends in parseJSON and becomes an empty list.
	 */
	private List<BannerSummary> getAdvertisingFromServer()
	{
		List<BannerSummary> result = new ArrayList<BannerSummary>();
		InputStream instream = null;

		try
		{

			HttpGet httpRequest = new HttpGet(getServiceURL());

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpRequest);

			HttpEntity entity = response.getEntity();
			instream = entity.getContent();

			result = parseJSON(instream);

		} catch (Exception ex)
		{
			result = new ArrayList<BannerSummary>();
		} finally
		{
			try
			{
				if (instream != null)
				{
					instream.close();
				}
			} catch (Exception closeEx)
			{
				// Reaching this branch discards the list even if parsing succeeded.
				result = new ArrayList<BannerSummary>();
			}
		}

		return result;
	}

	/**
	 * The AdMob banner is shown at once, and the custom list is fetched in the background.
	 * LoadTask then decides which of the two stays visible.
	 */
	public void show()
	{
		try
		{
			showAdView();

			CompatUtils.startCompatibleTask(new LoadTask(), (Void) null);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void hide()
	{

		hideAdView();
		hideCustomBanner();
	}

	private void hideAdView()
	{
		if (adView != null)
		{
			adView.setVisibility(View.GONE);
		}
	}

	private void hideCustomBanner()
	{
		if (customBanner != null)
		{
			customBanner.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the first call inflates the view and picks a banner. Later calls just re-attach the
	 * existing view, so a new list does not change the banner shown. summaries must be non-empty,
	 * because nextInt(0) throws.
	 */
	private void showCustomBanner(final List<BannerSummary> summaries)
	{

		if (customBanner != null)
		{
			// A view can have only one parent, and addView throws IllegalStateException while it
			// is still attached, so it is detached first.
			ViewGroup parent = (ViewGroup) customBanner.getParent();

			if (parent != null)
			{
				parent.removeView(customBanner);
			}

			LinearLayout mainContainer = (LinearLayout) context.findViewById(R.id.main_container);

			mainContainer.addView(customBanner);
			customBanner.setVisibility(View.VISIBLE);

		} else
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			customBanner = (FrameLayout) inflater.inflate(R.layout.custom_banner, null);

			webView = (WebView) customBanner.findViewById(R.id.web_view);
			webView.setScrollContainer(false);
			webView.setWebViewClient(new WebViewClient()
			{

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Links followed inside the banner page load in the same WebView instead of
					// opening another app.
					view.loadUrl(url);

					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
				}

			});

			Random rnd = new Random();
			// nextInt(n) returns an index in [0, n-1].
			final BannerSummary summary = summaries.get(rnd.nextInt(summaries.size()));

			webView.loadUrl(summary.urlImage);

			TextView txtWebView = (TextView) customBanner.findViewById(R.id.txt_web_view);

			txtWebView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{

					// Sem URL propria, o clique passa pelo servico que processa o banner
					if (summary.url.equalsIgnoreCase("null"))
					{
						// The service sends the literal text "null" when a banner has no link of
						// its own. The rewritten URL is stored in the summary, so later clicks
						// skip this branch.
						summary.url = String.format("%sProcessBanner?idBanner=%d",
								context.getString(R.string.url_get_service), summary.idBanner);
					}
					
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(summary.url));
					// The activity context does not strictly need it, but with it the browser
					// opens in its own task.
					browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(browserIntent);
				}
			});

			LinearLayout container = (LinearLayout) context.findViewById(R.id.main_container);

			// Only one of the two banners is visible at a time.
			if (adView != null)
				adView.setVisibility(View.GONE);

			container.addView(customBanner);
		}

	}

	/**
	 * Does nothing if the current activity has no main_container. The AdView is created once and
	 * reused, and later calls only make it visible and move it into the current layout.
	 */
	private void showAdView()
	{

		LinearLayout layout = (LinearLayout) context.findViewById(R.id.main_container);

		if (layout != null)
		{
			if (adView == null)
			{
				// Cria a adView.
				adView = new AdView(context, AdSize.BANNER, context.getString(R.string.admob_id));
				// Inicia uma solicitação genérica.
				AdRequest adRequest = new AdRequest();
				// Inicie o carregamento da adView com a solicitacao
				// generica.
				AdMobAdapterExtras extras = new AdMobAdapterExtras().addExtra("color_bg", "FFFFFF")
						.addExtra("color_bg_top", "FFFFFF").addExtra("color_border", "FFFFFF")
						.addExtra("color_link", "31B6E7").addExtra("color_text", "000000")
						.addExtra("color_url", "31B6E7");
				// The colours are six-digit hex RGB without a leading '#'.
				adRequest.setNetworkExtras(extras);
				adView.loadAd(adRequest);
			} else
			{
				adView.setVisibility(View.VISIBLE);
			}

			// Removing and adding the view again also moves the ad to the end of the container.
			ViewGroup parent = (ViewGroup) adView.getParent();

			if (parent != null)
			{
				parent.removeView(adView);
			}

			layout.addView(adView);

			if (customBanner != null)
				customBanner.setVisibility(View.GONE);
		}
	}

	/**
	 * Processa o JSON retornado pelo servico e a partir disso, gera uma
	 * lista de objetos BannerSummary.
	 * 
	 * @param value
	 *            stream contendo o JSON a ser parseado.
	 * @return lista de objetos BannerSummary gerados a partir do JSON.
	 * @throws Exception
	 *             caso a leitura ou o parse do JSON falhe.
	 */
	private List<BannerSummary> parseJSON(InputStream value) throws Exception
	{
		String strResult = IOUtil.toString(value);

		// The top level must be a JSON array. Each element needs idBanner, description, url and
		// urlImage, or getInt/getString throws and the whole list is lost.
		JSONArray jsonArray = new JSONArray(strResult);
		List<BannerSummary> sites = new ArrayList<BannerSummary>();

		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject obj = jsonArray.getJSONObject(i);
			sites.add(new BannerSummary(obj.getInt("idBanner"), obj.getString("description"), obj.getString("url"), obj
					.getString("urlImage")));
		}

		return sites;
	}

	/**
	 * Only doInBackground runs off the UI thread, and it touches no views. All view changes happen
	 * in onPostExecute.
	 */
	protected class LoadTask extends AsyncTask<Void, String, Boolean>
	{
		private List<BannerSummary> summaries;
		private Exception exception = null;

		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			Boolean result = true;
			try
			{
				summaries = getAdvertisingFromServer();
			} catch (Exception ex)
			{
				exception = ex;
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(final Boolean result)
		{
			// A failure or an empty list keeps the AdMob banner. Any other result swaps it for one
			// custom banner.
			if (exception != null || summaries.size() == 0)
			{
				hideCustomBanner();
				showAdView();
			} else
			{
				hideAdView();
				showCustomBanner(summaries);
			}
		}
	}

	/**
	 * url is the only mutable field, so the click handler can replace the "null" placeholder.
	 */
	final class BannerSummary
	{
		public final int idBanner;
		public final String description;
		public final String urlImage;
		public String url;

		public BannerSummary(int idBanner, String description, String url, String urlImage)
		{
			this.idBanner = idBanner;
			this.description = description;
			this.urlImage = urlImage;
			this.url = url;
		}
	}

	/**
	 * Destroi recursos associados a esta classe
	 */
	public void destroy()
	{
		// This releases the ad and web views held by this instance, so the next show creates new
		// ones. The static activity reference is kept until getInstance is called again.
		if (adView != null)
			adView.destroy();

		if (webView != null)
			webView.destroy();

		adView = null;
		webView = null;
		customBanner = null;
	}

	/**
	 * Define qual &eacute; o grupo do site para o qual o banner ser&aacute;
	 * exibido.
	 * 
	 * @param idGroup valor identificador do grupo
	 */
	public void setIdGroup(int idGroup)
	{
		// Only read when the next request URL is built, so it has to be set before show().
		this.idGroup = idGroup;
	}
}
