/*
 * Specializes NameAdapter for animals: each row shows an AnimalModel's name, and a tap goes to the
 * AnimalSelectListener given at construction.
 */
package cube.blue.wildwatch.adapter;

import android.content.Context;

import cube.blue.wildwatch.model.AnimalModel;

import java.util.ArrayList;

/**
 * Lists the animals by name; a tap hands the animal to the listener.
 */
public class AnimalAdapter extends NameAdapter<AnimalModel> {

    public interface AnimalSelectListener {
        void onAnimalSelected(AnimalModel model);
    }

    private AnimalSelectListener listener;

    public AnimalAdapter(Context context, ArrayList<AnimalModel> animalModels, AnimalSelectListener listener) {
        super(context, animalModels);
        this.listener = listener;
    }

    @Override
    String nameOf(AnimalModel model) {
        return model.getName();
    }

    @Override
    void select(AnimalModel model) {
        // Called by NameAdapter's row click handler with the item bound to that row.
        listener.onAnimalSelected(model);
    }
}
