/*
 * Robolectric tests of the blog-following screen, reached from MainActivity's drawer or from
 * FashionAlertActivity and fed by the stub backend. The @Before step stores registration id reg-1,
 * so sync requests go to the path that synced reads. blogsListed waits for the stub's four blogs,
 * checks their order and letter sections, and returns a follow button. Tapping that button stores
 * or deletes a FashionAlert row, and the test waits until the latest sync carries the expected
 * first slug.
 */
package br.com.tortarex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.tortarex.app.model.Blog;
import br.com.tortarex.app.model.FashionAlert;
import br.com.tortarex.app.ui.activity.FashionAlertActivity;
import br.com.tortarex.app.ui.activity.MainActivity;
import br.com.tortarex.app.ui.adapter.FashionAlertAdapter;
import br.com.tortarex.app.ui.fragment.FashionAlertFragment;
import br.com.tortarex.app.util.TortaRexPreferences;
import br.com.tortarex.stub.StubBackend;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FashionAlertTest extends BackendTest {

	@Before
	public void registered() {
		TortaRexPreferences.storeRegistrationId(RuntimeEnvironment.getApplication(), "reg-1");
	}

	/** Waits for the blogs, checks their order and section index, and gives the follow button of the blog at position. */
	private static TextView blogsListed(Activity activity, int position) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.list_blogs);
		// The list has a header, so its adapter is a HeaderViewListAdapter wrapping the
		// FashionAlertAdapter.
		FashionAlertAdapter adapter = (FashionAlertAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		await(() -> adapter.getCount() == 4);
		String[] names = new String[4];
		for (int i = 0; i < 4; i++) {
			names[i] = ((Blog) adapter.getItem(i)).getName();
		}
		assertArrayEquals(new String[]{"Ana Estilo", "Blog da Bia", "Carol Moda", "Dani Tendências"}, names);
		assertArrayEquals(new String[]{"A", "B", "C", "D"}, adapter.getSections());
		// Section 2 is C, and Carol Moda, the first C blog, sits at position 2.
		assertEquals(2, adapter.getPositionForSection(2));
		// Child 0 is the header, so the row for a position is child position + 1; the row must
		// already be laid out.
		return (TextView) list.getChildAt(position + 1).findViewById(R.id.text_view_seguir_blogueira);
	}

	private static boolean synced(String slug) {
		StubBackend.Request request = backend.lastRequest("alert-save-preferences/uid/reg-1/os/android/version/1");
		// A null slug matches a request with no blogslug[0], which is what the unfollow test
		// expects once no blog is followed.
		return request != null && Objects.equals(slug, request.form.get("blogslug[0]"));
	}

	@Test
	public void drawerFashionAlertFollowsABlog() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(null, 7, 7);
		// Commits the fragment transaction before the fragment is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FashionAlertFragment);
		TextView follow = blogsListed(activity, 0);
		assertEquals("Seguir", follow.getText().toString());
		follow.performClick();
		assertEquals("Seguindo", follow.getText().toString());
		List<FashionAlert> alerts = new Select().from(FashionAlert.class).execute();
		assertEquals("ana-estilo", alerts.get(0).getSlug());
		await(() -> synced("ana-estilo"));
	}

	@Test
	public void fashionAlertActivityUnfollowsABlog() throws Exception {
		// A blog followed before the screen opens must show as Seguindo.
		FashionAlert alert = new FashionAlert();
		alert.setSlug("carol-moda");
		alert.save();
		FashionAlertActivity activity = Robolectric.setupActivity(FashionAlertActivity.class);
		TextView follow = blogsListed(activity, 2);
		assertEquals("Seguindo", follow.getText().toString());
		follow.performClick();
		assertEquals("Seguir", follow.getText().toString());
		assertTrue(new Select().from(FashionAlert.class).execute().isEmpty());
		await(() -> synced(null));
	}

	@Test
	public void aLetterSharedByBlogsJumpsToItsFirstBlog() {
		List<Blog> blogs = new ArrayList<>();
		// Alice and Ana Estilo share A, so section 0 must point at position 0, the first of them,
		// and section 1 (B) at position 2.
		for (String name : new String[]{"Alice", "Ana Estilo", "Blog da Bia"}) {
			Blog blog = new Blog();
			blog.setName(name);
			blogs.add(blog);
		}
		FashionAlertAdapter adapter = new FashionAlertAdapter(RuntimeEnvironment.getApplication(), blogs);
		adapter.notifyDataSetChanged();
		assertEquals(0, adapter.getPositionForSection(0));
		assertEquals(2, adapter.getPositionForSection(1));
	}

	@Test
	public void goingBackToFashionAlertListsEachBlogOnce() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		drawer.performItemClick(null, 7, 7);
		shadowOf(Looper.getMainLooper()).idle();
		blogsListed(activity, 0);
		// Another drawer item replaces the blog screen, and back returns to it.
		drawer.performItemClick(null, 12, 12);
		shadowOf(Looper.getMainLooper()).idle();
		activity.onBackPressed();
		// The wait checks only the clock, so it is a fixed one-second pause that gives a second
		// answer time to arrive; blogsListed then demands exactly four rows, so duplicated blogs
		// would fail it.
		long end = System.currentTimeMillis() + 1000; // the blogs are asked for again
		await(() -> System.currentTimeMillis() > end);
		blogsListed(activity, 0);
	}
}
