// Stand-in for the MobilePay AppSwitch SDK (not served): how the payment is captured.
package dk.danskebank.mobilepay.sdk;

public enum CaptureType {
    CAPTURE, RESERVE
}
