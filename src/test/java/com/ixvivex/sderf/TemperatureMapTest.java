package com.ixvivex.sderf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ixvivex.sderf.core.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemperatureMapTest {

    /** J21: the districts with their weather, as markers and rows, stored back; a typed village found and added. */
    @Test
    public void showsDistrictTemperaturesAndFindsAVillage() {
        Screens.tile(Screens.login("SDERF", "9000000001", null), 9);
        TemperatureMapActivity screen = Screens.next(TemperatureMapActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Screens.until(() -> Screens.database().getDistrictTemperature().stream().noneMatch(d -> d.getTemperature().equals("N/A")));
        Screens.wait(600); // the camera fit and the state outline come 500 ms after the map
        List<District> stored = Screens.database().getDistrictTemperature();
        assertEquals(52, stored.size());
        GoogleMap map = Screens.map(screen.findViewById(R.id.mapView));
        List<Marker> markers = Screens.field(map, "markers");
        assertEquals(52, markers.size());
        District bhopal = stored.get(8);
        assertEquals("Bhopal [" + bhopal.getTemperature() + "°C]", Screens.field(markers.get(8), "title"));
        assertEquals(stored.get(0).getTemperature(), row(list, R.id.textViewTemperature));
        // A marker tap (after the state outline's layer is on the map) shows that district's row and zooms to it.
        map.performMarkerClick(markers.get(20));
        Screens.wait(100);
        assertNotNull(list.getLayoutManager().findViewByPosition(20));
        assertEquals(8, map.getCameraPosition().zoom, 0);
        assertEquals(stored.get(20).getLat(), map.getCameraPosition().target.latitude, 1e-9);

        AppCompatAutoCompleteTextView search = screen.findViewById(R.id.appCompatAutoCompleteTextView);
        search.setText("ratib");
        Screens.until(() -> search.getAdapter().getCount() > 0);
        assertEquals("Ratibad [Bhopal]", search.getAdapter().getItem(0));
        // Robolectric reports the screen's window as hidden, so the drop-down never opens: this is the tap on its first row.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Screens.until(() -> row(list, R.id.textViewName).equals("Ratibad [Bhopal]") && !row(list, R.id.textViewTemperature).equals("N/A"));
        assertEquals("Ratibad [Bhopal] [" + row(list, R.id.textViewTemperature) + "°C]", Screens.field(markers.get(52), "title"));
        assertEquals(23.185, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(52, Screens.database().getDistrictTemperature().size());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        assertNull(Screens.field(screen.findViewById(R.id.mapView), "map")); // the map view goes with the screen
    }

    /** The marker icon shows the temperature without its fraction, and 0 for a reading that is not a number. */
    @Test
    public void temperatureIconDropsTheFraction() {
        Context app = RuntimeEnvironment.getApplication();
        List<TextView> made = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(app).cloneInContext(app);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return onCreateView(name, context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                TextView view = name.equals("TextView") ? new TextView(context, attrs) : null;
                if (view != null && view.getId() == R.id.textViewTemperature)
                    made.add(view);
                return view;
            }
        });
        Context context = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return LAYOUT_INFLATER_SERVICE.equals(name) ? inflater : super.getSystemService(name);
            }
        };
        String[][] cases = {{"23.7", "23°C"}, {"-1.5", "-1°C"}, {"41", "41°C"}, {"N/A", "0°C"}};
        for (String[] c : cases) {
            District district = new District("Bhopal", 23.27, 77.41, false);
            district.setTemperature(c[0]);
            Utility.tempIcon(context, district);
            assertEquals(c[0], c[1], made.get(made.size() - 1).getText().toString());
        }
        assertEquals(cases.length, made.size());
    }

    /** A text of the list's first row, as shown. */
    private static String row(RecyclerView list, int id) {
        return Screens.text(list.getChildAt(0), id);
    }
}
