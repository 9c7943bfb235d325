package br.com.tortarex.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON "message" of a GCM push, e.g.
 * {"type":"1","blogslug":"ana","msg":{"alert":"Novo look"}}. type says what the push opens: 1 a
 * followed blog's looks, 10 nothing (general), 11 a search, 12 and 13 a web page.
 */
public class PushMessage {
    @SerializedName("blogslug")
    private String blogslug;
    @SerializedName("msg")
    private Msg msg;
    @SerializedName("search")
    private String search;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;
    @SerializedName("url")
    private String url;

    public String getBlogslug() {
        return this.blogslug;
    }

    public Msg getMsg() {
        return this.msg;
    }

    public String getSearch() {
        return this.search;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * The text shown in the notification.
     */
    public static class Msg {
        @SerializedName("alert")
        private String alert;

        public String getAlert() {
            return this.alert;
        }
    }
}
