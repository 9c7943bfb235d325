/*
 * Represents a sample image stored by file path and shown through LookAdapterImage with no time
 * and no products. Its only exposed field, image, makes up the whole JSON body written to a Parcel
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

import java.io.File;

@Table(name = "sampler_photos")
public class SamplerPhoto extends Model implements LookAdapterImage, Parcelable {
    /**
     * Holds a file path, not a URL: getImage turns it into a file Uri.
     */
    @Column(name = "image")
    @Expose
    public String image;
    public static final Parcelable.Creator<SamplerPhoto> CREATOR = new Parcelable.Creator<SamplerPhoto>() {
        @Override
        public SamplerPhoto createFromParcel(Parcel in) {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            return gson.fromJson(in.readString(), SamplerPhoto.class);
        }

        @Override
        public SamplerPhoto[] newArray(int size) {
            return new SamplerPhoto[size];
        }
    };

    @Override
    public Uri getImage() {
        return Uri.fromFile(new File(this.image));
    }

    /**
     * Always 0, and hasProducts below is always false, whatever is stored.
     */
    @Override
    public long getTime() {
        return 0L;
    }

    @Override
    public boolean hasProducts() {
        return false;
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
}
