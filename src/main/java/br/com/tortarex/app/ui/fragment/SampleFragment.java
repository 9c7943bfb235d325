/*
 * Shows one image file in a plain ImageView; the file path and target size come as arguments under
 * literal keys. onCreate reads them. onCreateView reads only the image's bounds and, when the
 * image is landscape, swaps the width and height. Picasso then loads the file and center-crops it
 * to that size.
 */
package br.com.tortarex.app.ui.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class SampleFragment extends Fragment {

    /**
     * Target size for Picasso; swapped for landscape images.
     */
    private int viewWidth;
    private int viewHeight;
    private ImageView imageView;
    private String file;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	Bundle arguments = getArguments();
    	// Without arguments, file stays null and onCreateView fails when it builds a File from it.
    	if(arguments != null)	{
    		file = arguments.getString("br.com.tortarex.app.parameters.FILE");
    		viewWidth = arguments.getInt("br.com.tortarex.app.parameters.WIDTH");
    		viewHeight = arguments.getInt("br.com.tortarex.app.parameters.HEIGHT");
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();

        imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// MATRIX draws the bitmap at its own size from the top-left, without fitting it to the
		// view.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		
        // read only the image bounds to detect landscape photos
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds, no bitmap is returned; only outWidth and outHeight are filled,
        // and both are -1 if decoding fails, which means no swap.
        BitmapFactory.decodeFile(new File(file).toString(),options);
        
		// With arguments 1080 wide and 1920 high and a 4000x3000 photo, the target becomes
		// 1920x1080; the values are read again from the arguments, not swapped in the fields.
		if(options.outWidth > options.outHeight) {
			viewWidth = getArguments().getInt("br.com.tortarex.app.parameters.HEIGHT");
			viewHeight = getArguments().getInt("br.com.tortarex.app.parameters.WIDTH");
		}
		
		Picasso.with(inflater.getContext()).load(new File(file))
			.resize(viewWidth, viewHeight).centerCrop()
			.into(imageView);
			
        return imageView;
    }
}
