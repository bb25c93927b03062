/*
 * Manages the display language by numeric id. updateResources builds a Resources object whose
 * configuration uses the locale for that id, and getString and getResources serve text from it.
 * The chosen id is persisted under the preference key language_key. getResources rebuilds from
 * that stored id whenever ContextUtil reports a different current activity. Registered
 * ILanguageCall listeners are told when updateResources moves to an id different from the stored
 * one. getLocale and locleToId convert between ids and language codes, and getLanguageOptions
 * gives display names in the same id order.
 */
package com.welvivel.fishfinder.godio.tools;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.welvivel.fishfinder.godio.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 语言管理
 */
public class LanguageMg {

	/**
	 * Listeners notified by onCall; setILanCall keeps each instance at most once.
	 */
	private ArrayList<ILanguageCall> mListCall = new ArrayList<LanguageMg.ILanguageCall>();
	private static LanguageMg instance;
	/**
	 * Localized resources from the last updateResources; null until that first runs.
	 */
	private Resources mResources;
	/**
	 * Activity seen at the last rebuild in getResources, compared by reference to detect a change
	 * of activity.
	 */
	private Activity mCurrentActivity;

	public static LanguageMg getOb() {
		if (instance == null) {
			instance = new LanguageMg();
		}
		return instance;
	}

	/**
	 * Language ids. Each value is a case in getLocale, a result of locleToId and the value stored
	 * under language_key, and ids up to 22 are also positions in getLanguageOptions.
	 */
	protected final int FF788_LANGUAGE_ENGLISH = 0;
	protected final int FF788_LANGUAGE_CHINESE = 1;
	protected final int FF788_LANGUAGE_RUSSIA = 2;
	protected final int FF788_LANGUAGE_FRANCE = 3;
	protected final int FF788_LANGUAGE_DEUTSCH = 4;
	protected final int FF788_LANGUAGE_JAPANESE = 5;
	protected final int FF788_LANGUAGE_KOREA = 6;
	protected final int FF788_LANGUAGE_NEDERLANDS = 7;
	protected final int FF788_LANGUAGE_SVENSKA = 8;
	protected final int FF788_LANGUAGE_POLSKA = 9;
	protected final int FF788_LANGUAGE_SUOMI = 10;
	protected final int FF788_LANGUAGE_GREECE = 11;
	protected final int FF788_LANGUAGE_SPANISH = 12;
	protected final int FF788_LANGUAGE_ITALIANO = 13;
	protected final int FF788_LANGUAGE_DANSK = 14;
	protected final int FF788_LANGUAGE_CZECH = 15;
	protected final int FF788_LANGUAGE_PORTUGUESE = 16;
	protected final int FF788_LANGUAGE_TURKISH = 17;
	protected final int FF788_LANGUAGE_SLOVAKIAN = 18;
	protected final int FF788_LANGUAGE_UKRAINIAN = 19;
	protected final int FF788_LANGUAGE_INDONESIA = 20;
	protected final int FF788_LANGUAGE_ROMANIAN = 21;
	protected final int FF788_LANGUAGE_HUNGARIAN = 22;
	protected final int FF788_LANGUAGE_ARABIA = 23;
	protected final int FF788_LANGUAGE_THAILAND = 24;
	protected final int FF788_LANGUAGE_VIETNAM = 25;

	/**
	 * Takes the app's assets, display metrics and configuration, sets the configuration's locale
	 * from getLocale(lid) and builds a new Resources from them. An unknown lid gets English
	 * through getLocale's default.
	 */
	public void updateResources(int lid) {
		Log.i("sonar", "updateResources lid = "+lid);
		Resources res = ContextUtil.getContext().getResources();
		Configuration newCfg = res.getConfiguration();
		DisplayMetrics newDm = res.getDisplayMetrics();
		AssetManager am = res.getAssets();
		newCfg.locale = getLocale(lid);
		mResources = new Resources(am, newDm, newCfg);
		mResources.updateConfiguration(newCfg, newDm);
		// Listeners run only when lid differs from the stored id (default 0), and they are called
		// before setIntConfig stores the new id.
		if (SharePreference.getOb().getIntConfig("language_key", 0) != lid) {
			onCall(lid);
			SharePreference.getOb().setIntConfig("language_key", lid);
		}

	}

	/**
	 * Returns an empty string when no language has been applied yet. Unlike getResources, it never
	 * triggers a rebuild.
	 */
	public String getString(int resID) {
		if (mResources != null) {
			return mResources.getString(resID);
		} else {
			return "";
		}
	}

	public Resources getResources() {
		// Rebuilds on first use or when ContextUtil reports a different activity than at the last
		// rebuild, reapplying the stored id with 0 (English) as the default.
		if(mResources==null||mCurrentActivity!=ContextUtil.getCurrentActivity()){
			mCurrentActivity = ContextUtil.getCurrentActivity();
			updateResources(SharePreference.getOb().getIntConfig("language_key", 0));
		}
		return mResources;

	}

	/**
	 * The identity check over the list makes registering the same object twice a no-op.
	 */
	public void setILanCall(ILanguageCall call) {
		for (int i = 0; i < mListCall.size(); i++) {
			if (call == mListCall.get(i)) {
				return;
			}
		}
		mListCall.add(call);
	}

	/**
	 * Drops all listeners, so later language changes notify no one until listeners register again.
	 */
	public void onDestory() {
		if (mListCall != null) {
			mListCall.clear();
		}
	}

	/**
	 * Calls every listener in registration order with the new id.
	 */
	public void onCall(int nType) {
		for (int i = 0; i < mListCall.size(); i++) {
			mListCall.get(i).onLanguage(nType);
		}
	}

	public interface ILanguageCall {
		public void onLanguage(int nType);
	}

	/**
	 * Maps ids 0 to 25 to bare language codes; for example, 12 gives "es". Any other id, including
	 * a negative one, falls back to "en".
	 */
	protected Locale getLocale(int keyID) {
		Locale mlocale;
		switch (keyID) {
		case FF788_LANGUAGE_ENGLISH:
			mlocale = new Locale("en");
			break;
		case FF788_LANGUAGE_CHINESE:
			mlocale = new Locale("zh");
			break;
		case FF788_LANGUAGE_RUSSIA:
			mlocale = new Locale("ru");
			break;
		case FF788_LANGUAGE_FRANCE:
			mlocale = new Locale("fr");
			break;
		case FF788_LANGUAGE_DEUTSCH:
			mlocale = new Locale("de");
			break;
		case FF788_LANGUAGE_JAPANESE:
			mlocale = new Locale("ja");
			break;
		case FF788_LANGUAGE_KOREA:
			mlocale = new Locale("ko");
			break;
		case FF788_LANGUAGE_NEDERLANDS:
			mlocale = new Locale("nl");
			break;
		case FF788_LANGUAGE_SVENSKA:
			mlocale = new Locale("sv");
			break;
		case FF788_LANGUAGE_POLSKA:
			mlocale = new Locale("pl");
			break;
		case FF788_LANGUAGE_SUOMI:
			mlocale = new Locale("fi");
			break;
		case FF788_LANGUAGE_GREECE:
			mlocale = new Locale("el");
			break;
		case FF788_LANGUAGE_SPANISH:
			mlocale = new Locale("es");
			break;
		case FF788_LANGUAGE_ITALIANO:
			mlocale = new Locale("it");
			break;
		case FF788_LANGUAGE_DANSK:
			mlocale = new Locale("da");
			break;
		case FF788_LANGUAGE_CZECH:
			mlocale = new Locale("cs");
			break;
		case FF788_LANGUAGE_PORTUGUESE:
			mlocale = new Locale("pt");
			break;
		case FF788_LANGUAGE_TURKISH:
			mlocale = new Locale("tr");
			break;
		case FF788_LANGUAGE_SLOVAKIAN:
			mlocale = new Locale("sk");
			break;
		case FF788_LANGUAGE_UKRAINIAN:
			mlocale = new Locale("uk");
			break;
		case FF788_LANGUAGE_INDONESIA:
			mlocale = new Locale("id");
			break;
		case FF788_LANGUAGE_ROMANIAN:
			mlocale = new Locale("ro");
			break;
		case FF788_LANGUAGE_HUNGARIAN:
			mlocale = new Locale("hu");
			break;
		case FF788_LANGUAGE_ARABIA:
			mlocale = new Locale("ar");
			break;
		case FF788_LANGUAGE_THAILAND:
			mlocale = new Locale("th");
			break;
		case FF788_LANGUAGE_VIETNAM:
			mlocale = new Locale("vi");
			break;


		default:
			mlocale = new Locale("en");
		}
		return mlocale;

	}

	/**
	 * Reverse of getLocale by exact string match. Null, empty or unknown keys give 0 (English).
	 * Arabic, Thai and Vietnamese match only with a region, as "ar_EG", "th_TH" and "vi_VN", so a
	 * bare "ar" returns 0, as does "zh_CN".
	 */
	public int locleToId(String key) {
		Log.i("Language", "locle key = "+key);
		int nId = FF788_LANGUAGE_ENGLISH;

		if (key != null && !key.equals("")) {

			if (key.equals("zh")) {
				nId = FF788_LANGUAGE_CHINESE;
			} else if (key.equals("ru")) {
				nId = FF788_LANGUAGE_RUSSIA;
			} else if (key.equals("fr")) {
				nId = FF788_LANGUAGE_FRANCE;
			} else if (key.equals("de")) {
				nId = FF788_LANGUAGE_DEUTSCH;
			} else if (key.equals("ja")) {
				nId = FF788_LANGUAGE_JAPANESE;
			} else if (key.equals("ko")) {
				nId = FF788_LANGUAGE_KOREA;
			} else if (key.equals("nl")) {
				nId = FF788_LANGUAGE_NEDERLANDS;
			} else if (key.equals("sv")) {
				nId = FF788_LANGUAGE_SVENSKA;
			} else if (key.equals("pl")) {
				nId = FF788_LANGUAGE_POLSKA;
			} else if (key.equals("fi")) {
				nId = FF788_LANGUAGE_SUOMI;
			} else if (key.equals("el")) {
				nId = FF788_LANGUAGE_GREECE;
			} else if (key.equals("es")) {
				nId = FF788_LANGUAGE_SPANISH;
			} else if (key.equals("it")) {
				nId = FF788_LANGUAGE_ITALIANO;
			} else if (key.equals("da")) {
				nId = FF788_LANGUAGE_DANSK;
			} else if (key.equals("cs")) {
				nId = FF788_LANGUAGE_CZECH;
			} else if (key.equals("pt")) {
				nId = FF788_LANGUAGE_PORTUGUESE;
			} else if (key.equals("tr")) {
				nId = FF788_LANGUAGE_TURKISH;
			} else if (key.equals("sk")) {
				nId = FF788_LANGUAGE_SLOVAKIAN;
			} else if (key.equals("uk")) {
				nId = FF788_LANGUAGE_UKRAINIAN;
			} else if (key.equals("id")) {
				nId = FF788_LANGUAGE_INDONESIA;
			} else if (key.equals("ro")) {
				nId = FF788_LANGUAGE_ROMANIAN;
			} else if (key.equals("hu")) {
				nId = FF788_LANGUAGE_HUNGARIAN;
			} else if (key.equals("en")) {
				nId = FF788_LANGUAGE_ENGLISH;
			} else if (key.equals("ar_EG")) {
				nId = FF788_LANGUAGE_ARABIA;
			} else if(key.equals("th_TH")){
				nId = FF788_LANGUAGE_THAILAND;
			} else if (key.equals("vi_VN")){
				nId = FF788_LANGUAGE_VIETNAM;
			}
		}
		return nId;
	}

	/**
	 * Display names are built once, and later language changes do not rebuild the list.
	 */
	private ArrayList<String> mLanLists = null;

	/**
	 * Entries follow ids 0 to 22, so position 12 is the fixed "Español" rather than a resource
	 * string, and ids 23 to 25 have no entry. The first call may itself rebuild resources through
	 * getResources.
	 */
	public ArrayList<String> getLanguageOptions() {
		if (mLanLists == null) {
			mLanLists = new ArrayList<String>();
			Resources resources = getResources();
			mLanLists.add(resources.getString(R.string.language_en));
			mLanLists.add(resources.getString(R.string.language_zh));
			mLanLists.add(resources.getString(R.string.language_ru));
			mLanLists.add(resources.getString(R.string.language_fr));
			mLanLists.add(resources.getString(R.string.language_de));
			mLanLists.add(resources.getString(R.string.language_ja));
			mLanLists.add(resources.getString(R.string.language_ko));
			mLanLists.add(resources.getString(R.string.language_nl));
			mLanLists.add(resources.getString(R.string.language_sv));
			mLanLists.add(resources.getString(R.string.language_pl));
			mLanLists.add(resources.getString(R.string.language_fi));
			mLanLists.add(resources.getString(R.string.language_el));
			mLanLists.add("Español");
			mLanLists.add(resources.getString(R.string.language_it));
			mLanLists.add(resources.getString(R.string.language_da));
			mLanLists.add(resources.getString(R.string.language_cs));
			mLanLists.add(resources.getString(R.string.language_pt));
			mLanLists.add(resources.getString(R.string.language_tr));
			mLanLists.add(resources.getString(R.string.language_sk));
			mLanLists.add(resources.getString(R.string.language_uk));
			mLanLists.add(resources.getString(R.string.language_id));
			mLanLists.add(resources.getString(R.string.language_ro));
			mLanLists.add(resources.getString(R.string.language_hu));
		}
		return mLanLists;
	}

}
