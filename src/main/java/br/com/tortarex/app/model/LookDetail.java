package br.com.tortarex.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One image of a look, with its two thumbnails.
 */
public class LookDetail {
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("image_tb1")
    private String imageThumbnail1;
    @Expose
    @SerializedName("image_tb2")
    private String imageThumbnail2;

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageThumbnail1(String imageThumbnail1) {
        this.imageThumbnail1 = imageThumbnail1;
    }

    public void setImageThumbnail2(String imageThumbnail2) {
        this.imageThumbnail2 = imageThumbnail2;
    }
}
