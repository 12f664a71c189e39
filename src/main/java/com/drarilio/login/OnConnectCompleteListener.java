/*
 * Callback for network calls: success brings the API and its JSON reply, failure an error type.
 */
package com.drarilio.login;

import com.drarilio.network.ConnectEngine;

import org.json.JSONObject;

public interface OnConnectCompleteListener {
    void onSuccess(ConnectEngine.API api,JSONObject result);
    void onError(ConnectEngine.ErrorType type, Error error);
}
