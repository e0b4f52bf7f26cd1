/*
 * Shows alert statistics from the server: total, solved and pending counts in three text views and
 * a per-animal count list in a RecyclerView. onViewCreated builds the views and starts a GetStats
 * task, and each swipe to refresh starts another. GetStats calls ApiCall.getAnalitices off the
 * main thread, then parses the JSON. It sets the three texts and refills statsModels, the list
 * handed to StatsAdapter, before notifying the adapter.
 */
package cube.blue.wildwatch.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cube.blue.wildwatch.R;
import cube.blue.wildwatch.adapter.StatsAdapter;
import cube.blue.wildwatch.apimanager.ApiCall;
import cube.blue.wildwatch.helper.PrefManager;
import cube.blue.wildwatch.model.StatsModel;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnaliticsFragment extends Fragment {
    ProgressDialog dialog;
    TextView textView1, textView2, textView3;
    PrefManager prefManager;
    String authtoken, phone, privilege, username;
    RequestBody body;
    ArrayList<StatsModel> statsModels = new ArrayList<>();
    private StatsAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(getContext());
        HashMap<String, String> userdetails = prefManager.getUserDetails();
        authtoken = userdetails.get("token");
        phone = userdetails.get("userphone");
        privilege = userdetails.get("privilage");
        username = userdetails.get("username");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_analitics, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialog = new ProgressDialog(getContext());
        textView1 = view.findViewById(R.id.textView1);
        textView2 = view.findViewById(R.id.textView2);
        textView3 = view.findViewById(R.id.textView3);
        swipeRefreshLayout = view.findViewById(R.id.refresh);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new StatsAdapter(getContext(), statsModels);
        recyclerView.setAdapter(adapter);
        // The spinner is turned on by GetStats.onPreExecute instead, on the first load and on
        // every refresh.
        swipeRefreshLayout.setRefreshing(false);

        new GetStats().execute();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A fresh task each time, since an AsyncTask instance can execute only once and
                // the one started above cannot be reused.
                new GetStats().execute();
            }
        });
    }

    private class GetStats extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading");
            dialog.show();
            // onPostExecute turns the spinner off again, whatever the response holds.
            swipeRefreshLayout.setRefreshing(true);

        }
        @Nullable
        @Override
        protected String doInBackground(String... params) {

            // Takes no arguments, so the request carries no token or location from this fragment.
            return ApiCall.getAnalitices();
        }

        protected void onPostExecute(String response) {
            try {
                dialog.dismiss();
                // Cleared before parsing, so a false status leaves the list empty while the three
                // text views keep their earlier values.
                statsModels.clear();
                JSONObject jsonObject = new JSONObject(response);
                Boolean responsecode = jsonObject.getBoolean("status");

                if (responsecode) {
                    JSONObject dataobj = jsonObject.getJSONObject("data");
                    // Counts are kept as strings for display; getString also accepts numeric JSON
                    // values and returns their text.
                    String totalCount = dataobj.getString("totalCount");
                    JSONObject alertcount = dataobj.getJSONObject("alertCount");
                    // Keys are case-sensitive: Solved and Pending must appear exactly so inside
                    // alertCount, or a JSONException skips everything after this point.
                    String solvedCount = alertcount.getString("Solved");
                    String pendingCount = alertcount.getString("Pending");
                    textView1.setText(totalCount);
                    textView2.setText(solvedCount);
                    textView3.setText(pendingCount);

                    JSONArray animalCount = dataobj.getJSONArray("animalCount");
                    // One StatsModel per entry; if an entry lacks a key, the entries read before
                    // it stay in the list.
                    for (int i = 0; i < animalCount.length(); i++) {
                        JSONObject obj = animalCount.getJSONObject(i);
                        String name = obj.getString("animal_name");
                        String count = obj.getString("animal_record_count");
                        StatsModel statsModel = new StatsModel();
                        statsModel.setName(name);
                        statsModel.setCount(count);
                        statsModels.add(statsModel);
                    }

                } else {
                    Toast.makeText(getContext()," Error ",Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                Log.i("Constraints", "" + e.getLocalizedMessage());
            }
            // Reached after a success, a false status or a JSONException, so the list shows
            // whatever was parsed.
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }

    }

}
