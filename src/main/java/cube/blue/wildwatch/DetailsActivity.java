/*
 * Builds a read-only detail screen from one AlertModel carried in the launching intent. It sets
 * the title, writes a multi-line summary and loads the photo through Glide when a path is present.
 */
package cube.blue.wildwatch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cube.blue.wildwatch.model.AlertModel;

/**
 * Shows the alert handed in as the "alertmodel" extra, with its photo.
 */
public class DetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // The caller must set this extra, as NotificationHelper does, because the next line
        // dereferences the model.
        AlertModel model = (AlertModel) getIntent().getSerializableExtra("alertmodel");
        setTitle(model.getName());

        TextView textView = findViewById(R.id.details);
        // Any status other than "2", null included, is shown as Pending.
        textView.setText("Animal: " + model.getName()
                + "\nScenario: " + model.getScenario()
                + "\nSighted by: " + model.getSightedBy()
                + "\nDate: " + model.getDate()
                + "\nStatus: " + ("2".equals(model.getStatus()) ? "Solved" : "Pending")
                + "\nDistance: " + model.getDistance() + " km");

        ImageView imageView = findViewById(R.id.image);
        // With a null or empty path no load starts, and the view keeps what the layout gives it.
        if (model.getImagePath() != null && !model.getImagePath().isEmpty()) {
            Glide.with(this).load(model.getImagePath()).into(imageView);
        }
    }
}
