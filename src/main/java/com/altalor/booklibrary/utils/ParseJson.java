package com.altalor.booklibrary.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Parses one asset file once, in the constructor; every query reads that parsed DataHolder.
 */
public class ParseJson {

	private final DataHolder jsonData;
	private final Context context;

	public ParseJson(Context context, String jsonFile) throws IOException, JSONException {
		this.context = context;
		jsonData = readFile(context, jsonFile);
	}

	public List<String> getVerses() throws IOException, JSONException {
		return jsonData.getVerses();
	}

	public String getPallavi() {
		// Returns "" only when the lookup throws; a file without the "pallavi" key yields null.
		String pallavi = "";
		try {
			pallavi = jsonData.getPallavi();
		} catch (Exception e) {}

		return pallavi;
	}

	public Map<Integer, String> searchVerses(String searchStr, String eSearchStr) throws IOException, JSONException {

		List<String> jsonArray = jsonData.getVerses();

		Map<Integer, String> filterdMap = new HashMap<>();

		// A verse must contain searchStr in its raw unicode text and eSearchStr in its converted
		// ASCII form. Keys are 0-based row positions of the reading view, where a pallavi is row
		// 0, and the HashMap keeps no order.
		for (int i = 0; i < jsonArray.size(); i++) {
			String val = jsonArray.get(i);
			if (val.contains(searchStr)) {
				val = Utility.toASCII(context, val);
				if (val.contains(eSearchStr)) {
					filterdMap.put(i + pallaviRows(), val);
				}
			}
		}
		return filterdMap;

	}

	private DataHolder readFile(Context context, String jsonFile) throws IOException, JSONException {
		InputStream jsonStream = null;
		try {
			// The path is relative to the assets folder. The stream is closed in finally even when
			// parsing throws.
			jsonStream = context.getAssets().open(jsonFile);
			Reader reader = new InputStreamReader(jsonStream, "UTF-8");
			return  new Gson().fromJson(reader, DataHolder.class);
		} finally {
			if (jsonStream != null) {
				try {
					jsonStream.close();
				} catch (Exception e) {}
			}
		}
	}

	public String getVerse(int verseId) throws IOException, JSONException {
		// verseId is a 0-based row position of the reading view, where a pallavi is row 0.
		return verseId < pallaviRows() ? jsonData.getPallavi() : jsonData.getVerses().get(verseId - pallaviRows());
	}

	private int pallaviRows() {
		String pallavi = jsonData.getPallavi();
		return pallavi != null && pallavi.length() > 0 ? 1 : 0;
	}

}
