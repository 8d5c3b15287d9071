// Stand-in for the MobilePay AppSwitch SDK (not served): what is to be paid.
package dk.danskebank.mobilepay.sdk.model;

import java.math.BigDecimal;

public class Payment {
    private BigDecimal productPrice;
    private String productName;
    private String receiptMessage;
    private String orderId;

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getReceiptMessage() {
        return receiptMessage;
    }

    public void setReceiptMessage(String receiptMessage) {
        this.receiptMessage = receiptMessage;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
