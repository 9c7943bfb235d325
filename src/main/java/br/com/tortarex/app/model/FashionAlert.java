/*
 * Stores blog slugs as FashionAlert rows and sends the whole set to the server under the device's
 * GCM registration. Equality and hashing use only the slug, so two rows with the same slug are
 * equal in sets and maps. syncFashionAlerts reads the registration id and version from
 * preferences, builds indexed form params from every stored row, and posts them asynchronously.
 */
package br.com.tortarex.app.model;

import android.content.Context;

import br.com.tortarex.app.net.TortaRexEndpoints;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.util.TortaRexPreferences;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.util.Log;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

@Table(name = "fashion_alets")
public class FashionAlert extends Model {
    @Column(name = "slug")
    private String slug;

    public String getSlug() {
        return this.slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    /**
     * Compares slugs only and ignores the row id, so an unsaved alert equals a saved one with the
     * same slug.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FashionAlert)) {
            return false;
        }
        FashionAlert f = (FashionAlert) obj;
        return this.slug.equals(f.slug);
    }

    @Override
    public int hashCode() {
        return this.slug.hashCode();
    }

    /**
     * Does nothing when the stored registration id is empty. For two rows with slugs a and b, the
     * params are blogslug[0]=a, blogslug[1]=b and version. The id and version are also put into
     * the endpoint format. A plain AsyncHttpResponseHandler is passed, so no code here acts on the
     * reply, and an exception while starting the request is only logged.
     */
    public static void syncFashionAlerts(Context context) {
        String gcmRegistrationId = TortaRexPreferences.getGcmRegistrationId(context);
        int gcmRegisteredVersion = TortaRexPreferences.getGcmRegisteredVersion(context);
        if (!"".equals(gcmRegistrationId)) {
            List<FashionAlert> alerts = new Select().from(FashionAlert.class).execute();
            RequestParams params = new RequestParams();
            for (int i = 0; i < alerts.size(); i++) {
                FashionAlert fashionAlert = alerts.get(i);
                params.put(String.format("blogslug[%s]", i), fashionAlert.getSlug());
            }
            params.put("version", Integer.toString(gcmRegisteredVersion));
            try {
                TortaRexHttpClient.post(String.format(TortaRexEndpoints.FASHION_ALERT, gcmRegistrationId, Integer.toString(gcmRegisteredVersion)), params, new AsyncHttpResponseHandler());
            } catch (Exception e) {
                Log.d("debug", e.getMessage());
            }
        }
    }

    /**
     * Returns only the slug, so a printed list of alerts shows their slugs.
     */
    @Override
    public String toString() {
        return this.slug;
    }
}
