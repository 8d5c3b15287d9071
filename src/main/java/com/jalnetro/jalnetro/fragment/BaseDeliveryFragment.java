/*
 * Gives the postcode and address search screens a tap handler that fills inputText from the
 * device's position. The tap first checks fine-location permission and asks for it if missing,
 * ending there. Otherwise it reads the fused provider's last known location, reverse-geocodes it
 * with Geocoder, and writes the first match's postcode, or its first address line when
 * isAddressRequest is set. Subclasses must set inputText before the row is tapped.
 */
package com.jalnetro.jalnetro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.other.IWLogs;

import java.io.IOException;
import java.util.List;

/**
 * Base of the postcode and address search screens, with the "my current position" row.
 */
public class BaseDeliveryFragment extends BaseFragment {

    private static final String TAG = "BaseDeliveryFragment";
    private static final int REQUEST_LOCATION_PERMISSION_CODE = 35;

    protected boolean isAddressRequest;
    protected View inflaterView;
    protected ProgressBar progressBar;
    protected EditText inputText;

    /**
     * Fills the search field with the postcode (or address) of the last known location when the row is tapped.
     */
    protected void initLocationService(View view, final Activity activity) {
        view.findViewById(R.id.my_current_position_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Uses the fragment's requestPermissions, so the result reaches this fragment;
                    // the tap itself ends without a position.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION_CODE);
                    return;
                }
                LocationServices.getFusedLocationProviderClient(activity).getLastLocation()
                        .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // The provider gives null when no last location is cached, and the
                                // field then keeps its text.
                                if (location != null) {
                                    fillInputText(activity, location);
                                }
                            }
                        });
            }
        });
    }

    private void fillInputText(Activity activity, Location location) {
        try {
            List<Address> addresses = new Geocoder(activity).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // A match without a postcode gives null, which setText shows as an empty field.
                inputText.setText(isAddressRequest ? address.getAddressLine(0) : address.getPostalCode());
            }
        } catch (IOException e) {
            // Thrown when the lookup fails, for example with no network; the field keeps its text
            // and the error appears only in debug logs.
            IWLogs.e(TAG, "Geocoder failed: " + e.getMessage());
        }
    }
}
