package com.galneto.uPassTarget;

import com.galneto.uPassTarget.firmware.AbstractReader;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Settings {
	private JSONObject settings;

	/**
	 * Reads uPassTarget.json from the working directory. If the file is absent, unreadable or not
	 * valid JSON, settings stays null and every is-check returns false.
	 */
	public Settings() {
		// if file exists create object
		if (AbstractReader.isFileExisting("uPassTarget.json")) {
			JSONParser parser = new JSONParser();
			try (FileReader reader = new FileReader("uPassTarget.json")) {
				settings = (JSONObject) parser.parse(reader);
			} catch (FileNotFoundException e) {
				EventHandler.setEvent(e);
			} catch (IOException e) {
				EventHandler.setEvent(e);
			} catch (ParseException e) {
				EventHandler.setEvent(e);
			}
		}
	}

	/**
	 * Retrieve encryption key from object
	 *
	 * @return key string
	 */
	public String getEncryptionKey() {
		String key = null;
		if (isEncryptionKey()) {
			// The value must be a JSON string, or this cast throws.
			key = (String) settings.get("Key");
		}
		return key;
	}

	/**
	 * check if encryption key is in object
	 *
	 * @return true if the key exists
	 */
	public boolean isEncryptionKey() {
		return isKey("Key");
	}

	/**
	 * Retrieve Code lookup array from object
	 *
	 * @return code lookup array
	 */
	public long[] getCodeLookup() {
		// Returns null when CodeLookUp is absent and an empty array for []. json-simple yields
		// Long for whole numbers, so each element must be a whole number for the cast to hold.
		long[] array = null;
		if (isCodeLookup()) {
			JSONArray arrayList = (JSONArray) settings.get("CodeLookUp");
			array = new long[arrayList.size()];
			for (int i = 0; i < arrayList.size(); i++) {
				array[i] = (Long) arrayList.get(i);
			}
		}
		return array;
	}

	/**
	 * Check is code lookup is in list
	 *
	 * @return true/false
	 */
	public boolean isCodeLookup() {
		return isKey("CodeLookUp");
	}

	/**
	 * Private genrlaized method to check key exists in loaded object
	 *
	 * @param key
	 *            to look for
	 *
	 * @return true if exists else false
	 */
	private boolean isKey(String key) {
		boolean rc = false;
		if (settings != null) {
			if (settings.containsKey(key))
				rc = true;
		}
		return rc;

	}
}
