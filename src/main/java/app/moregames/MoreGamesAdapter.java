/*
 * Grid adapter that inflates and builds every MoreGameItemView up front in the constructor, then
 * returns the same prebuilt root view for each position and ignores convertView, so grid cells are
 * never recycled.
 */
package app.moregames;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.briviria.apcp.R;

public class MoreGamesAdapter extends BaseAdapter
{
    private final Context context;
    private final MoreGameItemView[] items;

    /**
     * A null array gives an empty adapter. Inflating with a null parent means the layout root's
     * own layout parameters are not applied until the grid adds the view.
     */
    public MoreGamesAdapter(Context context, MoreGameItem[] items, GridView grid)
    {
        this.context = context;
        if (items != null)
            this.items = new MoreGameItemView[items.length];
        else
            this.items = new MoreGameItemView[0];
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < this.items.length; i++)
        {
            View item = inflater.inflate(R.layout.more_game_item, null);
            this.items[i] = new MoreGameItemView(item, grid, items[i], i);
        }
    }

    /**
     * Passes the same width and margin to every cell view.
     */
    public void layoutItems(int itemWidth, float itemMargin)
    {
        for (int i = 0; i < this.items.length; i++)
            this.items[i].applyWidth(itemWidth, itemMargin);
    }

    @Override
    public int getCount()
    {
        return this.items.length;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return this.items[position].getRoot();
    }
}
