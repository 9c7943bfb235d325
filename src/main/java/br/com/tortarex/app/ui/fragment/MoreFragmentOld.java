/*
 * Builds a five-button menu screen as a BaseFragment subclass, with no analytics events and no
 * host callbacks. onCreateView inflates R.layout.more, finds the buttons in init and attaches the
 * click handlers. The terms button opens the page through StartWebView, and the help button opens
 * Help2Activity. The review, email and share buttons build the same intents as MoreFragment.
 */
package br.com.tortarex.app.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import br.com.tortarex.app.R;
import br.com.tortarex.app.ui.activity.Help2Activity;
import br.com.tortarex.app.util.StartWebView;

public class MoreFragmentOld extends BaseFragment{

	/**
	 * Handed to StartWebView together with the terms title resource.
	 */
	protected static final String LINK_TERMOS = "http://www.fashionapp.example/termos-e-condicoes/app/";
	public static final String IS_MORE_ACTIVITY = "IS_MORE_ACTIVITY";

	private View layoutMore;
	private Button btnConvide;
	private Button btnComoFunciona;
	private Button btnFacaReview;
	private Button btnDuvidas;
	private Button btnTermos;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this fragment for options-menu callbacks from the host activity.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the view is attached to nothing here; the framework adds it when
		// onCreateView returns.
		layoutMore = inflater.inflate(R.layout.more, null);
		setGATags();

		// Must run before any setOnClickListener below, because the button fields stay null until
		// it does.
		init();

		btnTermos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title is passed as a string resource id, not as text; opening the page is
				// left to StartWebView.
				StartWebView.setWebview(getActivity(), R.string.termos_condicoes, LINK_TERMOS);
			}

		});
		
		btnFacaReview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Uses the running app's own package name, so the store opens this app's listing;
				// the catch below reports a device that has no market handler.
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
				// Uses this class's own IS_MORE_ACTIVITY constant, whose string equals the one in
				// MoreFragment.
				Intent intent = new Intent(getActivity(), Help2Activity.class);
				intent.putExtra(IS_MORE_ACTIVITY, true);
				startActivity(intent);
			}

		});
		
		btnDuvidas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_SEND,Uri.fromParts("mailto",getResources().getString(R.string.email_contato), null));
				// setType clears the mailto data from the constructor, leaving EXTRA_EMAIL as the
				// only carrier of the address.
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{getResources().getString(R.string.email_contato)});
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.duvidas_problemas_app));
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.enviar_email)));
			}

		});
		
		btnConvide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String sharedMsg = getResources().getString(R.string.msg_convide_amigas);
				
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	            sharingIntent.setType("text/plain");
	            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedMsg);
	            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.compartilhe_por)));

			}
		});
		return layoutMore;
	}

	private void setGATags() {
		
	}

	/**
	 * Each id must exist in R.layout.more, or the matching setOnClickListener call throws
	 * NullPointerException.
	 */
	private void init(){
		btnConvide = (Button) layoutMore.findViewById(R.id.btn_convide);
		btnComoFunciona = (Button) layoutMore.findViewById(R.id.btn_como_funciona);
		btnFacaReview = (Button) layoutMore.findViewById(R.id.btn_faca_review);
		btnDuvidas = (Button) layoutMore.findViewById(R.id.btn_duvidas);
		btnTermos = (Button) layoutMore.findViewById(R.id.btn_termos);
	}
}
