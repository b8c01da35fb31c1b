/*
 * Builds Google Maps tile providers that fetch overlay images as WMS GetMap requests, and builds
 * legend image URLs for the same layers. A caller picks a layer constant and can add a query
 * fragment from one of the date helpers. It then gets a WMSTileProvider whose getTileUrl turns
 * each x, y, zoom tile into a bounding-box request. The date helpers format with Locale.UK so the
 * text is always yyyy-MM-dd, whatever the device locale.
 */
package com.ixvivex.sderf.wms;

import com.google.android.gms.maps.model.TileProvider;

import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TileProviderFactory {
    public static final String LAYER_RAINFALL_STATION = "ews:vw_rainfall_module";
    public static final String LAYER_CUMULATIVE_RAINFALL = "ews:vw_district_api_rainfall_theme";
    public static final String LAYER_CURRENT_RAINFALL = "ews:vw_district_api_nowcast_theme";
    public static final String LAYER_DAM = "ews:vw_dam_waterlevel";
    public static final String LAYER_RAINFALL_DISTRICT = "ews:vw_rainfall_module_district_wise_avg";

    /**
     * The placeholders are the layer, with any extras, then four box numbers. The 350 pixel size
     * matches the WMSTileProvider(350, 350) below. EPSG:900913 is the spherical Mercator
     * projection that web map tiles use.
     */
    private static final String GEOSERVER_FORMAT = System.getProperty("sderf.geoserver", "https://maps.example/geoserver/wms") + "?service=WMS&version=1.3.0&request=GetMap&layers=%s&bbox=%f,%f,%f,%f&width=350&height=350&srs=EPSG:900913&format=image/png&transparent=true";
    private static final String GEOSERVER_IMAGE_FORMAT = System.getProperty("sderf.geoserver", "https://maps.example/geoserver/wms") + "?service=WMS&version=1.0.0&request=GetLegendGraphic&layer=%s&width=20&height=20&format=image/png";

    public static String getExtraRainFallStation() {
        Calendar calendar = Calendar.getInstance();
        return String.format("viewparams=userdate:%s", new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(calendar.getTime()));
    }

    public static String getExtraRainFallAlert() {
        Calendar calendar = Calendar.getInstance();
        return String.format("cql_filter=date='%s'", new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(calendar.getTime()));
    }

    public static String getExtraCumulativeRainFall() {
        Calendar calendar = Calendar.getInstance();
        // Steps back one day, so this filter matches the previous day's records while the other
        // two helpers use today.
        calendar.add(Calendar.DATE, -1);
        return String.format("cql_filter=date='%s'", new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(calendar.getTime()));
    }

    public static TileProvider getTileProvider(String layer) {
        return getTileProvider(layer, null);
    }

    public static TileProvider getTileProvider(String layer, String extras) {
        return new WMSTileProvider(350, 350) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int zoom) {
                try {
                    double[] bbox = getBoundingBox(x, y, zoom);
                    String theUrl;
                    if (extras != null) {
                        // Only the layer name is URL-encoded. The extras go in as written, so
                        // their = and ' characters reach the server unchanged. The box values are
                        // taken from getBoundingBox's result in index order 0, 2, 1, 3.
                        theUrl = String.format(Locale.US, GEOSERVER_FORMAT, URLEncoder.encode(layer, "UTF-8") + "&" + extras, bbox[0], bbox[2], bbox[1], bbox[3]);
                    } else {
                        theUrl = String.format(Locale.US, GEOSERVER_FORMAT, URLEncoder.encode(layer, "UTF-8"), bbox[0], bbox[2], bbox[1], bbox[3]);
                    }
                    return new URL(theUrl);
                } catch (Exception e) {
                    // Any encoding or URL error surfaces as an AssertionError, never as a null
                    // tile.
                    throw new AssertionError(e);
                }
            }
        };
    }

    public static String getLegends(String layer) {
        // The layer is inserted as given, without the encoding that getTileUrl applies.
        return String.format(Locale.US, GEOSERVER_IMAGE_FORMAT, layer);
    }
}
