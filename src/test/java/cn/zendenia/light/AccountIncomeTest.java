/*
 * Each test starts a fresh backend and logs in. It credits 30.00 to the account on the backend
 * side, then waits for the app to pick that up on resume. Tests then open My-tab rows into
 * CommonActivity pages and read back their visible texts. Backend effects are also checked
 * directly through ListApi.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendTestHooks;

import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.api.ListApi;
import cn.zendenia.light.utils.AccountUtils;
import cn.zendenia.light3.R;

/**
 * Income list, withdrawal list and withdrawals from the "My" tab, against the backend stand-in
 * (which credits 30 yuan of income to the account, as a referral would).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountIncomeTest {
    private final AccountFixture app = new AccountFixture();
    private AccountUtils.AccountInfo account;

    @Before
    public void setUp() throws Exception {
        app.backend();
        app.startApp();
        account = app.login("code-income");
        // The credit exists only on the backend; the app sees it only after its next account
        // refresh.
        BackendTestHooks.addIncome(app.server, account.getUserId(), "30", "邀请好友");
        // Resuming the main screen triggers that refresh. waitFor polls because the refresh
        // finishes off the test thread.
        app.driver.resume(app.main);
        AccountFixture.waitFor(() -> "30.00".equals(AccountUtils.getCurrentUser().getBalance()));
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /**
     * Opens the CommonActivity that the row starts; openNext fails the test if no such activity
     * was started.
     */
    private Activity open(int row) {
        app.driver.click(app.main, row);
        return app.driver.openNext(CommonActivity.class);
    }

    private static List<String> texts(Activity page) {
        return AppDriver.texts(page.getWindow().getDecorView());
    }

    private void withdraw(Activity page, String amount) {
        ((EditText) page.findViewById(R.id.edit_transfer)).setText(amount);
        app.driver.click(page, R.id.btn_transfer);
    }

    @Test
    public void incomeWithdrawalAndTheirLists() {
        Activity income = open(R.id.line_income);
        AccountFixture.waitFor(() -> texts(income).containsAll(List.of("邀请好友", "+30.00 元")));

        Activity transfer = open(R.id.line_transfer);
        TextView balance = transfer.findViewById(R.id.balance);
        assertEquals("30.00", balance.getText().toString());
        withdraw(transfer, "12");
        // Withdrawing 12 of 30 leaves 18.00, both on the page and in the stored account.
        AccountFixture.waitFor(() -> "18.00".equals(balance.getText().toString()));
        assertEquals("18.00", AccountUtils.getCurrentUser().getBalance());

        Activity transfers = open(R.id.line_transfer_list);
        // The new withdrawal is listed with its whole amount and a pending-review status.
        AccountFixture.waitFor(() -> texts(transfers).containsAll(List.of("提现 12.00 元", "审核中")));
    }

    @Test
    public void aWithdrawalIsAWholeAmountFromTenToTheBalance() throws Exception {
        Activity transfer = open(R.id.line_transfer);
        // Each row pairs an input with the toast that refuses it: empty, fractional, below 10, and
        // above the 30.00 balance.
        String[][] refused = {
                {"", "提现金额不能为空"},
                {"12.5", "提现金额必须是整数"},
                {"9", "提现金额不能小于10元"},
                {"31", "提现金额不能大于：30.00"},
        };
        for (String[] amount : refused) {
            withdraw(transfer, amount[0]);
            assertTrue(AccountFixture.toasted(amount[1]));
        }
        // None of the refused amounts reached the backend, so its transfer list is still empty.
        assertTrue(new ListApi().listTransfer(account).isEmpty());

        // Both bounds are accepted: 10, then the remaining 20, take the balance from 30 to 20 and
        // then to 0.00.
        withdraw(transfer, "10");
        AccountFixture.waitFor(() -> "20.00".equals(AccountUtils.getCurrentUser().getBalance()));
        withdraw(transfer, "20");
        AccountFixture.waitFor(() -> "0.00".equals(AccountUtils.getCurrentUser().getBalance()));
        assertEquals(2, new ListApi().listTransfer(account).size());
    }
}
