// Stand-in for the MobilePay AppSwitch SDK (not served): the outcome of a payment.
package dk.danskebank.mobilepay.sdk;

import dk.danskebank.mobilepay.sdk.model.FailureResult;
import dk.danskebank.mobilepay.sdk.model.SuccessResult;

public interface ResultCallback {
    void onSuccess(SuccessResult result);

    void onFailure(FailureResult result);

    void onCancel();
}
