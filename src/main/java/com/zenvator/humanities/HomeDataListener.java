/*
 * Copies the two unread lists from a successful result into the home activity's fields, which
 * HomePostRequestListener reads when it builds the tabs. A failure leaves those fields as they
 * were.
 */
package com.zenvator.humanities;

import app.request.HttpRequestTask;

import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps the unread summary of DoctorNotifyRequest in YibaoHomeActivity: the tab numbers and the
 * subject ids.
 */
class HomeDataListener implements HttpRequestTask.ResultListener<Map<String, Object>> {

    private YibaoHomeActivity activity;

    HomeDataListener(YibaoHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String sysTime, String msg, Map<String, Object> result) {
        // Each key must map to an ArrayList of the cast type; a missing key stores null.
        activity.subjectList = (ArrayList<String>) result.get("subjectList");
        activity.tabIds = (ArrayList<Integer>) result.get("sortList");
    }

    @Override
    public void onFailure(String sysTime, String msg, int failureCode) {
    }
}
