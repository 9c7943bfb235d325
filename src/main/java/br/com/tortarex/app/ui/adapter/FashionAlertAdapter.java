/*
 * Lists blogs with a circular avatar and a follow toggle, and acts as a SectionIndexer over the
 * blogs' first letters. Followed blogs are FashionAlert rows keyed by slug. The constructor reads
 * them all once into alerts, and each click updates both the table and that list before calling
 * FashionAlert.syncFashionAlerts. notifyDataSetChanged rebuilds the letter index, so it must run
 * before getSections or getPositionForSection, which read the fields it fills. Following a blog
 * also sends an analytics event under the tracker's screen name.
 */
package br.com.tortarex.app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Blog;
import br.com.tortarex.app.model.FashionAlert;
import br.com.tortarex.app.util.CircleTransform;
import br.com.tortarex.app.util.FontUtils;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FashionAlertAdapter extends ModaAdapter implements SectionIndexer {

	private LayoutInflater inflater;
	private Context context;
	private List<FashionAlert> alerts;
	/**
	 * Maps each uppercase first letter to the position of the first blog with that letter; it is
	 * null until notifyDataSetChanged runs.
	 */
	private HashMap<String, Integer> alphaIndexer;
    /**
     * Holds the letters in sorted order, so section i is sections[i] and its position is looked up
     * in alphaIndexer.
     */
    private String[] sections;
    private boolean loaded;
	private Typeface robotoRegular, robotoMedium;
    private Tracker mTracker;
	
	public FashionAlertAdapter(Context context, List<Blog> blogs) {
		this.context = context;
		this.data = blogs;
		inflater = LayoutInflater.from(context);
		// Snapshot of the followed blogs, taken once; the click handlers in getView keep it in
		// step with the table.
		alerts = new Select().from(FashionAlert.class).execute();

        //Analytics
        TortaRexApplication mApplication = (TortaRexApplication) context.getApplicationContext();
        mTracker = mApplication.getDefaultTracker();
        // Because the screen name is set here once, it applies to the hits this tracker sends
        // afterwards.
        mTracker.setScreenName("alerta fashion");

		robotoRegular = Typeface.createFromAsset(TortaRexApplication.getContext()
                .getAssets(), "fonts/Roboto-Regular.ttf");

        robotoMedium = Typeface.createFromAsset(TortaRexApplication.getContext()
                .getAssets(), "fonts/Roboto-Medium.ttf");
	}

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        alphaIndexer = new HashMap<String, Integer>();
        int size = data.size();

        for (int x = 0; x < size; x++) {
            Blog b = (Blog)getItem(x);
            // A blog with an empty name throws here. Each letter keeps its first position, so
            // ["Alice","Ana","Bia"] maps A to 0 and B to 2.
            String index = b.getName().substring(0, 1).toUpperCase();
            if (!alphaIndexer.containsKey(index))
                alphaIndexer.put(index, x);
        }

        Set<String> sectionLetters = alphaIndexer.keySet();

        // create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

        // HashMap keys come back in no set order, so they are sorted to give the sections in
        // alphabetical order.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false applies the parent's layout params without attaching the
			// row to it.
			convertView = inflater.inflate(R.layout.fashion_alert_list_item, parent, false);
		}

		final Blog blog = (Blog)getItem(position);
		ImageView imageAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
		TextView blogName = (TextView) convertView.findViewById(R.id.list_blog_name);

		Picasso.with(context).load(blog.getAvatar()).transform(new CircleTransform()).into(imageAvatar);

		FontUtils.setCustomFont(context, convertView);
		blogName.setText(blog.getName());
        blogName.setTypeface(robotoRegular);

		FashionAlert fa = new FashionAlert();
		fa.setSlug(blog.getSlug());

		alerts.contains(fa);

        final TextView txtSeguirBlogueira = (TextView) convertView.findViewById(R.id.text_view_seguir_blogueira);
        txtSeguirBlogueira.setTypeface(robotoRegular);

        // Membership is checked with a throwaway FashionAlert that holds only the slug, so the
        // result depends on how FashionAlert defines equals; the same object is removed from
        // alerts on unfollow.
        final FashionAlert faSel = new FashionAlert();
        faSel.setSlug(blog.getSlug());
		if (alerts.contains(faSel)) {
            txtSeguirBlogueira.setSelected(true);
            txtSeguirBlogueira.setTextColor(TortaRexApplication.getContext().getResources().getColor(R.color.gray_medium));
            txtSeguirBlogueira.setText(TortaRexApplication.getContext().getResources().getString(R.string.label_seguindo));

		} else {
            txtSeguirBlogueira.setSelected(false);
            txtSeguirBlogueira.setTextColor(TortaRexApplication.getContext().getResources().getColor(R.color.app_default));
            txtSeguirBlogueira.setText(TortaRexApplication.getContext().getResources().getString(R.string.label_seguir));
		}
		
		txtSeguirBlogueira.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected flag, set above from alerts and flipped by selectFollowButton,
				// tells whether the blog is followed at click time.
				if (txtSeguirBlogueira.isSelected()) {
					selectFollowButton(false, txtSeguirBlogueira);

					// Deletes every stored alert for this slug, then removes the matching entry
					// from the cached list.
					new Delete().from(FashionAlert.class).where("slug = ?", blog.getSlug()).execute();
					alerts.remove(faSel);
		
				} else {
					selectFollowButton(true, txtSeguirBlogueira);

					FashionAlert fa = new Select().from(FashionAlert.class).where("slug = ?", blog.getSlug()).executeSingle();
					fa = new FashionAlert();
					fa.setSlug(blog.getSlug());
					// Stores a new alert row and adds it to the cached list, so rebinding this row
					// shows the blog as followed.
					fa.save();
					alerts.add(fa);

                    // The category is fixed text, and the slug serves as both the action and the
                    // label.
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("alerta fashion blog")
                            .setAction(blog.getSlug())
                            .setLabel(blog.getSlug()).build());

				}
				
				// Runs after both branches, so every toggle ends with a sync call that uses the
				// application context.
				FashionAlert.syncFashionAlerts(TortaRexApplication.getContext());				
			}
		});
		
		return convertView;
	}

    @Override
    public int getPositionForSection(int section) {
        // Returns the first position for the section's letter; with blogs [Alice, Ana, Bia],
        // section 1 is B and yields 2. A section index outside sections throws.
        return alphaIndexer.get(sections[section]);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }


    private void setBtnFollow(final Blog blog, final TextView txtSeguirBlogueira) {
        final FashionAlert fa = new FashionAlert();
        fa.setSlug(blog.getSlug());

        if (alerts.contains(fa)) {
            txtSeguirBlogueira.setSelected(true);
            txtSeguirBlogueira.setTextColor(TortaRexApplication.getContext().getResources().getColor(R.color.gray_ultra_light));
            txtSeguirBlogueira.setText(TortaRexApplication.getContext().getResources().getString(R.string.label_seguindo));

        } else {
            txtSeguirBlogueira.setSelected(false);
            txtSeguirBlogueira.setTextColor(TortaRexApplication.getContext().getResources().getColor(R.color.app_default));
            txtSeguirBlogueira.setText(TortaRexApplication.getContext().getResources().getString(R.string.label_seguir));

        }

        txtSeguirBlogueira.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (txtSeguirBlogueira.isSelected()) {
                    selectFollowButton(false, txtSeguirBlogueira);

                    new Delete().from(FashionAlert.class).where("slug = ?", blog.getSlug()).execute();
                    alerts.remove(fa);

                } else {
                    selectFollowButton(true, txtSeguirBlogueira);

                    FashionAlert fa = new Select().from(FashionAlert.class).where("slug = ?", blog.getSlug()).executeSingle();
                    fa = new FashionAlert();
                    fa.setSlug(blog.getSlug());
                    fa.save();
                    alerts.add(fa);
                }

                FashionAlert.syncFashionAlerts(TortaRexApplication.getContext());
            }
        });
    }

    /**
     * Sets the selected flag together with the matching text and color; the click handlers read
     * that flag to choose between follow and unfollow.
     */
    private void selectFollowButton(boolean select, TextView txtSeguirBlogueira) {

        if(select) {
            txtSeguirBlogueira.setSelected(true);
            txtSeguirBlogueira.setTextColor(TortaRexApplication.getContext().getResources().getColor(R.color.gray_ultra_light));
            txtSeguirBlogueira.setText(TortaRexApplication.getContext().getResources().getString(R.string.label_seguindo));

        }else{
            txtSeguirBlogueira.setSelected(false);
            txtSeguirBlogueira.setTextColor(TortaRexApplication.getContext().getResources().getColor(R.color.app_default));
            txtSeguirBlogueira.setText(TortaRexApplication.getContext().getResources().getString(R.string.label_seguir));

        }
    }

}
