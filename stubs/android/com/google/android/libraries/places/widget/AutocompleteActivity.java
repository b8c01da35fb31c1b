// Stand-in for com.google.android.libraries.places.widget.AutocompleteActivity (Places SDK): looks a typed place up with Android's Geocoder.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;
    /** The status code of a search that found nothing or failed (CommonStatusCodes.ERROR). */
    private static final int STATUS_ERROR = 13;

    private EditText editTextQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editTextQuery = new EditText(this);
        editTextQuery.setHint("Search");
        editTextQuery.setSingleLine(true);
        Button buttonSearch = new Button(this);
        buttonSearch.setText("Search");
        buttonSearch.setOnClickListener(v -> search(editTextQuery.getText().toString().trim()));

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(editTextQuery);
        linearLayout.addView(buttonSearch);
        setContentView(linearLayout);
    }

    /**
     * Unlike the SDK picker, no list of suggestions is shown: the first Geocoder match is returned
     * at once, and an empty query does nothing.
     */
    private void search(String name) {
        if (name.isEmpty())
            return;
        Geocoder geocoder = new Geocoder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    runOnUiThread(() -> answer(name, addresses));
                }

                @Override
                public void onError(String errorMessage) {
                    runOnUiThread(() -> fail(errorMessage));
                }
            });
        } else {
            try {
                answer(name, geocoder.getFromLocationName(name, 1));
            } catch (IOException e) {
                fail(e.getMessage());
            }
        }
    }

    /** Returns the first address found, with only the fields the caller asked for. */
    private void answer(String name, List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            fail("No place found for \"" + name + "\"");
            return;
        }
        Address address = addresses.get(0);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
            lines.add(address.getAddressLine(i));
        String text = lines.isEmpty() ? address.getFeatureName() : String.join(", ", lines);
        LatLng latLng = address.hasLatitude() && address.hasLongitude() ? new LatLng(address.getLatitude(), address.getLongitude()) : null;

        List<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        Place place = new Place(fields == null || fields.contains(Place.Field.ADDRESS.name()) ? text : null,
                fields == null || fields.contains(Place.Field.LAT_LNG.name()) ? latLng : null);
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        finish();
    }

    private void fail(String message) {
        setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, new Status(STATUS_ERROR, message)));
        finish();
    }
}
