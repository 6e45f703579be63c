/*
 * Reads start-up settings from the bundled config.xml and partner.xml assets into public static
 * fields, then stores preferences for the root directory and the disk space quota. init() must run
 * after Application has set its singleton, since it reads the assets through it. config.xml is
 * parsed first because a space element can change the default quota that checkDefaultSpace() then
 * stores. An element in config.xml can name a class that receives its parse events through
 * IExternalSaxParser, and a SHA-1 hex helper is also offered.
 */
package com.belvilor.android.framework;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.SDCardManager;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Config {
	
	public static final String APP_INITED = "app_inited";

	public static String CLIENT_TAG = "awkward";
	/**
	 * This is copied from CLIENT_TAG when the class loads, so later changes to CLIENT_TAG don't
	 * reach this field, LOG_TAG or DEFAULT_DATABASE unless the XML sets them.
	 */
	public static String PACKAGE_ID = CLIENT_TAG;

	public static String ALARM_POLLING_HANDLER;
	public static long POLLING_INTERVAL;
	
	public static String PARTNER_ID = "0000";
	public static String LAUNCH_TYPE = "and";
	public static String DEFAULT_PROFILES = "general_men,general_women";
	public static String DEFAULT_TOPICIDS;
	public static String DEFAULT_TOPICNAME;
	
	public static boolean LOG_CLOSED = true;
	public static String LOG_TAG = CLIENT_TAG;
	public static String LOG_URL = "http://stat.videostats.example/m/log";

	public static String DEFAULT_DATABASE = CLIENT_TAG + ".db";

	/**
	 * 500 * 1024 * 1024 = 524288000 bytes, which fits in an int; once a non-zero quota is stored,
	 * that stored value wins on later launches.
	 */
	public static long DEFLAUT_ZEROM_SPACE = 500 * 1024 * 1024;

	public static void init(){
		AssetManager am = Application.getInstance().getAssets();
		try {
			readConfigXml(am);
			readPartnerXml(am);
			checkRootPath();
			checkDefaultSpace();
		} catch (IOException e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * 检查根目录
	 */
	private static void checkRootPath() {
		// This applies only to an app already marked inited whose root path preference is empty,
		// so a first run leaves the preference unset here.
		if(PrefsUtil.getBooleanPrefs(APP_INITED, false) && TextUtils.isEmpty(PrefsUtil.getStringPrefs("root_file_path", ""))) {
			PrefsUtil.saveStringPrefs("root_file_path", SDCardManager.getDefauleSDCardPath() + SDCardManager .getRootDirSuffix(false));
		}
		FileHelper.checkRootPath();
	}
	
	private static void checkDefaultSpace() {
		long oldSpace = PrefsUtil.getLongPrefs("zerom_disk_count", 0);
		// A stored 0 means no quota was saved yet, so this block runs on each launch until a
		// non-zero value is stored.
		if(oldSpace == 0) {
			if(DEFLAUT_ZEROM_SPACE > FileHelper.getAvailableDiskCount() ) {
				// Example: with 300 MiB free, the 500 MiB default is larger, so it becomes 150
				// MiB.
				DEFLAUT_ZEROM_SPACE = FileHelper.getAvailableDiskCount() /2;
			}
			if(DEFLAUT_ZEROM_SPACE == 0) {
				// Free space of 0 or 1 byte halves to 0, and forcing 1 keeps the stored value
				// non-zero so this block is skipped next time.
				DEFLAUT_ZEROM_SPACE = 1;
			}
			PrefsUtil.saveLongPrefs("zerom_disk_count", DEFLAUT_ZEROM_SPACE);
		}
	}

	private static void readConfigXml(AssetManager am) throws IOException {
		InputStream in = null;
		try {
			in = am.open("config.xml");
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser sp = factory.newSAXParser();
			ConfigXmlHandler configXmlHandler = new ConfigXmlHandler();
			// Any parse failure, including a NumberFormatException thrown in the handler, is
			// logged and stops parsing; fields assigned before it keep their new values.
			sp.parse(in, configXmlHandler);
		} catch (IOException e) {
			LogUtil.e(e);
		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			if(in != null)
				in.close();
		}
	}
	
	private static void readPartnerXml(AssetManager am) throws IOException{
		InputStream in = null;
		try {
			in = am.open("partner.xml");
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser sp = factory.newSAXParser();
			PartnerXmlHandler partnerXmlHandler = new PartnerXmlHandler();
			sp.parse(in, partnerXmlHandler);
		}catch (Exception e) {
		}finally{
			if(in != null)
				in.close();
		}
	}

	public static interface IExternalSaxParser {

		void parseTag(String namespaceURI, String localName, String qName, Attributes atts);

	}

	/**
	 * SAX handler that copies the attributes of known config.xml elements into the static fields,
	 * and passes events to an external parser while inside an element that named one.
	 */
	private static class ConfigXmlHandler extends DefaultHandler {
		String preTag;
		String externalParserTag;
		IExternalSaxParser externalParser;

		@Override
		public void startElement(String namespaceURI, String localName,
								 String name, Attributes atts) throws SAXException {
			if ("config".equalsIgnoreCase(localName)) {
				// package-suffix falls back to the tag from before this element, because
				// CLIENT_TAG is only updated on the next line.
				PACKAGE_ID = StringUtil.getValueOrDefault(atts.getValue("package-suffix"), CLIENT_TAG);
				CLIENT_TAG = StringUtil.getValueOrDefault(atts.getValue("client-tag"),CLIENT_TAG);
				LAUNCH_TYPE = StringUtil.getValueOrDefault(atts.getValue("launch_type"),LAUNCH_TYPE);
				DEFAULT_PROFILES = StringUtil.getValueOrDefault(atts.getValue("profiles"),DEFAULT_PROFILES);
			}else if ("database".equalsIgnoreCase(localName)) {
				DEFAULT_DATABASE = StringUtil.getValueOrDefault(atts.getValue("name"), DEFAULT_DATABASE);
			}else if("space".equalsIgnoreCase(localName)) {
				long oldSpace = PrefsUtil.getLongPrefs("zerom_disk_count", 0);
				if(oldSpace == 0) {
					String zeroM = StringUtil.getValueOrDefault(atts.getValue("zerom"), "");
					if(!StringUtil.isNull(zeroM)) {
						// zerom is in MiB, so "200" becomes 200 * 1024 * 1024 = 209715200 bytes;
						// it is ignored once a quota is already stored.
						DEFLAUT_ZEROM_SPACE = Integer.parseInt(zeroM) * 1024 * 1024;
					}
				}
			}else if ("log".equalsIgnoreCase(localName)) {
				LOG_URL = StringUtil.getValueOrDefault(atts.getValue("url"),LOG_URL);
				// The tag falls back to CLIENT_TAG, including any value set by an earlier config
				// element.
				LOG_TAG = StringUtil.getValueOrDefault(atts.getValue("tag"),CLIENT_TAG);
				// Only closed="false" turns logging on; any other value, or no value, leaves
				// LOG_CLOSED unchanged.
				if("false".equalsIgnoreCase(atts.getValue("closed"))){
					LOG_CLOSED = false;
				}
			}else if("polling".equalsIgnoreCase(localName)) {
				ALARM_POLLING_HANDLER = atts.getValue("handler");
				// A missing or non-numeric interval throws here, which ends the parse.
				POLLING_INTERVAL = Long.parseLong(atts.getValue("interval"));
			}
			String externalParserClzName = atts.getValue("external-parser");
			if (!StringUtil.isNull(externalParserClzName)) {
				// The element that named the parser sets the scope: it and every element that
				// starts before its matching end tag are passed to the parser below.
				externalParserTag = localName;
				Class<?> clz = null;
				try {
					clz = Class.forName(externalParserClzName);
					// If the class can't be loaded, created or cast, the error is logged and any
					// earlier parser stays in place.
					externalParser = (IExternalSaxParser)clz.newInstance();	
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
			if(externalParser != null) {
				externalParser.parseTag(namespaceURI, localName, name, atts);
			}
			preTag = localName;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			preTag = null;
			// The end tag is matched by local name, ignoring case, against the element that
			// installed the parser.
			if (!StringUtil.isNull(externalParserTag) && externalParserTag.equalsIgnoreCase(localName)) {
				externalParserTag = null;
				externalParser = null;
			}
		}

	}
	
	/**
	 * Reads only the partner element: tIds and tName become empty strings when absent, and the id
	 * keeps "0000" when absent.
	 */
	private static class PartnerXmlHandler extends DefaultHandler {
			
		@Override
		public void startElement(String namespaceURI, String localName,
				String name, Attributes atts) throws SAXException {
			if ("partner".equalsIgnoreCase(localName)) {
				PARTNER_ID = StringUtil.getValueOrDefault(atts.getValue("id"), PARTNER_ID);
				DEFAULT_TOPICIDS = StringUtil.getValueOrDefault(atts.getValue("tIds"), "");
				DEFAULT_TOPICNAME = StringUtil.getValueOrDefault(atts.getValue("tName"), "");
			}
		}
	}
	
	/**
	 * 生成密钥
	 */
	public static String generalPbKey(String decript) {
		// Hashes the string's bytes in the default charset with SHA-1 and returns 40 lowercase hex
		// digits, or an empty string if SHA-1 is unavailable.
		MessageDigest digest;
		String digestStr = "";
		try {
			digest = MessageDigest.getInstance("SHA-1");
			digest.update(decript.getBytes());
			byte[] messageDigest = digest.digest();
			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			// 字节数组转换为 十六进制 数
			for (byte bt : messageDigest) {
				String shaHex = Integer.toHexString(bt & 0xFF);
				if (shaHex.length() < 2) {
					// Pads bytes below 0x10: 0x0a gives "a", which is written as "0a".
					hexString.append(0);
				}
				hexString.append(shaHex);
			}
			digestStr = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e(e);
		}
		return digestStr;
	}
}
