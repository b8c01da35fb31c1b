/*
 * Lists DBMenu entries as rows showing a tinted icon with Hindi and English names, and hands each
 * click to the abstract onClick that a subclass supplies. Rows are reused through a ViewHolder
 * kept in the view's tag. Each bound row gets a zoom animation whose start delay depends on its
 * position.
 */
package com.ixvivex.sderf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public abstract class DBMenuAdapter extends BaseAdapter {

    private final List<DBMenu> dbMenus;
    private final Context context;

    public DBMenuAdapter(List<DBMenu> dbMenus, Context context) {
        this.dbMenus = dbMenus;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dbMenus.size();
    }

    @Override
    public DBMenu getItem(int position) {
        return dbMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell entries apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing false uses the FrameLayout only for layout parameters, so the returned view
            // is the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_db_menu_new, new FrameLayout(context), false);
            viewHolder = new ViewHolder();
            viewHolder.imageViewIcon = convertView.findViewById(R.id.imageViewIcon);
            viewHolder.textViewNameHindi = convertView.findViewById(R.id.textViewNameHindi);
            viewHolder.textViewNameEnglish = convertView.findViewById(R.id.textViewNameEnglish);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        DBMenu dbMenu = getItem(position);
        viewHolder.imageViewIcon.setImageResource(dbMenu.getIcon());
        viewHolder.imageViewIcon.setColorFilter(ContextCompat.getColor(context, dbMenu.getColor()));
        viewHolder.textViewNameHindi.setText(dbMenu.getNameHindi());
        viewHolder.textViewNameEnglish.setText(dbMenu.getNameEnglish());
        // Set on every bind, so a reused row reports the entry it now shows.
        convertView.setOnClickListener(view -> onClick(dbMenu));
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.zoom_item);
        // Rows up to index 4 count down and later rows count up: index 0 waits 1500 ms, 3 waits
        // 600 ms, 4 waits 300 ms, 5 waits 600 ms and 6 waits 900 ms.
        if (position <= 4)
            animation.setStartOffset((5 - position) * 300L);
        else
            animation.setStartOffset((position - 3) * 300L);
        convertView.setAnimation(animation);
        return convertView;
    }

    protected abstract void onClick(DBMenu dbMenu);

    private static class ViewHolder {
        ImageView imageViewIcon;
        TextView textViewNameHindi;
        TextView textViewNameEnglish;
    }
}
