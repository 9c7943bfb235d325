/*
 * Holds relative endpoint paths as format templates whose %s placeholders are filled in order. For
 * example, String.format(LOOKS, 2) gives looks/?page=2.
 */
package br.com.tortarex.app.net;

public class TortaRexEndpoints {

	/**
	 * LOOKS, BLOGLOOKS and LOOKSSEARCH are built from this value during static initialization. It
	 * must stay declared above them, and changing it changes all three.
	 */
	public static String LOOKS_PROD = "looks/";
	public static String LOOKS = LOOKS_PROD + "?page=%s";

	public static String BLOGLOOKS = LOOKS_PROD + "?page=%s&blogslug=%s";
	public static String IMAGES = "images/?lookId=%s";
	public static String BLOGS = "blogs/";
	public static String VLOGS = "vlogs/";

	public static String LOOKLIKE = "like/?lookId=%s";

	public static String LOOKSSEARCH = LOOKS_PROD + "?page=%s&search=%s";
	public static String DIY_VIDEO_SEARCH = "videos/?page=%s&search=%s";
	
	/**
	 * Takes a uid and then a version, in that order; the os segment is fixed to android.
	 */
	public static String FASHION_ALERT = "alert-save-preferences/uid/%s/os/android/version/%s";

	public static String DIY_VIDEOS = "videos/?page=%s";
	public static String MOODS = "moods-list/?page=%s&is_app=1";
	public static String SHOPS = "shop-list/?page=%s&is_app=1";
	public static String DICAS = "blogit-list/?page=%s&is_app=1";
	public static String DICAS_SEARCH = "blogit-list/?page=%s&search=%s&is_app=1";
	public static String DIY_VIDEOS_VLOG = "videos/?page=%s&vlogslug=%s";
	
	public static String VIDEO_PRODUCT = "videos-products/?id=%s";
	
	public static String STATUS_UPDATE = "status-update/?os=android&id=%s";

}
