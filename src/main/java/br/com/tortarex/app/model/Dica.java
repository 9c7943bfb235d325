package br.com.tortarex.app.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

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

/**
 * A style tip. Saved tips are stored locally; handed between components as a single JSON string
 * inside a Parcel.
 */
@Table(name = "dica")
public class Dica extends Model implements Parcelable {
    @Column(name = "date")
    @Expose
    @SerializedName("date_created")
    private String date;
    @Column(name = "image")
    @Expose
    @SerializedName("image_featured")
    private String image;
    /**
     * Neither a column nor exposed, so it is not stored or parcelled; isSaved() queries the table
     * instead.
     */
    public boolean isSaved;
    @Column(name = "link")
    @Expose
    @SerializedName("link")
    private String link;
    @Column(name = "post")
    @Expose
    @SerializedName("post")
    private String post;
    /**
     * Server id.
     */
    @Column(name = "tortarexId")
    @Expose
    @SerializedName("id")
    private long tortarexId;
    @Column(name = "title")
    @Expose
    @SerializedName("title")
    private String title;
    public static final Parcelable.Creator<Dica> CREATOR = new Parcelable.Creator<Dica>() {
        @Override
        public Dica createFromParcel(Parcel in) {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            return gson.fromJson(in.readString(), Dica.class);
        }

        @Override
        public Dica[] newArray(int size) {
            return new Dica[size];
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

    public void setPost(String post) {
        this.post = post;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * A null or empty image gives null.
     */
    public Uri getImageURL() {
        if (this.image != null && !"".equals(this.image)) {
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
        dest.writeString(gson.toJson(this));
    }

    /**
     * Matches on the server id, so a copy without a row id still finds its stored row.
     */
    public boolean isSaved() {
        return new Select().from(Dica.class).where("tortarexId = ?", this.tortarexId).exists();
    }

    /**
     * Deletes by server id, so it works on copies that have no row id.
     */
    public void deleteDica() {
        new Delete().from(Dica.class).where("tortarexId = ?", this.tortarexId).execute();
    }

    /**
     * Shares the link as plain text through a system chooser.
     */
    public void shareDica(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.link);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
    }
}
