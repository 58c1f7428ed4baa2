package com.fenrivik.picfinder.app.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.models.loader.SearchByImageLoader;
import com.fenrivik.picfinder.views.ImageUploadView;

public class ImageUploadFragment extends Fragment {
  public static final String TAG = ImageUploadFragment.class.getSimpleName();

  /**
   * Argument key for the image to search with.
   */
  private static final String KEY_URI = ImageUploadFragment.class.getSimpleName() + "_key_uri";

  private ImageUploadView mView = null;
  private Uri mUri = null;

  public static ImageUploadFragment newInstance() {
    return new ImageUploadFragment();
  }

  public static ImageUploadFragment newInstance(Uri uri) {
    ImageUploadFragment f = new ImageUploadFragment();

    Bundle args = new Bundle();
    args.putParcelable(KEY_URI, uri);

    f.setArguments(args);

    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mView = (ImageUploadView) inflater.inflate(R.layout.fragment_image_upload, container, false);
    // Cancel acts the same as the back key.
    mView.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Activity activity = getActivity();
        if (activity != null) {
          activity.onBackPressed();
        }
      }
    });
    return mView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Read from arguments so the URI is available again after recreation; the no-argument
    // factory gives none.
    mUri = getArguments() == null ? null : (Uri) getArguments().getParcelable(KEY_URI);
    // The search starts only on first creation; across a configuration change it goes on, and
    // its result reaches the new activity.
    if (savedInstanceState == null) {
      SearchByImageLoader.load(getContext(), mUri);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // The search is cancelled when the fragment leaves its activity, but not when the activity is
    // only being recreated for a configuration change.
    if (getActivity() == null || !getActivity().isChangingConfigurations()) {
      SearchByImageLoader.cancel();
    }
  }
}
