// Stand-in for the MobilePay AppSwitch SDK (not served): a completed payment as MobilePay reports it.
package dk.danskebank.mobilepay.sdk.model;

import java.math.BigDecimal;

public class SuccessResult {
    private final String signature;
    private final String orderId;
    private final String transactionId;

    public SuccessResult(String signature, String orderId, String transactionId, BigDecimal amountWithdrawnFromCard) {
        this.signature = signature;
        this.orderId = orderId;
        this.transactionId = transactionId;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
