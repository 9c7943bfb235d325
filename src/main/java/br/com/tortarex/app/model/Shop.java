package br.com.tortarex.app.model;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Table(name = "shop")
public class Shop extends Model {
    @Column(name = "image")
    @Expose
    @SerializedName("image")
    private String image;
    @Column(name = "link")
    @Expose
    @SerializedName("link")
    private String link;
    @Column(name = "title")
    @Expose
    @SerializedName("title")
    private String title;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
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
     * A null or empty image gives null.
     */
    public Uri getImageURL() {
        if (this.image != null && !"".equals(this.image)) {
            return Uri.parse(this.image);
        }
        return null;
    }
}
