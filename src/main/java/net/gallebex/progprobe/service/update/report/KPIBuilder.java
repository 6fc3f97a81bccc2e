package net.gallebex.progprobe.service.update.report;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class KPIBuilder {
	private JSONObject attributes;
	public KPIBuilder() {
		attributes = new JSONObject(); 
	}
	public KPIBuilder(String json) throws JSONException{
		attributes = new JSONObject(json); 
	}
	public <T> KPIBuilder add(String key, T value){
		if (value == null){ 
			try {
				attributes.put(key, JSONObject.NULL);
			} catch (JSONException e1) {
				Crashlytics.logException(e1);
				
			} 
		} else {
			try {
				attributes.put(key, value);
			} catch (JSONException e1) {
				// fall back to the value's string form
				try {
					attributes.put(key, value.toString());
				} catch (JSONException e) {
					Crashlytics.logException(e1);
				}
			}
		}
		return this;
	}
	public String build(){
		return attributes.toString();
	}
	
	@Deprecated
	/**
	 * Use KPIBuilder if possible to avoid manual JSON escaping
	 */
	public static String buildKPI(String field, String value){
		JSONObject root2 = new JSONObject();
		String res;	
		try {
			root2.put("value", new JSONObject(value));
			root2.put("name", field);
			res = root2.toString();
		} catch (JSONException e) {
			try {
				root2.put("value", value);
				root2.put("name", field);
				res = root2.toString();
			} catch (JSONException e1) {
				//this isnt too fucking safe
				res = "{\"name\":\""+field+"\",\"value\":\""+value+"\"}";//bullshit so i dont crash
			}
		}
		return res;
	}
	/**
	 * Use KPIBuilder if possible to avoid manual JSON escaping
	 * 
	 * @param mapKeyValue
	 * @return
	 */
	@Deprecated
	public static String buildMap(String... mapKeyValue){
		JSONObject jsObj = new JSONObject();
		String res;
		try{
			for(int i=0; i<mapKeyValue.length; i+=2){
				jsObj.put(mapKeyValue[i], mapKeyValue[i+1]);
			}
			res = jsObj.toString();
		} catch (JSONException e){
			e.printStackTrace();
			Crashlytics.logException(e);
			res = "";
		}
		return res;
	}
	
}
