/*
 * Fetches two account histories as JSON arrays and maps them, through fastjson and the setters
 * below, into Income and Transfer lists. Both calls send only the account's access token. A null
 * account still makes the request, just without a token, and errors propagate as the exceptions of
 * BaseApi.postForList.
 */
package cn.zendenia.light.api;

import cn.zendenia.light.api.exception.ApiException;
import cn.zendenia.light.api.exception.HttpException;
import cn.zendenia.light.api.exception.InternalException;
import cn.zendenia.light.utils.AccountUtils;

import java.util.List;

/**
 * The account's income records and withdrawal records, newest first.
 */
public class ListApi extends BaseApi {

    public List<Income> listIncome(AccountUtils.AccountInfo account) throws ApiException, HttpException, InternalException {
        return postForList("/api/income/list", body(account == null ? null : account.getAccessToken()), Income.class);
    }

    public List<Transfer> listTransfer(AccountUtils.AccountInfo account) throws ApiException, HttpException, InternalException {
        return postForList("/api/transfer/list", body(account == null ? null : account.getAccessToken()), Transfer.class);
    }

    /**
     * One income record: amount in yuan (two decimals), what it was for, and when (ms).
     */
    public static class Income {
        /**
         * Kept as text so the two decimals arrive exactly as the backend wrote them, with no
         * floating-point rounding.
         */
        private String amount;
        private String remark;
        /**
         * Epoch milliseconds; zero if the answer omits it, the default of an unset long.
         */
        private long createTime;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }

    /**
     * One withdrawal: amount in yuan, its status text (e.g. 审核中), and when it was asked (ms).
     */
    public static class Transfer {
        /**
         * Text like Income.amount, so no rounding occurs.
         */
        private String amount;
        /**
         * Kept as the backend sends it; it is not mapped to codes here.
         */
        private String status;
        private long createTime;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }
}
