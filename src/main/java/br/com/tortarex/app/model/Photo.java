/*
 * Represents a photo on local storage as a database row and as a LookAdapterImage. Its image Uri
 * is built from the stored file path, and its adapter time is the whenWasUsed value. Parcelling
 * goes through Gson with Expose fields only: path, id and use time are written as one JSON string
 * and read back by CREATOR.
 */
package br.com.tortarex.app.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.tortarex.app.ui.adapter.LookAdapterImage;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;

@Table(name = "photos")
public class Photo extends Model implements Parcelable, LookAdapterImage {
    /**
     * Has Expose but no SerializedName, so its JSON key is absolutePath while its column is path.
     */
    @Column(name = "path")
    @Expose
    private String absolutePath;
    /**
     * JSON key id, stored in column photoId, kept apart from the local row id.
     */
    @Column(name = "photoId")
    @Expose
    @SerializedName("id")
    private long photoId;
    @Column(name = "when_was_used")
    @Expose
    private long whenWasUsed;
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            return gson.fromJson(in.readString(), Photo.class);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public long getPhotoId() {
        return this.photoId;
    }

    public String getAbsolutePath() {
        return this.absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public long getWhenWasUsed() {
        return this.whenWasUsed;
    }

    public void setWhenWasUsed(long whenWasUsed) {
        this.whenWasUsed = whenWasUsed;
    }

    @Override
    public Uri getImage() {
        return Uri.fromFile(new File(getAbsolutePath()));
    }

    /**
     * Returns the stored use time, while Look and SamplerPhoto return 0 here.
     */
    @Override
    public long getTime() {
        return getWhenWasUsed();
    }

    /**
     * Always false, whatever the photo holds.
     */
    @Override
    public boolean hasProducts() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(this);
        dest.writeString(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
