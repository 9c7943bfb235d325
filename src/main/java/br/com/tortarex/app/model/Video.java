/*
 * Represents a video item from the server. It is stored as a row kept unique by server id and
 * mapped from JSON by its Expose fields, which writeToParcel writes as one JSON string for CREATOR
 * to read back. isSaved and deleteVideo go through the database by tortarexId. shareVideo offers
 * the video URL as plain text through the system chooser, and vloggerAvatarPath builds an avatar
 * address from the vlog slug.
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

@Table(name = "video")
public class Video extends Model implements Parcelable {
    @Column(name = "date")
    @Expose
    @SerializedName("date")
    private String date;
    @Column(name = "image")
    @Expose
    @SerializedName("image")
    private String image;
    /**
     * Has no Column or Expose mark, so it is neither stored nor parcelled. It is separate from the
     * isSaved() method, which queries the database.
     */
    public boolean isSaved;
    /**
     * Unique column, so the table holds at most one row per server id.
     */
    @Column(name = "tortarexId", unique = true)
    @Expose
    @SerializedName("id")
    private long tortarexId;
    @Column(name = "name")
    @Expose
    @SerializedName("name")
    private String name;
    @Column(name = "slugvlog")
    @Expose
    @SerializedName("slugvlog")
    private String slugVlog;
    /**
     * Kept as the text the server sends and not parsed. It has no link to LookAdapterImage's
     * getTime.
     */
    @Column(name = "time")
    @Expose
    @SerializedName("time")
    private String time;
    @Column(name = "title")
    @Expose
    @SerializedName("title")
    private String title;
    @Column(name = "videourl")
    @Expose
    @SerializedName("videourl")
    private String videoUrl;
    /**
     * Stored as its own string beside videoUrl; nothing here derives one from the other.
     */
    @Column(name = "videoytid")
    @Expose
    @SerializedName("videoytid")
    private String videoytid;
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            return gson.fromJson(in.readString(), Video.class);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public long getTortarexId() {
        return this.tortarexId;
    }

    public void setTortarexId(long tortarexId) {
        this.tortarexId = tortarexId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoytid() {
        return this.videoytid;
    }

    public void setVideoytid(String videoytid) {
        this.videoytid = videoytid;
    }

    public String getSlugVlog() {
        return this.slugVlog;
    }

    public void setSlugVlog(String slugVlog) {
        this.slugVlog = slugVlog;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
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
        // Must match CREATOR: one JSON string holding only the Expose fields, so the local row id
        // is not carried.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(this);
        dest.writeString(json);
    }

    /**
     * Matches any stored row with the same server id, so a copy rebuilt from a parcel still finds
     * its saved row.
     */
    public boolean isSaved() {
        return new Select().from(Video.class).where("tortarexId = ?", this.tortarexId).exists();
    }

    /**
     * Deletes by server id, so it works on an unsaved copy and removes the stored row with that
     * id.
     */
    public void deleteVideo() {
        new Delete().from(Video.class).where("tortarexId = ?", this.tortarexId).execute();
    }

    /**
     * Shares videoUrl, not videoytid, as plain text through a chooser titled by the share string.
     * The context must be able to start activities.
     */
    public void shareVideo(Context context) {
        Log.d("debug", "Compartilhar -> ");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.videoUrl);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
    }

    /**
     * Appends the vlog slug and ".jpg" to the same bloggers path that Look uses, so slug "bia"
     * ends in "/bloggers/bia.jpg". A null slug puts the text "null" in its place.
     */
    public String vloggerAvatarPath() {
        return "http://img.fashionapp.example/bloggers/" + this.slugVlog + ".jpg";
    }
}
