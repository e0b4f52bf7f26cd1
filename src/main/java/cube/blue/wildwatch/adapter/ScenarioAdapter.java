package cube.blue.wildwatch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cube.blue.wildwatch.model.ScenarioModel;

import java.util.ArrayList;

/**
 * Lists the scenarios by name; a tap hands the scenario to the listener.
 */
public class ScenarioAdapter extends RecyclerView.Adapter<ScenarioAdapter.ViewHolder> {

    public interface ScenarioSelectListener {
        void onScenarioSelected(ScenarioModel model);
    }

    private Context context;
    private ArrayList<ScenarioModel> scenarioModels;
    private ScenarioSelectListener listener;

    public ScenarioAdapter(Context context, ArrayList<ScenarioModel> scenarioModels, ScenarioSelectListener listener) {
        this.context = context;
        this.scenarioModels = scenarioModels;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ScenarioModel model = scenarioModels.get(position);
        holder.name.setText(model.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onScenarioSelected(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return scenarioModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
