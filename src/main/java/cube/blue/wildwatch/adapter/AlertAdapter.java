/*
 * Binds a list of AlertModel to two-line system rows and forwards row taps to a listener supplied
 * at construction. The adapter keeps the caller's list itself, so after the caller changes it, a
 * notify call is needed for the rows to follow.
 */
package cube.blue.wildwatch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cube.blue.wildwatch.model.AlertModel;

import java.util.ArrayList;

/**
 * Lists the alerts: animal and scenario, then distance and date; a tap hands the alert to the
 * listener.
 */
public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.ViewHolder> {

    /**
     * Implemented by the screen that owns the list, and receives the alert of the tapped row.
     */
    public interface AlertListAdapterListner {
        void onAlertSelected(AlertModel alertmodel);
    }

    private Context context;
    private ArrayList<AlertModel> alertModels;
    private AlertListAdapterListner listener;

    public AlertAdapter(Context context, ArrayList<AlertModel> alertModels, AlertListAdapterListner listener) {
        this.context = context;
        this.alertModels = alertModels;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // simple_list_item_2 provides the text1 and text2 views that ViewHolder looks up.
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AlertModel model = alertModels.get(position);
        holder.title.setText(model.getName() + " - " + model.getScenario());
        // Shows the distance as the model gives it, with " km" appended. For example, "3.2"
        // becomes "3.2 km  " followed by the date.
        holder.subtitle.setText(model.getDistance() + " km  " + model.getDate());
        // The listener is set anew on every bind because rows are recycled. The captured model
        // ties each tap to the alert currently bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAlertSelected(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return alertModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, subtitle;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            subtitle = itemView.findViewById(android.R.id.text2);
        }
    }
}
