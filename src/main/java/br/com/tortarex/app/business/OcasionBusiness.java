/*
 * Seeds the local database with Ocasion rows built from localized labels, clears the first-run
 * flag, and can delete every stored Ocasion. The constructor opens the shared preferences through
 * the application context. setOcasion saves ten rows and then writes firstrun as false with a
 * blocking commit. deleteOcasion loads all rows and deletes them one by one.
 */
package br.com.tortarex.app.business;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Ocasion;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class OcasionBusiness {
    /**
     * Never assigned; the constructor uses a local variable of the same name.
     */
    private Context context;
    private SharedPreferences sharedPreferences;

    public OcasionBusiness() {
        Context context = TortaRexApplication.getContext();
        // The preferences file name must match wherever firstrun is read.
        this.sharedPreferences = context.getSharedPreferences("br.com.tortarex.app", Context.MODE_PRIVATE);
    }

    /**
     * Nothing here checks for rows already saved, so a second call saves ten more rows with the
     * same labels. The labels come from string resources, so their text follows the device locale
     * at the moment of the call.
     */
    public void setOcasion() {
        List<String> labels = new ArrayList<>();
        labels.add(TortaRexApplication.getContext().getString(R.string.label_ballad));
        labels.add(TortaRexApplication.getContext().getString(R.string.label_casual));
        labels.add(TortaRexApplication.getContext().getString(R.string.label_day));
        labels.add(TortaRexApplication.getContext().getString(R.string.label_party));
        labels.add(TortaRexApplication.getContext().getString(R.string.label_fitness));
        labels.add(TortaRexApplication.getContext().getString(R.string.label_winter));
        labels.add(TortaRexApplication.getContext().getString(R.string.label_night));
        labels.add(TortaRexApplication.getContext().getString(R.string.label_beach));
        labels.add(TortaRexApplication.getContext().getString(R.string.label_job));
        labels.add(TortaRexApplication.getContext().getString(R.string.label_summer));
        for (String label : labels) {
            Ocasion ocasion = new Ocasion();
            ocasion.setLabel(label);
            ocasion.save();
        }
        // Runs only after all ten saves finish. commit blocks until the preference file is
        // written, and its boolean result is ignored.
        this.sharedPreferences.edit().putBoolean("firstrun", false).commit();
    }

    /**
     * Issues one delete per row instead of a single bulk query. An empty table gives an empty list
     * and does nothing.
     */
    public void deleteOcasion() {
        List<Ocasion> list = new Select().all().from(Ocasion.class).execute();
        for (Ocasion oc : list) {
            oc.delete();
        }
    }
}
