/*
 * Pages through the Photo records stored with ActiveAndroid, newest id first, creating a
 * SampleFragment per page with the photo's path and the target width and height as arguments. The
 * list is read once in the constructor, so photos saved later need a new adapter. A SparseArray
 * tracks the fragments the pager currently holds, so callers can reach a live page or map a
 * position back to its file.
 */
package br.com.tortarex.app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import br.com.tortarex.app.model.Photo;
import br.com.tortarex.app.ui.fragment.SampleFragment;

import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProvadorPagerAdapter extends FragmentStatePagerAdapter
{
    private Context context;
    private int width;
    private int height;

    private ArrayList<Photo> picturesFiles = new ArrayList<>();
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public ProvadorPagerAdapter(Context context, FragmentManager fm, int width, int height)
    {
        super(fm);
        this.context = context;
        this.width = width;
        this.height = height;

        // Ordering by "id DESC" puts the highest id on page 0.
        List<Photo> samples = new Select().from(Photo.class).orderBy("id DESC").execute();
        for (Photo p : samples)
            picturesFiles.add(p);
    }

    @Override
    public Fragment getItem(int position)
    {
        Bundle bundle = new Bundle();
        // An out-of-range position gets a fragment with width and height but no file path.
        if (position < picturesFiles.size())
            bundle.putString("br.com.tortarex.app.parameters.FILE", picturesFiles.get(position).getAbsolutePath());
        bundle.putInt("br.com.tortarex.app.parameters.WIDTH", width);
        bundle.putInt("br.com.tortarex.app.parameters.HEIGHT", height);
        return Fragment.instantiate(context, SampleFragment.class.getName(), bundle);
    }

    @Override
    public int getCount()
    {
        // The list is created when the field is initialised and never set to null, so this returns
        // its size.
        return picturesFiles == null ? 0 :picturesFiles.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // super may hand back a fragment it already holds instead of calling getItem, and
        // recording it here covers both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The entry is removed before super so that getRegisteredFragment returns null for pages
        // the pager has released.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position)
    {
        return registeredFragments.get(position);
    }

    public File getFile(int position)
    {
        // Builds a File from the stored path; it throws IndexOutOfBoundsException outside 0 to
        // getCount() minus 1.
        return new File(picturesFiles.get(position).getAbsolutePath());
    }
}
