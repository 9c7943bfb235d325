package br.com.tortarex.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A product shown with a look or a video. Serializable, as the look pager hands the product list
 * to its pages in a Bundle. Values the server sends as JSON null are kept as the text "null",
 * which the adapters test for.
 */
public class Product implements Serializable {
    @Expose
    @SerializedName("brand")
    private String brand;
    @Expose
    @SerializedName("discount")
    private String discount;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("link")
    private String link;
    @Expose
    @SerializedName("name")
    private String name;
    /**
     * Horizontal place of the price tag on the look image, in percent of its width.
     */
    @Expose
    @SerializedName("positionx")
    private String positionX;
    /**
     * Vertical place of the price tag on the look image, in percent of its height.
     */
    @Expose
    @SerializedName("positiony")
    private String positionY;
    @Expose
    @SerializedName("shopname")
    private String shopName;

    public String getBrand() {
        return this.brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDiscount() {
        return this.discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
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

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPositionX() {
        return this.positionX;
    }

    public void setPositionX(String positionX) {
        this.positionX = positionX;
    }

    public String getPositionY() {
        return this.positionY;
    }

    public void setPositionY(String positionY) {
        this.positionY = positionY;
    }

    public String getShopName() {
        return this.shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
