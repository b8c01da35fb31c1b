/*
 * Drives a list of editable rows for recording dam gate openings or closings, one DamGate per row.
 * Text watchers and the spinner listener write each edit back into the DamGate held in the view's
 * tag. getView rebuilds the row from that object whenever it is redrawn. One MainSpinnerAdapter,
 * shared by all rows, lists the gates built by setTotal, filtered by type. Type "1" offers every
 * gate with opening labels; any other type offers only gates whose open amount is above zero, with
 * closing labels.
 */
package com.ixvivex.sderf.wrd;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.ixvivex.sderf.R;
import com.ixvivex.sderf.core.InputFilterMinMax;
import com.ixvivex.sderf.core.MainSpinnerAdapter;
import com.ixvivex.sderf.core.MyOnItemSelectedListener;
import com.ixvivex.sderf.core.MyTextWatcher;
import com.ixvivex.sderf.core.SpinnerItem;
import com.ixvivex.sderf.core.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DamGateEntryAdapter extends BaseAdapter {
    /**
     * The row data. Listeners change these objects in place, so whoever passed them to addAll sees
     * the entered values without copying anything back.
     */
    private final List<DamGate> damGates = new ArrayList<>();
    /**
     * Shared by every row's spinner, so a rebuild in updateGate changes the choices in all rows at
     * once.
     */
    private final MainSpinnerAdapter mainSpinnerAdapter;
    private final Context context;
    private final List<SpinnerItem> spinnerItems;
    private String type;

    /**
     * Re-filters the gate choices at once. Labels in existing rows change only when the adapter
     * next redraws them.
     */
    public void setType(String type) {
        this.type = type;
        updateGate();
    }

    public DamGateEntryAdapter(Context context, String type) {
        this.context = context;
        this.mainSpinnerAdapter = new MainSpinnerAdapter(context, Color.BLACK);
        this.type = type;
        this.spinnerItems = new ArrayList<>();
    }

    /**
     * Builds one entry per gate number from 1 to gate. Each entry's open amount comes from the
     * allOpen item whose key matches the number, or 0 when none matches. For gate 3 and allOpen
     * holding key "2" with value "1.5", the entries are 1→0, 2→1.5 and 3→0, and in closing mode
     * only Gate NO 2 is offered. A gate of 0 or less gives no entries.
     */
    public void setTotal(int gate, List<SpinnerItem> allOpen) {
        this.spinnerItems.clear();
        for (int i = 1; i <= gate; i++) {
            String key = String.valueOf(i);
            double value = 0;
            for (SpinnerItem item : allOpen) {
                if (key.equalsIgnoreCase(item.getKeyString())) {
                    // The matched value must parse as a number, or Double.parseDouble throws
                    // NumberFormatException out of this method.
                    value = Double.parseDouble(item.getValue());
                    break;
                }
            }
            spinnerItems.add(new SpinnerItem(key, String.format(Locale.UK, "Gate NO %d", i), value));
        }
        updateGate();
    }

    /**
     * Rebuilds the shared list from scratch. It always begins with a placeholder whose key is
     * empty, built with the two-argument SpinnerItem. getView handles that placeholder through its
     * null-extra branch.
     */
    private void updateGate() {
        mainSpinnerAdapter.clear();
        mainSpinnerAdapter.add(new SpinnerItem("", context.getString(R.string.select)));
        for (SpinnerItem item : spinnerItems) {
            if (type.equals("1")) {
                mainSpinnerAdapter.add(item);
            } else {
                // Only gates that are currently open can be closed
                double extra = (double) item.getExtra();
                // An amount of 0 means the gate is closed, so it is left out.
                if (extra > 0) {
                    mainSpinnerAdapter.add(item);
                }
            }
        }
        mainSpinnerAdapter.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return damGates.size();
    }

    @Override
    public DamGate getItem(int i) {
        return damGates.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup root) {
        ViewHolder viewHolder;

        // Inflation and listener setup happen once per new view. Later binds reuse the ViewHolder
        // stored in the view's tag. The listeners find their row through the child views' tags,
        // never a captured row, because a recycled view can later show another position.
        if (view == null) {
            // Inflating against a throwaway FrameLayout with attach false supplies layout params
            // without adding the view to any parent.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_wrd_dam_gate_entry, new FrameLayout(context), false);

            viewHolder = new ViewHolder();
            viewHolder.textViewSNo = view.findViewById(R.id.textViewSNo);
            viewHolder.appCompatSpinner = view.findViewById(R.id.appCompatSpinner);
            viewHolder.editTextPO = view.findViewById(R.id.editTextPO);
            viewHolder.editTextDate = view.findViewById(R.id.editTextDate);
            viewHolder.editTextTime = view.findViewById(R.id.editTextTime);
            viewHolder.editTextDCM = view.findViewById(R.id.editTextDCM);
            viewHolder.editTextDCS = view.findViewById(R.id.editTextDCS);
            viewHolder.textViewPO = view.findViewById(R.id.textViewPO);
            viewHolder.textViewDate = view.findViewById(R.id.textViewDate);
            viewHolder.textViewTime = view.findViewById(R.id.textViewTime);
            viewHolder.textViewPOO = view.findViewById(R.id.textViewPOO);
            viewHolder.appCompatSpinner.setAdapter(mainSpinnerAdapter);
            viewHolder.appCompatSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener(viewHolder.appCompatSpinner) {
                @Override
                protected void onItemSelected(View view, int position) {
                    // Writes happen only while the spinner's tag holds a DamGate. getView clears
                    // that tag while it binds a row.
                    if (view.getTag() != null) {
                        String key = mainSpinnerAdapter.getItem(position).getKeyString();
                        ((DamGate) view.getTag()).setGateNumber(key);
                        if (!type.equals("1")) {
                            // In closing mode the row must be redrawn so the open amount, hint and
                            // input limit follow the newly chosen gate. Opening rows look the same
                            // whichever gate is chosen.
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            viewHolder.editTextPO.addTextChangedListener(new MyTextWatcher(viewHolder.editTextPO) {
                @Override
                protected void afterTextChanged(View view, String value) {
                    if (view.getTag() != null) {
                        ((DamGate) view.getTag()).setPosition(value);
                    }
                }
            });
            viewHolder.editTextDCM.addTextChangedListener(new MyTextWatcher(viewHolder.editTextDCM) {
                @Override
                protected void afterTextChanged(View view, String value) {
                    if (view.getTag() != null) {
                        ((DamGate) view.getTag()).setDcm(value);
                    }
                }
            });
            viewHolder.editTextDCS.addTextChangedListener(new MyTextWatcher(viewHolder.editTextDCS) {
                @Override
                protected void afterTextChanged(View view, String value) {
                    if (view.getTag() != null) {
                        ((DamGate) view.getTag()).setDcs(value);
                    }
                }
            });

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Finds the row's stored gate number in the current spinner list. The same index is used
        // to read that gate's open amount and to restore the selection.
        DamGate item = getItem(i);
        int selectedPosition = mainSpinnerAdapter.getPosition(item.getGateNumber());
        if (type.equals("1")) {
            viewHolder.textViewPO.setText(R.string.position_of_opening_m);
            viewHolder.textViewTime.setText(R.string.actual_time_of_gate_opening);
            viewHolder.textViewDate.setText(R.string.actual_date_of_gate_opening);
            viewHolder.editTextPO.setHint(R.string.position_of_opening_m);
            viewHolder.editTextTime.setHint(R.string.actual_time_of_gate_opening);
            viewHolder.editTextDate.setHint(R.string.actual_date_of_gate_opening);
            viewHolder.textViewPOO.setVisibility(View.INVISIBLE);
            viewHolder.editTextPO.setEnabled(true);
            // Opening positions may be any value of zero or more.
            viewHolder.editTextPO.setFilters(new InputFilter[]{new InputFilterMinMax(0, Double.MAX_VALUE)});
        } else {
            viewHolder.textViewPO.setText(R.string.position_of_closing_m);
            viewHolder.textViewTime.setText(R.string.actual_time_of_gate_closing);
            viewHolder.textViewDate.setText(R.string.actual_date_of_gate_closing);
            viewHolder.editTextTime.setHint(R.string.actual_time_of_gate_closing);
            viewHolder.editTextDate.setHint(R.string.actual_date_of_gate_closing);

            SpinnerItem spinnerItem = mainSpinnerAdapter.getItem(selectedPosition);
            // No extra means the placeholder is selected, so the position field stays disabled and
            // hints to pick a gate.
            if (spinnerItem.getExtra() == null) {
                viewHolder.textViewPOO.setVisibility(View.INVISIBLE);
                viewHolder.editTextPO.setHint(Utility.select(context, R.string.gate));
                viewHolder.editTextPO.setEnabled(false);
            } else {
                double extra = (double) spinnerItem.getExtra();
                // For an open amount of 2.5 the row shows "2.5 M Opened", hints "0.1 to 2.5" and
                // limits input to 0..2.5.
                if (extra > 0) {
                    viewHolder.textViewPOO.setVisibility(View.VISIBLE);
                    viewHolder.textViewPOO.setText(String.format(Locale.UK, "%.1f M Opened", extra));
                    viewHolder.editTextPO.setHint(String.format(Locale.UK, "0.1 to %.1f", extra));
                    viewHolder.editTextPO.setFilters(new InputFilter[]{new InputFilterMinMax(0, extra)});
                    viewHolder.editTextPO.setEnabled(true);
                } else {
                    // A gate listed with an amount of 0 is already shut, so no closing position
                    // can be entered.
                    viewHolder.textViewPOO.setVisibility(View.INVISIBLE);
                    viewHolder.editTextPO.setHint("Already Closed");
                    viewHolder.editTextPO.setEnabled(false);
                }
            }
        }
        viewHolder.textViewSNo.setText(String.format(Locale.UK, "%d.", i + 1));
        // Tags are cleared before any setText, because setText fires the text watchers. With a
        // null tag they skip writing, so this row's text is not copied into whichever DamGate the
        // recycled view held before.
        viewHolder.editTextPO.setTag(null);
        viewHolder.editTextDCM.setTag(null);
        viewHolder.editTextDCS.setTag(null);
        viewHolder.appCompatSpinner.setTag(null);
        viewHolder.editTextPO.setText(item.getPosition());
        // An empty date marks a new row. The field gets the current date, and both forms are
        // copied into the DamGate so it holds a date even if the user never touches the field. The
        // tag carries the stored form and the text carries the shown form.
        if (item.getDate().equals("")) {
            Utility.setCurrentDate(viewHolder.editTextDate);
            item.setDateShow(viewHolder.editTextDate.getText().toString());
            item.setDate(viewHolder.editTextDate.getTag().toString());
        } else {
            viewHolder.editTextDate.setText(item.getDateShow());
            viewHolder.editTextDate.setTag(item.getDate());
        }
        // Same as the date: a new row defaults to the current time and stores both forms.
        if (item.getTime().equals("")) {
            Utility.setCurrentTimeOnly(viewHolder.editTextTime);
            item.setTimeShow(viewHolder.editTextTime.getText().toString());
            item.setTime(viewHolder.editTextTime.getTag().toString());
        } else {
            viewHolder.editTextTime.setText(item.getTimeShow());
            viewHolder.editTextTime.setTag(item.getTime());
        }
        viewHolder.editTextDCM.setText(item.getDcm());
        viewHolder.editTextDCS.setText(item.getDcs());
        viewHolder.appCompatSpinner.setSelection(selectedPosition);


        ViewHolder finalViewHolder = viewHolder;
        // The date and time listeners are replaced on every bind, so the picker's callback writes
        // into the DamGate for this position. A DamGate captured when the view was first inflated
        // could belong to another row by then.
        viewHolder.editTextDate.setOnClickListener(view1 -> Utility.setDate(finalViewHolder.editTextDate, value -> {
            EditText mView = (EditText) view1;
            item.setDateShow(mView.getText().toString());
            item.setDate(mView.getTag().toString());
        }));
        viewHolder.editTextTime.setOnClickListener(view1 -> Utility.setTime(finalViewHolder.editTextTime, value -> {
            EditText mView = (EditText) view1;
            item.setTimeShow(mView.getText().toString());
            item.setTime(mView.getTag().toString());
        }));
        // Tags are set last, after all text and the selection are applied. This turns the
        // listeners back on for this row's DamGate only.
        viewHolder.editTextPO.setTag(item);
        viewHolder.editTextDCM.setTag(item);
        viewHolder.editTextDCS.setTag(item);
        viewHolder.appCompatSpinner.setTag(item);

        return view;
    }

    /**
     * Appends to the rows already present; call clear first to replace them.
     */
    public void addAll(List<DamGate> gates) {
        damGates.addAll(gates);
        notifyDataSetChanged();
    }

    public void clear() {
        damGates.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so findViewById runs only when the view is inflated.
     */
    private static class ViewHolder {
        private TextView textViewPO, textViewSNo, textViewDate, textViewTime, textViewPOO;
        private EditText editTextPO, editTextDate, editTextTime, editTextDCM, editTextDCS;
        private AppCompatSpinner appCompatSpinner;
    }
}
