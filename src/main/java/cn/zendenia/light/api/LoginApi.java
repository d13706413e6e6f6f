package cn.zendenia.light.api;

import cn.zendenia.light.api.exception.ApiException;
import cn.zendenia.light.api.exception.HttpException;
import cn.zendenia.light.api.exception.InternalException;
import cn.zendenia.light.utils.AccountUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * Sign-in with a WeChat authorisation code, and the session calls that carry its access token.
 * An unknown or expired token is answered with 404.
 */
public class LoginApi extends BaseApi {

    public AccountUtils.AccountInfo login(String code) throws ApiException, HttpException, InternalException {
        JSONObject body = new JSONObject();
        body.put("code", code);
        return post("/api/login", body, AccountUtils.AccountInfo.class);
    }

    public AccountUtils.AccountInfo refresh(String accessToken) throws ApiException, HttpException, InternalException {
        return post("/api/refresh", body(accessToken), AccountUtils.AccountInfo.class);
    }

    public void logout(String accessToken) throws ApiException, HttpException {
        post("/api/logout", body(accessToken));
    }

    public void unregister(String accessToken) throws ApiException, HttpException {
        post("/api/unregister", body(accessToken));
    }
}
