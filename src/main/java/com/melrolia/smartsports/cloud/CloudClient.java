package com.melrolia.smartsports.cloud;

import android.content.Context;
import android.util.Log;

import com.melrolia.smartsports.utils.Utils;

/**
 * The coach-plan calls, with the same conventions as CloudApi: 200 ok, -199 cancelled, 464 back
 * to login, otherwise getData() holds the server's desc. The token goes in the query as sst.
 */
public class CloudClient extends CloudApi {
	private static final String TAG = "CloudClient";

	public static final String coachsUri = "/api/coachs";

	private static final String CONTENT_TYPE_X_WWW_FORM_URLENCODED = "x-www-form-urlencoded";

	private Context mContext;

	public CloudClient(Context context) {
		super(context);
		mContext = context;
	}

	private String getSstParam() {
		return "?sst=" + Utils.getSharedPreferenceStringValue(mContext, "TOKEN", "");
	}

	private CloudResponeseData checkLogin(CloudResponeseData response) {
		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}
		return response;
	}

	/**
	 * POST /api/coachs?sst= with the plan's form fields; 200 body {"item":{...}}.
	 */
	public CloudResponeseData createCoach(CloudRequest request) {
		Log.v(TAG, "createCoach");
		return checkLogin(CloudHTTPApi.getInstance(mContext).post(BaseUri + coachsUri + getSstParam(),
				CONTENT_TYPE_X_WWW_FORM_URLENCODED, request));
	}

	/**
	 * GET /api/coachs?sst=; 200 body {"item":[...]}.
	 */
	public CloudResponeseData getAllCoachs() {
		Log.v(TAG, "getAllCoachs");
		return checkLogin(CloudHTTPApi.getInstance(mContext).get(BaseUri + coachsUri + getSstParam()));
	}

	/**
	 * PUT /api/coachs/{coachId}?sst= with the changed form fields (e.g. Name).
	 */
	public CloudResponeseData modifyCoach(CloudRequest request, String coachId) {
		Log.v(TAG, "modifyCoach");
		return checkLogin(CloudHTTPApi.getInstance(mContext).put(BaseUri + coachsUri + "/" + coachId
				+ getSstParam(), CONTENT_TYPE_X_WWW_FORM_URLENCODED, request));
	}

	/**
	 * DELETE /api/coachs/{coachId}?sst=
	 */
	public CloudResponeseData deleteCoach(String coachId) {
		Log.v(TAG, "deleteCoach");
		return checkLogin(CloudHTTPApi.getInstance(mContext).delete(BaseUri + coachsUri + "/" + coachId
				+ getSstParam(), CONTENT_TYPE_X_WWW_FORM_URLENCODED));
	}
}
