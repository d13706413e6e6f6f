package cn.zendenia.light.pay;

import java.util.Map;

/**
 * The result map PayTask.payV2 returns: resultStatus ("9000" paid, "8000" being processed,
 * "4000" failed, "6001" cancelled ...), result (the JSON the server can verify) and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
