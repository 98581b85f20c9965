package com.dalbevik.egc.fragments;

import android.support.v4.app.Fragment;

/**
 * A feedback page that nothing opens yet; DashboardActivity's back handling already knows it.
 */
public class FeedbackFragment extends Fragment {
}
