/*
 * Queries the departments of a hospital from user/queryDepart, optionally filtered by name, and
 * maps each object of the "departs" array to a Department. setDepartQuery must be called before
 * the request runs. Results and failures come back through callbackSuccess and callbackFailure,
 * and failures use code 2001.
 */
package com.zenvator.humanities.binding;

import android.content.Context;
import android.text.TextUtils;

import app.request.HttpRequestTask;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.humanities.model.Department;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartListLoader extends HttpRequestTask<List<Department>> {

	public DepartListLoader(Context context) {
		super(context, "ip_port", "yxrw/openapi/v1/", "user/queryDepart");
	}

	/**
	 * super_id and hospitalId are always sent. departName is added only when TextUtils.isEmpty is
	 * false, so both null and "" leave the name filter out.
	 */
	public void setDepartQuery(String hospitalId, String superId, String departName) {
		putStringParam("super_id", superId);
		putStringParam("hospitalId", hospitalId);
		if (!TextUtils.isEmpty(departName)) {
			putStringParam("departName", departName);
		}
	}

	@Override
	protected boolean isPlain() {
		return false;
	}

	@Override
	protected void onSuccess(String code, String response, String sysTime, String message) {
		try {
			JSONObject result = new JSONObject(response);
			List<Department> list = new ArrayList<Department>();
			// A missing "departs" array yields an empty list, not a failure, and entries for which
			// optJsonObjectAt gives null are skipped.
			JSONArray array = JsonUtils.optJsonArray(result, "departs");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = JsonUtils.optJsonObjectAt(array, i);
					if (json != null) {
						Department department = new Department();
						department.setId(JsonUtils.optString(json, "id"));
						department.setSuperId(JsonUtils.optString(json, "superId"));
						department.setHospitalId(JsonUtils.optString(json, "HospitalId"));
						department.setDepartName(JsonUtils.optString(json, "departName"));
						department.setNodeType(JsonUtils.optString(json, "nodeType"));
						list.add(department);
					}
				}
			}
			callbackSuccess(sysTime, message, list);
		} catch (JSONException e) {
			Logger.logException(e);
			// A parse error reports code 2001 with an empty message, while onFailure forwards the
			// server's message with the same code.
			callbackFailure(sysTime, "", 2001);
		}

	}

	@Override
	protected void onFailure(String code, String response, String sysTime, String message) {
		callbackFailure(sysTime, message, 2001);
	}

}
