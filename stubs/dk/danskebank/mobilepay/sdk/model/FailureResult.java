// Stand-in for the MobilePay AppSwitch SDK (not served): a refused payment as MobilePay reports it.
package dk.danskebank.mobilepay.sdk.model;

public class FailureResult {
    private final String errorMessage;

    public FailureResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
