/*
 * Screen for editing one photo's "look": the used-on date and the occasion tags linked to it.
 * onCreate either loads an existing Photo by id or saves a new one from a file path, then fills
 * the date field and rebuilds the tag buttons from the Ocasion table. Checking a toggle adds its
 * Ocasion to ocasionPerToggle and unchecking removes it, so that map always holds the current
 * selection. Nothing about the date or the tags reaches the database until save() runs, except new
 * tags typed by the user, which are stored at once.
 */
package br.com.tortarex.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import br.com.tortarex.app.R;
import br.com.tortarex.app.dao.OcasionDAO;
import br.com.tortarex.app.model.Ocasion;
import br.com.tortarex.app.model.OcasionPhoto;
import br.com.tortarex.app.model.Photo;
import br.com.tortarex.app.ui.widget.FlowLayout;
import br.com.tortarex.app.util.FontUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class EditLookActivity extends MainActivity {

    private EditText datePicker;
    private EditText addOcasionEditText;
    private FlowLayout ocasionsLayout;
    private ToggleButton toggleButton;
    /**
     * Starts as an unsaved Photo, so a screen opened without extras still has an object to edit
     * and save.
     */
    private Photo photo = new Photo();
    /**
     * Zero means no stored photo was passed in; setOcasions() then leaves every tag unchecked.
     */
    private long id;
    /**
     * Holds exactly the occasions whose toggle is checked; save() writes one OcasionPhoto per key.
     */
    private Map<Ocasion, ToggleButton> ocasionPerToggle = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_edit);
        // Views must be bound before the extras are read, because setDatePicker() and
        // setOcasions() below use them.
        init();
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            id = b.getLong("br.com.tortarex.app.parameters.ID");
            // A nonzero id loads the stored row; zero means a new picture, which is saved straight
            // away so it gets an id for later link lookups.
            if (id != 0) {
                photo = new Select().from(Photo.class).where(
                        "id = ?", id).executeSingle();
            } else {
                photo.setAbsolutePath(b.getString("br.com.tortarex.app.parameters.FILE"));
                photo.setWhenWasUsed(System.currentTimeMillis());
                photo.save();
                id = photo.getId();
            }
        }

        setDatePicker();

        // Pressing Done on the keyboard stores the typed text as a new Ocasion immediately and
        // adds it as an already checked tag.
        addOcasionEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addOcasionEditText.clearFocus();
                    Ocasion o = new Ocasion();
                    o.setLabel(v.getEditableText().toString());
                    o.save();
                    v.setText("");
                    addTagToggleButton(o, true);
                }
                // Returning false leaves the event unconsumed, so the keyboard's own Done handling
                // still runs.
                return false;
            }
        });

		setOcasions();
	}

    private void setDatePicker() {
	    // A value of 0 means no date was ever set; it falls back to now. That value is only
	    // written to the database when save() runs.
	    long dateStorage = photo.getWhenWasUsed();
	    if (dateStorage == 0) {
            photo.setWhenWasUsed(System.currentTimeMillis());
            dateStorage = System.currentTimeMillis();
        }

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateStorage);
		int mes = calendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so it is incremented and padded: a MONTH of 2 becomes 3
        // and then "03".
        String mesString = ++mes < 10 ? "0" + String.valueOf(mes) : String.valueOf(mes);

        // %2d pads the day with a space rather than a zero, so day 5 shows as " 5".
        datePicker.setText(String.format("%2d/%2s/%4d", calendar.get(Calendar.DAY_OF_MONTH), mesString, calendar.get(Calendar.YEAR)));

        datePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The dialog always opens on today's date, not on the date shown in the field.
                Calendar c = Calendar.getInstance();

                int ano = c.get(Calendar.YEAR);
                int mes = c.get(Calendar.MONTH);
                int dia = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The dialog also reports months from 0. The value is incremented for
                        // display, which is why the calendar below subtracts 1 again.
                        monthOfYear++;
                        String mesString = monthOfYear < 10? "0" + String.valueOf(monthOfYear) : String.valueOf(monthOfYear);
                        datePicker.setText(String.format("%2d/%2s/%4d", dayOfMonth, mesString, year));

                        // GregorianCalendar expects a zero-based month
                        photo.setWhenWasUsed(new GregorianCalendar(year, monthOfYear - 1, dayOfMonth).getTimeInMillis());

                    }
                }, ano, mes, dia);
                dpd.show();
            }
        });
    }

    private void init() {
        datePicker = (EditText) findViewById(R.id.edit_date_picker);
        addOcasionEditText = (EditText) findViewById(R.id.edit_add_ocasion);
        ocasionsLayout = (FlowLayout) findViewById(R.id.edit_ocasions);
        findViewById(R.id.btn_salvar_foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Keeps the keyboard closed when the screen opens, even though it holds text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Rebuilds all tag buttons: the default labels are stored when no Occasion row exists yet, and
     * one toggle is made per row, checked when it is already linked to this photo.
     */
    public void setOcasions() {

        // Existing rows keep their ids, so the photo's links and the tags the user added stay.
        if (!new Select().from(Ocasion.class).exists()) {
            limparOcasiao();

            firstRun();
        }

        // Clears the old buttons so that calling this again does not show each tag twice.
        ocasionsLayout.removeAllViews();

        List<Ocasion> ocasionList = new Select().all().from(Ocasion.class).execute();
        List<Ocasion> ocasionListFoto = new OcasionDAO().listar(id);
        for (final Ocasion ocasion : ocasionList) {
            // The null check covers the case where the DAO returns no list; such a photo just gets
            // no checked tags.
            if (id != 0 && ocasionListFoto != null && ocasionListFoto.contains(ocasion)) {
                addTagToggleButton(ocasion, true);
            } else {
                addTagToggleButton(ocasion, false);
            }
        }
    }

    /**
     * The listener is attached before setChecked, so a button created checked fires it at once.
     * Its Ocasion then enters ocasionPerToggle and it gets the white text colour.
     */
    private void addTagToggleButton(final Ocasion ocasion, boolean checked){
        toggleButton = new ToggleButton(ocasionsLayout.getContext());
        toggleButton.setBackgroundResource(R.drawable.btn_toggle_ocasions_tags);
        // The same uppercase label is used for the on and off states, so toggling changes only the
        // colour, not the text.
        toggleButton.setText(ocasion.getLabel().toUpperCase());
        toggleButton.setTextOff(ocasion.getLabel().toUpperCase());
        toggleButton.setTextOn(ocasion.getLabel().toUpperCase());
        toggleButton.setTextColor(getResources().getColor(R.color.gray_dark));
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ocasionPerToggle.put(ocasion, toggleButton);
                    buttonView.setTextColor(getResources().getColor(R.color.white));
				} else {
					ocasionPerToggle.remove(ocasion);
                    buttonView.setTextColor(getResources().getColor(R.color.gray_dark));;
				}
                // The custom font is applied again on every change, after the text colour has been
                // set.
                FontUtils.setCustomFont(ocasionsLayout.getContext(), buttonView);
			}
		});
        toggleButton.setChecked(checked);
        ocasionsLayout.addView(toggleButton);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_look, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes back to MainActivity. CLEAR_TOP reuses an instance already on the back stack
        // instead of stacking another one.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (item.getItemId() == R.id.edit_look_save){
				save();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the date and replaces the photo's OcasionPhoto links with one per checked tag, then
	 * closes the screen.
	 */
	private void save() {

		// The photo is saved first so getId() is valid for the delete and the new links that
		// follow.
		photo.save();
		// Every old link for this photo is removed, then rebuilt from the checked set. Unchecked
		// tags therefore lose their link, and checking a tag twice cannot create duplicates.
		new Delete().from(OcasionPhoto.class).where("photo = ?", photo.getId()).execute();

		for (Ocasion ocasion : ocasionPerToggle.keySet()) {
			OcasionPhoto ocasionPhoto = new OcasionPhoto();
			ocasionPhoto.ocasion = ocasion;
            ocasionPhoto.photo = photo;
			ocasionPhoto.save();
		}

		Toast.makeText(this, "Look salvo!", Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Inserts the ten default labels on every call. Only the check in setOcasions() before it
	 * keeps them from piling up.
	 */
	private void firstRun() {
	    List<String> ocasionListLabel = new ArrayList<>();
        ocasionListLabel.add(getApplicationContext().getString(R.string.label_ballad));
        ocasionListLabel.add(getApplicationContext().getString(R.string.label_casual));
        ocasionListLabel.add(getApplicationContext().getString(R.string.label_day));
        ocasionListLabel.add(getApplicationContext().getString(R.string.label_party));
        ocasionListLabel.add(getApplicationContext().getString(R.string.label_fitness));
        ocasionListLabel.add(getApplicationContext().getString(R.string.label_winter));
        ocasionListLabel.add(getApplicationContext().getString(R.string.label_night));
        ocasionListLabel.add(getApplicationContext().getString(R.string.label_beach));
        ocasionListLabel.add(getApplicationContext().getString(R.string.label_job));
        ocasionListLabel.add(getApplicationContext().getString(R.string.label_summer));
        for (String label :ocasionListLabel){
            Ocasion ocasion = new Ocasion();
            ocasion.setLabel(label);
            ocasion.save();
        }
	}

    /**
     * Deletes every Ocasion row one at a time through delete().
     */
    private void limparOcasiao() {
        List<Ocasion> ocasionList = new Select().all().from(Ocasion.class).execute();
        for (final Ocasion ocasion : ocasionList) {
            ocasion.delete();
        }
    }

}
