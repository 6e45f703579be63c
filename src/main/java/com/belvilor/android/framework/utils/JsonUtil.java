package com.belvilor.android.framework.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtil {

	private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	public static <T> T fromJson(String json, Type type) {
		try {
			return gson.fromJson(json, type);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	public static <T> List<T> fromJsonToList(String json, Type type) {
		return fromJson(json, type);
	}
}
