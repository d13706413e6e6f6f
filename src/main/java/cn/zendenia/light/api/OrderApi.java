package cn.zendenia.light.api;

import cn.zendenia.light.api.exception.ApiException;
import cn.zendenia.light.api.exception.HttpException;
import cn.zendenia.light.api.exception.InternalException;
import cn.zendenia.light.utils.AccountUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * VIP orders and withdrawals. An order comes back with its number and the content the pay SDK
 * takes: the Alipay order string, or the WeChat pay parameters as JSON (see WexinPayContent).
 */
public class OrderApi extends BaseApi {

    public OrderResponse createAlipayOrder(AccountUtils.AccountInfo account) throws ApiException, HttpException, InternalException {
        return createOrder(account, "alipay");
    }

    public OrderResponse createWeixinOrder(AccountUtils.AccountInfo account) throws ApiException, HttpException, InternalException {
        return createOrder(account, "weixin");
    }

    private OrderResponse createOrder(AccountUtils.AccountInfo account, String payType) throws ApiException, HttpException, InternalException {
        JSONObject body = body(account.getAccessToken());
        body.put("payType", payType);
        return post("/api/order", body, OrderResponse.class);
    }

    /**
     * Asks for a withdrawal of a whole amount; the backend refuses one under 10 or over the
     * balance with a message.
     */
    public void transfer(AccountUtils.AccountInfo account, String amount) throws ApiException, HttpException {
        JSONObject body = body(account.getAccessToken());
        body.put("amount", amount);
        post("/api/transfer", body);
    }

    public static class OrderResponse {
        private String orderNumber;
        private String content;

        public String getOrderNumber() {
            return orderNumber;
        }

        public void setOrderNumber(String orderNumber) {
            this.orderNumber = orderNumber;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
