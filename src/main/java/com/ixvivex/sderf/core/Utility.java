/*
 * Static helpers shared by the app's screens: locale switching and a return to the dashboard or
 * login screen, toasts and dialogs, input checks, Base64 image conversion, date and time pickers,
 * and map icons. The fill and info methods share one flow: read a SqLite table, hand that cached
 * list to the listener at once, then call the server through ApiCaller and, on success, replace
 * the table rows and hand over the fresh list. Date and time fields keep their state in the
 * EditText itself, with display text for the user and a yyyy-MM-dd or HH:mm value in the tag, and
 * each picker reads the tag back to open at the stored value. The only mutable static state is
 * reportSid, which ties the report cache to one incident.
 */
package com.ixvivex.sderf.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.maps.android.ui.IconGenerator;
import com.ixvivex.sderf.DashboardActivity;
import com.ixvivex.sderf.District;
import com.ixvivex.sderf.Incident;
import com.ixvivex.sderf.LoginActivity;
import com.ixvivex.sderf.R;
import com.ixvivex.sderf.Report;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utility {

    public static final String SF = "shared_p";
    /**
     * Response key for the boolean that every fill and info callback checks before it reads the
     * data array.
     */
    public static final String SUCCESS = "success";
    public static final String MESSAGE = "message";
    /**
     * Key whose presence in a failed response stops the callbacks from showing the server message,
     * so only failures without it produce a toast.
     */
    public static final String INTERNET = "internet";
    /**
     * Intent extra key under which open(activity, class, value) stores its value.
     */
    public static final String G_KEY = "global_key";
    public static final String G_KEY1 = "global_key1";
    /** The incident whose reports the report cache holds. */
    private static String reportSid;

    /**
     * Changes the locale on the activity's Resources in place, so views inflated after this use
     * it. With restart, goFirst reopens the first screen with task-clearing flags, so every screen
     * is rebuilt in the new language. The code is used as given, such as hi or en from language().
     */
    public static void setLocale(String lang, Activity activity, boolean restart) {
        Locale myLocale = new Locale(lang);
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The change applies to this Resources configuration only and is not stored; language()
        // saves the code itself before calling here.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        if (restart) goFirst(activity, true);
    }

    public static Spanned html(String html) {
        // FROM_HTML_MODE_LEGACY exists only from API 24, so older devices take the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        else return Html.fromHtml(html);
    }

    public static void goFirst(Activity activity) {
        // Passes false, so no task-clearing flags are added and earlier activities stay on the
        // back stack.
        goFirst(activity, false);
    }

    public static void goFirst(Activity activity, boolean anim) {
        Intent intent;
        // A stored login leads to the dashboard; with none the user goes to the login screen.
        if (SqLite.instance(activity).getLogin() != null)
            intent = new Intent(activity, DashboardActivity.class);
        else
            intent = new Intent(activity, LoginActivity.class);
        // Despite its name, anim controls only these flags: together they start a new task and
        // clear the old one, so the chosen screen becomes the only activity. The fade below runs
        // in both cases.
        if (anim) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // The current activity is finished either way, so Back does not return to it.
        activity.finish();
    }

    /**
     * Shows msg as a long toast unless it is empty or the literal text null. msg must not be null,
     * or equals throws.
     */
    public static void show(Context context, String msg) {
        if (!msg.equals("") && !msg.equals("null"))
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, Exception e) {
        // Falls back to this text when the exception has no message, so a toast always appears.
        String message = "Unknown Error";
        if (e.getMessage() != null)
            message = e.getMessage();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * msg is unboxed to an int and used as a string resource id, so it must not be null.
     */
    public static void show(Context context, Integer msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static boolean checkNumber(String number) {
        // String.matches tests the whole string, so only exactly ten digits 0 to 9 pass. Spaces, a
        // leading + or a country code fail, and null throws.
        return number.matches("\\d{10}");
    }

    public static boolean checkOTP(String otp) {
        // Same whole-string rule with four digits: 0427 passes, while 427 and 04271 fail.
        return otp.matches("\\d{4}");
    }

    public static String base64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. The bytes are then Base64
        // encoded with DEFAULT, which splits the output into lines, so the receiver must accept
        // newlines.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Reverses base64(): it decodes the text, then the image bytes. BitmapFactory returns null
     * when the bytes are not an image, and malformed Base64 text throws IllegalArgumentException.
     */
    public static Bitmap bitmap(String encoded) {
        byte[] base64 = Base64.decode(encoded, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(base64, 0, base64.length);
    }

    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Only when Settings.Secure gives null is the same key tried in Settings.System, and the
        // result can still be null.
        if (id == null)
            id = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        return id;
    }

    public static String getUA() {
        // Builds a user-agent string from a fixed app tag, the Android release, and the maker and
        // model joined by ~. Build is read on each call.
        return "DWRS/2.3 Android/" + Build.VERSION.RELEASE
                + " Device/" + Build.MANUFACTURER + "~" + Build.MODEL;
    }

    public static String check(Context context, int what) {
        // Replaces every # in the please_check template with the text of resource what. For
        // example, a template Please check # and a label Mobile give Please check Mobile.
        return context.getString(R.string.please_check)
                .replace("#", context.getString(what));
    }

    public static String select(Context context, int what) {
        // Same substitution on the please_select template.
        return context.getString(R.string.please_select)
                .replace("#", context.getString(what));
    }

    public static void open(Activity activity, Class<?> activityClass) {
        // Starts activityClass without finishing the caller, using the same fade as goFirst.
        activity.startActivity(new Intent(activity, activityClass));
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void open(Activity activity, Class<?> activityClass, String g_key_value) {
        Intent intent = new Intent(activity, activityClass);
        // The opened screen can read the value from its intent under G_KEY.
        intent.putExtra(G_KEY, g_key_value);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * cancel controls two things: whether Back and outside taps close the dialog, and whether a
     * Cancel button is added. A null positive leaves out the positive button, and onClickListener
     * is then never called.
     */
    public static void show(Context context, String title, String message, String positive,
                            View.OnClickListener onClickListener, boolean cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message).setCancelable(cancel);
        if (cancel) builder.setNegativeButton("Cancel", (dialog1, which) -> dialog1.dismiss());
        // The listener is left null here and set after show() below, because getButton returns the
        // button only once the dialog has been shown.
        if (positive != null) builder.setPositiveButton(positive, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        if (positive != null) {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(view -> {
                // Dismisses before calling onClickListener, so the callback can open another
                // dialog or screen while this one is already closed.
                dialog.dismiss();
                if (onClickListener != null) onClickListener.onClick(view);
            });
        }
    }

    /**
     * Opens a date picker at the date in the view's tag, or at today when the tag is empty. On
     * confirm it writes dd MMM, yyyy into the text and yyyy-MM-dd into the tag, then calls
     * onClickListener with the view.
     */
    public static void setDate(EditText view, View.OnClickListener onClickListener) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        if (view.getTag() != null) {
            // The tag must be yyyy-MM-dd as written by this class. A month part of 03 is set as
            // index 2 because Calendar months start at 0. A tag in any other form throws here,
            // before the dialog is built.
            String[] data = view.getTag().toString().split("-");
            calendar.set(Calendar.YEAR, Integer.parseInt(data[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(data[1]) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(data[2]));
        }
        DatePickerDialog.OnDateSetListener dateListener = (datePicker, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            // The month from the picker is already 0-based, so it is set unchanged.
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            view.setText(simpleDateFormat.format(calendar.getTime()));
            view.setTag(simpleDateFormat1.format(calendar.getTime()));
            if (onClickListener != null) onClickListener.onClick(view);
        };
        DatePickerDialog dialog = new DatePickerDialog(view.getContext(),
                DatePickerDialog.THEME_HOLO_LIGHT, dateListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Any exception while setting up or showing the dialog is caught and dropped, which leaves
        // the field unchanged.
        try {
            // Dates after the current moment cannot be picked.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            dialog.setTitle(R.string.select_date);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * First step of a two-step pick: the date picker's confirm hands the same Calendar to setTime,
     * which adds the time and writes both into the view.
     */
    public static void setDateAndTime(EditText view, View.OnClickListener onClickListener) {
        Calendar calendar = Calendar.getInstance();
        if (view.getTag() != null) {
            // The tag here is yyyy-MM-dd HH:mm. The part before the space gives the date; setTime
            // reads the time part later.
            String[] data = view.getTag().toString().split(" ")[0].split("-");
            calendar.set(Calendar.YEAR, Integer.parseInt(data[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(data[1]) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(data[2]));
        }
        DatePickerDialog.OnDateSetListener dateListener = (datePicker, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Passing the calendar makes setTime use the date-and-time formats and keep the date
            // just picked.
            setTime(view, onClickListener, calendar);
        };
        DatePickerDialog dialog = new DatePickerDialog(view.getContext(),
                DatePickerDialog.THEME_HOLO_LIGHT, dateListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        try {
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            dialog.setTitle(R.string.select_date);
            dialog.show();
            // Relabels the confirm button to Next because a time step follows. This must run after
            // show(), since the button exists only then.
            dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setText(R.string.next);
        } catch (Exception e) {
        }
    }

    public static void setTime(EditText view, View.OnClickListener onClickListener) {
        // A time-only pick: with no calendar, setTime works on today and writes h:mm a and HH:mm.
        setTime(view, onClickListener, null);
    }

    /**
     * Fills the view with the current moment as date-and-time text and a yyyy-MM-dd HH:mm tag, the
     * forms setDateAndTime produces, so a later picker opens at that moment.
     */
    public static void setCurrentTime(EditText view) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy h:mm a", Locale.US);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        view.setText(simpleDateFormat.format(calendar.getTime()));
        view.setTag(simpleDateFormat1.format(calendar.getTime()));
    }

    /**
     * Time-only counterpart, for example text 2:30 PM with tag 14:30, matching setTime without a
     * calendar.
     */
    public static void setCurrentTimeOnly(EditText view) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.US);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm", Locale.US);
        view.setText(simpleDateFormat.format(calendar.getTime()));
        view.setTag(simpleDateFormat1.format(calendar.getTime()));
    }

    /**
     * Date-only counterpart, matching the forms setDate writes.
     */
    public static void setCurrentDate(EditText view) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        view.setText(simpleDateFormat.format(calendar.getTime()));
        view.setTag(simpleDateFormat1.format(calendar.getTime()));
    }

    public static void setPreviousDate(EditText view, int previous) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over months and years. So previous 1 on the first of a month gives
        // the last day of the month before, and a negative value moves forward.
        calendar.add(Calendar.DAY_OF_MONTH, -previous);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        view.setText(simpleDateFormat.format(calendar.getTime()));
        view.setTag(simpleDateFormat1.format(calendar.getTime()));
    }

    /**
     * Opens a 12-hour time picker. On confirm it writes the text and the tag in either time-only
     * or date-and-time form, then calls onClickListener. A calendar passed in is changed in place
     * and keeps the date it holds.
     */
    public static void setTime(EditText view, View.OnClickListener onClickListener, Calendar c) {
        final Calendar calendar;
        // Without a calendar only the time is picked; with one the date is kept as well
        boolean only_time = c == null;
        if (c == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = c;
        }
        SimpleDateFormat simpleDateFormat = only_time ? new SimpleDateFormat("h:mm a", Locale.US)
                : new SimpleDateFormat("dd MMM, yyyy h:mm a", Locale.US);
        SimpleDateFormat simpleDateFormat1 = only_time ? new SimpleDateFormat("HH:mm", Locale.US)
                : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Presets the picker from the tag. A time-only tag 14:30 gives hour 14 and minute 30. A
        // date-and-time tag is split on the space first, so it must contain a time part, otherwise
        // indexing [1] throws.
        if (view.getTag() != null) {
            String[] data = only_time ? view.getTag().toString().split(":")
                    : view.getTag().toString().split(" ")[1].split(":");
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(data[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(data[1]));
        }
        TimePickerDialog.OnTimeSetListener timeListener = (timePicker, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            view.setText(simpleDateFormat.format(calendar.getTime()));
            view.setTag(simpleDateFormat1.format(calendar.getTime()));
            if (onClickListener != null) onClickListener.onClick(view);
        };
        TimePickerDialog dialog = new TimePickerDialog(view.getContext(),
                TimePickerDialog.THEME_HOLO_LIGHT, timeListener,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        // As in setDate, exceptions while showing the dialog are caught and dropped.
        try {
            dialog.setTitle(R.string.select_time);
            dialog.show();
        } catch (Exception e) {
        }
    }

    public static String photoURL(String url) {
        // The base comes from the sderf.photo system property or the built-in default. The
        // service1.svc/rest/ part is removed to leave the site root; a base without that part is
        // used as it is.
        String WEB_URL = System.getProperty("sderf.photo", "https://disaster-portal.example/ews_mobilewcf/service1.svc/rest/")
                .replace("service1.svc/rest/", "");
        // Backslashes in the relative path become slashes, so images\a.jpg is appended to the root
        // as images/a.jpg, with no slash added between them.
        return String.format("%s%s", WEB_URL, url.replace("\\", "/"));
    }

    /**
     * Asks for Hindi or English. Each choice saves its code under lng in sf, then applies it with
     * restart, so the app reopens at its first screen.
     */
    public static void language(Activity activity, SharedPreferences sf) {
        new androidx.appcompat.app.AlertDialog.Builder(activity).setTitle(R.string.select_language)
                .setMessage(R.string.language_message)
                .setPositiveButton(R.string.hindi, (dialog, which) -> {
                    sf.edit().putString("lng", "hi").apply();
                    setLocale("hi", activity, true);
                }).setNegativeButton(R.string.english, (dialog, which) -> {
            sf.edit().putString("lng", "en").apply();
            setLocale("en", activity, true);
        }).show();
    }

    /**
     * Fills the incident card in the activity's layout, showing the card and hiding the button
     * row. Every view id looked up here must exist, or a NullPointerException follows.
     */
    public static void showIncident(Incident incident, Activity activity) {
        activity.findViewById(R.id.cardViewIncidentBox).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.linearLayoutIncidentButton).setVisibility(View.GONE);
        TextView type = activity.findViewById(R.id.textViewType);
        TextView allDetail = activity.findViewById(R.id.textViewAllDetail);
        TextView incidentType = activity.findViewById(R.id.textViewIncidentType);
        TextView level = activity.findViewById(R.id.textViewLevel);
        TextView description = activity.findViewById(R.id.textViewDescription);
        TextView nameMobile = activity.findViewById(R.id.textViewNameMobile);
        ImageView flag = activity.findViewById(R.id.imageViewFlag);
        TextView nap = activity.findViewById(R.id.textViewNOAP);
        TextView reported = activity.findViewById(R.id.textViewReportedTime);
        TextView incidentTime = activity.findViewById(R.id.textViewIncidentTime);
        // Type 1 shows as rural with village, tehsil and district. Any other value shows as urban
        // with town and district. getType() must not be null.
        if (incident.getType().equals("1")) {
            allDetail.setText(String.format("%s %s, %s %s, %s %s",
                    activity.getString(R.string.village), incident.getVillage(),
                    activity.getString(R.string.tehsil), incident.getTehsil(),
                    activity.getString(R.string.district), incident.getDistrict()));
            type.setText(R.string.rural);
        } else {
            type.setText(R.string.urban);
            allDetail.setText(String.format("%s %s, %s %s",
                    activity.getString(R.string.town), incident.getTown(),
                    activity.getString(R.string.district), incident.getDistrict()));
        }
        incidentType.setText(String.format("%s\n%s", activity.getString(R.string.incident_type),
                incident.getIncidentType()));
        level.setText(incident.getLevel());
        nap.setText(incident.getNap());
        SimpleDateFormat format1 = new SimpleDateFormat("dd MMM, yyyy h:mm a", Locale.US);
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        SimpleDateFormat format3 = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US);
        // The reported date is expected as MM/dd/yyyy h:mm:ss a and shown as dd MMM, yyyy h:mm a;
        // when parsing fails the stored text is shown as it is. incidentInfo already stores dates
        // in the display form, so those dates take the fallback and appear unchanged.
        try {
            String dateInFormat = format1.format(Objects.requireNonNull(format3.parse(incident.getReportedDate())));
            reported.setText(String.format("%s\n%s", activity.getString(R.string.reported_time), dateInFormat));
        } catch (Exception e) {
            reported.setText(String.format("%s\n%s", activity.getString(R.string.reported_time), incident.getReportedDate()));
        }
        // The incident time is expected as yyyy-MM-dd HH:mm, with the same fallback to the raw
        // text.
        try {
            String dateInFormat = format1.format(Objects.requireNonNull(format2.parse(incident.getDate())));
            incidentTime.setText(String.format("%s\n%s", activity.getString(R.string.incident_time), dateInFormat));
        } catch (Exception e) {
            incidentTime.setText(String.format("%s\n%s", activity.getString(R.string.incident_time), incident.getDate()));
        }
        // The description is trimmed, so a null description throws.
        description.setText(incident.getDescription().trim());
        nameMobile.setText(String.format("%s [%s]", incident.getName(), incident.getMobile()));
        // getImage() is used as a drawable resource id.
        flag.setImageResource(incident.getImage());
    }

    /**
     * Shows the cached districts at once, then refreshes them from the server. The listener gets
     * the cached list with 1 and, on success, the fresh list with 2, so it can be filled twice.
     */
    public static void fillDistrict(Activity activity, SpinnerListener spinnerListener) {
        List<SpinnerItem> disList = SqLite.instance(activity).GET_DISTRICT();
        spinnerListener.onFill(disList, 1);
        ApiCaller apiCaller = new ApiCaller(activity, (response, type) -> {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.getBoolean(SUCCESS)) {
                    JSONArray jsonArray = responseObject.getJSONArray("data");
                    List<SpinnerItem> arrayList = new ArrayList<>();
                    // Rows are cleared only after a successful response, so a failed call keeps
                    // the old cache. If an item lacks id or name, the catch shows the error, the
                    // rows added so far stay, and the second onFill is skipped.
                    SqLite.instance(activity).CLEAR_DISTRICT();
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject object = jsonArray.getJSONObject(k);
                        SpinnerItem spinnerItem = new SpinnerItem(object.getString("id"),
                                object.getString("name"));
                        SqLite.instance(activity).ADD_DISTRICT(spinnerItem);
                        arrayList.add(spinnerItem);
                    }
                    spinnerListener.onFill(arrayList, 2);
                } else if (!responseObject.has(INTERNET))
                    show(activity, responseObject.getString("message"));
            } catch (Exception e) {
                show(activity, e);
            }
        }, 1, null, disList.size() > 0 ? null : activity.getString(R.string.please_wait));
        apiCaller.start("fillDistrict");
    }

    /**
     * Same cache-then-server flow as fillDistrict, here for the incident-type list.
     */
    public static void fillIncident(Activity activity, SpinnerListener spinnerListener) {
        List<SpinnerItem> disList = SqLite.instance(activity).GET_INCIDENT();
        spinnerListener.onFill(disList, 1);
        ApiCaller apiCaller = new ApiCaller(activity, (response, type) -> {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.getBoolean(SUCCESS)) {
                    JSONArray jsonArray = responseObject.getJSONArray("data");
                    SqLite.instance(activity).CLEAR_INCIDENT();
                    List<SpinnerItem> arrayList = new ArrayList<>();
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject object = jsonArray.getJSONObject(k);
                        SpinnerItem spinnerItem = new SpinnerItem(object.getString("id"),
                                object.getString("name"));
                        SqLite.instance(activity).ADD_INCIDENT(spinnerItem);
                        arrayList.add(spinnerItem);
                    }
                    spinnerListener.onFill(arrayList, 2);
                } else if (!responseObject.has(INTERNET))
                    show(activity, responseObject.getString("message"));
            } catch (Exception e) {
                show(activity, e);
            }
        }, 1, null, disList.size() > 0 ? null : activity.getString(R.string.please_wait));
        apiCaller.start("fillIncident");
    }

    /**
     * Same flow for labels, with each raw response also written to the log.
     */
    public static void fillLabel(Activity activity, SpinnerListener spinnerListener) {
        List<SpinnerItem> disList = SqLite.instance(activity).GET_LABEL();
        spinnerListener.onFill(disList, 1);
        ApiCaller apiCaller = new ApiCaller(activity, (response, type) -> {
            Log.e("TTT" + type, response);
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.getBoolean(SUCCESS)) {
                    JSONArray jsonArray = responseObject.getJSONArray("data");
                    SqLite.instance(activity).CLEAR_LABEL();
                    List<SpinnerItem> arrayList = new ArrayList<>();
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject object = jsonArray.getJSONObject(k);
                        SpinnerItem spinnerItem = new SpinnerItem(object.getString("id"),
                                object.getString("name"));
                        SqLite.instance(activity).ADD_LABEL(spinnerItem);
                        arrayList.add(spinnerItem);
                    }
                    spinnerListener.onFill(arrayList, 2);
                } else if (!responseObject.has(INTERNET))
                    show(activity, responseObject.getString("message"));
            } catch (Exception e) {
                show(activity, e);
            }
        }, 1, null, disList.size() > 0 ? null : activity.getString(R.string.please_wait));
        apiCaller.start("fillLabelIncident");
    }

    /**
     * Same flow for the tehsils of one district. The cache read, clear and inserts are all keyed
     * by distID, and dist_id is sent with the request.
     */
    public static void fillTehsil(Activity activity, String distID, SpinnerListener spinnerListener) {
        List<SpinnerItem> disList = SqLite.instance(activity).GET_TEHSIL(distID);
        spinnerListener.onFill(disList, 1);
        Data data = new Data();
        data.put("dist_id", distID);
        ApiCaller apiCaller = new ApiCaller(activity, (response, type) -> {
            Log.e("TTT" + type, response);
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.getBoolean(SUCCESS)) {
                    JSONArray jsonArray = responseObject.getJSONArray("data");
                    // Only this district's rows are replaced; cached tehsils of other districts
                    // stay.
                    SqLite.instance(activity).CLEAR_TEHSIL(distID);
                    List<SpinnerItem> arrayList = new ArrayList<>();
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject object = jsonArray.getJSONObject(k);
                        SpinnerItem spinnerItem = new SpinnerItem(object.getString("id"),
                                object.getString("name"));
                        SqLite.instance(activity).ADD_TEHSIL(spinnerItem, distID);
                        arrayList.add(spinnerItem);
                    }
                    spinnerListener.onFill(arrayList, 2);
                } else if (!responseObject.has(INTERNET))
                    show(activity, responseObject.getString("message"));
            } catch (Exception e) {
                show(activity, e);
            }
        }, 1, data.toString(), disList.size() > 0 ? null : activity.getString(R.string.please_wait));
        apiCaller.start("fillTehsil");
    }

    /**
     * Towns of one district, keyed by distID and sent as dist_id, as in fillTehsil.
     */
    public static void fillTown(Activity activity, String distID, SpinnerListener spinnerListener) {
        List<SpinnerItem> disList = SqLite.instance(activity).GET_TOWN(distID);
        spinnerListener.onFill(disList, 1);
        Data data = new Data();
        data.put("dist_id", distID);
        ApiCaller apiCaller = new ApiCaller(activity, (response, type) -> {
            Log.e("TTT" + type, response);
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.getBoolean(SUCCESS)) {
                    JSONArray jsonArray = responseObject.getJSONArray("data");
                    SqLite.instance(activity).CLEAR_TOWN(distID);
                    List<SpinnerItem> arrayList = new ArrayList<>();
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject object = jsonArray.getJSONObject(k);
                        SpinnerItem spinnerItem = new SpinnerItem(object.getString("id"),
                                object.getString("name"));
                        SqLite.instance(activity).ADD_TOWN(spinnerItem, distID);
                        arrayList.add(spinnerItem);
                    }
                    spinnerListener.onFill(arrayList, 2);
                } else if (!responseObject.has(INTERNET))
                    show(activity, responseObject.getString("message"));
            } catch (Exception e) {
                show(activity, e);
            }
        }, 1, data.toString(), disList.size() > 0 ? null : activity.getString(R.string.please_wait));
        apiCaller.start("fillTown");
    }

    /**
     * Villages of one tehsil, keyed by tehsilID and sent as tehsil_id.
     */
    public static void fillVillage(Activity activity, String tehsilID, SpinnerListener spinnerListener) {
        List<SpinnerItem> disList = SqLite.instance(activity).GET_VILLAGE(tehsilID);
        spinnerListener.onFill(disList, 1);
        Data data = new Data();
        data.put("tehsil_id", tehsilID);
        ApiCaller apiCaller = new ApiCaller(activity, (response, type) -> {
            Log.e("TTT" + type, response);
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.getBoolean(SUCCESS)) {
                    JSONArray jsonArray = responseObject.getJSONArray("data");
                    SqLite.instance(activity).CLEAR_VILLAGE(tehsilID);
                    List<SpinnerItem> arrayList = new ArrayList<>();
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject object = jsonArray.getJSONObject(k);
                        SpinnerItem spinnerItem = new SpinnerItem(object.getString("id"),
                                object.getString("name"));
                        SqLite.instance(activity).ADD_VILLAGE(spinnerItem, tehsilID);
                        arrayList.add(spinnerItem);
                    }
                    spinnerListener.onFill(arrayList, 2);
                } else if (!responseObject.has(INTERNET))
                    show(activity, responseObject.getString("message"));
            } catch (Exception e) {
                show(activity, e);
            }
        }, 1, data.toString(), disList.size() > 0 ? null : activity.getString(R.string.please_wait));
        apiCaller.start("fillVillage");
    }

    /**
     * Designation list, using the same flow as fillDistrict.
     */
    public static void fillDesignation(Activity activity, SpinnerListener spinnerListener) {
        List<SpinnerItem> disList = SqLite.instance(activity).GET_DESIGNATION();
        spinnerListener.onFill(disList, 1);
        ApiCaller apiCaller = new ApiCaller(activity, (response, type) -> {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.getBoolean(SUCCESS)) {
                    JSONArray jsonArray = responseObject.getJSONArray("data");
                    List<SpinnerItem> arrayList = new ArrayList<>();
                    SqLite.instance(activity).CLEAR_DESIGNATION();
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject object = jsonArray.getJSONObject(k);
                        SpinnerItem spinnerItem = new SpinnerItem(object.getString("id"),
                                object.getString("name"));
                        SqLite.instance(activity).ADD_DESIGNATION(spinnerItem);
                        arrayList.add(spinnerItem);
                    }
                    spinnerListener.onFill(arrayList, 2);
                } else if (!responseObject.has(INTERNET))
                    show(activity, responseObject.getString("message"));
            } catch (Exception e) {
                show(activity, e);
            }
        }, 1, null, disList.size() > 0 ? null : activity.getString(R.string.please_wait));
        apiCaller.start("fillDesignation");
    }

    /**
     * Charge list, using the same flow as fillDistrict.
     */
    public static void fillCharge(Activity activity, SpinnerListener spinnerListener) {
        List<SpinnerItem> disList = SqLite.instance(activity).GET_CHARGE();
        spinnerListener.onFill(disList, 1);
        ApiCaller apiCaller = new ApiCaller(activity, (response, type) -> {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.getBoolean(SUCCESS)) {
                    JSONArray jsonArray = responseObject.getJSONArray("data");
                    List<SpinnerItem> arrayList = new ArrayList<>();
                    SqLite.instance(activity).CLEAR_CHARGE();
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject object = jsonArray.getJSONObject(k);
                        SpinnerItem spinnerItem = new SpinnerItem(object.getString("id"),
                                object.getString("name"));
                        SqLite.instance(activity).ADD_CHARGE(spinnerItem);
                        arrayList.add(spinnerItem);
                    }
                    spinnerListener.onFill(arrayList, 2);
                } else if (!responseObject.has(INTERNET))
                    show(activity, responseObject.getString("message"));
            } catch (Exception e) {
                show(activity, e);
            }
        }, 1, null, disList.size() > 0 ? null : activity.getString(R.string.please_wait));
        apiCaller.start("fillCharge");
    }

    /**
     * Team list, using the same flow as fillDistrict.
     */
    public static void fillTeam(Activity activity, SpinnerListener spinnerListener) {
        List<SpinnerItem> disList = SqLite.instance(activity).GET_TEAM();
        spinnerListener.onFill(disList, 1);
        ApiCaller apiCaller = new ApiCaller(activity, (response, type) -> {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.getBoolean(SUCCESS)) {
                    JSONArray jsonArray = responseObject.getJSONArray("data");
                    List<SpinnerItem> arrayList = new ArrayList<>();
                    SqLite.instance(activity).CLEAR_TEAM();
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject object = jsonArray.getJSONObject(k);
                        SpinnerItem spinnerItem = new SpinnerItem(object.getString("id"),
                                object.getString("name"));
                        SqLite.instance(activity).ADD_TEAM(spinnerItem);
                        arrayList.add(spinnerItem);
                    }
                    spinnerListener.onFill(arrayList, 2);
                } else if (!responseObject.has(INTERNET))
                    show(activity, responseObject.getString("message"));
            } catch (Exception e) {
                show(activity, e);
            }
        }, 1, null, disList.size() > 0 ? null : activity.getString(R.string.please_wait));
        apiCaller.start("fillTeam");
    }

    /**
     * Same flow, but each resource type carries a third field, extra, that is stored with the
     * item.
     */
    public static void fillResourceType(Activity activity, SpinnerListener spinnerListener) {
        List<SpinnerItem> disList = SqLite.instance(activity).GET_RESOURCE_TYPE();
        spinnerListener.onFill(disList, 1);
        ApiCaller apiCaller = new ApiCaller(activity, (response, type) -> {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.getBoolean(SUCCESS)) {
                    JSONArray jsonArray = responseObject.getJSONArray("data");
                    List<SpinnerItem> arrayList = new ArrayList<>();
                    SqLite.instance(activity).CLEAR_RESOURCE_TYPE();
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject object = jsonArray.getJSONObject(k);
                        // An item without extra throws here, which sends the batch to the catch
                        // like a missing id or name.
                        SpinnerItem spinnerItem = new SpinnerItem(object.getString("id"),
                                object.getString("name"), object.getString("extra"));
                        SqLite.instance(activity).ADD_RESOURCE_TYPE(spinnerItem);
                        arrayList.add(spinnerItem);
                    }
                    spinnerListener.onFill(arrayList, 2);
                } else if (!responseObject.has(INTERNET))
                    show(activity, responseObject.getString("message"));
            } catch (Exception e) {
                show(activity, e);
            }
        }, 1, null, disList.size() > 0 ? null : activity.getString(R.string.please_wait));
        apiCaller.start("fillResourceType");
    }

    /**
     * Incident list version of the flow, with a ProgressBar in place of the wait text. The bar is
     * shown only when a bar is given and no incident is cached, and it is hidden after every
     * response.
     */
    public static void incidentInfo(Activity activity, ListListener<Incident> incidentListListener,
                                    ProgressBar bar) {
        List<Incident> incidentArrayList = SqLite.instance(activity).getIncidents();
        incidentListListener.onFill(incidentArrayList, 1);
        if (incidentArrayList.size() == 0 && bar != null) bar.setVisibility(View.VISIBLE);
        ApiCaller apiCaller = new ApiCaller(activity, (response, type) -> {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.getBoolean(SUCCESS)) {
                    JSONArray jsonArray = responseObject.getJSONArray("data");
                    List<Incident> arrayList = new ArrayList<>();
                    // The table is cleared before the loop, as in the fill methods.
                    SqLite.instance(activity).clearIncident();
                    SimpleDateFormat format1 = new SimpleDateFormat("dd MMM, yyyy h:mm a", Locale.US);
                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                    SimpleDateFormat format3 = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US);
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject object = jsonArray.getJSONObject(k);
                        String reported = object.getString("reported_datetime");
                        String incDate = object.getString("incident_datetime");
                        // Dates are turned into dd MMM, yyyy h:mm a before storing, so the cache
                        // and the listener both get display text. A date that does not parse is
                        // kept as the server sent it.
                        try {
                            reported = format1.format(Objects.requireNonNull(format3.parse(reported)));
                        } catch (Exception e) {
                        }
                        try {
                            incDate = format1.format(Objects.requireNonNull(format2.parse(incDate)));
                        } catch (Exception e) {
                        }
                        // Any key missing from an item throws JSONException, which reaches the
                        // catch and leaves the incidents stored so far.
                        Incident incident = new Incident(object.getString("sid"),
                                object.getString("community_type"),
                                object.getString("incident_detail"),
                                object.getString("mobile"),
                                object.getString("dist_nm_e"),
                                object.getString("teh_nm_e"),
                                object.getString("vil_nm_e"),
                                object.getString("town_name_e"),
                                object.getString("person_name"),
                                object.getString("incident_address"),
                                object.getString("latitude"),
                                object.getString("longitude"),
                                object.getString("no_of_affected_person"),
                                object.getString("incidentimage"),
                                object.getString("incedent_type"),
                                object.getString("label_name"),
                                reported,
                                incDate,
                                object.getString("status")
                        );
                        SqLite.instance(activity).addIncident(incident);
                        arrayList.add(incident);
                    }
                    incidentListListener.onFill(arrayList, 2);
                } else if (!responseObject.has(INTERNET))
                    show(activity, responseObject.getString("message"));
            } catch (Exception e) {
                show(activity, e);
            }
            // Runs after the try, so the bar is hidden even when parsing failed.
            if (bar != null) bar.setVisibility(View.GONE);
        }, 1, null, null);
        apiCaller.start("getIncidentInfo");
    }

    /**
     * Dam list, using the same flow as fillDistrict.
     */
    public static void fillDam(Activity activity, SpinnerListener spinnerListener) {
        List<SpinnerItem> disList = SqLite.instance(activity).GET_DAM();
        spinnerListener.onFill(disList, 1);
        ApiCaller apiCaller = new ApiCaller(activity, (response, type) -> {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.getBoolean(SUCCESS)) {
                    JSONArray jsonArray = responseObject.getJSONArray("data");
                    List<SpinnerItem> arrayList = new ArrayList<>();
                    SqLite.instance(activity).CLEAR_DAM();
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject object = jsonArray.getJSONObject(k);
                        SpinnerItem spinnerItem = new SpinnerItem(object.getString("id"),
                                object.getString("name"));
                        SqLite.instance(activity).ADD_DAM(spinnerItem);
                        arrayList.add(spinnerItem);
                    }
                    spinnerListener.onFill(arrayList, 2);
                } else if (!responseObject.has(INTERNET))
                    show(activity, responseObject.getString("message"));
            } catch (Exception e) {
                show(activity, e);
            }
        }, 1, null, disList.size() > 0 ? null : activity.getString(R.string.please_wait));
        apiCaller.start("fillDamList");
    }

    /**
     * sid must not be null. reportSid starts null and lives only in memory, so until a call
     * succeeds in this process each call starts from an empty list and shows the bar.
     */
    public static void reportInfo(String sid, Activity activity,
                                  ListListener<Report> listener, ProgressBar bar) {
        // The same pattern applies to reports, but the cache is shown only when it holds this
        // incident's; sid is sent so the server returns the reports for that incident.
        List<Report> dataArrayList = sid.equals(reportSid) ? SqLite.instance(activity).getReports() : new ArrayList<>();
        listener.onFill(dataArrayList, 1);
        if (dataArrayList.size() == 0 && bar != null) bar.setVisibility(View.VISIBLE);
        Data data = new Data();
        data.put("sid", sid);
        ApiCaller apiCaller = new ApiCaller(activity, (response, type) -> {
            try {
                Log.e("TTT", response);
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.getBoolean(SUCCESS)) {
                    JSONArray jsonArray = responseObject.getJSONArray("data");
                    List<Report> arrayList = new ArrayList<>();
                    SqLite.instance(activity).clearReport();
                    // Set together with the clear, so the cache and the incident it belongs to
                    // change together. A failed call leaves both as they were.
                    reportSid = sid;
                    SimpleDateFormat format1 = new SimpleDateFormat("dd MMM, yyyy h:mm a", Locale.US);
                    SimpleDateFormat format3 = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US);
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject object = jsonArray.getJSONObject(k);
                        String time = object.getString("inserteddate");
                        try {
                            // inserteddate is reformatted like the incident dates, and the raw
                            // text is kept when it does not parse.
                            time = format1.format(Objects.requireNonNull(format3.parse(time)));
                        } catch (Exception e) {
                        }
                        Report report = new Report(object.getString("remark"),
                                object.getString("reportimage"),
                                time,
                                object.getString("emp_name")
                        );
                        SqLite.instance(activity).addReport(report);
                        arrayList.add(report);
                    }
                    listener.onFill(arrayList, 2);
                } else if (!responseObject.has(INTERNET))
                    show(activity, responseObject.getString("message"));
            } catch (Exception e) {
                show(activity, e);
            }
            // Hidden after every response, as in incidentInfo.
            if (bar != null) bar.setVisibility(View.GONE);
        }, 1, data.toString(), null);
        apiCaller.start("getIncidentReport");
    }

    /**
     * Creates an empty, uniquely named .jpg file in the app's external Pictures folder;
     * createTempFile adds random digits after the JPEG_ and time prefix. Returns null if the file
     * cannot be created, so callers must check the result.
     */
    @SuppressWarnings("ConstantConditions")
    public static File createImageFile(Context context) {
        String timeStamp = "JPEG_" + System.currentTimeMillis() + "_";
        // getExternalFilesDir can return null when external storage is unavailable; createTempFile
        // then uses the default temporary folder.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(timeStamp, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Scales to 612 wide and 816 high, each axis separately, so the input's aspect ratio is not
     * kept. For example, 1224×1632 is halved both ways, while 816×612 is scaled by 0.75 and about
     * 1.33. The input is recycled, so the caller must not use it afterwards.
     */
    public static Bitmap getResizedBitmap(final Bitmap bitmap) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int requiredWidth = 612;
        int requiredHeight = 816;
        float widthScale = (float) requiredWidth / originalWidth;
        float heightScale = (float) requiredHeight / originalHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);
        // The false flag turns off filtering while scaling.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth,
                originalHeight, matrix, false);
        bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * Draws a map marker bitmap from the map_icon layout, showing the district's temperature and
     * name.
     */
    public static BitmapDescriptor tempIcon(Context context, District district) {
        IconGenerator iconGenerator = new IconGenerator(context);
        // The FrameLayout parent only supplies layout params for inflation; false keeps the view
        // unattached so IconGenerator can take it.
        View view = LayoutInflater.from(context).inflate(R.layout.map_icon,
                new FrameLayout(context), false);
        TextView textViewTemperature = view.findViewById(R.id.textViewTemperature);
        int temperature = 0;
        try {
            // The temperature text is parsed as a double and truncated toward zero: 31.7 shows
            // 31°C, -2.5 shows -2°C, and null or non-numeric text shows 0°C.
            temperature = (int) Double.parseDouble(district.getTemperature());
        } catch (Exception e) {
            temperature = 0;
        }
        // A fixed locale keeps the digits ASCII whatever the device language.
        textViewTemperature.setText(String.format(Locale.UK, "%d°C", temperature));
        TextView textViewName = view.findViewById(R.id.textViewName);
        textViewName.setText(district.getName());
        iconGenerator.setContentView(view);
        // Removes IconGenerator's default bubble, so only the inflated view is drawn.
        iconGenerator.setBackground(null);
        Bitmap iconBitmap = iconGenerator.makeIcon();
        return BitmapDescriptorFactory.fromBitmap(iconBitmap);
    }

    /**
     * Returns true for any non-null location; accuracy and position are not checked.
     */
    public static boolean correctLocation(Location location) {
        if (location == null) return false;
        return true;
    }

}
