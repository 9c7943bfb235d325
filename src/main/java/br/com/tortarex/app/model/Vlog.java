package br.com.tortarex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A video blog; handed to VideosActivity as a single JSON string inside a Parcel.
 */
public class Vlog implements Parcelable {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("slug")
    private String slug;
    public static final Parcelable.Creator<Vlog> CREATOR = new Parcelable.Creator<Vlog>() {
        @Override
        public Vlog createFromParcel(Parcel in) {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            return gson.fromJson(in.readString(), Vlog.class);
        }

        @Override
        public Vlog[] newArray(int size) {
            return new Vlog[size];
        }
    };

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return this.slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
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
}
