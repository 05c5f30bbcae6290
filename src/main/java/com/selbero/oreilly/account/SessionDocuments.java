package com.selbero.oreilly.account;

import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Doc;
import com.selbero.azimov.services.GetDocumentsRequest;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event's session documents (CONFIG_get_documents_class): event.documents lists them as a JSON
 * array of {"name", "size"}; each is fetched, with the attendee's token, from
 * API_get_docs_url?session=<original serial>&name=<name>[&code=<event code>].
 */
public class SessionDocuments extends GetDocumentsRequest {

	// looked up by GetDocumentsRequest.getDocs
	public static ArrayList<Doc> getDocReflect(String data) {
		ArrayList<Doc> docs = new ArrayList<Doc>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject doc = array.getJSONObject(i);
				docs.add(new Doc(doc.getString("name"), doc.optString("size", null)));
			}
		} catch (JSONException e) {
			Logger.e("SessionDocuments.getDocReflect()", e.toString());
		}
		return docs;
	}

	// looked up by GetDocumentsRequest.getUrl
	public static String getUrlReflect(String confId, String eventId, Doc doc) {
		return SeatsRequest.sessionUrl(Settings.getString("API_get_docs_url"), confId, eventId)
				.appendQueryParameter("name", doc.getName()).toString();
	}
}
