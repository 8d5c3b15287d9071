/*
 * Gson target for a user-info update reply, holding a result flag, a single error message, an
 * error list and a numeric error code.
 */
package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateUserInfoResponse implements Serializable {

    /**
     * Starts as an empty list, so getErrors is non-null when the key is missing.
     */
    @Expose
    @SerializedName("errors")
    private ArrayList<String> errors = new ArrayList<String>();
    @Expose
    @SerializedName("result")
    private boolean result;
    @Expose
    @SerializedName("error")
    private String error;
    @SerializedName("errorCode")
    @Expose
    private int errorCode;

    public boolean isResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isResultIsOK(){
        // Returns the same flag as isResult; the two getters are interchangeable.
        return result;
    }
}
