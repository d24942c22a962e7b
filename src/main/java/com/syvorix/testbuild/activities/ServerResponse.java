/*
 * Callback interface that delivers one server JSON response through getResponse.
 */
package com.syvorix.testbuild.activities;

import org.json.JSONObject;

public interface ServerResponse {

    void getResponse(JSONObject jsonObject);

}
