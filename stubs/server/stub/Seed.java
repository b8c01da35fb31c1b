/*
 * Seed data of the stub server (stub.StubServer): users, places and lists. Rows "id|name|parent|..." split by ';'.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;

final class Seed {
    private Seed() {
    }

    /** id|name|lat|lng: the 52 districts of core/SqLite.java, numbered in that order. */
    static final String[][] DISTRICTS = rows("1|Agar Malwa|23.711455|76.0010054;2|Alirajpur|22.3054748|74.3454265;"
            + "3|Anuppur|23.097789|81.701139;4|Ashok Nagar|24.568718|77.728572;5|Balaghat|21.815447|80.1932;"
            + "6|Barwani|22.02929|74.891275;7|Betul|21.903513|77.902064;8|Bhind|26.564114|78.789336;"
            + "9|Bhopal|23.266323|77.414303;10|Burhanpur|21.33186|76.20459;11|Chhatarpur|24.915425|79.592243;"
            + "12|Chhindwara|22.057572|78.940098;13|Damoh|23.824248|79.455215;14|Datia|25.673026|78.458158;"
            + "15|Dewas|22.962736|76.071156;16|Dhar|22.598554|75.314536;17|Dindori|22.939702|81.083584;"
            + "18|Guna|24.644351|77.313136;19|Gwalior|26.222524|78.168463;20|Harda|22.336719|77.085484;"
            + "21|Hoshangabad|22.740101|77.713729;22|Indore|22.716881|75.867271;23|Jabalpur|23.172246|79.937619;"
            + "24|Jhabua|22.769906|74.599553;25|Katni|23.841092|80.397878;26|Khandwa|21.8306068|76.3349053;"
            + "27|Khargone|21.824445|75.5780143;28|Mandla|22.605889|80.370917;29|Mandsaur|24.063675|75.074883;"
            + "30|Morena|26.500863|78.001752;31|Narsimhapur|22.948386|79.193312;32|Neemuch|24.473691|74.876342;"
            + "33|Niwari|25.3606727|78.7892353;34|Panna|24.719464|80.189266;35|Raisen|23.330110|77.780588;"
            + "36|Rajgarh|24.005868|76.739744;37|Ratlam|23.327034|75.040755;38|Rewa|24.540725|81.288305;"
            + "39|Sagar|23.837188|78.749867;40|Satna|24.566488|80.833433;41|Sehore|23.206208|77.085006;"
            + "42|Seoni|22.088143|79.548337;43|Shahdol|23.294345|81.360684;44|Shajapur|23.423091|76.280682;"
            + "45|Sheopur|25.676035|76.698332;46|Shivpuri|25.426020|77.653283;47|Sidhi|24.409558|81.883792;"
            + "48|Singrauli|24.1989812|82.6434515;49|Tikamgarh|24.743252|78.831962;50|Ujjain|23.185696|75.779601;"
            + "51|Umaria|23.525654|80.837774;52|Vidisha|23.531456|77.812138");
    /** id|name|district id */
    static final String[][] TEHSILS = rows("901|Huzur|9;902|Berasia|9;903|Kolar|9;2201|Indore|22;2202|Mhow|22;"
            + "2203|Sanwer|22;2301|Jabalpur|23;2302|Patan|23;2303|Sihora|23;4101|Sehore|41;4102|Ashta|41;4103|Budhni|41");
    /** id|name|tehsil id|lat|lng */
    static final String[][] VILLAGES = rows("90101|Ratibad|901|23.185|77.337;90102|Phanda|901|23.216|77.276;"
            + "90201|Nazirabad|902|23.583|77.535;90202|Gunga|902|23.51|77.39;90301|Kerwa|903|23.16|77.35;"
            + "90302|Barkheda Nathu|903|23.178|77.402;220101|Rau|2201|22.617|75.811;220102|Bicholi Mardana|2201|22.704|75.93;"
            + "220201|Manpur|2202|22.431|75.621;220202|Simrol|2202|22.539|75.917;220301|Kshipra|2203|22.86|75.93;"
            + "230101|Bhedaghat|2301|23.13|79.802;230102|Tewar|2301|23.14|79.84;230201|Katangi|2302|23.443|79.794;"
            + "230301|Majhgawan|2303|23.52|80.06;410101|Bilkisganj|4101|23.19|77.05;410201|Jawar|4102|23.03|76.7;"
            + "410301|Shahganj|4103|22.843|77.785;410302|Bakatra|4103|22.91|77.66");
    /** id|name|district id|lat|lng */
    static final String[][] TOWNS = rows("9001|Bhopal|9|23.2599|77.4126;9002|Bairagarh|9|23.273|77.332;"
            + "9003|Berasia|9|23.635|77.433;22001|Indore|22|22.7196|75.8577;22002|Mhow|22|22.554|75.76;"
            + "22003|Depalpur|22|22.851|75.542;23001|Jabalpur|23|23.1815|79.9864;23002|Sihora|23|23.487|80.104;"
            + "41001|Sehore|41|23.2|77.08;41002|Ashta|41|23.019|76.722;41003|Budhni|41|22.783|77.683");
    static final String[][] INCIDENT_TYPES = rows("1|Flood;2|Fire;3|Lightning;4|Drowning;5|Building Collapse;6|Road Accident");
    /** The app picks level 0, 1 or 2 by the number of people affected (up to 5, 6 to 49, 50 and more). */
    static final String[][] LABELS = rows("1|Low;2|Medium;3|High");
    static final String[][] TEAMS = rows("1|Alpha Team Bhopal;2|Bravo Team Indore;3|Charlie Team Jabalpur;4|Delta Team Sehore");
    static final String[][] CHARGES = rows("1|Bhopal Zone;2|Indore Zone;3|Jabalpur Zone");
    /** 32 to 39 may change an incident's status; 32 to 37 may also send instructions. */
    static final String[][] DESIGNATIONS = rows("30|Rescuer;31|Section Commander;32|Platoon Commander;"
            + "33|Company Commander;34|Assistant Commandant;35|Deputy Commandant;36|Commandant;37|Deputy Director;"
            + "38|Control Room Officer;39|District Officer");
    /** id|name|category */
    static final String[][] RESOURCE_TYPES = rows("1|Rescue Boat|Rescue Equipment;2|Life Jacket|Rescue Equipment;"
            + "3|Ambulance|Medical;4|First Aid Kit|Medical;5|Food Packets|Relief;6|Drinking Water|Relief;7|Tent|Shelter");
    /** id|name|district id|gates */
    static final String[][] DAMS = rows("1|Bhadbhada Dam|9|11;2|Kolar Dam|41|8;3|Tawa Dam|21|13;4|Bargi Dam|23|21;"
            + "5|Indira Sagar Dam|26|20;6|Gandhi Sagar Dam|29|19");
    static final String[][] STATIONS = rows("101|Hoshangabad (Narmada);102|Jabalpur Gwarighat (Narmada);103|Bhopal Kaliasot");
    /**
     * kind|login|password|name|mobile|type|district|designation|charge|team|emp_no|bhu_code|halka|ri_circle|tehsil|dam.
     * STAFF and CITIZEN log in by mobile and PATWARI by user name, all through an OTP; REVENUE and WRD by password.
     */
    static final String[][] USERS = rows("STAFF|9000000001||Ravi Sharma|9000000001|SDERF|9|32|1|1|E1001;"
            + "STAFF|9000000002||Amit Verma|9000000002|SDERF|22|30|2|2|E1002;"
            + "CITIZEN|9000000003||Sunita Patel|9000000003;"
            + "PATWARI|1001||Mohan Lal|9000000004|PATWARI|9||||P1001|BH-0901|12|RI-901|901;"
            + "REVENUE|revenue|revenue123|Rajesh Gupta|9000000005|7|9;"
            + "WRD|damincharge|wrd123|Suresh Yadav|9000000006|1|41|||||||||2;"
            + "WRD|chiefengineer|wrd123|Anil Mishra|9000000007|3|9");

    static String[][] rows(String text) {
        String[] lines = text.split(";");
        String[][] rows = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) rows[i] = lines[i].split("\\|", -1);
        return rows;
    }

    static String[] row(String[][] rows, String id) {
        for (String[] row : rows) if (row[0].equals(id)) return row;
        return null;
    }

    /** The name of the row with this id, or "" when there is none. */
    static String name(String[][] rows, String id) {
        String[] row = row(rows, id);
        return row == null ? "" : row[1];
    }

    /** {id, name} of each row, only those whose parent column (2) equals parent when parent is given. */
    static JSONArray list(String[][] rows, String parent) throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] row : rows)
            if (parent == null || row[2].equals(parent)) list.put(StubServer.o("id", row[0], "name", row[1]));
        return list;
    }

    /** The district nearest to a point. */
    static String[] nearestDistrict(double lat, double lng) {
        String[] best = DISTRICTS[0];
        double min = Double.MAX_VALUE;
        for (String[] d : DISTRICTS) {
            double distance = distance(lat, lng, Double.parseDouble(d[2]), Double.parseDouble(d[3]));
            if (distance < min) {
                min = distance;
                best = d;
            }
        }
        return best;
    }

    /** The squared distance in degrees of latitude from one point to another, for comparing distances from one point. */
    static double distance(double lat, double lng, double toLat, double toLng) {
        double dy = toLat - lat, dx = (toLng - lng) * Math.cos(Math.toRadians(lat));
        return dx * dx + dy * dy;
    }
}
