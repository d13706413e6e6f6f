package cn.zendenia.light.api;

import cn.zendenia.light.api.exception.ApiException;
import cn.zendenia.light.api.exception.HttpException;
import cn.zendenia.light.api.exception.InternalException;
import cn.zendenia.light.utils.BuyConfig;

/**
 * The purchase and trial configuration (price, free count and minutes, prompt texts, QQ group).
 */
public class UpdateApi extends BaseApi {

    public BuyConfig loadConfig() throws InternalException, ApiException, HttpException {
        return post("/api/config", null, BuyConfig.class);
    }
}
