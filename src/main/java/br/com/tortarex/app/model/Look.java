/*
 * Represents a look post from the server as a database row and as a Gson-mapped object, and
 * presents it through LookAdapterImage. Only fields marked Expose take part in JSON. The same Gson
 * setup passes a Look between components: writeToParcel writes the exposed fields as one JSON
 * string and CREATOR reads it back. Fields inherited from the model base class carry no Expose
 * mark, so a parcelled Look loses its local row id. isSaved therefore checks by tortarexId.
 */
package br.com.tortarex.app.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.tortarex.app.ui.adapter.LookAdapterImage;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Table(name = "look")
public class Look extends Model implements Parcelable, LookAdapterImage {
    @Column(name = "blogname")
    @Expose
    @SerializedName("blogname")
    private String blogName;
    @Column(name = "postblogurl")
    @Expose
    @SerializedName("blogposturl")
    private String blogPostUrl;
    @Column(name = "blogslug")
    @Expose
    @SerializedName("blogslug")
    private String blogSlug;
    @Column(name = "date")
    @Expose
    @SerializedName("date")
    private String date;
    @Column(name = "image")
    @Expose
    @SerializedName("image")
    private String image;
    @Column(name = "likes")
    @Expose
    @SerializedName("likes")
    private int likes;
    @Column(name = "localimage")
    @Expose
    @SerializedName("localimage")
    private String localimage;
    @Column(name = "localposition")
    @Expose
    @SerializedName("localposition")
    private int localposition;
    /**
     * Read from the JSON key lookid into column lookId, separate from both tortarexId and the
     * local row id.
     */
    @Column(name = "lookId")
    @Expose
    @SerializedName("lookid")
    private long lookId;
    @Column(name = "lookProducts")
    @Expose
    @SerializedName("lookproducts")
    private String lookProducts;
    /**
     * The server sends "id"; it is kept as tortarexId, apart from the local row id the model
     * assigns.
     */
    @Column(name = "tortarexId")
    @Expose
    @SerializedName("id")
    private long tortarexId;
    @Column(name = "posturl")
    @Expose
    @SerializedName("posturl")
    private String postUrl;
    @Column(name = "title")
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * Rebuilds a Look from the JSON string that writeToParcel wrote. Each call builds a new Gson
     * with the same Expose-only rule.
     */
    public static final Parcelable.Creator<Look> CREATOR = new Parcelable.Creator<Look>() {
        @Override
        public Look createFromParcel(Parcel in) {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            return gson.fromJson(in.readString(), Look.class);
        }

        @Override
        public Look[] newArray(int size) {
            return new Look[size];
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

    /**
     * Parses the server's image string as given, so an http address yields a network Uri. Photo
     * and SamplerPhoto build file Uris instead.
     */
    @Override
    public Uri getImage() {
        return Uri.parse(this.image);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPostUrl() {
        return this.postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getBlogPostUrl() {
        return this.blogPostUrl;
    }

    public void setBlogPostUrl(String blogPostUrl) {
        this.blogPostUrl = blogPostUrl;
    }

    public String getBlogName() {
        return this.blogName;
    }

    public void setBlogName(String blogName) {
        this.blogName = blogName;
    }

    public String getBlogSlug() {
        return this.blogSlug;
    }

    public void setBlogSlug(String blogSlug) {
        this.blogSlug = blogSlug;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getLikes() {
        return this.likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getLookProducts() {
        return this.lookProducts;
    }

    /**
     * Tests only for null, so an empty product string still counts as having products.
     */
    @Override
    public boolean hasProducts() {
        return this.lookProducts != null;
    }

    public void setLookProducts(String lookProducts) {
        this.lookProducts = lookProducts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with CREATOR: exactly one JSON string is written and one is read. A new
     * field needs Expose to survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(this);
        dest.writeString(json);
    }

    /**
     * Matches any stored row with the same server id. A fresh copy from the network therefore
     * reports true when an equal row has been saved.
     */
    public boolean isSaved() {
        return new Select().from(Look.class).where("tortarexId = ?", this.tortarexId).exists();
    }

    /**
     * Always 0, unlike Photo, which returns its stored use time.
     */
    @Override
    public long getTime() {
        return 0L;
    }

    /**
     * Appends the blog slug and ".jpg" to a fixed bloggers path, so slug "ana" ends in
     * "/bloggers/ana.jpg". A null slug puts the text "null" in its place.
     */
    public String bloggerAvatarPath() {
        return "http://img.fashionapp.example/bloggers/" + this.blogSlug + ".jpg";
    }
}
