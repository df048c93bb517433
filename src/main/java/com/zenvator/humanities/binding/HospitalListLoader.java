/*
 * Lists the hospitals of an area from user/queryHospital, using the area_id parameter set through
 * setAreaId, and maps each object in the response's "hospitals" array to a Hospital. Parsing has
 * the same shape as the other list loaders. A missing array gives an empty list, entries for which
 * optJsonObjectAt gives null are skipped, and a parse error becomes failure code 2001 with an
 * empty message.
 */
package com.zenvator.humanities.binding;

import android.content.Context;

import app.request.HttpRequestTask;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.humanities.model.Hospital;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalListLoader extends HttpRequestTask<List<Hospital>> {

	public HospitalListLoader(Context context) {
		super(context, "ip_port", "yxrw/openapi/v1/", "user/queryHospital");
	}

	public void setAreaId(String areaId) {
		putStringParam("area_id", areaId);
	}

	@Override
	protected boolean isPlain() {
		return false;
	}

	@Override
	protected void onSuccess(String code, String response, String sysTime, String message) {
		try {
			JSONObject result = new JSONObject(response);
			List<Hospital> list = new ArrayList<Hospital>();
			JSONArray array = JsonUtils.optJsonArray(result, "hospitals");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = JsonUtils.optJsonObjectAt(array, i);
					if (json != null) {
						Hospital hospital = new Hospital();
						// Every field is copied as a string, including createDate and createTime,
						// and no value is converted to a number here.
						hospital.setId(JsonUtils.optString(json, "id"));
						hospital.setHospitalName(JsonUtils.optString(json, "hospitalName"));
						hospital.setHospitalLevel(JsonUtils.optString(json, "hospitalLevel"));
						hospital.setHospitalLevelName(JsonUtils.optString(json, "hospitalLevelName"));
						hospital.setAreaId(JsonUtils.optString(json, "areaId"));
						hospital.setAddress(JsonUtils.optString(json, "address"));
						hospital.setCreateDate(JsonUtils.optString(json, "createDate"));
						hospital.setAddress(JsonUtils.optString(json, "address"));
						hospital.setDescription(JsonUtils.optString(json, "description"));
						hospital.setCreateTime(JsonUtils.optString(json, "createTime"));
						list.add(hospital);
					}
				}
			}
			callbackSuccess(sysTime, message, list);
		} catch (JSONException e) {
			Logger.logException(e);
			callbackFailure(sysTime, "", 2001);
		}

	}

	@Override
	protected void onFailure(String code, String response, String sysTime, String message) {
		// Server failures pass the server's message on, with the same code 2001 that parse errors
		// use.
		callbackFailure(sysTime, message, 2001);
	}

}
