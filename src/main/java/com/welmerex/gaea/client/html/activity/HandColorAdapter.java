/*
 * Supplies the palette of pen colours for a grid of 32dp swatches. Each cell shows one entry of
 * colors on a RoundCornerImageView. Only the cell whose position equals selectedIndex shows a
 * check mark. Callers change the selection with setSelectedIndex and read the colour back as
 * colors[getSelectedIndex()].
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.gaea.client.html.view.RoundCornerImageView;
import com.welmerex.gaea.client.util.AppUtil;

public class HandColorAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Defaults to 9, the last of the ten palette entries, which is black; a value outside 0 to 9
     * leaves every cell unchecked.
     */
    public int selectedIndex = 9;
    Context context;

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setSelectedIndex(int index)
    {
        this.selectedIndex = index;
    }

    /**
     * An item's position is its index into this array, and getItemId returns that same position.
     */
    public Integer[] colors = new Integer[] { Color.parseColor("#FF1177"),
            Color.parseColor("#FE0000"), Color.parseColor("#FF9700"),
            Color.parseColor("#FFFF01"), Color.parseColor("#23DD22"),
            Color.parseColor("#10DDCC"), Color.parseColor("#65A9FE"),
            Color.parseColor("#6766CC"), Color.parseColor("#888888"),
            Color.parseColor("#000000") };

    public HandColorAdapter(Context c)
    {
        super();
        context = c;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return colors.length;
    }

    @Override
    public Object getItem(int position)
    {
        return colors[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // Recycled cells are reused, so everything below runs on every call, including hiding the
        // check mark on cells that are no longer selected.
        if (view == null) {
            view = inflater.inflate(AppUtil.getResourceId(context,
                    "R.layout.exmobi_hand_color_item"), null);
        }

        // Each cell is forced to a fixed 32dp by 32dp square, whatever size the inflated layout
        // declares.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AppUtil.dp(32),
                AppUtil.dp(32));
        view.setLayoutParams(params);

        RoundCornerImageView image = (RoundCornerImageView) view.findViewById(AppUtil
                .getResourceId(context, "R.id.exmobi_hand_ImageView"));
        ImageView checkBox = (ImageView) view.findViewById(AppUtil
                .getResourceId(context, "R.id.exmobi_hand_CheckBox"));

        image.setColor(colors[position]);

        if (position == getSelectedIndex()) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        checkBox.setImageResource(AppUtil.getResourceId(context,
                "R.drawable.exmobi_photo_album_selected"));

        return view;
    }
}
