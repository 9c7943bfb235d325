/*
 * Represents a mood item from the server. It is stored as a row kept unique by server id, mapped
 * from JSON through its Expose fields, and passed between components as one JSON string in a
 * Parcel. isSaved and deleteMood query by tortarexId rather than the local row id, so they also
 * work on copies rebuilt from a parcel or fresh from the network. shareMood offers the link as
 * plain text through the system chooser.
 */
package br.com.tortarex.app.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import br.com.tortarex.app.R;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Table(name = "mood")
public class Mood extends Model implements Parcelable {
    @Column(name = "image")
    @Expose
    @SerializedName("image")
    private String image;
    /**
     * Has no Column or Expose mark, so it is neither stored nor parcelled. It is separate from the
     * isSaved() method, which asks the database.
     */
    public boolean isSaved;
    @Column(name = "link")
    @Expose
    @SerializedName("link")
    private String link;
    /**
     * Unique column, so the table holds at most one row per server id.
     */
    @Column(name = "tortarexId", unique = true)
    @Expose
    @SerializedName("id")
    private long tortarexId;
    @Column(name = "title")
    @Expose
    @SerializedName("title")
    private String title;
    public static final Parcelable.Creator<Mood> CREATOR = new Parcelable.Creator<Mood>() {
        @Override
        public Mood createFromParcel(Parcel in) {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            return gson.fromJson(in.readString(), Mood.class);
        }

        @Override
        public Mood[] newArray(int size) {
            return new Mood[size];
        }
    };

    public long getTortarexId() {
        return this.tortarexId;
    }

    public void setTortarexId(long tortarexId) {
        this.tortarexId = tortarexId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * An empty image string gives null instead of an empty Uri, and any other value is parsed as
     * given.
     */
    public Uri getImageURL() {
        if (!"".equalsIgnoreCase(this.image)) {
            return Uri.parse(this.image);
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(this);
        dest.writeString(json);
    }

    public boolean isSaved() {
        return new Select().from(Mood.class).where("tortarexId = ?", this.tortarexId).exists();
    }

    /**
     * Deletes by server id, so it removes the stored row even when called on an unsaved copy with
     * the same id.
     */
    public void deleteMood() {
        new Delete().from(Mood.class).where("tortarexId = ?", this.tortarexId).execute();
    }

    /**
     * Wraps an ACTION_SEND text intent that carries the link in a chooser titled by the share
     * string, so the user picks the target app. The context must be able to start activities.
     */
    public void shareMood(Context context) {
        Log.d("debug", "Compartilhar -> ");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.link);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
    }
}
