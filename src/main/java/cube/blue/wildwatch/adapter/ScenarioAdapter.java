/*
 * Specializes NameAdapter for scenarios: each row shows a ScenarioModel's name, and a tap goes to
 * the ScenarioSelectListener given at construction.
 */
package cube.blue.wildwatch.adapter;

import android.content.Context;

import cube.blue.wildwatch.model.ScenarioModel;

import java.util.ArrayList;

/**
 * Lists the scenarios by name; a tap hands the scenario to the listener.
 */
public class ScenarioAdapter extends NameAdapter<ScenarioModel> {

    public interface ScenarioSelectListener {
        void onScenarioSelected(ScenarioModel model);
    }

    private ScenarioSelectListener listener;

    public ScenarioAdapter(Context context, ArrayList<ScenarioModel> scenarioModels, ScenarioSelectListener listener) {
        super(context, scenarioModels);
        this.listener = listener;
    }

    @Override
    String nameOf(ScenarioModel model) {
        return model.getName();
    }

    @Override
    void select(ScenarioModel model) {
        // Reached from NameAdapter's click handler with the scenario bound to the tapped row.
        listener.onScenarioSelected(model);
    }
}
