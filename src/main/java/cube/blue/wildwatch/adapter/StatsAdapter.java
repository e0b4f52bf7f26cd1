/*
 * Binds StatsModel entries to two-line system rows, with the name above the count and no click
 * handling. It keeps the caller's list, so that list's size is the row count.
 */
package cube.blue.wildwatch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cube.blue.wildwatch.model.StatsModel;

import java.util.ArrayList;

/**
 * Lists each animal with its alert count.
 */
public class StatsAdapter extends RecyclerView.Adapter<StatsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<StatsModel> statsModels;

    public StatsAdapter(Context context, ArrayList<StatsModel> statsModels) {
        this.context = context;
        this.statsModels = statsModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StatsModel model = statsModels.get(position);
        holder.name.setText(model.getName());
        // The count is already text, so setText takes it as a CharSequence. An int here would be
        // read as a string resource id instead.
        holder.count.setText(model.getCount());
    }

    @Override
    public int getItemCount() {
        return statsModels.size();
    }

    /**
     * Looks up text1 and text2 from the simple_list_item_2 layout inflated in onCreateViewHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, count;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
            count = itemView.findViewById(android.R.id.text2);
        }
    }
}
