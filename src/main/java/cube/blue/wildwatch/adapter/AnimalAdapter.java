package cube.blue.wildwatch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cube.blue.wildwatch.model.AnimalModel;

import java.util.ArrayList;

/**
 * Lists the animals by name; a tap hands the animal to the listener.
 */
public class AnimalAdapter extends RecyclerView.Adapter<AnimalAdapter.ViewHolder> {

    public interface AnimalSelectListener {
        void onAnimalSelected(AnimalModel model);
    }

    private Context context;
    private ArrayList<AnimalModel> animalModels;
    private AnimalSelectListener listener;

    public AnimalAdapter(Context context, ArrayList<AnimalModel> animalModels, AnimalSelectListener listener) {
        this.context = context;
        this.animalModels = animalModels;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AnimalModel model = animalModels.get(position);
        holder.name.setText(model.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAnimalSelected(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return animalModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
