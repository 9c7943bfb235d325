/*
 * Lets the user set the date and occasion tags of one photo and writes them to the database
 * through ActiveAndroid queries. onCreateView inflates the layout and wires the views. init then
 * picks the photo from the host activity's intent extras, either loading a stored one by id or
 * saving a new one from a file path, and only after that fills the date field and the tag buttons
 * from it. Each tag is a ToggleButton whose listener adds its occasion to ocasionPerToggle when
 * checked and drops it when unchecked, and save turns that map into OcasionPhoto rows. The chosen
 * date lives in the photo's whenWasUsed value and reaches the database only when save runs.
 */
package br.com.tortarex.app.ui.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.tortarex.app.R;
import br.com.tortarex.app.dao.OcasionDAO;
import br.com.tortarex.app.model.Ocasion;
import br.com.tortarex.app.model.OcasionPhoto;
import br.com.tortarex.app.model.Photo;
import br.com.tortarex.app.ui.activity.LookActivity;
import br.com.tortarex.app.ui.widget.FlowLayout;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraEditLookFragment extends BaseFragment {

	private EditText datePicker;
	private EditText mEditText;
	private EditText addOcasionEditText;
	private FlowLayout ocasionsLayout;
	private ToggleButton toggleButton;
	/**
	 * Used as is when the intent has no extras; in that case it has no row until save runs, and id
	 * stays 0.
	 */
	private Photo photo = new Photo();
	private View layoutC;
	private Button btn_salvar_foto;
    /**
     * Database id of the photo being edited; 0 means none was loaded or saved, and setOcasions
     * then marks no tag as checked.
     */
    private long id;
    private View mSearchBar;
    /**
     * Keys are the occasions whose buttons are currently checked; save reads only the key set.
     */
    private Map<Ocasion, ToggleButton> ocasionPerToggle = new HashMap<Ocasion, ToggleButton>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout params from a container are not applied to the root
		// view.
		layoutC = inflater.inflate(R.layout.look_edit, null);
		// initViews must run first, because init and setOcasions use the fields it fills.
		initViews();
        init();
		return layoutC;
	}

	private void initViews() {
		datePicker = (EditText) layoutC.findViewById(R.id.edit_date_picker);
		addOcasionEditText = (EditText) layoutC.findViewById(R.id.edit_add_ocasion);
		ocasionsLayout = (FlowLayout) layoutC.findViewById(R.id.edit_ocasions);
        // Uses the same view id as addOcasionEditText, so both fields refer to the one occasion
        // input.
        mEditText = (EditText) layoutC.findViewById(R.id.edit_add_ocasion);
        mEditText.setSelected(false);

        // The field becomes focusable only once it is touched; returning false lets the touch
        // still reach the EditText's normal handling.
        mEditText.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

		btn_salvar_foto = (Button) layoutC.findViewById(R.id.btn_salvar_foto);
		btn_salvar_foto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				save();
			}
		});
	}

    private void init() {
        Bundle bundle = this.getActivity().getIntent().getExtras();

        if (bundle != null) {
            // CAPTURA A FOTO E AS OCASIOES OPCIONAIS COM O ID DA FOTO NO BANCO
            this.id = bundle.getLong("br.com.tortarex.app.parameters.ID");
            if (this.id != 0) {
                this.photo = new Select().from(Photo.class).where("id = ?", this.id).executeSingle();
            }
            // CAPTURAR A FOTO RECEM TIRADA E AS OCASIOES COM O PATCH ABSOLUTO DA FOTO
            else {
                this.photo.setAbsolutePath(bundle.getString("br.com.tortarex.app.parameters.FILE"));
                this.photo.setWhenWasUsed(System.currentTimeMillis());
                // A fresh photo is saved at once so it gets an id, which setOcasions and save then
                // use.
                this.photo.save();
                this.id = this.photo.getId();
            }
        }

        // Runs after the photo is chosen, because it reads the photo's whenWasUsed.
        setDatePicker();

        addOcasionEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
                // Every Done saves a new Ocasion with whatever text was typed and shows it already
                // checked, so save will link it; returning false leaves the action to default
                // handling as well.
                if (action == EditorInfo.IME_ACTION_DONE) {
                    addOcasionEditText.clearFocus();

                    Ocasion ocasion = new Ocasion();
                    ocasion.setLabel(textView.getEditableText().toString());
                    ocasion.save();

                    textView.setText("");
                    addTagToggleButton(ocasion, true);
                }
                return false;
            }
        });

        // Called after this.id is set, because the checked tags are looked up by that id.
        setOcasions();
    }

    /**
     * Renderiza na tela um botao para cada ocasiao, marcando as ja associadas a foto*/
	public void setOcasions() {
		
		ocasionsLayout.removeAllViews();
		
		List<Ocasion> allOcasions = new Select().all().from(Ocasion.class).execute();

        OcasionDAO ocasionDAO = new OcasionDAO();
        List<Ocasion> selectedOcasionsPhoto = ocasionDAO.listar(this.id);

        for (Ocasion ocasion : allOcasions) {
            // contains compares with Ocasion's equals, and the id check keeps a photo without a
            // row from having any tag marked.
            if (this.id != 0 && selectedOcasionsPhoto != null && selectedOcasionsPhoto.contains(ocasion)) {
                addTagToggleButton(ocasion, true);

            } else {
                addTagToggleButton(ocasion, false);
            }
		}
	}

	private void addTagToggleButton(final Ocasion ocasion, boolean add) {
		toggleButton = new ToggleButton(ocasionsLayout.getContext());
		toggleButton.setBackgroundResource(R.drawable.btn_toggle_ocasions_tags);
		// Text, textOn and textOff all get the same label, because a ToggleButton replaces its
		// text with textOn or textOff when its state changes.
		toggleButton.setText(ocasion.getLabel().toUpperCase());
		toggleButton.setTextOff(ocasion.getLabel().toUpperCase());
		toggleButton.setTextOn(ocasion.getLabel().toUpperCase());
		toggleButton.setTextColor(getResources().getColor(R.color.gray_dark));

		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The map follows the checked state; white text marks a checked tag and dark gray
                // an unchecked one.
                if (isChecked) {
                    ocasionPerToggle.put(ocasion, toggleButton);
                    buttonView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    ocasionPerToggle.remove(ocasion);
                    buttonView.setTextColor(getResources().getColor(R.color.gray_dark));
                }
			}
		});

		// The listener is set before setChecked, so a button created checked passes through it and
		// enters ocasionPerToggle. setChecked(false) on a new button fires nothing, which is why
		// the dark gray color is set above.
		toggleButton.setChecked(add);
		ocasionsLayout.addView(toggleButton);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Home goes back to LookActivity, clearing the activities above it, and closes this one.
		if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getActivity(), LookActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();

		} else if (item.getItemId() == R.id.edit_look_save) {
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the photo's date and replaces its occasion links: all existing OcasionPhoto rows for it
	 * are deleted, then one row is written per checked occasion, so unchecking a tag removes its
	 * link.
	 */
	private void save() {

        // Saved before the links, so a new photo gets an id and the chosen date is stored; the
        // delete only runs for a positive id.
        this.photo.save();
        if (this.photo.getId() != null && this.photo.getId() > 0) {
            new Delete().from(OcasionPhoto.class).where("photo = ?", this.photo.getId()).execute();
        }

        for (Ocasion ocasion : ocasionPerToggle.keySet()) {
            OcasionPhoto ocasionPhoto = new OcasionPhoto();
            ocasionPhoto.ocasion = ocasion;
            ocasionPhoto.photo = this.photo;
            ocasionPhoto.save();
        }

        // Once the rows are written, the host activity is closed and the application is told which
        // fragment to open next.
        getActivity().finish();
        TortaRexApplication.setFragmentToOpen(6, new GalleryFragment(), "GALERIA");

    }

	private void setDatePicker() {

        // 0 means there is no date yet, so the current time is both shown and stored in the photo.
        long milisegundos = photo.getWhenWasUsed();

        if (milisegundos == 0) {
            photo.setWhenWasUsed(System.currentTimeMillis());
            milisegundos = System.currentTimeMillis();
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milisegundos);

        int mes = (c.get(Calendar.MONTH) + 1);
        // The month is padded by hand, but %2d pads the day with a space: day 5 with
        // Calendar.MONTH 2 gives " 5/03/" followed by the four-digit year.
        String textMes = (mes < 10) ? "0" + String.valueOf(mes) : String.valueOf(mes);
        datePicker.setText(String.format("%2d/%2s/%4d", c.get(Calendar.DAY_OF_MONTH),
                textMes, c.get(Calendar.YEAR)));

		datePicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog opens on today's date, not on the date stored in the photo.
				final Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based like Calendar's, so 1 is added for display but
						// the value goes to GregorianCalendar unchanged.
						int mes = (monthOfYear + 1);
						String textMes = (mes < 10) ? "0" + String.valueOf(mes) : String.valueOf(mes);
						datePicker.setText(String.format("%2d/%2s/%4d", dayOfMonth, textMes, year));

						// Stores local midnight of the chosen day in memory only; nothing reaches
						// the database until save.
						photo.setWhenWasUsed(new GregorianCalendar(year, monthOfYear, dayOfMonth).getTimeInMillis());
					}
				}, year, month, day);

				datePickerDialog.show();
			}
		});
	}
}
