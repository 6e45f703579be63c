/*
 * Static helpers that filter, group and pick ads for display, with one set of methods for raw
 * AdContent entries and a matching set for stored Advertisement rows. Lists are filtered by the of
 * field, grouped by pos into a HashMap of lists, or reduced to one ad drawn at random, weighted by
 * ratio. The draw skips ads of the wrong type, ads without a click target and ads whose package is
 * already installed.
 */
package com.belvilor.android.vertical_khair.utils;

import android.os.Build;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.ad.SystemUtil;
import com.belvilor.android.vertical_khair.content.AdContent;
import com.belvilor.android.vertical_khair.content.model.Advertisement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

public class ContentUtil {

	/**
	 * Returns the entries whose of equals position. It returns null for a null or empty list and
	 * an empty list when nothing matches.
	 */
	public static ArrayList<AdContent> getAdsByPage(int position, ArrayList<AdContent> flow_ads) {
		ArrayList<AdContent> page_ads;
		if (CommonUtil.isEmpty(flow_ads)) {
			page_ads = null;
		} else {
			page_ads = new ArrayList<AdContent>(2);
			for (AdContent ad : flow_ads) {
				if (position == ad.of) {
					page_ads.add(ad);
				}
			}
		}
		return page_ads;
	}

	/**
	 * Groups entries by pos, and each group keeps the input order. Returns null for a null or
	 * empty list.
	 */
	public static HashMap<Integer, ArrayList<AdContent>> getGroupedAdList( ArrayList<AdContent> flow_ads) {
		HashMap<Integer, ArrayList<AdContent>> ads;
		if (CommonUtil.isEmpty(flow_ads)) {
			ads = null;
		} else {
			ads = new HashMap<Integer, ArrayList<AdContent>>(5);
			for (AdContent ad : flow_ads) {
				if (ads.containsKey(ad.pos)) {
					ArrayList<AdContent> adList = ads.get(ad.pos);
					adList.add(ad);
					ads.put(ad.pos, adList);
				} else {
					ArrayList<AdContent> adList = new ArrayList<AdContent>();
					adList.add(ad);
					ads.put(ad.pos, adList);
				}
			}
		}
		return ads;
	}
	//type:info, pre or pause
	public static AdContent getRandomAd(ArrayList<AdContent> ads, String type) {
		// Weighted draw: each eligible entry is stored under the running sum of ratios, so ratios
		// 2, 3 and 5 give keys 2, 5 and 10. A random value in [0, 10) such as 4.2 maps through
		// ceilingEntry to key 5, the second entry, so each entry wins in proportion to its ratio.
		// An entry with ratio 0 gets the same key as the one before it and replaces it. Returns
		// null when nothing is eligible.
		AdContent adContent = null;
		if (!CommonUtil.isEmpty(ads)) {
			float ratioSum = 0.0f;
			TreeMap<Float, AdContent> tree = new TreeMap<Float, AdContent>();
			for (AdContent adContent2 : ads) {
				if (("info".equals(type) && adContent2.info == null) ||
						("pre".equals(type) && adContent2.pre == null) ||
						("pause".equals(type) && adContent2.pause == null) ||
						adContent2.actions == null ||
						adContent2.actions.click == null || (adContent2.actions.click.download == null && adContent2.actions.click.openurl == null)) {
					continue;
				}
				if (adContent2.actions.click.download != null && SystemUtil.checkApkExist(Application.getInstance(), adContent2.actions.click.download.pkgname)) {
					//pkgname已安装的内容不显示
					continue;
				}

				// firstEntry and ceilingEntry belong to NavigableMap, which arrived in API level
				// 9, so older devices take the first eligible entry at once.
				if (Build.VERSION.SDK_INT < 9) {
					//小于9的版本，直接显示第一个
					return adContent2;
				}
				ratioSum = ratioSum + adContent2.ratio;
				tree.put(ratioSum, adContent2);
			}

			if (!tree.isEmpty()) {
				if (tree.size() == 1) {
					adContent = tree.firstEntry().getValue();
				} else {
					Random random = new Random();
					float ratio = random.nextFloat() * ratioSum;
					adContent = tree.ceilingEntry(ratio).getValue();
				}
			}
		}
		return adContent;
	}

	/**
	 * Same grouping by pos as getGroupedAdList, applied to stored rows.
	 */
	public static HashMap<Integer, ArrayList<Advertisement>> getGroupedAdVerList( List<Advertisement> flow_ads) {
		HashMap<Integer, ArrayList<Advertisement>> ads;
		if (CommonUtil.isEmpty(flow_ads)) {
			ads = null;
		} else {
			ads = new HashMap<Integer, ArrayList<Advertisement>>(5);
			for (Advertisement ad : flow_ads) {
				if (ads.containsKey(ad.pos)) {
					ArrayList<Advertisement> adList = ads.get(ad.pos);
					adList.add(ad);
					ads.put(ad.pos, adList);
				} else {
					ArrayList<Advertisement> adList = new ArrayList<Advertisement>();
					adList.add(ad);
					ads.put(ad.pos, adList);
				}
			}
		}
		return ads;
	}

	/**
	 * 广告的选取
	 */
	public static  Advertisement getRandomAdVer(List<Advertisement> ads, String type) {
		// Same weighted draw as getRandomAd, applied to stored rows. A row is eligible when
		// ad_type equals type, it has a download or open URL, and it has no package name or that
		// package is not installed. type must be non-null, since equals is called on it.
		Advertisement mAdvertisement = null;
		if (!CommonUtil.isEmpty(ads)) {
			float ratioSum = 0.0f;
			TreeMap<Float, Advertisement> tree = new TreeMap<Float, Advertisement>();
			for (Advertisement advertisement : ads) {
				if ((type.equals(advertisement.ad_type)) && 
						(!StringUtil.isNull(advertisement.download_url) || !StringUtil.isNull(advertisement.openUrl))) {
					if(StringUtil.isNull(advertisement.download_pkgname) || !SystemUtil.checkApkExist(Application.getInstance(), advertisement.download_pkgname)){
						//pkgname已安装的内容不显示
						if (Build.VERSION.SDK_INT < 9) {
							//小于9的版本，直接显示第一个
							return advertisement;
						}
						ratioSum = ratioSum + advertisement.ratio;
						tree.put(ratioSum, advertisement);
					}
				} 

			}

			if (!tree.isEmpty()) {
				if (tree.size() == 1) {
					mAdvertisement = tree.firstEntry().getValue();
				} else {
					Random random = new Random();
					float ratio = random.nextFloat() * ratioSum;
					mAdvertisement = tree.ceilingEntry(ratio).getValue();
				}
			}
		}
		return mAdvertisement;
	}
}
