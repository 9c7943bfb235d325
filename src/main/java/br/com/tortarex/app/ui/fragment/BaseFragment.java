package br.com.tortarex.app.ui.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
