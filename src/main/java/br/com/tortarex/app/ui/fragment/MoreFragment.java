/*
 * Builds the "more" menu screen. onCreateView inflates the layout, reports a title and menu
 * position to the host through the listener captured in onAttach, and logs a screen event. It then
 * finds five buttons in init and gives each a click handler that sends an analytics event before
 * starting an outgoing intent: the terms page in BrowserActivity, the store listing, HelpActivity,
 * an email chooser or a text-share chooser. onAttach must run before onCreateView because
 * onCreateView calls mListener, and onDetach clears it.
 */
package br.com.tortarex.app.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import br.com.tortarex.app.R;
import br.com.tortarex.app.listener.IFragmentInteractionListener;
import br.com.tortarex.app.ui.activity.HelpActivity;
import br.com.tortarex.app.ui.activity.BrowserActivity;
import br.com.tortarex.app.util.TortaRexApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MoreFragment extends Fragment{

	/**
	 * Passed as the "url" extra when the terms button opens BrowserActivity.
	 */
	protected static final String LINK_TERMOS = "http://www.fashionapp.example/termos-e-condicoes/app/";
	/**
	 * Extra key set to true when HelpActivity is opened from this screen.
	 */
	public static final String IS_MORE_ACTIVITY = "IS_MORE_ACTIVITY";

	private View layoutMore;
	private Button btnConvide;
	private Button btnComoFunciona;
	private Button btnFacaReview;
	private Button btnDuvidas;
	private Button btnTermos;
	/**
	 * Set in onAttach and nulled in onDetach; onCreateView dereferences it, so the view can only
	 * be built while the fragment is attached.
	 */
	private IFragmentInteractionListener mListener;
	/**
	 * Assigned in onCreateView and shared by every click handler, which all run after that
	 * assignment.
	 */
	private Tracker mTracker;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		layoutMore = inflater.inflate(R.layout.fragment_more, container,false);
		// Drops any views already in the container so they are not left beside this screen's view.
		if (container != null)	container.removeAllViews();
		// Both host calls run on every view creation, so coming back to this screen re-applies its
		// title and menu position.
		mListener.setupMain("MAIS", false);
		mListener.setMenuPosition(12);

		// The application object must be a TortaRexApplication, or this cast throws
		// ClassCastException.
		TortaRexApplication mApplication = (TortaRexApplication) getContext().getApplicationContext();
		mTracker = mApplication.getDefaultTracker();

		// setScreenName stores the name on the tracker, so this event and later hits from the same
		// tracker carry the screen name "mais".
		mTracker.setScreenName("mais");
		mTracker.send(new HitBuilders.EventBuilder().
				setCategory("mais menu")
				.setAction("mais menu")
				.setLabel("mais menu")
				.build());

		// Must run before the listeners below are attached; until it runs, the button fields are
		// null and setOnClickListener would throw NullPointerException.
		init();

		btnTermos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The event is sent before the activity starts, so it is logged even if the launch
				// fails.
				mTracker.send(new HitBuilders.EventBuilder().
						setCategory("termos e condicoes")
						.setAction("termos e condicoes")
						.setLabel("termos e condicoes")
						.build());

				Intent intent = new Intent(getActivity(), BrowserActivity.class);
				// MyDicasFragment uses the same "url" and "titleActionbarCustom" extra keys to
				// open BrowserActivity.
				intent.putExtra("url", LINK_TERMOS);
				intent.putExtra("titleActionbarCustom", "Termos e Condições");
				startActivity(intent);
			}

		});
		
		btnFacaReview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTracker.send(new HitBuilders.EventBuilder().
						setCategory("faca um review")
						.setAction("faca um review")
						.setLabel("faca um review")
						.build());

				// Opens the store page for this app's own package. If no installed app handles the
				// market: scheme, startActivity throws ActivityNotFoundException and a toast says so.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + v.getContext().getPackageName()));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(v.getContext(), R.string.label_error, Toast.LENGTH_LONG).show();
				}
			}

		});
		
		btnComoFunciona.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTracker.send(new HitBuilders.EventBuilder().
						setCategory("como funciona")
						.setAction("como funciona")
						.setLabel("como funciona")
						.build());

				Intent intent = new Intent(getActivity(), HelpActivity.class);
				intent.putExtra(IS_MORE_ACTIVITY, true);
				startActivity(intent);
			}

		});
		
		btnDuvidas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTracker.send(new HitBuilders.EventBuilder().
						setCategory("duvidas")
						.setAction("duvidas")
						.setLabel("duvidas")
						.build());

				// setType below clears the mailto data set here, so the recipient reaches the mail
				// app only through EXTRA_EMAIL. The message/rfc822 type narrows the chooser to
				// apps that accept email.
				Intent intent=new Intent(Intent.ACTION_SEND,Uri.fromParts("mailto",getResources().getString(R.string.email_contato), null));
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{getResources().getString(R.string.email_contato)});
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.duvidas_problemas_app));
				// The chooser is shown on every tap, with a resource string as its title, instead
				// of a remembered default app.
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.enviar_email)));
			}

		});
		
		btnConvide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTracker.send(new HitBuilders.EventBuilder().
						setCategory("convide suas amigas")
						.setAction("convide suas amigas")
						.setLabel("convide suas amigas")
						.build());

				// The invite text comes from a string resource, so translations or edits need no
				// code change.
				String sharedMsg = getResources().getString(R.string.msg_convide_amigas);
				
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	            sharingIntent.setType("text/plain");
	            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedMsg);
	            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.compartilhe_por)));

			}
		});
		return layoutMore;
	}

	/**
	 * Each id must exist in R.layout.fragment_more; a missing one leaves its field null and
	 * crashes onCreateView when its listener is set.
	 */
	private void init(){
		btnConvide = (Button) layoutMore.findViewById(R.id.btn_convide);
		btnComoFunciona = (Button) layoutMore.findViewById(R.id.btn_como_funciona);
		btnFacaReview = (Button) layoutMore.findViewById(R.id.btn_faca_review);
		btnDuvidas = (Button) layoutMore.findViewById(R.id.btn_duvidas);
		btnTermos = (Button) layoutMore.findViewById(R.id.btn_termos);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails at attach time with the host's name in the message, rather than with a
		// NullPointerException later in onCreateView.
		if (!(context instanceof IFragmentInteractionListener)) {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
		mListener = (IFragmentInteractionListener) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the reference keeps a detached fragment from holding on to its former activity.
		mListener = null;
	}
}
