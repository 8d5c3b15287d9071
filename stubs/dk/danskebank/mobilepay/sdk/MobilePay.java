// Stand-in for the MobilePay AppSwitch SDK (not served). It does the SDK's part on the phone: it asks the
// package manager whether the MobilePay app is installed (it is not, unless a test installs the package),
// builds the intent that switches to that app, and reads the app's answer back into a ResultCallback.
package dk.danskebank.mobilepay.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import dk.danskebank.mobilepay.sdk.model.FailureResult;
import dk.danskebank.mobilepay.sdk.model.Payment;
import dk.danskebank.mobilepay.sdk.model.SuccessResult;

import java.math.BigDecimal;

public class MobilePay {
    public static final String MOBILEPAY_PACKAGE = "dk.danskebank.mobilepay";
    public static final String ACTION_PAYMENT = "dk.danskebank.mobilepay.action.PAYMENT";
    public static final String EXTRA_MERCHANT_ID = "merchantId";
    public static final String EXTRA_PRODUCT_PRICE = "productPrice";
    public static final String EXTRA_PRODUCT_NAME = "productName";
    public static final String EXTRA_RECEIPT_MESSAGE = "receiptMessage";
    public static final String EXTRA_ORDER_ID = "orderId";
    public static final String EXTRA_CAPTURE_TYPE = "captureType";
    public static final String EXTRA_TIMEOUT_SECONDS = "timeoutSeconds";
    public static final String EXTRA_RETURN_SECONDS = "returnSeconds";
    public static final String EXTRA_SIGNATURE = "signature";
    public static final String EXTRA_TRANSACTION_ID = "transactionId";
    public static final String EXTRA_AMOUNT_WITHDRAWN = "amountWithdrawnFromCard";
    public static final String EXTRA_ERROR_MESSAGE = "errorMessage";

    private static final MobilePay INSTANCE = new MobilePay();

    private String merchantId;
    private CaptureType captureType = CaptureType.CAPTURE;
    private int timeoutSeconds;
    private int returnSeconds;

    public static MobilePay getInstance() {
        return INSTANCE;
    }

    public void init(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setCaptureType(CaptureType captureType) {
        this.captureType = captureType;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setReturnSeconds(int returnSeconds) {
        this.returnSeconds = returnSeconds;
    }

    public boolean isMobilePayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(MOBILEPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Intent createPaymentIntent(Payment payment) {
        return new Intent(ACTION_PAYMENT)
                .setPackage(MOBILEPAY_PACKAGE)
                .putExtra(EXTRA_MERCHANT_ID, merchantId)
                .putExtra(EXTRA_PRODUCT_PRICE, payment.getProductPrice().toPlainString())
                .putExtra(EXTRA_PRODUCT_NAME, payment.getProductName())
                .putExtra(EXTRA_RECEIPT_MESSAGE, payment.getReceiptMessage())
                .putExtra(EXTRA_ORDER_ID, payment.getOrderId())
                .putExtra(EXTRA_CAPTURE_TYPE, captureType.name())
                .putExtra(EXTRA_TIMEOUT_SECONDS, timeoutSeconds)
                .putExtra(EXTRA_RETURN_SECONDS, returnSeconds);
    }

    public Intent createDownloadMobilePayIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MOBILEPAY_PACKAGE))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public void handleResult(int resultCode, Intent data, ResultCallback callback) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            callback.onSuccess(new SuccessResult(data.getStringExtra(EXTRA_SIGNATURE),
                    data.getStringExtra(EXTRA_ORDER_ID), data.getStringExtra(EXTRA_TRANSACTION_ID),
                    new BigDecimal(data.getStringExtra(EXTRA_AMOUNT_WITHDRAWN))));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onFailure(new FailureResult(data == null ? null : data.getStringExtra(EXTRA_ERROR_MESSAGE)));
        }
    }
}
