/*
 * Keeps the app's local SQLite store behind one shared helper instance, which opens a writable
 * handle when it is built and reuses it for every query. The first open creates five tables:
 * login, incident, report, district weather, and one spinner table that holds every dropdown list.
 * Each spinner row is tagged with a source name, and district-scoped lists also store the district
 * in the extra column. The public ADD_, CLEAR_ and GET_ wrappers all call private spinner,
 * clearSpinner and getSpinners helpers keyed by that tag. The login token is cached in a static
 * field that getToken fills and logout clears.
 */
package com.ixvivex.sderf.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvivex.sderf.District;
import com.ixvivex.sderf.Incident;
import com.ixvivex.sderf.Report;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate to build the schema the first time the
 * database file is opened.
 */
public class SqLite extends SQLiteOpenHelper {

    /**
     * Single process-wide instance returned by instance; every caller shares it and the db handle
     * it holds.
     */
    private static SqLite sqLite;
    /**
     * Cached token. Null means it has not been read yet, so getToken queries the login table.
     * login never sets it; logout resets it to null.
     */
    private static String key;
    /**
     * Schema version handed to SQLiteOpenHelper, which compares it with the version stored in the
     * file on open.
     */
    private static final int Version = 1;

    /**
     * Weather table with one row per district name; addDistrictTemperature keeps names unique by
     * deleting before it inserts.
     */
    private static final String T_TEMPERATURE = "temperature";
    private static final String TM_NAME = "name";
    private static final String TM_LAT = "lat";
    private static final String TM_LNG = "lng";
    private static final String TM_TEMPERATURE = "temperature";
    private static final String TM_WIND = "wind";
    private static final String TM_HUMIDITY = "humidity";
    private static final String TM_VISIBILITY = "visibility";
    private static final String TM_PRESSURE = "pressure";
    private static final String TM_DEW = "dew";
    private static final String TM_DATE = "date";
    private static final String TM_CAP = "cap";
    private static final String TM_SKY = "sky";

    /*
    Incident Table Fields
     */
    private static final String T_INCIDENT = "incident";
    /**
     * All incident columns are stored as text, including id, lat and lng; getIncidents passes them
     * to the Incident constructor in this same order.
     */
    private static final String I_ID = "id";
    private static final String I_TYPE = "type";
    private static final String I_DESCRIPTION = "description";
    private static final String I_MOBILE = "mobile";
    private static final String I_DISTRICT = "district";
    private static final String I_TEHSIL = "tehsil";
    private static final String I_VILLAGE = "village";
    private static final String I_TOWN = "town";
    private static final String I_NAME = "name";
    private static final String I_ADDRESS = "address";
    private static final String I_LAT = "lat";
    private static final String I_LNG = "lng";
    private static final String I_NAP = "nap";
    private static final String I_PHOTO = "photo";
    private static final String I_INCIDENT_TYPE = "incident_type";
    private static final String I_LEVEL = "level";
    private static final String I_REPORTED_DATE = "reported_date";
    private static final String I_DATE = "date";
    private static final String I_STATUS = "status";

    /*
    Login Table Fields
     */
    private static final String T_LOGIN = "login";
    /**
     * Column holding the token passed to login. Only getToken reads it; getLogin skips it and
     * update never changes it.
     */
    private static final String L_KEY = "token";
    private static final String L_NAME = "name";
    private static final String L_MOBILE = "mobile";
    private static final String L_EMP_NO = "emp_no";
    private static final String L_TYPE = "type";
    private static final String L_DISTRICT = "district";
    private static final String L_DISTRICT_CODE = "district_code";
    private static final String L_DESIGNATION = "designation";
    private static final String L_DESIGNATION_ID = "designation_id";
    private static final String L_CHARGE = "charge";
    private static final String L_CHARGE_ID = "charge_id";
    private static final String L_TEAM = "team";
    private static final String L_TEAM_ID = "team_id";

    /*
    Spinner Table Fields
     */
    private static final String T_SPINNER = "spinner";
    /**
     * The token column holds the item's key and source holds a list tag such as DISTRICT or
     * VILLAGE. Extra holds the district for village, tehsil and town rows, the item's own extra
     * for RESOURCE_TYPE, and an empty string otherwise.
     */
    private static final String S_KEY = "token";
    private static final String S_NAME = "name";
    private static final String S_EXTRA = "extra";
    private static final String S_SOURCE = "source";

    /**
     * Report rows have no id column, and getReports has no ORDER BY, so rows come back in table
     * scan order.
     */
    private static final String T_REPORT = "report";
    private static final String R_NAME = "name";
    private static final String R_PHOTO = "photo";
    private static final String R_REMARK = "remark";
    private static final String R_DATE = "date";

    /**
     * Writable handle shared by every read and write in this class.
     */
    private SQLiteDatabase db;

    /*
    Return SqLITE Object
     */
    public static SqLite instance(Context context) {
        // Creates the helper on the first call; later calls ignore their context argument and
        // return the same object.
        if (sqLite == null)
            sqLite = new SqLite(context);
        return sqLite;
    }

    private SqLite(Context context) {
        // Opens or creates the named database file at the version above, with the default cursor
        // factory.
        super(context, "secure_dwrs.db", null, Version);
        // On a fresh file, getWritableDatabase runs onCreate before it returns, so all five tables
        // exist before any other method uses db.
        db = getWritableDatabase();
    }

    /**
     * Builds the schema once, when the file does not yet exist. Every column is varchar except
     * weather lat and lng, which are real so getDistrictTemperature can read them with getDouble.
     * No keys or unique constraints are declared, so a table only avoids duplicates where code
     * deletes first.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE "
                + T_LOGIN + "("
                + L_KEY + " varchar,"
                + L_NAME + " varchar,"
                + L_MOBILE + " varchar,"
                + L_EMP_NO + " varchar,"
                + L_TYPE + " varchar,"
                + L_DISTRICT + " varchar,"
                + L_DISTRICT_CODE + " varchar,"
                + L_DESIGNATION + " varchar,"
                + L_DESIGNATION_ID + " varchar,"
                + L_CHARGE + " varchar,"
                + L_CHARGE_ID + " varchar,"
                + L_TEAM + " varchar,"
                + L_TEAM_ID + " varchar" + ");"
        );

        database.execSQL("CREATE TABLE "
                + T_INCIDENT + "("
                + I_ID + " varchar,"
                + I_TYPE + " varchar,"
                + I_DESCRIPTION + " varchar,"
                + I_MOBILE + " varchar,"
                + I_DISTRICT + " varchar,"
                + I_TEHSIL + " varchar,"
                + I_VILLAGE + " varchar,"
                + I_TOWN + " varchar,"
                + I_NAME + " varchar,"
                + I_ADDRESS + " varchar,"
                + I_LAT + " varchar,"
                + I_LNG + " varchar,"
                + I_NAP + " varchar,"
                + I_PHOTO + " varchar,"
                + I_INCIDENT_TYPE + " varchar,"
                + I_LEVEL + " varchar,"
                + I_REPORTED_DATE + " varchar,"
                + I_DATE + " varchar,"
                + I_STATUS + " varchar" + ");"
        );

        database.execSQL("CREATE TABLE "
                + T_SPINNER + "("
                + S_KEY + " varchar,"
                + S_NAME + " varchar,"
                + S_EXTRA + " varchar,"
                + S_SOURCE + " varchar" + ");"
        );

        database.execSQL("CREATE TABLE "
                + T_REPORT + "("
                + R_NAME + " varchar,"
                + R_PHOTO + " varchar,"
                + R_REMARK + " varchar,"
                + R_DATE + " varchar" + ");"
        );

        database.execSQL("CREATE TABLE "
                + T_TEMPERATURE + "("
                + TM_NAME + " varchar,"
                + TM_LAT + " real,"
                + TM_LNG + " real,"
                + TM_TEMPERATURE + " varchar,"
                + TM_HUMIDITY + " varchar,"
                + TM_WIND + " varchar,"
                + TM_VISIBILITY + " varchar,"
                + TM_PRESSURE + " varchar,"
                + TM_DEW + " varchar,"
                + TM_DATE + " varchar,"
                + TM_CAP + " varchar,"
                + TM_SKY + " varchar" + ");"
        );

        // Points db at the new database. The constructor then assigns the handle returned by
        // getWritableDatabase once that call finishes.
        db = database;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /*
    ADD_Objects to Spinner Table
     */
    public void ADD_DAM(SpinnerItem item) {
        // Lists without a district scope go through the two-argument spinner, which stores an
        // empty extra: ADD_DAM(item) writes (key, value, "DAM", "").
        spinner(item, "DAM");
    }

    public void ADD_DISTRICT(SpinnerItem item) {
        spinner(item, "DISTRICT");
    }

    /**
     * Village, tehsil and town rows store the district as extra, and the matching GET_ and CLEAR_
     * calls filter on that exact string. A row added under "Bhopal" is not found by a lookup for
     * "bhopal".
     */
    public void ADD_VILLAGE(SpinnerItem item, String district) {
        spinner(item, "VILLAGE", district);
    }

    public void ADD_INCIDENT(SpinnerItem item) {
        spinner(item, "INCIDENT");
    }

    public void ADD_TEHSIL(SpinnerItem item, String district) {
        spinner(item, "TEHSIL", district);
    }

    public void ADD_TOWN(SpinnerItem item, String district) {
        spinner(item, "TOWN", district);
    }

    public void ADD_LABEL(SpinnerItem item) {
        spinner(item, "LABEL");
    }

    public void ADD_DESIGNATION(SpinnerItem item) {
        spinner(item, "DESIGNATION");
    }

    public void ADD_CHARGE(SpinnerItem item) {
        spinner(item, "CHARGE");
    }

    public void ADD_TEAM(SpinnerItem item) {
        spinner(item, "TEAM");
    }

    public void ADD_RESOURCE_TYPE(SpinnerItem item) {
        // Uses the item's own extra as the row's extra; if that extra is null, toString throws
        // NullPointerException before anything is written.
        spinner(item, "RESOURCE_TYPE", item.getExtra().toString());
    }

    /*
    Insert Spinner Values to SqLITE
     */
    private void spinner(SpinnerItem item, String source) {
        // Inserts one row with no duplicate check, so adding the same item twice gives two rows in
        // later GET_ results.
        ContentValues contentValues = new ContentValues();
        contentValues.put(S_KEY, item.getKeyString());
        contentValues.put(S_NAME, item.getValue());
        contentValues.put(S_SOURCE, source);
        contentValues.put(S_EXTRA, "");
        db.insert(T_SPINNER, null, contentValues);
    }

    /**
     * Same as the two-argument form, but stores the caller's extra; used for the district-scoped
     * lists and RESOURCE_TYPE.
     */
    private void spinner(SpinnerItem item, String source, String extra) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(S_KEY, item.getKeyString());
        contentValues.put(S_NAME, item.getValue());
        contentValues.put(S_SOURCE, source);
        contentValues.put(S_EXTRA, extra);
        db.insert(T_SPINNER, null, contentValues);
    }

    /*
    Remove Spinner From SqLITE
     */
    public void CLEAR_DAM() {
        clearSpinner("DAM");
    }

    public void CLEAR_DISTRICT() {
        clearSpinner("DISTRICT");
    }

    /**
     * Deletes only this district's villages; rows for other districts stay.
     */
    public void CLEAR_VILLAGE(String district) {
        clearSpinner("VILLAGE", district);
    }

    public void CLEAR_INCIDENT() {
        clearSpinner("INCIDENT");
    }

    public void CLEAR_TEHSIL(String district) {
        clearSpinner("TEHSIL", district);
    }

    public void CLEAR_TOWN(String district) {
        clearSpinner("TOWN", district);
    }

    public void CLEAR_LABEL() {
        clearSpinner("LABEL");
    }

    public void CLEAR_DESIGNATION() {
        clearSpinner("DESIGNATION");
    }

    public void CLEAR_CHARGE() {
        clearSpinner("CHARGE");
    }

    public void CLEAR_TEAM() {
        clearSpinner("TEAM");
    }

    /**
     * Clears by source alone, so every resource-type row goes, whatever extra it was stored with.
     */
    public void CLEAR_RESOURCE_TYPE() {
        clearSpinner("RESOURCE_TYPE");
    }

    /*
    Delete Spinner Values from SqLITE
     */
    private void clearSpinner(String source) {
        // Matches on source alone and ignores extra; the tag is bound as a query argument.
        db.delete(T_SPINNER, S_SOURCE + "=?", new String[]{source});
    }

    private void clearSpinner(String source, String extra) {
        // Source and extra must both match exactly. Both values are bound as query arguments
        // rather than spliced into the SQL text.
        db.delete(T_SPINNER, S_SOURCE + "=? AND " + S_EXTRA + "=?", new String[]{source, extra});
    }

    /*
    Get All Object From Spinner Table in SqLITE
     */
    public List<SpinnerItem> GET_DAM() {
        return getSpinners("DAM");
    }

    public List<SpinnerItem> GET_DISTRICT() {
        return getSpinners("DISTRICT");
    }

    public List<SpinnerItem> GET_VILLAGE(String district) {
        return getSpinners("VILLAGE", district);
    }

    public List<SpinnerItem> GET_INCIDENT() {
        return getSpinners("INCIDENT");
    }

    public List<SpinnerItem> GET_TEHSIL(String district) {
        return getSpinners("TEHSIL", district);
    }

    public List<SpinnerItem> GET_TOWN(String district) {
        return getSpinners("TOWN", district);
    }

    public List<SpinnerItem> GET_LABEL() {
        return getSpinners("LABEL");
    }

    public List<SpinnerItem> GET_DESIGNATION() {
        return getSpinners("DESIGNATION");
    }

    public List<SpinnerItem> GET_CHARGE() {
        return getSpinners("CHARGE");
    }

    public List<SpinnerItem> GET_TEAM() {
        return getSpinners("TEAM");
    }

    /**
     * Returns resource types for every extra value, because the one-argument lookup filters on
     * source only.
     */
    public List<SpinnerItem> GET_RESOURCE_TYPE() {
        return getSpinners("RESOURCE_TYPE");
    }

    /**
     * Builds a SpinnerItem from the key, name and extra of each row tagged with source; an unknown
     * tag gives an empty list. The try-with-resources closes the cursor even if
     * getColumnIndexOrThrow throws.
     */
    private List<SpinnerItem> getSpinners(String source) {
        List<SpinnerItem> list = new ArrayList<>();
        try (Cursor rs = db.rawQuery("SELECT * FROM " + T_SPINNER + " WHERE " + S_SOURCE + "=?", new String[]{source})) {
            while (rs.moveToNext()) {
                SpinnerItem spinnerItem = new SpinnerItem(
                        rs.getString(rs.getColumnIndexOrThrow(S_KEY)),
                        rs.getString(rs.getColumnIndexOrThrow(S_NAME)),
                        rs.getString(rs.getColumnIndexOrThrow(S_EXTRA))
                );
                list.add(spinnerItem);
            }
        }
        return list;
    }

    /**
     * Also requires extra to equal the given value. GET_TOWN("X") returns only rows written by
     * ADD_TOWN(item, "X"), never rows of other districts.
     */
    private List<SpinnerItem> getSpinners(String source, String extra) {
        List<SpinnerItem> list = new ArrayList<>();
        try (Cursor rs = db.rawQuery("SELECT * FROM " + T_SPINNER + " WHERE " + S_SOURCE + "=? AND " + S_EXTRA + "=?", new String[]{source, extra})) {
            while (rs.moveToNext()) {
                SpinnerItem spinnerItem = new SpinnerItem(
                        rs.getString(rs.getColumnIndexOrThrow(S_KEY)),
                        rs.getString(rs.getColumnIndexOrThrow(S_NAME)),
                        rs.getString(rs.getColumnIndexOrThrow(S_EXTRA))
                );
                list.add(spinnerItem);
            }
        }
        return list;
    }

    /*
    Get All Incidents From SqLITE
     */
    public List<Incident> getIncidents() {
        List<Incident> list = new ArrayList<>();
        // Ids are stored as text, so the descending sort compares strings: "9" comes before "10".
        try (Cursor rs = db.rawQuery("SELECT * FROM " + T_INCIDENT + " ORDER BY " + I_ID + " DESC", null)) {
            while (rs.moveToNext()) {
                // Arguments follow the incident table's column order; getString returns null for
                // any column that was stored as null.
                Incident incident = new Incident(
                        rs.getString(rs.getColumnIndexOrThrow(I_ID)),
                        rs.getString(rs.getColumnIndexOrThrow(I_TYPE)),
                        rs.getString(rs.getColumnIndexOrThrow(I_DESCRIPTION)),
                        rs.getString(rs.getColumnIndexOrThrow(I_MOBILE)),
                        rs.getString(rs.getColumnIndexOrThrow(I_DISTRICT)),
                        rs.getString(rs.getColumnIndexOrThrow(I_TEHSIL)),
                        rs.getString(rs.getColumnIndexOrThrow(I_VILLAGE)),
                        rs.getString(rs.getColumnIndexOrThrow(I_TOWN)),
                        rs.getString(rs.getColumnIndexOrThrow(I_NAME)),
                        rs.getString(rs.getColumnIndexOrThrow(I_ADDRESS)),
                        rs.getString(rs.getColumnIndexOrThrow(I_LAT)),
                        rs.getString(rs.getColumnIndexOrThrow(I_LNG)),
                        rs.getString(rs.getColumnIndexOrThrow(I_NAP)),
                        rs.getString(rs.getColumnIndexOrThrow(I_PHOTO)),
                        rs.getString(rs.getColumnIndexOrThrow(I_INCIDENT_TYPE)),
                        rs.getString(rs.getColumnIndexOrThrow(I_LEVEL)),
                        rs.getString(rs.getColumnIndexOrThrow(I_REPORTED_DATE)),
                        rs.getString(rs.getColumnIndexOrThrow(I_DATE)),
                        rs.getString(rs.getColumnIndexOrThrow(I_STATUS))
                );
                list.add(incident);
            }
        }
        return list;
    }

    /**
     * Returns all weather rows sorted by district name. When the table is empty, it first seeds
     * the table and then calls itself to read the seeded rows back.
     */
    public List<District> getDistrictTemperature() {
        List<District> list = new ArrayList<>();
        try (Cursor rs = db.rawQuery("SELECT * FROM " + T_TEMPERATURE + " ORDER BY " + TM_NAME, null)) {
            while (rs.moveToNext()) {
                // Lat and lng come back as doubles from their real columns; every other field is
                // read as text.
                District district = new District(
                        rs.getString(rs.getColumnIndexOrThrow(TM_NAME)),
                        rs.getDouble(rs.getColumnIndexOrThrow(TM_LAT)),
                        rs.getDouble(rs.getColumnIndexOrThrow(TM_LNG)),
                        rs.getString(rs.getColumnIndexOrThrow(TM_TEMPERATURE)),
                        rs.getString(rs.getColumnIndexOrThrow(TM_WIND)),
                        rs.getString(rs.getColumnIndexOrThrow(TM_HUMIDITY)),
                        rs.getString(rs.getColumnIndexOrThrow(TM_VISIBILITY)),
                        rs.getString(rs.getColumnIndexOrThrow(TM_PRESSURE)),
                        rs.getString(rs.getColumnIndexOrThrow(TM_DEW)),
                        rs.getString(rs.getColumnIndexOrThrow(TM_DATE)),
                        rs.getString(rs.getColumnIndexOrThrow(TM_CAP)),
                        rs.getString(rs.getColumnIndexOrThrow(TM_SKY))
                );
                list.add(district);
            }
        }
        // Seeding only runs on an empty table. It adds 52 districts, each with fixed coordinates
        // and the constructor's true flag, one at a time through the delete-then-insert upsert.
        if (list.isEmpty()) {
            addDistrictTemperature(new District("Agar Malwa", 23.711455, 76.0010054, true));
            addDistrictTemperature(new District("Alirajpur", 22.3054748, 74.3454265, true));
            addDistrictTemperature(new District("Anuppur", 23.097789, 81.701139, true));
            addDistrictTemperature(new District("Ashok Nagar", 24.568718, 77.728572, true));
            addDistrictTemperature(new District("Balaghat", 21.815447, 80.1932, true));
            addDistrictTemperature(new District("Barwani", 22.02929, 74.891275, true));
            addDistrictTemperature(new District("Betul", 21.903513, 77.902064, true));
            addDistrictTemperature(new District("Bhind", 26.564114, 78.789336, true));
            addDistrictTemperature(new District("Bhopal", 23.266323, 77.414303, true));
            addDistrictTemperature(new District("Burhanpur", 21.33186, 76.20459, true));
            addDistrictTemperature(new District("Chhatarpur", 24.915425, 79.592243, true));
            addDistrictTemperature(new District("Chhindwara", 22.057572, 78.940098, true));
            addDistrictTemperature(new District("Damoh", 23.824248, 79.455215, true));
            addDistrictTemperature(new District("Datia", 25.673026, 78.458158, true));
            addDistrictTemperature(new District("Dewas", 22.962736, 76.071156, true));
            addDistrictTemperature(new District("Dhar", 22.598554, 75.314536, true));
            addDistrictTemperature(new District("Dindori", 22.939702, 81.083584, true));
            addDistrictTemperature(new District("Guna", 24.644351, 77.313136, true));
            addDistrictTemperature(new District("Gwalior", 26.222524, 78.168463, true));
            addDistrictTemperature(new District("Harda", 22.336719, 77.085484, true));
            addDistrictTemperature(new District("Hoshangabad", 22.740101, 77.713729, true));
            addDistrictTemperature(new District("Indore", 22.716881, 75.867271, true));
            addDistrictTemperature(new District("Jabalpur", 23.172246, 79.937619, true));
            addDistrictTemperature(new District("Jhabua", 22.769906, 74.599553, true));
            addDistrictTemperature(new District("Katni", 23.841092, 80.397878, true));
            addDistrictTemperature(new District("Khandwa", 21.8306068, 76.3349053, true));
            addDistrictTemperature(new District("Khargone", 21.824445, 75.5780143, true));
            addDistrictTemperature(new District("Mandla", 22.605889, 80.370917, true));
            addDistrictTemperature(new District("Mandsaur", 24.063675, 75.074883, true));
            addDistrictTemperature(new District("Morena", 26.500863, 78.001752, true));
            addDistrictTemperature(new District("Narsimhapur", 22.948386, 79.193312, true));
            addDistrictTemperature(new District("Neemuch", 24.473691, 74.876342, true));
            addDistrictTemperature(new District("Niwari", 25.3606727, 78.7892353, true));
            addDistrictTemperature(new District("Panna", 24.719464, 80.189266, true));
            addDistrictTemperature(new District("Raisen", 23.330110, 77.780588, true));
            addDistrictTemperature(new District("Rajgarh", 24.005868, 76.739744, true));
            addDistrictTemperature(new District("Ratlam", 23.327034, 75.040755, true));
            addDistrictTemperature(new District("Rewa", 24.540725, 81.288305, true));
            addDistrictTemperature(new District("Sagar", 23.837188, 78.749867, true));
            addDistrictTemperature(new District("Satna", 24.566488, 80.833433, true));
            addDistrictTemperature(new District("Sehore", 23.206208, 77.085006, true));
            addDistrictTemperature(new District("Seoni", 22.088143, 79.548337, true));
            addDistrictTemperature(new District("Shahdol", 23.294345, 81.360684, true));
            addDistrictTemperature(new District("Shajapur", 23.423091, 76.280682, true));
            addDistrictTemperature(new District("Sheopur", 25.676035, 76.698332, true));
            addDistrictTemperature(new District("Shivpuri", 25.426020, 77.653283, true));
            addDistrictTemperature(new District("Sidhi", 24.409558, 81.883792, true));
            addDistrictTemperature(new District("Singrauli", 24.1989812, 82.6434515, true));
            addDistrictTemperature(new District("Tikamgarh", 24.743252, 78.831962, true));
            addDistrictTemperature(new District("Ujjain", 23.185696, 75.779601, true));
            addDistrictTemperature(new District("Umaria", 23.525654, 80.837774, true));
            addDistrictTemperature(new District("Vidisha", 23.531456, 77.812138, true));
            // The second call finds a non-empty table, so it returns the sorted list instead of
            // seeding again.
            return getDistrictTemperature();
        }
        return list;
    }

    /*
    Insert Incident To SqLITE
     */
    public void addIncident(Incident incident) {
        // Appends one incident row with no duplicate check on id; adding the same incident twice
        // gives two rows, and getIncidents returns both.
        ContentValues contentValues = new ContentValues();
        contentValues.put(I_ID, incident.getId());
        contentValues.put(I_TYPE, incident.getType());
        contentValues.put(I_DESCRIPTION, incident.getDescription());
        contentValues.put(I_MOBILE, incident.getMobile());
        contentValues.put(I_DISTRICT, incident.getDistrict());
        contentValues.put(I_TEHSIL, incident.getTehsil());
        contentValues.put(I_VILLAGE, incident.getVillage());
        contentValues.put(I_TOWN, incident.getTown());
        contentValues.put(I_NAME, incident.getName());
        contentValues.put(I_ADDRESS, incident.getAddress());
        contentValues.put(I_LAT, incident.getLat());
        contentValues.put(I_LNG, incident.getLng());
        contentValues.put(I_NAP, incident.getNap());
        contentValues.put(I_PHOTO, incident.getPhoto());
        contentValues.put(I_INCIDENT_TYPE, incident.getIncidentType());
        contentValues.put(I_LEVEL, incident.getLevel());
        contentValues.put(I_REPORTED_DATE, incident.getReportedDate());
        contentValues.put(I_DATE, incident.getDate());
        contentValues.put(I_STATUS, incident.getStatus());
        db.insert(T_INCIDENT, null, contentValues);
    }

    /*
    Insert District Weather Status into SqLITE
     */
    public void addDistrictTemperature(District district) {
        // Deleting rows with the same name before inserting makes this an upsert keyed on name, so
        // adding Bhopal twice leaves one Bhopal row with the latest values. String.valueOf turns a
        // null name into the text "null", which matches no row stored with a null name.
        db.delete(T_TEMPERATURE, TM_NAME + "=?", new String[]{String.valueOf(district.getName())});
        ContentValues contentValues = new ContentValues();
        contentValues.put(TM_NAME, district.getName());
        contentValues.put(TM_LAT, district.getLat());
        contentValues.put(TM_LNG, district.getLng());
        contentValues.put(TM_TEMPERATURE, district.getTemperature());
        contentValues.put(TM_WIND, district.getWind());
        contentValues.put(TM_HUMIDITY, district.getHumidity());
        contentValues.put(TM_VISIBILITY, district.getVisibility());
        contentValues.put(TM_PRESSURE, district.getPressure());
        contentValues.put(TM_DEW, district.getDew());
        contentValues.put(TM_DATE, district.getDate());
        contentValues.put(TM_CAP, district.getCap());
        contentValues.put(TM_SKY, district.getSky());
        db.insert(T_TEMPERATURE, null, contentValues);
    }

    /*
    Get Reports From SqLITE
     */
    public List<Report> getReports() {
        // The Report constructor takes remark, photo, date, name, which is not the order the
        // columns are declared in.
        List<Report> list = new ArrayList<>();
        try (Cursor rs = db.rawQuery("SELECT * FROM " + T_REPORT, null)) {
            while (rs.moveToNext()) {
                list.add(new Report(
                        rs.getString(rs.getColumnIndexOrThrow(R_REMARK)),
                        rs.getString(rs.getColumnIndexOrThrow(R_PHOTO)),
                        rs.getString(rs.getColumnIndexOrThrow(R_DATE)),
                        rs.getString(rs.getColumnIndexOrThrow(R_NAME))
                ));
            }
        }
        return list;
    }

    /*
    Insert Report to SqLITE
     */
    public void addReport(Report report) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(R_NAME, report.getName());
        contentValues.put(R_PHOTO, report.getPhoto());
        contentValues.put(R_REMARK, report.getRemark());
        contentValues.put(R_DATE, report.getDate());
        db.insert(T_REPORT, null, contentValues);
    }

    /*
    Clear All Incidents from SqLITE
     */
    public void clearIncident() {
        // A null where clause deletes every incident row; reports, login and spinner rows are
        // untouched.
        db.delete(T_INCIDENT, null, null);
    }

    /*
    Clear All Reports from SqLITE
     */
    public void clearReport() {
        // Deletes every report row; the other tables are untouched.
        db.delete(T_REPORT, null, null);
    }

    /*
    Insert Login to SqLITE
     */
    public void login(Login login, String key) {
        // Always inserts a new row rather than replacing one. The static key cache is not changed,
        // so getToken only reads this token while the cache is null, as it is after logout.
        ContentValues contentValues = new ContentValues();
        contentValues.put(L_KEY, key);
        contentValues.put(L_NAME, login.getName());
        contentValues.put(L_MOBILE, login.getMobile());
        contentValues.put(L_EMP_NO, login.getEmpNo());
        contentValues.put(L_TYPE, login.getType());
        contentValues.put(L_DISTRICT, login.getDistrict());
        contentValues.put(L_DISTRICT_CODE, login.getDistrictCode());
        contentValues.put(L_DESIGNATION, login.getDesignation());
        contentValues.put(L_DESIGNATION_ID, login.getDesignationId());
        contentValues.put(L_CHARGE, login.getCharge());
        contentValues.put(L_CHARGE_ID, login.getChargeId());
        contentValues.put(L_TEAM, login.getTeam());
        contentValues.put(L_TEAM_ID, login.getTeamId());
        db.insert(T_LOGIN, null, contentValues);
    }

    /*
    Update Login in SqLITE
     */
    public void update(Login login) {
        // No where clause is given, so every login row is rewritten. Token, mobile, emp_no and
        // type keep their old values because they are not put.
        ContentValues contentValues = new ContentValues();
        contentValues.put(L_NAME, login.getName());
        contentValues.put(L_DISTRICT, login.getDistrict());
        contentValues.put(L_DISTRICT_CODE, login.getDistrictCode());
        contentValues.put(L_DESIGNATION, login.getDesignation());
        contentValues.put(L_DESIGNATION_ID, login.getDesignationId());
        contentValues.put(L_CHARGE, login.getCharge());
        contentValues.put(L_CHARGE_ID, login.getChargeId());
        contentValues.put(L_TEAM, login.getTeam());
        contentValues.put(L_TEAM_ID, login.getTeamId());
        db.update(T_LOGIN, contentValues, null, null);
    }

    /*
    Get Login from SqLITE
     */
    public Login getLogin() {
        // Returns null when the login table is empty; otherwise it reads only the first row.
        Login login = null;
        try (Cursor rs = db.rawQuery("SELECT * FROM " + T_LOGIN, null)) {
            if (rs.moveToNext()) {
                login = new Login(
                        rs.getString(rs.getColumnIndexOrThrow(L_NAME)),
                        rs.getString(rs.getColumnIndexOrThrow(L_MOBILE)),
                        rs.getString(rs.getColumnIndexOrThrow(L_EMP_NO)),
                        rs.getString(rs.getColumnIndexOrThrow(L_TYPE)),
                        rs.getString(rs.getColumnIndexOrThrow(L_DISTRICT)),
                        rs.getString(rs.getColumnIndexOrThrow(L_DISTRICT_CODE)),
                        rs.getString(rs.getColumnIndexOrThrow(L_DESIGNATION)),
                        rs.getString(rs.getColumnIndexOrThrow(L_DESIGNATION_ID)),
                        rs.getString(rs.getColumnIndexOrThrow(L_CHARGE)),
                        rs.getString(rs.getColumnIndexOrThrow(L_CHARGE_ID)),
                        rs.getString(rs.getColumnIndexOrThrow(L_TEAM)),
                        rs.getString(rs.getColumnIndexOrThrow(L_TEAM_ID))
                );
            }
        }
        return login;
    }

    /*
    Delete Login from SqLITE
     */
    public void logout() {
        // Empties the login, incident and report tables and resets the cached token; spinner lists
        // and weather rows survive.
        db.delete(T_LOGIN, null, null);
        db.delete(T_INCIDENT, null, null);
        db.delete(T_REPORT, null, null);
        key = null;
    }

    /*
    Get Token from SqLITE
     */
    public String getToken() {
        // Returns the cached token if there is one; otherwise it reads the first login row's token
        // and caches it. With no login row it returns an empty string and leaves the cache null,
        // so the next call queries the table again.
        if (key != null) return key;
        try (Cursor rs = db.rawQuery("SELECT " + L_KEY + " FROM " + T_LOGIN, null)) {
            if (rs.moveToNext()) {
                key = rs.getString(rs.getColumnIndexOrThrow(L_KEY));
                return key;
            }
        }
        return "";
    }
}
