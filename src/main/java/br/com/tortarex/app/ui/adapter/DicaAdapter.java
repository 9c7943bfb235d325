/*
 * Binds Dica items into list rows with a 16:9 thumbnail, an uppercased title, a save toggle and a
 * button that opens the Dica link. getView inflates or recycles a row and hands it to setDica,
 * which attaches fresh click listeners bound to that row's Dica. Saved state lives in two places.
 * The Dica's isSaved field is refreshed on every bind and read by the popup menu. The button's
 * selected flag is set by setupSaveButton and flipped by changeSaveButtonState, which also writes
 * Dica rows through ActiveAndroid.
 */
package br.com.tortarex.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Dica;
import br.com.tortarex.app.ui.activity.BrowserActivity;
import br.com.tortarex.app.util.BatchDB;
import br.com.tortarex.app.util.FontUtils;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Delete;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DicaAdapter extends ModaAdapter {

    private LayoutInflater inflater;
    private Context        context;
    /**
     * Receives the save and delete requests made from the popup menu, while the row's save button
     * writes to the database directly instead.
     */
    public BatchDB   batchDBOperations;
    /**
     * When true, erasing from the popup also drops the Dica from this list and refreshes it; it
     * defaults to false.
     */
    public boolean isSavedDicaActivity;
    private Typeface futuraCondensed, futura;

    public DicaAdapter(Context context, List<Dica> dicas) {
        this.context = context;
        data = dicas;
        inflater = LayoutInflater.from(context);
        // Fonts are loaded once per adapter rather than once per row; futura is the one applied to
        // each title.
        futuraCondensed = Typeface.createFromAsset(this.context.getAssets(), "fonts/futuralc.ttf");
        futura = Typeface.createFromAsset(this.context.getAssets(), "fonts/FUTURA.TTF");
        batchDBOperations = new BatchDB();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dica_list_item, null);
        }


        // A position past the end of data returns the view unchanged, which may still show a
        // recycled row's content.
        if (position < data.size()) {
            setDica(convertView, (Dica) getItem(position));

        }
        return convertView;
    }

    private void setDica(View view, final Dica dica) {
        // Caches the stored saved state in the field that showOptions reads, so the popup offers
        // the menu that matches the database at bind time.
        dica.isSaved = dica.isSaved();

        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        int width;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2){
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();  // deprecated
        }
        // Scales a 480x270 frame, a 16:9 box, to the screen width; for a width of 1080 the ratio
        // is 2.25 and the height is round(607.5) = 608.
        double ratio = (double)width/(double)480;
        int height = (int)Math.round(ratio*270);

        ImageView dicaThumbnail = (ImageView) view.findViewById(R.id.dica_thumbnail);
        if (dica.getImageURL() != null) {
            Picasso.with(context).load(dica.getImageURL()).resize(width, height).centerCrop()
                    .into(dicaThumbnail);
        } else {
            // Cancelling first keeps an earlier request for a recycled row from filling this view
            // with another Dica's image.
            Picasso.with(context).cancelRequest(dicaThumbnail);
            dicaThumbnail.setImageDrawable(null);
        }

        //EXIBIR TITULO DA DICA
        TextView dicaTitle = (TextView) view.findViewById(R.id.dica_title);
        dicaTitle.setTypeface(futura);

        // getTitle must not return null, or this call throws.
        dicaTitle.setText(dica.getTitle().toUpperCase());

        //BOTAO SALVAR DICA
        final Button salvarButton = (Button) view.findViewById(R.id.btn_salvar_dicas);
        // An alpha of 150 out of 255 gives a partly transparent background; setupSaveButton
        // replaces the drawable and sets the same alpha again.
        salvarButton.getBackground().setAlpha(150);

        salvarButton.setTypeface(FontUtils.getRobotoMedium(context));
        setupSaveButton(salvarButton, dica);

        // A new listener replaces the one from the row's previous binding, so a click always acts
        // on the Dica now shown.
        salvarButton.setOnClickListener(new SalvarDicaListener(dica));

        Button lookDicaButton = (Button) view.findViewById(R.id.btn_ver_dica);
        lookDicaButton.setOnClickListener(new VerDicaListener(dica));
    }


    /**
     * The same isSaved value picks both the menu resource and the click handler, so they agree on
     * which option IDs can arrive.
     */
    public void showOptions(View v, final Dica dica) {
        PopupMenu popMenu = new PopupMenu(context, v);
        popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return dica.isSaved ? clickedErasingMenu(dica, item) : clickedSavingMenu(dica, item);
            }

        });
        MenuInflater inflater = popMenu.getMenuInflater();
        inflater.inflate(dica.isSaved ? R.menu.edit_dica_erasing : R.menu.edit_dica_saving, popMenu.getMenu());
        popMenu.show();
    }

    /**
     * Returns true for handled items so the popup consumes the click; unknown IDs return false.
     */
    private boolean clickedErasingMenu(final Dica dica, MenuItem item) {
        boolean isClicked = true;
        switch (item.getItemId()) {

            case R.id.share_dica_option:
                dica.shareDica(context);
                break;

            case R.id.erase_dica_option:
                // Only the saved-list screen removes the row and its record at once; on other
                // screens the item stays visible.
                if (isSavedDicaActivity) {
                    data.remove(dica);
                    dica.delete();
                    notifyDataSetChanged();
                }
                batchDBOperations.delete(dica);
                // Clearing the field makes the next popup on this row offer the saving menu.
                dica.isSaved = false;
                break;

            default:
                isClicked = false;
                break;
        }
        return isClicked;

    }

    private boolean clickedSavingMenu(final Dica dica, MenuItem item) {
        boolean isClicked = true;
        switch (item.getItemId()) {

            case R.id.share_dica_option:
                dica.shareDica(context);
                break;

            case R.id.save_dica_option:
                batchDBOperations.save(dica);
                // Setting the field makes the next popup on this row offer the erasing menu.
                dica.isSaved = true;
                break;

            default:
                isClicked = false;
                break;
        }
        return isClicked;
    }

    /**
     * Opens the Dica link in BrowserActivity. The extra keys "url" and "titleActionbarCustom" must
     * match the names that activity reads.
     */
    private class VerDicaListener implements View.OnClickListener {

        private Dica dica;

        public VerDicaListener(Dica dica) {
            this.dica = dica;
        }

        @Override
        public void onClick(View v) {
            Intent browserIntent = new Intent(v.getContext(), BrowserActivity.class);
            browserIntent.putExtra("url", dica.getLink());
            browserIntent.putExtra("titleActionbarCustom", dica.getTitle());
            v.getContext().startActivity(browserIntent);
        }
    }

    /**
     * Toggles the row's save button and the stored Dica for the item that was bound when this
     * listener was created.
     */
    private class SalvarDicaListener implements View.OnClickListener {

        private Dica dica;

        public SalvarDicaListener(Dica dica) {
            this.dica = dica;
        }

        @Override
        public void onClick(View v) {
            Button dicaBtn = (Button) v;
            changeSaveButtonState(dicaBtn, dica);

        }
    }

    /**
     * Here selected marks the not-saved look, the inverse of the saved flag; changeSaveButtonState
     * relies on this to pick its branch.
     */
    private void setupSaveButton(final Button salvarButton, Dica dica) {
        if (dica.isSaved()) {
            salvarButton.setSelected(false);
            salvarButton.setText(TortaRexApplication.getContext().getResources().getString(R.string.saved));

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(TortaRexApplication.getContext().getResources().getColor(R.color.gray_ultra_light));
            gd.setCornerRadius(5);
            gd.setStroke(1, TortaRexApplication.getContext().getResources().getColor(R.color.gray_ultra_light));
            salvarButton.setBackgroundDrawable(gd);
            salvarButton.getBackground().setAlpha(150);


        } else {
            salvarButton.setSelected(true);
            salvarButton.setText(TortaRexApplication.getContext().getResources().getString(R.string.save));

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(TortaRexApplication.getContext().getResources().getColor(R.color.app_default));
            gd.setCornerRadius(5);
            gd.setStroke(1, TortaRexApplication.getContext().getResources().getColor(R.color.app_default));
            salvarButton.setBackgroundDrawable(gd);
            salvarButton.getBackground().setAlpha(150);


        }

    }

    /**
     * An unselected button shows the saved state, so clicking it unsaves; a selected one shows
     * save, so clicking it saves.
     */
    private void changeSaveButtonState(final Button salvarButton, Dica dica) {
        if (!salvarButton.isSelected()) {

            salvarButton.setSelected(false);
            salvarButton.setText(TortaRexApplication.getContext().getResources().getString(R.string.save));

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(TortaRexApplication.getContext().getResources().getColor(R.color.app_default));
            gd.setCornerRadius(5);
            gd.setStroke(1, TortaRexApplication.getContext().getResources().getColor(R.color.app_default));
            salvarButton.setBackgroundDrawable(gd);
            salvarButton.getBackground().setAlpha(150);

            salvarButton.setSelected(true);

            // Deletes every Dica row with this tortarexId, not only this instance.
            new Delete().from(Dica.class).where("tortarexId = ?", dica.getTortarexId()).execute();

        } else {
            // Switches to the saved look and leaves the button unselected, so the next click
            // unsaves.
            salvarButton.setText(TortaRexApplication.getContext().getResources().getString(R.string.saved));

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(TortaRexApplication.getContext().getResources().getColor(R.color.gray_ultra_light));
            gd.setCornerRadius(5);
            gd.setStroke(1, TortaRexApplication.getContext().getResources().getColor(R.color.gray_ultra_light));
            salvarButton.setBackgroundDrawable(gd);
            salvarButton.getBackground().setAlpha(150);

            salvarButton.setSelected(false);

            // Clearing every row with this tortarexId first leaves the save that follows as the
            // only stored row for that id.
            new Delete().from(Dica.class).where("tortarexId = ?", dica.getTortarexId()).execute();
            dica.save();

        }

    }
}
