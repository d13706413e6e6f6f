/*
 * Both hooks hold the server's monitor while they edit its order and account maps. Each throws
 * IllegalArgumentException for an unknown order number or user id.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Tests only: what the backend stand-in never does by itself. It pays an order (its account
 * becomes bought) and credits an account's balance, through the stand-in's package state.
 */
public final class BackendTestHooks {

    private BackendTestHooks() {
    }

    /**
     * An unknown order number throws. An order whose user is no longer in accountsById is still
     * marked paid, but no account is flagged.
     */
    public static void markOrderPaid(BackendServer server, String orderNumber) {
        synchronized (server) {
            JSONObject order = server.orders.get(orderNumber);
            if (order == null) {
                throw new IllegalArgumentException("no order " + orderNumber);
            }
            order.put("status", "PAID");
            BackendServer.Account account = server.accountsById.get(order.getString("userId"));
            if (account != null) {
                account.bought = true;
            }
        }
    }

    public static void addIncome(BackendServer server, String userId, String amount, String remark) {
        synchronized (server) {
            BackendServer.Account account = server.accountsById.get(userId);
            if (account == null) {
                throw new IllegalArgumentException("no account " + userId);
            }
            // The amount is cut to two decimals, not rounded: "12.345" becomes 12.34 and "30"
            // becomes 30.00, the form later compared as "30.00".
            BigDecimal value = new BigDecimal(amount).setScale(2, RoundingMode.DOWN);
            JSONObject income = new JSONObject(true);
            income.put("amount", value.toPlainString());
            income.put("remark", remark);
            income.put("createTime", System.currentTimeMillis());
            // The newest income goes to the front of the list.
            account.incomes.add(0, income);
            // The balance and the amount both grow by the same truncated value.
            account.balance = account.balance.add(value);
            account.amount = account.amount.add(value);
        }
    }
}
