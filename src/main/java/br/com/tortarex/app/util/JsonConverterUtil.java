package br.com.tortarex.app.util;

import br.com.tortarex.app.model.Blog;
import br.com.tortarex.app.model.Look;
import br.com.tortarex.app.model.Product;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds models from the server's JSON objects, under the keys of their @SerializedName.
 */
public class JsonConverterUtil {

	/**
	 * id, image, title, blogname and blogslug are required; posturl, blogposturl, date, likes and
	 * lookproducts may be missing or null. A missing or null lookproducts means no products.
	 */
	public static Look convertJsonObjectToLook(JSONObject jsonObject) throws JSONException {
		Look look = new Look();
		look.setTortarexId(jsonObject.getLong("id"));
		look.setImage(jsonObject.getString("image"));
		look.setTitle(jsonObject.getString("title"));
		look.setBlogName(jsonObject.getString("blogname"));
		look.setBlogSlug(jsonObject.getString("blogslug"));
		look.setPostUrl(optString(jsonObject, "posturl"));
		look.setBlogPostUrl(optString(jsonObject, "blogposturl"));
		look.setDate(optString(jsonObject, "date"));
		look.setLikes(jsonObject.optInt("likes"));
		look.setLookProducts(optString(jsonObject, "lookproducts"));
		return look;
	}

	/**
	 * Reads slug, name and avatar; all are required.
	 */
	public static Blog convertJsonObjectToPojoBlog(JSONObject jsonObject) throws JSONException {
		Blog blog = new Blog();
		blog.setSlug(jsonObject.getString("slug"));
		blog.setName(jsonObject.getString("name"));
		blog.setAvatar(jsonObject.getString("avatar"));
		return blog;
	}

	/**
	 * All keys are required; a JSON null comes out as the text "null", which the product views
	 * test for (e.g. "discount": null means no discount).
	 */
	public static Product convertJsonObjectToPojoProduct(JSONObject jsonObject) throws JSONException {
		Product product = new Product();
		product.setName(jsonObject.getString("name"));
		product.setBrand(jsonObject.getString("brand"));
		product.setImage(jsonObject.getString("image"));
		product.setLink(jsonObject.getString("link"));
		product.setShopName(jsonObject.getString("shopname"));
		product.setDiscount(jsonObject.getString("discount"));
		product.setPositionX(jsonObject.getString("positionx"));
		product.setPositionY(jsonObject.getString("positiony"));
		return product;
	}

	/**
	 * The value as text, or null when the key is missing or null.
	 */
	private static String optString(JSONObject jsonObject, String name) throws JSONException {
		return jsonObject.isNull(name) ? null : jsonObject.getString(name);
	}
}
