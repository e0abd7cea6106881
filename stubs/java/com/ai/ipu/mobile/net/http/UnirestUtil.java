/*
 * Stand-in for UnirestUtil of the maker's mobile library, which is not served here.
 * Written from its caller in this project: a POST made with unirest.
 */
package com.ai.ipu.mobile.net.http;

import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.mashape.unirest.request.HttpRequestWithBody;

import java.util.Map;

public class UnirestUtil {

    /** @return the response body; null params send no fields */
    public static String requestByPost(String url, Map<String, Object> params) throws UnirestException {
        HttpRequestWithBody request = Unirest.post(url);
        return (params == null ? request : request.fields(params)).asString().getBody();
    }
}
