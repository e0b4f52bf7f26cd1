/*
 * Shared base for single-line name lists. Subclasses supply the label through nameOf and the tap
 * action through select, while this class handles inflation, binding and click wiring. The list
 * passed in is kept as it is, so its size and contents drive getItemCount and binding directly.
 */
package cube.blue.wildwatch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists items by name, one row each; a tap hands the item to select().
 */
abstract class NameAdapter<T> extends RecyclerView.Adapter<NameAdapter.ViewHolder> {

    private Context context;
    private ArrayList<T> items;

    NameAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }

    abstract String nameOf(T item);

    abstract void select(T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final T item = items.get(position);
        holder.name.setText(nameOf(item));
        // Set again on each bind because rows are recycled. The final item captured here is the
        // one select receives.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Static, so it holds no reference to an adapter instance and can be named as
     * NameAdapter.ViewHolder in the superclass type argument.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
