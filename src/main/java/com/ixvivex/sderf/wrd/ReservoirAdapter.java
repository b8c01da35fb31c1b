/*
 * Backs a list view of Reservoir rows, showing each one as a date, a rainfall figure and six slot
 * values. It owns its list, which callers change only through addAll and clear, and both notify
 * the view so it redraws. getView reuses recycled row views through a ViewHolder kept in the
 * view's tag, so the id lookups run once per inflated row.
 */
package com.ixvivex.sderf.wrd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvivex.sderf.R;

import java.util.ArrayList;
import java.util.List;

public class ReservoirAdapter extends BaseAdapter {
    private final Context context;
    private final List<Reservoir> reservoirs;

    /**
     * Starts with an empty list, and the list itself is never handed out.
     */
    public ReservoirAdapter(Context context) {
        this.context = context;
        reservoirs = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return reservoirs.size();
    }

    @Override
    public Reservoir getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() minus one.
        return reservoirs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Inflating against a throwaway FrameLayout lets the row root's layout parameters be
            // resolved, while false keeps the row from being attached to that parent.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_wrd_reservoir, new FrameLayout(context), false);
            viewHolder = new ViewHolder();
            viewHolder.textViewDate = view.findViewById(R.id.textViewDate);
            viewHolder.textViewRainFallMM = view.findViewById(R.id.textViewRainFallMM);
            viewHolder.textView8 = view.findViewById(R.id.textView8);
            viewHolder.textView12 = view.findViewById(R.id.textView12);
            viewHolder.textView16 = view.findViewById(R.id.textView16);
            viewHolder.textView20 = view.findViewById(R.id.textView20);
            viewHolder.textView24 = view.findViewById(R.id.textView24);
            viewHolder.textView4 = view.findViewById(R.id.textView4);
            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();
        Reservoir reservoir = getItem(position);
        // Every field is set on each call, because a recycled view still shows the previous row's
        // text.
        viewHolder.textViewDate.setText(reservoir.getDate());
        viewHolder.textViewRainFallMM.setText(reservoir.getRainFall());
        viewHolder.textView8.setText(reservoir.getD8());
        viewHolder.textView12.setText(reservoir.getD12());
        viewHolder.textView16.setText(reservoir.getD16());
        viewHolder.textView20.setText(reservoir.getD20());
        viewHolder.textView24.setText(reservoir.getD24());
        viewHolder.textView4.setText(reservoir.getD4());
        return view;
    }

    /**
     * Appends rather than replaces, so a caller that wants fresh contents must call clear first.
     */
    public void addAll(List<Reservoir> reservoirs) {
        this.reservoirs.addAll(reservoirs);
        notifyDataSetChanged();
    }

    public void clear() {
        this.reservoirs.clear();
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        private TextView textViewDate;
        private TextView textViewRainFallMM;
        private TextView textView8;
        private TextView textView12;
        private TextView textView16;
        private TextView textView20;
        private TextView textView24;
        private TextView textView4;
    }
}
